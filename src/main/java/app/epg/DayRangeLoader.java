package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.concurrent.Callable;

/**
 * Loads the programmes of a channel's guide between two EPG time keys ("yyyyMMddHHmmss Z", the
 * search card's current day) for the global search's channel card; the channel is matched by its
 * tvg-id, as EpgLoader does.
 */
public final class DayRangeLoader implements Callable<Object> {

    public final SearchResultAdapter adapter;
    public final long playlistId;
    public final ChaineTVEntity channel;
    public final String startKey;
    public final String endKey;

    public DayRangeLoader(SearchResultAdapter adapter, long playlistId, ChaineTVEntity channel, String startKey, String endKey) {
        this.adapter = adapter;
        this.playlistId = playlistId;
        this.channel = channel;
        this.startKey = startKey;
        this.endKey = endKey;
    }

    @Override
    public Object call() {
        return adapter.database.epgDao().findByChannelAndRange(playlistId, channel.tvgId, startKey, endKey);
    }
}
