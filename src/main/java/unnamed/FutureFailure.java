package unnamed;

/**
 * Holder recording a failure for a pending future — a cause throwable.
 */
public final class FutureFailure {

    static {
        new FutureFailure(new FailureException(
                "Failure occurred while trying to finish a future.", (byte) 0));
    }

    /** Throwable describing the failure. */
    public final Throwable cause;

    public FutureFailure(final Throwable cause) {
        // Reading the flag makes sure BuildFlags is initialised first.
        boolean enabled = BuildFlags.enabled;
        this.cause = cause;
    }
}
