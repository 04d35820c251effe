/*
 * Keeps the animator slot of one child's AnimatorHolder in step with an ObjectAnimator. On start
 * it stores the animator in the holder at owner.position in owner.dragLayout.childAnimators, and
 * on end it sets that slot to null. Both callbacks look the holder up by position when they run,
 * so that position must still be valid then.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

public final class AnimatorStateListener extends AnimatorListenerAdapter {
    public final ObjectAnimator animator;
    public final SettleOnPreDrawListener owner;

    public AnimatorStateListener(SettleOnPreDrawListener owner, ObjectAnimator animator) {
        this.owner = owner;
        this.animator = animator;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SettleOnPreDrawListener pd = this.owner;
        ((AnimatorHolder) pd.dragLayout.childAnimators.get(pd.position)).animator = null;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        SettleOnPreDrawListener pd = this.owner;
        ((AnimatorHolder) pd.dragLayout.childAnimators.get(pd.position)).animator = this.animator;
    }
}
