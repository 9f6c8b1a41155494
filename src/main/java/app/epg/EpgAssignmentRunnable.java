/*
 * Saves a channel's EPG assignment and then applies the saved result to the editor fragment. Kind
 * 0 does the save and queues a copy of itself as kind 1 through the fragment's runOnUi. Any other
 * kind is that follow-up: it updates the fragment and the host, then runs the callback.
 */
package app.epg;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

import ae.LoginResult;

import java.util.ArrayList;

public final class EpgAssignmentRunnable
implements Runnable {
    public final Runnable callback;
    public final EpgChannelAssignmentEditorFragment fragment;
    public final LoginResult assignment;
    public final int kind;

    public EpgAssignmentRunnable(EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment, LoginResult loginResult, Runnable runnable, int n) {
        this.kind = n;
        this.fragment = epgChannelAssignmentEditorFragment;
        this.assignment = loginResult;
        this.callback = runnable;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                LoginResult assignment = this.assignment;
                Runnable callback = this.callback;
                EpgChannelAssignmentEditorFragment fragment = this.fragment;
                try {
                    // The raw ArrayList cast is inside the try, so a records collection of another
                    // type fails like a save error and takes the error path.
                    fragment.epgMatcher.saveChannelEpg(fragment.userId, fragment.playlistId, fragment.localChannelId, assignment.tvgId, assignment.preferredSourceId, assignment.strictMode, (ArrayList) assignment.accessRecords, fragment.legacyEpgUrl);
                    fragment.runOnUi(new EpgAssignmentRunnable(fragment, assignment, callback, 1));
                } catch (Exception exception) {
                    // On failure the callback is not passed on; only the success follow-up runs
                    // it.
                    fragment.runOnUi(new EpgAssignmentTask(fragment, 2));
                }
                return;
            }
            default: {
                EpgChannelAssignmentEditorFragment fragment = this.fragment;
                // Busy state is cleared first, so the form is usable again before the broadcast
                // and the callback run.
                fragment.requestInFlight = false;
                fragment.setBusy(false);
                LoginResult assignment = this.assignment;
                // The saved form becomes the new snapshot, so only later edits count as changes.
                fragment.formSnapshot = assignment.snapshot;
                ItemState selectedItem = fragment.film;
                if (selectedItem != null) {
                    selectedItem.subtitle = assignment.tvgId;
                }
                fragment.sendEpgUpdatedBroadcast();
                MarkerInterface host = fragment.getAssignmentHost();
                if (host != null) {
                    ((EpgChannelAssignmentActivity) host).hasPlaylistResult = true;
                }
                Runnable callback = this.callback;
                if (callback != null) {
                    callback.run();
                }
                return;
            }
        }
    }
}
