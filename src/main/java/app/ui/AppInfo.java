package app.ui;

/**
 * Mutable holder for one package, its display label and a selection flag.
 */
public final class AppInfo {
	public String packageName;
	public String label;
	public boolean selected;
}
