/*
 * Draws an animated backdrop behind its child views: a bitmap that drifts in a circle, and a row
 * of twenty bars that fall and jump back up to random heights, all clipped to a rounded rectangle.
 * onSizeChanged builds the clip path from strokeWidth and cornerRadius, and dispatchDraw paints
 * the backdrop and then the children on each frame. While running or redraw is set, each frame
 * moves phase and the bar heights on by the time elapsed and calls invalidate to ask for the next
 * frame. Touches go to the TouchListener attached in the constructor.
 */
package com.meltara.notificationbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.NotificationData;
import unnamed.NotificationUtils;
import app.billing.PurchaseCallbackHolder;
import app.ui.TouchListener;

public class ItemRelativeLayout extends RelativeLayout {
    public Bitmap backgroundBitmap;
    public Path clipPath;
    public int color;
    public float cornerRadius;
    public int strokeWidth;
    /**
     * Result of NotificationUtils.dpToPx for 1, used to scale every length in this view.
     */
    public final int density;
    public final TouchListener touchListener;
    public NotificationData data;
    public final Paint paint;
    /**
     * Bar heights as fractions of the view height; it must hold at least 20 entries before running
     * or redraw is set, because dispatchDraw indexes it without a check.
     */
    public float[] barHeights;
    public long lastFrameTime;
    public final Context context;
    public boolean running;
    public boolean redraw;
    /**
     * Animation position from 0 up to 255, where 255 is one full turn of the bitmap's circular
     * drift.
     */
    public float phase;

    public ItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.lastFrameTime = 0L;
        this.redraw = false;
        this.phase = 0.0F;
        this.context = context;
        this.density = NotificationUtils.dpToPx(context, 1);
        this.cornerRadius = (float)(28 * this.density);
        this.color = 8421504;
        this.touchListener = new TouchListener(this, new PurchaseCallbackHolder(7, this));
        this.setOnTouchListener(this.touchListener);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (this.clipPath != null) {
            canvas.clipPath(this.clipPath);
        }

        long now = System.currentTimeMillis();
        // After the first frame, or after a pause of over 50 ms, the clock is set back exactly one
        // step. A 300 ms gap therefore gives steps = 1 instead of 15, while a 40 ms gap gives
        // steps = 2.
        if (this.lastFrameTime == 0L || now - this.lastFrameTime > 50L) {
            this.lastFrameTime = now - 20L;
        }

        // elapsed time in 20 ms animation steps
        float steps = (float)(now - this.lastFrameTime) / 20.0F;
        if (this.backgroundBitmap != null) {
            // Keeps the RGB bits of color and sets the alpha byte to 0x40, and drawBitmap uses the
            // paint's alpha, so the bitmap is drawn faint.
            this.paint.setColor(this.color & 16777215 | 1073741824);
            int height = canvas.getHeight();
            int width = canvas.getWidth();
            if (height > 0 && width > 0) {
                int srcWidth = this.backgroundBitmap.getWidth();
                int bitmapHeight = this.backgroundBitmap.getHeight();
                float ratio = (float)height / (float)width;
                if (ratio == 0.0F) {
                    ratio = 1.0F;
                }

                // The source crop takes the canvas aspect ratio. A 200x100 canvas (ratio 0.5) on a
                // 400x300 bitmap needs 200 rows, which fit, so srcTop = 50 centres them
                // vertically. A 100x200 canvas (ratio 2) would need 800 rows, so the width shrinks
                // to 150 and all 300 rows are used; the crop always starts at x 0.
                int srcHeight = Math.round((float)srcWidth * ratio);
                if (srcHeight > bitmapHeight) {
                    srcWidth = Math.round((float)bitmapHeight / ratio);
                    srcHeight = bitmapHeight;
                }

                int srcTop = (bitmapHeight - srcHeight) / 2;
                Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                if (this.running || this.redraw) {
                    // Phase moves one unit per 20 ms step, so a full 255-unit cycle takes about
                    // 5.1 s.
                    this.phase += 1.0F * steps;
                    if (this.phase >= 255.0F) {
                        this.phase = 0.0F;
                    }
                }

                int swing = Math.round((float)(12 * this.density));
                // A negative inset enlarges the target. With swing = 12 density units and cos
                // between -1 and 1, each side grows by between one and three swings.
                int inset = -(swing * 2 + Math.round((float)Math.cos((double)(this.phase / 255.0F) * 3.14D * 2.0D) * (float)swing));
                dst.inset(inset, inset);
                Rect src = new Rect(0, srcTop, srcWidth, srcHeight + srcTop);
                canvas.save();
                // Moves the bitmap along a circle of radius 8 density units whose centre lies 8
                // units right of the origin, so x runs from 0 to 16 units and y from -8 to 8.
                canvas.translate(
                    (float)Math.cos((double)(this.phase / 255.0F) * 3.14D * 2.0D) * 8.0F * (float)this.density + (float)(8 * this.density),
                    (float)Math.sin((double)(this.phase / 255.0F) * 3.14D * 2.0D) * 8.0F * (float)this.density
                );
                canvas.drawBitmap(this.backgroundBitmap, src, dst, this.paint);
                // Restoring drops the translation, so the bars and children below are drawn
                // unshifted.
                canvas.restore();
            }
        }

