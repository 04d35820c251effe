package app.ui;

/**
 * Callback that receives a changed on/off state.
 */
public interface OnToggleCallback {

    /**
     * Called when the state has changed.
     *
     * @param checked The new state.
     */
    void onToggle(boolean checked);
}
