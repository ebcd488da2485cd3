/*
 * Holds the fail-on-violations switch and the minimum coverage percentage; Lombok generates the
 * accessors.
 */
package io.github.zallalin.dto;

import lombok.Data;

@Data
public class Violations {
    private boolean shouldFailOnViolations;

    private double minimumCoveragePercentage;
}
