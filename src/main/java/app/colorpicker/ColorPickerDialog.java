/*
 * Edits a text color preference made of two swatches, light and dark, each with a fill and an
 * outline color, plus border, outline and shadow settings. selectedPanel picks the swatch (0
 * light, any other value dark) and editingOutline picks fill or outline. Panel clicks switch these
 * and load the matching color into colorPicker and the hex field, while HexTextWatcher feeds typed
 * colors back through applyColor. CheckBoxListener and ColorSliderListener change the width fields
 * and call refreshPanels, which pushes them to all three panels. Pressing ok joins the colors and
 * widths into the preference value, and the save and restore pair carries state across recreation.
 */
package app.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.R;
import com.meltara.preferences.ColorPickerTextPanelView;
import com.meltara.preferences.ColorPickerTextPreference;
import com.meltara.preferences.ColorPickerView;

public final class ColorPickerDialog extends Dialog implements ColorChangeListener, View.OnClickListener {

    public ColorPickerView colorPicker;
    public ColorPickerTextPanelView darkPanel;
    public CheckBox boldTextCheckBox;
    public int borderWidth;
    public int shadowWidth;
    public int initialColor;
    public int savedColor;
    public int selectedPanel;
    public int savedOutline;
    public int outlineWidth;
    public int outlineVisible;
    public int shadowVisible;
    public boolean editingOutline;
    public EditText hexEdit;
    public SeekBar borderSeekBar;
    public ColorPickerTextPreference preference;
    public CheckBox thinTextCheckBox;
    public ColorPickerTextPanelView lightPanel;
    public View view;
    public ColorPickerTextPanelView previewPanel;
    public int borderMax;
    public int lightPanelColor;
    public int darkPanelColor;
    public int lightPanelOutline;
    public int darkPanelOutline;

    public ColorPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Without the alpha slider the top byte is masked off and six digits are written, otherwise
     * eight; for example -16711936 shows as #00FF00 in the first case and #FF00FF00 in the second.
     * A null colorPicker falls through to the eight-digit form.
     */
    public final void updateHexText(int color) {
        ColorPickerView colorPickerView = this.colorPicker;
        if (colorPickerView != null) {
            if (!colorPickerView.getAlphaSliderVisible()) {
                color &= 16777215;
            }
        }
        TextView textView = this.hexEdit;
        if (textView != null) {
            textView.setText(String.format(colorPickerView != null && !colorPickerView.getAlphaSliderVisible() ? "#%06X" : "#%08X", new Object[]{Integer.valueOf(color)}));
        }
    }

    /**
     * Sends a color to the fill or outline of the selected swatch, depending on editingOutline; in
     * outline mode previewPanel gets it too, so the preview keeps showing the selected swatch's
     * outline.
     */
    public final void applyColor(int color) {
        if (this.editingOutline) {
            if (this.selectedPanel == 0) {
                this.lightPanel.setOutlineColor(color);
            } else {
                this.darkPanel.setOutlineColor(color);
            }
            this.previewPanel.setColor(color);
        } else {
            if (this.selectedPanel == 0) {
                this.lightPanel.setColor(color);
            } else {
                this.darkPanel.setColor(color);
            }
        }
    }

    /**
     * Outline and shadow are drawn whenever their width is above 0. The light swatch is marked
     * selected only for selectedPanel 0, the dark one for every other value, and previewPanel
     * shows as selected while the outline is being edited.
     */
    public final void refreshPanels() {
        this.lightPanel.setBorderWidth(this.borderWidth);
        this.darkPanel.setBorderWidth(this.borderWidth);
        boolean darkSelected = false;
        this.darkPanel.outlineVisible = this.outlineWidth > 0;
        this.darkPanel.shadowVisible = this.shadowWidth > 0;
        this.darkPanel.invalidate();
        this.lightPanel.outlineVisible = this.outlineWidth > 0;
        this.lightPanel.shadowVisible = this.shadowWidth > 0;
        this.lightPanel.invalidate();
        this.previewPanel.outlineVisible = this.outlineWidth > 0;
        this.previewPanel.shadowVisible = this.shadowWidth > 0;
        this.previewPanel.invalidate();
        this.lightPanel.setSelected(this.selectedPanel == 0);
        if (this.selectedPanel != 0) {
            darkSelected = true;
        }
        this.darkPanel.setSelected(darkSelected);
        this.previewPanel.setSelected(this.editingOutline);
        this.previewPanel.invalidate();
    }

