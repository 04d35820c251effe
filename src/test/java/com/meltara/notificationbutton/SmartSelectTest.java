/*
 * Robolectric tests for SmartSelect, which is launched with a "text" extra, shows that text in an
 * editable output field and lists its words in a grid. A tap on a grid word builds up the output;
 * share, copy and backspace then act on it. open() creates the activity through setup(), and
 * position() finds a word's index in the WordListAdapter items so that a click lands on that word.
 */
package com.meltara.notificationbutton;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.WordListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartSelectTest {

    private SmartSelect open(String text) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SmartSelect.class,
                new Intent(context, SmartSelect.class).putExtra("text", text)).setup().get();
    }

    private static EditText output(SmartSelect select) {
        return select.findViewById(R.id.outputtext);
    }

    private static int position(GridView grid, String word) {
        WordListAdapter adapter = (WordListAdapter) grid.getAdapter();
        // Gives -1 when the word is not among the items.
        return adapter.items.indexOf(word);
    }

    @Test
    public void wordsOfTheTextFillTheGrid() {
        SmartSelect select = open("Meet Anna at the station.");

        // The output starts as the whole text, unchanged.
        assertEquals("Meet Anna at the station.", output(select).getText().toString());
        ListAdapter adapter = select.gridView.getAdapter();
        // The sentence has five words, yet the adapter holds 8 items, so the grid lists more than
        // the bare words; the test pins the count and checks only two entries, with "station"
        // lacking its full stop.
        assertEquals(8, adapter.getCount());
        assertTrue(((WordListAdapter) adapter).items.contains("Anna"));
        assertTrue(((WordListAdapter) adapter).items.contains("station"));
    }

    @Test
    public void firstTapReplacesTheOutputAndLaterTapsAddWords() {
        SmartSelect select = open("Meet Anna at the station.");
        GridView grid = select.gridView;

        // Only the position matters here; the view is null and the id 0.
        grid.performItemClick(null, position(grid, "Anna"), 0);
        assertEquals("Anna", output(select).getText().toString());
        grid.performItemClick(null, position(grid, "station"), 0);
        // The second tap adds its word after a space: "Anna" then "Anna station".
        assertEquals("Anna station", output(select).getText().toString());
    }

    @Test
    public void copyPutsTheOutputOnTheClipboardAndShareOffersIt() {
        SmartSelect select = open("Code 4711 for login");
        // Replacing the output decides what share and copy act on.
        output(select).setText("4711");

        select.findViewById(R.id.sharebutton).performClick();
        Intent chooser = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as its EXTRA_INTENT, and that intent carries the
        // output text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("4711", send.getStringExtra(Intent.EXTRA_TEXT));

        select.findViewById(R.id.copybutton).performClick();
        ClipboardManager clipboard = (ClipboardManager) select.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast is the textcopied string formatted with the copied text.
        assertEquals(String.format(select.getString(R.string.textcopied), "4711"), ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
    }

    @Test
    public void emptyOutputIsNeitherSharedNorCopied() {
        SmartSelect select = open("Code 4711 for login");
        // A single space counts as empty, so the output must be trimmed before the check.
        output(select).setText(" ");

        select.findViewById(R.id.sharebutton).performClick();
        select.findViewById(R.id.copybutton).performClick();

        assertNull(shadowOf(select).getNextStartedActivity());
        ClipboardManager clipboard = (ClipboardManager) select.getSystemService(Context.CLIPBOARD_SERVICE);
        // No clip at all is set, not even an empty one.
        assertNull(clipboard.getPrimaryClip());
    }

    @Test
    public void backspaceTapClearsAndLongPressDeletesTheLastCharacter() {
        SmartSelect select = open("Code 4711 for login");

        // A long press removes one character, so "login" becomes "logi"; a plain tap clears
        // everything.
        select.findViewById(R.id.backspacebutton).performLongClick();
        assertEquals("Code 4711 for logi", output(select).getText().toString());
        select.findViewById(R.id.backspacebutton).performClick();
        assertEquals("", output(select).getText().toString());
    }
}
