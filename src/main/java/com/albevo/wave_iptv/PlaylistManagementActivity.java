/*
 * Shows the active user's playlists in a list where each row can be edited, deleted, moved up or
 * down, or made active, and opens the onboarding flow to add a new playlist. When the active
 * profile needs unlocking, onCreate skips view setup and hands an unlock callback to the content
 * repository's background runner. Otherwise the views, adapter and observers are built at once.
 * Row actions go through the view model, and its live data drives the busy flags. Those flags
 * decide whether rows and the add button accept input and which loading overlay message shows.
 * Pending order changes are flushed to the view model on pause, stop and exit. A focus request
 * puts remote focus back on a row button after the list is redrawn.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.o_2;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.media3.exoplayer.audio.g_2;
import app.epg.ProfileUnlockCallback;
import androidx.recyclerview.widget.RecyclerView;

import app.async.callbacks.ActionRunnable;
import app.async.callbacks.PlaylistCacheEntry;
import app.async.callbacks.PlaylistLoadTask;

import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import androidx.activity.result.ActivityResultLauncher;

import app.epg.PlaylistManagementTask;
import app.epg.PlaylistResultHandler;
import app.epg.PlaylistScreenObserver;
import app.epg.ScrollIdleListener;
import app.epg.UiTask;

import com.albevo.wave_iptv.adapters.PlaylistManagementAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.ViewModelProvider;

import app.session.ContentRepository;
import app.session.SessionManager;

import app.util.AppUtils;

public class PlaylistManagementActivity extends BaseActivity implements PlaylistManagementAdapter.OnPlaylistActionListener {

    public RecyclerView playlistRecyclerView;
    public PlaylistManagementAdapter adapter;
    public StickyFocusLinearLayoutManager layoutManager;
    public TextView titleView;
    public TextView operationTextView;
    public View addPlaylistButton;
    public View loadingOverlay;

    public PlaylistManagementViewModel viewModel;
    public PlaylistFocusRequest pendingFocusRequest;
    public SessionManager userProfileStore;
    public ContentRepository activeUserStore;
    public PlaylistDao playlistDao;
    /**
     * Single background thread owned by this screen, shut down in onDestroy once the activity is
     * gone.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // États
    public boolean isDeleteInProgress = false;
    /**
     * Together with isDeleteInProgress, these flags decide in updateControlsState whether the rows
     * and the add button are interactive and which overlay message is shown.
     */
    public boolean isBusy = false;
    public boolean isSaving = false;
    public boolean isExitPending = false;
    /**
     * Set by requestExit when back is pressed during a save, so the exit request is remembered
     * rather than dropped.
     */
    public boolean exitAfterSave = false;
    /**
     * When true and no focus request is waiting, onResume refreshes the adapter selection.
     */
    public boolean refreshOnResume = true;
    /**
     * Keeps onCreate from starting the unlock callback more than once for this activity instance.
     */
    public boolean isDeleting = false;

    // Lanceur pour AppIntroActivity
    public ActivityResultLauncher resultLauncher;

    // --- CYCLE DE VIE ---

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.albevo.wave_iptv.R.layout.fragment_playlist_management);

        viewModel = (PlaylistManagementViewModel) new ViewModelProvider(this).get(PlaylistManagementViewModel.class);
        userProfileStore = SessionManager.getInstance(this);
        activeUserStore = ContentRepository.getInstance(this);
        playlistDao = AppDatabase.getInstance(this).playlistDao();

        // The same user id is used for the unlock check and is passed to the unlock callback.
        long userId = userProfileStore.getActiveUserId();

        // Sécurité PIN
        if (activeUserStore.requiresUnlock(userId)) {
            // Built here and given to the unlock callback, which decides when to run it.
            Runnable delete = new PlaylistManagementTask(this, 5);
            // A finishing or destroyed activity closes instead of prompting for an unlock.
            if (activeUserStore == null || isFinishing() || isDestroyed()) {
                finish();
                return;
            }

            if (!isDeleting) {
                isDeleting = true;

                SessionManager store = userProfileStore;
                // The name comes from the session's live active-user value; a null at any step
                // leads to the generic profile label below.
                UserEntity profile = (store != null) ? (UserEntity) store.activeUserData.getValue() : null;
                String name = (profile != null) ? profile.getName() : null;

                if (name == null || name.trim().isEmpty()) {
                    name = getString(com.albevo.wave_iptv.R.string.text_profil);
                }

                activeUserStore.runInBackground(new ProfileUnlockCallback(this, name, userId, delete, 5));
            }
        } else {
            // No unlock needed, so views, the result launcher and the observers are set up
            // immediately.
            initViews();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both stay null until initViews runs, so a screen still waiting for an unlock skips this.
        if (playlistRecyclerView != null && adapter != null) {
            // A pending focus request takes priority over a plain refresh. Posting it lets the
            // RecyclerView lay out first, so the target row's view holder can be found.
            if (pendingFocusRequest != null) {
                playlistRecyclerView.post(new UiTask(this, pendingFocusRequest, 28));
            } else if (refreshOnResume) {
                refreshAdapterSelection(false);
            }
        }
    }

    @Override
    public final void onPause() {
        // Order changes are saved in the background whenever the screen leaves the foreground. An
        // empty list means nothing is left to save and no task is queued.
        List list = viewModel.consumeChangedPlaylists();
        if (!list.isEmpty()) {
            viewModel.runOnExecutor(new ActionRunnable(viewModel, list, false, 1));
        }
        super.onPause();
    }

    @Override
    public final void onStop() {
        // Same flush as onPause. If nothing is left to consume by now, the empty list skips the
        // task.
        List list = viewModel.consumeChangedPlaylists();
        if (!list.isEmpty()) {
            viewModel.runOnExecutor(new ActionRunnable(viewModel, list, false, 1));
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleBackPress from the base class gets the key first, together with a task to run;
        // true means it consumed the event.
        if (handleBackPress(keyCode, event, new PlaylistManagementTask(this, 6))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        // Back goes through requestExit, so unsaved order changes are saved before the screen
        // closes.
        requestExit();
    }

    // --- INITIALISATION ---

    public final void initViews() {
        // Every view, the adapter, the result launcher and the observers are created here. The
        // null checks elsewhere cover the time before this runs.
        playlistRecyclerView = findViewById(com.albevo.wave_iptv.R.id.rvPlaylistsManagement);
        titleView = findViewById(com.albevo.wave_iptv.R.id.tvPlaylistManagementTitle);
        operationTextView = findViewById(com.albevo.wave_iptv.R.id.tvPlaylistManagementOperationText);
        addPlaylistButton = findViewById(com.albevo.wave_iptv.R.id.btnAddPlaylistTop);
        loadingOverlay = findViewById(com.albevo.wave_iptv.R.id.loadingOverlayPlaylistManagement);

        if (titleView != null) titleView.setText(com.albevo.wave_iptv.R.string.ui_gerer_playlists);
        if (addPlaylistButton != null) {
            addPlaylistButton.setOnClickListener(new com.google.android.material.datepicker.l_2(this, 15));
            addPlaylistButton.setFocusable(true);
        }

        // The activity is both the context and the OnPlaylistActionListener, so row buttons call
        // onEditPlaylist, onDeletePlaylist, onSetPlaylistActive and onAddPlaylist below.
        adapter = new PlaylistManagementAdapter(this, this);

        // Configuration du scroll
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        // Kept in a field so restoreFocus can scroll a row to offset 0 through it.
        this.layoutManager = layoutManager;
        // The layout manager is configured through its own members: one edge item and a 0.33
        // anchor are set here.
        layoutManager.stickyEnabled = true;
        layoutManager.setEdgeCount(1);
        layoutManager.setAnchorFraction(0.33f);
        layoutManager.smoothScrollEnabled = true;

        playlistRecyclerView.setLayoutManager(layoutManager);
        playlistRecyclerView.setAdapter(adapter);
        playlistRecyclerView.setHasFixedSize(true);

        androidx.recyclerview.widget.DefaultItemAnimator animator =
                new androidx.recyclerview.widget.DefaultItemAnimator();
        // Change animations are off, so rebinding every row (for example when interactivity flips)
        // does not cross-fade. Moves animate over 180 ms so a reorder stays visible.
        animator.setSupportsChangeAnimations(false);
        animator.setMoveDuration(180L);
        playlistRecyclerView.setItemAnimator(animator);
        playlistRecyclerView.addOnScrollListener(new ScrollIdleListener());

        // Results from the add flow (AppIntroActivity) and from EditPlaylistActivity are delivered
        // to PlaylistResultHandler.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PlaylistResultHandler(this)::onActivityResult
        );

        // Initialiser l'état des boutons selon l'état de suppression
        isDeleteInProgress = viewModel.isDeleting.get();
        // The delete flag is applied before the observers attach, so a delete still running in the
        // view model locks the controls from the first frame.
        updateControlsState();

        // Observers
        viewModel.playlistsLiveData.observe(this, new PlaylistScreenObserver(this, 5));
        viewModel.loadingLiveData.observe(this, new PlaylistScreenObserver(this, 0));
        viewModel.deletingState.observe(this, new PlaylistScreenObserver(this, 1));
        viewModel.savingLiveData.observe(this, new PlaylistScreenObserver(this, 2));
        viewModel.exitResultLiveData.observe(this, new PlaylistScreenObserver(this, 3));
        viewModel.resetEvent.observe(this, new PlaylistScreenObserver(this, 4));
    }

    // --- LOGIQUE ---

    public final void refreshAdapterSelection(boolean preserveFocus) {
        // Nothing to refresh before initViews. The refresh is posted so it runs after pending
        // layout, and preserveFocus is passed through to the posted task.
        if (playlistRecyclerView == null || adapter == null) return;
        playlistRecyclerView.post(new g_2(7, this, preserveFocus));
    }

    /**
     * Swaps the playlist with the neighbour direction steps away, then publishes the new order.
     * Example: with order [7, 3, 9], moving 3 by +1 gives index 1+1=2 and the order [7, 9, 3].
     * Moving 9 by +1 gives index 3, which is out of range, so nothing changes and the focus
     * request is dropped.
     */
    public final void movePlaylist(PlaylistCacheEntry entry, int direction, int buttonId, int fallbackButtonId) {
        if (isBusyShowToast() || adapter == null || playlistRecyclerView == null) return;
        // The playlist must be shown in the adapter for the move to go ahead.
        if (adapter.findPositionById(entry.playlist.getPlaylistId()) == -1) return;

        long playlistId = entry.playlist.getPlaylistId();
        // Focus should return to the pressed button first, then to the fallback button, then to
        // the other row buttons. restoreFocus skips any that are hidden, disabled or not focusable
        // after the move.
        int[] orderedIds = {buttonId, fallbackButtonId,
                com.albevo.wave_iptv.R.id.btnEditPlaylist,
                com.albevo.wave_iptv.R.id.btnDeletePlaylist,
                com.albevo.wave_iptv.R.id.btnSetActive};
        pendingFocusRequest = new PlaylistFocusRequest(orderedIds, playlistId);

        // Échange la playlist avec sa voisine dans l'ordre du ViewModel
        long movedPlaylistId = entry.playlist.getPlaylistId();
        int targetIndex = -1;
        ArrayList snapshot = null;
        // The order is read, swapped and snapshotted under cacheLock, so the posted list matches
        // the swap even while view model work runs on its executor.
        synchronized (viewModel.cacheLock) {
            int currentIndex = viewModel.playlistOrder.indexOf(movedPlaylistId);
            if (currentIndex >= 0) {
                int candidate = direction + currentIndex;
                if (candidate >= 0 && candidate < viewModel.playlistOrder.size()) {
                    Collections.swap(viewModel.playlistOrder, currentIndex, candidate);
                    viewModel.updateDisplayOrder();
                    // Marks unsaved changes, so requestExit saves before leaving and does not
                    // close at once.
                    viewModel.changed.set(true);
                    snapshot = viewModel.getOrderedPlaylists();
                    targetIndex = candidate;
                }
            }
        }
        if (targetIndex != -1) {
            // Posted outside the lock. The redraw that follows is where the pending focus request
            // gets applied.
            viewModel.postPlaylists(snapshot);
        } else {
            // No swap happened, so no redraw will use the focus request.
            pendingFocusRequest = null;
        }
    }

    public final void openAddPlaylist() {
        if (isBusyShowToast()) return;

        Intent intent = new Intent(this, AppIntroActivity.class);
        long activeUserId = userProfileStore.getActiveUserId();

        // An id of -1 means no active user; the add flow then does not start and only a toast is
        // shown.
        if (activeUserId != -1) {
            // These extras tell the intro flow to add an extra playlist for this user and to skip
            // its welcome slide.
            intent.putExtra("user_id", activeUserId);
            intent.putExtra("is_additional_playlist", true);
            intent.putExtra("skip_welcome_slide", true);
            resultLauncher.launch(intent);
        } else {
            AppUtils.makeCustomToast(this,
                    getString(com.albevo.wave_iptv.R.string.toast_aucun_utilisateur_actif_slectionn),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void setActivePlaylist(PlaylistCacheEntry target) {
        if (isBusyShowToast()) return;

        PlaylistEntity playlist = target.playlist;
        long targetPlaylistId = playlist.getPlaylistId();
        int[] orderedIds = {com.albevo.wave_iptv.R.id.btnSetActive,
                com.albevo.wave_iptv.R.id.btnEditPlaylist,
                com.albevo.wave_iptv.R.id.btnMoveUpPlaylist,
                com.albevo.wave_iptv.R.id.btnMoveDownPlaylist,
                com.albevo.wave_iptv.R.id.btnDeletePlaylist};
        // The focus order starts at the set-active button, so focus goes back to it once the row
        // is redrawn.
        pendingFocusRequest = new PlaylistFocusRequest(orderedIds, targetPlaylistId);

        long userOwnerId = playlist.getUserOwnerId();
        long playlistId = playlist.getPlaylistId();
        // compareAndSet lets only one activation run at a time. A second press while one is
        // running only replaces the pending focus request.
        if (viewModel.isActivating.compareAndSet(false, true)) {
            // The saving state is posted before the load task is queued, so the overlay appears
            // before the work starts.
            viewModel.savingLiveData.postValue(Boolean.TRUE);
            viewModel.runOnExecutor(new PlaylistLoadTask(viewModel, userOwnerId, playlistId, 1));
        }
    }

    /**
     * Fades the overlay in over 250 ms or out over 200 ms. A messageResId of 0 keeps the current
     * text.
     */
    public final void showLoadingOverlay(int messageResId, boolean visible) {
        if (loadingOverlay == null) return;

        if (visible) {
            if (operationTextView != null && messageResId != 0) {
                operationTextView.setText(messageResId);
            }

            // Annuler toute animation en cours
            loadingOverlay.animate().cancel();

            // If the overlay is already visible, perhaps mid fade-out, it snaps back to full
            // opacity instead of restarting the fade-in.
            if (loadingOverlay.getVisibility() == View.VISIBLE) {
                loadingOverlay.setAlpha(1f);
                return;
            }

            loadingOverlay.setAlpha(0f);
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingOverlay.animate().alpha(1f).setDuration(250).start();

        } else {
            // Already hidden: there is nothing to fade out.
            if (loadingOverlay.getVisibility() != View.VISIBLE) return;

            loadingOverlay.animate().cancel();
            // Visibility stays VISIBLE until the fade ends; the end action runs only after the 200
            // ms animation completes.
            loadingOverlay.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(new PlaylistManagementTask(this, 0))
                    .start();
        }
    }

    /**
     * Returns true when an action must be refused. Only a running delete explains itself with a
     * toast; the other busy states are refused silently because updateControlsState already shows
     * the overlay for them.
     */
    public final boolean isBusyShowToast() {
        if (isDeleteInProgress) {
            AppUtils.makeCustomToast(this,
                    getString(com.albevo.wave_iptv.R.string.playlist_management_error_delete_in_progress),
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        if (isSaving || isExitPending || isBusy) return true;
        return false;
    }

    // Résultat de la sauvegarde demandée avant de quitter l'écran
    public static void handleExitResult(PlaylistManagementActivity activity, Boolean success) {
        // Ignored unless requestExit started a save before leaving.
        if (!activity.isExitPending) return;
        if (Boolean.TRUE.equals(success)) {
            // The save succeeded, so the screen leaves through the framework back path, which does
            // not pass through requestExit again.
            activity.callSuperOnBackPressed();
        } else {
            // The save failed, so the screen stays open and the controls unlock, letting the user
            // press back again.
            activity.isExitPending = false;
            activity.updateControlsState();
        }
    }

    /**
     * Back is blocked during a delete or busy action and deferred during a save. It leaves at once
     * when nothing changed; otherwise pending changes are saved first and handleExitResult
     * finishes the exit.
     */
    public final void requestExit() {
        if (isDeleteInProgress || isBusy) return;

        if (isSaving) {
            exitAfterSave = true;
            updateControlsState();
            return;
        }
        // A second back press while the exit save runs is ignored.
        if (isExitPending) return;
        if (!viewModel.changed.get()) {
            super.onBackPressed();
            return;
        }
        isExitPending = true;
        updateControlsState();

        // The exit save runs only while isExitPending is true, which keeps the screen open until
        // its result comes back.
        List list = viewModel.consumeChangedPlaylists();
        if (list.isEmpty()) {
            // Changes were flagged but nothing is left to consume, so success is reported directly
            // and handleExitResult leaves.
            viewModel.exitResultLiveData.postValue(Boolean.TRUE);
        } else {
            viewModel.runOnExecutor(new ActionRunnable(viewModel, list, true, 1));
        }
    }

    public final void updateControlsState() {
        // A single flag covers every blocking state. Example: a save in progress (isSaving true)
        // makes interactive false even with no delete running.
        final boolean interactive = !isDeleteInProgress && !isSaving && !isExitPending && !isBusy;

        // Uniquement le bouton + et les items
        if (adapter != null) {
            // notifyDataSetChanged rebinds every row, so it runs only when the flag actually
            // flips.
            if (adapter.interactive != interactive) {
                adapter.interactive = interactive;
                adapter.notifyDataSetChanged();
            }
        }

        if (addPlaylistButton != null) {
            addPlaylistButton.setEnabled(interactive);
            addPlaylistButton.setFocusable(interactive);
            // The add button is dimmed to 55% while it is disabled.
            addPlaylistButton.setAlpha(interactive ? 1f : 0.55f);
        }

        // Overlay pour toutes les opérations
        if (isDeleteInProgress || isBusy) {
            // Suppression ou action busy
            showLoadingOverlay(com.albevo.wave_iptv.R.string.playlist_management_deleting_progress, true);
        } else if (isSaving) {
            // Sauvegarde
            showLoadingOverlay(com.albevo.wave_iptv.R.string.ui_sauvegarde_en_cours, true);
        } else if (isExitPending) {
            // Sortie en attente (sauvegarde implicite)
            showLoadingOverlay(com.albevo.wave_iptv.R.string.ui_sauvegarde_en_cours, true);
        } else {
            // Aucune opération
            showLoadingOverlay(0, false);
        }
    }

    /**
     * Moves focus to the first usable button of the requested row. If the row has no view holder
     * yet, it scrolls the row to the top and retries on the next frame. Once attempt reaches 2, it
     * gives up and focuses the list itself.
     */
    public final void restoreFocus(PlaylistFocusRequest request, int attempt) {
        if (adapter == null || playlistRecyclerView == null) {
            pendingFocusRequest = null;
            return;
        }

        // The playlist is no longer in the adapter (for example after a delete), so the request is
        // dropped.
        int position = adapter.findPositionById(request.playlistId);
        if (position == -1) {
            pendingFocusRequest = null;
            return;
        }

        RecyclerView.ViewHolder holder =
                playlistRecyclerView.findViewHolderForAdapterPosition(position);

        if (holder == null) {
            // Example: attempts 0 and 1 scroll and repost; attempt 2 stops and focuses the
            // RecyclerView.
            if (attempt >= 2) {
                pendingFocusRequest = null;
                playlistRecyclerView.requestFocus();
                return;
            }
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            } else {
                playlistRecyclerView.scrollToPosition(position);
            }
            playlistRecyclerView.post(new o_2(this, request, attempt, 14));
            return;
        }

        // Cleared before focusing, so a later onResume does not replay the request.
        pendingFocusRequest = null;
        View root = holder.itemView;
        int[] ids = (int[]) request.buttonIds;
        View target;

        // Chercher le premier bouton focusable dans l'ordre des IDs fourni
        target = null;
        // Buttons are tried in the given order; the first one that is visible, enabled and
        // focusable wins.
        for (int id : ids) {
            View btn = root.findViewById(id);
            if (btn != null && btn.getVisibility() == View.VISIBLE
                    && btn.isEnabled() && btn.isFocusable()) {
                target = btn;
                break;
            }
        }

        if (target != null) {
            target.requestFocus();
        } else {
            // Fallback : focus sur l'item entier
            if (root.isFocusable()) {
                root.requestFocus();
            } else {
                holder.itemView.requestFocus();
            }
        }
    }

    /**
     * Lets handleExitResult reach the framework back behaviour, because onBackPressed here is
     * overridden to call requestExit.
     */
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    // --- app-start: the adapter's row actions (OnPlaylistActionListener) ---

    @Override
    public final void onEditPlaylist(PlaylistCacheEntry entry) {
        // Refused while busy or when the row carries no playlist; the edit screen receives the
        // playlist id and reports back through resultLauncher.
        if (isBusyShowToast() || entry == null || entry.playlist == null) return;
        Intent intent = new Intent(this, EditPlaylistActivity.class);
        intent.putExtra("playlist_id", entry.playlist.getPlaylistId());
        resultLauncher.launch(intent);
    }

    /** The playlist count is read off the UI thread before the delete confirmation shows. */
    @Override
    public final void onDeletePlaylist(PlaylistCacheEntry entry) {
        // Refused while busy; the rest of the delete flow runs on the view model's executor.
        if (isBusyShowToast() || entry == null || entry.playlist == null) return;
        viewModel.runOnExecutor(new app.epg.PlaylistDeleteRunnable(this, entry, 0));
    }

    @Override
    public final void onSetPlaylistActive(PlaylistCacheEntry entry) {
        // There is no busy check here because setActivePlaylist does its own.
        if (entry == null || entry.playlist == null) return;
        setActivePlaylist(entry);
    }

    @Override
    public final void onAddPlaylist() {
        openAddPlaylist();
    }
}
