package androidx.media3.exoplayer.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.content.AccessPolicy;
import app.content.ContentPolicyRepository;
import app.session.SessionManager;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.UpdateService;

/**
 * Merged runnable of the app: one short step chosen by kind, run on the thread it is posted to.
 * Written from its callers; kinds: 2 shows the films screen's profile, 3 saves the films screen's reordered groups, 6 shows a finished
 * server test on the playlist screen, 8 and 9
 * are the splash screen's background session refresh and startup update, 13 hands cloud sync its
 * loaded playlists, 7 scrolls the profile screen's playlist list to the active playlist and focuses it,
 * 12 deletes a custom group's entries and the group (inside the repository's transaction),
 * 4 offers the films screen's playlist switcher, 11 hands the live player's navigator its playlists.
 */
public final class k_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public k_2(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                loadProfile((com.albevo.wave_iptv.FilmsActivity) target, (Long) first, (android.os.Handler) second);
                return;
            case 3:
                saveGroupOrder((com.albevo.wave_iptv.FilmsActivity) target, (java.util.ArrayList) first, (Long) second);
                return;
            case 6:
                showServerTest((PlaylistGeneralFragment) target, (String) first, (Long) second);
                return;
            case 8:
                refreshSession((SessionManager) first, (Long) second);
                return;
            case 9:
                startStartupUpdate((SplashActivity) target, (Long) first, (SharedPreferences) second);
                return;
            case 13:
                showPlaylists((com.albevo.wave_iptv.ui.fragments.CloudSyncFragment) target, (java.util.List) first, (Long) second);
                return;
            case 7: {
                androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) second;
                java.util.List playlists = ((com.albevo.wave_iptv.ProfileSelectionActivity) target).pendingProfiles;
                int index = 0;
                for (int i = 0; playlists != null && i < playlists.size(); i++) {
                    if (((com.albevo.wave_iptv.entity.PlaylistEntity) playlists.get(i)).getPlaylistId() == (Long) first) index = i;
                }
                list.scrollToPosition(index);
                final int position = index;
                list.post(() -> {
                    androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                    if (holder != null) holder.itemView.requestFocus();
                });
                return;
            }
            case 12: {
                app.customgroups.CustomGroupRepository repository = (app.customgroups.CustomGroupRepository) target;
                repository.customGroupEntryDao.deleteForGroup((Long) first);
                repository.groupDao.deleteById((Long) first);
                return;
            }
            case 4:
                choosePlaylist((com.albevo.wave_iptv.FilmsActivity) target, (java.util.List) first, (Long) second);
                return;
            case 11: {
                // The live player's navigator playlists (ChannelActionTask mode 0: the user's visible
                // ones) fill its playlist list, where the playlist [second] is selected.
                com.albevo.wave_iptv.VideoPlayerActivity_TV activity = (com.albevo.wave_iptv.VideoPlayerActivity_TV) target;
                app.epg.FocusTracker adapter = activity.focusTracker;
                if (adapter == null || activity.isFinishing() || activity.isDestroyed()) return;
                adapter.submitList((java.util.List) first, () -> adapter.selectPlaylistById((Long) second));
                return;
            }
            default:
                throw new IllegalStateException("k_2: kind " + kind + " is not written yet");
        }
    }

    /** Films screen (kind 2): the user is read in the background, then shown in the menu's profile area. */
    private static void loadProfile(com.albevo.wave_iptv.FilmsActivity activity, long userId, android.os.Handler mainHandler) {
        com.albevo.wave_iptv.entity.UserEntity user = activity.userDao.findById(userId);
        mainHandler.post(new app.epg.UiTask(activity, user, 7));
    }

    /** Cloud sync's playlists as CloudSyncWorker mode 0 loaded them, with the one to preselect. */
    private static void showPlaylists(com.albevo.wave_iptv.ui.fragments.CloudSyncFragment fragment,
                                      java.util.List<com.albevo.wave_iptv.entity.PlaylistEntity> list, long playlistId) {
        fragment.playlists.clear();
        fragment.playlists.addAll(list);
        fragment.selectedPlaylistId = playlistId;
        fragment.updatePlaylistLabel();
    }

    /** The success side of the server test (PlaylistUpdateRunnable action 3 is the failure side). */
    private static void showServerTest(PlaylistGeneralFragment fragment, String quality, long elapsedMs) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.setServerStatus(fragment.getString(R.string.text_en_ligne), "#4CAF50");
        fragment.serverSpeedView.setText(quality + " (" + elapsedMs + " ms)");
        fragment.authStatusView.setText(fragment.getString(R.string.text_succes));
        fragment.networkStatusView.setText(fragment.currentNetworkName());
    }

    /** Stamps the active user and, when no playlist is active, picks the user's fallback playlist. */
    private static void refreshSession(SessionManager manager, long userId) {
        try {
            manager.updateLastActiveTimestamp(userId);
            if (manager.getActivePlaylistId() == -1L) {
                manager.setFallbackActivePlaylistForUser(userId);
            }
            manager.refreshLiveData();
        } catch (Exception e) {
            Log.w("SplashActivity", "refreshPlaylistData: échec", e);
        }
    }

    /**
     * Starts the update service for the active playlist with the content kinds its policy allows,
     * as the update screen does; the in-progress flag of the splash is cleared once started.
     */
    private static void startStartupUpdate(SplashActivity activity, long playlistId, SharedPreferences prefs) {
        try {
            AccessPolicy policy = new ContentPolicyRepository(activity.getApplicationContext()).getEffectivePolicy(playlistId);
            prefs.edit().putBoolean("is_updating", true).putInt("last_update_progress", 0).apply();
            Intent intent = new Intent(activity.getApplicationContext(), UpdateService.class);
            intent.setAction(UpdateService.ACTION_UPDATE);
            intent.putExtra("update_films", policy.getFilms());
            intent.putExtra("update_series", policy.getSeries());
            intent.putExtra("update_channels", policy.getChannels());
            intent.putExtra("update_epg", policy.getEpg());
            intent.putExtra("keep_favorites", prefs.getBoolean("keep_favorites", true));
            intent.putExtra("force_full_update", false);
            if (activity.getApplicationContext().startService(intent) == null) {
                prefs.edit().putBoolean("is_updating", false).apply();
            }
            Log.d("SplashActivity", "Startup update lancée pour la playlist " + playlistId);
        } catch (Exception e) {
            prefs.edit().putBoolean("is_updating", false).apply();
            Log.w("SplashActivity", "Startup update: échec du démarrage", e);
        } finally {
            activity.startupUpdateInProgress.set(false);
        }
    }

    /**
     * Films screen, groups reorder mode confirmed (kind 3): each group's position in the list is
     * saved as its order, then, on the main thread, the reorder mode ends with the group that was
     * selected still selected.
     */
    private static void saveGroupOrder(com.albevo.wave_iptv.FilmsActivity activity, java.util.ArrayList groups, long selectedId) {
        for (int index = 0; index < groups.size(); index++) {
            com.albevo.wave_iptv.entity.GroupEntity group = (com.albevo.wave_iptv.entity.GroupEntity) groups.get(index);
            group.setOrder(index);
            activity.groupDao.updateVisibility(index, group.getId());
        }
        activity.runOnUiThread(() -> {
            activity.lastRefreshMillis = selectedId;
            activity.flushPendingSelection(false);
        });
    }

    /**
     * Films screen's toolbar playlist switcher (kind 4, after FilmsActivityTask mode 28 read the user's
     * playlists): a single-choice dialog on the active playlist; picking another makes it the active
     * playlist, which the screen's playlist observer then reloads.
     */
    private static void choosePlaylist(com.albevo.wave_iptv.FilmsActivity activity, java.util.List all, long activeId) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        java.util.List<com.albevo.wave_iptv.entity.PlaylistEntity> playlists = new java.util.ArrayList<>();
        for (Object p : all) {
            if (p != null && ((com.albevo.wave_iptv.entity.PlaylistEntity) p).getPlaylistId() > 0) playlists.add((com.albevo.wave_iptv.entity.PlaylistEntity) p);
        }
        if (playlists.isEmpty()) {
            app.util.AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur), android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        CharSequence[] names = new CharSequence[playlists.size()];
        int checked = 0;
        for (int i = 0; i < playlists.size(); i++) {
            com.albevo.wave_iptv.entity.PlaylistEntity p = playlists.get(i);
            String name = p.getName();
            names[i] = (name == null || name.trim().isEmpty())
                    ? activity.getString(R.string.text_playlist_default, Long.valueOf(p.getPlaylistId()))
                    : name.trim();
            if (p.getPlaylistId() == activeId) checked = i;
        }
        SessionManager session = SessionManager.getInstance(activity);
        app.dialog.AlertBuilder builder = obrafen.ui.DialogStyler.newBuilder(activity);
        builder.setTitle(R.string.dialog_choisir_playlist_title);
        builder.setSingleChoiceItems(names, checked, (android.content.DialogInterface dialog, int which) -> {
            dialog.dismiss();
            long chosen = playlists.get(which).getPlaylistId();
            if (session.getActivePlaylistId() != chosen) session.setActivePlaylistId(chosen);
        });
        obrafen.ui.DialogStyler.create(builder.setNegativeButton(android.R.string.cancel, null), null).show();
    }
}
