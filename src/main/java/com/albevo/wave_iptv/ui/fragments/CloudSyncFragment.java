/*
 * Backs a screen where a playlist is picked, the data to share is shown as checkboxes, and a code
 * is generated, with account and sync buttons alongside. onViewCreated builds its dependencies
 * from the application context, binds the views, observes three CloudSyncViewModel values with the
 * view lifecycle and attaches click listeners. It then queues two CloudSyncWorker jobs, mode 0 and
 * then mode 1 through refreshStatus, on the single-thread executor, each holding the fragment only
 * weakly. The update helpers read the shared fields playlists, selectedPlaylistId,
 * nextCodeAllowedAt, signingIn and busy. onDestroyView cancels timers, detaches listeners, nulls
 * the view fields and stops the executor, and onViewCreated must run again before the views are
 * used.
 */
package com.albevo.wave_iptv.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.leanback.widget.c0_2;
import app.content.CloudSyncFailure;

import app.epg.ChannelHistoryManager;
import app.epg.DaoBatchTarget;
import app.onboarding.tasks.PlaylistLoadRunnable;
import app.session.SessionManager;
import app.util.DeviceIdentityProvider;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.device.DeviceRegistration;

import app.enums.EnumHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.ViewModelProvider;

import namerules.ui.CloudSyncClickListener;
import namerules.ui.CloudSyncCountdownTimer;
import namerules.ui.CloudSyncObserver;
import namerules.ui.CloudSyncWorker;

import text.StringFormatter;

public class CloudSyncFragment extends Fragment {

    // ═══════════════════════════════════════════
    // ▸ UI references — Auth state
    // ═══════════════════════════════════════════
    public View authContainer;
    /**
     * The view fields are assigned in onViewCreated and set back to null in onDestroyView, so they
     * are null whenever no view exists; code that may run outside that window must check them
     * first.
     */
    public View contentContainer;
    public TextView authError;
    public ProgressBar authProgress;

    // ═══════════════════════════════════════════
    // ▸ UI references — Setup & code preview
    // ═══════════════════════════════════════════
    public Button googleSignInButton;
    /**
     * onViewCreated checks this box, disables it and makes it unfocusable, so
     * updateGenerateButton's focus fallback passes over it while it stays disabled.
     */
    public CheckBox playlistsCheckBox;
    public CheckBox favoritesCheckBox;
    public CheckBox historyProgressCheckBox;
    public TextView selectedPlaylistText;
    public Button selectPlaylistButton;
    public Button generateCodeButton;
    public TextView generatedCodeText;
    public TextView codeCountdownText;
    public TextView rateLimitText;
    public TextView statusMessageText;
    public View codeContainer;

    // ═══════════════════════════════════════════
    // ▸ UI references — Paired (sync) state
    // ═══════════════════════════════════════════
    public ProgressBar syncProgress;
    public TextView syncStatusText;
    public TextView syncBucketText;
    public Button manualPullButton;
    /**
     * Hidden and disabled in onViewCreated, though a click listener is still attached to it there.
     */
    public Button toggleSyncButton;
    /**
     * The only button that onViewCreated null-checks before attaching a listener; it starts
     * hidden.
     */
    public Button googleSignOutButton;

    // ═══════════════════════════════════════════
    // ▸ Dependencies
    // ═══════════════════════════════════════════
    public ChannelHistoryManager cloudApi;
    /**
     * The dependencies are created in onViewCreated and are not cleared in onDestroyView;
     * refreshStatus queues nothing until sessionStore and cloudApi are set.
     */
    public SessionManager sessionStore;
    public c0_2 authHandler;
    public c0_2 syncHandler;
    public DeviceRegistration repository;

    /**
     * A single worker thread runs background jobs one at a time, in submission order.
     * onDestroyView shuts it down, and onViewCreated replaces it with a new one, so no job can
     * start between those points.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Both timers are cancelled and dropped in onDestroyView, so no countdown keeps running once
     * its view is gone.
     */
    public CloudSyncCountdownTimer codeTimer;
    public CloudSyncCountdownTimer rateLimitTimer;

