/*
 * Draws a filled circle as wide as the smaller side of its bounds and centres the item count on
 * it. The colours and count are read once in the constructor, so later changes to the shared
 * ButtonItem never reach a drawable that already exists.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.meltara.notificationbutton.MainActivity;

import app.ui.ButtonItem;

/**
 * The preview of one floating button on a main-screen row: a round button in its own background
 * colour with its item count in its text colour. The values are copied when it is made, since
 * MainActivity reuses one ButtonItem for every row.
 */
public final class ButtonBackground extends Drawable {
    public final int backgroundColor;
    public final int textColor;
    public final int itemCount;
    /**
     * One anti-aliased paint serves both the circle and the text, so each draw sets the colour
     * again before using it.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ButtonBackground(MainActivity activity, ButtonItem entry) {
        this.backgroundColor = entry.backgroundColor;
        this.textColor = entry.textColor;
        this.itemCount = entry.itemCount;
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setFakeBoldText(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds of 40 by 60 give a radius of 20, so the circle touches the two long
        // sides.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setColor(this.backgroundColor);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        paint.setColor(this.textColor);
        // The text size equals the radius, so the digits scale with the button.
        paint.setTextSize(radius);
        // ascent is negative and descent is positive, so half their sum is the offset from the
        // glyphs' middle to the baseline. Subtracting it centres the number vertically.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(Integer.toString(this.itemCount), bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the circle stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
