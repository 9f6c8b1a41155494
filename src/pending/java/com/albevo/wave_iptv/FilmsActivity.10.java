package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.media3.exoplayer.audio.i_2;
import androidx.media3.transformer.t_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import app.epg.EntityLoadFunction;
import app.epg.DispatchRunnable;
import app.epg.FilmsRemoveCallback;
import app.epg.FilmsActivityTask;
import app.epg.IndexSelectionListener;
import app.epg.FocusCallback;
import app.epg.MarkerInterface2;
import app.epg.FilmActionTask;
import app.epg.FilmsAdapter;
import app.epg.PendingIdQueue;
import app.epg.FilmsBroadcastReceiver;
import app.epg.FilmsPollTask;
import app.epg.FilmActionRunnable;
import app.epg.FilmsActionRunnable;

import app.history.FilmsHistoryAdapter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import app.session.SessionManager;
import app.session.ContentRepository;

import flow.ObservableFlow;

import cache.MemoryCache;
import progress.ProgressCallback;
import broadcast.BroadcastHelper;
import sync.state.UpdateState;
import sync.state.SyncStep;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface2, IndexSelectionListener {

    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public Handler mainHandler;
    public FilmsPollTask filmsAdapter;
    public ImageView posterView;
    public AppDatabase database;
    public PopupWindow popupWindow;
    public TextView titleView;
    public View lastFocusedView;
    public View contentView;
    public TextView subtitleView;
    public ValueAnimator fadeAnimator;
    public AnimatorSet fadeAnimatorSet;
    public TextView descriptionView;
    public FilmsHistoryAdapter historyAdapter;
    public FilmsBroadcastReceiver contentAdapter;
    public ProgressCallback cardAdapter;
    public BroadcastReceiver groupNameReceiver;
    public DispatchRunnable dataLoader;
    public h_2 scrollListener;
    public WeakReference activityRef;
    public String currentTitle;
    public i_2 backgroundTask;
    public SessionManager playlistProvider;
    public SearchView searchView;
    public ContentRepository favoritesManager;
    public h_2 pagingScrollListener;
    public GridLayoutManager gridLayoutManager;
    public FilmsPollTask filterAdapter;
    public AlertDialog errorDialog;
    public DrawerLayout drawerLayout;
    public AnimatorSet focusAnimator;
    public UpdateViewModel updateViewModel;
    public RecyclerView contentGroups;
    public String contentType;
    public View filterPanelView;
    public View activityRootView;
    public RecyclerView heroRecyclerView;
    public View favoritesIndicator;
    public View emptyView;
    public View createGroupButton;
    public View manageGroupsButton;
    public TextView groupsLabel;
    public TextView customGroupsLabel;
    public FilmsAdapter adapter;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public String groupName;
    public Handler refreshHandler;
    public final Handler uiHandler;
    public boolean allPlaylistsForSpecialSections;
    public String restoredGroup;
    public View drawerAnchorView;
    public boolean navigationLocked;
    public final ArrayList groupedItems;
    public boolean initialLoadDone;
    public long lastClickTime;
    public final Set pendingKeys;
    public volatile boolean listening;
    public String currentFilter;
    public int columnCount;
    public final Handler delayHandler;
    public final Handler delayedHandler;
    public int firstVisiblePosition;
    public boolean suppressFocus;
    public boolean pendingRefresh;
    public int defaultIndex;
    public boolean focusFromMenu;
    public long lastFocusTime;
    public int fetchCount;
    public int scrollOffset;
    public int activeFilterId;
    public long lastId;
    public boolean favoritesMode;
    public boolean selectionMode;
    public final MemoryCache imageLoader;
    public final ExecutorService backgroundExecutor;
    public boolean orderReceiverRegistered;
    public boolean isReady;
    public boolean fromFavorites;
    public boolean gridReady;
    public volatile boolean isLoadingMore;
    public volatile boolean isRefreshing;
    public final RecyclerView.AdapterDataObserver adapterObserver;
    public boolean onMenuFocus;
    public long lastRequestId;
    public int retryCount;
    public boolean scrollPending;
    public long lastRefreshMillis;
    public long lastSelectedTimestamp;
    public long focusLockUntil;
    public int lastKeyCode;
    public final Handler debounceHandler;
    public String pendingGroup;
    public final Handler retryHandler;
    public volatile boolean isCancelled;
    public final Handler scrollHandler;
    public final Handler filterHandler;
    public boolean countsLoading;
    public final FilmsBroadcastReceiver groupsUpdatedReceiver;
    public final FilmsBroadcastReceiver groupVisibilityReceiver;
    public final FilmsBroadcastReceiver contentWatchedReceiver;
    public final MemoryCache thumbnailCache;

    @Override
    public final void onDestroy() {
        Dialog dialog = this.errorDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.errorDialog.dismiss();
            }
            this.errorDialog = null;
        }
        RecyclerView list = this.recyclerView;
        if (list != null) {
            h_2 listener = scrollListener;
            if (listener != null) {
                list.removeOnScrollListener(listener);
            }
            h_2 pagingListener = pagingScrollListener;
            if (pagingListener != null) {
                this.recyclerView.removeOnScrollListener(pagingListener);
            }
            this.recyclerView.setAdapter(null);
        }
        // super.onDestroy() runs after the list adapter is detached, and the rest of the cleanup
        // follows it.
        super.onDestroy();
        Handler handler = mainHandler;
        if (handler != null) {
            FilmsPollTask pollTask = filmsAdapter;
            if (pollTask != null) {
                handler.removeCallbacks(pollTask);
            }
        }
        filmsAdapter = null;
        MemoryCache cache = imageLoader;
        if (cache != null) {
            cache.clear();
        }
        MemoryCache thumbnails = this.thumbnailCache;
        if (thumbnails != null) {
            thumbnails.clear();
        }
        ExecutorService executor = this.executor;
        if (executor != null) {
            executor.shutdownNow();
        }
        Handler delay = delayHandler;
        if (delay != null) {
            delay.removeCallbacksAndMessages(null);
        }
        Handler refresh = this.refreshHandler;
        if (refresh != null) {
            refresh.removeCallbacksAndMessages(null);
        }
        Handler main = mainHandler;
        if (main != null) {
            main.removeCallbacksAndMessages(null);
        }
        debounceHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        scrollHandler.removeCallbacksAndMessages(null);
        filterHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        cardAdapter = null;
        backgroundTask = null;
        if (posterView != null) {
            // Drops any pending Glide request for the poster view so a late image load does not
            // target a view of a destroyed activity.
            Glide.f(getApplicationContext()).a(posterView);
        }
        // Each unregister is wrapped because onPause may already have unregistered these
        // receivers; unregistering one that is not registered throws IllegalArgumentException, and
        // that case is ignored.
        try {
            BroadcastHelper.getInstance(this).unregister(groupVisibilityReceiver);
        } catch (IllegalArgumentException e) {}
        try {
            BroadcastHelper.getInstance(this).unregister(contentWatchedReceiver);
        } catch (IllegalArgumentException e) {}
        try {
            BroadcastHelper.getInstance(this).unregister(groupsUpdatedReceiver);
        } catch (IllegalArgumentException e) {}
        // The adapter owns its own handlers, cache and executor, so they are stopped here;
        // otherwise queued loads could post results after the activity is gone.
        FilmsAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.cancelPending();
            currentAdapter.cache.clear();
            currentAdapter.release();
            currentAdapter.mainHandler.removeCallbacksAndMessages(null);
            currentAdapter.loadHandler.removeCallbacksAndMessages(null);
            ExecutorService adapterExecutor = currentAdapter.executor;
            if (adapterExecutor != null) {
                adapterExecutor.shutdownNow();
            }
            // The observer may never have been registered or may already be removed, in which case
            // IllegalStateException is thrown and ignored.
            try {
                this.adapter.unregisterAdapterDataObserver(adapterObserver);
            } catch (IllegalStateException e) {}
            this.adapter = null;
        }
        if (groupNameReceiver != null) {
            try {
                BroadcastHelper.getInstance(this).unregister(groupNameReceiver);
            } catch (IllegalArgumentException e) {}
        }
        FilmsBroadcastReceiver orderReceiver = contentAdapter;
        if (orderReceiver != null) {
            try {
                unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {}
        }
        FilmsHistoryAdapter history = historyAdapter;
        if (history != null) {
            history.stop();
            history.release();
            history.mainHandler.removeCallbacksAndMessages(null);
            history.progressHandler.removeCallbacksAndMessages(null);
            history.listener = null;
            historyAdapter = null;
        }
        isReady = false;
        orderReceiverRegistered = false;
        // updateRunning has three states: null when there is no view model, false when the state
        // is idle or cannot be read, true while an update runs.
        UpdateViewModel viewModel = this.updateViewModel;
        Boolean updateRunning;
        if (viewModel != null) {
            try {
                UpdateState state = (UpdateState) ((ObservableFlow) viewModel.repository.state).getValue();
                updateRunning = state != null ? state.isRunning : false;
            } catch (Exception e) {
                updateRunning = Boolean.FALSE;
            }
        } else {
            updateRunning = null;
        }
        // The "db_in_use_by_ui" flag is cleared only when no update is known to be running; a
        // running update keeps the database marked as in use.
        if (database != null) {
            // While an update is running the database stays marked as in use
            if (updateRunning == null || !updateRunning) {
                SharedPreferences.Editor editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit();
                editor.putBoolean("db_in_use_by_ui", false);
                editor.apply();
            }
            database = null;
        }
        PopupWindow window = popupWindow;
        if (window != null) {
            window.dismiss();
            popupWindow = null;
        }
        // backgroundExecutor is final and always present, so it is shut down without a null check;
        // shutdownNow interrupts tasks still running.
        backgroundExecutor.shutdownNow();
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            lastFocusedView = view;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK and ENTER skip the switch. ENTER and DPAD_CENTER share the handling below it, and
        // other keys go to the superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down moves to the same column in the next row. A result of -1 means
                        // there is no such row; the key is consumed so focus cannot leave the
                        // grid.
                        if (!navigationLocked && this.recyclerView.hasFocus() && this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                            View focusedChild = this.recyclerView.getFocusedChild();
                            if (focusedChild != null) {
                                int position = RecyclerView.M(focusedChild);
                                GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
                                FilmsAdapter currentAdapter = this.adapter;
                                // With no adapter the item count is 0, so the next-row search has
                                // no items to work with.
                                int itemCount = currentAdapter != null ? currentAdapter.items.size() : 0;
                                int target = findNextRowPosition(position, layoutManager.F, itemCount);
                                if (target == -1) {
                                    return true;
                                }
                                // If focusing the target fails, the key falls through to default
                                // handling.
                                if (focusGridItem(layoutManager, this.recyclerView, target)) {
                                    return true;
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        {
                            // An open drawer is closed first, and focus goes back to the view that
                            // opened it.
                            if (drawerLayout.o()) {
                                drawerLayout.d();
                                View anchor = this.drawerAnchorView;
                                if (anchor != null) {
                                    anchor.requestFocus();
                                }
                                return true;
                            }
                            View list = this.recyclerView;
                            if (list != null && list.hasFocus()) {
                                View focusedChild = this.recyclerView.getFocusedChild();
                                if (focusedChild != null) {
                                    // The focused position is remembered before leaving the grid
                                    // so focus can come back to the same item.
                                    this.defaultIndex = RecyclerView.M(focusedChild);
                                    RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                                    if (layoutManager instanceof GridLayoutManager) {
                                        int position = this.defaultIndex;
                                        if (position != -1) {
                                            int spanCount = ((GridLayoutManager) layoutManager).F;
                                            // Left from the first column leaves the grid
                                            if (spanCount > 0 && position % spanCount == 0) {
                                                // Leaving is blocked while an animation runs, so a
                                                // second key press cannot start a new transition
                                                // mid-way.
                                                if (isAnimating()) {
                                                    return true;
                                                }
                                                if (handleFocusBack()) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            return super.onKeyDown(keyCode, event);
                        }
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right from the open group list closes the drawer and returns to the
                        // saved list scroll position.
                        if (drawerLayout.o() && contentGroups.hasFocus()) {
                            drawerLayout.d();
                            restoreScrollPosition();
                            return true;
                        }
                        if (!drawerLayout.o()) {
                            View currentFocus = getCurrentFocus();
                            if (currentFocus != null) {
                                // Right from any side-menu entry goes into the content. In
                                // selection mode the layout is refreshed first; otherwise the
                                // previous focus position is restored.
                                int[] menuIds = {R.id.menuFilmsClickable,
                                        R.id.menuSeriesClickable,
                                        R.id.menuZalriRixClickable,
                                        R.id.menuChainesClickable,
                                        R.id.menuSearchClickable,
                                        R.id.menuSettingsClickable};
                                for (int menuId : menuIds) {
                                    if (currentFocus.getId() == menuId) {
                                        focusFromMenu = true;
                                        if (selectionMode) {
                                            scheduleLayoutUpdate();
                                        } else {
                                            restoreFocusPosition();
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        break;
                    default:
                        return super.onKeyDown(keyCode, event);
                }
            }
            // Confirming on the group list closes the drawer, and confirming on the search button
            // opens the global search.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && currentFocus.getId() == R.id.recyclerViewGroups) {
                drawerLayout.d();
                return true;
            }
            if (currentFocus == searchView.findViewById(R.id.search_button)) {
                openGlobalSearch();
                return true;
            }
        } else {
            // Back presses are consumed while an animation runs.
            if (isAnimating()) {
                return true;
            }
            // A held Back key, repeated at least once, asks whether to leave instead of going back
            // one step.
            if (event.getRepeatCount() >= 1) {
                showExitDialog();
                return true;
            }
            if (drawerLayout.o()) {
                // Default focus is requested before the drawer closes, so focus does not remain on
                // drawer content.
                requestDefaultFocus();
                drawerLayout.d();
                return true;
            }
            if (handleFocusBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Glide's memory cache and the activity's own image cache are both cleared under memory
        // pressure.
        Glide.b(getApplicationContext()).a();
        imageLoader.clear();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.b(getApplicationContext()).e(level);
        // Only levels at or above TRIM_MEMORY_RUNNING_LOW also clear the activity's image cache;
        // milder levels go to Glide alone.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            imageLoader.clear();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared first so background work that checks it, such as ensureFilmDetails, stops
        // starting new loads.
        listening = false;

        Dialog dialog = this.errorDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.errorDialog.dismiss();
            }
            this.errorDialog = null;
        }

        FilmsPollTask filterTask = filterAdapter;
        if (filterTask != null) {
            filterHandler.removeCallbacks(filterTask);
            filterAdapter = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (mainHandler != null && filmsAdapter != null) {
            mainHandler.removeCallbacks(filmsAdapter);
        }
        filmsAdapter = null;
        uiHandler.removeCallbacksAndMessages(null);
        dataLoader = null;
        activityRef = null;
        currentTitle = null;

        // The focused position is saved and pendingRefresh is set, so onResume restores focus
        // instead of running its launch-source handling.
        View focused = recyclerView.getFocusedChild();
        defaultIndex = (focused != null) ? RecyclerView.M(focused) : -1;
        pendingRefresh = true;

        // The local broadcast receivers are registered only when isReady is true, so they are
        // unregistered only in that case. isReady is then reset so onResume registers them again.
        if (isReady) {
            BroadcastHelper.getInstance(this).unregister(groupVisibilityReceiver);
            BroadcastHelper.getInstance(this).unregister(contentWatchedReceiver);
            BroadcastHelper.getInstance(this).unregister(groupsUpdatedReceiver);
            if (groupNameReceiver != null) {
                try {
                    BroadcastHelper.getInstance(this).unregister(groupNameReceiver);
                } catch (IllegalArgumentException e) {
                }
            }
        }

        if (contentAdapter != null) {
            try {
                unregisterReceiver(contentAdapter);
            } catch (IllegalArgumentException e) {
            }
        }
        isReady = false;
        orderReceiverRegistered = false;
        // This file is "WaveIPTVPrefs", separate from the "IPTVPrefs" file used elsewhere in this
        // class.
        SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (groupName != null && contentType != null) {
            migratePreference(editor, "lastGroup", groupName);
            migratePreference(editor, "lastContentType", contentType);
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The scroll position is stored per content type and group. Example key:
        // "lastFirstVisiblePosition_movies_Action". A result of -1 means no item is visible, and
        // nothing is written.
        if (lm instanceof GridLayoutManager && (firstVisiblePosition = ((GridLayoutManager) lm).f1()) != -1) {
            editor.putInt("lastFirstVisiblePosition_" + contentType + "_" + groupName, firstVisiblePosition);
        }
        editor.apply();
    }

    @Override
    public final void onResume() {
        super.onResume();
        listening = true;

        reorderMenuItems();

        SharedPreferences iptvPrefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        boolean showDrawerButtons = iptvPrefs.getBoolean("show_drawer_buttons", true);

        View drawerButton1 = createGroupButton;
        View drawerButton2 = manageGroupsButton;
        View focusedView = getCurrentFocus();
        // hadDrawerFocus is true only when the drawer buttons are being hidden while one of them
        // holds focus, since that focus is about to be lost.
        boolean hadDrawerFocus = (!showDrawerButtons &&
                (focusedView == drawerButton1 || focusedView == drawerButton2));

        int visibility = showDrawerButtons ? View.VISIBLE : View.GONE;

        if (drawerButton1 != null) drawerButton1.setVisibility(visibility);
        if (drawerButton2 != null) drawerButton2.setVisibility(visibility);
        if (!showDrawerButtons) {
            if (groupsLabel != null) groupsLabel.setVisibility(View.GONE);
            if (customGroupsLabel != null) customGroupsLabel.setVisibility(View.GONE);
        }

        if (hadDrawerFocus) {
            if (onMenuFocus) {
                restoreScrollState();
            }
        }
        refreshWatchedBadge();
        clearPreload();

        // Items are reloaded only after a sync that completed later than the last one handled, so
        // each finished sync causes at most one reload.
        if (updateViewModel != null) {
            UpdateState state = (UpdateState) ((ObservableFlow) updateViewModel.repository.state).getValue();
            if (state != null && !state.isRunning && state.currentStep == SyncStep.COMPLETED) {
                long syncTime = state.lastUpdateTime;
                if (syncTime > lastFocusTime) {
                    loadMediaItems();
                    lastFocusTime = syncTime;
                }
            }
        }
        // Restarts polling, which onPause stopped.
        scheduleRefresh();

        if (!isReady) {
            BroadcastHelper.getInstance(this).register(groupVisibilityReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
            BroadcastHelper.getInstance(this).register(contentWatchedReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));
            // The group-name receiver is created lazily and reused across resumes; the other
            // receivers are final.
            if (groupNameReceiver == null) {
                groupNameReceiver = new FilmsBroadcastReceiver(this, 2);
            }
            BroadcastHelper.getInstance(this).register(groupNameReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
            BroadcastHelper.getInstance(this).register(groupsUpdatedReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));
            isReady = true;
        }

        registerOrderReceiver();

        if (suppressFocus) {
            loadGroupItems();
            suppressFocus = false;
        }
        // pendingRefresh is set only by onPause, so launch-source focus handling runs only when
        // the activity was not resumed from a pause.
        if (pendingRefresh) {
            pendingRefresh = false;
            if (selectionMode) {
                scheduleLayoutUpdate();
            } else {
                requestInitialFocus();
            }
        } else {
            String action = getLaunchSource(getIntent());
            boolean fromFavoritesFragment = "favorites".equals(action) && favoritesMode;
            boolean fromHistory = "history".equals(action) && fromFavorites;

            // Focus is restored only for an entry from favorites or history when a filter id above
            // 0 is active.
            if ((fromFavoritesFragment || fromHistory) && activeFilterId > 0) {
                if (recyclerView != null) {
                    recyclerView.post(new FilmsActivityTask(this, 25));
                }
            }
        }

        updateClearButton();
        updateLayoutToggle();
        updateMetadataPanelVisibility();

        // drainPendingIds empties the queue. reload runs on both branches; queued ids also reload
        // the pending group when the menu has focus.
        if (!PendingIdQueue.drainPendingIds().isEmpty()) {
            reload();
            if (onMenuFocus) {
                if (pendingGroup != null && !pendingGroup.isEmpty()) {
                    loadContentForType(pendingGroup, 0L, false, null);
                }
            }
        } else {
            reload();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only this flag is saved explicitly; the other state is rebuilt or read from preferences.
        bundle.putBoolean("state_all_playlists_for_vod_special_sections", allPlaylistsForSpecialSections);
    }

    public final void onGroupScrollFinished(long groupId) {
        scrollPending = false;
        long now = SystemClock.uptimeMillis();
        // Hold off focus changes for a short while after the scroll
        focusLockUntil = Math.max(focusLockUntil, now + 900L);
        if (onMenuFocus && groupId > 0L) {
            scrollToGroupPosition(groupId);
        }
    }

    public final boolean isHistoryGroup(String name) {
        // A group counts as history if it matches any of the localized names or the literal French
        // name.
        return TextUtils.equals(name, getString(R.string.text_historique_de_lecture))
                || TextUtils.equals(name, getString(R.string.ui_history))
                || TextUtils.equals(name, getString(R.string.ui_historique))
                || TextUtils.equals(name, "Historique de lecture");
    }

    public final void refreshPlaylistHeader() {
        SessionManager session = playlistProvider;
        updatePlaylistTitle(session != null ? (PlaylistEntity) session.currentPlaylist.getValue() : null);
        updatePlaylistName();
    }

    /**
     * Any earlier poll task is removed before a new one is posted, so only one poll runs at a
     * time. With no view model, polling stops.
     */
    public final void scheduleRefresh() {
        if (mainHandler != null && filmsAdapter != null) {
            mainHandler.removeCallbacks(filmsAdapter);
        }

        filmsAdapter = null;

        if (updateViewModel == null) return;

        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());

        filmsAdapter = new FilmsPollTask(this, 1);
        mainHandler.post(filmsAdapter);
    }

    /**
     * The action runs at once unless the active profile is locked and not yet unlocked in this
     * session. With no managers, or an active id of -1, nothing is checked.
     */
    public final void runIfProfileUnlocked(Runnable action) {
        if (favoritesManager == null || playlistProvider == null) {
            action.run();
            return;
        }

        long profileId = playlistProvider.getActiveUserId();
        if (profileId == -1L) {
            action.run();
            return;
        }

        boolean locked = favoritesManager.isProfileLocked(profileId);
        boolean alreadyUnlocked = ((Set) favoritesManager.unlockedIds).contains(profileId);

        if (!locked || alreadyUnlocked) {
            action.run();
            return;
        }

        // gridReady stops a second unlock prompt from starting while one is already pending.
        if (gridReady) return;
        gridReady = true;

        String profileName;
        if (playlistProvider == null) {
            profileName = getString(R.string.text_profil);
        } else {
            UserEntity user = (UserEntity) playlistProvider.currentUser.getValue();
            profileName = user != null ? user.getName() : null;
            if (profileName == null || profileName.trim().isEmpty()) {
                profileName = getString(R.string.text_profil);
            }
        }

        favoritesManager.runInBackground(new t_2(this, profileName, profileId, action, 3));
    }

    public final void registerOrderReceiver() {
        if (contentAdapter == null) {
            contentAdapter = new FilmsBroadcastReceiver(this, 4);
        }

        IntentFilter filter = new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
        // The registration flag prevents registering twice. onPause and onDestroy reset it after
        // unregistering.
        if (orderReceiverRegistered) return;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(contentAdapter, filter, RECEIVER_NOT_EXPORTED);
        orderReceiverRegistered = true;
    }

    public final void restoreGroupScroll() {
        if (!favoritesMode || !isFavoritesName(groupName)) {
            return;
        }

        if (recyclerView == null) return;

        recyclerView.post(new FilmsActionRunnable(this, 9));
    }

    public final void ensureFilmDetails(FilmEntity film, int position) {
        String itemKey = buildItemKey(film);

        // A film counts as complete only when every text detail is non-empty, duration is above 0,
        // and both image URLs are set. Such a film is shown directly with no fetch.
        boolean full = film != null
                && film.plot != null && !film.plot.isEmpty()
                && film.director != null && !film.director.isEmpty()
                && film.cast != null && !film.cast.isEmpty()
                && film.genre != null && !film.genre.isEmpty()
                && film.releaseDate != null && !film.releaseDate.isEmpty()
                && film.rating != null && !film.rating.isEmpty()
                && film.duration > 0
                && film.backdropUrl != null && !film.backdropUrl.isEmpty()
                && film.posterUrl != null && !film.posterUrl.isEmpty();

        if (full) {
            runOnUiThread(new FilmActionTask(this, itemKey, film, 0));
            return;
        }

        // Loads start only while the activity is resumed.
        if (!listening) return;

        if (matchesFilter(itemKey)) {
            runOnUiThread(new FilmActionRunnable(this, film, 1));
        }
        long entityId   = resolveEntityId(film);
        long playlistId = getPlaylistIdOf(film);

        // Skip films whose details are already being loaded
        final String dedupKey = buildDedupKey("film", entityId, film.streamId, playlistId);

        // Set.add returns false for a key already present, so the same film is fetched once at a
        // time. The completion callback is given this key.
        if (!pendingKeys.add(dedupKey)) return;

        loadPageAsync(film)
                .thenCompose(new EntityLoadFunction(position, 1, film, this, itemKey))
                .whenComplete(new FilmsRemoveCallback(this, dedupKey, 1));
    }

    public final boolean isAnimating() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            return true;
        }

        if (fadeAnimatorSet != null && fadeAnimatorSet.isRunning()) {
            return true;
        }

        if (focusAnimator != null && focusAnimator.isRunning()) {
            return true;
        }

        // isCancelled is treated the same as a running animation, so navigation stays blocked
        // while it is set.
        return isCancelled;
    }
}