    // ═══════════════════════════════════════════
    // ▸ Mutable state
    // ═══════════════════════════════════════════
    public boolean signingIn;
    /**
     * While signingIn or busy is true, updateGenerateButton keeps code generation disabled.
     */
    public boolean busy;
    public CloudSyncViewModel viewModel;
    public final ArrayList<PlaylistEntity> playlists = new ArrayList<>();
    /**
     * -1 means no selection yet; updatePlaylistLabel replaces any id it cannot find in playlists
     * with the first playlist's id.
     */
    public long selectedPlaylistId = -1L;

    /**
     * A wall-clock time in milliseconds, compared with System.currentTimeMillis, before which code
     * generation stays disabled; the initial 0 never blocks it.
     */
    public long nextCodeAllowedAt = 0L;

    public CloudSyncFragment() {
        // Registration happens in the constructor because AndroidX only accepts activity-result
        // callbacks registered before the fragment is created; each result is passed to
        // DaoBatchTarget's onActivityResult, built with this fragment and 17.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DaoBatchTarget(this, 17)::onActivityResult);
    }

    /**
     * Trims the value and returns it unchanged if it has 8 or fewer characters; longer values keep
     * only the first four and last four characters around "...". For example, 12 characters keep
     * indexes 0–3 and 8–11. A null value throws from trim.
     */
    public static String abbrev(String value) {
        value = value.trim();
        return value.length() <= 8 ? value : StringFormatter.join(value.substring(0, 4), "...", value.substring(value.length() - 4));
    }

    /**
     * Takes the first non-empty value of name, username and serverUrl, where TextUtils.isEmpty
     * treats null and "" alike, and falls back to the formatted fallback string carrying
     * playlistId.
     */
    public final String playlistLabel(PlaylistEntity playlist) {
        if (!TextUtils.isEmpty(playlist.name)) {
            return playlist.name;
        } else if (!TextUtils.isEmpty(playlist.username)) {
            return playlist.username;
        } else {
            return !TextUtils.isEmpty(playlist.serverUrl)
                    ? playlist.serverUrl
                    : this.getString(R.string.cloud_sync_playlist_fallback, playlist.playlistId);
        }
    }

    /**
     * A null failure gives the generic message. Otherwise the integer from
     * EnumHelper.ordinal(error.kind) selects one of six specific strings for 0 to 5, and any other
     * value falls back to generic, so a change in that numbering changes which message appears.
     */
    public final String errorMessage(CloudSyncFailure error) {
        if (error == null) {
            return this.getString(R.string.cloud_sync_error_generic);
        } else {
            switch (EnumHelper.ordinal(error.kind)) {
                case 0:
                    return this.getString(R.string.cloud_sync_error_invalid_code);
                case 1:
                    return this.getString(R.string.cloud_sync_error_expired);
                case 2:
                    return this.getString(R.string.cloud_sync_error_rate_limited);
                case 3:
                    return this.getString(R.string.cloud_sync_error_permission);
                case 4:
                    return this.getString(R.string.cloud_sync_error_not_premium);
                case 5:
                    return this.getString(R.string.cloud_sync_error_network);
                default:
                    return this.getString(R.string.cloud_sync_error_generic);
            }
        }
    }

