/*
 * Routes LiveData updates into GlobalSearchActivity, with kind choosing how the untyped value is
 * cast and used. Kind 0 shows or hides the recent keyword list with slide animations. Kinds 1 to 3
 * forward a FavoriteChange for films, series or channels to the result adapter and to the adapter
 * of each section holder. Any other kind replaces the result list.
 */
package app.epg;

import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Observateurs de GlobalSearchActivity : suggestions, favoris et résultats.
 */
public final class GlobalSearchObserver implements Observer<Object> {
    public final int kind;
    public final GlobalSearchActivity activity;

    public GlobalSearchObserver(GlobalSearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object argument) {
        GlobalSearchActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                List<String> keywords = (List<String>) argument;
                if (keywords == null || keywords.isEmpty()) {
                    // An empty or null list hides the panel, animated through slideOutAnimation
                    // and a TextNormalizer listener when it is showing and directly otherwise.
                    // refreshResultsLayout is called at once only in the direct case.
                    if (activity.recentKeywordsList.getVisibility() == View.VISIBLE) {
                        activity.recentKeywordsList.startAnimation(activity.slideOutAnimation);
                        activity.slideOutAnimation.setAnimationListener(new TextNormalizer(activity, 2));
                    } else {
                        activity.recentKeywordsList.setVisibility(View.GONE);
                        activity.refreshResultsLayout();
                    }
                } else {
                    // The adapter gets its own copy, so it does not share the observed list.
                    activity.keywordAdapter.keywords = new ArrayList<>(keywords);
                    activity.keywordAdapter.notifyDataSetChanged();
                    // The slide-in plays only when the list was hidden; an update while it is
                    // showing just refreshes its rows.
                    if (activity.recentKeywordsList.getVisibility() != View.VISIBLE) {
                        activity.recentKeywordsList.setVisibility(View.VISIBLE);
                        activity.recentKeywordsList.startAnimation(activity.slideInAnimation);
                        activity.refreshResultsLayout();
                    }
                }
                break;
            case 1:
                FavoriteChange event = (FavoriteChange) argument;
                // A null event is ignored. Otherwise the flat result list and every section
                // adapter receive the same four values.
                if (event == null) break;
                if (activity.resultAdapter != null) {
                    activity.resultAdapter.updateFilmFavorite(event.primaryId, event.kind, event.secondaryId, event.flagged);
                }
                if (activity.groupAdapter != null) {
                    // Null entries in holdersByType are skipped.
                    for (SectionViewHolder holder : (Collection<SectionViewHolder>) activity.groupAdapter.holdersByType.values()) {
                        if (holder != null)
                            holder.adapter.updateFilmFavorite(event.primaryId, event.kind, event.secondaryId, event.flagged);
                    }
                }
                break;
            case 2:
                FavoriteChange event_2 = (FavoriteChange) argument;
                if (event_2 == null) break;
                if (activity.resultAdapter != null) {
                    activity.resultAdapter.updateSerieFavorite(event_2.primaryId, event_2.kind, event_2.secondaryId, event_2.flagged);
                }
                if (activity.groupAdapter != null) {
                    for (SectionViewHolder holder : (Collection<SectionViewHolder>) activity.groupAdapter.holdersByType.values()) {
                        if (holder != null)
                            holder.adapter.updateSerieFavorite(event_2.primaryId, event_2.kind, event_2.secondaryId, event_2.flagged);
                    }
                }
                break;
            case 3:
                FavoriteChange event_3 = (FavoriteChange) argument;
                if (event_3 == null) break;
                if (activity.resultAdapter != null) {
                    activity.resultAdapter.updateChannelFavorite(event_3.primaryId, event_3.kind, event_3.secondaryId, event_3.flagged);
                }
                if (activity.groupAdapter != null) {
                    for (SectionViewHolder holder : (Collection<SectionViewHolder>) activity.groupAdapter.holdersByType.values()) {
                        if (holder != null)
                            holder.adapter.updateChannelFavorite(event_3.primaryId, event_3.kind, event_3.secondaryId, event_3.flagged);
                    }
                }
                break;
            default:
                List results = (List) argument;
                // In allMode, and for a null list, the result adapter is left as it is.
                if (!activity.allMode && results != null) {
                    activity.resultAdapter.items.clear();
                    activity.resultAdapter.items.addAll(results);
                    // Cached metadata and loaded keys belong to the old items, so both are cleared
                    // with the list before the redraw.
                    activity.resultAdapter.metadataCache.clear();
                    activity.resultAdapter.loadedKeys.clear();
                    activity.resultAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
