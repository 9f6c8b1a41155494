/*
 * Holds a channel id and two key strings, then fetches the matching EPG row through the database's
 * EPG DAO when findEpg is called.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;

public final class EpgLookup {
    public final int mode;
    public final AppDatabase database;
    public final long channelId;
    public final String startKey;
    public final String endKey;

    public EpgLookup(AppDatabase db, long channelId, String startKey, String endKey, int mode) {
        this.mode = mode;
        this.database = db;
        this.channelId = channelId;
        this.startKey = startKey;
        this.endKey = endKey;
    }

    /**
     * Récupère l'entrée EPG de la chaîne pour les clés données
     */
    public final EPGEntity findEpg() {
        long channelId = this.channelId;
        String endKey = this.endKey;
        String startKey = this.startKey;
        AppDatabase database = this.database;
        switch (mode) {
            // Both branches make the same findEntry call with the same arguments, so mode does not
            // change the result.
            case 0:
            return database.epgDao().findEntry(channelId, startKey, endKey);
            default:
            return database.epgDao().findEntry(channelId, startKey, endKey);
        }
    }
}
