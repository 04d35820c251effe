/*
 * Caps the width a LinearLayout measures itself at, taking the limit from a styled attribute, and
 * leaves height and all other measuring to LinearLayout.
 */
package com.meltara.notificationbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.MaxWidthAttrs;

public class MaxWidthLinearLayout extends LinearLayout {
    public final int maxWidth;

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, MaxWidthAttrs.ATTRS);
        // Index 0 of MaxWidthAttrs.ATTRS; without the attribute, the default Integer.MAX_VALUE
        // never caps anything.
        this.maxWidth = attributes.getDimensionPixelSize(0, Integer.MAX_VALUE);
        attributes.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = this.maxWidth;
        // Only narrows: a max of 600 with 1080 offered measures at 600 in the same mode, 400
        // offered stays 400, and a non-positive max or 0 offered leaves the spec unchanged.
        if (maxWidth > 0 && maxWidth < size) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
