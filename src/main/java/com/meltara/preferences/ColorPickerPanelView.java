/*
 * Draws a color swatch: the padded area is filled with the border color, a checkerboard goes in a
 * rectangle inset one pixel, and the current color is painted over it so transparent colors reveal
 * the checkerboard. onSizeChanged builds all the rectangles and the checkerboard, so onDraw
 * depends on it having run. Both setters store a value and invalidate to trigger a redraw.
 */
package com.meltara.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.TransparencyDrawable;

/**
 * A view which displays a color and optionally the transparency of that color. This can be used as a preview for a selected color.
 */
public class ColorPickerPanelView extends View {
	public final Paint borderPaint;
	public final Paint colorPaint;
	public RectF borderRect;
	public RectF innerRect;
	/**
	 * Scales the checkerboard square size.
	 */
	public float density = 1.0f;
	public TransparencyDrawable checkerDrawable;
	public int borderColor = 0xff6E6E6E;
	public int currentColor = Color.BLACK;

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		this.borderPaint = new Paint();
		this.colorPaint = new Paint();
		this.density = this.getContext().getResources().getDisplayMetrics().density;
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public int getColor() {
		return this.currentColor;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		final RectF rect = this.innerRect;
		this.borderPaint.setColor(this.borderColor);
		canvas.drawRect(this.borderRect, this.borderPaint);

		// Drawn before the color, so a translucent color lets the squares show through.
		if (this.checkerDrawable != null) {
			this.checkerDrawable.draw(canvas);
		}

		this.colorPaint.setColor(currentColor);
		canvas.drawRect(rect, this.colorPaint);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as given, whatever the mode.
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(w, h);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.borderRect = new RectF();
		this.borderRect.left = this.getPaddingLeft();
		this.borderRect.right = w - this.getPaddingRight();
		this.borderRect.top = this.getPaddingTop();
		this.borderRect.bottom = h - this.getPaddingBottom();
		// The one-pixel inset is not density-scaled and leaves a one-pixel border: width 100 with
		// no padding gives a border of 0..100 and an inner area of 1..99.
		this.innerRect = new RectF(this.borderRect.left + 1, this.borderRect.top + 1, this.borderRect.right - 1, this.borderRect.bottom - 1);
		// Square size is 5 dp truncated to whole pixels, for example 13 at a density of 2.625.
		this.checkerDrawable = new TransparencyDrawable((int) (this.density * 5), false, false);
		this.checkerDrawable.setBounds(Math.round(this.innerRect.left), Math.round(this.innerRect.top), Math.round(this.innerRect.right), Math.round(this.innerRect.bottom));
	}

	public void setBorderColor(int val) {
		this.borderColor = val;
		this.invalidate();
	}

	public void setColor(int val) {
		this.currentColor = val;
		this.invalidate();
	}

}
