package app.ui;

/**
 * Two mutable strings; either stays null until assigned.
 */
public final class NamePair {
	public String first;
	public String second;
}
