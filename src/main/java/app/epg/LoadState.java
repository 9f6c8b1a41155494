/*
 * Pairs a loaded flag with an EPG entry whose payload starts non-null.
 */
package app.epg;

import app.content.EpgEntry;

public final class LoadState {
    public boolean loaded;

    public EpgEntry payload = new EpgEntry();
}
