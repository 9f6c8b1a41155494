package app.epg;

import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;

/**
 * Loads, off the UI thread, the playlists of the user picked on the waves screen
 * (app.epg.WaveFragmentObserver) and hands them to PlaylistPickerTask, which refills the
 * fragment's playlist names unless the current playlist changed meanwhile. Kind 1 is the only
 * kind the app creates.
 */
public final class PlaylistNamesTask implements Runnable {
    public final ZalriRixFragment fragment;
    public final long userId;
    public final int kind;
    /** The current playlist when the load was asked for (read on the UI thread). */
    public final long playlistId;

    public PlaylistNamesTask(ZalriRixFragment fragment, long userId, int kind) {
        this.fragment = fragment;
        this.userId = userId;
        this.kind = kind;
        this.playlistId = fragment.userPrefs.getCurrentPlaylistId();
    }

    @Override
    public void run() {
        ArrayList<PlaylistEntity> playlists = fragment.database.playlistDao().listByUser(userId);
        fragment.mainHandler.post(new PlaylistPickerTask(fragment, playlistId, playlists));
    }
}
