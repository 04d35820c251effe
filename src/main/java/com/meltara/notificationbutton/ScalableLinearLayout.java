/*
 * Measures with the width clamped to maxWidth and the height turned into an AT_MOST bound of
 * heightScale times the offered height, then lets LinearLayout measure its children as usual.
 * Every touch goes to the ScaleGestureDetector first and then, unchanged, to the children. The
 * detector's ScaleListener gets this layout and works with its scale and listView fields.
 */
package com.meltara.notificationbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

import app.ui.ScaleListener;
import unnamed.MaxWidthAttrs;

/**
 * The Notifications window's content: a LinearLayout capped at a styled max width and at
 * heightScale of the height it is offered, that hands pinch gestures to ScaleListener, which zooms
 * the list view.
 */
public class ScalableLinearLayout extends LinearLayout {
    /**
     * In pixels, read from the first attribute of MaxWidthAttrs.ATTRS.
     */
    public final int maxWidth;
    /**
     * Share of the offered height the layout may take, 0 for no cap. For example, 0.9 on a 2000 px
     * screen gives at most 1800 px.
     */
    public float heightScale;
    /**
     * Zoom of the list, kept within 0.5 to 5 by ScaleListener.
     */
    public float scale = 1.0f;
    public NotificationsListView listView;
    public final ScaleGestureDetector scaleDetector;

    public ScalableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, MaxWidthAttrs.ATTRS);
        // Without the attribute, the cap is Integer.MAX_VALUE, so no limit applies.
        maxWidth = attributes.getDimensionPixelSize(0, Integer.MAX_VALUE);
        attributes.recycle();
        // The listener receives this layout, so the scale it changes lives here.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    }

    public void setListView(NotificationsListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event, and the children still get them for scrolling and taps.
        scaleDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only a narrower width is applied and the parent's mode is kept: an offer of 1200 px with
        // a 800 px cap becomes 800 px in the same mode.
        if (maxWidth > 0 && maxWidth < width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // UNSPECIFIED gives no size to scale, so it is left alone; any other mode becomes AT_MOST,
        // letting the content end up shorter.
        if (heightScale > 0 && heightMode != MeasureSpec.UNSPECIFIED) {
            // For example, 1000 px offered at a heightScale of 0.85 allows at most 850 px.
            int height = Math.round(MeasureSpec.getSize(heightMeasureSpec) * heightScale);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
