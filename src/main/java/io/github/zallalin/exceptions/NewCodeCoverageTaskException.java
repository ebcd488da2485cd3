/*
 * Unchecked wrapper for a cause; its message is the cause's toString(), so the cause's text shows
 * through.
 */
package io.github.zallalin.exceptions;

public class NewCodeCoverageTaskException extends RuntimeException {
    public NewCodeCoverageTaskException(final Exception cause) {
        super(cause);
    }
}
