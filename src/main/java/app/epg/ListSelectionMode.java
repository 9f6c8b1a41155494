/*
 * Enum with a single constant, SELECTION.
 */
package app.epg;

public enum ListSelectionMode {
    SELECTION
}
