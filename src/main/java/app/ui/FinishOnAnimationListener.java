/*
 * Finishes the Notifications screen when an animation ends or is cancelled, but only if it was
 * built with finishOnEnd set to true. Start and repeat events are ignored.
 */
package app.ui;

import android.animation.Animator;

import com.meltara.notificationbutton.Notifications;

public final class FinishOnAnimationListener implements Animator.AnimatorListener {
    public final Notifications notifications;
    public final boolean finishOnEnd;

    public FinishOnAnimationListener(Notifications notifications, boolean t) {
        finishOnEnd = t;
        this.notifications = notifications;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(finishOnEnd) notifications.finish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if(finishOnEnd) notifications.finish();
    }
}
