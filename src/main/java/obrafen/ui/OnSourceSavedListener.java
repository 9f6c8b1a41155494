package obrafen.ui;

import app.content.FilterOptions;

/**
 * Told by the EPG source editor when the user saves a source: {@code index} is the position of
 * the edited source, or -1 for a new one.
 */
public interface OnSourceSavedListener {
    void onSourceSaved(FilterOptions source, int index);
}
