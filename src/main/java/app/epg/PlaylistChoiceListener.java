/*
 * Handles a choice in the films screen's playlist dialog. When an "all playlists" entry is
 * present, index 0 switches to all-playlists scope, saves that preference, refreshes the header
 * and reloads the group. Other indices address the playlists list. Choosing a playlist other than
 * the active one sets it on the SessionManager. Choosing the active one refreshes the header and
 * reloads only special lists.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import app.session.SessionManager;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;

public final class PlaylistChoiceListener implements android.content.DialogInterface.OnClickListener {
    public final com.albevo.wave_iptv.FilmsActivity activity;
    public final boolean hasAllOption;
    public final java.util.List playlists;

    public PlaylistChoiceListener(com.albevo.wave_iptv.FilmsActivity activity, boolean hasAllOption, java.util.List playlists) {
        this.activity = activity;
        this.hasAllOption = hasAllOption;
        this.playlists = playlists;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        DecelerateInterpolator interpolator3 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
        com.albevo.wave_iptv.FilmsActivity activity3 = activity;
        activity3.getClass();
        boolean hasAll = hasAllOption;
        if (hasAll && which == 0) {
            activity3.allPlaylistsScope = true;
            activity3.persistVodSpecialSectionScopePreference(true);
            activity3.refreshPlaylistHeader();
            activity3.loadGroupItems();
            dialog.dismiss();
        } else {
            // The first entry is the "all playlists" option when present
            int actualIdx = hasAll ? which - 1 : which;
            List pl = playlists;
            // An out-of-range index changes nothing and leaves the dialog open. For example, with
            // the all entry and 3 playlists, which 2 maps to playlist 1, while which 4 maps to 3
            // and is ignored.
            if (actualIdx >= 0 && actualIdx < pl.size()) {
                PlaylistEntity playlist3 = (PlaylistEntity) pl.get(actualIdx);
                // The all-playlists scope is turned off and saved only when that entry exists.
                if (hasAll) {
                    activity3.allPlaylistsScope = false;
                    activity3.persistVodSpecialSectionScopePreference(false);
                }
                SessionManager manager3 = activity3.playlistProvider;
                if (manager3 != null) {
                    // When the id changes, only setActivePlaylistId is called here. The header
                    // refresh and reload run only when the same playlist is chosen again.
                    if (manager3.getActivePlaylistId() != playlist3.getPlaylistId()) {
                        activity3.playlistProvider.setActivePlaylistId(playlist3.getPlaylistId());
                    } else {
                        activity3.refreshPlaylistHeader();
                        // After the header refresh, items are reloaded only for groups
                        // isSpecialList accepts.
                        if (activity3.isSpecialList(activity3.groupName)) {
                            activity3.loadGroupItems();
                        }
                    }
                }
                dialog.dismiss();
            }
        }
    }
}
