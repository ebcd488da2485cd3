/*
 * Thin wrapper over a Gradle Logger that uses {} placeholders. info goes to the LIFECYCLE level,
 * so it shows in a default Gradle run without --info; debug and error pass straight through.
 */
package io.github.zallalin.logger;

import org.gradle.api.logging.Logger;

public class CustomLogger {
    private final Logger logger;

    public CustomLogger(final Logger logger) {
        this.logger = logger;
    }

    public void info(final String message, final Object... arguments) {
        logger.lifecycle(message, arguments);
    }

    public void debug(final String message, final Object... arguments) {
        logger.debug(message, arguments);
    }

    public void error(final String message, final Object... arguments) {
        logger.error(message, arguments);
    }
}
