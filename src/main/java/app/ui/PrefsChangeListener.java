/*
 * Routes SharedPreferences changes to one of four targets chosen by kind. A MainActivity refreshes
 * its visibility, and a Preferences screen applies a language change and updates a summary. A
 * PreviewPreference reloads its button and toggles enabled, and any other kind reloads a
 * SelectAppsPreference. target must be the type that its kind casts to.
 */
package app.ui;

import android.content.SharedPreferences;
import android.preference.Preference;

import app.settings.AppSettings;

import com.meltara.notificationbutton.MainActivity;
import com.meltara.notificationbutton.Preferences;
import com.meltara.notificationbutton.PreviewPreference;
import com.meltara.notificationbutton.SelectAppsPreference;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public PrefsChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (kind) {
            case 0: {
                ((MainActivity) target).updateVisibility();
                return;
            }

            case 1: {
                Preferences preferences = (Preferences) target;
                // A null key is skipped entirely. A language change stores the new value (default
                // auto), applies it and recreates the screen, and the changed preference's summary
                // is updated after that as well.
                if (key != null) {
                    if (key.equals("language")) {
                        AppSettings.language = sharedPreferences.getString(key, "auto");
                        AppSettings.applyLanguage(preferences.activity);
                        preferences.recreate();
                    }
                    Preference pref = preferences.findPreference(key);
                    preferences.updateSummary(pref);
                }
                return;
            }

            case 2: {
                PreviewPreference preference = (PreviewPreference) target;
                // The button config is reread from preferences before its icon bitmap is rebuilt,
                // so the bitmap reflects the new values.
                preference.buttonConfig.readPreferences(preference.context);
                preference.buttonConfig.updateIconBitmap();
                // setEnabled(true) followed by setEnabled(false) leaves the preference disabled
                // every time this runs.
                preference.setEnabled(true);
                preference.setEnabled(false);
                return;
            }

            default: {
                SelectAppsPreference preference = (SelectAppsPreference) target;
                preference.helper.readPreferences(preference.context);
                preference.updateIcons();
                return;
            }
        }
    }
}