    /**
     * Queues a mode-1 worker only while the fragment is added, onViewCreated has set the
     * dependencies, and the executor is still running; otherwise the call does nothing. The worker
     * gets a WeakReference, so the queued job alone does not keep the fragment reachable.
     */
    public final void refreshStatus() {
        if (this.isAdded() && this.sessionStore != null && this.cloudApi != null) {
            if (!this.executor.isShutdown()) {
                WeakReference reference = new WeakReference(this);
                this.executor.execute(new CloudSyncWorker(reference, 1));
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cloud_sync, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Cancelling here means a countdown started for this view does not outlive it.
        if (this.codeTimer != null) {
            this.codeTimer.cancel();
            this.codeTimer = null;
        }

        if (this.rateLimitTimer != null) {
            this.rateLimitTimer.cancel();
            this.rateLimitTimer = null;
        }

        View button;
        // Each CloudSyncClickListener is built with this fragment, so detaching the listeners
        // removes the references from the old views back to the fragment.
        if ((button = this.googleSignInButton) != null) {
            button.setOnClickListener(null);
        }

        if ((button = this.selectPlaylistButton) != null) {
            button.setOnClickListener(null);
        }

        if ((button = this.generateCodeButton) != null) {
            button.setOnClickListener(null);
        }

        if (this.manualPullButton != null) {
            this.manualPullButton.setOnClickListener(null);
        }

        if (this.toggleSyncButton != null) {
            this.toggleSyncButton.setOnClickListener(null);
        }

        if (this.googleSignOutButton != null) {
            this.googleSignOutButton.setOnClickListener(null);
        }

        // Nulling the view fields lets the old hierarchy be collected while the fragment instance
        // may live on, and makes updateGenerateButton and updateRateLimitText return early.
        this.authContainer = null;
        this.contentContainer = null;
        this.authError = null;
        this.authProgress = null;
        this.googleSignInButton = null;
        this.playlistsCheckBox = null;
        this.favoritesCheckBox = null;
        this.historyProgressCheckBox = null;
        this.selectedPlaylistText = null;
        this.selectPlaylistButton = null;
        this.generateCodeButton = null;
        this.generatedCodeText = null;
        this.codeCountdownText = null;
        this.statusMessageText = null;
        this.rateLimitText = null;
        this.codeContainer = null;
        this.syncProgress = null;
        this.syncStatusText = null;
        this.syncBucketText = null;
        this.manualPullButton = null;
        this.toggleSyncButton = null;
        this.googleSignOutButton = null;
        // shutdownNow interrupts a running worker and discards any job still queued.
        this.executor.shutdownNow();
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = this.requireContext();
        // Every dependency below is built from the application context, so none of them holds on
        // to the activity.
        Context appContext = context.getApplicationContext();
        this.repository = DeviceIdentityProvider.getInstance(appContext).getDeviceIdentity();
        this.sessionStore = SessionManager.getInstance(appContext);
        this.authHandler = new c0_2(appContext, 4);
        this.syncHandler = new c0_2(appContext, 5);
        this.cloudApi = new ChannelHistoryManager(appContext, 25);
        this.authContainer = view.findViewById(R.id.authContainer);
        this.contentContainer = view.findViewById(R.id.contentContainer);
        this.authError = (TextView)view.findViewById(R.id.tvAuthError);
        this.authProgress = (ProgressBar)view.findViewById(R.id.progressAuth);
        this.googleSignInButton = (Button)view.findViewById(R.id.btnGoogleSignIn);
        this.playlistsCheckBox = (CheckBox)view.findViewById(R.id.cbPlaylists);
        this.favoritesCheckBox = (CheckBox)view.findViewById(R.id.cbFavorites);
        this.historyProgressCheckBox = (CheckBox)view.findViewById(R.id.cbHistoryProgress);
        this.selectedPlaylistText = (TextView)view.findViewById(R.id.tvSelectedPlaylist);
        this.selectPlaylistButton = (Button)view.findViewById(R.id.btnSelectPlaylist);
        this.generateCodeButton = (Button)view.findViewById(R.id.btnGenerateCode);
        this.generatedCodeText = (TextView)view.findViewById(R.id.tvGeneratedCode);
        this.codeCountdownText = (TextView)view.findViewById(R.id.tvCodeCountdown);
        this.rateLimitText = (TextView)view.findViewById(R.id.tvRateLimit);
        this.statusMessageText = (TextView)view.findViewById(R.id.tvStatusMessage);
        this.codeContainer = view.findViewById(R.id.codeContainer);
        this.syncProgress = (ProgressBar)view.findViewById(R.id.progressSync);
        this.syncStatusText = (TextView)view.findViewById(R.id.tvSyncStatus);
        this.syncBucketText = (TextView)view.findViewById(R.id.tvSyncBucket);
        this.manualPullButton = (Button)view.findViewById(R.id.btnManualPull);
        this.toggleSyncButton = (Button)view.findViewById(R.id.btnToggleSync);
        this.googleSignOutButton = (Button)view.findViewById(R.id.btnGoogleSignOut);
        // The sync toggle starts hidden and disabled, even though a listener is attached to it
        // further down.
        if (this.toggleSyncButton != null) {
            this.toggleSyncButton.setVisibility(View.GONE);
            this.toggleSyncButton.setEnabled(false);
        }

        // Playlists are always synced; the checkbox is shown checked and locked
        if (this.playlistsCheckBox != null) {
            this.playlistsCheckBox.setChecked(true);
            this.playlistsCheckBox.setEnabled(false);
            this.playlistsCheckBox.setClickable(false);
            this.playlistsCheckBox.setFocusable(false);
            this.playlistsCheckBox.setFocusableInTouchMode(false);
        }

        // ViewModelProvider(this) scopes the view model to the fragment, so it survives view
        // re-creation. Observing with the view lifecycle owner detaches the observers when the
        // view is destroyed and avoids adding them twice when it is created again.
        ViewModelProvider provider = new ViewModelProvider(this);
        this.viewModel = (CloudSyncViewModel)provider.get(CloudSyncViewModel.class);
        this.viewModel.signInState.observe(this.getViewLifecycleOwner(), new CloudSyncObserver(this, 0));
        this.viewModel.pairingState.observe(this.getViewLifecycleOwner(), new CloudSyncObserver(this, 1));
        this.viewModel.rateLimitUntil.observe(this.getViewLifecycleOwner(), new CloudSyncObserver(this, 2));
        // Indexes 0 to 5 select the action inside CloudSyncClickListener. These five buttons are
        // dereferenced without a null check, so the layout must contain them.
        this.generateCodeButton.setOnClickListener(new CloudSyncClickListener(this, 0));
        this.selectPlaylistButton.setOnClickListener(new CloudSyncClickListener(this, 1));
        this.googleSignInButton.setOnClickListener(new CloudSyncClickListener(this, 2));
        this.manualPullButton.setOnClickListener(new CloudSyncClickListener(this, 3));
        this.toggleSyncButton.setOnClickListener(new CloudSyncClickListener(this, 4));
        View signOutButton;
        if ((signOutButton = this.googleSignOutButton) != null) {
            signOutButton.setOnClickListener(new CloudSyncClickListener(this, 5));
        }

        // The screen starts in the content state: the auth container, its error and progress views
        // and both account buttons are hidden.
        this.authContainer.setVisibility(View.GONE);
        this.contentContainer.setVisibility(View.VISIBLE);
        this.googleSignInButton.setVisibility(View.GONE);
        signOutButton = this.googleSignOutButton;
        if (signOutButton != null) {
            signOutButton.setVisibility(View.GONE);
        }

        this.authError.setVisibility(View.GONE);
        this.authProgress.setVisibility(View.GONE);
        // When the view is recreated, the same fragment instance is reused and the field
        // initializer does not run again, so the executor shut down by onDestroyView has to be
        // replaced here.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        // Mode 0 is queued before refreshStatus queues mode 1, and the single worker thread runs
        // them in that order, so the second job starts only after the first finishes.
        WeakReference reference = new WeakReference(this);
        CloudSyncWorker worker = new CloudSyncWorker(reference, 0);
        this.executor.execute(worker);
        this.refreshStatus();
    }

    /**
     * Posts the runnable to the activity's main thread, wrapped in PlaylistLoadRunnable with this
     * fragment and 2. With no activity, or one that is finishing or destroyed, the runnable is
     * dropped without running.
     */
    public final void runOnUiThread(Runnable runnable) {
        Activity activity = this.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(new PlaylistLoadRunnable(this, runnable, 2));
        }
    }

    /**
     * The time check is taken once per call, so the button turns on after the cooldown only when
     * this method runs again. Focusability follows enabled, so a disabled button is skipped by
     * focus navigation.
     */
    public final void updateGenerateButton() {
        if (this.generateCodeButton == null) {
            return;
        }

        boolean enabled;
        enabled = !this.playlists.isEmpty()
                && this.nextCodeAllowedAt <= System.currentTimeMillis()
                && !this.signingIn
                && !this.busy;


        this.generateCodeButton.setEnabled(enabled);
        this.generateCodeButton.setFocusable(enabled);
        this.generateCodeButton.setFocusableInTouchMode(enabled);

        // Move focus away from the disabled button to the first usable control
        if (!enabled && this.generateCodeButton.hasFocus()) {
            View focusTarget = null;
            // Candidates are tried in order: the playlist picker, then the three checkboxes, each
            // of which must be enabled and visible; if none qualifies, focus stays where it is.
            if (this.selectPlaylistButton != null
                    && this.selectPlaylistButton.isEnabled()
                    && this.selectPlaylistButton.getVisibility() == View.VISIBLE) {
                focusTarget = this.selectPlaylistButton;
            } else if (this.playlistsCheckBox != null
                    && this.playlistsCheckBox.isEnabled()
                    && this.playlistsCheckBox.getVisibility() == View.VISIBLE) {
                focusTarget = this.playlistsCheckBox;
            } else if (this.favoritesCheckBox != null
                    && this.favoritesCheckBox.isEnabled()
                    && this.favoritesCheckBox.getVisibility() == View.VISIBLE) {
                focusTarget = this.favoritesCheckBox;
            } else if (this.historyProgressCheckBox != null
                    && this.historyProgressCheckBox.isEnabled()
                    && this.historyProgressCheckBox.getVisibility() == View.VISIBLE) {
                focusTarget = this.historyProgressCheckBox;
            }

            if (focusTarget != null) {
                focusTarget.requestFocus();
            }
        }
    }

    /**
     * Dereferences selectPlaylistButton and selectedPlaylistText without null checks, so it must
     * only run while the view exists, and on the main thread because it changes views.
     */
    public final void updatePlaylistLabel() {
        ArrayList list = this.playlists;
        boolean empty = list.isEmpty();
        this.selectPlaylistButton.setEnabled(!empty);
        this.updateGenerateButton();
        if (empty) {
            this.selectedPlaylistText.setText(R.string.cloud_sync_playlist_none);
        } else {
            long selectedId = this.selectedPlaylistId;
            PlaylistEntity selected = null;
            Iterator iterator = list.iterator();

            // candidate is reset to selected, which is null here, before each hasNext test, so
            // after the loop it holds the matching playlist, or null when none matches.
            PlaylistEntity candidate;
            while(true) {
                candidate = selected;
                if (!iterator.hasNext()) {
                    break;
                }

                candidate = (PlaylistEntity)iterator.next();
                if (candidate.playlistId == selectedId) {
                    break;
                }
            }

            selected = candidate;
            // Fall back to the first playlist when the selection is no longer present
            if (candidate == null) {
                selected = (PlaylistEntity)list.get(0);
                // The fallback id is written back so later calls find it directly. For example,
                // with the initial -1 and no playlist of that id, the first entry becomes the
                // selection.
                this.selectedPlaylistId = selected.playlistId;
            }

            this.selectedPlaylistText.setText(this.playlistLabel(selected));
        }
    }

    /**
     * Hides the text for zero or negative time. Otherwise it shows the time rounded up to whole
     * minutes and split into hours and minutes, e.g. 1 ms and 60,000 ms both show 1 minute, and
     * 60,001 ms shows 2.
     */
    public final void updateRateLimitText(long remainingMillis) {
        if (this.rateLimitText == null) {
            return;
        }
        long min;
        long hour;
        long remainingMinutes;
        if (remainingMillis <= 0L) {
            if (this.rateLimitText != null) {
                this.rateLimitText.setVisibility(View.GONE);
            }
        } else {
            // Round up to whole minutes
            min = (remainingMillis + 59999L) / 60000L;
            // Reached only when remainingMillis + 59999 overflows long and makes min negative; the
            // clamp then shows 1 minute instead.
            if (min < 1L) {
                min = 1L;
            }

            // For example, 3,700,000 ms rounds to 62 minutes, giving 1 hour plus 2 minutes;
            // exactly 7,200,000 ms gives 120 minutes, which is 2 hours with no minute part.
            hour = min / 60L;
            remainingMinutes = min % 60;
            String minutes;
            if (hour > 0L) {
                // The plural resource picks its form by count, and the same count is passed as the
                // format argument.
                minutes = this.getResources().getQuantityString(R.plurals.hours, (int)hour, (int)hour);
                if (remainingMinutes > 0L) {
                    minutes = StringFormatter.join(minutes, " ", this.getResources().getQuantityString(R.plurals.minutes, (int)remainingMinutes, (int)remainingMinutes));
                }
            }
            else{
                minutes = this.getResources().getQuantityString(R.plurals.minutes, (int)min, (int)min);
            }

            // The hour-and-minute phrase fills the retry-in format string before the text is made
            // visible.
            this.rateLimitText.setText(this.getString(R.string.cloud_sync_rate_limit_retry_in, minutes));
            this.rateLimitText.setVisibility(View.VISIBLE);
        }
    }

}
