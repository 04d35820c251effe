/*
 * Draws a text-style preview: a frame, a checkerboard, a background fill, and then the text
 * centered and outlined by NotificationUtils.drawOutlinedText. onSizeChanged sets the padded outer
 * rectangle, and updateLayout derives the inset, the inner rectangle, the checkerboard and the
 * text size from it. onMeasure also calls updateLayout, but that does nothing until outerRect
 * exists. Setters that change geometry (selected, border width, text) rerun the layout; the color
 * setters only invalidate.
 */
package com.meltara.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import unnamed.NotificationUtils;
import unnamed.TransparencyDrawable;

/**
 * A view which displays a color and optionally the transparency of that color. This can be used as a preview for a selected color.
 */
public class ColorPickerTextPanelView extends View {

	public final Paint fillPaint;
	public final Paint textPaint;
	public RectF outerRect;
	public RectF innerRect;
	public boolean selected;
	public boolean shadowVisible;
	public boolean outlineVisible;
	/**
	 * Width of the frame ring between the outer and inner rectangles, in pixels.
	 */
	public float inset = 1.0f;
	public float density = 1.0f;
	public TransparencyDrawable checkerDrawable;
	public int borderColor = 0xff6E6E6E;
	public int textColor = 0xff000000;
	public int outlineColor = 0xff000000;
	/**
	 * Painted over the checkerboard in the inner rectangle; its alpha lets the squares show
	 * through.
	 */
	public int backgroundColor = 0xa0a0a0a0;
	/**
	 * Outline stroke width is borderWidth / 300 × textSize.
	 */
	public int borderWidth = 5;
	public String text;
	public int textSize;
	public final Context context;

	public ColorPickerTextPanelView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		this.context = this.getContext();
		this.fillPaint = new Paint();
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextAlign(Paint.Align.CENTER);

		this.density = this.context.getResources().getDisplayMetrics().density;
	}

	public final void updateLayout() {
		if (this.outerRect != null) {
			// The frame is 1 dp wide, or 2 dp when selected: 2 or 4 pixels at density 2.
			this.inset = (this.selected ? 2 : 1) * this.density;
			this.innerRect = new RectF(this.outerRect.left + this.inset, this.outerRect.top + this.inset, this.outerRect.right - this.inset, this.outerRect.bottom - this.inset);
			this.checkerDrawable = new TransparencyDrawable((int) (this.density * 4), false, false);
			this.checkerDrawable.setBounds(Math.round(this.innerRect.left), Math.round(this.innerRect.top), Math.round(this.innerRect.right), Math.round(this.innerRect.bottom));
			// inset × 2 plus the inner height equals the outer height, so the text is 40% of the
			// outer height: 100 pixels gives 40.
			this.textSize = Math.round((this.inset * 2 + (this.innerRect.bottom - this.innerRect.top)) * 0.4f);

			if ((this.text != null) && (this.text.length() != 0)) {
				Rect bounds = new Rect();
				this.textPaint.setTextSize(this.textSize);
				this.textPaint.setTypeface(Typeface.DEFAULT);
				this.textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
			}

		}
	}

	public int getColor() {
		return this.textColor;
	}

	public int getOutlineColor() {
		return this.outlineColor;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		final RectF inner = this.innerRect;
		// The outer rectangle is filled first, and the inner fill later covers all but an
		// inset-wide ring. The ring uses borderColor when selected and a fixed grey otherwise.
		if (this.inset > 0) {
			int frameColor;
			if (this.selected) {
				frameColor = this.borderColor;
			} else {
				frameColor = 0xf0808080;
			}
			this.fillPaint.setColor(frameColor);
			canvas.drawRect(this.outerRect, this.fillPaint);
		}

		if (this.checkerDrawable != null) {
			this.checkerDrawable.draw(canvas);
		}
		// textPaint is reused for the background fill, so its style and color are reset on every
		// draw before drawOutlinedText receives it.
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setColor(this.backgroundColor);
		canvas.drawRect(inner, this.textPaint);

		if (this.text != null) {
			float x = this.outerRect.centerX();
			float y = this.outerRect.centerY();
			// textSize / 2 is integer division: textSize 41 gives 20 × 0.75 = 15 pixels below
			// center as the baseline.
			y += this.textSize / 2 * 0.75f;
			if (this.shadowVisible) {
				// The font asset is loaded on every draw while shadowVisible is set; otherwise the
				// text is bold when outlineVisible is set.
				this.textPaint.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "Roboto-Light.ttf"));
			} else {
				this.textPaint.setTypeface(this.outlineVisible ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			}

			// With borderWidth 5 and textSize 40, the outline width is 5 / 300 × 40 ≈ 0.67 pixels.
			NotificationUtils.drawOutlinedText(canvas, this.textPaint, this.text, x, y, this.textColor, this.borderWidth / 300f * this.textSize, this.outlineColor);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(w, h);
		// Has no effect before the first onSizeChanged, because outerRect is still null.
		this.updateLayout();
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.outerRect = new RectF();
		this.outerRect.left = this.getPaddingLeft();
		this.outerRect.right = w - this.getPaddingRight();
		this.outerRect.top = this.getPaddingTop();
		this.outerRect.bottom = h - this.getPaddingBottom();
		this.updateLayout();
	}

	@Override
	public void setBackgroundColor(int val) {
		this.backgroundColor = val;
	}

	public void setBorderColor(int val) {
		this.borderColor = val;
		this.invalidate();
	}

	public void setBorderWidth(int val) {
		this.borderWidth = val;
		this.updateLayout();
		this.invalidate();
	}

	public void setColor(int val) {
		this.textColor = val;
		this.invalidate();
	}

	public void setOutlineColor(int val) {
		this.outlineColor = val;
		this.invalidate();
	}

	@Override
	public void setSelected(boolean val) {
		this.selected = val;
		this.updateLayout();
		this.invalidate();
	}

	public void setText(int val) {
		// Takes a string resource id; the text size is recomputed afterwards.
		this.text = NotificationUtils.getStringSafe(this.context, val);
		this.updateLayout();
		this.invalidate();
	}

}
