/*
 * An ImageView that draws a rounded media progress track and turns a tap into a seek. progress
 * holds a position in seconds captured at startTime; while playbackState is STATE_PLAYING, onDraw
 * adds the elapsed wall-clock time scaled by playbackSpeed and schedules a redraw every second. In
 * the active mode with indeterminate false, it draws a fill that pulses about the track's centre
 * and redraws continuously; outside the active mode it draws a fill proportional to position over
 * max. When indeterminate is set, the time and duration labels are refreshed at most once a
 * second. The owner has to set transportControls and durationSeconds before taps can seek.
 */
package com.meltara.notificationbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import unnamed.NotificationUtils;

public class MyProgressBar extends ImageView implements View.OnTouchListener {
    public final Context context;
    public final Paint paint = new Paint();
    public int durationSeconds;
    public int backgroundColor;
    public int fillColor;
    public boolean active;
    public boolean indeterminate;
    public int progress;
    public int max;
    public int playbackState;
    public float playbackSpeed;
    /**
     * The layout unit: 2 dp in pixels. The view is 8 units tall, the track is inset 3 units from
     * the top and bottom, and the corners use a radius of 2 units.
     */
    public final int padding;
    public View timeLabel;
    public View durationLabel;
    public long startTime;
    public MediaController.TransportControls transportControls;
    public int viewWidth;
    public int viewHeight;
    public long lastUpdateTime;
    public int pulsePhase;
    public boolean dragging;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Shifting left by one doubles the 1 dp pixel size.
        padding = NotificationUtils.dpToPx(context, 1) << 1;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long currentTime = System.currentTimeMillis();
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        int currentPosition = progress;
        if (playbackState == PlaybackState.STATE_PLAYING) {
            // Elapsed milliseconds are converted to seconds and scaled by speed; for example, 2500
            // ms at speed 2.0 adds Math.round(5.0) = 5 seconds to progress.
            int playedSeconds = Math.round((int) (currentTime - startTime) / 1000f * playbackSpeed);
            currentPosition += playedSeconds;
        }
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        // The active branch also runs when indeterminate is set but max is 0; in that case only
        // the background track is drawn.
        if (active && (!indeterminate || max == 0)) {
            rect.inset(0, padding * 3);
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, padding * 2f, padding * 2f, paint);
            if (!indeterminate) {
                // Phase 0..255 maps onto 0..3.14, so the cosine starts at 1 and the fill spans the
                // whole track, then the fill narrows toward the centre as the phase nears 128.
                float pulseWidth = (float) (Math.cos(pulsePhase / 255f * 3.14)) * (rect.width() / 2f);
                float center = (rect.width() / 2f) + rect.left;
                rect.left = center - pulseWidth;
                rect.right = center + pulseWidth;
                paint.setColor(fillColor);
                canvas.drawRoundRect(rect, padding * 2f, padding * 2f, paint);
                pulsePhase++;
                if (pulsePhase > 255) pulsePhase = 0;
                // The phase wraps after 255, and invalidate() requests the next frame at once, so
                // the pulse keeps animating while this branch runs.
                invalidate();
            }
        }
        else if (currentPosition <= max) {
            paint.setColor(backgroundColor);
            rect.inset(0, padding * 3);
            canvas.drawRoundRect(rect, padding * 2f, padding * 2f, paint);
            // For position 45, max 180 and a track from 0 to 400 px, the fill's right edge is 0 +
            // round(400 * 0.25) = 100.
            float fillWidth = rect.left + Math.round((rect.right - rect.left) * (currentPosition / (float) max));
            rect.right = fillWidth;
            paint.setColor(fillColor);
            canvas.drawRoundRect(rect, padding * 2f, padding * 2f, paint);
        }
        // lastUpdateTime limits label updates to one per second even though onDraw can run far
        // more often during the pulse animation.
        boolean update = currentTime - lastUpdateTime > 1000;
        if (update && indeterminate) {
            lastUpdateTime = currentTime;
            NotificationUtils.setTextOrVisibility(timeLabel, -1, max > 0 ? NotificationUtils.formatTimestamp(7, currentPosition, context, null) : "", View.GONE);
            NotificationUtils.setTextOrVisibility(durationLabel, -1, max > 0 ? NotificationUtils.formatTimestamp(7, max, context, null) : "", View.GONE);
        }
        // The one-second delayed redraw advances the extrapolated position while playing.
        if (playbackState == PlaybackState.STATE_PLAYING) postInvalidateDelayed(1000);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is replaced, so the view is always exactly 8 padding
        // units (16 dp) tall, whatever the layout asks for.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(padding * 8, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                dragging = true;
                return true;
            }
            case MotionEvent.ACTION_UP -> {
                if (dragging) {
                    // viewWidth comes from the last onDraw, so a tap before the first draw reaches
                    // the final return false and no seek is sent.
                    if (transportControls != null && viewWidth != 0 && durationSeconds != 0) {
                        float clickPosition = event.getX();
                        float proportion = clickPosition / viewWidth;
                        int newProgress = Math.round(proportion * durationSeconds);
                        transportControls.seekTo(newProgress * 1000);
                        progress = newProgress;
                        postInvalidate();
                        return true;
                    }
                } else {
                    dragging = false;
                    return true;
                }
            }
        }
        return false;
    }
}
