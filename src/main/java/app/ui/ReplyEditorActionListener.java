/*
 * Sends the reply when the keyboard's Send action fires on the reply field and returns true to
 * consume the event; every other action id returns false, so the default handling runs.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meltara.notificationbutton.ReplyText;

public final class ReplyEditorActionListener implements TextView.OnEditorActionListener {
    public final ReplyText replyText;

    public ReplyEditorActionListener(ReplyText replyText) {
        this.replyText = replyText;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            replyText.sendReply();
            return true;
        }
        return false;
    }
}
