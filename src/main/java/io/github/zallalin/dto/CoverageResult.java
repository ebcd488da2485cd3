/*
 * Pairs the required and actual new-code coverage with the resulting pass or fail status.
 */
package io.github.zallalin.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CoverageResult {
    private CoverageReportStatus status;

    private double expectedNewCodeCoverage;

    private double actualNewCodeCoverage;

    public CoverageResult(final double expectedNewCodeCoverage, final double actualNewCodeCoverage) {
        this.expectedNewCodeCoverage = expectedNewCodeCoverage;
        this.actualNewCodeCoverage = actualNewCodeCoverage;

        // Status is computed only here; changing either value through the generated setters leaves
        // it unchanged. Equal values pass.
        this.status = getReportStatus();
    }

    private CoverageReportStatus getReportStatus() {
        return actualNewCodeCoverage >= expectedNewCodeCoverage ? CoverageReportStatus.SUCCESS : CoverageReportStatus.FAILURE;
    }
}
