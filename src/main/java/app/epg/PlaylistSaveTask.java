/*
 * Saves a renamed playlist and then starts navigation, split across two passes of the same
 * Runnable. The constructor used fixes the mode. The first constructor (mode 0) renames the entity
 * and settles its active flag against the owner's stored playlists. It writes the entity through
 * PlaylistDao and posts a mode 1 copy to the host activity's UI thread. Mode 1 passes the playlist
 * id, label and the three flags to the owner's scheduleNavigation.
 */
package app.epg;

import app.session.SessionManager;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;

public final class PlaylistSaveTask implements Runnable {
    public final boolean keepSelection;
    public final String selectionLabel;
    public final boolean playFirstChannel;
    public final boolean restartFromBeginning;
    public final M3uLoadTask owner;
    public final PlaylistEntity playlist;
    /**
     * Never a parameter. Only the choice of constructor sets it (0 for save, 1 for navigation),
     * and the two signatures differ only in argument order.
     */
    public final int mode;

    /**
     * Constructs a PlaylistSaveTask to save/update a PlaylistEntity and schedule navigation.
     */
    public PlaylistSaveTask(M3uLoadTask owner, PlaylistEntity playlist, String selectionLabel, boolean playFirstChannel, boolean restartFromBeginning, boolean keepSelection) {
        this.mode = 0;
        this.owner = owner;
        this.playlist = playlist;
        this.selectionLabel = selectionLabel;
        this.playFirstChannel = playFirstChannel;
        this.restartFromBeginning = restartFromBeginning;
        this.keepSelection = keepSelection;
    }

    /**
     * Constructs a PlaylistSaveTask that schedules navigation.
     */
    public PlaylistSaveTask(M3uLoadTask owner, boolean playFirstChannel, boolean restartFromBeginning, String selectionLabel, PlaylistEntity playlist, boolean keepSelection) {
        this.mode = 1;
        this.owner = owner;
        this.playFirstChannel = playFirstChannel;
        this.restartFromBeginning = restartFromBeginning;
        this.selectionLabel = selectionLabel;
        this.playlist = playlist;
        this.keepSelection = keepSelection;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                M3uLoadTask owner = this.owner;
                PlaylistEntity playlist = this.playlist;
                String name = this.selectionLabel;
                playlist.setName(name); // Update name in entity
                long userOwnerId = playlist.getUserOwnerId();
                PlaylistDao playlistDao = owner.playlistDao;
                ArrayList<PlaylistEntity> playlists = playlistDao.getPlaylistsForUser(userOwnerId);
                // The playlist becomes active when the user has no stored playlists, or when this
                // playlist is the only one stored. For example, stored [5] with this id 5
                // qualifies. The session's active playlist is moved only if this user is the
                // session's active user.
                if ((playlists.size() == 1 && playlists.get(0).getPlaylistId() == playlist.getPlaylistId()) || playlists.isEmpty()) {
                    playlist.setActive(true);
                    SessionManager sessionManager = owner.sessionManager;
                    if (sessionManager.getActiveUserId() == playlist.getUserOwnerId()) {
                        sessionManager.setActivePlaylistId(playlist.getPlaylistId());
                    }
                } else if (playlist.isActive() && !isStoredActive(playlists, playlist.getPlaylistId())) { // Not the user's only playlist nor stored as active: unflag it
                    playlist.setActive(false);
                }

                playlistDao.updatePlaylist(playlist); // Update in DB
                boolean playFirstChannel = this.playFirstChannel;
                boolean restartFromBeginning = this.restartFromBeginning;
                boolean keepSelection = this.keepSelection;
                // The argument order matches the second constructor, which makes this a mode 1
                // task. It carries the new name as its label.
                PlaylistSaveTask navigationTask = new PlaylistSaveTask(owner, playFirstChannel, restartFromBeginning, name, playlist, keepSelection);
                owner.hostActivity.runOnUiThread(navigationTask);
                return;
            }
            default: {
                M3uLoadTask owner = this.owner;
                long playlistId = this.playlist.getPlaylistId();
                String name = this.selectionLabel;


                boolean keepSelection = this.keepSelection;
                owner.scheduleNavigation(this.playFirstChannel, this.restartFromBeginning, name, playlistId, keepSelection);
                return;
            }
        }
    }

    /**
     * Returns the stored active flag of the first entry with this id, or false when no stored
     * entry has it.
     */
    private static boolean isStoredActive(ArrayList<PlaylistEntity> playlists, long playlistId) {
        for (PlaylistEntity stored : playlists) {
            if (stored.getPlaylistId() == playlistId) {
                return stored.isActive();
            }
        }
        return false;
    }
}
