/*
 * Gradle task action that measures line coverage of only the lines changed since a target Git
 * revision. It reads settings from project properties and gets the changed lines per file from the
 * diff extractor. It matches those lines against the JaCoCo report, then logs the percentage,
 * writes a report under the build directory and checks the result against the minimum. The
 * extension field is set by initialise and read by the later steps and by the error handler, so
 * initialise must run first.
 */
package io.github.zallalin;

import static io.github.zallalin.constants.Constants.JACOCO_TEST_REPORT;

import io.github.zallalin.dto.CoverageDetails;
import io.github.zallalin.dto.CoverageResult;
import io.github.zallalin.dto.GitDiffExtract;
import io.github.zallalin.dto.Violations;
import io.github.zallalin.exceptions.CoverageViolationException;
import io.github.zallalin.exceptions.NewCodeCoverageTaskException;
import io.github.zallalin.logger.CustomLogger;
import io.github.zallalin.services.CoverageReportGenerator;
import io.github.zallalin.services.GitDiffExtractor;
import io.github.zallalin.services.JacocoReportParser;
import io.github.zallalin.utils.NewCodeCoverageUtils;
import io.github.zallalin.validator.CoverageResultValidator;

import java.io.IOException;
import java.util.Objects;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;
import org.gradle.testing.jacoco.tasks.JacocoReport;

public class NewCodeCoverageTask extends DefaultTask {
    private final CustomLogger log = new CustomLogger(getLogger());
    private final JacocoReportParser jacocoReportParser = new JacocoReportParser(log);
    private final GitDiffExtractor gitDiffExtractor = new GitDiffExtractor(log);
    private final CoverageResultValidator coverageResultValidator = new CoverageResultValidator(log);
    private final CoverageReportGenerator coverageReportGenerator = new CoverageReportGenerator(log);

    private NewCodeCoverageTaskExtension extension;

    @TaskAction
    public void calculateGitCoverage(){
        try {
            calculateNewCodeCoverage();
        } catch (CoverageViolationException e){
            log.error("Failed to meet the coverage criteria. Error - {}", e.getMessage());
            if (extension.getViolations().isShouldFailOnViolations()){
                throw e;
            }
        } catch (Exception e) {
            log.error("Failed to calculate the new code coverage! Reason:- {}", e.getMessage());
            throw new NewCodeCoverageTaskException(e);
        }
    }

    private void calculateNewCodeCoverage() throws GitAPIException, IOException {
        initialise();
        validateTaskParametersBeforeRun();
        GitDiffExtract gitDiffExtract = gitDiffExtractor.getGitDiffExtract(extension.getTargetRevision());
        CoverageDetails coverageDetails = extractCoverageFromGitDiffExtract(gitDiffExtract);
        CoverageResult coverageResult = getCoverageResult(coverageDetails);
        printNewCodeCoverageResult(coverageResult);
        // The report is written before validation, so it exists even when validation throws.
        coverageReportGenerator.generateReport(getProject().getBuildDir(), coverageResult);
        coverageResultValidator.validate(coverageResult);
    }

    private void initialise() {
        log.info("Initiating new code coverage task...");
        // Values come from project properties such as -PtargetRevision; absent ones stay null and
        // leave the Violations defaults untouched.
        String targetRevision = (String) getProject().getProperties().get("targetRevision");
        String shouldFailOnViolations = (String) getProject().getProperties().get("shouldFailOnViolations");
        String minimumCoveragePercentage = (String) getProject().getProperties().get("minimumCoveragePercentage");

        Violations violations = new Violations();
        if (Objects.nonNull(shouldFailOnViolations)){
            // Any value other than a case-insensitive "true" gives false.
            violations.setShouldFailOnViolations(Boolean.parseBoolean(shouldFailOnViolations));
        }
        if (Objects.nonNull(minimumCoveragePercentage)){
            // A non-numeric value throws NumberFormatException, which calculateGitCoverage wraps.
            violations.setMinimumCoveragePercentage(Double.parseDouble(minimumCoveragePercentage));
        }

        extension = new NewCodeCoverageTaskExtension(targetRevision, violations);
        log.debug("Extension is:- {}", extension);
    }

    private void validateTaskParametersBeforeRun() {
        validateExtension(extension);
    }

    private void validateExtension(final NewCodeCoverageTaskExtension extension) {
        if (NewCodeCoverageUtils.isEmpty(extension.getTargetRevision())) {
            throw new IllegalArgumentException("'targetRevision' can't be null or empty");
        }
    }

    private CoverageDetails extractCoverageFromGitDiffExtract(final GitDiffExtract gitDiffExtract) {
        // findByName returns null rather than throwing when the report task is missing, and the
        // parser receives that value as is.
        JacocoReport jacocoReport = (JacocoReport) getProject().getTasks().findByName(JACOCO_TEST_REPORT);
        return jacocoReportParser.extractCoverageForModifiedLinesWithTry(jacocoReport, gitDiffExtract);
    }

    private CoverageResult getCoverageResult(final CoverageDetails coverageDetails) {
        // Actual coverage is the rounded percentage from CoverageDetails, e.g. 67.0 when 2 of 3
        // lines are covered, set against the configured minimum.
        return new CoverageResult(extension.getViolations().getMinimumCoveragePercentage(), coverageDetails.getFormattedNewCodeLineCoverage());
    }

    private void printNewCodeCoverageResult(final CoverageResult coverageResult) {
        log.info("New code line coverage is: {}%", coverageResult.getActualNewCodeCoverage());
    }
}
