package unnamed;

/**
 * Mutable holder of an index, flags, a timestamp and a value.
 */
public final class Slot {
    public int index;

    public int flags;

    public long timestampMs;

    public Object value;

    public Slot() {
    }
}
