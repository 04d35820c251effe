/*
 * A value type that mirrors android.graphics.Insets with integer edges. create and fromInsets
 * return the shared EMPTY instance for all-zero input, and toInsets converts back. equals and
 * hashCode compare all four edges, so equal edges make equal keys in hashed collections.
 */
package unnamed;

import android.graphics.Insets;

/**
 * Immutable integer insets (left, top, right, bottom).
 */
public final class IntInsets {

    /**
     * create returns this one instance for edges 0,0,0,0, so the common empty case makes no new
     * object.
     */
    public static final IntInsets EMPTY = new IntInsets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public IntInsets(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Return an {@link IntInsets} with the four edges.
     *
     * @param left    left edge inset, in pixels.
     * @param top     top edge inset, in pixels.
     * @param right   right edge inset, in pixels.
     * @param bottom  bottom edge inset, in pixels.
     * @return {@link #EMPTY} when all edges are zero, else a new instance.
     */
    public static IntInsets create(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new IntInsets(left, top, right, bottom);
    }

    /**
     * Wrap a platform {@link Insets} in an {@link IntInsets} by reading its four
     * edge fields. Counterpart of {@link #toInsets()}.
     *
     * @param insets platform {@link android.graphics.Insets} to copy.
     * @return a value-copied {@link IntInsets}.
     */
    public static IntInsets fromInsets(final Insets insets) {
        // Zero platform insets map to EMPTY through create.
        return create(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Convert back to a platform {@link Insets}.
     *
     * @return the equivalent {@link android.graphics.Insets} instance.
     */
    public final Insets toInsets() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so only exact IntInsets instances are
        // ever equal.
        if (o == null || getClass() != o.getClass()) return false;
        IntInsets other = (IntInsets) o;
        if (bottom != other.bottom) return false;
        if (left != other.left) return false;
        if (right != other.right) return false;
        return top == other.top;
    }

    @Override
    public final int hashCode() {
        // Example: edges 1, 2, 3, 4 give ((1*31+2)*31+3)*31+4 = 31810. Large edges make the int
        // wrap, which still hashes consistently.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    @Override
    public final String toString() {
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}
