/*
 * Wraps one replaceable ValueAnimator reference so it can be kept in a list and swapped or ended
 * later.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class AnimatorHolder {
    public ValueAnimator animator;
}
