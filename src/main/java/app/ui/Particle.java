/*
 * Plain mutable holder for one particle's position, radius, rise speed, fade and two colours;
 * callers read and write the public fields directly.
 */
package app.ui;

/**
 * One dot of BackgroundLayout's rising-particles animation.
 */
public final class Particle {
    public float x;
    public float y;
    /** Radius in pixels. */
    public int size;
    /** Pixels moved up per 20 ms. */
    public int speed;
    /** 0 is fully shown; it grows towards 255 as the dot fades near the top. */
    public int alpha;
    public int color;
    public int altColor;
}
