/*
 * Runnable for the automatic EPG channel assignment screen, with the kind choosing one step. Kind
 * 2 loads EPG source specs and kind 3 matches the group's channels through the repository. Each
 * passes its result list to a FragmentListUpdater through postToUi, or on any exception posts
 * another task of this class. Kinds 0 and 1 and the default are those follow-up steps: a
 * loading-error toast, a summary refresh, and a save-error toast.
 */
package app.epg;

import android.text.TextUtils;

import app.content.EpgChannelMatcher;
import app.util.AppUtils;

import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;

public final class EpgAssignmentTask2 implements Runnable {
    public final int kind;
    public final EpgChannelAssignmentGroupAutoFragment fragment;

    public EpgAssignmentTask2(EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment, int i) {
        this.kind = i;
        this.fragment = epgChannelAssignmentGroupAutoFragment;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment = this.fragment;
                // Clearing the loading state before the toast keeps the screen from staying in
                // loading mode after a failure.
                epgChannelAssignmentGroupAutoFragment.setLoadingState(false);
                AppUtils.makeCustomToast(epgChannelAssignmentGroupAutoFragment.requireContext(), epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_loading_error), 1).show();
                return;
            case 1:
                // A failed source load posts this kind, so that failure only refreshes the summary
                // and shows no toast.
                this.fragment.refreshSummary();
                return;
            case 2:
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment2 = this.fragment;
                try {
                    EpgChannelMatcher matcher = epgChannelAssignmentGroupAutoFragment2.repository;
                    long userId = epgChannelAssignmentGroupAutoFragment2.userId;
                    long playlistId = epgChannelAssignmentGroupAutoFragment2.playlistId;
                    String epgUrl = null;
                    // no explicit EPG url: fall back to the playlist's own one
                    if (TextUtils.isEmpty(null)) {
                        PlaylistEntity playlist = matcher.playlistDao.getPlaylistById(playlistId);
                        // The playlist URL is used only when the playlist exists and its owner id
                        // equals the fragment's user id. Otherwise epgUrl stays null when passed
                        // to getSourceSpecs.
                        if (playlist != null && playlist.userOwnerId == userId) {
                            epgUrl = EpgChannelMatcher.normalizeSourceUrl(playlist.getEpgUrl());
                        }
                    }
                    ArrayList sourcesOrFallback = matcher.getSourceSpecs(userId, playlistId, epgUrl);
                    // Updater kind 0 takes the source specs list.
                    epgChannelAssignmentGroupAutoFragment2.postToUi(new FragmentListUpdater(epgChannelAssignmentGroupAutoFragment2, sourcesOrFallback, 0));
                } catch (Exception e) {
                    // A failed source load posts kind 1, the summary refresh.
                    epgChannelAssignmentGroupAutoFragment2.postToUi(new EpgAssignmentTask2(epgChannelAssignmentGroupAutoFragment2, 1));
                }
                return;
            case 3:
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment3 = this.fragment;
                epgChannelAssignmentGroupAutoFragment3.getClass();
                try {
                    // Matching is scoped by the user, playlist and group ids held by the fragment.
                    ArrayList arrayList = epgChannelAssignmentGroupAutoFragment3.repository.matchChannels(epgChannelAssignmentGroupAutoFragment3.userId, epgChannelAssignmentGroupAutoFragment3.playlistId, epgChannelAssignmentGroupAutoFragment3.groupId);
                    epgChannelAssignmentGroupAutoFragment3.postToUi(new FragmentListUpdater(epgChannelAssignmentGroupAutoFragment3, arrayList, 1));
                } catch (Exception e2) {
                    // A matching failure posts kind 0, which clears the loading state and shows
                    // the loading-error toast.
                    epgChannelAssignmentGroupAutoFragment3.postToUi(new EpgAssignmentTask2(epgChannelAssignmentGroupAutoFragment3, 0));
                }
                return;
            default:
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment4 = this.fragment;
                // The save-error path also clears the loading state before showing its long toast.
                epgChannelAssignmentGroupAutoFragment4.setLoadingState(false);
                AppUtils.makeCustomToast(epgChannelAssignmentGroupAutoFragment4.requireContext(), epgChannelAssignmentGroupAutoFragment4.getString(R.string.epg_channel_assignment_save_error), 1).show();
                return;
        }
    }
}
