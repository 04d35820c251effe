/*
 * Handles two style check boxes of ColorPickerDialog: mode 0 turns shadowWidth on or off, and any
 * other mode does the same for outlineWidth. Checking a box also unchecks the other box named in
 * the code (boldTextCheckBox or thinTextCheckBox), and the panels are redrawn after every change.
 */
package app.colorpicker;

import android.widget.CompoundButton;

public final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final ColorPickerDialog dialog;

    public CheckBoxListener(ColorPickerDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                ColorPickerDialog colorPickerDialog = this.dialog;
                // Widths set here are only 0 or 1; refreshPanels reads them as flags through a
                // greater-than-zero test.
                colorPickerDialog.shadowWidth = isChecked ? 1 : 0;
                if (isChecked) {
                    colorPickerDialog.boldTextCheckBox.setChecked(false);
                }
                colorPickerDialog.refreshPanels();
                return;
            default:
                ColorPickerDialog colorPickerDialog2 = this.dialog;
                colorPickerDialog2.outlineWidth = isChecked ? 1 : 0;
                if (isChecked) {
                    colorPickerDialog2.thinTextCheckBox.setChecked(false);
                }
                colorPickerDialog2.refreshPanels();
                return;
        }
    }
}
