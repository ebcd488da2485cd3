/*
 * Null-safe emptiness check: true for null or "", false for whitespace-only text.
 */
package io.github.zallalin.utils;

public class NewCodeCoverageUtils {
    public static boolean isEmpty(final String value) {
        return value == null || value.isEmpty();
    }
}
