/*
 * Moves the dragged view during a drag scroll. On each animation frame it takes the animator's
 * Float value as the scroll offset, recomputes the dragged view's translation and redraws the
 * layout; frames are ignored once dragging is false.
 */
package app.ui;

import android.animation.ValueAnimator;

import com.meltara.notificationbutton.DragLinearLayout;

public final class DragAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DragLinearLayout layout;

    public DragAnimationUpdateListener(DragLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        DragLinearLayout layout = this.layout;
        DragState dragState = layout.dragState;
        if (!dragState.dragging) {
            return;
        }
        dragState.scrollOffset = ((Float) animation.getAnimatedValue()).intValue();
        // Translation is the start top minus the current top plus the scroll offset; for example,
        // draggedTop 300, getTop 260 and offset 15 give 55.
        dragState.translationY = dragState.draggedTop - dragState.draggedView.getTop() + dragState.scrollOffset;
        animation.getAnimatedFraction();
        layout.invalidate();
    }
}
