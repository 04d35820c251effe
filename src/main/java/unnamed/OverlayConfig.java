package unnamed;

/**
 * Plain holder of configuration values.
 */
public final class OverlayConfig {
    /**
     * Every field starts at its Java default (0, false or 0.0f) until it is assigned.
     */
    public int count;
    public boolean enabled;
    public byte mode;
    public float scale;
    public boolean locked;
}
