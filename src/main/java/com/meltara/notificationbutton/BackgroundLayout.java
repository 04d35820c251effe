/*
 * Draws a backdrop of rising, fading circles behind a LinearLayout's children, plus a top and a
 * bottom icon that follow a pull distance. Particles are built by initParticles when the size is
 * known or animation is switched on, coloured by setColor, and then moved on every dispatchDraw in
 * proportion to the time since the last frame. Other code sets the drag flags, offsets and icons;
 * once a drag flag is cleared, dispatchDraw shrinks that offset on its own. Particles and icons
 * are drawn before and after the children, so the children sit between them.
 */
package com.meltara.notificationbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.NotificationUtils;

import app.ui.Particle;

public class BackgroundLayout extends LinearLayout {
	/**
	 * Pixels in one dp, used to scale every size below.
	 */
	public final int density;
	public float spacing;
	public float animationSpeed;
	public Drawable iconDrawable; // top icon, also the bottom icon by default
	public Drawable altIconDrawable; // bottom icon when iconMode is 0 and
										// there is more than one notification
	public String dragKey;
	public int iconMode;
	public int notificationCount;
	public Particle[] particles;
	public int colorMode; // 0 = random colours, 1 = dot colours
	public boolean animating;
	public boolean needsRedraw;
	public int height;
	public int width;
	public int[] dotColors;
	/**
	 * Pixels the top icon has been pulled in; it is drawn while positive and shrinks 4dp per frame
	 * once topDragActive is false.
	 */
	public int topDragOffset;
	public int bottomDragOffset;
	public boolean topDragActive;
	public boolean bottomDragActive;
	// raw Y where the list's top / bottom pull started (NotificationsListView)
	public float topDragStartY, bottomDragStartY;
	public boolean darkMode;
	public final Paint paint;
	public boolean wide;
	public final Context context;

