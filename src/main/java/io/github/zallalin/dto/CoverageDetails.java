/*
 * Running counts of changed lines (total, covered and missed) that coverage is added into, and the
 * coverage ratio derived from them.
 */
package io.github.zallalin.dto;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CoverageDetails {
    private int totalLines;

    private int coveredLines;

    private int missedLines;

    public double getNewCodeLineCoverage() {
        // No covered or missed lines counts as full coverage
        if (this.coveredLines == 0 && this.missedLines == 0) {
            return 1.0;
        }
        // totalLines plays no part in the ratio, so lines that are neither covered nor missed do
        // not lower it; e.g. 3 covered and 1 missed give 0.75.
        return (double) this.coveredLines / (coveredLines + missedLines);
    }

    public double getFormattedNewCodeLineCoverage(){
        // Locale.ROOT fixes '.' as the decimal separator so parseDouble can read the text back;
        // e.g. 0.6666 becomes "0.67" and then 67.0.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String formattedValue = decimalFormat.format(getNewCodeLineCoverage());

        return Math.round(Double.parseDouble(formattedValue) * 100);
    }

    public void increment(final int totalLines, final int coveredLines, final int missedLines) {
        this.totalLines += totalLines;
        this.coveredLines += coveredLines;
        this.missedLines += missedLines;
    }

    public void incrementTotalLines(){
        this.totalLines++;
    }

    public void incrementCoveredLines(){
        this.coveredLines++;
    }

    public void incrementMissedLines(){
        this.missedLines++;
    }

    @Override
    public String toString() {
        return "{\n" +
                "    \"totalLines\": " + totalLines + ",\n" +
                "    \"coveredLines\": " + coveredLines + ",\n" +
                "    \"missedLines\": " + missedLines + "\n" +
                '}';
    }
}
