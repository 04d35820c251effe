/*
 * Animates a dropped view from its old y to its new layout top once the next layout pass has run.
 * The listener removes itself on its first pre-draw. It then starts an ObjectAnimator on the
 * view's y, with a duration scaled by distance and an AnimatorStateListener given this listener
 * and the animator.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import com.meltara.notificationbutton.DragLinearLayout;

/**
 * Waits for layout changes then starts settling
 */
public final class SettleOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final float startY;
    public final DragLinearLayout dragLayout;
    public final int position;
    public final ViewTreeObserver viewTreeObserver;
    public final View view;

    public SettleOnPreDrawListener(final DragLinearLayout dragLayout, final ViewTreeObserver viewTreeObserver, final View view, final float startY, final int position) {
        this.dragLayout = dragLayout;
        this.viewTreeObserver = viewTreeObserver;
        this.view = view;
        this.startY = startY;
        this.position = position;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so only one animation starts for this layout change.
        viewTreeObserver.removeOnPreDrawListener(this);
        final View view = this.view;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y", startY, view.getTop());
        // Measured at pre-draw, after layout, so getTop already gives the view's new position.
        final float distance = view.getTop() - startY;
        // Duration scales with the distance, kept between 150 and 300 ms
        final long duration = Math.min(300L,
                Math.max(150L, (long) (Math.abs(distance) * 150.0F / dragLayout.referenceDistance)));
        // Example: with referenceDistance 200, a 100 px move gives 75, raised to 150 ms. A 500 px
        // move gives 375, capped at 300 ms.
        animator.setDuration(duration);
        animator.addListener(new AnimatorStateListener(this,animator));
        animator.start();
        return true;
    }
}
