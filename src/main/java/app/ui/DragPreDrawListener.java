package app.ui;

import android.util.Log;
import android.view.ViewTreeObserver;

import com.meltara.notificationbutton.DragLinearLayout;

/**
 * Updates the dragged view's offset after the layout is updated.
 * Restarts a running settling animation.
 */
public final class DragPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ViewTreeObserver viewTreeObserver;
    public final DragLinearLayout dragLayout;

    public DragPreDrawListener(final DragLinearLayout dragLayout, final ViewTreeObserver viewTreeObserver) {
        this.dragLayout = dragLayout;
        this.viewTreeObserver = viewTreeObserver;
    }

    @Override
    public boolean onPreDraw() {
        viewTreeObserver.removeOnPreDrawListener(this);
        // For example, draggedTop 100, a new top of 40 and scrollOffset 0 give translationY 60,
        // which keeps the drawn copy in place.
        final DragState s = dragLayout.dragState;

        // Update dragged view to new position
        s.translationY = s.draggedTop - s.draggedView.getTop() + s.scrollOffset;

        if (s.settleAnimator != null) {
            Log.d("DragLinearLayout", "Updating settle animation");

            // Restart the settle animation
            s.settleAnimator.removeAllListeners();
            // Listeners were removed first, so the old animation's listeners do not see this
            // cancel.
            s.settleAnimator.cancel();
            dragLayout.settleDraggedView();
        }
        return true;
    }
}
