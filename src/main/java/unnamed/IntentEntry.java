/*
 * An immutable pair of a history row id and the PendingIntent that opens the row. NLService keeps
 * the list of these pairs and adds and removes them by id.
 */
package unnamed;

import android.app.PendingIntent;

/**
 * The content intent of a notification written to history, under the id of its history row, so
 * that the history screen can mark the row and open it (NLService.intentEntries).
 */
public final class IntentEntry {
    public final long id;
    public final PendingIntent pendingIntent;

    public IntentEntry(long id, PendingIntent pendingIntent) {
        this.id = id;
        this.pendingIntent = pendingIntent;
    }
}
