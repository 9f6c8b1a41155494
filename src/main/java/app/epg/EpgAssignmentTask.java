/*
 * Runs one step of loading or saving an EPG channel assignment on its editor fragment, chosen by
 * mode. The default mode fetches channel EPG details through the fragment's matcher, converts them
 * with toItemState and passes bindDetails to runOnUi. Any exception in that path instead sends a
 * mode 1 task through runOnUi. Modes 1 to 3 clear the busy state and show an error toast, and mode
 * 0 moves focus to the first auto candidate.
 */
package app.epg;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;

public final class EpgAssignmentTask implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentEditorFragment fragment;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The first candidate row takes the focus once the list is expanded.
                if (this.fragment.autoCandidatesContainer.getChildCount() > 0) {
                    this.fragment.autoCandidatesContainer.getChildAt(0).requestFocus();
                }
                return;
            case 1:
                // A toast duration of 1 is Toast.LENGTH_LONG; after the load error the host, if
                // present, returns to the assignment list for this channel with a true flag.
                this.fragment.setBusy(false);
                AppUtils.makeCustomToast(this.fragment.requireContext(), this.fragment.getString(R.string.epg_channel_assignment_loading_error), 1).show();
                MarkerInterface listener = this.fragment.getAssignmentHost();
                // With a null host, only the toast is shown.
                if (listener != null) {
                    ((EpgChannelAssignmentActivity) listener).showAssignmentList(this.fragment.localChannelId, true);
                    return;
                }
                return;
            case 2:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment = this.fragment;
                // Mode 2 differs from mode 3 only in resetting requestInFlight; both clear busy
                // and show the save-error toast.
                epgChannelAssignmentEditorFragment.requestInFlight = false;
                epgChannelAssignmentEditorFragment.setBusy(false);
                AppUtils.makeCustomToast(this.fragment.requireContext(), this.fragment.getString(R.string.epg_channel_assignment_save_error), 1).show();
                return;
            case 3:
                this.fragment.setBusy(false);
                AppUtils.makeCustomToast(this.fragment.requireContext(), this.fragment.getString(R.string.epg_channel_assignment_save_error), 1).show();
                return;
            default:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment2 = this.fragment;
                epgChannelAssignmentEditorFragment2.getClass();
                try {
                    // The default mode is the background load; its result or its error is always
                    // handed back through runOnUi.
                    final ItemState details = toItemState(epgChannelAssignmentEditorFragment2.epgMatcher.getChannelEpgDetails(epgChannelAssignmentEditorFragment2.legacyEpgUrl, epgChannelAssignmentEditorFragment2.userId, epgChannelAssignmentEditorFragment2.localChannelId, epgChannelAssignmentEditorFragment2.playlistId));
                    final EpgChannelAssignmentEditorFragment target = epgChannelAssignmentEditorFragment2;
                    // Final locals are needed for capture by the lambda.
                    target.runOnUi(() -> target.bindDetails(details));
                    return;
                } catch (Exception e) {
                    // Exceptions from toItemState, such as a bad cast, also land here.
                    epgChannelAssignmentEditorFragment2.runOnUi(new EpgAssignmentTask(epgChannelAssignmentEditorFragment2, 1));
                    return;
                }
        }
    }

    /**
     * The mode selects the branch in run; any value other than 0 to 3 means the load.
     */
    public EpgAssignmentTask(EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment, int mode) {
        this.mode = mode;
        this.fragment = epgChannelAssignmentEditorFragment;
    }

    /**
     * The loaded set-up in the form bindDetails reads: name = channel name, subtitle = tvg id,
     * extra = the source links, payload = preferred source id, selected = strict mode,
     * tag = the candidates.
     */
    static ItemState toItemState(common.ChannelEpgDetails loaded) {
        ItemState state = new ItemState();
        state.name = loaded.channelName;
        state.subtitle = loaded.tvgId;
        // The editor lists each source as a PairingSession (id, enabled, label, url) with its link.
        java.util.ArrayList<app.content.PairingSession> sessions = new java.util.ArrayList<>();
        // Each element of sources is cast to SourceChannelLink; any other element type throws,
        // which run turns into mode 1.
        for (Object o : loaded.sources) {
            app.content.SourceChannelLink link = (app.content.SourceChannelLink) o;
            app.content.PairingSession session = new app.content.PairingSession(link.sourceId, link.enabled, link.label, link.url);
            // sourceChannelId and locked are set after construction because the constructor takes
            // only four values.
            session.sourceChannelId = link.sourceChannelId;
            session.locked = link.locked;
            sessions.add(session);
        }
        state.extra = sessions;
        state.payload = loaded.preferredSourceId;
        state.selected = loaded.strictMode;
        // The candidates are passed through unchanged, with no copy or conversion.
        state.tag = loaded.candidates;
        return state;
    }
}
