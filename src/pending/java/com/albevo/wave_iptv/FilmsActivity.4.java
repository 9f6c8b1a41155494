package com.albevo.wave_iptv;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.leanback.app.h_2;
import androidx.media3.exoplayer.audio.i_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o1_2;

import com.bumptech.glide.j;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import e5.r_2;
import app.epg.UpdateTask;
import app.epg.FilmsCallback;
import epg.DispatchRunnable;
import app.epg.IndexSelectionListener;
import app.epg.FocusCallback;
import epg.GroupSection;
import app.epg.FilmsScrollRunnable;
import app.epg.MarkerInterface2;
import app.epg.SectionViewHolder2;
import app.epg.GroupAdapter2;
import epg.FilmsListAdapter;
import app.epg.FilmsDelayedTask;
import app.epg.FilmsAdapter;
import app.epg.GroupCountTask;
import app.epg.FilmsLoadTask5;
import app.epg.DeferredViewAction;
import app.epg.FilmPositionTask;
import app.epg.FilmsActionRunnable;
import app.epg.FilmsGroupsAdapter;

import app.history.FilmsHistoryAdapter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.session.SessionManager;

import tasks.ProgressCallback;

import tc.f_2;

import app.util.AppPreferences;
import vc.a_2;

public class FilmsActivity
        extends BaseActivity
        implements View.OnFocusChangeListener,
        FocusCallback,
        MarkerInterface2,
        IndexSelectionListener {

    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    public ImageView posterView;
    public TextView descriptionView;
    public AppDatabase database;
    public TextView subtitleView;
    public FilmsHistoryAdapter historyAdapter;
    public ProgressCallback progressCallback;
    public BroadcastReceiver receiver;
    public UpdateTask updateTask;
    public DispatchRunnable dispatchRunnable;
    public h_2 leanbackHelper;
    public WeakReference hostRef;
    public String groupName;
    public i_2 backgroundTask;
    public SessionManager sessionManager;
    public View mainPanel;
    public TextView allTab;
    public TextView filmsTab;
    public TextView seriesTab;
    public TextView[] tabViews;
    public RecyclerView categoryRecycler;
    public int savedPosition;
    public String selectedFilter;
    public FilmsListAdapter filmsListAdapter;
    public View sidePanel;
    public RecyclerView sideMenuRecycler;
    public TextView sideMenuHeader;
    public GroupSection currentSection;
    public FilmsAdapter adapter;
    public FilmsGroupsAdapter groupAdapter;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public String pendingTitle;
    public Handler delayedHandler;
    public boolean isLoading;
    public final Handler mainHandler;
    public String contentType;
    public boolean groupedMode;
    public final ArrayList groupedItems;
    public final Set pendingKeys;
    public int focusedIndex;
    public String lastSelectedGroup;
    public final Handler uiHandler;
    public final ArrayList allEntities;
    public boolean pendingLoad;
    public int pageIndex;
    public boolean groupCountsLoading;
    public boolean groupCountsPending;
    public int pageOffset;
    public boolean backPressedOnce;
    public int columnCount;
    public long lastRefreshMillis;
    public int lastFocusedPosition;
    public int pendingFocusViewId;
    public final HashMap groupCounts;
    public int scrollState;
    public boolean isSearching;
    public String sortKey;
    public final ConcurrentHashMap itemsCache;
    public boolean fromFavorites;
    public boolean isPaused;
    public boolean allowLoad;
    public boolean favoritesMode;
    public boolean focusRestorePending;
    public final o1_2 adapterObserver;
    public long selectedGroupId;
    public String lastFilterKey;
    public final Handler debounceHandler;
    public final AtomicLong lastPostTime;
    public final Handler focusHandler;
    public final a_2 disposables;

    /**
     * Applique l'état favori à tous les films correspondants (listes locales, sections et adapters).
     */
    public final void applyFavoriteToMatches(long scopeId, long xtreamId, int itemId, boolean favorite, boolean force) {
        // Item ids of zero or below are treated as "no item": nothing is looked up, changed or
        // notified.
        if (itemId <= 0) {
            return;
        }
        ArrayList list = allEntities;
        ArrayList groupedItems = this.groupedItems;

        // État favori actuel du premier élément correspondant
        boolean currentFavorite = false;
        boolean found = false;
        for (Object item : list) {
            if (matchesItem(itemId, scopeId, xtreamId, item)) {
                currentFavorite = ((FilmEntity) item).favorite;
                found = true;
                break;
            }
        }
        if (!found) {
            search:
            for (Object o : groupedItems) {
                GroupSection section = (GroupSection) o;
                if (section == null) {
                    continue;
                }
                for (Object item : Collections.unmodifiableList(section.items)) {
                    if (matchesItem(itemId, scopeId, xtreamId, item)) {
                        currentFavorite = ((FilmEntity) item).favorite;
                        break search;
                    }
                }
            }
        }

        // Clearing a favourite that is currently set is ignored unless force is true, so a stale
        // "off" event cannot remove a favourite; setting one, or a no-op clear, always goes
        // through.
        if (!favorite && currentFavorite && !force) {
            return;
        }

        // Every copy of the film is updated, not just the first match, because the same entity can
        // appear in the flat list and in several sections.
        for (Object item : list) {
            if (matchesItem(itemId, scopeId, xtreamId, item)) {
                FilmEntity film = (FilmEntity) item;
                if (film.favorite != favorite) {
                    film.favorite = favorite;
                }
            }
        }

        for (Object o : groupedItems) {
            GroupSection section = (GroupSection) o;
            if (section == null) {
                continue;
            }
            for (Object item : Collections.unmodifiableList(section.items)) {
                if (matchesItem(itemId, scopeId, xtreamId, item)) {
                    FilmEntity film = (FilmEntity) item;
                    if (film.favorite != favorite) {
                        film.favorite = favorite;
                    }
                }
            }
        }

        // The main adapter is told with the full scope and xtream ids so it matches the same items
        // as matchesItem does above.
        FilmsAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setFilmWatched(scopeId, itemId, xtreamId, favorite);
        }

        // Sections of the list adapter are matched by item id alone, so a film sharing that id in
        // another scope or source is also updated here.
        FilmsListAdapter filmsListAdapter = this.filmsListAdapter;
        if (filmsListAdapter != null) {
            ArrayList sections = filmsListAdapter.sections;
            for (Object o : sections) {
                GroupSection section = (GroupSection) o;
                boolean changed = false;
                for (Object item : Collections.unmodifiableList(section.items)) {
                    if (item instanceof FilmEntity) {
                        FilmEntity film = (FilmEntity) item;
                        if (film.id == itemId) {
                            film.favorite = favorite;
                            changed = true;
                        }
                    }
                }

                if (changed) {
                    // A bound section refreshes through its own row adapter; only when no holder
                    // or row adapter exists is the whole section row rebound by position.
                    SectionViewHolder2 holder = (SectionViewHolder2) filmsListAdapter.holderMap.get(section.id);
                    if (holder != null) {
                        FilmsAdapter sectionAdapter = holder.group;
                        if (sectionAdapter != null) {
                            // Minus one is passed for scope and xtream id, since this row adapter
                            // is matched on the item id alone.
                            sectionAdapter.setFilmWatched(-1L, itemId, -1L, favorite);
                            continue;
                        }
                    }
                    int idx = sections.indexOf(section);
                    if (idx >= 0) {
                        filmsListAdapter.notifyItemChanged(idx);
                    }
                }
            }
        }

        FilmsHistoryAdapter historyAdapter = this.historyAdapter;
        if (historyAdapter != null) {
            // The history adapter receives false for its watched argument and the favourite state
            // as its last argument.
            historyAdapter.updateWatchedState(scopeId, xtreamId, itemId, false, favorite);
        }
    }

    /**
     * Donne le focus à la vue de la position demandée, sinon à la première visible, sinon à la grille.
     */
    public final void requestFocusAt(LinearLayoutManager manager, int position) {
        // The requested position may not have a view yet when it is off-screen; the fallbacks keep
        // focus inside the grid instead of losing it.
        View view = manager.s(position);
        if (view != null) {
            view.requestFocus();
            return;
        }
        int firstPosition = manager.f1();
        // Minus one means the layout manager has no visible item, so the grid itself takes focus.
        if (firstPosition != -1) {
            View firstView = manager.s(firstPosition);
            if (firstView != null) {
                firstView.requestFocus();
                return;
            }
        }
        recyclerView.requestFocus();
    }

    /**
     * Remet à l'échelle normale l'en-tête et les éléments du menu latéral.
     */
    public final void resetMenuScale() {
        TextView header = this.sideMenuHeader;
        if (header != null) {
            // A zero duration applies the scale at once, so no half-finished zoom stays on screen
            // when the menu closes.
            animateScale(header, 1.0F, 0L, false);
        }
        if (sideMenuRecycler != null) {
            for (int i = 0; i < sideMenuRecycler.getChildCount(); i++) {
                animateScale(sideMenuRecycler.getChildAt(i), 1.0F, 0L, false);
            }
        }
    }

    /**
     * Onglet correspondant au type de contenu courant ("films", "series" ou tous).
     */
    public final TextView getDefaultTab() {
        // Any type other than "films" or "series", or a missing tab view, falls back to the "all"
        // tab.
        String type = normalizeContentType(contentType);
        if ("films".equals(type)) {
            TextView filmsTab = this.filmsTab;
            if (filmsTab != null) {
                return filmsTab;
            }
        }
        if ("series".equals(type)) {
            TextView seriesTab = this.seriesTab;
            if (seriesTab != null) {
                return seriesTab;
            }
        }
        return allTab;
    }

    /**
     * Lance le calcul des compteurs de groupes pour l'utilisateur et la playlist de la session.
     */
    public final void loadGroupCounts() {
        try {
            // The count runs only when requested, not already running and not in grouped mode; the
            // pending flag stays set so a later call can retry.
            if (!groupCountsPending || groupCountsLoading || groupedMode) {
                return;
            }
            if (selectedFilter == null) {
                return;
            }
            // Search and favourites show their own lists, so their group counts would not match
            // the full catalogue.
            if (isSearching || favoritesMode) {
                return;
            }
            SessionManager session = SessionManager.getInstance(this);
            long userId = session.getCurrentUserId();
            long playlistId = session.getCurrentPlaylistId();
            // Without a known user or playlist there is nothing to count, so the request is
            // dropped rather than retried.
            if (userId != -1L && playlistId != -1L) {
                // The loading flag is set before subscribing, so a second call made while the task
                // runs returns early.
                groupCountsLoading = true;
                GroupCountTask countTask = new GroupCountTask(5, userId, playlistId, this);
                f_2 source = new cd.b_2(countTask, 1).e(hd.f_2.a);
                uc.e_2 mainScheduler = uc.b_2.a();
                FilmsCallback onSuccess = new FilmsCallback(this, 0);
                FilmsCallback onError = new FilmsCallback(this, 1);
                ad.c_2 observer = new ad.c_2(onSuccess, onError);
                try {
                    source.c(new dd.b_2(observer, mainScheduler));
                } catch (NullPointerException e) {
                    // A NullPointerException is rethrown as is; any other failure is wrapped in a
                    // NullPointerException that keeps it as the cause.
                    throw e;
                } catch (Throwable e) {
                    android.support.v4.media.session.h_2.r(e);
                    Throwable wrapped = new NullPointerException("subscribeActual failed");
                    wrapped.initCause(e);
                    throw wrapped;
                }
                // The subscription is kept in the disposable container so it can be disposed
                // together with the others.
                disposables.b(observer);
            } else {
                groupCountsPending = false;
            }
        } catch (Throwable thrown) {
            // Checked exceptions are rethrown unchanged without being declared on the method.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Redonne le focus à la vue mémorisée, ou à l'onglet par défaut.
     */
    public final boolean restorePendingFocus() {
        // A remembered view id is used only while the main panel is shown; otherwise it stays
        // stored for a later call.
        if (pendingFocusViewId != -1 && isMainPanelVisible()) {
            View view = findViewById(pendingFocusViewId);
            // The id is cleared before focus is tried, so each remembered view gets one attempt
            // even when it is gone or hidden.
            pendingFocusViewId = -1;
            if (!isFocusableAndShown(view)) {
                view = getDefaultTab();
            }
            if (isFocusableAndShown(view)) {
                view.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Copie de la liste en cache pour la clé donnée.
     */
    public final List getCachedList(String key) {
        ArrayList list;
        // Reading and copying under the map lock keeps a writer that also locks it from changing
        // the list during the copy.
        synchronized (itemsCache) {
            List cached = (List) itemsCache.get(key);
            // A missing key and an empty list both give an immutable empty list, so callers must
            // not add to the result.
            if (cached == null || cached.isEmpty()) {
                return Collections.emptyList();
            }
            // A copy is returned, so callers can change it without touching the cached list.
            list = new ArrayList<>(cached);
        }
        return list;
    }

    /**
     * Déplace le groupe sélectionné de {@code offset} positions, sans sortir des groupes d'id positif.
     */
    public final void moveSelectedGroup(int offset) {
        // Moves a group by offset positions, only between groups with a positive id, and then
        // selects it.
        FilmsGroupsAdapter groupAdapter = this.groupAdapter;
        if (groupAdapter == null) {
            return;
        }
        int currentIndex = groupAdapter.indexOfGroup(selectedGroupId);
        if (currentIndex < 0) {
            return;
        }
        ArrayList groups = this.groupAdapter.groups;
        if (groups != null && !groups.isEmpty()) {
            // First and last mark the range of groups with a positive id; entries outside it, such
            // as headers or entries of id zero or below, never change place.
            int first = -1;
            int last = -1;
            for (int i = 0; i < groups.size(); i++) {
                GroupEntity entity = (GroupEntity) groups.get(i);
                if (entity != null && entity.getId() > 0L) {
                    if (first == -1) {
                        first = i;
                    }
                    last = i;
                }
            }
            if (first != -1 && last != -1) {
                int target = offset + currentIndex;
                // A target outside that range is ignored, so the list is not changed and no group
                // is moved past the first or last real group.
                if (target >= first && target <= last) {
                    GroupEntity entity = (GroupEntity) groups.get(target);
                    if (entity != null && entity.getId() > 0L) {
                        FilmsGroupsAdapter movingAdapter = this.groupAdapter;
                        ArrayList movingGroups = movingAdapter.groups;
                        if (movingGroups != null && !movingGroups.isEmpty() && currentIndex >= 0 && target >= 0
                                && currentIndex < movingAdapter.groups.size() && target < movingAdapter.groups.size()) {
                            if (currentIndex != target) {
                                // Removing and then inserting at the target index gives the final
                                // position directly: moving index 2 by plus one puts the group at
                                // index 3.
                                GroupEntity moved = (GroupEntity) movingAdapter.groups.remove(currentIndex);
                                movingAdapter.groups.add(target, moved);
                                movingAdapter.notifyItemMoved(currentIndex, target);
                            }
                            // The group is read again at its new index, so the selection follows
                            // the group that moved.
                            FilmsGroupsAdapter currentAdapter = this.groupAdapter;
                            ArrayList currentGroups = currentAdapter.groups;
                            GroupEntity selected;
                            if (currentGroups != null && target >= 0 && target < currentGroups.size()) {
                                selected = (GroupEntity) currentAdapter.groups.get(target);
                            } else {
                                selected = null;
                            }
                            if (selected != null) {
                                selectedGroupId = selected.getId();
                                this.groupAdapter.setSelectedGroupById(selected.getId());
                                selectGroup(selected.getId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the task on a pool of four threads, wrapped in a ProgressCallback.
     */
    public final void runInBackground(Runnable task) {
        ExecutorService ex = executor;
        // The pool is created on first use and again after a shutdown, so tasks still run after
        // the executor has been stopped.
        if (ex == null || ex.isShutdown()) {
            executor = ex = Executors.newFixedThreadPool(4);
        }
        ex.execute(new ProgressCallback(task, 3));
    }

    public final boolean isMainPanelVisible() {
        View view = mainPanel;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Largeur du panneau latéral s'il est visible, sinon 0.
     */
    public final float getSidePanelWidth() {
        // Returns the side panel width only while it is visible; an explicit layout width takes
        // precedence over the measured one.
        View sidePanel = this.sidePanel;
        if (sidePanel == null) {
            return 0.0F;
        }
        if (sidePanel.getVisibility() != View.VISIBLE) {
            return 0.0F;
        }
        ViewGroup.LayoutParams layoutParams = this.sidePanel.getLayoutParams();
        if (layoutParams != null) {
            int width = layoutParams.width;
            // Zero and negative values, such as the MATCH_PARENT and WRAP_CONTENT constants, are
            // skipped in favour of the measured width.
            if (width > 0) {
                return width;
            }
        }
        int width = this.sidePanel.getWidth();
        if (width > 0) {
            return width;
        }
        // A panel that has not been measured yet reports zero.
        return 0.0F;
    }

    /**
     * Puts focus back on the remembered item: the current section in grouped mode, otherwise the
     * last focused position.
     */
    public final void focusCurrentItem() {
        // Focus goes to the list, so any view id remembered for focus is dropped.
        pendingFocusViewId = -1;

        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) return;

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) return;

        // CAS 1 : mode "grouped" propre à l'Activity
        if (groupedMode && filmsListAdapter != null && !groupedItems.isEmpty()) {
            GroupSection target = currentSection;
            // A section that is no longer in the list falls back to the first one, and its item
            // index starts again at zero.
            if (target == null || !groupedItems.contains(target)) {
                target = (GroupSection) groupedItems.get(0);
                focusedIndex = 0; // reset propre à l’Activity
            }

            int size = target.items.size();
            long targetId = target.id;

            // An empty section has no item to focus, so a delayed task handles the section itself.
            if (size <= 0) {
                recyclerView.post(new FilmsDelayedTask(this, targetId, 2));
                return;
            }

            // The index is clamped to the section size: index 7 in a section of 5 becomes 4.
            final int pos = Math.max(0, Math.min(focusedIndex, size - 1));
            recyclerView.post(new FilmPositionTask(this, targetId, pos, 1));
            return;
        }

        // CAS 2 : mode standard (GRID/LINEAR)
        final int target = (lastFocusedPosition >= 0 && lastFocusedPosition < count) ? lastFocusedPosition : 0;

        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            // Scrolling happens first; focus is set in a posted task, once the scrolled views have
            // been laid out.
            glm.H0(target);
            recyclerView.post(new androidx.activity.o_2(this, glm, target, 9));
        } else if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            llm.H0(target);
            recyclerView.post(new FilmsScrollRunnable(this, llm, target, 0));
        } else {
            lm.H0(target);
            recyclerView.requestFocus();
        }
    }

    /**
     * Annule et réinitialise l'animation de mise en page de la grille.
     */
    public final void clearGridAnimations() {
        // Cancels the grid's layout animation and clears any running animation; failures are only
        // logged.
        ViewGroup grid = this.recyclerView;
        if (grid == null) {
            return;
        }
        try {
            LayoutAnimationController layoutAnimation = grid.getLayoutAnimation();
            if (layoutAnimation != null) {
                Animation animation = layoutAnimation.getAnimation();
                if (animation != null) {
                    animation.cancel();
                    animation.reset();
                }
            }
            this.recyclerView.clearAnimation();
        } catch (Exception e) {
            Log.w("FilmsActivity", "Erreur lors du nettoyage des animations RecyclerView", e);
        }
    }

    /**
     * Ajoute à l'intent de lecture les identifiants de la playlist : base de données d'abord,
     * puis intent courant (si c'est la playlist de la session), puis préférences enregistrées.
     */
    public final void attachPlaylistCredentialsForPlayback(Intent intent, long playlistId) {
        // Old credentials are removed first, so credentials of another playlist never remain in
        // the intent.
        intent.removeExtra("serverUrl");
        intent.removeExtra("username");
        intent.removeExtra("password");
        try {
            AppDatabase database = this.database;
            if (database == null) {
                database = AppDatabase.getInstance(getApplicationContext());
            }
            if (database != null) {
                PlaylistEntity playlist = database.playlistDao().getById(playlistId);
                if (playlist != null) {
                    String serverUrl = playlist.getServerUrl();
                    String username = playlist.getUsername();
                    String password = playlist.getPassword();
                    // Database credentials are used only when all three values are present; a
                    // partial set falls through to the other sources.
                    if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        intent.putExtra("serverUrl", serverUrl);
                        intent.putExtra("username", username);
                        intent.putExtra("password", password);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.w("FilmsActivity", "attachPlaylistCredentialsForPlayback: unable to resolve playlist credentials", e);
        }
        // The current intent and the saved preferences only hold the session playlist's
        // credentials, so another playlist gets no credentials at all.
        if (playlistId != SessionManager.getInstance(this).getCurrentPlaylistId()) {
            return;
        }
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            String serverUrl = currentIntent.getStringExtra("serverUrl");
            String username = currentIntent.getStringExtra("username");
            String password = currentIntent.getStringExtra("password");
            // Each value is copied on its own, so a complete set can be built from more than one
            // source.
            if (!TextUtils.isEmpty(serverUrl)) {
                intent.putExtra("serverUrl", serverUrl);
            }
            if (!TextUtils.isEmpty(username)) {
                intent.putExtra("username", username);
            }
            if (!TextUtils.isEmpty(password)) {
                intent.putExtra("password", password);
            }
        }
        // Preferences only fill values still missing after the steps above.
        if (intent.getStringExtra("serverUrl") == null || intent.getStringExtra("username") == null
                || intent.getStringExtra("password") == null) {
            AppPreferences preferences = AppPreferences.getInstance(this);
            String savedServerUrl = ((SharedPreferences) preferences.prefs).getString("serverUrl", "");
            SharedPreferences prefs = (SharedPreferences) preferences.prefs;
            String savedUsername = prefs.getString("username", "");
            String savedPassword = prefs.getString("password", "");
            if (!TextUtils.isEmpty(savedServerUrl)) {
                intent.putExtra("serverUrl", savedServerUrl);
            }
            if (!TextUtils.isEmpty(savedUsername)) {
                intent.putExtra("username", savedUsername);
            }
            if (!TextUtils.isEmpty(savedPassword)) {
                intent.putExtra("password", savedPassword);
            }
        }
    }

    /**
     * Nom affiché du groupe : nom personnalisé, sinon nom d'origine, sinon titre par défaut.
     */
    public final String getGroupTitle(GroupEntity entity) {
        if (entity == null) {
            return getString(com.albevo.wave_iptv.R.string.custom_groups_header_title);
        }
        String customName = entity.getCustomName();
        // A name that is only whitespace counts as missing, at both steps.
        if (customName == null || customName.trim().isEmpty()) {
            customName = entity.getOriginalName();
        }
        return customName == null || customName.trim().isEmpty()
                ? getString(com.albevo.wave_iptv.R.string.custom_groups_header_title) : customName;
    }

    /**
     * Gives focus back to the grid when it is shown and laid out; otherwise the fallback view
     * takes focus if it can.
     */
    public final void restoreFocus(View fallbackView) {
        // Préférez la RecyclerView si elle est connue et prête
        RecyclerView rv = recyclerView;
        if (rv != null && rv.getVisibility() == View.VISIBLE) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            RecyclerView.LayoutManager lm = rv.getLayoutManager();

            // The grid is used only when it has items, a layout manager, and is laid out with no
            // pending layout; otherwise focus could land on views that are about to change.
            if (adapter != null && adapter.getItemCount() > 0 && lm != null
                    && !rv.U() && rv.isLaidOut()) {
                // Cible : dernière position focalisée, bornée aux items disponibles
                int targetPos = Math.max(0, Math.min(lastFocusedPosition, adapter.getItemCount() - 1));
                View target = lm.s(targetPos); // éventuellement null si pas encore créé

                // Any bound child is enough, since focusCurrentItem scrolls to the target itself.
                if (target != null && target.isFocusable() && target.getVisibility() == View.VISIBLE
                        || rv.getChildCount() > 0) {
                    focusCurrentItem();
                    return;
                }
            }
        }

        // Si pas de RecyclerView exploitable, utilise la vue fournie avec les mêmes précautions
        if (fallbackView != null && fallbackView.isFocusable() && fallbackView.getVisibility() == View.VISIBLE) {
            fallbackView.requestFocus();
        }
    }

    /**
     * Focuses the item at pos, scrolling first when its view does not exist yet; each retry raises
     * attempt by one.
     */
    public final void preloadFocusItem(int pos, int attempt) {
        RecyclerView rv = recyclerView;
        // Only the main grid adapter is handled; when another adapter is shown, nothing happens.
        if (rv != null && rv.getAdapter() == adapter) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm == null) {
                return;
            }

            // 1) Tenter le focus tout de suite
            View target = lm.s(pos);
            if (target != null) {
                target.requestFocus();
                // The bounds check comes before reading the item, because a view can still exist
                // for a position that was just removed.
                if (pos >= 0 && pos < adapter.items.size()) {
                    Object item = adapter.getItem(pos);
                    String imageUrl;
                    if (item instanceof FilmEntity) {
                        imageUrl = ((FilmEntity) item).posterUrl;
                    } else if (item instanceof SerieEntity) {
                        imageUrl = ((SerieEntity) item).coverUrl;
                    } else {
                        imageUrl = null;
                    }
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        // Précharge l'affiche de l'élément focalisé
                        com.bumptech.glide.c_2.c(this).e(this).m(imageUrl)
                                .a(((m5.g_2) buildPosterOptions().f(x4.j.b)).u(j.NORMAL)).R();
                    }
                    showDetails(item);
                }
                return;
            }

            // Limite de sécurité
            if (attempt >= 5) {
                focusRestorePending = true;
                resetFocusState();
                recyclerView.postDelayed(new FilmsLoadTask5(this, 3), 120L);
                return;
            }

            // 2) Pas encore créé → faire défiler puis retenter
            recyclerView.q0(pos);
            // Each retry waits 100 ms after scrolling, so the layout has time to create the view.
            recyclerView.postDelayed(new DeferredViewAction(pos, attempt, 0, this), 100L);
        }
    }

    /**
     * Options Glide des affiches de la grille, à la taille de la vue affiche si elle est mesurée.
     */
    public final m5.g_2 buildPosterOptions() {
        int width = getResources()
                .getDimensionPixelSize(com.albevo.wave_iptv.R.dimen.vod_grid_poster_inner_width);
        int height = getResources()
                .getDimensionPixelSize(com.albevo.wave_iptv.R.dimen.vod_grid_poster_height);
        // The sizes measured on the poster view replace the dimension resources, so the decoded
        // image matches the view and is not resized again.
        View poster = posterView;
        if (poster != null) {
            if (poster.getWidth() > 0) {
                width = posterView.getWidth();
            }
            if (posterView.getHeight() > 0) {
                height = posterView.getHeight();
            }
        }
        m5.a_2 options = (m5.g_2) new m5.g_2().f(x4.j.b);
        // RGB 565 uses half the memory of ARGB 8888, with no alpha channel.
        v4.a_2 decodeFormat = v4.a_2.PREFER_RGB_565;
        m5.a_2 formatted = (m5.g_2) ((m5.g_2) options.z(r_2.f, decodeFormat).z(i5.h_2.a, decodeFormat)).B(false);
        // The option is given 30000, and the image is decoded at the chosen width and height.
        return (m5.g_2) ((m5.g_2) ((m5.g_2) formatted.z(c5.a_2.b, 30000)).r(width, height)).b();
    }

    /**
     * Affiche le texte sur une seule ligne, ou masque la vue s'il est vide.
     */
    public final void showDescription(String text) {
        if (descriptionView == null) {
            return;
        }
        String cleaned;
        if (text == null) {
            cleaned = "";
        } else {
            // Line breaks become spaces, so a multi-line synopsis fits on one line.
            cleaned = text.replace('\n', ' ').replace('\r', ' ').trim();
        }
        boolean empty = cleaned.isEmpty();
        // Selection is turned off before the text changes and the view is updated again in a
        // posted task.
        descriptionView.setSelected(false);
        descriptionView.setText(cleaned);
        descriptionView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        descriptionView.post(new FilmsActionRunnable(this, 25));
    }

    /**
     * Suffixe la clé avec l'utilisateur et la playlist de la session, s'ils sont connus.
     */
    public final String scopedKey(String key) {
        SessionManager session = sessionManager;
        if (session == null) {
            session = SessionManager.getInstance(this);
            sessionManager = session;
        }
        long userId;
        if (session != null) {
            userId = session.getCurrentUserId();
        } else {
            userId = -1L;
        }
        long playlistId;
        if (session != null) {
            playlistId = session.getCurrentPlaylistId();
        } else {
            playlistId = -1L;
        }
        // Adding the ids keeps cache keys of different users and playlists apart: "films" becomes
        // "films_u3_p7" for user 3 and playlist 7; without a session the key stays as it is.
        return userId != -1L && playlistId != -1L ? key + "_u" + userId + "_p" + playlistId : key;
    }

    public final void clearGroupSelection() {
        RecyclerView categoryRecycler = this.categoryRecycler;
        if (categoryRecycler != null && categoryRecycler.getAdapter() instanceof GroupAdapter2) {
            ((GroupAdapter2) this.categoryRecycler.getAdapter()).clearSelection();
        }
        FilmsGroupsAdapter groupAdapter = this.groupAdapter;
        if (groupAdapter != null) {
            groupAdapter.setHighlightedGroup(null, null);
        }
    }

    public final void setGroupCounts(Map counts) {
        HashMap groupCounts = this.groupCounts;
        // The counts are replaced, not merged; null or an empty map clears them all.
        groupCounts.clear();
        if (counts != null && !counts.isEmpty()) {
            groupCounts.putAll(counts);
        }
    }
}
