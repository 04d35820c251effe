/*
 * Holds two constant int arrays, filled once by the static initializer when the class loads; one
 * has two entries and the other has one.
 */
package app.ui;

public abstract class ThemeIds {
    public static final int[] attrIds;
    public static final int[] attrIdsAlt;
    static  {
        attrIds = new int[] {
                2130903069,
                2130903073
        };
        attrIdsAlt = new int[] {
                2130903065
        };
    }
}
