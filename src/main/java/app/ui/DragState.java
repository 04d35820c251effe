/*
 * Holds the mutable state of one drag in a DragLinearLayout, shared by the touch, pre-draw and
 * scroll listeners. It stores the dragged view and its saved visibility, a bitmap snapshot, the
 * view's index, top and height, the scroll offset, translation and the settle animator. reset
 * returns it to idle sentinels, and the constructor calls it.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.meltara.notificationbutton.DragLinearLayout;

/**
 * The model for the temporary state needed while dragging.
 */
public final class DragState {
    public final DragLinearLayout dragLayout;
    // Temporary state
    public View draggedView;
    public int draggedVisibility;
    public BitmapDrawable dragDrawable;
    public int draggedIndex;
    public int draggedTop;
    public int draggedHeight;
    public int scrollOffset;
    public int translationY;
    public ValueAnimator settleAnimator;
    public boolean dragging;
    public boolean autoScrolling;

    public DragState(final DragLinearLayout dragLayout) {
        this.dragLayout = dragLayout;
        reset();
    }
    /**
     * Restores the dragged view's saved visibility before dropping the reference. It also ends any
     * settle animator before nulling it, which makes that animator run its end listeners.
     */
    public void reset() {
        dragging = false;

        if (draggedView != null) {
            draggedView.setVisibility(draggedVisibility);
        }
        draggedView = null;
        draggedVisibility = -1;
        dragDrawable = null;
        draggedIndex = View.NO_ID;
        draggedTop = -1;
        draggedHeight = -1;
        scrollOffset = 0;
        translationY = 0;
        if (settleAnimator != null) {
            settleAnimator.end();
        }
        settleAnimator = null;
    }
}