        if (this.running || this.redraw) {
            this.paint.setColor(this.color);
            // Cleared here and set again below by any bar still falling, so invalidation stops
            // once every bar has settled and running is off.
            this.redraw = false;
            int height = canvas.getHeight();
            // Twenty equal slots; each bar is one density unit narrower than its slot, which
            // leaves a gap.
            float barWidth = (float)canvas.getWidth() / 20.0F;
            float fullHeight = (float)height;
            RectF bar = new RectF(0.0F, 0.0F, barWidth - (float)this.density, fullHeight);

            for (int index = 0; index < 20; index++) {
                float level = this.barHeights[index];
                // the top is moved first so that offsetTo keeps the bottom edge in place
                bar.top = fullHeight - level * fullHeight;
                bar.offsetTo((float)index * barWidth, bar.top);
                canvas.drawRect(bar, this.paint);
                // Each bar falls 0.01 of the height per step. A bar that drops below zero, or that
                // is under 0.1 while running and draws a value above 0.35, takes the drawn value
                // when running and 0 otherwise. Only bars that keep falling request another frame.
                // For example, level 0.05 over one step gives 0.04; with a draw of 0.4 while
                // running, it jumps to 0.4.
                float next = level - 0.01F * steps;
                float value = this.randomLevel();
                if (!(next < 0.0F) && (!(next < value) || !(next < 0.1F) || !(value > 0.35F) || !this.running)) {
                    this.redraw = true;
                } else if (this.running) {
                    next = value;
                } else {
                    next = 0.0F;
                }

                this.barHeights[index] = next;
            }

            this.lastFrameTime = now;
            if (this.redraw) {
                this.invalidate();
            }
        }

        // Children are drawn last, on top of the bitmap and bars and inside the same clip.
        super.dispatchDraw(canvas);
    }

    public float randomLevel() {
        // Returns a value in [0, 0.5); only draws above 0.35 can restart a falling bar.
        return 0.5F * (float)Math.random();
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.clipPath = new Path();
        RectF bounds = new RectF(0.0F, 0.0F, (float)width, (float)height);
        // Insets by half the stroke, halved as an integer (5 gives 2). The path is built only
        // here, so later changes to cornerRadius or strokeWidth show at the next size change.
        float halfStroke = (float)(this.strokeWidth / 2);
        bounds.inset(halfStroke, halfStroke);
        this.clipPath.addRoundRect(bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }

    public void setBackground(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
    }

    public void setCornerRadius(int cornerRadius) {
        // Takes a value in the same units as the constructor default of 28 and scales it by
        // density.
        this.cornerRadius = (float)(cornerRadius * this.density);
    }
}
