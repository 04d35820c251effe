/*
 * Draws a rounded-rectangle background with an optional border, vertical gradient and overlay, and
 * darkens the fill while the view is pressed. applyColors loads the fill colour, border colour and
 * border width from named colour lists. onStateChange tracks the pressed state, and draw paints
 * border, fill and overlay in that order on one shared Paint.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.StateListDrawable;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NLService;

public final class RoundedBackgroundDrawable extends StateListDrawable {
	public final Paint paint = new Paint();
	public final int gradientMode;
	public final PorterDuffXfermode xfermode;
	public int strokeColor;
	public int overlayColor;
	public int fillColor;
	public int strokeWidth;
	public int radius;
	public boolean dark;
	public boolean pressed;

	/**
	 * gradientMode 1 runs fill colour to derived colour top to bottom, 2 the
	 * reverse, anything else draws no gradient.
	 */
	public RoundedBackgroundDrawable(int gradientMode) {
		this.gradientMode = gradientMode;
		paint.setAntiAlias(true);
		this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	}

	public final void applyColors(String name, boolean isDark) {
		this.fillColor = NotificationUtils.getColorFromList(!isDark ? 1 : 0, name);
		this.strokeColor = NotificationUtils.getColorFromList(isDark ? 2 : 3, name);
		// For example, a list width of 1 at NLService.scale 3 gives a 6 px stroke.
		this.strokeWidth = NotificationUtils.getIntFromList(5, name) * NLService.scale * 2;
		this.dark = isDark;
	}

	@Override
	public final void draw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
		// The border is a filled rounded rect inset by half the stroke, so the stroke's outer edge
		// meets the bounds. The fill then covers the inside and leaves a ring: width 6 insets 3
		// and shows 3 px. Integer halving makes width 5 inset 2.
		if (this.strokeWidth > 0) {
			float mid = (float) (this.strokeWidth / 2);
			rectF.inset(mid, mid);
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(this.strokeWidth);
			paint.setColor(this.strokeColor);
			canvas.drawRoundRect(rectF, radius, radius, paint);
		}
		int color = this.fillColor;
		// Pressed fills are scaled by 0.6 in dark mode and by 0.9 in light mode.
		if (this.pressed)
			color = NotificationUtils.scaleColor(color, this.dark ? 0.6f : 0.9f);
		paint.setColor(color);
		if (this.gradientMode > 0) {
			int brighter = NotificationUtils.setColorAlpha(color, 60);
			switch (this.gradientMode) {
				case 1:
					paint.setShader(new LinearGradient(0f, 0f, 0f, canvas.getHeight(), color, brighter, Shader.TileMode.CLAMP));
					break;
				case 2:
					paint.setShader(new LinearGradient(0f, 0f, 0f, canvas.getHeight(), brighter, color, Shader.TileMode.CLAMP));
					break;
			}
		}
		paint.setStrokeWidth(0f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// SRC replaces the border pixels under the fill instead of blending, so a translucent fill
		// does not let the border colour show through.
		paint.setXfermode(xfermode);

		canvas.drawRoundRect(rectF, radius, radius, paint);

		paint.setXfermode(null);
		paint.setShader(null);
		// The overlay is drawn with normal blending over the finished fill.
		if (this.overlayColor != 0) {
			paint.setColor(this.overlayColor);

			canvas.drawRoundRect(rectF, radius, radius, paint);
		}
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public final boolean onStateChange(int[] stateSet) {
		super.onStateChange(stateSet);
		this.pressed = false;
		for (int state : stateSet) {
			if (state == android.R.attr.state_pressed) {
				this.pressed = true;
				break;
			}
		}
		this.invalidateSelf();
		return super.onStateChange(stateSet);
	}

	@Override
	public final void setAlpha(int alpha) {
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter) {
	}
}
