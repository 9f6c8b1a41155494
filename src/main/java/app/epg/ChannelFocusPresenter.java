/*
 * Binds the cards of one global search section row, and refreshes one card when a film, series or
 * channel favorite changes. Each bind sets the title, an optional playlist label, any size
 * overrides and the click, long-click and focus callbacks, then picks the image and subtitle from
 * what the hit links to. A programme card gets its channel's logo and name, and a film, series or
 * channel card gets its group name. Those come from screen hints, from caches shared across binds,
 * or from a task queued on LOOKUPS. A pending set per lookup kind means only the first bind of a
 * key queues a task, and bindProgram and bindGroupName only apply a result while the holder's
 * boundKey still matches.
 */
package app.epg;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.PlaybackTracker;
import app.callbacks.ItemCallback;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Card adapter of one global search section row. Programme cards get their channel's logo and
 * name, and other cards their group name, from background lookups that are cached per key.
 */
public final class ChannelFocusPresenter extends RecyclerView.Adapter<ChannelItemViewHolder> {
    /** A leading country/provider tag such as "FR | " in a channel name. */
    public static final Pattern TAG_PREFIX = Pattern.compile("^\\s*[A-Za-z]{2,4}\\s*[|:]\\s*");
    /**
     * Static, so every instance of this adapter shares it. At most two lookups run at once and
     * later tasks wait in the queue.
     */
    public static final ExecutorService LOOKUPS = Executors.newFixedThreadPool(2);

    public final BaseActivity activity;
    public final ItemCallback callback;
    public final AppDatabase database;
    /**
     * Untyped list. Entries are usually SearchHit, but any other object is accepted and shown with
     * its toString as the title and a grey image.
     */
    public final ArrayList items = new ArrayList();
    /** Channel lookups by key: (logo url, display name). */
    public final HashMap<String, StringPair2> cache = new HashMap<>();
    /**
     * Cache keys (playlistId:channelKey) whose lookup has already been queued. A key is only
     * queued when add returns true here, so repeated binds of the same channel start just one
     * task.
     */
    public final HashSet<String> pendingKeys = new HashSet<>();
    /**
     * Same gate for group-name lookups, keyed by group id.
     */
    public final HashSet<Long> pendingGroupIds = new HashSet<>();
    public final HashMap<Long, String> groupNameCache = new HashMap<>();
    /**
     * Keyed by playlist id, which must be a boxed Long because hit.playlistId is used as the key.
     * The value's toString is the card's playlist label.
     */
    public final HashMap<Object, Object> navigationHints = new HashMap<>();
    /**
     * Keyed by group id as a Long. A hinted name wins over both the cache and a lookup.
     */
    public final HashMap<Object, Object> playbackHints = new HashMap<>();
    /** Results of several playlists: each card names its playlist. */
    public boolean muted;
    /** Title-only cards. */
    public boolean compact;
    /** Card width in px (0 keeps the layout's). */
    public int lastIndex;
    /** Card height in px (0 keeps the layout's). */
    public int lastOffset;

    public ChannelFocusPresenter(BaseActivity activity, ItemCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.database = AppDatabase.getInstance(activity);
    }