	public BackgroundLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		density = NotificationUtils.dpToPx(context, 1);
		paint = new Paint();
		wide = true;
		this.context = context;
	}

	/**
	 * Alpha falls in 30..100; with false, all three colour channels share one value, giving a
	 * gray.
	 */
	public static int randomDotColor(final boolean transparency) {
		final int filled = 30 + randomInt(70);
		if (!transparency) {
			final int gray = randomInt(255);
			return Color.argb(filled, gray, gray, gray);
		}
		return Color.argb(filled, randomInt(255), randomInt(255),
				randomInt(255));
	}

	/**
	 * Returns 0..upTo inclusive, and rounding makes both ends half as likely as inner values.
	 */
	public static int randomInt(final int upTo) {
		return Math.round((float) Math.random() * upTo);
	}

	public final void initParticles(final int width, final int height) {
		if (!animating) {
			return;
		}
		if (particles == null) {
			// 50 × 1.8 gives 90 particles while wide, otherwise 50; later calls keep this array
			// and only replace its contents.
			particles = new Particle[Math.round(50F * (wide ? 1.8F : 1.0F))];
		}
		for (int i = 0; i < particles.length; i++) {
			final Particle p = new Particle();
			p.size = density * 5 + randomInt(density * 15);
			// Keeps each circle two sizes away from the side edges: width 1000 and size 20 give x
			// in 40..960.
			p.x = p.size * 2 + randomInt(width - p.size * 4);
			// In dot-colour mode particles start two thirds of a height lower, so they rise in
			// from below.
			p.y = randomInt(height)
					+ (colorMode == 1 ? (height / 3) * 2 : 0);
			p.speed = 5 + randomInt(10);
			p.alpha = 0;
			setColor(p);
			particles[i] = p;
		}
	}

	public final void setAnimationMode(final int mode, final boolean animating) {
		this.animating = animating;
		this.colorMode = mode;
		// Zero makes the next frame use the default 20ms step.
		lastFrameTime = 0;
		if (particles == null && animating) {
			initParticles(getWidth(), getHeight());
		}
	}

	public long lastFrameTime;

	@Override
	public final void dispatchDraw(final Canvas canvas) {
		final long now = System.currentTimeMillis();
		// On the first frame or after a gap over 50ms, 20ms is assumed so the step factor is 1 and
		// particles don't jump.
		if (lastFrameTime == 0 || now - lastFrameTime > 50) {
			lastFrameTime = now - 20;
		}
		if (animating || needsRedraw) {
			wide = true;
			final long frameTime = System.currentTimeMillis();
			needsRedraw = false;
			final float threshold = height * 0.7F;
			for (int i = 0; i < particles.length; i++) {
				final Particle p = particles[i];
				boolean validPosition = false;
				int color = wide ? p.color : p.altColor;
				int radius = p.size;
				if (p.y < height + p.size && p.y + p.size > 0) {
					validPosition = true;
					if (p.alpha < 255) {
						color = NotificationUtils.setColorAlpha(color, 255 - p.alpha);
					}
					// Below 70% of the height the radius is faded by depth mapped to 0..255:
					// height 1000 and y 850 give 150/300 × 255 = 128.
					if (p.y > threshold) {
						radius = NotificationUtils.fadeValue(p.size,
								Math.round((p.y - threshold)
										/ (height - threshold) * 255F));
					}
					paint.setColor(color);
					canvas.drawCircle(p.x, p.y, radius, paint);
					// Stays true while any particle is on screen, so drawing continues after
					// animating is turned off until all have left.
					needsRedraw = true;
				}
				// a particle that has left the top is respawned below the view
				if (p.y + p.size < 0 && animating) {
					p.speed = 5 + randomInt(10);
					p.size = density * 5 + randomInt(density * 15);
					p.x = p.size * 2 + randomInt(width - p.size * 4);
					// Moves the particle below the bottom edge by one and a half heights plus its
					// size.
					p.y += p.size + Math.round(1.5F * height);
					setColor(p);
				}
				// Near the top (three sizes plus 32dp) the alpha counter drops 10 per frame;
				// elsewhere it climbs 5 per frame up to 255.
				if (p.y < p.size * 3 + density * 32) {
					if ((p.alpha = p.alpha - 10) < 0) {
						p.alpha = 0;
					}
				} else if (p.alpha < 255) {
					p.alpha += 5;
					if (p.alpha > 255) {
						p.alpha = 255;
					}
				}
				if (animating || validPosition) {
					// Distance scales with elapsed time over 20ms: speed 10 after 40ms moves 20px
					// up.
					p.y -= p.speed
							* ((float) (frameTime - lastFrameTime) / 20);
				}
			}
			invalidate();
		}
		super.dispatchDraw(canvas);
		drawIcon(canvas, iconDrawable, topDragActive, topDragOffset, false);
		// A released top pull slides back 4dp per frame, and invalidate keeps frames coming until
		// it reaches zero.
		if (!topDragActive && topDragOffset > 0) {
			if ((topDragOffset -= density * 4) < 0) {
				topDragOffset = 0;
			}
			invalidate();
		}
		drawIcon(
				canvas,
				notificationCount > 1 && iconMode == 0 ? altIconDrawable
						: iconDrawable, bottomDragActive, bottomDragOffset, true);
		if (!bottomDragActive && bottomDragOffset > 0) {
			if ((bottomDragOffset -= density * 4) < 0) {
				bottomDragOffset = 0;
			}
			invalidate();
		}
		lastFrameTime = now;
	}

	public final void drawIcon(final Canvas canvas, final Drawable toDraw,
			final boolean shown, final int offset, final boolean bottom) {
		if (toDraw == null) {
			return;
		}
		if (shown || offset > 0) {
			final int size = density * 24;
			final int x = getWidth() / 2 - size / 2;
			// Opacity is offset / 135dp × 200, so a 135dp pull gives 200 and a half pull 100;
			// rotation then runs from 180 to 360 degrees.
			final int opacity = Math.round((float) offset / (density * 135)
					* 200);
			if (offset >= 0) {
				// The top icon sits offset pixels below the top edge, the bottom one offset pixels
				// above the bottom edge.
				final Rect rect = new Rect(x, bottom ? getHeight() - offset
						: offset, x + size, (bottom ? getHeight() - offset
						: offset) + size);
				toDraw.setBounds(rect);
				toDraw.setTint(0xFFFF5050);
				paint.setColor(darkMode ? 0x101010
						: 0xFFFFFF);
				paint.setAlpha(opacity);
				canvas.save();
				canvas.rotate(180
						+ opacity / 200F
						* 180,
						rect.left + rect.width() / 2, rect.top
								+ rect.height() / 2);
				// The backdrop circle's radius equals the icon size, so it spans twice the icon's
				// width.
				canvas.drawCircle(rect.left + rect.width() / 2, rect.top
						+ rect.height() / 2, size, paint);
				paint.setAlpha(255);
				toDraw.setAlpha(opacity);
				toDraw.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * Picks a palette colour and replaces its alpha with 30..100; an empty or absent palette
	 * yields a half-transparent gray.
	 */
	public int getDotColor() {
		if (dotColors == null || dotColors.length == 0) {
			return 0x80808080;
		}
		final int color = dotColors[randomInt(dotColors.length - 1)];
		return (color & 0xFFFFFF) | ((30 + randomInt(70)) << 24);
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Pivot is 50dp above the bottom and centred horizontally, so the rotationX tilt from
		// setStarwars leans around that point.
		setPivotY(View.MeasureSpec.getSize(heightMeasureSpec) - density * 50);
		setPivotX(View.MeasureSpec.getSize(widthMeasureSpec) / 2F);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;
		// Particles are rebuilt for the new size when animating.
		initParticles(w, h);
	}

	public void setColor(final Particle particle) {
		if (particle == null) {
			return;
		}
		int colorMode = this.colorMode;
		// Dot-colour mode falls back to random colours when there is no palette.
		if ((dotColors == null || dotColors.length == 0)
				&& colorMode == 1) {
			colorMode = 0;
		}
		if (colorMode == 0) {
			// dispatchDraw picks color while wide and altColor otherwise.
			particle.color = randomDotColor(true);
			particle.altColor = randomDotColor(false);
		} else if (colorMode == 1) {
			particle.altColor = particle.color = getDotColor();
		}
	}

	public void setDotColors(final int[] dotColors) {
		this.dotColors = dotColors;
	}

	public void setStarwars(final boolean active) {
		setRotationX(active ? 3 : 0);
	}
}
