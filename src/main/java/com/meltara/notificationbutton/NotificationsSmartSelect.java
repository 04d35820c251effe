/*
 * Shows received text in an editable field and offers tappable word and number fragments from it
 * for building or editing a message. onCreate reads the extras "text", "textbak", "name", "number"
 * and "addspace", puts the current text in the output field and fills the grid with the name, the
 * number, phone-like runs, three separator items and the words. Grid taps and button presses go to
 * listener objects given this activity. onDestroy writes currentText and addSpace back into the
 * intent as "textbak" and "addspace".
 */
package com.meltara.notificationbutton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import common.ClickHandler;
import common.FocusListener;
import common.ItemClickListener;
import common.TextGridAdapter;
import common.TouchHandler;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationsSmartSelect extends Activity {
	/**
	 * Ids of the copy, backspace and share buttons, passed to a_2.a0 with both listeners.
	 */
	public final int[] buttonIds = new int[] {R.id.copybutton, R.id.backspacebutton, R.id.sharebutton };
	public final ClickHandler clickListener = new ClickHandler(this, 2);
	public final TouchHandler touchListener = new TouchHandler(3, this);

	public NotificationsSmartSelect self;
	public boolean initialized;
	public boolean isDarkTheme;
	public String currentText = "";
	public String originalText = "";
	public boolean addSpace = false;

	public GridView gridView;

	/**
	 * Replaces the output field's selection with text, or inserts at the cursor when the selection
	 * is empty. min and max order the bounds because start can exceed end after a backward
	 * selection: start 7, end 3 replaces the range 3 to 7.
	 */
	public final void insertText(final String text) {
		final EditText editText = (EditText) findViewById(R.id.outputtext);
		final int start = editText.getSelectionStart();
		final int end = editText.getSelectionEnd();
		editText.getText().replace(Math.min(start, end), Math.max(start, end),
				text, 0, text.length());
	}

	@Override
	public final void finish() {
		super.finish();
		// Plays the fadeoff animation on close instead of the default one.
		overridePendingTransition(0, R.anim.fadeoff);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.fadeon, 0);

		self = this;
		a_2.T(self, -1);
		a_2.i(this);
		isDarkTheme = a_2.L(this);
		setTheme(isDarkTheme ? android.R.style.Theme_Material_Dialog :
				android.R.style.Theme_Material_Light_Dialog);

		setContentView(R.layout.window_smartselect);

		final Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to show, so the activity closes, and return stops the
		// reads below from using a null bundle.
		if (bundle == null) {
			finish();
			return;
		}

		originalText = bundle.getString("text");
		currentText = originalText;
		// Text saved by an earlier onDestroy takes precedence over the original text.
		final String lastText = bundle.getString("textbak");
		if (lastText != null) {
			currentText = lastText;
		}
		final String name = bundle.getString("name");
		final String number = bundle.getString("number");
		// addSpace defaults to true when the extra is absent.
		addSpace = bundle.getBoolean("addspace", true);

		if (currentText != null) {
			((TextView) findViewById(R.id.outputtext)).setText(currentText);
		}
		((EditText) findViewById(R.id.outputtext)).setOnFocusChangeListener(new FocusListener(this, 0));

		gridView = (GridView) findViewById(R.id.gridView1);
		// The grid is built from the original text, not the restored text, so its fragments stay
		// the same after edits.
		String origText = originalText;

		// create list
		final TextGridAdapter adapter = new TextGridAdapter();
		adapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter.items = new ArrayList<String>();
		if (name != null) {
			adapter.items.add(name);
		}
		if (number != null) {
			adapter.items.add(a_2.O(number) ? a_2.s(number) : number);
		}
		if (origText != null) {
			// collect phone numbers found in the text
			final Pattern countMatch = Pattern.compile("\\+?(\\(*\\-*(\\d|\\s|\\)*\\(*\\)*\\-*))+");
			final Matcher matcher = countMatch.matcher(origText);
			final int beforeCount = adapter.items.size();
			while (matcher.find()) {
				// Each trimmed, non-empty phone-like run is added only if a_2.O accepts it, in the
				// form a_2.s returns.
				final String targetText = matcher.group().trim();
				if (targetText.length() > 0) {
					if (a_2.O(targetText)) {
						adapter.items.add(a_2.s(targetText));
					}
				}
			}
			// The space, dot and comma items always follow the name, number and phone items and
			// come before the words.
			adapter.items.add(" ");
			adapter.items.add(".");
			adapter.items.add(",");

			// split into words, dropping a leading or trailing dot
			final String[] splitText = origText.split("[\\s,;]");
			for (int i = 0; i < splitText.length; i++) {
				if (splitText[i].length() > 0) {
					String text = splitText[i].replaceAll("(\\.$)|(^\\.)","");
					splitText[i] = text;
					if (text.length() > 0) {
						adapter.items.add(text);
					}
				}
			}
		}
		gridView.setAdapter(adapter);
		adapter.isDark = isDarkTheme;

		// set listener
		a_2.a0(findViewById(R.id.mainLayout), buttonIds,
				touchListener, clickListener);
		a_2.p0(findViewById(R.id.mainLayout), R.id.outputtext,
				isDarkTheme ? R.drawable.background_item_dark : R.drawable.background_item_light);
		a_2.p0(findViewById(R.id.mainLayout), -1,
				isDarkTheme ?
						R.drawable.background_history_dark : R.drawable.background_history_light);
		gridView.setOnItemClickListener(new ItemClickListener(this, 0));

		final Window window = getWindow();
		if (window != null) {
			// A transparent window background lets the layout's own drawables set the look.
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}

		initialized = true;

	}
	@Override
	public final void onDestroy() {
		final Intent intent = getIntent();
		if (intent != null) {
			// Stored in the activity's own intent so that the next onCreate reading these extras
			// gets the latest text and setting.
			intent.putExtra("textbak", currentText);
			intent.putExtra("addspace", addSpace);
		}
		super.onDestroy();
	}
	@Override
	public final void onResume() {
		super.onResume();
	}
}
