package app.ui;

import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.colorpicker.ViewClickListener;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.MainActivity;
import unnamed.ClickRouter;
import unnamed.NotificationButtonWidget;

/**
 * Mode 0 resets one button's settings to defaults, and any other mode deletes the button. Both
 * require target to be a MainActivity and tagView's tag to be an Integer button id.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final View tagView;
    public final ViewClickListener owner;
    /** The MainActivity whose button the dialog is about. */
    public final Object target;

    public DialogClickListener(ViewClickListener owner, View tagView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.tagView = tagView;
        this.target = owner.target;
    }

    /** MainActivity's rows: the owner is its ClickRouter. */
    public DialogClickListener(ClickRouter owner, View tagView, byte mode) {
        this.mode = mode;
        this.owner = null;
        this.tagView = tagView;
        this.target = owner.outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                NotificationButtonWidget button = new NotificationButtonWidget(activity.context, false, (Integer) tagView.getTag());
                // The button's preference file is cleared and committed before load, so load reads
                // only defaults.
                SharedPreferences.Editor edit = activity.context.getSharedPreferences("preferences-" + button.buttonId, Context.MODE_PRIVATE).edit();
                edit.clear();
                edit.commit();
                button.readPreferences(activity.context);
                // This broadcast makes other components rebuild their buttons. The local list is
                // then rebuilt directly.
                NotificationUtils.sendBroadcastAction(activity.context, "notificationbutton.updatebuttons");
                activity.populateButtons(activity.rootView);
                break;
            }

            default: {
                MainActivity activity = (MainActivity) target;
                activity.removeButton((Integer) tagView.getTag(), -1);
                NotificationUtils.sendBroadcastAction(activity.context, "notificationbutton.updatebuttons");
                break;
            }
        }
    }
}
