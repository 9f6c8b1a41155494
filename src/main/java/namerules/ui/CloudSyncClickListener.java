/*
 * One click listener serves several buttons of the cloud sync screen, and the mode given at
 * construction picks the action: generate a pairing code, choose a playlist, sign in, check
 * status, disable or disconnect. Each branch reads and writes fields of the shared
 * CloudSyncFragment directly. Background work goes either to the fragment's executor or to the
 * subscription manager, and holds the fragment only through a WeakReference. Confirmation dialogs
 * pass the real action on to CloudSyncDialogListener, whose mode numbers must match the ones used
 * here: 1 picks a playlist, 2 disables and 0 disconnects.
 */
package namerules.ui;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

/**
 * The mode is fixed at construction. Any value outside 0 to 4 falls to the default branch, which
 * asks to confirm a disconnect.
 */
public final class CloudSyncClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncClickListener(CloudSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (mode) {
            // Generating a code does nothing without a view model or while the fragment is busy,
            // so repeated taps during a request are dropped.
            case 0: {
                CloudSyncFragment f = fragment;
                if (f.viewModel == null) return;
                if (f.busy) return;
                boolean includeLogos = f.historyProgressCheckBox != null
                        && f.historyProgressCheckBox.isChecked();
                boolean bundleDefaultPlaylist = includeLogos;
                app.content.SyncOptions options =
                        new app.content.SyncOptions(f.playlistsCheckBox.isChecked(),
                                f.favoritesCheckBox.isChecked(), bundleDefaultPlaylist, includeLogos);
                android.util.Log.d("CloudSyncFragment",
                        "Generate code click options=" + options + " device=" +
                                (f.repository != null ? (String) f.repository.deviceId : "null"));
                // Without a context or a subscription manager, generation goes straight to the
                // view model, with no busy flag or progress shown. Otherwise the remote premium
                // state is refreshed first and generation continues inside the background task.
                android.content.Context ctx = f.getContext();
                if (ctx == null) {
                    f.viewModel.generatePairingCode(f.repository, options);
                    break;
                }
                app.session.SubscriptionManager sm =
                        app.session.SubscriptionManager.getInstance(ctx.getApplicationContext());
                if (sm == null) {
                    f.viewModel.generatePairingCode(f.repository, options);
                    break;
                }
                // busy is set before the refresh starts, so the check above rejects further clicks
                // until something resets it.
                f.busy = true;
                f.updateGenerateButton();
                if (f.syncProgress != null) f.syncProgress.setVisibility(android.view.View.VISIBLE);
                if (f.statusMessageText != null)
                    f.statusMessageText.setText(R.string.cloud_sync_loading);
                java.lang.ref.WeakReference<CloudSyncFragment> wr =
                        new java.lang.ref.WeakReference<>(f);
                sm.refreshRemotePremiumAndRun(new app.epg.BackgroundTask(wr, sm, options, 26));
                break;
            }
            // With no playlists only a toast is shown. Otherwise checked preselects the row whose
            // id equals selectedPlaylistId, or row 0 when none matches. For example, ids [5, 9]
            // with 9 selected give 1, and a selection of -1 gives 0.
            case 1: {
                CloudSyncFragment f = fragment;
                if (f.playlists.isEmpty()) {
                    app.util.AppUtils.makeToast(f.requireContext(),
                            R.string.cloud_sync_playlist_none, 0).show();
                    return;
                }
                String[] items = new String[f.playlists.size()];
                int checked = 0;
                for (int i = 0; i < f.playlists.size(); i++) {
                    PlaylistEntity p = f.playlists.get(i);
                    items[i] = f.playlistLabel(p);
                    if (p.playlistId == f.selectedPlaylistId) checked = i;
                }
                app.dialog.AlertBuilder builder = obrafen.ui.DialogStyler.createBuilder(f.requireContext());
                builder.setTitle(R.string.cloud_sync_select_playlist);
                // The mode 1 dialog listener receives the tapped index and reads it back from
                // f.playlists, so items must keep that list's order.
                builder.setSingleChoiceItems(items, checked, new CloudSyncDialogListener(f, 1));
                obrafen.ui.DialogStyler.buildDialog(builder.setNegativeButton(android.R.string.cancel, null), null).show();
                break;
            }
            // Sign-in is never started here: once the view model and context checks pass, the
            // branch always logs the block and passes the unavailable message to the view model.
            case 2: {
                CloudSyncFragment f = fragment;
                android.util.Log.d("CloudSyncFragment",
                        "Google sign-in click allow=false client=false");
                if (f.viewModel == null) {
                    android.util.Log.w("CloudSyncFragment", "Google sign-in click ignored (viewModel null)");
                    return;
                }
                if (f.getContext() == null) {
                    android.util.Log.w("CloudSyncFragment", "Google sign-in click ignored (context null)");
                    return;
                }
                android.util.Log.w("CloudSyncFragment", "Google sign-in blocked (allowGoogleSignIn=false)");
                f.viewModel.clearPairingError(f.getString(
                        R.string.cloud_sync_sign_in_unavailable));
                break;
            }
            // The session store and cloud API are both required. The playlist id prefers the
            // screen's selection, then the session's active playlist, and is -1 if neither is set.
            case 3: {
                CloudSyncFragment f = fragment;
                if (f.sessionStore == null || f.cloudApi == null) return;
                long userId = f.sessionStore.getActiveUserId();
                long pid = f.selectedPlaylistId != -1L
                        ? f.selectedPlaylistId
                        : (f.sessionStore != null
                        ? f.sessionStore.getActivePlaylistId()
                        : -1L);
                // With no active user (-1), the branch stops with a toast before any background
                // work.
                if (userId == -1L) {
                    app.util.AppUtils.makeToast(f.requireContext(),
                            R.string.toast_user_session_error, 0).show();
                    return;
                }
                String sessionId = f.sessionStore.getSyncSessionId();
                java.util.concurrent.ExecutorService ex = f.executor;
                // Work is queued only while the executor still accepts tasks; after shutdown the
                // click does nothing.
                if (!ex.isShutdown()) {
                    java.lang.ref.WeakReference<CloudSyncFragment> wr =
                            new java.lang.ref.WeakReference<>(f);
                    ex.execute(new androidx.media3.exoplayer.audio.h_2(wr, pid, userId, sessionId, 12));
                }
                break;
            }
            // This branch only asks for confirmation; the disable work runs from
            // CloudSyncDialogListener mode 2. The isAdded check comes first because requireContext
            // throws on a detached fragment.
            case 4: {
                CloudSyncFragment f = fragment;
                if (!f.isAdded()) return;
                if (f.sessionStore == null) return;
                app.dialog.AlertBuilder builder = obrafen.ui.DialogStyler.createBuilder(f.requireContext());
                builder.setTitle(R.string.cloud_sync_disable_title);
                builder.setMessage(R.string.cloud_sync_disable_message);
                obrafen.ui.DialogStyler.buildDialog(builder.setPositiveButton(R.string.cloud_sync_disable_confirm,
                        new CloudSyncDialogListener(f, 2))
                        .setNegativeButton(android.R.string.cancel, null), null).show();
                break;
            }
            // Disconnect confirmation; the positive button hands off to CloudSyncDialogListener
            // mode 0.
            default: {
                CloudSyncFragment f = fragment;
                if (!f.isAdded()) return;
                app.dialog.AlertBuilder builder = obrafen.ui.DialogStyler.createBuilder(f.requireContext());
                builder.setTitle(R.string.cloud_sync_disconnect_title);
                builder.setMessage(R.string.cloud_sync_disconnect_message);
                obrafen.ui.DialogStyler.buildDialog(builder.setPositiveButton(R.string.cloud_sync_disconnect_confirm,
                        new CloudSyncDialogListener(f, 0))
                        .setNegativeButton(android.R.string.cancel, null), null).show();
                break;
            }
        }
    }
}
