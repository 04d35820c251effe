/*
 * Each constructor copies the row's handler, id or position, pin value and kind at the moment the
 * row is bound. onToggle then maps the swipe direction and the kind to a message code and sends
 * it, so the handler does the delete or pin work.
 */
package unnamed;

import android.os.Message;

import app.ui.HistoryCursorAdapter;
import app.ui.HistoryGroup;
import app.ui.MessageHandler;
import app.ui.OnToggleCallback;

/**
 * Turns a swipe on a history row into a message for the history's MessageHandler (kind 1). A right
 * swipe (checked false) deletes and a left swipe toggles the pin. Kind 0 is a row of the flat list,
 * 1 an entry of the grouped list and 2 a whole group, which a swipe to either side deletes.
 */
public final class TouchAction implements OnToggleCallback {
    public final MessageHandler handler;
    public final Object item;
    public final int position;
    public final int id;
    public final long pinned;
    public final byte kind;

    public TouchAction(NotificationHistoryAdapter adapter, NotificationItem item, int groupPosition, byte kind) {
        this.handler = adapter.handler;
        this.item = item;
        this.position = groupPosition;
        this.id = item.id;
        this.pinned = item.longData;
        this.kind = kind;
    }

    public TouchAction(NotificationHistoryAdapter adapter, HistoryGroup group, int groupPosition, byte kind) {
        this.handler = adapter.handler;
        this.item = group;
        this.position = groupPosition;
        // A group has no single row id, so -1 is stored and only the position identifies it.
        this.id = -1;
        this.pinned = group.pinned;
        this.kind = kind;
    }

    public TouchAction(HistoryCursorAdapter adapter, int id, long pinned) {
        this.handler = adapter.clickHandler;
        this.item = null;
        this.position = -1;
        this.id = id;
        this.pinned = pinned;
        // The cursor list always uses kind 0 and identifies rows by id alone.
        this.kind = 0;
    }

    @Override
    public void onToggle(boolean checked) {
        Message msg;
        switch (kind) {
            case 0:
                // Kind 0 sends code 4 on a right swipe and 5 on a left swipe, with the row id in
                // arg1 and the pin value in arg2.
                msg = handler.obtainMessage(checked ? 5 : 4, id, (int) pinned);
                break;
            case 1:
                // Kind 1 sends code 1 or 6, carrying the position and the item itself.
                msg = handler.obtainMessage(checked ? 6 : 1, position, (int) pinned, item);
                break;
            default:
                // Any other kind ignores the direction and always sends code 2.
                msg = handler.obtainMessage(2, position, 0, item);
        }
        handler.sendMessage(msg);
    }
}
