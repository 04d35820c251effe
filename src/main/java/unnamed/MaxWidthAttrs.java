/*
 * Keeps the styleable array in one constant for the layouts to share; the private constructor
 * prevents instances.
 */
package unnamed;

import com.meltara.notificationbutton.R;

/**
 * The styleable read by the max-width layouts: index 0 is android:maxWidth.
 */
public final class MaxWidthAttrs {
    public static final int[] ATTRS = R.styleable.MaxWidthLinearLayout;

    private MaxWidthAttrs() {
    }
}
