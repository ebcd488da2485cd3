// Stands in for Gradle, the host that loads this plug-in and can't be had here: it builds the project in
// the directory given first with Gradle's ProjectBuilder, sets the -Pname=value arguments as project
// properties, applies 'java' and the plug-in by its id, and runs the actions of calculateNewCodeCoverage.
package io.github.zallalin;

import static io.github.zallalin.constants.Constants.CALCULATE_NEW_CODE_COVERAGE;
import static io.github.zallalin.constants.Constants.USER_DIRECTORY;

import java.io.File;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;

public class NewCodeCoverageExample {
    public static void main(final String[] args) {
        // The USER_DIRECTORY property is repointed here, so the git lookup starts in the given
        // project rather than the launch directory.
        File projectDirectory = new File(args[0]).getAbsoluteFile();
        System.setProperty(USER_DIRECTORY, projectDirectory.getPath());
        Project project = ProjectBuilder.builder().withProjectDir(projectDirectory).build();
        for (int i = 1; i < args.length; i++) {
            // Split limit 2 keeps any '=' inside the value. An argument without '=' throws
            // ArrayIndexOutOfBoundsException.
            String[] property = args[i].replaceFirst("^-P", "").split("=", 2);
            project.getExtensions().getExtraProperties().set(property[0], property[1]);
        }
        project.getPluginManager().apply("java");
        project.getPluginManager().apply("io.github.zallalin.new-code-coverage");
        Task task = project.getTasks().getByName(CALCULATE_NEW_CODE_COVERAGE);
        try {
            // Only the task's own actions run, not the tasks it depends on, so the JaCoCo XML
            // report must already exist.
            task.getActions().forEach(action -> action.execute(task));
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A nonzero exit status lets scripts detect a violation or task failure.
            System.exit(1);
        }
        System.exit(0);
    }
}
