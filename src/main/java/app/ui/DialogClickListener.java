package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import app.colorpicker.ViewClickListener;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.MainActivity;

/**
 * Mode 0 resets one button's settings to defaults, and any other mode deletes the button. Both
 * require owner.target to be a MainActivity and tagView's tag to be an Integer button id.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final View tagView;
    public final ViewClickListener owner;

    public DialogClickListener(ViewClickListener owner, View tagView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.tagView = tagView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) owner.target;
                ButtonSettings button = new ButtonSettings(activity.context, false, (Integer) tagView.getTag());
                // The button's preference file is cleared and committed before load, so load reads
                // only defaults.
                SharedPreferences.Editor edit = activity.context.getSharedPreferences("preferences-" + button.id, 0).edit();
                edit.clear();
                edit.commit();
                button.load(activity.context);
                // This broadcast makes other components rebuild their buttons. The local list is
                // then rebuilt directly.
                NotificationUtils.sendBroadcastAction(activity.context, "notificationbutton.updatebuttons");
                activity.rebuildButtons(activity.mainLayout);
                break;
            }

            default: {
                MainActivity activity = (MainActivity) owner.target;
                activity.removeButton((Integer) tagView.getTag(), -1);
                NotificationUtils.sendBroadcastAction(activity.context, "notificationbutton.updatebuttons");
                break;
            }
        }
    }
}
