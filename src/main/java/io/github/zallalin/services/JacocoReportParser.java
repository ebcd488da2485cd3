/*
 * Sums the coverage of the lines a Git diff marks as modified, reading the JaCoCo XML report of
 * the given task as a DOM. Each package's source files are mapped to a repository path, and the
 * diff's modified lines for that path are looked up. Every report line whose nr is among those
 * lines adds its instruction counts, through LineCoverageDetails, to one CoverageDetails total.
 * Report lines and files outside the diff add nothing. Checked parsing and I/O failures leave the
 * public method as IllegalStateException naming the report file.
 */
package io.github.zallalin.services;

import static io.github.zallalin.constants.Constants.EXTERNAL_DTD_LOAD;
import static io.github.zallalin.constants.Constants.MAIN_JAVA_DIRECTORY;
import static io.github.zallalin.constants.JacocoXmlReportConstants.COVERED_INSTRUCTIONS;
import static io.github.zallalin.constants.JacocoXmlReportConstants.LINE;
import static io.github.zallalin.constants.JacocoXmlReportConstants.LINE_NUMBER;
import static io.github.zallalin.constants.JacocoXmlReportConstants.MISSED_INSTRUCTIONS;
import static io.github.zallalin.constants.JacocoXmlReportConstants.NAME;
import static io.github.zallalin.constants.JacocoXmlReportConstants.PACKAGE;
import static io.github.zallalin.constants.JacocoXmlReportConstants.SOURCE_FILE;

import io.github.zallalin.dto.CoverageDetails;
import io.github.zallalin.dto.GitDiffExtract;
import io.github.zallalin.dto.LineCoverageDetails;
import io.github.zallalin.logger.CustomLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.gradle.testing.jacoco.tasks.JacocoReport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JacocoReportParser {
    private final CustomLogger log;

    public JacocoReportParser(final CustomLogger log) {
        this.log = log;
    }

    public CoverageDetails extractCoverageForModifiedLinesWithTry(final JacocoReport jacocoReport, final GitDiffExtract gitDiffExtract) {
        // The location comes from the task's XML report settings, so a changed output location is
        // followed; the file must already exist.
        File reportFile = jacocoReport.getReports().getXml().getOutputLocation().get().getAsFile();
        try {
            return extractCoverageForModifiedLines(reportFile, gitDiffExtract);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // The path stays in the message so a missing or malformed report is easy to find; the
            // original exception is kept as the cause.
            throw new IllegalStateException("Failed to read the JaCoCo report " + reportFile + ": " + e.getMessage(), e);
        }
    }

    private CoverageDetails extractCoverageForModifiedLines(final File reportFile, final GitDiffExtract gitDiffExtract)
            throws ParserConfigurationException, SAXException, IOException {
        log.debug("Reading the JaCoCo report {}", reportFile);
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // The test's report declares a DOCTYPE naming report.dtd, which is not on disk, and it
        // still parses with this feature switched off.
        documentBuilderFactory.setFeature(EXTERNAL_DTD_LOAD, false);
        Document document = documentBuilderFactory.newDocumentBuilder().parse(reportFile);

        CoverageDetails coverageDetails = new CoverageDetails();
        // getElementsByTagName searches all descendants, so packages at any depth are found.
        NodeList packages = document.getElementsByTagName(PACKAGE);
        for (int i = 0; i < packages.getLength(); i++) {
            Element packageElement = (Element) packages.item(i);
            NodeList sourceFiles = packageElement.getElementsByTagName(SOURCE_FILE);
            for (int j = 0; j < sourceFiles.getLength(); j++) {
                Element sourceFile = (Element) sourceFiles.item(j);
                // Report package names use slashes, as com/example, so the test gets
                // src/main/java/com/example/Calc.java; this must equal the diff's new path exactly
                // to match.
                String path = MAIN_JAVA_DIRECTORY + "/" + packageElement.getAttribute(NAME) + "/" + sourceFile.getAttribute(NAME);
                List<Integer> modifiedLines = gitDiffExtract.getModifiedLines(path);
                NodeList lines = sourceFile.getElementsByTagName(LINE);
                for (int k = 0; k < lines.getLength(); k++) {
                    Element line = (Element) lines.item(k);
                    if (modifiedLines.contains(Integer.parseInt(line.getAttribute(LINE_NUMBER)))) {
                        LineCoverageDetails lineCoverageDetails = LineCoverageDetails.of(
                                Integer.parseInt(line.getAttribute(COVERED_INSTRUCTIONS)),
                                Integer.parseInt(line.getAttribute(MISSED_INSTRUCTIONS)));
                        coverageDetails.increment(lineCoverageDetails.getTotalLines(),
                                lineCoverageDetails.getCoveredLines(), lineCoverageDetails.getMissedLines());
                    }
                }
            }
        }
        log.debug("Coverage details of the modified lines are:- {}", coverageDetails);
        return coverageDetails;
    }
}
