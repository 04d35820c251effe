/*
 * Marks the given ActivityOptions so a PendingIntent sent with them may start an activity from the
 * background.
 */
package app.ui;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {
    public static void allowBackgroundActivityStart(ActivityOptions options) {
        options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
