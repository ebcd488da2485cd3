/*
 * Gradle plugin that applies JaCoCo and registers the new-code coverage task, making it run after
 * the JaCoCo test report. The task is registered lazily, so its configuration action, which also
 * adjusts the report task, runs only when Gradle realizes the task.
 */
package io.github.zallalin;

import static io.github.zallalin.constants.Constants.CALCULATE_NEW_CODE_COVERAGE;
import static io.github.zallalin.constants.Constants.JACOCO_TEST_REPORT;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.testing.jacoco.plugins.JacocoPlugin;
import org.gradle.testing.jacoco.tasks.JacocoReport;

public class NewCodeCoveragePlugin implements Plugin<Project> {
    @Override
    public void apply(final Project project) {
        // Applied before configuration so JaCoCo's tasks can exist; getByName below throws if no
        // jacocoTestReport task is present.
        project.getPlugins().apply(JacocoPlugin.class);

        configureTasks(project);
    }

    private void configureTasks(final Project project) {
        configureNewCoverageTask(project);
    }

    private void configureNewCoverageTask(final Project project) {
        project.getTasks()
                .register(CALCULATE_NEW_CODE_COVERAGE, NewCodeCoverageTask.class,
                    task -> {
                            task.setDescription("Calculates new code coverage between two Git commit revisions");
                            task.setGroup("calculate new code coverage");
                            project.getTasks().getByName(JACOCO_TEST_REPORT).dependsOn("compileTestJava");
                            ((JacocoReport) project.getTasks().getByName(JACOCO_TEST_REPORT)).getReports().getXml().getRequired().set(true);
                            task.dependsOn(JACOCO_TEST_REPORT);
                    });
    }
}
