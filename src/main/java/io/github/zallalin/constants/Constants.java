/*
 * Shared names: the Gradle task names the plugin registers and depends on, plus other string keys
 * and a source directory path.
 */
package io.github.zallalin.constants;

public class Constants {
    public static final String JACOCO_TEST_REPORT = "jacocoTestReport";

    public static final String CALCULATE_NEW_CODE_COVERAGE = "calculateNewCodeCoverage";

    public static final String EXTERNAL_DTD_LOAD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    public static final String MAIN_JAVA_DIRECTORY = "src/main/java";

    public static final String USER_DIRECTORY = "user.dir";
}
