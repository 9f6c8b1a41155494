package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.leanback.app.h_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dao.AnimationCallback;
import app.api.IptvApi;
import app.epg.DispatchRunnable;
import app.epg.FilmsActionRunnable;
import epg.FilmsActivityEvent;
import app.epg.FilmsActivityTask;
import app.epg.FilmsAdapter;
import app.epg.FilmsFocusTask;
import app.epg.FilmsGroupTask;
import app.epg.FilmsGroupsAdapter;
import epg.FilmsListAdapter;
import app.epg.FilmsPollTask;
import app.epg.FilmsWidthAnimator;
import app.epg.FocusChildRunnable;
import app.epg.IndexSelectionListener;
import app.epg.SerieOpenRunnable;
import epg.SessionAggregator;
import epg.ToastUtils;
import app.epg.Toggleable;
import app.epg.UpdateTask;
import app.epg.WatchedToggleTask;
import app.history.FilmsHistoryAdapter;
import preload.FavoriteCallback;

import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class FilmsActivity extends BaseActivity implements
        View.OnFocusChangeListener,
        IndexSelectionListener,
        FilmsActivityEvent,
        SessionAggregator {

    public static final DecelerateInterpolator decelerateInterpolator =
            new DecelerateInterpolator();

    public int menuState;

    //gestion details film
    public ImageView posterView;
    public TextView titleView;
    public TextView filmReleaseDate;
    public TextView directorView;
    public TextView durationView;
    public TextView directorView2;
    public ValueAnimator fadeAnimator;
    public TextView castView;
    public AnimatorSet fadeAnimator2;
    public TextView descriptionView;
    public FilmsHistoryAdapter historyAdapter;
    public RatingBar ratingBar;
    public BroadcastReceiver groupNameReceiver;
    public UpdateTask pendingActionHelper;
    public DispatchRunnable dataLoader;
    public h_2 gridScrollListener;
    public WeakReference focusedViewRef;
    public View backButton2;
    public String currentTitle;
    public String activeGroupFilter;
    public SearchView searchView;
    public View menuFocusView;
    public GridLayoutManager gridLayoutManager;
    public FilmsPollTask filterAdapter;
    public ShapeableImageView menuProfileAvatar;
    public GroupDao groupDao;
    public TextView menuProfileName;
    public GroupVisibilityDao groupVisibilityDao;
    public TextView groupTitleView;
    public TextView[] menuLabels;
    public AnimatorSet focusAnimator;
    public RecyclerView groupsRecycler;
    public String contentType;
    public String cacheKey;
    public FilmsListAdapter filmsListAdapter;
    public View emptyView;
    public RecyclerView integratedMenuRecycler;
    public View historyIndicator;
    public View sortButtonView;
    public View emptyView2;
    public View groupActionManageCustomGroups;
    public TextView activePlaylistLabel;
    public TextView customGroupsLabel;
    public IptvApi imageLoader;
    public View emptyStateView;
    public FilmsAdapter adapter;
    public FilmsGroupsAdapter groupAdapter;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public String groupName;
    public Handler mainHandler3;
    public final HashMap cachedListsByType;
    public final Handler mainHandler2;
    public View contentView;
    public long currentGroupId;
    public boolean groupedMode;
    public long lastId;
    public long lastTag;
    public final AtomicLong requestCounter;
    public boolean suppressFocus;
    public boolean loadingMore;
    public int pageIndex;
    public boolean allowLoad;
    public boolean hasPending;
    public boolean hasFocusedMenu;
    public int defaultIndex;
    public boolean pendingRefresh;
    public int lastKeyCode;
    public long lastBackPressTime;
    public int columnCount;
    public final HashMap countCache;
    public int columnCount2;
    public long lastFocusTime;
    public long filterValueA;
    public boolean favoritesMode;
    public String currentGroupName;
    // Drapeau pour signaler que la liste courante a été ouverte depuis la page Favoris
    public boolean fromFavorites;
    public boolean integratedMenuOpen;
    public boolean focusLocked;
    public boolean hasInitialContent;
    public boolean backPressedOnce;
    public boolean exitPending;
    public final RecyclerView.AdapterDataObserver adapterObserver;
    public boolean focusOnMenu;
    public boolean isGroupsReady;
    public int fetchCount;
    public boolean isProcessingClick;
    public long filterValueB;
    public long lastRenderId2;
    public long lastSelectId;
    public long lastRenderId;
    public int fadeStartAlpha;
    public String pendingGroup;
    public final Handler delayedHandler;
    public final AtomicLong lastPostTime;
    public volatile boolean isCancelled;
    public boolean isFirstLoad;
    public final Handler delayHandler3;
    public boolean groupsLoaded;
    public long lastClickTime;

    /**
     * Moves focus one row up or down in the groups list. Returns true when the key is consumed,
     * including at either end of the list, so focus cannot leave the list vertically. Returns
     * false when there is no adapter, the focused row has no adapter position, or the key is
     * neither up nor down.
     */
    public final boolean moveFocusVertical(int keyCode) {
        if (groupsRecycler == null || groupsRecycler.getAdapter() == null) return false;

        View focusedChild = groupsRecycler.getFocusedChild();
        // A null focused child can mean the list holds focus itself and not a row. Focusing the
        // first laid-out row gives the next key press a position to work from.
        if (focusedChild == null) {
            if (groupsRecycler.hasFocus()) {
                View firstItem = groupsRecycler.getLayoutManager().s(0);
                if (firstItem != null) firstItem.requestFocus();
            }
            return true;
        }

        int currentPosition = RecyclerView.M(focusedChild);
        if (currentPosition == RecyclerView.NO_POSITION) return false;

        int itemCount = groupsRecycler.getAdapter().getItemCount();
        LinearLayoutManager layoutManager = (LinearLayoutManager) groupsRecycler.getLayoutManager();
        if (layoutManager == null) return false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (currentPosition < itemCount - 1) {
                int nextPosition = currentPosition + 1;
                // The target row may not be laid out yet. It is scrolled into view first, so the
                // posted runnable finds a view to focus.
                if (layoutManager.s(nextPosition) == null) {
                    if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                        ((StickyFocusLinearLayoutManager) layoutManager).ensurePositionVisible(groupsRecycler, nextPosition);
                    } else {
                        layoutManager.H0(nextPosition);
                    }
                }
                // Focus is requested in a posted runnable, after the scroll has had a layout pass.
                // A direct requestFocus could find no view yet.
                groupsRecycler.post(new FocusChildRunnable(layoutManager, nextPosition, 5));
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (currentPosition > 0) {
                int prevPosition = currentPosition - 1;
                if (layoutManager.s(prevPosition) == null) {
                    if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                        ((StickyFocusLinearLayoutManager) layoutManager).ensurePositionVisible(groupsRecycler, prevPosition);
                    } else {
                        layoutManager.H0(prevPosition);
                    }
                }
                groupsRecycler.post(new FocusChildRunnable(layoutManager, prevPosition, 4));
            }
            return true;
        }
        return false;
    }

    /**
     * Resolves both ids up front. If either is -1, a UI-thread task runs instead and no background
     * work is queued.
     */
    public final void applyItemState(Object item, boolean isSelected){
        final long entityId = resolveEntityId(item);
        final long playlistId = getPlaylistIdOf(item);

        // -1 is the "not resolved" value for both ids, so one missing id is enough to stop.
        if (entityId == -1 || playlistId == -1) {
            runOnUiThread(new FilmsActivityTask(this, 9));
            return;
        }
        runInBackground(new WatchedToggleTask(this, item, isSelected, entityId, playlistId));
    }

    /**
     * Debounces grid scrolling. Each call replaces the pending task, so a burst of calls runs the
     * task once, 200 ms after the last call.
     */
    public final void scheduleDeferredScroll() {
        if (recyclerView == null) return;
        FilmsPollTask existing = filterAdapter;
        Handler handler = delayHandler3;
        if (existing != null) {
            handler.removeCallbacks(existing);
        }
        filterAdapter = new FilmsPollTask(this, 0);
        handler.postDelayed(filterAdapter, 200L);
    }

    /**
     * The running animation is cancelled and the scale reset before anything else, so a
     * half-finished scale never sticks when focus changes quickly.
     */
    public final void applyFocusStyle(View view, boolean hasFocus) {
        view.animate().cancel();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);

        // Remembers the last menu button to gain focus. The up key in the integrated menu sends
        // focus back to it.
        if (hasFocus) {
            emptyStateView = view;
            if (view == emptyView2) {
                updatePlaylistName();
            }
        }

        if (view == emptyView2 && activePlaylistLabel != null) {
            activePlaylistLabel.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            activePlaylistLabel.setSelected(hasFocus);
        } else if (view == groupActionManageCustomGroups && customGroupsLabel != null) {
            customGroupsLabel.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            customGroupsLabel.setSelected(hasFocus);
        }

        // Passes the event on, so the shared focus handling still runs after the label changes.
        onFocusChange(view, hasFocus);
    }

    /**
     * Same guard as applyItemState, but with a different UI task id and another WatchedToggleTask
     * argument order. The two methods are not interchangeable.
     */
    public final void applyItemSelection(Object item, boolean isSelected) {
        final long entityId = resolveEntityId(item);
        final long playlistId = getPlaylistIdOf(item);

        if (entityId == -1 || playlistId == -1) {
            runOnUiThread(new FilmsActivityTask(this, 4));
            return;
        }
        runInBackground(new WatchedToggleTask(this, item, entityId, playlistId, isSelected));
    }

    /**
     * Builds the film grid. The adapter observer is registered before setAdapter, so the first
     * data change is already seen.
     */
    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.rvFilmThumbnails);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 12 off-screen item views to cut rebinding while scrolling the grid.
        recyclerView.setItemViewCacheSize(12);

        // Garantir que le RecyclerView est focusable
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof androidx.recyclerview.widget.q_2) {
            ((androidx.recyclerview.widget.q_2) animator).g = false;
        }

        // The grid is fixed at 6 columns. Up/down navigation reads the span from the layout
        // manager, not from this constant.
        int spanCount = 6;
        gridLayoutManager = new GridLayoutManager(spanCount);

        getResources().getDimensionPixelSize(R.dimen.grid_spacing_vertical);
        getResources().getDimension(R.dimen.grid_item_height);
        int peekHeightPx = getResources().getDimensionPixelSize(R.dimen.grid_peek_height);

        // On ne garde que le peek en bas
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                peekHeightPx
        );

        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new FilmsAdapter(this, this, new ArrayList<>(), 1);
        adapter.registerAdapterDataObserver(adapterObserver);
        recyclerView.setAdapter(adapter);

        // Initialiser le préchargement des images pendant le défilement
        FavoriteCallback favoriteCallback = new FavoriteCallback(adapter, 16);
        gridScrollListener = new h_2(
                com.bumptech.glide.c_2.c(this).e(this),
                favoriteCallback,
                adapter.posterSize
        );
        recyclerView.addOnScrollListener(gridScrollListener);

        adapter.setOnFocusChangeListener(this);

        refreshWatchedBadge();

        // adapter was assigned a few lines above, so this check always passes here.
        if (adapter != null) {
            adapter.extraListener = this;
        }

        adapter.clickHandler = this;
    }

    /**
     * Debounces group focus in the integrated menu. Only the last group that stays focused for 600
     * ms reloads content. Focusing the group already shown does nothing.
     */
    public final void onGroupFocused(GroupEntity group) {
        // While group management mode is active, focus changes must not reload content.
        if (isGroupsReady) return;

        String groupName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
        String type = group.getType().equals("VOD") ? "films" : "series";
        Log.d("FilmsActivity", "\u00f0\u0178\u201c\u2039 FOCUS Menu Int\u00c3\u00a9gr\u00c3\u00a9 - Groupe: " + groupName + " (Type: " + type + ") | Groupe actuel: " + this.groupName + " (Type actuel: " + this.contentType + ")");

        // Vérifier si c'est le même groupe que celui déjà affiché
        String newKey = buildCacheKey(group.getId(), groupName, type);
        if (newKey.equals(this.cacheKey)) {
            return;
        }

        UpdateTask existing = pendingActionHelper;
        Handler handler = delayedHandler;

        if (existing != null) {
            handler.removeCallbacks(existing);
        }

        long currentTime = SystemClock.uptimeMillis();

        // lastId and lastTag record the latest request, so an older UpdateTask can tell it is
        // stale when it runs.
        lastId = group.getId();
        lastTag = currentTime;

        // On attend un peu avant de rafraîchir
        pendingActionHelper = new UpdateTask(this, group, currentTime, groupName, type, 1);
        handler.postDelayed(pendingActionHelper, 600);
    }

    /**
     * Cancels both fade animations before starting a new one, so two name transitions never
     * overlap.
     */
    public final void fadeToGroup(String groupName) {
        if (emptyView == null) return;

        ValueAnimator existing = fadeAnimator;
        if (existing != null && existing.isRunning()) {
            existing.cancel();
        }

        AnimatorSet set = fadeAnimator2;
        if (set != null && set.isRunning()) {
            set.cancel();
        }

        pendingGroup = groupName;
        // Together with the timestamp in lastPostTime, this lets the name task tell whether a
        // newer fade has replaced it.
        isCancelled = true;

        long newTime = SystemClock.uptimeMillis();
        lastPostTime.set(newTime);

        FilmsGroupTask nameTask = new FilmsGroupTask(this, groupName, newTime);
        animateMenuState(false, menuLabels, nameTask);
    }

    /**
     * A result is applied only if all three still match: request counter, group id and cache key.
     * Any newer request or group switch turns the older result into a no-op.
     */
    public final boolean isCurrentRequest(long reqId, long groupId, String cacheKey) {
        return requestCounter.get() == reqId &&
                currentGroupId == groupId &&
                Objects.equals(FilmsActivity.this.cacheKey, cacheKey);
    }

    /**
     * Builds the virtual "All" group. It uses id -1000 and order Integer.MIN_VALUE + 1, so it
     * sorts before any real group. The +1 avoids the extreme value itself.
     */
    public final GroupEntity createAllGroupEntity(long playlistId, long userId, String type) {
        GroupEntity allGroup = new GroupEntity();
        allGroup.setId(-1000);
        allGroup.setPlaylistId(playlistId);
        allGroup.userId = userId;
        allGroup.setType(type);
        allGroup.setOrder(Integer.MIN_VALUE + 1);
        allGroup.setVisible(true);
        // The category id is lowercased with Locale.US, so the key is the same whatever the device
        // locale, for example "virtual_all_vod".
        allGroup.setCategoryId("virtual_all_" + type.toLowerCase(Locale.US));

        String groupAll = getString(R.string.vod_group_all);
        allGroup.setOriginalName(groupAll);
        allGroup.setCustomName(groupAll);
        allGroup.setAddedOn(new java.util.Date());
        return allGroup;
    }


    /**
     * Handles keys while focus is in the integrated menu. Returns false only when the menu is not
     * focused, or the key is one it does not handle.
     */
    public final boolean handleIntegratedKey(int keyCode) {
        if (!focusOnMenu) return false;

        // Bloquer les touches si isGroupsReady est true
        if (isGroupsReady) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: // Touche flèche DROITE
                    return true;
                case KeyEvent.KEYCODE_ENTER://Touche entrée
                case KeyEvent.KEYCODE_DPAD_CENTER://Touche "Okay"
                    refreshGroups();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP: // Touche flèche HAUT
                    moveGroupSelection(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN: // Touche flèche BAS
                    moveGroupSelection(1);
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    flushPendingSelection(true);
                    return true;
            }
            return true; // Intercepter toutes les autres touches aussi
        }

        // Keys are swallowed while an animation runs, so the menu state cannot change in the
        // middle of a transition.
        if (isAnimating()) {
            return true;
        }


        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Clears both flags, so a later focus restore does not act on a right-key request
                // that is now obsolete.
                backPressedOnce = false;
                exitPending = false;
                closeMenuThen(new FilmsActionRunnable(this, 14));
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                RecyclerView menuRecycler = integratedMenuRecycler;
                if (menuRecycler != null && groupAdapter != null) {
                    View focusedChild = menuRecycler.getFocusedChild();
                    if (focusedChild == null) {
                        integratedMenuRecycler.post(new FilmsActionRunnable(this, 26));
                    } else {
                        int currentPosition = RecyclerView.M(focusedChild);
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            int itemCount = groupAdapter.getItemCount();
                            LinearLayoutManager layoutManager = (LinearLayoutManager) integratedMenuRecycler.getLayoutManager();
                            if (layoutManager != null) {
                                Log.d("FilmsActivity", "handleIntegratedMenuVerticalNavigation: keyCode=" + keyCode
                                        + ", currentPosition=" + currentPosition + ", itemCount=" + itemCount);
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                    if (currentPosition > 0) {
                                        int prevPosition = currentPosition - 1;
                                        if (layoutManager.s(prevPosition) == null) {
                                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                                ((StickyFocusLinearLayoutManager) layoutManager).ensurePositionVisible(integratedMenuRecycler, prevPosition);
                                            } else {
                                                layoutManager.H0(prevPosition);
                                            }
                                        }
                                        integratedMenuRecycler.post(new FocusChildRunnable(layoutManager, prevPosition, 2));
                                    } else {
                                        // En haut de la liste : aller sur le bouton du menu focusable
                                        View target;
                                        if (emptyStateView != null && emptyStateView.isShown() && emptyStateView.isFocusable()) {
                                            target = emptyStateView;
                                        } else if (emptyView2 != null && emptyView2.isShown() && emptyView2.isFocusable()) {
                                            target = emptyView2;
                                        } else if (groupActionManageCustomGroups != null && groupActionManageCustomGroups.isShown()
                                                && groupActionManageCustomGroups.isFocusable()) {
                                            target = groupActionManageCustomGroups;
                                        } else {
                                            target = null;
                                        }
                                        if (target != null) {
                                            target.requestFocus();
                                        } else {
                                            focusItemAt(itemCount - 1);
                                        }
                                    }
                                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                    if (currentPosition < itemCount - 1) {
                                        int nextPosition = currentPosition + 1;
                                        if (layoutManager.s(nextPosition) == null) {
                                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                                ((StickyFocusLinearLayoutManager) layoutManager).ensurePositionVisible(integratedMenuRecycler, nextPosition);
                                            } else {
                                                layoutManager.H0(nextPosition);
                                            }
                                        }
                                        integratedMenuRecycler.post(new FocusChildRunnable(layoutManager, nextPosition, 3));
                                    } else {
                                        // At the bottom row, down wraps to the first row.
                                        focusItemAt(0);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT:
                backPressedOnce = false;
                exitPending = false;
                closeMenuThen(new FilmsActionRunnable(this, 10));
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (recyclerView == null) return true;
                // With no items there is nothing to focus yet. The flags ask checkFocusRestore to
                // move focus once the content arrives.
                if (!hasItems()) {
                    backPressedOnce = true;
                    exitPending = true;
                    return true;
                }
                notifyAdapterChanged();
                // The 50 ms delay lets the adapter change settle before focus moves into the grid.
                mainHandler3.postDelayed(new FilmsActionRunnable(this, 13), 50L);
                return true;
        }
        return false;
    }

    /**
     * A null key, or no active filter, matches everything. Otherwise the keys must be equal.
     */
    public final boolean matchesFilter(String cacheKey) {
        return cacheKey == null || activeGroupFilter == null || Objects.equals(activeGroupFilter, cacheKey);
    }

    public final void clearFilmDetails() {
        activeGroupFilter = null;
        loadBackdrop(null);
        titleView.setText("");
        directorView.setText("");
        filmReleaseDate.setText("");
        durationView.setText("");
        directorView2.setText("");
        castView.setText("");
        ratingBar.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        LinearLayout noteContainer = findViewById(R.id.noteContainer);
        if (noteContainer != null) noteContainer.setVisibility(View.GONE);
        attachToParentView(noteContainer);
        posterView.setImageResource(R.drawable.default_image);
    }

    /**
     * Opens a film or series on the executor after marking it selected. Any other type is ignored
     * once the ids resolve.
     */
    public final void playItem(Object entity) {
        final long entityId = resolveEntityId(entity);
        final long playlistId = getPlaylistIdOf(entity);

        if (entityId == -1 || playlistId == -1) {
            ToastUtils.showActivityToast(this, R.string.text_erreur_session_utilisateur, this, 0);
            return;
        }

        if (entity instanceof FilmEntity) {
            FilmEntity filmEntity = (FilmEntity) entity;
            int streamId = filmEntity.id;

            setSelectedItem(filmEntity, false);

            executor.execute(new androidx.media3.exoplayer.audio.h_2(this, playlistId, filmEntity, entityId, 6));
            return;
        }

        if (entity instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) entity;
            int sourceId = serie.localId;

            setSelectedItem(serie, true);

            executor.execute(new SerieOpenRunnable(this, playlistId, serie, entityId));
        }
    }

    /**
     * True only on the "All" group, for films or series, and never when the list comes from
     * favorites.
     */
    public final boolean isSupportedType(String type) {
        String normalized = normalizeContentType(type);
        return isAllGroupsId(currentGroupId) && ("films".equalsIgnoreCase(normalized) || "series".equalsIgnoreCase(normalized)) && !favoritesMode && !fromFavorites;
    }

    /**
     * Runs after data changes to move focus that was deferred through backPressedOnce. Every early
     * return but the last ones leaves the flags as they are, so a later call can try again.
     */
    public final void checkFocusRestore() {
        if (!backPressedOnce) {
            return;
        }
        // Vérifier que la liste a du contenu avant de restaurer le focus
        RecyclerView rv = recyclerView;
        if (rv == null) {
            return;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter instanceof Toggleable) {
            if (!((Toggleable) adapter).isToggled()) {
                return;
            }
        } else if (adapter.getItemCount() == 0) {
            return;
        }

        // Focus is not restored while it is locked, or after initial content has already taken
        // focus.
        if (focusLocked || hasInitialContent) {
            return;
        }

        // En mode menu intégré, ne pas restaurer le focus via backPressedOnce
        if (isMenuFocused()) {
            return;
        }

        // Ne pas restaurer le focus si on attend d'aller au menu suite à un clic droit
        if (exitPending && !focusOnMenu) {
            backPressedOnce = false;
            exitPending = false;
            return;
        }

        // Vérifier que le focus est sur la liste de films (sauf si on a cliqué droite pour aller au menu)
        if (!exitPending) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                // Vérifier si le focus actuel est à l'intérieur du RecyclerView
                boolean focusInRecyclerView = false;
                ViewParent parent = currentFocus.getParent();
                RecyclerView rvParent = recyclerView;
                if (rvParent == null) {
                    backPressedOnce = false;
                    return;
                }
                // Walks up the parents to check that focus is inside the grid. Restoring focus
                // must not steal it from another part of the screen.
                while (parent instanceof View) {
                    if (parent == rvParent) {
                        focusInRecyclerView = true;
                        break;
                    }
                    parent = parent.getParent();
                }
                if (!focusInRecyclerView && currentFocus != rvParent) {
                    backPressedOnce = false;
                    return;
                }
            }
        }

        if (exitPending) {
            backPressedOnce = false;
            exitPending = false;
            if (focusOnMenu) {
                closeMenuThen(new FilmsActivityTask(this, 27));
            } else {
                notifyAdapterChanged();
            }
        } else {
            backPressedOnce = false;
            FilmsAdapter currentAdapter = this.adapter;
            // adapter here is the local taken from the RecyclerView, so this checks whether the
            // grid shows the films adapter and not the history adapter.
            if (adapter == currentAdapter) {
                int visibleItemCount = currentAdapter.items.size();
                int targetIndex = resolveSelectedIndex(visibleItemCount);
                rv.post(new FilmsFocusTask(this, targetIndex, 8));
            } else {
                // Autre adapter (historique) : restaurer la position mémorisée
                restoreFocusPosition();
            }
        }
    }

    /**
     * Handles up and down on the grid. Returns false to let default focus search act. In grouped
     * mode, horizontal rows are left to the default.
     */
    public final boolean handleGridNavigation(RecyclerView rv, int k) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (groupedMode && lm instanceof LinearLayoutManager) {
            LinearLayoutManager clm = (LinearLayoutManager) lm;
            if (clm.p == RecyclerView.HORIZONTAL) return false;
        }

        if (!(lm instanceof GridLayoutManager)) return false;
        GridLayoutManager glm = (GridLayoutManager) lm;
        if (glm == null) return false;

        View fv = rv.getFocusedChild();
        if (fv == null) return false;
        int p = RecyclerView.M(fv);
        if (p == RecyclerView.NO_POSITION) return false;

        int span = glm.F;
        int count = rv.getAdapter() != null ? rv.getAdapter().getItemCount() : 0;

        if (k == KeyEvent.KEYCODE_DPAD_UP) {
            // Only the first row is handled. From it, up moves to the column's counterpart target
            // through moveFocus.
            if (p >= span) {
                return false;
            }
            columnCount = p;
            int targetColumn = p % span; // colonne correspondante
            if (moveFocus(targetColumn)) {
                return true; // consommer l'event
            }
            return false;
        } else if (k == KeyEvent.KEYCODE_DPAD_DOWN) {

            int target = findDownTarget(p, span, count);
            // -1 means there is no row below. The key is still consumed, so focus does not leave
            // the grid.
            if (target == -1) return true; // consommer, ne rien faire

            return focusGridItem(glm, rv, target);
        }
        return false;
    }

    /**
     * Saves the last group both globally and per type. A type other than films or series only
     * updates the global keys.
     */
    public final void persistLastGroup(String newGroup, String contentType) {
        if (newGroup == null || contentType == null) {
            return;
        }

        String normalized = normalizeContentType(contentType);

        // A failure to save is only logged. Losing the saved selection must not break navigation.
        try {
            android.content.SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Préférences globales
            migratePreference(editor, "lastGroup", newGroup);
            migratePreference(editor, "lastContentType", normalized);

            // Historique spécifique selon le type choisi
            if ("films".equalsIgnoreCase(normalized)) {
                migratePreference(editor, "lastGroup_films", newGroup);
            } else if ("series".equalsIgnoreCase(normalized)) {
                migratePreference(editor, "lastGroup_series", newGroup);
            }

            editor.apply();
            Log.d("FilmsActivity", "persistLastGroupSelection: saved group='" + newGroup + "' type=" + normalized);
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistLastGroupSelection: unable to persist selection", e);
        }
    }


    @Override
    public final void onItemFocusChanged(int position, View view, boolean hasFocus) {
        boolean isHistory = isAdapterShowing();

        if (!isHistory && adapter == null) return;


        // Updates the index at once but delays the detail render by 400 ms. Fast scrolling only
        // renders the item that keeps focus.
        if (hasFocus) {
            // Mettre l'index à jour immédiatement
            this.columnCount2 = position;

            Object item = null;
            if (position >= 0) {
                if (isAdapterShowing()) {
                    item = historyAdapter.getItemAt(position);
                } else {
                    FilmsAdapter a = adapter;
                    // Bounds check, because the position can be past the list after the items
                    // shrink.
                    if (a != null && position < a.items.size()) {
                        item = adapter.getItem(position);
                    }
                }
            }

            // Annuler le rendu différé en attente
            Handler handler = mainHandler2;
            DispatchRunnable existing = dataLoader;
            if (existing != null) {
                handler.removeCallbacks(existing);
            }

            focusedViewRef = new WeakReference(view);
            currentTitle = buildItemKey(item);

            // Lancer le rendu différé
            boolean finalIsHistory = isHistory;
            dataLoader = new DispatchRunnable(this, finalIsHistory, position);
            handler.postDelayed(dataLoader, 400L);
        } else if (view != null) {
            Reference ref = focusedViewRef;
            // Only the view that started the pending render may cancel it. A late focus-loss from
            // an older view leaves the new render alone.
            if (ref != null && ref.get() == view) {
                mainHandler2.removeCallbacks(dataLoader);
                dataLoader = null;
                focusedViewRef = null;
                currentTitle = null;
            }
        }
    }

    /**
     * Resets the click and render state. The rest runs only when the menu has focus: pending tasks
     * are cancelled and the width animates from fadeStartAlpha down to 0 over 200 ms.
     */
    public final void resetAndFadeOut() {
        isCancelled = false;
        fetchCount = 0;
        isProcessingClick = false;
        lastSelectId = 0;
        lastRenderId = 0;

        if (isGroupsReady) {
            flushPendingSelection(true);
        }

        // Ne rien faire si le menu n'est pas ouvert
        if (!focusOnMenu) {
            return;
        }
        // Annuler le défilement différé en attente
        FilmsPollTask existing = filterAdapter;
        if (existing != null) {
            delayHandler3.removeCallbacks(existing);
            filterAdapter = null;
        }
        // Annuler la mise à jour de groupe en attente
        UpdateTask pending = pendingActionHelper;
        if (pending != null) {
            delayedHandler.removeCallbacks(pending);
            pendingActionHelper = null;
        }

        ValueAnimator fadeInAnimator = fadeAnimator;
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        AnimatorSet fadeInAnimator2 = fadeAnimator2;
        if (fadeInAnimator2 != null && fadeInAnimator2.isRunning()) {
            fadeInAnimator2.cancel();
        }

        fadeOutDetails();

        // Starts from the current value, so a cancelled animation continues without jumping.
        fadeAnimator = ValueAnimator.ofInt(fadeStartAlpha, 0);
        fadeAnimator.setDuration(200);
        fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());


        fadeAnimator.addUpdateListener(new FilmsWidthAnimator(this, 0));

        // A one-element array lets the callback set the flag, since a captured local cannot be
        // reassigned.
        final boolean[] needUpdate = {false};
        fadeAnimator.addListener(new AnimationCallback(this, needUpdate, 3));

        fadeAnimator.start();
    }
}
