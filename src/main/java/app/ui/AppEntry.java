/*
 * Bare mutable record whose public fields callers read and set directly.
 */
package app.ui;

/**
 * Plain data holder; text and label start null, pinned false.
 */
public final class AppEntry {

	public String text;
	public String label;
	public boolean pinned;
}
