/*
 * Pairs a key string with a summary string; it has no behaviour.
 */
package app.ui;

public final class NamePair {
	public String key;
	public String summary;
}
