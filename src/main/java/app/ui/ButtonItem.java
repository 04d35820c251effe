/*
 * Per-button state shared between the notification counting and OverlayView. OverlayView lays out,
 * draws and fades each button from these fields, and its onDraw changes alpha and needsAnimation
 * frame by frame. Counts decide visibility: a nonzero count steers alpha toward 0 (shown) and zero
 * toward 255 (hidden).
 */
package app.ui;

import android.graphics.Bitmap;

/**
 * One floating button of the overlay: its button id, what NotificationsService counted for it
 * and the colours and flags copied from the button's settings.
 */
public final class ButtonItem {
    /** Button id: the number of the button's "preferences-<id>" file, 5000 is the battery. */
    public int buttonId;
    /** Place in the button list. */
    public int position;
    /** Notifications counted for the button; -1 is an empty button that is forced to show. */
    public int count;
    /** Count of the last update. */
    public int previousCount;
    /** Number drawn on the button. */
    public int displayCount;
    /** Listed items that are neither hidden nor media. */
    public int itemCount;
    /** New notifications since the window was last shown; draws the "new" dot. */
    public int newCount;
    /** 0 is fully shown, 255 fully hidden; moves toward its target while needsAnimation is set. */
    public int alpha = 255;
    /**
     * While set, OverlayView.onDraw moves alpha by 32 per frame toward 0 or 255, chosen by count,
     * and clears the flag on arrival.
     */
    public boolean needsAnimation;

    public int backgroundColor;
    public int backgroundSecondaryColor;
    /** Border width of the background, from the colour list's sixth value. */
    public int backgroundStyle;
    public int textColor;
    public int textSecondaryColor;
    /** Outline width of the number, from the colour list's sixth value. */
    public int textStyle;
    public int shadowColor;
    public int progressColor;
    public int dotColor;
    public int dotSecondaryColor;
    /**
     * Outline width of the dot, multiplied by OverlayView's scaleFactor; 0 or less draws no
     * outline.
     */
    public int dotStyle;

    public boolean bigAppIcon;
    public boolean withoutBackground;
    public boolean bigNumber;
    public boolean hideNumberOne;
    public boolean showNewDot;
    public boolean rotate;
    public boolean transparentSmallNumber;
    public boolean hideCounter;

    /** Fraction 0..1, or with a duration the media position in milliseconds. */
    public float progress;
    /** Time the media position was read. */
    public long progressTime;
    /** Media duration in milliseconds, 0 without media. */
    public long duration;
    /**
     * A PlaybackState constant; STATE_PLAYING makes the ring add the time elapsed since
     * progressTime, and STATE_NONE drops back to the plain fraction.
     */
    public int playbackState;
    /**
     * Drawn unless count is -1; when it is drawn, the number moves to a small corner badge unless
     * bigNumber is set.
     */
    public Bitmap icon;
}
