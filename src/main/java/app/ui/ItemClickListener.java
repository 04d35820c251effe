/*
 * Handles list item clicks for two screens, chosen by mode. Mode 0 toggles the pinned flag of an
 * AppEntry on SelectApplications, first unpinning all other entries when single selection is on,
 * then refreshes the adapter. Any other mode treats the activity as SmartSelect. There, the first
 * click after initialization replaces the output text with the tapped word, and each later click
 * appends the word, with a leading space when that is enabled and the text is not empty.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.SelectApplications;
import com.meltara.notificationbutton.SmartSelect;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Activity activity;
    public final int mode;

    public ItemClickListener(final Activity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
        switch (mode) {
            default: {
                SmartSelect target = (SmartSelect) this.activity;
                final  WordListAdapter adapter = (WordListAdapter) target.gridView.getAdapter();
                // initialized marks the first click. It is cleared here so every later click takes
                // the append branch.
                if (target.initialized) {
                    final String text = (String) adapter.items.get(position);
                    if (text != null) {
                        final EditText outputText = target.findViewById(R.id.outputtext);
                        outputText.setText(text);
                        // Puts the cursor at the end of the replaced text.
                        outputText.setSelection(text.length());
                    }
                    target.initialized = false;
                } else {
                    android.widget.EditText outputtextview = target.findViewById(R.id.outputtext);
                    String outputtext = outputtextview.getText().toString();
                    // currentText is synced with the field's shown text before any insertText
                    // call.
                    target.currentText = outputtext;
                    // Example: with output "hello" and addSpace true, tapping "world" inserts " "
                    // and then "world". With an empty output no space is inserted.
                    if (target.addSpace && outputtext.length() > 0) {
                        target.insertText(" ");
                    }

                    target.insertText((String) adapter.items.get(position));
                }
            }
            break;
            case 0: {
            final SelectApplications target = (SelectApplications) this.activity;

            final AppEntry entry = (AppEntry) l.getItemAtPosition(position);
            if (entry != null) {
                // Single selection clears every other pin first, so at most one item stays pinned.
                if (target.singleSelection) {
                    if (target.entries != null) {
                        int i = 0;
                        for (final Object item : target.entries) {
                            final AppEntry entry2 = (AppEntry) item;
                            if (entry2.pinned && entry2 != entry) {
                                entry2.pinned = false;
                            }
                            i++;
                        }
                    }
                }
                // Toggles the clicked entry. With single selection the others were already
                // cleared, so a second click on the pinned entry leaves nothing pinned.
                if (entry.pinned) {
                    entry.pinned = false;
                } else {
                    entry.pinned = true;
                }
                // Refreshes the list so the pin changes show.
                if (target.appsAdapter != null) target.appsAdapter.notifyDataSetChanged();
            }
        }
        break;
        }}

}
