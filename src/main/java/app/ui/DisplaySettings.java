/*
 * Mutable holder of text display options; it has fields only and no logic.
 */
package app.ui;

public final class DisplaySettings {

	public float scale;
	public int colorIndex;
	public int lineCount;
	public boolean bold, enabled;
}
