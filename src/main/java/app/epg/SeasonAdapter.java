/*
 * Shows a series' seasons as rows sorted by season number and drives one shared episode list in
 * the hosting activity. The constructor copies the season-to-episodes map and sorts its keys into
 * seasons, and each row's stable id is its season number. The first time position 0 is bound with
 * no season selected, that season becomes selected and expanded, its episodes are loaded through
 * updateEpisodes, and the season listener is told. updateEpisodes builds one EpisodeAdapter on its
 * first call and reuses it after that, passing only changed rows by diffing the old and new
 * episode lists and season image. Listeners should be set before that first load, because the
 * click listener is handed over only when the EpisodeAdapter is created.
 */
package app.epg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.color.ColorBlender;
import app.theme.ThemeColors;
import app.util.AppUtils;
import app.util.TextScaleConfig;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SeasonAdapter extends RecyclerView.Adapter {

    /**
     * Passed to the EpisodeAdapter only when updateEpisodes creates it, so a later change does not
     * reach an existing adapter.
     */
    public EpisodeClickListener episodeClickListener;
    /**
     * Applied to the episode adapter again on every non-empty updateEpisodes call.
     */
    public EpisodeFocusListener episodeFocusListener;
    public SeasonSelectedHandler seasonSelectedListener;
    /**
     * Keys are Integer season numbers (onBindViewHolder looks them up by int) and values are
     * episode lists.
     */
    public final HashMap episodesBySeason;
    /**
     * Sorted ascending in the constructor, so row position follows season order.
     */
    public final ArrayList seasons;
    public EpisodeAdapter episodeAdapter;
    public String fallbackCover;
    public HashMap extraInfo;
    /**
     * A value of -1 means no season is chosen yet, and onBindViewHolder uses that to detect the
     * first bind.
     */
    public int selectedSeason;
    public final HashMap expandedSeasons;
    /**
     * Per-season cover strings. Each is run through extractFirstUrl before use, with fallbackCover
     * tried when that gives null.
     */
    public final HashMap seasonCovers;
    /**
     * Set only when updateEpisodes actually shows a non-empty list.
     */
    public int loadedSeason;
    public RecyclerView recyclerView;
    public final SerieDetailsActivity activity;

    public SeasonAdapter(SerieDetailsActivity activity, Map episodesBySeason, String fallbackCover, HashMap extraInfo) {
        HashMap hashMap = new HashMap();
        this.episodesBySeason = hashMap;
        ArrayList arrayList = new ArrayList();
        this.seasons = arrayList;
        this.selectedSeason = -1;
        this.expandedSeasons = new HashMap();
        this.seasonCovers = new HashMap();
        this.loadedSeason = -1;
        this.activity = activity;
        this.fallbackCover = fallbackCover;
        // The extra info is copied, so later changes to the caller's map do not reach this
        // adapter. A null map here would throw, unlike setExtraInfo.
        this.extraInfo = new HashMap(extraInfo);
        if (episodesBySeason != null) {
            hashMap.putAll(episodesBySeason);
        }
        arrayList.clear();
        arrayList.addAll(hashMap.keySet());
        // Natural Integer order, so seasons keyed 1, 2 and 10 become rows in that order, not in
        // string order.
        Collections.sort(arrayList);
        // getItemId returns the season number, which lets RecyclerView keep views matched to their
        // season across changes.
        this.setHasStableIds(true);
    }

    /**
     * Returns the first http or https URL found in a raw value that may be a JSON array text with
     * escaped slashes, quotes and brackets. It returns null for null input or when no URL is
     * found.
     */
    public static String extractFirstUrl(String rawUrl) {
        if (rawUrl == null) {
            return null;
        }
        String cleanedUrl = rawUrl.replace("\\/", "/").replace("[", "").replace("]", "").replace("\"", "").trim();
        if (cleanedUrl.contains(",")) {
            String[] parts = cleanedUrl.split(",");
            int i = 0;
            while (i < parts.length) {
                String part;
                part = parts[i] != null ? parts[i].trim() : "";
                if (part.startsWith("http://") || part.startsWith("https://")) {
                    return part;
                }
                i++;
            }
        }
        if (cleanedUrl.startsWith("http://") || cleanedUrl.startsWith("https://")) {
            return cleanedUrl;
        }
        // Last resort for text with a URL inside it. The match stops at whitespace, a comma, a
        // closing bracket or a quote.
        Matcher m = Pattern.compile("(https?://[^\\s,\\]\"]+)").matcher(cleanedUrl);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    // Rounded rectangle with an optional stroke; sizes are in dp.
    public final GradientDrawable roundedBackground(int fillColor, int cornerCol, int strokeWidthDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        SerieDetailsActivity ctx = this.activity;
        // The corner radius is a fixed 4dp whatever the arguments are. At density 2.0 this gives 8
        // px.
        drawable.setCornerRadius(Math.round(4 * ctx.getResources().getDisplayMetrics().density));
        drawable.setColor(fillColor);
        // cornerCol is the stroke colour. A stroke is added only for a positive width and a colour
        // that is not fully transparent, so roundedBackground(0, 0, 0) gives a transparent,
        // borderless shape.
        if (strokeWidthDp > 0 && Color.alpha(cornerCol) > 0) {
            float density = ctx.getResources().getDisplayMetrics().density;
            drawable.setStroke(Math.round(strokeWidthDp * density), cornerCol);
        }
        return drawable;
    }

    public final int indexOfSeason(int season) {
        // The int is autoboxed to Integer, so this finds the season's row position, or -1 when
        // that season is absent.
        return this.seasons.indexOf(season);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SerieDetailsActivity activity = this.activity;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.item_season, parent, false);
        int cardMask = ThemeColors.resolveThemeColor(R.attr.waveColorAccent, activity);
        int cardSelected = ThemeColors.resolveThemeColor(R.attr.waveColorAccentSecondary, activity);
        int opaqueFromColor = ThemeColors.resolveThemeColor(R.attr.waveColorAccent_dark, activity);
        int cardColor = ThemeColors.resolveThemeColor(R.attr.waveColorGlassBackground, activity);
        int cardFocusedColor = ThemeColors.resolveThemeColor(R.attr.waveColorGlassFocused, activity);
        int stateSelected = ThemeColors.resolveThemeColor(R.attr.waveColorCardSelected, activity);
        int stateFocusBorder = ThemeColors.resolveThemeColor(R.attr.waveColorSettingsFocusBorder, activity);
        float af = 0.1f;
        // Each derived colour mixes two theme colours with the given fraction, and the results
        // feed the state backgrounds below.
        int focusFillColor = ColorBlender.blend(af, stateSelected, opaqueFromColor);
        float af2 = 0.34f;
        int toColorInt = ColorBlender.blend(af2, cardSelected, cardMask);
        float af3 = 0.18f;
        int mc = ColorBlender.blend(af3, cardFocusedColor, cardMask);
        float af4 = 0.34f;
        int gc = ColorBlender.blend(af4, cardFocusedColor, cardMask);
        float af5 = 0.22f;
        int cc = ColorBlender.blend(af5, cardColor, cardMask);
        float af6 = 0.6f;
        int dc = ColorBlender.blend(af6, stateFocusBorder, cardMask);
        // StateListDrawable uses the first state set that matches. That is why focused plus
        // selected/activated comes before the single-state entries, and the wildcard comes last as
        // the default.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected}, this.roundedBackground(gc, stateFocusBorder, 2));
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_activated}, this.roundedBackground(gc, stateFocusBorder, 2));
        // Pressed is checked before selected, so a pressed selected row shows the pressed style.
        drawable.addState(new int[]{android.R.attr.state_pressed}, this.roundedBackground(cc, dc, 1));
        drawable.addState(new int[]{android.R.attr.state_selected}, this.roundedBackground(focusFillColor, toColorInt, 1));
        drawable.addState(new int[]{android.R.attr.state_activated}, this.roundedBackground(focusFillColor, toColorInt, 1));
        drawable.addState(new int[]{android.R.attr.state_focused}, this.roundedBackground(mc, stateFocusBorder, 2));
        // Rows in no special state get a transparent background with no border.
        drawable.addState(StateSet.WILD_CARD, this.roundedBackground(0, 0, 0));
        rootView.setBackground(drawable);
        ChannelViewHolder holder = new ChannelViewHolder(rootView);
        holder.titleView = rootView.findViewById(R.id.tvSeasonTitle);
        holder.subtitleView = rootView.findViewById(R.id.tvEpisodeCount);
        holder.logoView = rootView.findViewById(R.id.btnExpandSeason);
        RecyclerView rvSeason = rootView.findViewById(R.id.rvEpisodes);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        int seasonNumber = (int) this.seasons.get(position);
        Context context = this.activity;
        String seasonLabel = context.getString(R.string.text_saison_format, seasonNumber);
        List episodes = (List) this.episodesBySeason.get(seasonNumber);
        // A season key with a null list shows zero episodes instead of failing.
        int episodeCount = episodes != null ? episodes.size() : 0;
        String episodeCountLabel = context.getString(R.string.text_episodes_format, episodeCount);
        vh.titleView.setText(seasonLabel);
        vh.subtitleView.setText(episodeCountLabel);
        TextScaleConfig scaleConfig = AppUtils.getUiTextSize(context);
        AppUtils.applyScaledTextSizeFromConfig(vh.titleView, scaleConfig, 2);
        AppUtils.applyScaledTextSizeFromConfig(vh.subtitleView, scaleConfig, 4);
        vh.logoView.setVisibility(View.GONE);
        // True only when position 0 is bound and nothing is selected yet. Setting selectedSeason
        // at once stops later binds from firing this again.
        boolean isFirstBind = position == 0 && this.selectedSeason == -1;
        if (isFirstBind) {
            this.selectedSeason = seasonNumber;
            this.expandedSeasons.put(seasonNumber, true);
        }
        boolean isSelected = seasonNumber == this.selectedSeason;
        // Selected and activated are set together so either state entry in the background drawable
        // matches. Combined with focus, this gives the focused-and-selected style.
        vh.itemView.setSelected(isSelected);
        vh.itemView.setActivated(isSelected);
        vh.titleView.setSelected(isSelected);
        vh.titleView.setActivated(isSelected);
        vh.itemView.setOnClickListener(new ItemClickListener(this, seasonNumber, vh, episodes, 0));
        if (isFirstBind) {
            // Loads the default season's episodes into the activity's list on first display,
            // before the listener is told which season is current.
            this.updateEpisodes(seasonNumber, episodes);
            SeasonSelectedHandler listener = this.seasonSelectedListener;
            if (listener != null) {
                listener.onSeasonSelected(seasonNumber);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.seasons.size();
    }

    @Override
    public final long getItemId(int position) {
        // Positions outside the list give -1, the same value as RecyclerView.NO_ID.
        return position >= 0 && position < this.seasons.size()
                ? (long) ((Integer) this.seasons.get(position))
                : -1L;
    }

    public final void setExtraInfo(Map newInfo) {
        // A null map becomes an empty map. A non-null one is copied, and the episode adapter then
        // receives this same copy.
        this.extraInfo = newInfo != null ? new HashMap(newInfo) : new HashMap();
        if (this.episodeAdapter != null) {
            this.episodeAdapter.progressMap = this.extraInfo;
        }
    }

    public final void updateEpisodes(int season, List newEpisodes) {
        SerieDetailsActivity activity = this.activity;
        // The episode list belongs to the activity layout, not to a season row, so all seasons
        // share one list. The method does nothing if the layout has no such view.
        RecyclerView rv = activity.findViewById(R.id.rvEpisodes);
        if (rv == null) {
            return;
        }
        // A null or empty season hides the episode list and leaves the adapter and loadedSeason
        // unchanged.
        if (newEpisodes != null && !newEpisodes.isEmpty()) {
            // Sorting a copy leaves the caller's list, which is also stored in episodesBySeason,
            // in its original order.
            ArrayList episodesCopy = new ArrayList(newEpisodes);
            episodesCopy.sort(new androidx.media3.datasource.cache.a_2(18));
            // The episode adapter gets its own copy of extraInfo on this path.
            HashMap seriePosters = new HashMap(this.extraInfo);
            String seasonCoverEnc = (String) this.seasonCovers.get(season);
            String seasonCoverUrl = extractFirstUrl(seasonCoverEnc);
            // The season's own cover comes first. fallbackCover is used only when the season cover
            // yields no URL.
            if (seasonCoverUrl == null) {
                String fallbackEnc = this.fallbackCover;
                seasonCoverUrl = extractFirstUrl(fallbackEnc);
            }
            String backdropUrl = null;
            String posterUrl = null;
            if (activity != null && activity.serie != null) {
                // URLs taken from the serie's originalTitle and group fields become the adapter's
                // backdropUrl and posterUrl. They stay null when the activity has no serie.
                backdropUrl = extractFirstUrl(activity.serie.originalTitle);
                posterUrl = extractFirstUrl(activity.serie.group);
            }
            EpisodeAdapter adapter = this.episodeAdapter;
            if (adapter == null) {
                adapter = new EpisodeAdapter(this.episodeClickListener, seriePosters, backdropUrl, posterUrl);
                this.episodeAdapter = adapter;
            } else {
                adapter.progressMap = seriePosters;
                adapter.backdropUrl = backdropUrl;
                adapter.posterUrl = posterUrl;
            }
            EpisodeFocusListener listener = this.episodeFocusListener;
            if (listener != null) {
                adapter.setOnEpisodeFocusListener(listener);
            }
            ArrayList combinedAdapterList = new ArrayList(episodesCopy);
            String newSeasonImage;
            // An empty URL is turned into null, so an empty value and a missing one compare as
            // equal.
            if (seasonCoverUrl == null || !seasonCoverUrl.isEmpty()) {
                newSeasonImage = seasonCoverUrl;
            } else {
                newSeasonImage = null;
            }
            // When both the list contents and the image are unchanged, no updates are sent, so
            // repeated calls for the same season do not redraw rows.
            boolean sameEps = adapter.episodes != null && adapter.episodes.equals(combinedAdapterList);
            boolean sameImage = Objects.equals(adapter.seasonImage, newSeasonImage);
            if (!sameEps || !sameImage) {
                // The old list is copied before it is replaced, so the diff compares against the
                // previous contents.
                List oldEpisodes = adapter.episodes != null
                        ? new ArrayList(adapter.episodes) : Collections.emptyList();
                String oldSeasonImage = adapter.seasonImage;
                adapter.episodes = combinedAdapterList;
                adapter.seasonImage = newSeasonImage;
                // Dispatch only the changed rows to the episode adapter (no move detection)
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChannelDiffCallback(oldEpisodes, oldSeasonImage, combinedAdapterList, newSeasonImage), false);
                diffResult.dispatchUpdatesTo(adapter);
            }
            // An existing StickyLinearLayoutManager is reused. Any other layout manager is
            // replaced.
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            StickyLinearLayoutManager stickyLayoutManager;
            if (lm instanceof StickyLinearLayoutManager) {
                stickyLayoutManager = (StickyLinearLayoutManager) lm;
            } else {
                stickyLayoutManager = new StickyLinearLayoutManager();
                rv.setLayoutManager(stickyLayoutManager);
            }
            // These sticky settings are applied again on every call, including when the manager
            // was reused.
            stickyLayoutManager.stickyEnabled = true;
            stickyLayoutManager.setEdgeCount(2);
            stickyLayoutManager.setAnchorFraction(0.38f);
            // The adapter is attached only when it differs from the current one, because
            // setAdapter would reset the list and rebind every row.
            if (rv.getAdapter() != adapter) {
                rv.setAdapter(adapter);
            }
            // Layout and item animations are turned off, so diff updates and season switches
            // appear without animation.
            rv.setLayoutAnimation(null);
            if (rv.getItemAnimator() != null) {
                rv.setItemAnimator(null);
            }
            rv.setVisibility(View.VISIBLE);
            this.loadedSeason = season;
            return;
        }
        rv.setVisibility(View.GONE);
    }

    public void setOnSeasonSelectedListener(SeasonSelectedHandler listener) {
        this.seasonSelectedListener = listener;
    }

    public void setOnEpisodeClickListener(EpisodeClickListener listener) {
        this.episodeClickListener = listener;
    }

    public void setOnEpisodeFocusListener(EpisodeFocusListener listener) {
        this.episodeFocusListener = listener;
    }
}
