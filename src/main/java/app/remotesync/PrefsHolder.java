/*
 * Holds one AppPrefs store in a final field, with no behavior.
 */
package app.remotesync;

import app.epg.AppPrefs;

public final class PrefsHolder {
    public final AppPrefs store;

    public PrefsHolder(AppPrefs store) {
        this.store = store;
    }
}
