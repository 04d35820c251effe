/*
 * Callback contract through which a chosen colour is passed on as one packed int.
 */
package app.colorpicker;

/**
 * Told by ColorPickerView of each colour the user picks.
 */
public interface ColorChangeListener {
    void applyColor(int color);
}
