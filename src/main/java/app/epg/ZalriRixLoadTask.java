package app.epg;

import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;

/**
 * Loads a user's playlists in the background and posts the result to the fragment's handler; mode
 * 0 also reads the active playlist id, any other mode loads playlists only.
 */
public final class ZalriRixLoadTask implements Runnable {
    public final int mode;
    public final ZalriRixFragment fragment;
    public final long userId;

    /**
     * Creates a background task for ZalriRixFragment.
     *
     * @param fragment   fragment that owns the loaded data.
     * @param userId     user identifier whose playlists are loaded.
     * @param modeSource task mode: 0 loads playlists and the active playlist id, 1 loads playlists only.
     */
    public ZalriRixLoadTask(ZalriRixFragment fragment, long userId, int modeSource) {
        this.mode = modeSource;
        this.fragment = fragment;
        this.userId = userId;
    }

    /**
     * Executes the background loading branch selected at construction time.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ZalriRixFragment fragment = this.fragment;

                long activePlaylistId;
                ArrayList<PlaylistEntity> playlists = fragment.database.playlistDao().getPlaylistsForUser(this.userId); // Charger les playlists de l'utilisateur

                activePlaylistId = fragment.userPrefs.getActivePlaylistId(); // Charger l'ID de la playlist active

                // Poster la mise à jour sur le thread principal pour l'UI
                fragment.handler.post(new UiUpdateTask(fragment, playlists, activePlaylistId));
                return;
            }
            default: {
                ZalriRixFragment fragment = this.fragment;
                PlaylistDao taskDao = fragment.database.playlistDao();
                long currentUserId = this.userId;
                ArrayList<PlaylistEntity> taskPlaylists = taskDao.getPlaylistsForUser(currentUserId);
                // Poster la mise à jour sur le thread UI
                fragment.handler.post(new UiUpdateTask(fragment, currentUserId, taskPlaylists));
                return;
            }
        }
    }
}
