/*
 * Pairs a PendingIntent with a long time value; it has no behaviour.
 */
package app.ui;

import android.app.PendingIntent;

public final class PendingAction {
	public PendingIntent intent;
	public long time;
}
