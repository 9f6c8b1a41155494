/*
 * Enumeration with one constant, SELECTION, and no other values.
 */
package app.zalririx;

public enum WaveSelectionType {
    SELECTION,
}
