/*
 * Always throws IllegalArgumentException with the given message, so report never returns normally.
 */
package unnamed;

/**
 * Reports a misuse of an API: a wrong argument or a missing value.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }
}
