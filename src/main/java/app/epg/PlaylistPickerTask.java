/*
 * Runnable for a fragment's playlist handling, with the mode fixed by which constructor is used.
 * Mode 0 builds display names for the given playlists and shows a single-choice dialog with the
 * playlist matching playlistId preselected, handing clicks to a DialogClickHandler. Mode 1
 * rebuilds the fragment's playlistNames list, but only while the fragment's current playlist is
 * still the one given.
 */
package app.epg;

import android.text.TextUtils;

import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.LinkedHashMap;
import java.util.List;

import app.dialog.AlertBuilder;
import app.dialog.DialogClickHandler;
import obrafen.ui.DialogStyler;

/**
 * Mode 0 shows the playlist picker dialog; mode 1 refreshes the fragment's cache of playlist names.
 */
public final class PlaylistPickerTask implements Runnable {

    public final int mode;
    public final List playlists;
    public final long playlistId;
    public final ZalriRixFragment fragment;

    /**
     * Argument order selects the mode: (fragment, id, list) gives mode 1, (fragment, list, id)
     * gives mode 0.
     */
    public PlaylistPickerTask(ZalriRixFragment fragment, long playlistId, List playlists) {
        this.mode = 1;
        this.fragment = fragment;
        this.playlistId = playlistId;
        this.playlists = playlists;
    }

    public PlaylistPickerTask(ZalriRixFragment fragment, List playlists, long playlistId) {
        this.mode = 0;
        this.fragment = fragment;
        this.playlists = playlists;
        this.playlistId = playlistId;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                ZalriRixFragment fragment = this.fragment;
                // A detached fragment or an empty list shows nothing; isAdded also guards the
                // later requireContext call.
                if (!fragment.isAdded() || this.playlists.isEmpty()) {
                    return;
                }
                CharSequence[] playlistNames = new CharSequence[this.playlists.size()];
                // Stays 0 when no playlist matches playlistId, so the first entry is preselected;
                // with duplicate ids the last match wins.
                int currentIndex = 0;
                for (int i = 0; i < this.playlists.size(); i++) {
                    PlaylistEntity p = (PlaylistEntity) this.playlists.get(i);
                    String name = p.getName();
                    // Names are trimmed; a null, empty or whitespace-only name becomes the default
                    // text with the playlist id.
                    playlistNames[i] = (name == null || name.trim().isEmpty())
                            ? fragment.getString(R.string.text_playlist_default, Long.valueOf(p.getPlaylistId()))
                            : name.trim();
                    if (p.getPlaylistId() == this.playlistId) {
                        currentIndex = i;
                    }
                }
                AlertBuilder dialogBuilder = DialogStyler.newBuilder(fragment.requireContext());
                dialogBuilder.setTitle(R.string.dialog_choisir_playlist_title);
                dialogBuilder.setSingleChoiceItems(playlistNames, currentIndex, new DialogClickHandler(fragment, this.playlists, 10));
                DialogStyler.create(dialogBuilder.setNegativeButton(android.R.string.cancel, null), null).show();
                return;
            default:
                ZalriRixFragment fragment2 = this.fragment;
                // Drops the result if the current playlist is no longer the one given, so a list
                // for another playlist cannot overwrite the cache.
                if (!fragment2.isAdded() || fragment2.userPrefs.getCurrentPlaylistId() != this.playlistId) {
                    return;
                }
                fragment2.playlistNames.clear();
                // A null list leaves the cache empty after the clear.
                if (this.playlists != null) {
                    for (PlaylistEntity p2 : (List<PlaylistEntity>) this.playlists) {
                        // Null entries and ids of 0 or below are skipped; unlike mode 0 the name
                        // is not trimmed, so a whitespace-only name is kept as is.
                        if (p2 != null && p2.getPlaylistId() > 0) {
                            String name2 = p2.getName();
                            if (TextUtils.isEmpty(name2)) {
                                name2 = fragment2.getString(R.string.text_playlist_default, Long.valueOf(p2.getPlaylistId()));
                            }
                            fragment2.playlistNames.add(name2);
                        }
                    }
                    return;
                }
                return;
        }
    }
}
