package com.albevo.wave_iptv;

import android.text.TextUtils;
import android.widget.Toast;

import app.epg.SwitchRow;
import app.util.AppUtils;

/**
 * Runs once an auto-match candidate of the EPG assignment editor was applied (and saved when the
 * form changed): the candidate list is searched again for the new tvg id, and "apply to all"
 * (syncAll) reports the channel id now set on every enabled source, with the previous one.
 */
public final class EpgCandidateAppliedCallback implements Runnable {
    public final EpgChannelAssignmentEditorFragment fragment;
    public final boolean syncAll;
    public final String channel;
    public final String oldChannel;

    public EpgCandidateAppliedCallback(EpgChannelAssignmentEditorFragment fragment, boolean syncAll, String channel, String oldChannel) {
        this.fragment = fragment;
        this.syncAll = syncAll;
        this.channel = channel;
        this.oldChannel = oldChannel;
    }

    @Override
    public final void run() {
        EpgChannelAssignmentEditorFragment f = fragment;
        if (!f.isAdded()) {
            return;
        }
        f.lastRenderedKey = null;
        f.scheduleSearch(true, false);
        if (syncAll) {
            int sources = 0;
            for (SwitchRow row : f.boundRows) {
                if (row != null && row.status) {
                    sources++;
                }
            }
            AppUtils.makeCustomToast(f.requireContext(),
                    f.getString(R.string.epg_channel_assignment_dialog_auto_applied_all, channel,
                            TextUtils.isEmpty(oldChannel) ? "-" : oldChannel, String.valueOf(sources)),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
