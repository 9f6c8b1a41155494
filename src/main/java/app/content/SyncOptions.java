/*
 * Holds, as immutable values, four flags that choose which data categories a sync covers; toString
 * renders them and always ends with preferences=false.
 */
package app.content;

import app.epg.AppHelpers;

public final class SyncOptions {
    public final boolean playlists;
    public final boolean favorites;
    public final boolean progress;
    public final boolean history;

    public SyncOptions(boolean playlists, boolean favorites, boolean progress, boolean history) {
        this.playlists = playlists;
        this.favorites = favorites;
        this.progress = progress;
        this.history = history;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder("SyncOptions{playlists=");
        result.append(this.playlists);
        result.append(", favorites=");
        result.append(this.favorites);
        result.append(", progress=");
        result.append(this.progress);
        result.append(", history=");
        // The history flag and the closing text are handed to AppHelpers.appendBoolAndString to
        // finish the string; preferences has no field and is written as a constant false.
        return AppHelpers.appendBoolAndString(result, this.history, ", preferences=false}");
    }
}