    /** Trimmed text, or null when blank. */
    public static String normalize(String value) {
        // Example: "  " gives null, and " News " gives "News".
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** The channel name as shown on a card, without a leading tag such as "FR | ". */
    public static String formatChannelName(String name) {
        String normalized = normalize(name);
        if (normalized == null) return null;
        // Example: "FR | TF1" gives "TF1". For "ABC:" the tag consumes the whole text and leaves
        // "", so the untrimmed-tag text "ABC:" is returned instead.
        String stripped = TAG_PREFIX.matcher(normalized).replaceFirst("").trim();
        return stripped.isEmpty() ? normalized : stripped;
    }

    /** Shows a channel lookup on a programme card, unless the holder now shows another item. */
    public static void bindProgram(ChannelItemViewHolder holder, String key, StringPair2 channel, String fallbackLogo) {
        // A lookup can finish after the recycled holder was rebound to another item; this check
        // drops such results. A null key never matches.
        if (key == null || !key.equals(holder.boundKey)) return;
        // With no channel name, the subtitle stays as onBindViewHolder left it: cleared and
        // hidden.
        if (channel != null && !TextUtils.isEmpty(channel.second)) {
            holder.subtitleView.setText(channel.second);
            holder.subtitleView.setVisibility(View.VISIBLE);
        }
        // A channel without a logo falls back to the hit's own image URL.
        String logo = channel != null && !TextUtils.isEmpty(channel.first) ? channel.first : fallbackLogo;
        loadImage(holder, logo);
    }

    /** Shows a group name (or the fallback text) on a card, unless the holder now shows another item. */
    public static void bindGroupName(ChannelItemViewHolder holder, String key, String groupName, String fallback) {
        if (key == null || !key.equals(holder.boundKey)) return;
        String text = !TextUtils.isEmpty(groupName) ? groupName : fallback;
        holder.subtitleView.setText(text);
        // The subtitle is hidden when both the group name and the fallback are empty.
        holder.subtitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static void loadImage(ChannelItemViewHolder holder, String url) {
        // An empty or null URL gets a plain grey fill, and no Glide request is made.
        if (TextUtils.isEmpty(url)) {
            holder.imageView.setImageResource(android.R.color.darker_gray);
            return;
        }
        Glide.with(holder.imageView).load(url).placeholder(android.R.color.darker_gray).into(holder.imageView);
    }

    public void setNavigationHints(Map hints) {
        // The map is replaced as a whole, and every card is rebound so the playlist labels follow
        // the new hints.
        navigationHints.clear();
        if (hints != null) navigationHints.putAll(hints);
        notifyDataSetChanged();
    }

    public void setPlaybackHints(HashMap hints) {
        playbackHints.clear();
        if (hints != null) playbackHints.putAll(hints);
        notifyDataSetChanged();
    }

    /**
     * Entries are copied into this adapter's own list. Passing null clears the row.
     */
    public void submitItems(List newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChannelItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_global_search_card, parent, false);
        return new ChannelItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelItemViewHolder holder, int position) {
        Object item = items.get(position);
        holder.item = item;
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Width and height overrides apply separately. When both are 0 the layout's params are
        // left untouched.
        if (params != null && (lastIndex > 0 || lastOffset > 0)) {
            if (lastIndex > 0) params.width = lastIndex;
            if (lastOffset > 0) params.height = lastOffset;
            holder.itemView.setLayoutParams(params);
        }
        // The listeners read holder.item when the event fires, so a recycled holder always reports
        // the item it currently shows.
        holder.itemView.setOnClickListener(v -> callback.onItemClick(v, holder.item));
        holder.itemView.setOnLongClickListener(v -> callback.onItemLongClick(v, holder.item));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> callback.onItemFocusChange(v, holder.item, hasFocus));

        SearchHit hit = item instanceof SearchHit ? (SearchHit) item : null;
        // Example: a hit of type FILM, playlist 3 and id 42 gets the key "FILM:3:42". A non-hit
        // item is keyed by its toString.
        String key = hit != null ? hit.type + ":" + hit.playlistId + ":" + hit.id : String.valueOf(item);
        holder.boundKey = key;
        holder.titleView.setText(hit != null ? hit.title : String.valueOf(item));
        // The subtitle is cleared before any lookup, so a recycled card never shows the previous
        // item's subtitle while waiting.
        holder.subtitleView.setText(null);
        holder.subtitleView.setVisibility(View.GONE);

        Object playlistName = hit != null ? navigationHints.get(hit.playlistId) : null;
        // The playlist label appears only when muted is set, cards are not compact, and a hint
        // exists for the hit's playlist.
        boolean showPlaylist = muted && !compact && playlistName != null;
        holder.playlistView.setText(showPlaylist ? playlistName.toString() : null);
        holder.playlistView.setVisibility(showPlaylist ? View.VISIBLE : View.GONE);

        if (hit == null) {
            loadImage(holder, null);
            return;
        }
        // The linked entity is preferred; the payload is used only when linked is null.
        Object linked = hit.linked != null ? hit.linked : hit.payload;
        if (linked instanceof EPGEntity) {
            bindChannelOfProgram(holder, hit, (EPGEntity) linked, key);
            return;
        }
        loadImage(holder, hit.imageUrl);
        // Compact cards stop after the title and image: no group lookup is made.
        if (compact) return;
        Long groupId = null;
        if (linked instanceof FilmEntity) groupId = ((FilmEntity) linked).groupId;
        else if (linked instanceof SerieEntity) groupId = ((SerieEntity) linked).groupId;
        else if (linked instanceof ChaineTVEntity) groupId = ((ChaineTVEntity) linked).groupId;
        // No group id was found for the linked object, so only the hit's own subtitle is shown.
        if (groupId == null) {
            bindGroupName(holder, key, null, hit.subtitle);
            return;
        }
        bindGroup(holder, groupId, key, hit.subtitle);
    }

