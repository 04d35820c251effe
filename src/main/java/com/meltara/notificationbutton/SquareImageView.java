/*
 * An ImageView that clips its drawing to a circle, a rounded rectangle, or a rectangle rounded
 * only at the top, and can force square measurement. onSizeChanged records the view bounds and
 * builds the clip path. setupPaint, once bounds exist, and setTopRound rebuild the path; onDraw
 * applies it. setCircle and setMaxSize only store their values, so a new shape appears at the next
 * rebuild.
 */
package com.meltara.notificationbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public final Paint paint = new Paint();

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Read only by updateClipPath, and it takes precedence over topRound.
	 */
	public boolean circle;
	public boolean square = true;
	/**
	 * When positive and the drawable has positive intrinsic width and height, the measured size
	 * becomes maxSize by maxSize.
	 */
	public int maxSize;
	public Path clipPath;
	public RectF bounds;

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setSquare(boolean square) {
		this.square = square;
	}

	public void setTopRound(boolean topRound) {
		this.topRound = topRound;
		this.updateClipPath();
	}

	public int radius;
	public boolean topRound;

	/**
	 * Stores the corner radius and rebuilds the path only when bounds are known; otherwise
	 * onSizeChanged builds it later.
	 */
	public final void setupPaint(int cornerRadius) {
		this.paint.setColor(0);
		this.radius = cornerRadius;
		this.paint.setStrokeWidth(0.0f);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setAntiAlias(true);
		if (bounds != null) {
			this.updateClipPath();
		}
	}

	/**
	 * Reuses a single Path. The radii array gives x,y pairs for the top-left, top-right,
	 * bottom-right and bottom-left corners, so with topRound only the two top corners are rounded.
	 */
	public final void updateClipPath() {
		if (this.clipPath == null) {
			this.clipPath = new Path();
		}
		this.clipPath.reset();
		RectF paintRect = new RectF(this.bounds);
		paintRect.inset(0.0f, 0.0f);
		if (this.circle) {
			this.clipPath.addOval(paintRect, Path.Direction.CW);
		} else {
			if (!this.topRound) {
				this.clipPath.addRoundRect(paintRect, this.radius, this.radius, Path.Direction.CW);
			} else {
				float r = this.radius;
				this.clipPath.addRoundRect(paintRect, new float[] { r, r, r, r, 0, 0, 0, 0 }, Path.Direction.CW);
			}
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Saving and restoring around the clip keeps it from affecting later drawing on the same
		// canvas.
		canvas.save();
		if (clipPath != null) {
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		if (maxSize > 0) {
			Drawable d = this.getDrawable();
			if ((d != null) && (d.getIntrinsicWidth() > 0) && (d.getIntrinsicHeight() > 0)) {
				final float ratio = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
				final int width = Math.round((float) (d.getIntrinsicWidth()));
				final int height = Math.round((float) maxSize / ratio);
				resolveSize(height, heightMeasureSpec);
				setMeasuredDimension(maxSize, maxSize);
			}
		}
		
		// Runs after the maxSize step, so when both apply, the side length is maxSize.
		if (square) {
			// Use the height as side length when it is fixed, otherwise the width.
			int childWidthSize = getMeasuredWidth();
			// With an exact height of 120 and a measured width of 200, the view becomes 120 by
			// 120.
			if (heightSpecMode == MeasureSpec.EXACTLY) {
				childWidthSize = getMeasuredHeight();
			}

			setMeasuredDimension(childWidthSize, childWidthSize);
		}

	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Covers the full view size, ignoring padding.
		this.bounds = new RectF(0.0f, 0.0f, w, h);
		this.updateClipPath();
	}

}
