/*
 * Reacts to seek bar changes for a target chosen by kind. Kind 0 drives the border width of a
 * ColorPickerDialog; any other kind casts the target to SeekBarLayout and does nothing further.
 * Start and stop of touch tracking are ignored for every kind.
 */
package app.colorpicker;

import android.view.KeyEvent;
import android.widget.SeekBar;

public final class ColorSliderListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public ColorSliderListener(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.kind) {
            case 0:
                ColorPickerDialog colorPickerDialog = (ColorPickerDialog) this.target;
                // Only user moves change borderWidth, yet the panels and seek bar are redrawn on
                // every progress change, including ones set from code.
                if (fromUser) {
                    colorPickerDialog.borderWidth = progress;
                }
                colorPickerDialog.refreshPanels();
                colorPickerDialog.lightPanel.invalidate();
                colorPickerDialog.darkPanel.invalidate();
                colorPickerDialog.previewPanel.invalidate();
                colorPickerDialog.borderSeekBar.invalidate();
                return;
            default:
                ((SeekBarLayout) this.target).getClass();
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }
}