    @Override
    public final void onClick(View view) {
        int color;
        // Each branch picks the color to load into the picker. A swatch click selects that swatch
        // and reads its outline or fill for the current mode, while the border panel flips the
        // mode and reads the selected swatch's color for the new mode.
        switch (view.getId()) {
            case R.id.dark_color_panel:
                if (this.editingOutline) {
                    color = this.darkPanel.getOutlineColor();
                } else {
                    color = this.darkPanel.getColor();
                }
                this.selectedPanel = 1;
                break;
            case R.id.light_color_panel:
                this.selectedPanel = 0;
                if (this.editingOutline) {
                    color = this.lightPanel.getOutlineColor();
                } else {
                    color = this.lightPanel.getColor();
                }
                break;
            case R.id.border_color_panel:
                boolean wasEditingOutline = this.editingOutline;
                this.editingOutline = !wasEditingOutline;
                if (!wasEditingOutline) {
                    if (this.selectedPanel == 0) {
                        color = this.lightPanel.getOutlineColor();
                    } else {
                        color = this.darkPanel.getOutlineColor();
                    }
                } else {
                    if (this.selectedPanel == 0) {
                        color = this.lightPanel.getColor();
                    } else {
                        color = this.darkPanel.getColor();
                    }
                }
                break;
            case R.id.ok:
                ColorPickerTextPreference colorPickerTextPreference = this.preference;
                if (colorPickerTextPreference != null) {
                    // The stored value is seven fields joined by semicolons: light fill, dark
                    // fill, light outline and dark outline as hex, then outlineWidth, borderWidth
                    // and shadowWidth.
                    colorPickerTextPreference.setValue(NotificationUtils.colorToHex(this.lightPanel.getColor()) + ";" + NotificationUtils.colorToHex(this.darkPanel.getColor()) + ";" + NotificationUtils.colorToHex(this.lightPanel.getOutlineColor()) + ";" + NotificationUtils.colorToHex(this.darkPanel.getOutlineColor()) + ";" + this.outlineWidth + ";" + this.borderWidth + ";" + this.shadowWidth);
                }
                dismiss();
                // falls through
            default:
                // Unknown views, and ok after dismissing, go on with -1 as the color passed to the
                // picker and the hex field below.
                color = -1;
                break;
        }
        // previewPanel always ends up with the selected swatch's outline color, whatever view was
        // clicked.
        if (this.selectedPanel == 0) {
            this.previewPanel.setColor(this.lightPanel.getOutlineColor());
        } else {
            this.previewPanel.setColor(this.darkPanel.getOutlineColor());
        }
        this.colorPicker.setColor(color);
        updateHexText(color);
        refreshPanels();
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        // The selection comes back first, so the hex text restored by super goes to its panel.
        this.selectedPanel = bundle.getInt("panel");
        this.editingOutline = bundle.getBoolean("editing_outline");
        super.onRestoreInstanceState(bundle);
        this.borderWidth = bundle.getInt("border", this.borderWidth);
        this.darkPanel.setColor(bundle.getInt("dark_color"));
        this.lightPanel.setOutlineColor(bundle.getInt("old_outline"));
        this.darkPanel.setOutlineColor(bundle.getInt("dark_outline"));
        // This must follow the two outline colors restored just above, since it copies one of them
        // into previewPanel.
        this.previewPanel.setColor((this.selectedPanel == 0 ? this.lightPanel : this.darkPanel).getOutlineColor());
        this.lightPanel.setColor(bundle.getInt("old_color"));
        // The picker gets the color saved from colorPicker, which is kept apart from the swatch
        // colors restored above.
        this.colorPicker.updateColor(bundle.getInt("new_color"), true);
        refreshPanels();
    }

    @Override
    public final Bundle onSaveInstanceState() {
        // The keys written here are the ones onRestoreInstanceState reads; there, border falls
        // back to the current borderWidth when it is missing.
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        onSaveInstanceState.putInt("old_color", this.lightPanel.getColor());
        onSaveInstanceState.putInt("new_color", this.colorPicker.getColor());
        onSaveInstanceState.putInt("dark_color", this.darkPanel.getColor());
        onSaveInstanceState.putInt("old_outline", this.lightPanel.getOutlineColor());
        onSaveInstanceState.putInt("dark_outline", this.darkPanel.getOutlineColor());
        onSaveInstanceState.putInt("panel", this.selectedPanel);
        onSaveInstanceState.putBoolean("editing_outline", this.editingOutline);
        onSaveInstanceState.putInt("border", this.borderWidth);
        return onSaveInstanceState;
    }
}
