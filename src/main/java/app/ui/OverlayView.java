/*
 * Draws and drives the floating bar of notification buttons. Static fields (items, button sizes,
 * drag offsets, dock side) hold state shared with other classes, while per-view fields hold the
 * fade, zoom and touch state. onDraw advances one frame of every running animation (overlay fade,
 * show or hide zoom, per-button fades) and posts another frame while any still runs. It calls
 * NotificationsService.updateOverlayLayout whenever a zoom step, drag or finished fade changes the
 * bar's size or position. Touch handling tells tap, long press and drag apart by touch slop and
 * timeout, and finishDrag writes the new position into AppSettings.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.session.PlaybackState;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.settings.AppSettings;

import com.meltara.notificationbutton.NotificationsService;

import java.util.ArrayList;

import unnamed.NotificationUtils;

/**
 * The floating overlay: a bar of round buttons, one per ButtonItem, that NotificationsService adds
 * to the window manager. A tap opens the tapped button's notifications, a long press its context
 * menu, and a drag moves the bar, saves the new offsets and docks it to the nearest screen edge.
 */
public final class OverlayView extends View implements View.OnClickListener {
    /** The buttons in the order of AppSettings.buttons. */
    public static final ArrayList<ButtonItem> items = new ArrayList<>();
    /** Current button size with shadow, after the show zoom. */
    public static int buttonSize;
    /**
     * Start of the first button along the row; findButtonAt ignores positions before it, and
     * applyLayout copies it into margin.
     */
    public static int shadowPadding;
    /** Button size with shadow at full zoom. */
    public static int fullButtonSize;
    /** Distance dragged since the touch went down; dragOffsetY grows upwards. */
    public static int dragOffsetX;
    /**
     * Negated from the screen's downward y in onTouchEvent, so a drag upwards gives a positive
     * value.
     */
    public static int dragOffsetY;
    /** Screen edge the bar is docked to: 0 left, 1 right, 2 top, 3 bottom. */
    public static int dockSide;

