/*
 * Receives the ChoiceItem picked from a list; ThemeStudioActions implements it.
 */
package app.theme;

public interface SelectionCallback {
    void onSelected(ChoiceItem item);
}
