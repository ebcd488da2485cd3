/*
 * Compares the new-code line coverage with the configured minimum percentage, logs an error when
 * coverage falls short, and throws only when the violation settings ask for failure.
 */
package io.github.zallalin.validator;

import io.github.zallalin.NewCodeCoverageTaskExtension;
import io.github.zallalin.dto.CoverageDetails;
import io.github.zallalin.exceptions.CoverageViolationException;
import io.github.zallalin.logger.CustomLogger;

public class CoverageDetailsValidator {
    
    private CustomLogger log;
    
    public CoverageDetailsValidator(CustomLogger logger){
        this.log = logger;
    }
    
    /**
     * The comparison is strictly less-than, so coverage equal to the minimum passes: 80 against a
     * minimum of 80 logs nothing.
     */
    public void validate(CoverageDetails coverageDetails, NewCodeCoverageTaskExtension extension) {
        if(coverageDetails.getFormattedNewCodeLineCoverage() < extension.getViolations().getMinimumCoveragePercentage()){
            String errorMessage = getErrorMessage(coverageDetails, extension);
            log.error("Failed to meet the coverage criteria. Error - {}", errorMessage);
            // When failing is disabled, the shortfall is only logged and no exception is thrown.
            if (extension.getViolations().isShouldFailOnViolations()) throw new CoverageViolationException(errorMessage);   
        }
    }
    
    /**
     * Each %s prints its value's string form, and %% yields a literal percent sign.
     */
    private String getErrorMessage(CoverageDetails coverageDetails, NewCodeCoverageTaskExtension extension){
        return String.format("New code coverage is less than the threshold value. "+ "(current - %s%%, "+ " threshold - %s%%)",
                coverageDetails.getFormattedNewCodeLineCoverage(), extension.getViolations().getMinimumCoveragePercentage());
    }
}
