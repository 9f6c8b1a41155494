/*
 * Resolves a channel's logo URL and display name from the database for one cache key, then hands
 * the result to the UI. The lookup first tries a query scoped by playlist id, stream id and name,
 * then falls back to a name-only query. A miss or any exception becomes an empty pair, so every
 * run still caches a value for the key. The result goes into the presenter's cache, the key is
 * dropped from pendingKeys, and a PlaybackTracker (action 7) is posted to the holder's item view.
 * Each shared collection is touched only under its own lock.
 */
package app.epg;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.PlaybackTracker;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;

public final class ChannelLookupTask implements Runnable {
    public final ChannelFocusPresenter owner;
    public final String channelName;
    public final long playlistId;
    public final long streamId;
    public final String key;
    public final ChannelItemViewHolder holder;
    public final String groupTitle;
    public final String extra;
    /**
     * The epg and logo arguments are stored as groupTitle and extra; run passes them unchanged to
     * the posted PlaybackTracker.
     */
    public ChannelLookupTask(ChannelFocusPresenter owner, String name, long playlistId, long streamId, String key, ChannelItemViewHolder holder, String epg, String logo) {
              this.owner = owner;
        channelName = name;
        this.playlistId = playlistId;
        this.streamId = streamId;
        this.key = key;
        this.holder = holder;
        groupTitle = epg;
        extra = logo;
    }

    @Override
    public final void run() {
              ChannelFocusPresenter presenter = owner;
        String name = channelName;
        long playlist = playlistId;
        long stream = streamId;
        String cacheKey = key;
        RecyclerView.ViewHolder viewHolder = holder;
        String title = groupTitle;
        String extraValue = extra;
        AppDatabase database = presenter.database;
        StringPair2 result;
        ChaineTVEntity entity = null;
        try {
            // The scoped query runs only when both ids are positive; a zero or negative id goes
            // straight to the name-only lookup, as does a scoped query that finds nothing.
            if (playlist > 0L && stream > 0L) {
                entity = database.chaineTVDao().findByIdsAndKey(playlist, stream, name);
            }
            if (entity == null) {
                entity = database.chaineTVDao().findByKey(name);
            }
            if (entity == null) {
                result = new StringPair2(null, null);
            } else {
                String displayName = entity.getDisplayName();
                // A null or empty stored display name is replaced by formatChannelName applied to
                // the entity's raw name, so the label reflects the raw name whenever no display
                // name is stored.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = ChannelFocusPresenter.formatChannelName(entity.name);
                }
                result = new StringPair2(entity.logoUrl, displayName);
            }
        }
        catch (Exception e) {
            // The failure path still produces a pair, so the steps below always cache a value and
            // clear the pending key even when the query throws.
            result = new StringPair2(null, null);
        }
        // The cache is written before the key leaves pendingKeys, so the key is never absent from
        // both collections at the same moment.
        Object cacheLock = presenter.cache;
        synchronized (cacheLock) {
            presenter.cache.put(cacheKey, result);
        }
        Object pendingLock = presenter.pendingKeys;
        synchronized (pendingLock) {
            presenter.pendingKeys.remove(cacheKey);
        }
        // Posting to itemView runs the tracker on the view's UI thread after this background work,
        // carrying the result, the holder and the two pass-through strings.
        viewHolder.itemView.post(new PlaybackTracker(presenter, viewHolder, title, result, extraValue, 7));
    }
}
