/*
 * Turns a FAILURE coverage result into a CoverageViolationException; any other status passes after
 * a debug log of the result.
 */
package io.github.zallalin.validator;

import io.github.zallalin.dto.CoverageReportStatus;
import io.github.zallalin.dto.CoverageResult;
import io.github.zallalin.exceptions.CoverageViolationException;
import io.github.zallalin.logger.CustomLogger;

public class CoverageResultValidator {
    private final CustomLogger log;

    public CoverageResultValidator(final CustomLogger log) {
        this.log = log;
    }

    public void validate(final CoverageResult coverageResult) {
        log.debug("Validating the coverage result:- {}", coverageResult);
        if (coverageResult.getStatus() == CoverageReportStatus.FAILURE) {
            // %% prints a literal percent sign, so a 50.0 actual and an 80.0 threshold read as
            // current - 50.0% and threshold - 80.0%.
            throw new CoverageViolationException(String.format("New code coverage is less than the threshold value. (current - %s%%,  threshold - %s%%)",
                    coverageResult.getActualNewCodeCoverage(), coverageResult.getExpectedNewCodeCoverage()));
        }
    }
}
