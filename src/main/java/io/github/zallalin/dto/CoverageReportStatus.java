/*
 * Outcome of comparing actual new-code coverage with the required minimum.
 */
package io.github.zallalin.dto;

public enum CoverageReportStatus {
    SUCCESS,
    FAILURE
}
