/*
 * Listens to the settle animation of a drag in a DragLinearLayout. On end, if a drag is still
 * recorded, it drops the settle animator, resets the drag state and puts back the saved layout
 * transition.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.meltara.notificationbutton.DragLinearLayout;

public final class DragAnimatorListener extends AnimatorListenerAdapter {
    public final DragLinearLayout layout;

    public DragAnimatorListener(DragLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        DragLinearLayout layout = this.layout;
        DragState dragState = layout.dragState;
        if (dragState.dragging) {
            dragState.settleAnimator = null;
            dragState.reset();
            // The saved transition is put back only when the layout has none, so a transition set
            // in the meantime is not replaced.
            if (layout.savedTransition != null && layout.getLayoutTransition() == null) {
                layout.setLayoutTransition(layout.savedTransition);
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // The drag ends (autoScrolling is cleared) as soon as the settle animation starts.
        layout.dragState.autoScrolling = false;
    }
}
