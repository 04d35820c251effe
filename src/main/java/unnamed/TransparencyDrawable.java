/*
 * Paints alternating squares from the top-left of its bounds, and starts each row with the colour
 * opposite to the row above it. The squares are drawn inside a clip that is either the bounds or a
 * rounded rectangle. Alpha and colour filters are applied to both paints, and the reported opacity
 * follows the clip shape.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Checkerboard that shows through translucent colours. squareSize is one square's side in px;
 * rounded clips the board to corners of that radius; dark uses dark squares for a dark theme.
 */
public final class TransparencyDrawable extends Drawable {
    public final int squareSize;
    public final boolean rounded;
    public final Paint lightPaint = new Paint();
    public final Paint darkPaint = new Paint();

    public TransparencyDrawable(int squareSize, boolean rounded, boolean dark) {
        // A size of 0 or less becomes 1, so the loops below always advance.
        this.squareSize = Math.max(1, squareSize);
        this.rounded = rounded;
        lightPaint.setColor(dark ? 0xFF303030 : 0xFFFFFFFF);
        darkPaint.setColor(dark ? 0xFF202020 : 0xFFCBCBCB);
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect b = getBounds();
        // save and restore keep the clip from affecting anything drawn after this drawable.
        canvas.save();
        if (rounded) {
            Path clip = new Path();
            // The corner radius reuses squareSize, so 8 px squares give 8 px corners.
            clip.addRoundRect(new RectF(b), squareSize, squareSize, Path.Direction.CW);
            canvas.clipPath(clip);
        } else {
            canvas.clipRect(b);
        }
        boolean rowDark = false;
        // The last row and column may run past the bounds, and the clip cuts them off. Example: a
        // bound 20 px high with 8 px squares draws rows at 0, 8 and 16, and the last row is
        // clipped to 4 px.
        for (int y = b.top; y < b.bottom; y += squareSize) {
            boolean dark = rowDark;
            for (int x = b.left; x < b.right; x += squareSize) {
                canvas.drawRect(x, y, x + squareSize, y + squareSize, dark ? darkPaint : lightPaint);
                dark = !dark;
            }
            rowDark = !rowDark;
        }
        canvas.restore();
    }

    @Override
    public final void setAlpha(int alpha) {
        lightPaint.setAlpha(alpha);
        darkPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        lightPaint.setColorFilter(colorFilter);
        darkPaint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        // Rounded corners leave transparent pixels, while the square board covers every pixel of
        // its bounds.
        return rounded ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
