/*
 * Routes clicks in the EPG channel assignment editor by mode. Modes 0 and 1 cast the assignment
 * host to the hosting activity, then either go back or reopen the assignment list. Mode 2 starts
 * the advanced EPG source screen for a result, and mode 3 toggles the candidate panel. Mode 4
 * starts a search, and any other mode moves focus to the clicked view.
 */
package app.epg;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

// Click listeners in EpgChannelAssignmentEditorFragment
public final class EpgClickListener4 implements View.OnClickListener {
    public final int mode;
    public final EpgChannelAssignmentEditorFragment fragment;

    public EpgClickListener4(EpgChannelAssignmentEditorFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                EpgChannelAssignmentEditorFragment f = fragment;
                // A null host leaves the click without effect.
                final MarkerInterface host = f.getAssignmentHost();
                if (host != null) {
                    final int channelIndex = f.localChannelId;
                    EpgChannelAssignmentActivity act = (EpgChannelAssignmentActivity) host;
                    final FragmentManager fm = act.getSupportFragmentManager();
                    // Back navigation prefers the fragment back stack. Only at the root does it
                    // either show the list again or, when returnToCallerOnRootBack is set, finish
                    // the activity.
                    final int n = fm.getBackStackEntryCount();
                    if (n > 0) {
                        fm.popBackStack();
                    } else if (!act.returnToCallerOnRootBack) {
                        act.showAssignmentList(channelIndex, false);
                    } else {
                        // The playlist id is returned with result code -1 (RESULT_OK) only when
                        // hasPlaylistResult is set. Otherwise the activity finishes with no result
                        // set here.
                        if (act.hasPlaylistResult) {
                            Intent result = new Intent();
                            long playlistId = act.playlistId;
                            result.putExtra("extra_epg_playlist_id", playlistId);
                            act.setResult(-1, result);
                        }
                        act.finish();
                    }
                }
                return;
            }
            case 1: {
                EpgChannelAssignmentEditorFragment f = fragment;
                final MarkerInterface host = f.getAssignmentHost();
                if (host != null) {
                    final int channelIndex = f.localChannelId;
                    EpgChannelAssignmentActivity act = (EpgChannelAssignmentActivity) host;
                    act.showAssignmentList(channelIndex, true);
                }
                return;
            }
            case 2: {
                EpgChannelAssignmentEditorFragment f = fragment;
                // Both ids must be positive; a zero or negative user or playlist id leaves the
                // click without effect.
                boolean hasUser = f.userId > 0;
                if (!hasUser) return;
                boolean hasPl = f.playlistId > 0;
                if (!hasPl) return;
                Intent intent = new Intent(f.requireContext(), EpgSourcesAdvancedActivity.class);
                long uid = f.userId;
                intent.putExtra("extra_user_id", uid);
                long pid = f.playlistId;
                intent.putExtra("extra_playlist_id", pid);
                String legacy = f.legacyEpgUrl;
                intent.putExtra("extra_legacy_epg_url", legacy);
                // Request code 3001 identifies this launch when the result comes back to the
                // fragment.
                f.startActivityForResult(intent, 3001);
                return;
            }
            case 3: {
                EpgChannelAssignmentEditorFragment f = fragment;
                boolean expanded = f.candidatesExpanded;
                // The flag is flipped before the animation, and the old value picks the direction:
                // false means the panel was closed and now fades in.
                f.candidatesExpanded = !expanded;
                if (!expanded) {
                    EpgChannelAssignmentEditorFragment.fadeIn(f.autoCandidatesContainer);
                    // After a 160 ms delay the focus moves into the expanded candidate list.
                    f.autoCandidatesContainer.postDelayed(new EpgAssignmentTask(f, 0), 160);
                } else {
                    EpgChannelAssignmentEditorFragment.fadeOut(f.autoCandidatesContainer);
                }
                return;
            }
            case 4: {
                // Mode 4 is the auto search button: the candidates are searched at once.
                EpgChannelAssignmentEditorFragment f = fragment;
                f.scheduleSearch(true, false);
                return;
            }
            default: {
                EpgChannelAssignmentEditorFragment f = fragment;
                // Focus is requested only if the view lacks it. The fragment's guarded focus
                // handler then runs in either case.
                boolean hasFocus = v.isFocused();
                if (!hasFocus) {
                    v.requestFocus();
                }
                f.requestFocusGuarded(v);
                return;
            }
        }
    }
}
