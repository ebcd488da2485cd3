/*
 * Holds the target revision and violation settings the task reads; the one-argument constructor
 * pairs a revision with a default Violations object.
 */
package io.github.zallalin;

import io.github.zallalin.dto.Violations;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NewCodeCoverageTaskExtension {
    private String targetRevision;
    private Violations violations;

    public NewCodeCoverageTaskExtension(final String targetRevision) {
        this.targetRevision = targetRevision;
        this.violations = new Violations();
    }
}
