/*
 * Shows a dialog-style screen that takes text from the launching intent, puts it in an editable
 * output field and fills a grid with pieces of that text the user can pick. onCreate reads the
 * extras "text", "textbak", "addspace", "name" and "number", then builds the grid items in this
 * order: name, number, phone-number runs found in the text, a space, a period, a comma, then each
 * word. insertText replaces the field's current selection with a given string. onDestroy writes
 * the current text and the addspace flag back into the intent under the keys onCreate reads.
 */
package com.meltara.notificationbutton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.settings.AppSettings;
import app.ui.TransparentActivity;
import unnamed.ClickRouter;
import app.ui.ItemClickListener;
import unnamed.ActionLongClickListener;
import unnamed.NotificationUtils;
import app.ui.FocusChangeListener;
import app.ui.WordListAdapter;

public class SmartSelect extends TransparentActivity {
	
	/**
	 * Points to this instance once onCreate has run.
	 */
	public SmartSelect activity;
	public boolean darkTheme;

	/**
	 * Each of these buttons gets both keyListener and buttonListener in onCreate.
	 */
	public final int[] buttonIds = { R.id.copybutton, R.id.backspacebutton, R.id.sharebutton };
	public final ActionLongClickListener buttonListener = new ActionLongClickListener(this, (byte) 4);
	public final ClickRouter keyListener = new ClickRouter(this, (byte) 9);

	public boolean initialized;
	/**
	 * Text shown in the output field; it starts as "text" and is replaced by "textbak" when
	 * present.
	 */
	public String currentText = "";
	/**
	 * The original "text" extra, which the grid items are built from.
	 */
	public String text = "";
	public boolean addSpace = false;
	public GridView gridView;

	/**
	 * Replaces the selected range, or inserts at the cursor when start equals end. min and max are
	 * needed because a selection made backwards has start after end: start 7 and end 3 replace the
	 * range 3..7.
	 */
	public final void insertText(String ins) {
		EditText edit = this.findViewById(R.id.outputtext);
		int start = edit.getSelectionStart();
		int end = edit.getSelectionEnd();
		int from = Math.min(start, end);
		int to = Math.max(start, end);
		Editable editable = edit.getText();
		editable.replace(from, to, ins, 0, ins.length());
	}

	@Override
	public final void finish() {
		super.finish();
		// The exit fade runs after super.finish().
		this.overridePendingTransition(0, R.anim.fadeoff);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.overridePendingTransition(R.anim.fadeon, 0);
		this.activity = this;
		// Preferences and language are loaded before the theme and layout, so the inflated views
		// use them.
		AppSettings.loadPreferences(this, -1);

		AppSettings.applyLanguage(this);

		this.darkTheme = NotificationUtils.isDarkMode(this);
		// The theme must be set before setContentView for the layout to pick it up.
		setTheme(darkTheme ? R.style.Dialog_Dark : R.style.Dialog_Light);

		this.makeStatusBarTransparent();
		this.setContentView(R.layout.window_smartselect);

		final Bundle extras = this.getIntent().getExtras();
		// Without extras there is nothing to show, so the screen closes and the rest of setup is
		// skipped.
		if (extras == null) {
			this.finish();
			return;
		}
		this.currentText = text = extras.getString("text");
		final String savedText = extras.getString("textbak");
		if (savedText != null) this.currentText = savedText;
		// Defaults to true when the extra is absent.
		this.addSpace = extras.getBoolean("addspace", true);

		if (this.currentText != null) {
			((TextView) this.findViewById(R.id.outputtext)).setText(this.currentText);
		}
		((EditText) this.findViewById(R.id.outputtext)).setOnFocusChangeListener(new FocusChangeListener(this, 1));

		gridView = findViewById(R.id.gridView1);

		final String txt = text;

		WordListAdapter adapter = new WordListAdapter();
		adapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter.items = new ArrayList<String>();

		String name = extras.getString("name");
		if (name != null) adapter.items.add(name);

		String number = extras.getString("number");
		if (number != null) {
			// A number is formatted only when isPhoneNumber accepts it; otherwise it is shown as
			// given.
			adapter.items.add(NotificationUtils.isPhoneNumber(number) ? NotificationUtils.formatPhoneNumber(number) : number);
		}

		if (txt != null) {
			// Matches an optional plus followed by runs of digits, whitespace, parentheses and
			// hyphens. Empty matches at letters are dropped by the length check. In "call +1 (555)
			// 123-4567 now", the match starting at the plus trims to "+1 (555) 123-4567".
			String pnpattern = "\\+?(\\(*\\-*(\\d|\\s|\\)*\\(*\\)*\\-*))+";
			Pattern pattern = Pattern.compile(pnpattern);
			Matcher matcher = pattern.matcher(txt);
			while (matcher.find()) {
				String match = matcher.group().trim();
				if ((match.length() > 0) && (NotificationUtils.isPhoneNumber(match))) {
					adapter.items.add(NotificationUtils.formatPhoneNumber(match));
				}
			}

			// These three tiles are added whenever text is present, placed after any phone
			// numbers.
			adapter.items.add(" ");
			adapter.items.add(".");
			adapter.items.add(",");
			// Splits on whitespace, comma and semicolon, and skips empty pieces left by
			// consecutive separators. One leading and one trailing period are then stripped:
			// "end." becomes "end" and "..." becomes ".", while a lone "." becomes empty and is
			// dropped.
			String[] words = txt.split("[\\s,;]");
			for (int i = 0; i < words.length; i++) {
				if (words[i].length() > 0) {
					words[i] = words[i].replaceAll("(\\.$)|(^\\.)", "");
					if (words[i].length() > 0) {
						adapter.items.add(words[i]);
					}
				}
			}
		}
		gridView.setAdapter(adapter);

		View mainLayout = this.findViewById(R.id.mainLayout);

		NotificationUtils.setClickListeners(mainLayout, buttonIds, this.keyListener, this.buttonListener);

		// The same darkTheme flag picks the output field's background here and the whole layout's
		// background below.
		int background = darkTheme ? R.drawable.background_item_dark : R.drawable.background_item_light;
		
		if (mainLayout != null) {
			View output = mainLayout.findViewById(R.id.outputtext);
			if (output != null) {
				output.setBackgroundResource(background);
			}
		}

		background = darkTheme ? R.drawable.background_history_dark : R.drawable.background_history_light;
		
		if (mainLayout != null) {
			mainLayout.setBackgroundResource(background);
		}
		
		gridView.setOnItemClickListener(new ItemClickListener(this, (byte) 1));

		// Set only at the end, after every view has been wired.
		this.initialized = true;
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onDestroy() {
		// Writes under the same keys that onCreate reads back.
		Intent i = this.getIntent();
		if (i != null) {
			i.putExtra("textbak", this.currentText);
			i.putExtra("addspace", this.addSpace);
		}
		super.onDestroy();
	}

}
