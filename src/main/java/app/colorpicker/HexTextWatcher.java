/*
 * Keeps the dialog's hex field in the form of a # followed by hex digits and turns each valid edit
 * into a color for colorPicker and the selected swatch. lastText remembers the last accepted text
 * so that bad input can be reverted. updating stops the watcher from reacting to its own setText
 * calls.
 */
package app.colorpicker;

import android.text.Editable;
import android.text.TextWatcher;

import com.meltara.preferences.ColorPickerView;

public final class HexTextWatcher implements TextWatcher {

    public final ColorPickerDialog dialog;
    public String lastText;
    public boolean updating;
    public final boolean alphaEnabled;

    /**
     * dialog.colorPicker must already be set; the alpha setting is read once here, so later
     * changes to the slider's visibility are not seen.
     */
    public HexTextWatcher(ColorPickerDialog dialog) {
        this.dialog = dialog;
        this.lastText = "";
        ColorPickerView colorPicker = dialog.colorPicker;
        this.alphaEnabled = colorPicker.getAlphaSliderVisible();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * Replaces the text and moves the cursor by offset from where it was, or to the end when it
     * was at 0 or past the new text.
     */
    public final void setTextKeepingCursor(int offset, String str) {
        this.updating = true;
        ColorPickerDialog colorPickerDialog = this.dialog;
        int selectionStart = colorPickerDialog.hexEdit.getSelectionStart();
        colorPickerDialog.hexEdit.setText(str);
        if (selectionStart <= 0 || selectionStart > str.length()) {
            colorPickerDialog.hexEdit.setSelection(str.length());
        } else {
            colorPickerDialog.hexEdit.setSelection(selectionStart + offset);
        }
        this.updating = false;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (this.updating) {
            return;
        }
        String upperCase = editable.toString().toUpperCase();
        boolean startsWith = upperCase.startsWith("#");
        ColorPickerDialog colorPickerDialog = this.dialog;
        // Text without a leading # is rebuilt with one and the cursor is put after it, so "ff0000"
        // becomes "#FF0000". If this watcher is on hexEdit, the parse happens in the call that
        // setText triggers.
        if (!startsWith) {
            String string = "#" + upperCase.replace("#", "");
            colorPickerDialog.hexEdit.setText(string);
            colorPickerDialog.hexEdit.setSelection(1);
            return;
        }
        boolean matches = upperCase.matches("[a-fA-F0-9#]+");
        if (!matches || upperCase.length() <= 0) {
            // Rejected input brings back lastText with the cursor one step left: typing G into
            // "#12" at index 2 gives "#1G2" with cursor 3, which is restored as "#12" with cursor
            // 2.
            setTextKeepingCursor(-1, this.lastText);
            return;
        }
        this.lastText = upperCase;
        String concat = upperCase.startsWith("#") ? upperCase : "#".concat(upperCase);
        int value = 0;
        if (concat.length() > 1) {
            try {
                // Parsing as a long lets eight-digit values with the top bit set through, so
                // "FF00FF00" becomes -16711936 after the int cast. Text too long for a long falls
                // to 0, as does a lone #.
                value = (int) Long.parseLong(concat.substring(1), 16);
            } catch (Exception ignored) {
                value = 0;
            }
        }
        ColorPickerView colorPickerView = colorPickerDialog.colorPicker;
        int color = colorPickerView.getColor();
        boolean alpha = this.alphaEnabled;
        // Without the alpha slider the typed value is treated as fully opaque
        if (color != (alpha ? value : value | (-16777216))) {
            int newColor = value | (alpha ? 0 : -16777216);
            colorPickerView.setColor(newColor);
            setTextKeepingCursor(0, upperCase);
            colorPickerDialog.applyColor(newColor);
        }
    }
}
