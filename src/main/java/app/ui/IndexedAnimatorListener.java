/*
 * Animator listener that remembers the index it was created with. Its callbacks, onAnimationEnd
 * included, only read that index and change no state.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class IndexedAnimatorListener extends AnimatorListenerAdapter {
    public final int index;
    private void handleRepeat(final Animator animation) {}

    private void handleStart(final Animator animator) {}

    public IndexedAnimatorListener(final int index) {
        this.index = index;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        final int position = index;
    }
}
