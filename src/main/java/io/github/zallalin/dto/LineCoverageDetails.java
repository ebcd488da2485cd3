/*
 * Coverage counts for a single line, shaped so they can be added into running totals; each factory
 * counts the line once in totalLines.
 */
package io.github.zallalin.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LineCoverageDetails {
    private int totalLines;

    private int coveredLines;

    private int missedLines;

    public static LineCoverageDetails coveredLine(){
        return new LineCoverageDetails(1, 1, 0);
    }

    public static LineCoverageDetails missedLine(){
        return new LineCoverageDetails(1, 0, 1);
    }

    public static LineCoverageDetails excludedLine(){
        return new LineCoverageDetails(1, 0, 0);
    }

    // Any covered instruction makes the line covered; otherwise any missed one makes it missed
    public static LineCoverageDetails of(final int covered, final int missed){
        if (covered > 0) {
            return coveredLine();
        }
        if (missed > 0) {
            return missedLine();
        }
        // With no covered or missed instructions, as in of(0, 0), the line counts in the total but
        // in neither term of the coverage ratio.
        return excludedLine();
    }
}
