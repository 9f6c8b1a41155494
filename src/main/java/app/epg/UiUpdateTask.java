package app.epg;

import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;

/**
 * Main-thread step of ZalriRixLoadTask: the user's playlists were read, so the fragment's playlist
 * names, selected playlist (the active one, else the first) and playlist label are refreshed.
 */
public final class UiUpdateTask implements Runnable {
    public final ZalriRixFragment fragment;
    public final List<PlaylistEntity> playlists;
    /** The active playlist's id, or -1 to read it from the session when run. */
    public final long activePlaylistId;

    public UiUpdateTask(ZalriRixFragment fragment, List<PlaylistEntity> playlists, long activePlaylistId) {
        this.fragment = fragment;
        this.playlists = playlists;
        this.activePlaylistId = activePlaylistId;
    }

    /** The sync form (user id first): the active playlist is read from the session when run. */
    public UiUpdateTask(ZalriRixFragment fragment, long userId, List<PlaylistEntity> playlists) {
        this(fragment, playlists, -1L);
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) return;
        long activeId = activePlaylistId != -1L ? activePlaylistId : fragment.userPrefs.getActivePlaylistId();
        fragment.playlistNames.clear();
        PlaylistEntity selected = null;
        if (playlists != null) {
            for (PlaylistEntity playlist : playlists) {
                if (playlist == null) continue;
                fragment.playlistNames.add(playlist.getName());
                if (selected == null || playlist.getPlaylistId() == activeId) selected = playlist;
            }
        }
        fragment.selectedPlaylistId = selected != null ? selected.getPlaylistId() : -1L;
        if (fragment.playlistNameView != null) {
            fragment.playlistNameView.setText(selected != null ? selected.getName() : "");
        }
    }
}
