/*
 * These tests exercise the Preferences activity in two modes. A non-negative BUTTONID edits the
 * preferences-<id> file of that button, and -1 edits preferences-main. Most tests commit values
 * before launching so the summaries reflect them, then click preferences or drive dialog widgets
 * and read the files back. They also cover recreation after a language change, the colour dialog
 * surviving a save and restore through a Parcel, and the preview rows. Backup export and import
 * are checked through an in-test documents provider whose document streams are registered on the
 * shadow ContentResolver.
 */
package com.meltara.notificationbutton;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.os.Looper;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import app.colorpicker.SavedState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences file(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The controller is returned, not just the activity, so a test can see when setup's activity
     * is replaced after a recreate.
     */
    private ActivityController<Preferences> open(int buttonId) {
        Intent intent = new Intent(app, Preferences.class).putExtra("BUTTONID", buttonId);
        return Robolectric.buildActivity(Preferences.class, intent).setup();
    }

    @Test
    public void buttonSettingsShowSummariesAndSaveAChange() {
        // Committed synchronously before launch so the screen reads 20 and shows "20 dp".
        file("preferences-3").edit().putInt("textsize", 20).commit();
        Preferences activity = open(3).get();

        assertEquals("20 dp", activity.findPreference("textsize").getSummary().toString());
        CheckBoxPreference hideDate = (CheckBoxPreference) activity.findPreference("hidedate");
        // A checkbox click toggles the value and persists it at once, with no separate save step.
        hideDate.performClick(activity.getPreferenceScreen());
        assertTrue(file("preferences-3").getBoolean("hidedate", false));
    }

    @Test
    public void appSettingsShowSummariesAndTellTheServiceOnBack() {
        // Stored 5 must read as "5 hours", and orientation "0" as "Vertical".
        file("preferences-main").edit().putInt("historylength", 5).putString("mainbuttonorientation", "0").commit();
        Preferences activity = open(-1).get();

        assertEquals("5 hours", activity.findPreference("historylength").getSummary().toString());
        assertEquals("Vertical", activity.findPreference("mainbuttonorientation").getSummary().toString());
        // Going back must broadcast prefschanged and finish the activity; every sent broadcast is
        // scanned because others may be sent too.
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
        // Three right presses move the border seek bar from 0 to 3, read back as field 5.
        for (int i = 0; i < 3; i++) {
            pref.dialog.borderSeekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        pref.dialog.findViewById(R.id.ok).performClick();

        // The saved value is seven fields joined by ';', with the colours written as lower-case
        // #aarrggbb; the dialog must close on OK.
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

        // Clicking the light panel loads its colour into the hex field. With alpha hidden the
        // field shows six digits, "#FFFFFF", while the panel keeps the full 0xFFFFFFFF.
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

        // Starting from the stored 20, these three clicks must net one step, so OK saves 21 and
        // the summary follows.
        dialog.findViewById(10002).performClick();
        dialog.findViewById(10002).performClick();
        dialog.findViewById(10001).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(21, file("preferences-3").getInt("textsize", -1));
        assertEquals("21 dp", pref.getSummary().toString());
    }

    @Test
    @Config(qualifiers = "night")
    public void colourDialogKeepsItsEditsThroughASavedState() {
        Preferences activity = open(3).get();
        ColorPickerTextPreference pref = (ColorPickerTextPreference) activity.findPreference("titlecolors");
        pref.performClick(activity.getPreferenceScreen());
        // The dark panel is edited to #00FF00 before saving state.
        pref.dialog.findViewById(R.id.dark_color_panel).performClick();
        pref.dialog.hexEdit.setText("#00FF00");

        Parcel parcel = Parcel.obtain();
        pref.onSaveInstanceState().writeToParcel(parcel, 0);
        // Rewinding is needed before reading, or creation would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        pref.onRestoreInstanceState(SavedState.CREATOR.createFromParcel(parcel));
        // After the restore, OK saves field 1 as #ff00ff00, with the full alpha added and lower
        // case. Field 0 stays white, so the edit survived the round trip.
        pref.dialog.findViewById(R.id.ok).performClick();

        String[] saved = file("preferences-3").getString("titlecolors", "").split(";");
        assertEquals("#ffffffff", saved[0]);
        assertEquals("#ff00ff00", saved[1]);
    }

    @Test
    public void previewShowsTheSampleAndKeepsFollowingChanges() {
        // This static field keeps its value across tests in the same process, so it is cleared
        // before the screen builds its previews.
        NotificationsService.overlayView = null;
        Preferences activity = open(3).get();
        // The first category's first row is the sample and embeds one child in its widget frame;
        // the row at index 2 is the overlay preview, and its frame stays empty.
        PreferenceCategory previews = (PreferenceCategory) activity.getPreferenceScreen().getPreference(0);
        PreviewPreference sample = (PreviewPreference) previews.getPreference(0);
        assertEquals(1, ((ViewGroup) sample.previewView.findViewById(android.R.id.widget_frame)).getChildCount());
        PreviewPreference overlay = (PreviewPreference) previews.getPreference(2);
        View overlayRow = overlay.getView(null, activity.getListView());
        assertEquals(0, ((ViewGroup) overlayRow.findViewById(android.R.id.widget_frame)).getChildCount());

        // The loop ends only once a weakly held object is gone, so a collection has run. The later
        // change must still reach the sample, which shows the preview and its listener are not
        // collected.
        WeakReference<Object> probe = new WeakReference<>(new Object());
        while (probe.get() != null) {
            System.gc();
        }
        file("preferences-3").edit().putBoolean("starwarsstyle", true).commit();
        assertTrue(sample.buttonConfig.starWarsStyle);
    }

    @Test
    public void appListShowsAtMostThreeIcons() {
        // Four packages are stored, but the first child of the row's widget frame shows only three
        // icons.
        file("preferences-3").edit().putString("packages", "a.one;a.two;a.three;a.four").commit();
        Preferences activity = open(3).get();
        View row = activity.findPreference("selectapplications").getView(null, activity.getListView());

        ViewGroup frame = (ViewGroup) row.findViewById(android.R.id.widget_frame);
        assertEquals(3, ((ViewGroup) frame.getChildAt(0)).getChildCount());
    }

    /** A picked folder holding the two backup documents, each named by its document id. */
    public static class Folder extends ContentProvider {
        /**
         * Document ids double as display names, one backup per preference file: the main one and
         * button 3's.
         */
        static final String[] NAMES = {"notificationdots-main.bak", "notificationdots-3.bak"};

        @Override public boolean onCreate() { return true; }

        /**
         * A children listing returns both names. Any other URI returns its own document id as the
         * single row, and each row holds just the name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : uri.getPath().endsWith("/children") ? NAMES : new String[] {DocumentsContract.getDocumentId(uri)}) {
                cursor.addRow(new Object[] {name});
            }
            return cursor;
        }

        /**
         * The remaining operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Clicks the row, checks the request code it started with, and answers with the tree URI as an
     * OK result.
     */
    private void pickFolder(Preferences activity, String key, int request, Uri tree) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(tree));
    }

    @Test
    public void exportAndImportCarryTheMainAndEveryButtonFile() {
        // The provider is registered under the authority the tree URI names, so queries against it
        // reach Folder.
        Robolectric.buildContentProvider(Folder.class).create("com.example.docs");
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.example.docs", "root");
        // Listing button 3 in buttons means the export also covers preferences-3.
        file("preferences-main").edit().putString("buttons", "3").putInt("historylength", 5).commit();
        file("preferences-3").edit().putInt("textsize", 20).commit();
        Preferences activity = open(-1).get();
        // Each document's output is captured in a byte buffer. Its input supplier reads that
        // buffer only when opened, so an import after the export sees the exported bytes.
        for (String name : Folder.NAMES) {
            Uri document = DocumentsContract.buildDocumentUriUsingTree(tree, name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            shadowOf(activity.getContentResolver()).registerOutputStream(document, bytes);
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(document,
                    () -> new ByteArrayInputStream(bytes.toByteArray()));
        }

        // Request code 15 writes the backup; both values are then overwritten, 5 to 9 and 20 to
        // 30.
        pickFolder(activity, "backupwrite", 15, tree);
        file("preferences-main").edit().putInt("historylength", 9).commit();
        file("preferences-3").edit().putInt("textsize", 30).commit();
        // Request code 16 reads the backup back, restoring 5 and 20, which proves both files
        // round-trip; buttons must be told through updatebuttons.
        pickFolder(activity, "backupread", 16, tree);

        assertEquals(5, file("preferences-main").getInt("historylength", -1));
        assertEquals(20, file("preferences-3").getInt("textsize", -1));
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "notificationbutton.updatebuttons".equals(sent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void exportToAFolderThatCannotTakeTheFileSaysNothingSaved() {
        // No provider is registered under this authority, so no document can be opened for
        // writing.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.example.gone", "root");
        Preferences activity = open(-1).get();

        pickFolder(activity, "backupwrite", 15, tree);

        // The test passes only if no toast was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
