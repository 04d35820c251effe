package com.meltara.notificationbutton;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.meltara.preferences.ColorPickerTextPreference;
import com.meltara.preferences.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences file(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private ActivityController<Preferences> open(int buttonId) {
        Intent intent = new Intent(app, Preferences.class).putExtra("BUTTONID", buttonId);
        return Robolectric.buildActivity(Preferences.class, intent).setup();
    }

    @Test
    public void buttonSettingsShowSummariesAndSaveAChange() {
        file("preferences-3").edit().putInt("textsize", 20).commit();
        Preferences activity = open(3).get();

        assertEquals("20 dp", activity.findPreference("textsize").getSummary().toString());
        CheckBoxPreference hideDate = (CheckBoxPreference) activity.findPreference("hidedate");
        hideDate.performClick(activity.getPreferenceScreen());
        assertTrue(file("preferences-3").getBoolean("hidedate", false));
    }

    @Test
    public void appSettingsShowSummariesAndTellTheServiceOnBack() {
        file("preferences-main").edit().putInt("historylength", 5).putString("mainbuttonorientation", "0").commit();
        Preferences activity = open(-1).get();

        assertEquals("5 hours", activity.findPreference("historylength").getSummary().toString());
        assertEquals("Vertical", activity.findPreference("mainbuttonorientation").getSummary().toString());
        activity.onBackPressed();
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "notificationbutton.prefschanged".equals(sent.getAction());
        }
        assertTrue(told);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingTheLanguageRecreatesTheScreen() {
        ActivityController<Preferences> controller = open(-1);
        Preferences first = controller.get();

        ((ListPreference) first.findPreference("language")).setValue("en");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("en", file("preferences-main").getString("language", null));
        assertNotSame(first, controller.get());
    }

    @Test
    public void colourDialogOkSavesColoursAndTextOptions() {
        Preferences activity = open(3).get();
        ColorPickerTextPreference pref = (ColorPickerTextPreference) activity.findPreference("titlecolors");
        pref.performClick(activity.getPreferenceScreen());

        ((CheckBox) pref.dialog.findViewById(R.id.boldtext)).setChecked(true);
        for (int i = 0; i < 3; i++) {
            pref.dialog.borderSeekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        pref.dialog.findViewById(R.id.ok).performClick();

        String[] saved = file("preferences-3").getString("titlecolors", "").split(";");
        assertEquals(7, saved.length);
        assertEquals("#ffffffff", saved[0]);
        assertEquals("#ff202020", saved[1]);
        assertEquals("1", saved[4]);
        assertEquals("3", saved[5]);
        assertEquals("0", saved[6]);
        assertFalse(pref.dialog.isShowing());
    }

    @Test
    public void hexEntryWithHiddenAlphaKeepsThePanelColour() {
        Preferences activity = open(3).get();
        ColorPickerTextPreference pref = (ColorPickerTextPreference) activity.findPreference("titlecolors");
        pref.performClick(activity.getPreferenceScreen());

        pref.dialog.findViewById(R.id.light_color_panel).performClick();

        assertEquals("#FFFFFF", pref.dialog.hexEdit.getText().toString());
        assertEquals(0xFFFFFFFF, pref.dialog.lightPanel.getColor());
    }

    @Test
    public void seekBarDialogStepsAndSavesTheInt() {
        file("preferences-3").edit().putInt("textsize", 20).commit();
        Preferences activity = open(3).get();
        SeekBarPreference pref = (SeekBarPreference) activity.findPreference("textsize");
        pref.performClick(activity.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        dialog.findViewById(10002).performClick();
        dialog.findViewById(10002).performClick();
        dialog.findViewById(10001).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(21, file("preferences-3").getInt("textsize", -1));
        assertEquals("21 dp", pref.getSummary().toString());
    }
}
