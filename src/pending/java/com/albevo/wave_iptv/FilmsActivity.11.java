package com.albevo.wave_iptv;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.EntityLoadFunction;
import app.epg.FilmActionRunnable;
import app.epg.FilmsActionTask;
import app.epg.FilmsActivityTask;
import app.epg.FilmsAdapter;
import app.epg.FilmsBroadcastReceiver;
import app.epg.FilmsCallback;
import app.epg.FilmsClickListener;
import app.epg.FilmsFocusTask;
import app.epg.FilmsKeyHandler;
import app.epg.FilmsRemoveCallback;
import app.epg.FocusCallback;
import app.epg.FocusChangeListener3;
import app.epg.GroupAdapter2;
import app.epg.GroupScrollState;
import app.epg.GroupUnlockCallback;
import app.epg.IndexSelectionListener;
import app.epg.MarkerInterface2;
import app.epg.SerieCheckTask;

import app.history.FilmsHistoryAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.session.EpgStore;
import app.session.SessionManager;
import app.util.AppUtils;
import app.util.DateUtils;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface2, IndexSelectionListener {

    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public ImageView posterView;
    public TextView titleView;
    public TextView filmReleaseDate;
    public TextView directorView;
    public TextView durationView;
    public TextView directorView2;
    public TextView castView;
    public TextView categoryPosition;
    public TextView descriptionView;
    public FilmsHistoryAdapter historyAdapter;
    public RatingBar ratingBar;
    public View contentView;
    public String currentTitle;
    public String activeGroupFilter;
    public SearchView searchView;
    public View sortButtonView;
    public TextView allFilterView;
    public TextView allFilterTab;
    public TextView categoryButton5;
    public RecyclerView groupsRecycler;
    public String contentType;
    public TextView tvResultCount;
    public View filterBar;
    public View emptyView;
    public GroupScrollState currentSection;
    public FrameLayout overlayContainer;
    public TextView footerTextView;
    public TextView headerTextView;
    public FilmsAdapter adapter;
    public RecyclerView recyclerView;
    public String groupName;
    public final HashMap cachedListsByType;
    public final Handler mainHandler2;
    public String categoryName;
    public boolean groupedMode;
    public long lastId;
    public long lastTag;
    public final Set pendingKeys;
    public volatile boolean listening;
    public final ArrayList allEntities;
    public int lastSearchLength;
    public int focusIndex;
    public boolean hasPending;
    public int fetchCount;
    public boolean favoritesMode;
    public String activePlaylistLabel;
    public boolean selectionMode;
    public final ArrayList cachedItems;
    /** true  -> afficher l'historique des films d√©j√† lus */
    public boolean fromFavorites;
    public long lastRefreshMillis;
    public int columnCount;
    public long triggerTimestamp;
    public String pendingGroup;
    public boolean favoritesOnly;
    public final FilmsBroadcastReceiver receiver;

    public final void bindFilmDetails(FilmEntity entity) {
        LinearLayout popupNote = findViewById(R.id.noteContainer);
        LinearLayout layoutGenres = findViewById(R.id.genresContainer);
        LinearLayout layoutReleaseDate = findViewById(R.id.releaseDateContainer);
        LinearLayout layoutDurationContainer = findViewById(R.id.durationContainer);
        LinearLayout layoutDirector = findViewById(R.id.directorContainer);
        LinearLayout layoutCast = findViewById(R.id.castContainer);
        setCurrentTitle(entity.name);
// Titre
        if (entity.title != null && !entity.title.isEmpty()) {
            titleView.setText(entity.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

// Note
        if (entity.rating != null && !entity.rating.isEmpty()) {
            try {
                float floatRating = Float.parseFloat(entity.rating);
                // A zero or negative rating is treated as no rating and hides the whole note
                // block, the same as an unparsable or empty value.
                if (floatRating > 0) {
                    // Source ratings are on a 0–10 scale; halving maps them onto the bar's 0–5
                    // range, so a rating of 7.4 shows as 3.7 stars while the text still shows the
                    // raw 7.4.
                    float rating = floatRating / 2f;
                    if (ratingBar != null) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(rating);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.VISIBLE);
                        descriptionView.setText(getString(R.string.text_1f10, floatRating));
                    }
                    popupNote.setVisibility(View.VISIBLE);
                } else {
                    if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                    popupNote.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                popupNote.setVisibility(View.GONE);
            }
        } else {
            if (ratingBar != null) ratingBar.setVisibility(View.GONE);
            if (descriptionView != null) descriptionView.setVisibility(View.GONE);
            popupNote.setVisibility(View.GONE);
        }
        // Runs after every branch, so the note container is passed to attachToParentView whether
        // it ended up visible or hidden.
        attachToParentView(popupNote);

// Genre
        if (entity.genre != null && !entity.genre.isEmpty()) {
            directorView.setText(entity.genre);
            layoutGenres.setVisibility(View.VISIBLE);
        } else {
            layoutGenres.setVisibility(View.GONE);
        }

// Date de sortie
        if (entity.releaseDate != null && !entity.releaseDate.isEmpty()) {
            String formattedDate = DateUtils.formatDate(entity.releaseDate);
            filmReleaseDate.setText(formattedDate);
            layoutReleaseDate.setVisibility(View.VISIBLE);
        } else {
            layoutReleaseDate.setVisibility(View.GONE);
        }

// Durée ("h:mm" -> "XhYYmin" ou "YYmin")
        if (entity.duration != null && !entity.duration.isEmpty()) {
            String durationText = entity.duration;
            // Only "h:mm" or longer shapes are reformatted: "1:05" becomes "1h05min" and "0:45"
            // becomes "45min"; any extra ":ss" part is ignored, and a value without a colon such
            // as "95" is shown as is.
            String[] parts = durationText.split(":");
            if (parts.length >= 2) {
                try {
                    int hours = Integer.parseInt(parts[0]);
                    int minutes = Integer.parseInt(parts[1]);
                    if (hours == 0) {
                        durationText = String.format("%dmin", minutes);
                    } else {
                        durationText = String.format("%dh%02dmin", hours, minutes);
                    }
                } catch (NumberFormatException e) {
                    // valeur brute conservée
                }
            }
            durationView.setText(durationText);
            layoutDurationContainer.setVisibility(View.VISIBLE);
        } else {
            layoutDurationContainer.setVisibility(View.GONE);
        }

// Réalisateur
        if (entity.director != null && !entity.director.isEmpty()) {
            directorView2.setText(entity.director);
            layoutDirector.setVisibility(View.VISIBLE);
        } else {
            layoutDirector.setVisibility(View.GONE);
        }

// Casting
        if (entity.cast != null && !entity.cast.isEmpty()) {
            String[] castArray = entity.cast.split(",");
            String castToShow;
            // With more than three names only the first three are kept and trimmed; with three or
            // fewer the raw cast string is shown untouched, including its original spacing.
            if (castArray.length > 3) {
                castToShow = castArray[0].trim() + ", " + castArray[1].trim() + ", " + castArray[2].trim();
            } else {
                castToShow = entity.cast;
            }
            castView.setText(castToShow);
            layoutCast.setVisibility(View.VISIBLE);
        } else {
            layoutCast.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while groups are shown or before the indicator view exists, so callers may
     * invoke it in any mode.
     */
    public final void updateCountIndicator(int position) {
        if (categoryPosition == null) return;

        if (groupedMode) return;

        int totalCount;

        if (isAdapterShowing()) {
            totalCount = historyAdapter.getHistorySize();
        } else {
            totalCount = (adapter != null) ? adapter.items.size() : allEntities.size();
        }

        // Utiliser le nombre de r√©sultats de recherche si applicable
        int displayTotal = totalCount;
        // A positive search-result count replaces the list size as the displayed total, except in
        // favorites and history views, where the real list size is always used.
        if (!fromFavorites && !favoritesMode && lastSearchLength > 0) {
            displayTotal = lastSearchLength;
        }

        // Utiliser le nom de la cat√©gorie ou un label par d√©faut
        String categoryLabel = groupName != null ? groupName.toUpperCase(java.util.Locale.getDefault()) : getString(R.string.vod_group_all).toUpperCase(java.util.Locale.getDefault());
        if (favoritesMode) {
            categoryLabel = getString(R.string.category_indicator_favorites);
        }
        if (fromFavorites) {
            categoryLabel = getString(R.string.category_indicator_history);
        }

        // Calculer la position affich√©e (commencer √† 0)
        int displayPosition = position;
        // The incoming position is clamped into the list bounds first, e.g. position 12 with 10
        // items becomes 9, and a negative position becomes 0.
        if (totalCount > 0) {
            if (displayPosition < 0 || displayPosition >= totalCount) {
                displayPosition = Math.max(0, Math.min(displayPosition, totalCount - 1));
            }
        } else {
            displayPosition = 0;
        }

        if (displayTotal == 0) {
            displayPosition = 0;
        } else {
            // Afficher le nombre de r√©sultat
            displayPosition = Math.min(displayPosition + 1, displayTotal); // 1-based position, limit to total
        }

        String indicator = String.format(java.util.Locale.getDefault(),
                "%s (%d/%d)",
                categoryLabel,
                displayPosition,
                displayTotal);

        categoryPosition.setText(indicator);
        categoryPosition.setAlpha(1f); // Rendre toujours visible
        categoryPosition.invalidate();
    }


    public final void handleItemSelected(int position, Object entity) {
        if (entity instanceof FilmEntity) {
            ensureFilmDetails((FilmEntity) entity, position);
        } else if (entity instanceof SerieEntity) {
            loadSerieDetails((SerieEntity) entity, position);
        }
    }
    /**
     * A null tag never counts as a change; otherwise either a different id or a different tag
     * marks the request as stale.
     */
    public final boolean isStateChanged(long id, Long tag) {
        return tag != null && (id != lastId || !tag.equals(lastTag));
    }


    public final void bindSerieDetails(SerieEntity entity) {


        LinearLayout popupNote = findViewById(R.id.noteContainer);
        LinearLayout layoutDirectors = findViewById(R.id.genresContainer);
        LinearLayout layoutReleaseDate = findViewById(R.id.releaseDateContainer);
        LinearLayout layoutDurationContainer = findViewById(R.id.durationContainer);
        LinearLayout layoutDirector = findViewById(R.id.directorContainer);
        LinearLayout layoutCast = findViewById(R.id.castContainer);
        setCurrentTitle(entity.name);
// Titre
        if (entity.title != null && !entity.title.isEmpty()) {
            titleView.setText(entity.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

// Note

        if (entity.rating != null && !entity.rating.isEmpty()) {
            try {
                float floatRating = Float.parseFloat(entity.rating);
                if (floatRating > 0) {
                    // Same 0–10 to 0–5 halving as for films; a value of 0 or below hides the note
                    // block.
                    float rating = floatRating / 2f;
                    if (ratingBar != null) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(rating);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.VISIBLE);
                        descriptionView.setText(getString(R.string.text_1f10, floatRating));
                    }
                    popupNote.setVisibility(View.VISIBLE);
                } else {
                    if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                    popupNote.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                popupNote.setVisibility(View.GONE);
            }
        } else {
            if (ratingBar != null) ratingBar.setVisibility(View.GONE);
            if (descriptionView != null) descriptionView.setVisibility(View.GONE);
            popupNote.setVisibility(View.GONE);
        }
        attachToParentView(popupNote);

// Genre
        if (entity.genre != null && !entity.genre.isEmpty()) {
            directorView.setText(entity.genre);
            layoutDirectors.setVisibility(View.VISIBLE);
        } else {
            layoutDirectors.setVisibility(View.GONE);
        }

// Date de sortie
        if (entity.releaseDate != null && !entity.releaseDate.isEmpty()) {
            String formattedDate = DateUtils.formatDate(entity.releaseDate);
            filmReleaseDate.setText(formattedDate);
            layoutReleaseDate.setVisibility(View.VISIBLE);
        } else {
            layoutReleaseDate.setVisibility(View.GONE);
        }


// Dur√©e

        if (entity.episodeRunTime > 0) {
            durationView.setText(getString(R.string.text_dure_par_pisode) + " " + entity.episodeRunTime + getString(R.string.text_min));
            layoutDurationContainer.setVisibility(View.VISIBLE);
        } else {
            layoutDurationContainer.setVisibility(View.GONE);
        }

// R√©alisateur
        if (entity.director != null && !entity.director.isEmpty()) {
            directorView2.setText(entity.director);
            layoutDirector.setVisibility(View.VISIBLE);
        } else {
            layoutDirector.setVisibility(View.GONE);
        }

// Casting
        if (entity.cast != null && !entity.cast.isEmpty()) {
            String[] castArray = entity.cast.split(",");
            String castToShow;
            if (castArray.length > 3) {
                castToShow = castArray[0].trim() + ", " + castArray[1].trim() + ", " + castArray[2].trim();
            } else {
                castToShow = entity.cast;
            }
            castView.setText(castToShow);
            layoutCast.setVisibility(View.VISIBLE);
        } else {
            layoutCast.setVisibility(View.GONE);
        }
    }
    /**
     * The click action depends on the mode: favorites clear needs a non-empty favorites adapter;
     * history clear uses the history adapter, or whatever adapter the list currently holds when
     * the history adapter is empty.
     */
    public final void updateClearButton() {
        ImageButton btnClearAll = findViewById(R.id.btnClearAll);
        View clearButtonContainer = findViewById(R.id.clearButtonContainer);

        if (btnClearAll == null || clearButtonContainer == null) return;

        boolean shouldShow = false;

        if (favoritesMode && adapter != null && adapter.items.size() > 0) {
            btnClearAll.setOnClickListener(new FilmsClickListener(this, 8));
            btnClearAll.setContentDescription(getString(R.string.text_effacer_tous_les_favoris));
            shouldShow = true;
        }
        else if (fromFavorites) {
            if (historyAdapter != null && historyAdapter.getItemCount() > 0) {
                btnClearAll.setOnClickListener(new FilmsClickListener(this, 9));
                btnClearAll.setContentDescription(getString(R.string.btn_effacer_tout_lhistorique));
                shouldShow = true;
            }
            else if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                btnClearAll.setOnClickListener(new FilmsClickListener(this, 10));
                btnClearAll.setContentDescription(getString(R.string.btn_effacer_tout_lhistorique));
                shouldShow = true;
            }
        }

        // Focus and key listeners are attached even when the button ends up hidden, so they are
        // ready as soon as the container becomes visible.
        btnClearAll.setOnFocusChangeListener(new FocusChangeListener3(this, btnClearAll, 4));

        btnClearAll.setOnKeyListener(new FilmsKeyHandler(this, 0));
        clearButtonContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }




    public final void ensureFavorite(GroupEntity group,
                                boolean hasUpdate,
                                Long finalTag,
                                Runnable onFavoriteLoaded,
                                Runnable onError) {

        long userId = SessionManager.getInstance(this).getActiveUserId();
        // An active user id of -1 means no usable user; the error callback runs and no favorite
        // lookup happens.
        if (userId == -1) {
            AppUtils.makeCustomToast(this, getString(R.string.toast_erreur_utilisateur_impossible_de), 0).show();
            onError.run();
            return;
        }

        long playlistId = group.getPlaylistId();
        EpgStore store = EpgStore.getInstance(this);


        long groupIdLong = group.getId();
        String key = EpgStore.buildKey(userId, playlistId);
        // The cache is keyed by user and playlist; a hit on the group id skips the fetch entirely.
        final Set cached = (Set) ((ConcurrentHashMap) store.entries).get(key);

        if (cached != null && cached.contains(groupIdLong)) {
            // If the request is stale by the time of the cache hit, neither the list nor the
            // loaded callback runs.
            if (isStateChanged(group.getId(), finalTag)) return;
            showContentList();
            onFavoriteLoaded.run();
            return;
        }


        // Cache miss: the callback receives the tag and ids so it can repeat the staleness check
        // once the fetch returns.
        store.fetchFavorite(userId, playlistId, group.getId(),
                new GroupUnlockCallback(this, finalTag, group, store, userId, playlistId, onFavoriteLoaded, hasUpdate, onError));

    }
    public final void showDetails(Object entity) {
        // The key is recorded before the animation starts so later selection checks can compare
        // against the entity now being shown.
        activeGroupFilter = buildItemKey(entity);
        if (entity instanceof FilmEntity) {
            animateDetailsIn(new FilmActionRunnable(this, (FilmEntity) entity, 0));
        } else if (entity instanceof SerieEntity) {
            animateDetailsIn(new FilmsActionTask(this, (SerieEntity) entity, 0));
        }
    }
    public final void requestListFocus() {
        if (recyclerView == null) return;
        if (!recyclerView.isFocusable()) recyclerView.setFocusable(true);
        if (!recyclerView.isFocusableInTouchMode()) recyclerView.setFocusableInTouchMode(true);
        if (!recyclerView.hasFocus()) recyclerView.requestFocus();
    }
    /**
     * V√©rifie si la vue donn√©e appartient √† la liste des films.
     */
    public final boolean isInsideList(View view) {
        if (recyclerView == null) return false;
        // Walks up the parent chain until it reaches the list or runs out of ViewGroup parents; a
        // view with no ViewGroup parent is never inside the list.
        ViewGroup parent = (ViewGroup) view.getParent();
        while (parent != null) {
            if (parent == recyclerView) return true;
            if (!(parent.getParent() instanceof ViewGroup)) break;
            parent = (ViewGroup) parent.getParent();
        }
        return false;
    }

    public final boolean moveFocus(int direction) {
        View clearButtonContainer = findViewById(R.id.clearButtonContainer);
        View btnClearAll = findViewById(R.id.btnClearAll);

        // V√©rifier le bon conteneur : si clearButtonContainer est cach√©, ne pas chercher btnClearAll
        boolean isClearVisible = (clearButtonContainer != null && clearButtonContainer.getVisibility() == View.VISIBLE);

        View btnSort = findViewById(R.id.btnSort);

        boolean isSortVisible = (sortButtonView != null && sortButtonView.getVisibility() == View.VISIBLE && sortButtonView.isFocusable());
        boolean isSearch = isSearchVisible();
        View searchButton = null;
        if (searchView != null) searchButton = searchView.findViewById(R.id.search_button);

        View target = null;

        // Directions 2 and above target the filter/sort bar, lower values target the clear button
        // or the search button.
        if (direction >= 2) {

            if (isSearch) {

                if (direction == 2 && isSortVisible) {
                    target = sortButtonView;
                } else if (direction <= 3 && allFilterView != null) {
                    target = allFilterView;
                } else if (direction == 4 && allFilterTab != null) {
                    target = allFilterTab;
                } else {
                    target = categoryButton5 != null ? categoryButton5 : btnSort;
                }
            } else {

                if (direction < 4) {
                    target = isSortVisible ? sortButtonView : searchButton;
                } else {
                    target = btnSort;
                }
            }
        } else {

            if (isClearVisible && btnClearAll != null) {
                target = btnClearAll;
            } else {
                target = searchButton;
            }
        }

        // The chosen target is used only when it is both focusable and visible; otherwise the sort
        // button is tried as the last resort.
        if (target != null && target.isFocusable() && target.getVisibility() == View.VISIBLE) {
            View finalTarget = target;
            finalTarget.requestFocus();
            return true;
        }

        View fallback = null;
        if (btnSort != null && btnSort.isFocusable() && btnSort.getVisibility() == View.VISIBLE) {
            fallback = btnSort;
        }

        if (fallback != null) {
            View finalFallback = fallback;
            finalFallback.requestFocus();
            return true;
        }

        // False tells the caller no focus move happened, so it can handle the key itself.
        return false;
    }

    public final void refreshAdapterFromCache() {
        if (groupsRecycler == null || !(groupsRecycler.getAdapter() instanceof GroupAdapter2)) {
            return;
        }

        // Reuses the list cached for the pending group; without a cached list the adapter is left
        // untouched.
        String key = normalizeGroupKey(pendingGroup);
        List<?> list = (List<?>) cachedListsByType.get(key);

        if (list == null) {
            return;
        }

        GroupAdapter2 adapter = (GroupAdapter2) groupsRecycler.getAdapter();
        // A copy is handed to the adapter so later changes to the cached list do not alter the
        // displayed items.
        adapter.updateItems(new ArrayList<>(list));
        adapter.mediaType = resolveSectionLabel(key);
    }
    public final void loadSerieDetails(SerieEntity s, int position) {

        final String key = buildItemKey(s);

        // A series with title, genre and plot already filled is bound straight away without
        // loading anything.
        boolean hasFullData =
                s != null &&
                        s.title != null && !s.title.isEmpty() &&
                        s.genre != null && !s.genre.isEmpty() &&
                        s.plot != null && !s.plot.isEmpty();

        if (hasFullData) {
            runOnUiThread(new SerieCheckTask(this, key, s, 0));
            return;
        }


        // Incomplete series are loaded only while the activity is listening; otherwise the request
        // is dropped.
        if (!listening) {
            return;
        }

        // Partial data is shown immediately when the series is still the one being displayed,
        // before the full load completes.
        if (matchesFilter(key)) {
            runOnUiThread(new FilmsActionTask(this, s, 1));
        }


        final long id = resolveEntityId(s);
        final long playlistId = getPlaylistIdOf(s);
        final int categoryId = s.categoryId;
        final String cacheKey = buildPendingKey("serie", id, categoryId, playlistId);

        // Évite de lancer deux chargements pour la même série
        if (!pendingKeys.add(cacheKey)) {
            return;
        }

        // The completion callback receives the pending key so the entry can be removed from the
        // pending set when the load finishes, whether it succeeds or fails.
        loadPageAsync(s).thenCompose(new EntityLoadFunction(position, 0, s, this, key)).whenComplete(new FilmsRemoveCallback(this, cacheKey, 0));
    }


    public final void scheduleLayoutUpdate() {
        if (overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE) {
            overlayContainer.post(new FilmsActivityTask(this, 24));
        }
    }

    public final void setItems(final ArrayList base, HashMap por) {
        if (groupsRecycler == null) {
            return;
        }

        final ArrayList<Object> listToDisplay = new ArrayList<>(base);
        // Any content type other than "series", case-insensitive, is treated as VOD.
        final String typeKey = "series".equalsIgnoreCase(contentType) ? "SERIE" : "VOD";
        final GroupAdapter2 existingAdapter = (groupsRecycler.getAdapter() instanceof GroupAdapter2)
                ? (GroupAdapter2) groupsRecycler.getAdapter()
                : null;
        // The cached copy is compared against the new list only when an adapter already exists;
        // the first call always counts as new content.
        final boolean sameContent = existingAdapter != null && isSameList(cachedItems, listToDisplay);

        if (!sameContent) {
            cachedItems.clear();
            cachedItems.addAll(listToDisplay);
        }

        if (existingAdapter == null) {
            GroupAdapter2 newAdapter = new GroupAdapter2(this, listToDisplay, new FilmsCallback(this, 5), typeKey);
            groupsRecycler.setAdapter(newAdapter);
            // The cache is filled again here so a freshly created adapter and the cache always
            // start from the same list.
            cachedItems.clear();
            cachedItems.addAll(listToDisplay);
        } else {
            existingAdapter.mediaType = typeKey;
            if (!sameContent) {
                existingAdapter.updateItems(listToDisplay);
            }
        }

        // For unchanged content only the favorites view is refreshed, and only when the second map
        // is non-empty; focus is not reset.
        if (sameContent) {
            boolean favCache = !por.isEmpty();
            if (favCache) {
                refreshFavoritesView();
            }
            return;
        }

        if (!listToDisplay.isEmpty()) {
            final int target = 0;
            // Focus moves to the first group only after the list changed, and is posted so it runs
            // after the recycler lays out the new items.
            groupsRecycler.post(new FilmsFocusTask(this, target, 6));
        }
    }

}
