package app.ui;

import android.view.View;

import unnamed.NotificationUtils;

/**
 * The long click listener to copy the notification texts.
 */
public final class CopyLongClickListener implements View.OnLongClickListener {

	public final HistoryCursorAdapter owner;
	public final String packageName;
	public final String parentKey;
	public final String baseValue;
	public final String suffix;
	public final String tail;

	public CopyLongClickListener(HistoryCursorAdapter owner, String packageName, String parentKey, String baseValue, String suffix, String tail) {
		super();
		this.owner = owner;
		this.packageName = packageName;
		this.parentKey = parentKey;
		this.baseValue = baseValue;
		this.suffix = suffix;
		this.tail = tail;
	}

	@Override
	public final boolean onLongClick(View view) {
		String baseValue = this.baseValue;
		String parentKey;
		// When parentKey is null or starts with baseValue it is not appended later; a non-null one
		// replaces baseValue, so the longer text appears once.
		boolean parentCoversBase = (parentKey = this.parentKey) == null || baseValue == null || parentKey.startsWith(baseValue);
		if(parentKey != null && parentCoversBase) {
			// the longer text already contains the base value
			baseValue = parentKey;
		}
		// Combined through joinWithNewline in order: package name, base value, suffix, tail, then parentKey if
		// not already covered.
		String base = NotificationUtils.joinWithNewline(NotificationUtils.joinWithNewline(NotificationUtils.joinWithNewline(packageName, baseValue), suffix), tail);
		if(!parentCoversBase) {
			base = NotificationUtils.joinWithNewline(base, parentKey);
		}
		NotificationUtils.startSmartSelect(owner.history, null, base);
		return true;
	}
}
