/*
 * Tests the plug-in against a real Git repository and a hand-written JaCoCo XML report, both
 * created once in a static temporary directory that every test shares. The USER_DIRECTORY system
 * property is pointed at that directory first, so GitDiffExtractor opens this repository. Tests
 * that need Gradle build a fresh project on the same directory with ProjectBuilder, applying java
 * and the plug-in. Task runs invoke the task's actions directly, and every run rewrites the same
 * report.json.
 */
package io.github.zallalin;

import static io.github.zallalin.constants.Constants.CALCULATE_NEW_CODE_COVERAGE;
import static io.github.zallalin.constants.Constants.JACOCO_TEST_REPORT;
import static io.github.zallalin.constants.Constants.USER_DIRECTORY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zallalin.dto.CoverageDetails;
import io.github.zallalin.dto.GitDiffExtract;
import io.github.zallalin.dto.GitDiffExtract.ModifiedLinesExtract;
import io.github.zallalin.exceptions.CoverageViolationException;
import io.github.zallalin.exceptions.NewCodeCoverageTaskException;
import io.github.zallalin.logger.CustomLogger;
import io.github.zallalin.services.GitDiffExtractor;
import io.github.zallalin.services.JacocoReportParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.eclipse.jgit.api.Git;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.logging.Logging;
import org.gradle.testfixtures.ProjectBuilder;
import org.gradle.testing.jacoco.plugins.JacocoPlugin;
import org.gradle.testing.jacoco.tasks.JacocoReport;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewCodeCoveragePluginTest {
    /**
     * Serves both as the Git file path and as the path the parser builds from the report's package
     * and file names.
     */
    private static final String CALC = "src/main/java/com/example/Calc.java";
    private static final CustomLogger LOG = new CustomLogger(Logging.getLogger(NewCodeCoveragePluginTest.class));

    @TempDir
    static Path directory;

    // HEAD replaces line 2 and inserts line 5 of Calc.java, deletes its last line and Gone.java; Other.java stays
    @BeforeAll
    static void createRepository() throws Exception {
        // Must come before any extraction, since GitDiffExtractor starts its repository search
        // from this property.
        System.setProperty(USER_DIRECTORY, directory.toString());
        try (Git git = Git.init().setDirectory(directory.toFile()).call()) {
            write(CALC, "a\nb\nc\nd\ne\nf\n");
            write("src/main/java/com/example/Other.java", "a\nb\n");
            write("src/main/java/com/example/Gone.java", "a\n");
            git.add().addFilepattern("src").call();
            git.commit().setMessage("first").call();
            write(CALC, "a\nB\nc\nd\nx\ne\n");
            git.rm().addFilepattern("src/main/java/com/example/Gone.java").call();
            // setAll stages the modified Calc.java; the rm call has already staged the removal of
            // Gone.java.
            git.commit().setAll(true).setMessage("second").call();
        }
        write("build/reports/jacoco/test/jacocoTestReport.xml", "<?xml version=\"1.0\"?>"
                + "<!DOCTYPE report PUBLIC \"-//JACOCO//DTD Report 1.1//EN\" \"report.dtd\">"
                + "<report name=\"t\"><package name=\"com/example\"><sourcefile name=\"Calc.java\">"
                + "<line nr=\"1\" mi=\"0\" ci=\"3\"/><line nr=\"2\" mi=\"1\" ci=\"2\"/><line nr=\"5\" mi=\"4\" ci=\"0\"/>"
                + "</sourcefile><sourcefile name=\"Other.java\"><line nr=\"2\" mi=\"5\" ci=\"0\"/></sourcefile></package></report>");
    }

    private static void write(final String path, final String content) throws Exception {
        Files.createDirectories(directory.resolve(path).getParent());
        Files.writeString(directory.resolve(path), content);
    }

    /**
     * Properties come as name, value pairs of extra properties; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Project project(final String... properties) {
        Project project = ProjectBuilder.builder().withProjectDir(directory.toFile()).build();
        for (int i = 0; i < properties.length; i += 2) {
            project.getExtensions().getExtraProperties().set(properties[i], properties[i + 1]);
        }
        project.getPluginManager().apply("java");
        project.getPluginManager().apply("io.github.zallalin.new-code-coverage");
        return project;
    }

    /**
     * Running the actions directly skips the jacocoTestReport dependency, so the hand-written
     * report is parsed; an action's exception reaches the caller as thrown.
     */
    private static String run(final String... properties) throws Exception {
        Task task = project(properties).getTasks().getByName(CALCULATE_NEW_CODE_COVERAGE);
        task.getActions().forEach(action -> action.execute(task));
        return Files.readString(directory.resolve("build/reports/new-code-coverage/report.json"));
    }

    @Test
    void appliesJacocoAndRegistersTheTaskAfterAnXmlReport() {
        Project project = project();
        Task task = project.getTasks().getByName(CALCULATE_NEW_CODE_COVERAGE);
        JacocoReport jacocoReport = (JacocoReport) project.getTasks().getByName(JACOCO_TEST_REPORT);

        assertTrue(project.getPlugins().hasPlugin(JacocoPlugin.class));
        // The dependency is held as the task's name, so this check relies on it being declared by
        // name.
        assertTrue(task.getDependsOn().contains(JACOCO_TEST_REPORT));
        assertTrue(jacocoReport.getReports().getXml().getRequired().get());
    }

    @Test
    void extractsTheInsertedAndReplacedLinesOfChangedFiles() throws Exception {
        GitDiffExtract gitDiffExtract = new GitDiffExtractor(LOG).getGitDiffExtract("HEAD~1");

        assertEquals(List.of(new ModifiedLinesExtract(CALC, List.of(2, 5))), gitDiffExtract.getModifiedLinesExtracts());
    }

    @Test
    void countsTheChangedLinesOfTheReportOnlyAndFailsWithoutIt() throws Exception {
        JacocoReport jacocoReport = (JacocoReport) project().getTasks().getByName(JACOCO_TEST_REPORT);
        JacocoReportParser jacocoReportParser = new JacocoReportParser(LOG);
        GitDiffExtract gitDiffExtract = new GitDiffExtractor(LOG).getGitDiffExtract("HEAD~1");

        assertEquals(new CoverageDetails(2, 1, 1), jacocoReportParser.extractCoverageForModifiedLinesWithTry(jacocoReport, gitDiffExtract));

        jacocoReport.getReports().getXml().getOutputLocation().set(directory.resolve("missing.xml").toFile());
        Exception exception = assertThrows(RuntimeException.class,
                () -> jacocoReportParser.extractCoverageForModifiedLinesWithTry(jacocoReport, gitDiffExtract));
        assertTrue(exception.getMessage().contains("missing.xml"));
    }

    @Test
    void reportsTheThresholdAndFailsOnViolationsOnlyWhenAsked() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a German locale, locale-aware number formatting would print decimal commas; the
        // report must still show 80.0 and 50.0.
        Locale.setDefault(Locale.GERMANY);
        // 4 covered of 7 lines is 57.14%, which this returns as 57.0.
        assertEquals(57.0, new CoverageDetails(7, 4, 3).getFormattedNewCodeLineCoverage());
        // Actual coverage is 50% (1 of 2 lines), equal to the 50 threshold, so the status is
        // SUCCESS even with failing enabled.
        assertTrue(run("targetRevision", "HEAD~1", "minimumCoveragePercentage", "50", "shouldFailOnViolations", "true")
                .contains("\"status\": \"SUCCESS\""));
        // Below the threshold without shouldFailOnViolations, only the report records FAILURE and
        // nothing is thrown.
        assertTrue(run("targetRevision", "HEAD~1", "minimumCoveragePercentage", "80")
                .contains("\"status\": \"FAILURE\""));
        assertThrows(CoverageViolationException.class,
                () -> run("targetRevision", "HEAD~1", "minimumCoveragePercentage", "80", "shouldFailOnViolations", "true"));
        // Reading the report after the exception shows it is written before the violation is
        // raised.
        assertEquals("{\n    \"status\": \"FAILURE\",\n    \"expectedNewCodeCoverage\": 80.0,\n    \"actualNewCodeCoverage\": 50.0\n}",
                Files.readString(directory.resolve("build/reports/new-code-coverage/report.json")));
        Locale.setDefault(locale);
    }

    @Test
    void failsWithoutATargetRevisionOrWithAnUnknownOne() {
        assertTrue(assertThrows(NewCodeCoverageTaskException.class, () -> run()).getMessage()
                .contains("'targetRevision' can't be null or empty"));
        // An unresolvable revision is wrapped too, with the revision name in the message.
        assertTrue(assertThrows(NewCodeCoverageTaskException.class, () -> run("targetRevision", "unknown")).getMessage()
                .contains("unknown"));
    }
}
