/*
 * Dialog fragment that passes cancel events to an optional listener and returns a preset dialog
 * when one is set, else a cached empty AlertDialog.
 */
package telemetry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Objects;

public class CancelableDialogFragment extends DialogFragment {

    public Dialog dialog;

    public DialogInterface.OnCancelListener cancelListener;

    public AlertDialog alertDialog;

    public CancelableDialogFragment() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        if (dialog == null) {
            // Only the fallback path turns showsDialog off; a preset dialog leaves it unchanged.
            setShowsDialog(false);
            if (alertDialog == null) {
                Activity activity = getActivity();
                // Throws if the fragment is not attached to an activity.
                Objects.requireNonNull(activity);
                // Built once and kept, so later calls return the same AlertDialog.
                alertDialog = new AlertDialog.Builder(activity).create();
            }
            return alertDialog;
        }
        return dialog;
    }

    /**
     * The argument is ignored; this behaves like the no-argument constructor.
     */
    public CancelableDialogFragment(int i) {
    }
}
