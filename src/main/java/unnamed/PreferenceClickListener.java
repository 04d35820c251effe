/*
 * Routes a preference click by its key. The app-list, Bluetooth and backup keys start a picker
 * activity for a result and return true, which marks the click as handled. Any other key,
 * including a null one, returns false so the default handling runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.meltara.notificationbutton.Preferences;
import com.meltara.notificationbutton.SelectApplications;
import com.meltara.notificationbutton.SelectBluetoothDevices;

import java.util.ArrayList;
import java.util.Set;

/**
 * Starts, for the preferences that need one, the screen that picks their value; the result comes
 * back to Preferences.onActivityResult. selectapplications<N> opens the app picker on list N
 * (request N: 1, 2, 3, 7 or 9), carmodehf the Bluetooth picker (11), backupwrite and backupread a
 * folder for the export (15) and the import (16). Other preferences keep their own handling.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final Preferences activity;

    public PreferenceClickListener(Preferences activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key == null) {
            return false;
        }
        if (key.startsWith("selectapplications")) {
            // The number after the prefix serves as both the list asked of buttonConfig and the
            // request code, so the result can be matched to its list.
            int list = NotificationButtonWidget.parseSuffixNumber(key);
            Intent intent = new Intent(activity, SelectApplications.class);
            // The list's current packages go in the PACKAGES extra, so the picker opens with them.
            intent.putExtra("PACKAGES", activity.buttonConfig.getPackageListForType(list));
            activity.startActivityForResult(intent, list);
            return true;
        }
        if (key.equals("carmodehf")) {
            Intent intent = new Intent(activity, SelectBluetoothDevices.class);
            ArrayList<String> selected = new ArrayList<String>();
            // The saved device set may be absent, so the extra then starts as an empty list rather
            // than null.
            Set<String> saved = activity.getSharedPreferences("preferences-main", Context.MODE_PRIVATE)
                    .getStringSet("carmodehf", null);
            if (saved != null) {
                // The set is copied because the extra takes an ArrayList.
                selected.addAll(saved);
            }
            intent.putStringArrayListExtra("SELECTEDVALUES", selected);
            activity.startActivityForResult(intent, 11);
            return true;
        }
        if (key.equals("backupwrite") || key.equals("backupread")) {
            // Both backup keys open the same folder picker; only the request code, 15 to write and
            // 16 to read, tells the results apart.
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), key.equals("backupwrite") ? 15 : 16);
            return true;
        }
        return false;
    }
}
