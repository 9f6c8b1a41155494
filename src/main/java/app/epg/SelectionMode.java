/*
 * Single-constant enum naming one mode, SELECTION.
 */
package app.epg;

public enum SelectionMode {
    SELECTION;

    private SelectionMode() {}
}
