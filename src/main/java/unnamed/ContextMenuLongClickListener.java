/*
 * Long-press listener that opens the view's context menu unless mode is 0; in both cases it
 * returns false, leaving the event unconsumed.
 */
package unnamed;

import android.view.View;

public final class ContextMenuLongClickListener implements View.OnLongClickListener {
	
	public final byte mode;
	
	public ContextMenuLongClickListener(byte modeParam) {
		mode = modeParam;
	}
	
    @Override
	public boolean onLongClick(View v) {
		switch (this.mode) {
		case 0:
			return false;
		default:
			v.showContextMenu();
			return false;
        }
	}

}
