/*
 * Element and attribute names in the JaCoCo XML report, where each line element carries its number
 * and its missed and covered instruction counts.
 */
package io.github.zallalin.constants;

public class JacocoXmlReportConstants {
    public static final String MISSED_INSTRUCTIONS = "mi";
    public static final String COVERED_INSTRUCTIONS = "ci";
    public static final String LINE_NUMBER = "nr";
    public static final String LINE = "line";
    public static final String NAME = "name";
    public static final String SOURCE_FILE = "sourcefile";
    public static final String PACKAGE = "package";
}
