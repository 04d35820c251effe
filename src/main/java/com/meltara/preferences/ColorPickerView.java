/*
 * Holds the colour as an alpha value plus HSV floats and draws three panels whose rectangles
 * updateRects derives from the size, the padding and whether the alpha bar is shown. onSizeChanged
 * and setAlphaSliderVisible keep those rectangles current, and onDraw rebuilds its gradients on
 * each frame from the current hue. A touch stays bound to the panel its ACTION_DOWN hit until up
 * or cancel; every step turns the position back into HSV or alpha and reports getColor() to the
 * listener.
 */
package com.meltara.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.colorpicker.ColorChangeListener;
import unnamed.TransparencyDrawable;

/**
 * Colour picker: a saturation/value square, a hue bar on its right and, when shown, an alpha bar
 * below. Each pick by touch is passed to the ColorChangeListener.
 */
public class ColorPickerView extends View {
    public final float density;
    /**
     * Fixed pixel sizes taken from dp at construction: a 5 dp offset, 30 dp bars and a 10 dp gap.
     */
    public final float drawingOffset;
    public final float barWidth;
    public final float spacing;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF satValRect = new RectF();
    public RectF hueRect = new RectF();
    public RectF alphaRect = new RectF();
    public boolean alphaSliderVisible;
    public int alpha = 0xFF;
    /**
     * Hue 360, saturation 0 and value 0 start the picker at opaque black.
     */
    public float hue = 360f;
    public float sat = 0f;
    public float val = 0f;
    /** 0 none, 1 saturation/value, 2 hue, 3 alpha: the panel the current touch started in */
    public int touchedPanel;
    public ColorChangeListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        drawingOffset = 5 * density;
        barWidth = 30 * density;
        spacing = 10 * density;
        trackerPaint.setStyle(Paint.Style.STROKE);
        // Trackers are drawn as 2 dp dark outlines over the gradients.
        trackerPaint.setStrokeWidth(2 * density);
        trackerPaint.setColor(0xFF1C1C1C);
    }

    /** Space in px between the view's edge and the panels, so neighbours can line up with them. */
    public float getDrawingOffset() {
        return drawingOffset;
    }

    public void setOnColorPickerChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public boolean getAlphaSliderVisible() {
        return alphaSliderVisible;
    }

    public void setAlphaSliderVisible(boolean visible) {
        // Only a real change acts: requestLayout because onMeasure's height depends on the bar,
        // and the rectangles are recomputed at once from the current size.
        if (alphaSliderVisible != visible) {
            alphaSliderVisible = visible;
            requestLayout();
            updateRects(getWidth(), getHeight());
            invalidate();
        }
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    public void setColor(int color) {
        updateColor(color, false);
    }

    /** Shows color; with callback the listener is told as if the user had picked it. */
    public void updateColor(int color, boolean callback) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        if (callback && listener != null) {
            listener.applyColor(getColor());
        }
        invalidate();
    }

    public final void updateRects(int w, int h) {
        float left = drawingOffset + getPaddingLeft();
        float top = drawingOffset + getPaddingTop();
        // For a 300 px wide view at density 1 without padding, the panels span 5..295; the hue bar
        // takes 265..295 and the saturation/value square 5..255.
        float right = w - drawingOffset - getPaddingRight();
        float bottom = h - drawingOffset - getPaddingBottom();
        if (alphaSliderVisible) {
            alphaRect = new RectF(left, bottom - barWidth, right, bottom);
            // With the alpha bar shown, the other panels end 40 px higher at density 1: 30 px of
            // bar plus 10 px of gap.
            bottom -= barWidth + spacing;
        }
        hueRect = new RectF(right - barWidth, top, right, bottom);
        satValRect = new RectF(left, top, right - barWidth - spacing, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width offered, 260 dp is used.
            width = Math.round(260 * density);
        }
        // The saturation/value panel's width plus the alpha bar, making that panel square when the
        // horizontal and vertical paddings are equal: 260 - 30 - 10 = 220 at density 1, or 260
        // with the bar.
        int wanted = Math.round(width - barWidth - spacing + (alphaSliderVisible ? barWidth + spacing : 0));
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // AT_MOST takes the smaller of offer and wish, UNSPECIFIED takes the wish, and EXACTLY
            // keeps the given height.
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the first size change the rectangles are empty and nothing is drawn.
        if (satValRect.width() <= 0 || satValRect.height() <= 0) {
            return;
        }
        int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
        Shader valShader = new LinearGradient(satValRect.left, satValRect.top, satValRect.left, satValRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader satShader = new LinearGradient(satValRect.left, satValRect.top, satValRect.right, satValRect.top,
                Color.WHITE, pure, Shader.TileMode.CLAMP);
        // Multiplying a vertical white-to-black ramp by a horizontal white-to-hue ramp gives white
        // at top left, the pure hue at top right and black along the bottom.
        paint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(satValRect, paint);
        float x = satValRect.left + sat * satValRect.width();
        // Saturation grows to the right and value falls downwards: val 0.25 puts the tracker 75%
        // of the way down.
        float y = satValRect.top + (1f - val) * satValRect.height();
        canvas.drawCircle(x, y, 5 * density, trackerPaint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops from hue 360 down to 0 in 60-degree steps, so both ends of the bar are
            // red.
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom, hues, null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        // Hue 360 sits at the top and 0 at the bottom, matching the stops: hue 90 is drawn 75% of
        // the way down.
        float hy = hueRect.top + (1f - hue / 360f) * hueRect.height();
        canvas.drawRect(hueRect.left - density, hy - 2 * density, hueRect.right + density, hy + 2 * density, trackerPaint);

        if (alphaSliderVisible && alphaRect.width() > 0) {
            // The checkerboard is drawn under the alpha gradient so transparency shows through.
            TransparencyDrawable checker = new TransparencyDrawable(Math.round(5 * density), false, false);
            checker.setBounds(Math.round(alphaRect.left), Math.round(alphaRect.top), Math.round(alphaRect.right),
                    Math.round(alphaRect.bottom));
            checker.draw(canvas);
            int opaque = Color.HSVToColor(new float[]{hue, sat, val});
            paint.setShader(new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right, alphaRect.top,
                    opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            // Alpha 255 is at the left edge and 0 at the right; 128 lands near the middle.
            float ax = alphaRect.left + (1f - alpha / 255f) * alphaRect.width();
            canvas.drawRect(ax - 2 * density, alphaRect.top - density, ax + 2 * density, alphaRect.bottom + density, trackerPaint);
        }
        // Leaves the shared paint without a gradient once drawing is done.
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The panel is chosen only on ACTION_DOWN; the alpha bar counts only while shown,
            // since its rectangle is not updated while hidden.
            touchedPanel = satValRect.contains(x, y) ? 1 : hueRect.contains(x, y) ? 2
                    : alphaSliderVisible && alphaRect.contains(x, y) ? 3 : 0;
        }
        if (touchedPanel == 0) {
            // A gesture that started outside every panel gets View's default handling and picks
            // nothing.
            return super.onTouchEvent(event);
        }
        switch (touchedPanel) {
            case 1:
                // Clamping pins positions dragged past an edge to 0 or 1 instead of leaving the
                // range.
                sat = clamp((x - satValRect.left) / satValRect.width());
                val = 1f - clamp((y - satValRect.top) / satValRect.height());
                break;
            case 2:
                hue = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
                break;
            default:
                // Panel 3: a touch a quarter of the way along gives round(255 * 0.75) = 191.
                alpha = Math.round(255 * (1f - clamp((x - alphaRect.left) / alphaRect.width())));
                break;
        }
        // The up or cancel position still sets the colour before the panel is released.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchedPanel = 0;
        }
        if (listener != null) {
            listener.applyColor(getColor());
        }
        invalidate();
        return true;
    }

    public static float clamp(float value) {
        return value < 0f ? 0f : value > 1f ? 1f : value;
    }
}
