/*
 * Enum with a single constant, SELECTION.
 */
package app.epg;

public enum SelectionMode2 {
    SELECTION;

    SelectionMode2() {
    }
}
