/*
 * Unchecked, message-only exception; CoverageResultValidator throws it for a FAILURE result.
 */
package io.github.zallalin.exceptions;

public class CoverageViolationException extends RuntimeException {
    public CoverageViolationException(final String message) {
        super(message);
    }
}
