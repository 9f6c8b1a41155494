/*
 * Writes a channel's now-playing line into the search results once its EPG lookup settles. Mode 0
 * receives the EPG entry and any other mode receives the failure. Either way, the owning
 * SearchResultAdapter gets a description through applyChannelDescription, and the channel key
 * moves from pendingKeys to loadedKeys, so a finished lookup, successful or not, stops counting as
 * pending.
 */
package app.epg;

import android.content.Context;

import io.reactivex.rxjava3.functions.Consumer;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;

/**
 * Applique le résultat (ou l'erreur) du chargement EPG d'une chaîne dans les résultats de recherche.
 */
public final class EpgResultCallback implements Consumer {
    /**
     * Selects the branch in accept: 0 for the success consumer, anything else for the error
     * consumer.
     */
    public final int mode;
    public final SearchResultAdapter owner;
    public final String channelKey;
    public final ChaineTVEntity channel;

    public EpgResultCallback(SearchResultAdapter owner, String channelKey, ChaineTVEntity channel, int i) {
        this.mode = i;
        this.owner = owner;
        this.channelKey = channelKey;
        this.channel = channel;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                EPGEntity epg = (EPGEntity) obj;
                boolean reminderSet = epg.reminderSet;
                Context context = owner.activity;
                // A false reminderSet yields the text_en_cours string, a space and the programme
                // title; a true one yields the text_aucun_programme_en_cours string instead.
                if (!reminderSet) {
                    owner.applyChannelDescription(channelKey, channel, context.getString(R.string.text_en_cours) + " " + epg.title);
                } else {
                    owner.applyChannelDescription(channelKey, channel, context.getString(R.string.text_aucun_programme_en_cours));
                }
                owner.pendingKeys.remove(channelKey);
                owner.loadedKeys.add(channelKey);
                return;
            default:
                // The error object itself is never shown; only the generic text_erreur_epg string
                // reaches the row.
                Throwable th = (Throwable) obj;
                owner.applyChannelDescription(channelKey, channel, owner.activity.getString(R.string.text_erreur_epg));
                owner.pendingKeys.remove(channelKey);
                owner.loadedKeys.add(channelKey);
                return;
        }
    }
}
