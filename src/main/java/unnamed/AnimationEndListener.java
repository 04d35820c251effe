/*
 * Acts once, when a fade ends, on three values fixed at construction. A close sets the activity's
 * dismissed flag and finishes it. Otherwise a real button id switches the window: it reloads that
 * button's preferences, rebuilds the item list, takes the theme, re-initializes the views and
 * starts the fade back in.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.meltara.notificationbutton.Notifications;

/**
 * Runs when the Notifications window's fade ends: a closing fade finishes the activity, a fade out
 * for another button binds that button and fades back in, and newButtonId -1 does nothing more.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final Notifications activity;
    public final int newButtonId;
    public final boolean close;

    public AnimationEndListener(Notifications activity, int newButtonId, boolean close) {
        this.activity = activity;
        this.newButtonId = newButtonId;
        this.close = close;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        final Notifications activity = this.activity;
        if (close) {
            activity.dismissed = true;
            activity.finish();
            return;
        }
        if (newButtonId == -1) return;
        // buttonId changes first, so the preferences, items and views below are all built for the
        // new button.
        activity.buttonId = newButtonId;
        activity.settings.loadButtonPreferences(newButtonId, true);
        // The item list is rebuilt for the new button even when NLService has nothing new.
        activity.settings.updateItems(true);
        // The theme is read only after the new button's preferences have been loaded.
        activity.darkTheme = activity.settings.darkTheme;
        activity.initialize();
        // The fade back in passes -1 as the next button id, so no further switch follows it.
        activity.animateLayout(activity.contentLayout, 1, 0, false, -1);
    }
}
