/*
 * Handles focus changes for two kinds of host, chosen by mode. Mode 0 is a ReplyText, where
 * gaining focus while input is not locked makes the window focusable and forces the soft keyboard
 * visible. Any other mode is a SmartSelect, where every focus change, gained or lost, clears its
 * initialized flag.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.meltara.notificationbutton.ReplyText;
import com.meltara.notificationbutton.SmartSelect;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Activity host;

    public FocusChangeListener(Activity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: {
                ReplyText activity = (ReplyText) host;
                if (!activity.inputLocked && hasFocus) {
                    // Clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM together lets the window take
                    // key focus and work with the input method, which the ALWAYS_VISIBLE soft
                    // input mode needs to show the keyboard.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                break;
            }

            default: {
                SmartSelect smartSelect = (SmartSelect) host;
                smartSelect.initialized = false;
                break;
            }
        }
    }
}
