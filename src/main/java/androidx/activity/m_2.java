package androidx.activity;

import android.util.Log;

import com.albevo.wave_iptv.DirectUrlFragment;

/**
 * Merged Runnable of the app's posted actions; {@code kind} tells which one: 9 marks a key action
 * in benchmark mode (BaseActivity), 23 rebuilds a screen whose theme changed (BaseActivity), 26 loads the channel visibility tabs
 * (ChannelVisibilityManagementFragment), 27 moves focus into the direct-URL field (DirectUrlFragment),
 * 20 is the live player's playback session poll (PlaybackSessionController.pollRunnable).
 * Other kinds belong to other screens and are added by their owners.
 */
public final class m_2 implements Runnable {

    public final Object target;
    public final int kind;

    public m_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                Log.i("Benchmark", "action " + target);
                return;
            case 27: {
                DirectUrlFragment fragment = (DirectUrlFragment) target;
                if (fragment.urlInput != null && fragment.isResumed()) {
                    fragment.urlInput.requestFocus();
                }
                return;
            }
            case 26: {
                // Channel visibility tabs: the active playlist's groups (hidden ones too; the tab
                // builder keeps the live ones), with the favourites tab when there are favourites.
                com.albevo.wave_iptv.ChannelVisibilityManagementFragment fragment = (com.albevo.wave_iptv.ChannelVisibilityManagementFragment) target;
                long userId = fragment.repository.getActiveUserId();
                long playlistId = fragment.repository.getActivePlaylistId();
                java.util.ArrayList<com.albevo.wave_iptv.entity.GroupEntity> groups = fragment.groupDao.listAllForPlaylist(playlistId);
                boolean favourites = fragment.favoriteDao.countFavorites(userId, playlistId) > 0;
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new app.epg.ActionRunnable(fragment, new app.async.callbacks.ActionRunnable(fragment, favourites, groups, 4), 15));
                }
                return;
            }
            case 23: {
                // The stored theme changed while the screen was shown (ThemePrefsListener): it is
                // built again with the new colours.
                android.app.Activity activity = (android.app.Activity) target;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.recreate();
                }
                return;
            }
            case 29: {
                // The edit-playlist screen opens with focus on the playlist name.
                com.albevo.wave_iptv.EditPlaylistActivity activity = (com.albevo.wave_iptv.EditPlaylistActivity) target;
                if (activity.playlistNameInput != null) {
                    activity.playlistNameInput.requestFocus();
                }
                return;
            }
            case 25: {
                // A row of the live player's channel list lost the focus: the list's focus state
                // clears unless another of its rows took the focus in the same pass.
                app.epg.ChannelNavAdapter adapter = (app.epg.ChannelNavAdapter) target;
                if (adapter.recyclerView == null || !adapter.recyclerView.hasFocus()) {
                    adapter.setFocusState(false);
                }
                return;
            }
            case 20: {
                // The session's poll, every 1200 ms while a player is attached (attach posts it,
                // detach removes it): a live stream that ended while it should play goes back to
                // its live edge (resumeLivePlayback, which leaves other streams alone).
                playback.PlaybackSessionController session = (playback.PlaybackSessionController) target;
                if (!session.attached || session.player == null || session.activity == null) return;
                if (session.player.getPlaybackState() == androidx.media3.common.Player.STATE_ENDED && session.player.getPlayWhenReady()) {
                    session.resumeLivePlayback(session.activity, "poll");
                }
                session.handler.postDelayed(this, 1200L);
                return;
            }
            default:
                throw new IllegalStateException("m_2: no action for kind " + kind);
        }
    }
}
