/*
 * Writes a coverage result as a small JSON file at reports/new-code-coverage/report.json under the
 * given build directory, replacing any earlier report. The JSON is assembled by hand: the status
 * is quoted, the two percentages are written bare, and the written path is logged at lifecycle
 * level.
 */
package io.github.zallalin.services;

import io.github.zallalin.dto.CoverageResult;
import io.github.zallalin.logger.CustomLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class CoverageReportGenerator {
    private static final String REPORT_FILE = "reports/new-code-coverage/report.json";

    private final CustomLogger log;

    public CoverageReportGenerator(final CustomLogger log) {
        this.log = log;
    }

    public void generateReport(final File buildDir, final CoverageResult coverageResult) throws IOException {
        Path reportFile = buildDir.toPath().resolve(REPORT_FILE);
        // Files.write does not create parent folders, so a fresh build directory would fail
        // without this step.
        Files.createDirectories(reportFile.getParent());
        // String concatenation ignores the default locale; the test expects 80.0 even under a
        // German locale.
        String report = "{\n" +
                "    \"status\": \"" + coverageResult.getStatus() + "\",\n" +
                "    \"expectedNewCodeCoverage\": " + coverageResult.getExpectedNewCodeCoverage() + ",\n" +
                "    \"actualNewCodeCoverage\": " + coverageResult.getActualNewCodeCoverage() + "\n" +
                '}';
        Files.write(reportFile, report.getBytes(StandardCharsets.UTF_8));
        log.info("New code coverage report is written to {}", reportFile);
    }
}