    /** Group name from the screen's hints, the cache, or a background lookup (PlaybackTracker mode 8). */
    public void bindGroup(ChannelItemViewHolder holder, long groupId, String key, String fallback) {
        // The primitive groupId is autoboxed to Long here, so hint maps must use Long keys.
        Object hinted = playbackHints.get(groupId);
        if (hinted != null) {
            bindGroupName(holder, key, hinted.toString(), fallback);
            return;
        }
        String cached;
        // Each access to a shared map or set is synchronized on that same object, so access from
        // the lookup threads must use the same lock.
        synchronized (groupNameCache) {
            cached = groupNameCache.get(groupId);
        }
        if (cached != null) {
            bindGroupName(holder, key, cached, fallback);
            return;
        }
        // The fallback is shown at once and stays until a result for this key is bound.
        bindGroupName(holder, key, null, fallback);
        boolean start;
        synchronized (pendingGroupIds) {
            start = pendingGroupIds.add(groupId);
        }
        // Only the bind that first added the id queues a task. Later binds of the same group show
        // the fallback until a name is cached.
        if (start) {
            LOOKUPS.execute(new PlaybackTracker(this, groupId, holder, key, fallback, 8));
        }
    }

    /** Programme cards show the channel's logo and name, looked up once per channel (ChannelLookupTask). */
    public void bindChannelOfProgram(ChannelItemViewHolder holder, SearchHit hit, EPGEntity program, String key) {
        // A non-blank channelKey is used exactly as stored, without trimming. Otherwise the
        // programme's channel field is used, and that may be null.
        String channelKey = normalize(program.channelKey) != null ? program.channelKey : program.channel;
        if (channelKey == null) {
            loadImage(holder, hit.imageUrl);
            return;
        }
        // The playlist id is part of the key because the same channel key can appear in several
        // playlists. Example: playlist 7 and key "tf1.fr" give "7:tf1.fr".
        String cacheKey = hit.playlistId + ":" + channelKey;
        StringPair2 cached;
        synchronized (cache) {
            cached = cache.get(cacheKey);
        }
        if (cached != null) {
            bindProgram(holder, key, cached, hit.imageUrl);
            return;
        }
        // The hit's image is shown while the lookup runs, the same fallback bindProgram uses when
        // no logo is found.
        loadImage(holder, hit.imageUrl);
        boolean start;
        synchronized (pendingKeys) {
            start = pendingKeys.add(cacheKey);
        }
        if (start) {
            LOOKUPS.execute(new ChannelLookupTask(this, channelKey, hit.playlistId, 0L, cacheKey, holder, key, hit.imageUrl));
        }
    }

    // ---- w3-4: favorite changes from the global search screen (GlobalSearchAdapter, GlobalSearchObserver)

    /**
     * The same matching as SearchResultAdapter's updaters: a -1 user or playlist id matches any
     * copy, and only the first matching card is rebound. These cards show no star, so the rebind
     * is all a change needs.
     */
    public void updateFilmFavorite(long userId, int filmId, long playlistId, boolean isFavorite) {
        // Scans the items in order and stops at the first card that passes the id check.
        for (int i = 0; i < items.size(); i++) {
            Object linked = linkedAt(i);
            if (linked instanceof FilmEntity && ((FilmEntity) linked).id == filmId) {
                FilmEntity film = (FilmEntity) linked;
                if (userId != -1 && playlistId != -1 && (film.startTime != userId || film.endTime != playlistId)) continue;
                // notifyItemChanged reruns onBindViewHolder for that one position only.
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void updateSerieFavorite(long userId, int serieId, long playlistId, boolean isFavorite) {
        for (int i = 0; i < items.size(); i++) {
            Object linked = linkedAt(i);
            if (linked instanceof SerieEntity && ((SerieEntity) linked).localId == serieId) {
                SerieEntity serie = (SerieEntity) linked;
                if (userId != -1 && playlistId != -1 && (serie.createdAt != userId || serie.updatedAt != playlistId)) continue;
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void updateChannelFavorite(long userId, int channelId, long playlistId, boolean isFavorite) {
        for (int i = 0; i < items.size(); i++) {
            Object linked = linkedAt(i);
            if (linked instanceof ChaineTVEntity && ((ChaineTVEntity) linked).channelId == channelId) {
                ChaineTVEntity channel = (ChaineTVEntity) linked;
                if (userId != -1 && playlistId != -1 && (channel.playlistId != userId || channel.position != playlistId)) continue;
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * For a SearchHit this returns only linked, with no fallback to payload, unlike
     * onBindViewHolder. Any other item is returned as it is.
     */
    private Object linkedAt(int position) {
        Object item = items.get(position);
        return item instanceof SearchHit ? ((SearchHit) item).linked : item;
    }
}