    /**
     * Used for resources, touch slop, saving preferences and opening the notifications activity.
     */
    public final Context context;
    /**
     * Holds message 1, which refresh schedules for the media clock, and the long-press runnable.
     */
    public final MessageHandler handler = new MessageHandler(this);
    /**
     * One Paint reused for every shape, so drawButton resets it at the start of each button.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels per dp. */
    public int scaleFactor;
    /** scale is the show zoom, 0 to 255; bold draws the numbers bold. */
    public DisplaySettings displaySettings = new DisplaySettings();
    /** Space around the buttons. */
    public int margin;
    /** Length of the button row. */
    public int barLength;
    public int screenWidth;
    public int screenHeight;
    /** 1 fades the overlay out, 2 fades it in, 0 keeps currentAlpha. */
    public int fadeMode = 2;
    /**
     * Overlay alpha moved by 32 per frame during a fade; 0 fully faded.
     */
    public int currentAlpha = 255;
    /** Alpha the overlay was last drawn with. */
    public int opacity = 255;
    /** Set while a fade or the hide zoom runs; removeOverlay leaves the view attached meanwhile. */
    public boolean animating;
    /** 1 hidden, 2 shown. */
    public int state = 2;
    /** Set by show, cleared by the caller before startHideAnimation. */
    public boolean visible;
    /**
     * When set, onDraw halves opacity, so 255 becomes 127.
     */
    public boolean dimmed;
    /**
     * While set, each frame takes 45 off displaySettings.scale until the overlay is removed.
     */
    public boolean hiding;
    /** 0 draws without the media clock, as in previews. */
    public int displayMode = 1;
    /** Playback state behind the running media clock. */
    public int refreshState;
    /**
     * True while detached, so onDraw does not restart the media clock for a view that is off
     * screen.
     */
    public boolean refreshBlocked = true;
    /**
     * View coordinates of touch down, used by onClick to find the tapped button.
     */
    public float touchX;
    public float touchY;
    /**
     * Raw screen coordinates measure the drag, because they stay put while the window itself moves
     * under the finger.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Cleared by a drag, a cancel or a tap, so neither click nor long press fires after any of
     * them.
     */
    public boolean clickPending;
    public boolean dragging;
    /**
     * Set by applySize and reported as the measured size in onMeasure.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Posted on touch down; it fires only if the finger neither lifted nor moved past slop within
     * the long-press timeout, since both cancel it.
     */
    public final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (clickPending) {
                performLongClick();
            }
        }
    };

    /**
     * Scale starts at 255, so a freshly built overlay draws at full size without zooming in.
     */
    public OverlayView(Context context) {
        super(context);
        this.context = context;
        // Density is rounded with a floor of 1: 0.75 gives 1, 2.625 gives 3.
        this.scaleFactor = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        this.displaySettings.scale = 255.0f;
        // Software rendering lets setShadowLayer in drawButton apply to the drawn circles.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOnClickListener(this);
        setOnLongClickListener(new LongClickListener(this, 2));
    }

    /**
     * Fills items from a ";"-separated list of button ids, dropping what they held before.
     */
    public static void loadItems(String ids) {
        // Because items is emptied first, setButtons finds no old entries, and every button starts
        // fresh with count 0 and alpha 255.
        items.clear();
        setButtons(ids);
    }

    /**
     * Sets the buttons to the ids in the ";"-separated list, keeping the state of ids already
     * listed.
     */
    public static void setButtons(String ids) {
        // A copy of the old list is kept so buttons that stay listed keep their counts, colours
        // and fade state.
        ArrayList<ButtonItem> old = new ArrayList<>(items);
        items.clear();
        // A null or empty list leaves no buttons at all; the return also skips the battery button
        // below.
        if (NotificationUtils.isEmpty(ids)) {
            return;
        }
        // Each part is trimmed and parsed, so " 3; x;7" yields ids 3 and 7 and the part "x" is
        // skipped.
        for (String part : ids.split(";")) {
            int id;
            try {
                id = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            ButtonItem item = null;
            for (ButtonItem o : old) {
                if (o.buttonId == id) {
                    item = o;
                    break;
                }
            }
            if (item == null) {
                item = new ButtonItem();
                item.buttonId = id;
            }
            // position always equals the button's index in items.
            item.position = items.size();
            items.add(item);
        }
        // The battery button shows only while enabled.
        if (AppSettings.enableBatteryState && findById(5000) == null) {
            ButtonItem battery = findIn(old, 5000);
            if (battery == null) {
                battery = new ButtonItem();
                battery.buttonId = 5000;
            }
            battery.position = items.size();
            items.add(battery);
        }
    }

    /**
     * Linear search that returns the first button with the id, or null.
     */
    private static ButtonItem findIn(ArrayList<ButtonItem> list, int id) {
        for (ButtonItem item : list) {
            if (item.buttonId == id) {
                return item;
            }
        }
        return null;
    }

    public static ButtonItem findById(int id) {
        return findIn(items, id);
    }

    /**
     * Ends all running button animations: shown buttons stay shown, the others hidden.
     */
    public static void resetState() {
        // Drag offsets are zeroed too, so a drag cut off mid-way leaves no displacement behind.
        dragOffsetX = 0;
        dragOffsetY = 0;
        for (ButtonItem item : items) {
            item.needsAnimation = false;
            // Each fade jumps to its end value: alpha 0 (shown) for a nonzero count, 255 (hidden)
            // otherwise.
            item.alpha = item.count != 0 ? 0 : 255;
        }
    }

    /**
     * Returns the button at pos along the row, or null.
     */
    public static ButtonItem findButtonAt(int pos) {
        // pos is measured along the row in view pixels, and only shown buttons take a slot. With
        // shadowPadding 10, buttonSize 100 and pos 250, slot is 2, the third shown button; a slot
        // past the last shown button gives null.
        if (buttonSize <= 0 || pos < shadowPadding) {
            return null;
        }
        int slot = (pos - shadowPadding) / buttonSize;
        for (ButtonItem item : items) {
            if (isShown(item) && slot-- == 0) {
                return item;
            }
        }
        return null;
    }

    /** A button takes a place in the row while it has a count or is still fading. */
    public static boolean isShown(ButtonItem item) {
        // An alpha below 255 keeps a button in the row while it fades out after its count reached
        // 0.
        return item.count != 0 || item.alpha < 255;
    }

    /**
     * A bitmap of the rect's size filled with color.
     */
    public static Bitmap createBitmap(Rect rect, int color, int size) {
        // A positive size is a minimum for each side, and sides round to no less than 1. For a
        // 20.4 by 0.3 rect, size 0 gives 20x1 and size 32 gives 32x32.
        return createBitmap(new RectF(rect), color, size);
    }

    public static Bitmap createBitmap(RectF rect, int color, int size) {
        int w = Math.max(1, Math.round(rect.width()));
        int h = Math.max(1, Math.round(rect.height()));
        Bitmap bitmap = Bitmap.createBitmap(size > 0 ? Math.max(w, size) : w, size > 0 ? Math.max(h, size) : h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Rereads the density the same way as the constructor, for when the display metrics have
     * changed.
     */
    public final void prepareLayout() {
        scaleFactor = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    /**
     * Sets margin and barLength from buttonSize and the shown buttons.
     */
    public final void applyLayout() {
        // A single button gives the smallest valid bar: barLength never drops below one
        // buttonSize, even with nothing shown.
        margin = shadowPadding;
        int shown = 0;
        for (ButtonItem item : items) {
            if (isShown(item)) {
                shown++;
            }
        }
        // For example, 3 shown buttons with buttonSize 120 give barLength 360; buttonSize must be
        // set before this runs.
        barLength = Math.max(1, shown) * buttonSize;
    }

    /**
     * Sizes the view: the row plus extra along the bar, size across it, with margin all round.
     */
    public final void applySize(int extra, int size) {
        // Orientation 1 is horizontal, so along becomes the width. barLength 360, margin 10, extra
        // 0 and size 120 give 380 by 140. The size takes effect through requestLayout and
        // onMeasure.
        int along = barLength + margin * 2 + extra;
        int across = size + margin * 2;
        boolean horizontal = AppSettings.mainButtonOrientation == 1;
        viewWidth = horizontal ? along : across;
        viewHeight = horizontal ? across : along;
        requestLayout();
    }

    /**
     * The passed object replaces the old one and has bold written into it, so later zoom steps
     * change the caller's object.
     */
    public final void applyDisplaySettings(DisplaySettings settings, boolean bold, boolean redraw) {
        displaySettings = settings;
        displaySettings.bold = bold;
        if (redraw) {
            invalidate();
        }
    }

    /**
     * Shows the overlay: it zooms in from its current scale, half transparent when dimmed.
     */
    public final void show(boolean dimmed) {
        // Scale is left as it is: clearing hiding makes an unfinished hide zoom back in, while a
        // completed hide had already reset scale to 255.
        this.dimmed = dimmed;
        visible = true;
        hiding = false;
        state = 2;
        invalidate();
    }

    /**
     * Zooms the overlay out; at the end it is removed from the window.
     */
    public final void startHideAnimation() {
        // From 255 the zoom takes six frames (210, 165, 120, 75, 30, 0) before
        // NotificationsService.removeOverlay runs.
        hiding = true;
        animating = true;
        invalidate();
    }

    /**
     * Starts or stops the clock that redraws a playing media button every second.
     */
    public final void refresh(int playbackState, boolean schedule, boolean immediate) {
        // The pending tick is always cancelled first, so repeated calls never stack. A new tick is
        // posted only for STATE_PLAYING with schedule set, after 0 ms when immediate and 1000 ms
        // otherwise.
        refreshState = playbackState;
        handler.removeMessages(1);
        if (schedule && playbackState == PlaybackState.STATE_PLAYING) {
            handler.sendEmptyMessageDelayed(1, immediate ? 0 : 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // From here on, onDraw may start the media clock.
        refreshBlocked = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Blocked before stopping, so a draw after detaching cannot start the clock again.
        refreshBlocked = true;
        refresh(PlaybackState.STATE_NONE, false, false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: the size comes only from applySize, with at least 1 by
        // 1.
        setMeasuredDimension(Math.max(1, viewWidth), Math.max(1, viewHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set by any animation still under way, so onDraw requests another frame at the end.
        boolean running = false;
        // Overlay fade for full-screen apps.
        if (fadeMode == 1) {
            // Fading out in steps of 32 takes eight frames from 255 (223, ..., 31, 0). At 0 the
            // window stops taking touches, so taps reach the app underneath.
            currentAlpha = Math.max(0, currentAlpha - 32);
            if (currentAlpha == 0) {
                fadeMode = 0;
                animating = false;
                setTouchable(false);
            }
            running = true;
        } else if (fadeMode == 2) {
            if (currentAlpha == 0) {
                // Touch comes back on the first fade-in step from 0, before alpha starts to rise.
                setTouchable(true);
            }
            // Fading in from 0 also takes eight frames, since the last step is capped from 256 to
            // 255.
            currentAlpha = Math.min(255, currentAlpha + 32);
            if (currentAlpha == 255) {
                fadeMode = 0;
                animating = false;
            }
            running = true;
        }
        // Show and hide zoom.
        if (hiding) {
            displaySettings.scale = Math.max(0.0f, displaySettings.scale - 45.0f);
            if (displaySettings.scale == 0.0f) {
                hiding = false;
                animating = false;
                displaySettings.scale = 255.0f;
                NotificationsService.removeOverlay();
                // Returning early draws no buttons and posts no further frame for the removed
                // overlay.
                return;
            }
            // Each zoom step asks the service to re-lay out the window.
            NotificationsService.updateOverlayLayout();
            running = true;
        } else if (displaySettings.scale < 255.0f) {
            displaySettings.scale = Math.min(255.0f, displaySettings.scale + 45.0f);
            NotificationsService.updateOverlayLayout();
            running = true;
        }
        // Integer halving when dimmed: 255 gives 127.
        opacity = dimmed ? currentAlpha / 2 : currentAlpha;

        boolean relayout = false;
        boolean playing = false;
        boolean horizontal = AppSettings.mainButtonOrientation == 1;
        float pos = margin;
        for (ButtonItem item : items) {
            if (item.needsAnimation) {
                // Per-button fade with the same 32 step; relayout is requested when a fade-out
                // ends, because that button then leaves the row.
                int target = item.count != 0 ? 0 : 255;
                item.alpha = item.alpha < target ? Math.min(target, item.alpha + 32) : Math.max(target, item.alpha - 32);
                if (item.alpha == target) {
                    item.needsAnimation = false;
                    relayout = target == 255;
                }
                running = true;
            }
            // Hidden buttons do not advance pos, so shown buttons pack together in the same order
            // findButtonAt counts them.
            if (!isShown(item)) {
                continue;
            }
            RectF rect = horizontal ? new RectF(pos, margin, pos + buttonSize, margin + buttonSize) : new RectF(margin, pos, margin + buttonSize, pos + buttonSize);
            drawButton(canvas, rect, item, true, AppSettings.enableShadow);
            pos += buttonSize;
            playing |= item.duration > 0 && item.playbackState == PlaybackState.STATE_PLAYING;
        }
        if (relayout) {
            NotificationsService.updateOverlayLayout();
        }
        // Comparing with refreshState starts the clock only when a playing media button appears
        // and stops it when none is left. Calling refresh every frame would cancel and repost the
        // 1000 ms tick each time, so it would never fire.
        if (playing != (refreshState == PlaybackState.STATE_PLAYING) && !refreshBlocked) {
            refresh(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_NONE, true, false);
        }
        if (running) {
            // Asks for the next frame only while some fade, zoom or button animation is
            // unfinished.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Does nothing if the service has no window parameters or manager yet or the view is not
     * attached; errors from updateViewLayout are ignored.
     */
    private void setTouchable(boolean touchable) {
        WindowManager.LayoutParams params = NotificationsService.overlayParams;
        if (params == null || NotificationsService.windowManager == null || getParent() == null) {
            return;
        }
        // FLAG_NOT_TOUCHABLE passes touches through the window to whatever lies beneath it.
        params.flags = touchable ? params.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : params.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        try {
            NotificationsService.windowManager.updateViewLayout(this, params);
        } catch (Exception ignored) {
        }
    }

    public final void drawButton(Canvas canvas, Rect rect, ButtonItem item, boolean live, boolean shadow) {
        drawButton(canvas, new RectF(rect), item, live, shadow);
    }

    /**
     * Draws one button into rect: background circle with border and shadow, progress ring, icon,
     * count and the "new" dot. live applies the button's and the overlay's fade and runs the
     * media clock.
     */
    public final void drawButton(Canvas canvas, RectF rect, ButtonItem item, boolean live, boolean shadow) {
        // pad leaves room for the shadow: a size of 105 gives pad 5 and radius 47.5.
        float size = Math.min(rect.width(), rect.height());
        float cx = rect.centerX();
        float cy = rect.centerY();
        float pad = size * 0.05f / 1.05f;
        float r = size / 2.0f - pad;
        // Live buttons combine their own fade with the overlay opacity: item alpha 128 and opacity
        // 127 give 127 * 127 / 255 = 63. Non-live drawing is fully opaque.
        int alpha = live ? (255 - item.alpha) * opacity / 255 : 255;
        // A fully transparent or zero-sized button draws nothing.
        if (alpha <= 0 || r <= 0) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);

        if (!item.withoutBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(item.backgroundColor);
            paint.setAlpha(colorAlpha(item.backgroundColor, alpha));
            if (shadow) {
                // The shadow is blurred by pad and offset downwards by a third of it.
                paint.setShadowLayer(pad, 0, pad / 3.0f, item.shadowColor);
            }
            canvas.drawCircle(cx, cy, r, paint);
            paint.clearShadowLayer();
            if (item.backgroundStyle > 0) {
                // The border lies inside the circle: style 1 with scaleFactor 3 gives a 6 px
                // stroke centred 3 px inside the edge.
                float stroke = item.backgroundStyle * scaleFactor * 2;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(item.backgroundSecondaryColor);
                paint.setAlpha(colorAlpha(item.backgroundSecondaryColor, alpha));
                canvas.drawCircle(cx, cy, r - stroke / 2.0f, paint);
            }
        }

        // Progress ring: a fraction, or a media position in ms over the duration.
        float fraction = item.progress;
        // Position 30000 ms of 120000, playing, read 2000 ms ago gives 32000 / 120000 ≈ 0.267, an
        // arc of 96° clockwise from the top. The arc is capped at a full circle and never drawn
        // for count -1.
        if (item.duration > 0 && item.playbackState != PlaybackState.STATE_NONE) {
            float position = item.progress;
            if (live && displayMode != 0 && item.playbackState == PlaybackState.STATE_PLAYING && item.progressTime > 0) {
                position += System.currentTimeMillis() - item.progressTime;
            }
            fraction = position / item.duration;
        }
        if (fraction > 0.0f && item.count != -1) {
            float stroke = Math.max(1.0f, r * 0.12f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(item.progressColor);
            paint.setAlpha(colorAlpha(item.progressColor, alpha));
            // The ring is inset by half the stroke so it stays inside the button circle.
            RectF ring = new RectF(cx - r + stroke / 2, cy - r + stroke / 2, cx + r - stroke / 2, cy + r - stroke / 2);
            canvas.drawArc(ring, -90.0f, 360.0f * Math.min(1.0f, fraction), false, paint);
            paint.setStrokeCap(Paint.Cap.BUTT);
        }

        boolean hasIcon = item.icon != null && item.count != -1;
        if (hasIcon) {
            // A big icon covers 80% of the radius on each side of the centre, a normal one 55%.
            float half = item.bigAppIcon ? r * 0.8f : r * 0.55f;
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(alpha);
            canvas.drawBitmap(item.icon, null, new RectF(cx - half, cy - half, cx + half, cy + half), paint);
        }

        int number = item.displayCount;
        // Numbers show only for a positive count; hideNumberOne hides just the value 1.
        if (number > 0 && item.count > 0 && !item.hideCounter && !(item.hideNumberOne && number == 1)) {
            String text = Integer.toString(number);
            // Without an icon, or with bigNumber, the number is centred; otherwise it is a small
            // badge at the upper right. Three or more digits shrink to 0.7 of the radius.
            boolean big = !hasIcon || item.bigNumber;
            float textCx = big ? cx : cx + r * 0.62f;
            float textCy = big ? cy : cy - r * 0.62f;
            float textSize = big ? r * (text.length() > 2 ? 0.7f : 0.95f) : r * 0.5f;
            // The small badge gets a backing disc of radius 0.4r unless transparentSmallNumber is
            // set.
            if (!big && !item.transparentSmallNumber) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(item.backgroundSecondaryColor);
                paint.setAlpha(colorAlpha(item.backgroundSecondaryColor, alpha));
                canvas.drawCircle(textCx, textCy, r * 0.4f, paint);
            }
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(displaySettings.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // ascent is negative, so this baseline puts the text's vertical middle at textCy.
            float baseline = textCy - (paint.descent() + paint.ascent()) / 2.0f;
            // The outline is drawn first, so the fill drawn after it covers its inner half.
            if (item.textStyle > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(item.textStyle * scaleFactor);
                paint.setColor(item.textSecondaryColor);
                paint.setAlpha(colorAlpha(item.textSecondaryColor, alpha));
                canvas.drawText(text, textCx, baseline, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(item.textColor);
            paint.setAlpha(colorAlpha(item.textColor, alpha));
            canvas.drawText(text, textCx, baseline, paint);
        }

        if (item.showNewDot && item.newCount > 0) {
            // The "new" dot sits at the upper left, opposite the small number badge.
            float dotX = cx - r * 0.7f;
            float dotY = cy - r * 0.7f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(item.dotColor);
            paint.setAlpha(colorAlpha(item.dotColor, alpha));
            canvas.drawCircle(dotX, dotY, r * 0.2f, paint);
            if (item.dotStyle > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(item.dotStyle * scaleFactor);
                paint.setColor(item.dotSecondaryColor);
                paint.setAlpha(colorAlpha(item.dotSecondaryColor, alpha));
                canvas.drawCircle(dotX, dotY, r * 0.2f, paint);
            }
        }
    }

    /** The colour's own alpha scaled by alpha. */
    private static int colorAlpha(int color, int alpha) {
        // The unsigned shift keeps opaque colours at 255 instead of a negative value; a colour
        // alpha of 128 with alpha 127 gives 63.
        return (color >>> 24) * alpha / 255;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Every touch down arms both the click and the long press; a move past slop or
                // lifting the finger disarms them.
                clickPending = true;
                dragging = false;
                handler.removeCallbacks(longPress);
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Slop is measured from the down point, so slow movement within it still counts as
                // a tap.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                    dragging = true;
                    clickPending = false;
                    handler.removeCallbacks(longPress);
                }
                if (dragging) {
                    dragOffsetX = Math.round(dx);
                    // dy is negated because dragOffsetY grows upwards.
                    dragOffsetY = -Math.round(dy);
                    NotificationsService.updateOverlayLayout();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (dragging) {
                    dragging = false;
                    // The total raw distance since touch down is turned into saved offsets.
                    finishDrag(event.getRawX() - downRawX, event.getRawY() - downRawY);
                } else if (clickPending) {
                    clickPending = false;
                    // performClick ends in onClick below, which finds the button from the
                    // touch-down position.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                clickPending = false;
                if (dragging) {
                    dragging = false;
                    // A cancelled drag drops its displacement and moves the bar back to its saved
                    // place.
                    dragOffsetX = 0;
                    dragOffsetY = 0;
                    NotificationsService.updateOverlayLayout();
                }
                return true;
        }
        // Reached only for other actions, such as extra pointers.
        return super.onTouchEvent(event);
    }

    /**
     * Moves the saved offsets by the drag, docks the bar to the screen edge nearest to its centre
     * and saves the offsets of the current orientation.
     */
    public final void finishDrag(float dx, float dy) {
        // leftOffset runs 0..256 across the screen with 128 at the centre, and topOffset runs
        // 0..255 from the top. With a 1080 by 1920 screen, offsets 128 and 100, and a drag of dx
        // 540, dy 0: left becomes 256, x 1080, y ≈ 753. The distances {1080, 0, 753, 1167} dock
        // the bar to the right. A tie keeps the lower side number.
        int width = screenWidth > 0 ? screenWidth : 1;
        int height = screenHeight > 0 ? screenHeight : 1;
        int left = Math.max(0, Math.min(256, AppSettings.leftOffset + Math.round(dx * 256.0f / width)));
        int top = Math.max(0, Math.min(255, AppSettings.topOffset + Math.round(dy * 255.0f / height)));
        float x = (left - 128) / 256.0f * width + width / 2.0f;
        float y = top / 255.0f * height;
        float[] distances = {x, width - x, y, height - y};
        // The nearest edge is found only after the offsets have been clamped, so a drag past the
        // screen docks to that edge.
        dockSide = 0;
        for (int side = 1; side < 4; side++) {
            if (distances[side] < distances[dockSide]) {
                dockSide = side;
            }
        }
        switch (dockSide) {
            case 0:
                left = 0;
                break;
            case 1:
                left = 256;
                break;
            case 2:
                top = 0;
                break;
            default:
                top = 255;
                break;
        }
        AppSettings.leftOffset = left;
        AppSettings.topOffset = top;
        // The displacement is folded into the saved offsets, so it is zeroed to avoid counting it
        // twice.
        dragOffsetX = 0;
        dragOffsetY = 0;
        AppSettings.savePreferences(context, NotificationsService.isLandscape() ? 2 : 1);
        NotificationsService.updateOverlayLayout();
    }

    /**
     * A tap opens the notifications of the tapped button.
     */
    @Override
    public void onClick(View v) {
        // Only the coordinate along the bar matters, so a tap anywhere across a button's width
        // selects it.
        ButtonItem item = findButtonAt(Math.round(AppSettings.mainButtonOrientation == 1 ? touchX : touchY));
        if (item != null) {
            NotificationUtils.openNotificationsActivity(context, false, item.buttonId);
        }
    }
}
