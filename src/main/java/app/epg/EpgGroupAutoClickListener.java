/*
 * Handles clicks on the group auto-assignment screen for EPG channels, with the action picked by
 * kind. Kind 0 goes back: it pops the fragment stack, finishes to the caller, or shows the
 * assignment list. Kind 1 selects every reliable proposal. Kind 2 cycles the fixed EPG source. Any
 * other kind gathers the selected proposals into an apply task run on the fragment's executor.
 * Kinds 2 and apply do nothing while the fragment's loading flag is set, and the apply kind sets
 * that flag before submitting its task.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import app.async.callbacks.EpgApplyTask;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.R;
import app.content.EpgEntry;
import app.content.FilterOptions;
import app.content.StatusInfo;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class EpgGroupAutoClickListener implements View.OnClickListener {
    /**
     * 0 is back, 1 is select reliable proposals, 2 is cycle source, and any other value is apply.
     */
    public final int kind;
    public final EpgChannelAssignmentGroupAutoFragment fragment;

    public EpgGroupAutoClickListener(EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment, int kind) {
        this.kind = kind;
        this.fragment = epgChannelAssignmentGroupAutoFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Long fixedSourceId;
        switch (this.kind) {
            case 0:
                // With no host the click is ignored. Otherwise the host is assumed to be an
                // EpgChannelAssignmentActivity, and the cast throws if it is not.
                EpgAssignmentHost host = this.fragment.getAssignmentHost();
                if (host != null) {
                    EpgChannelAssignmentActivity epgChannelAssignmentActivity = (EpgChannelAssignmentActivity) host;
                    FragmentManager fragmentManager = epgChannelAssignmentActivity.getSupportFragmentManager();
                    // Back is handled in order: a stacked fragment is popped first. Only at the
                    // root does the activity either finish back to its caller or show the
                    // assignment list.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStack();
                        return;
                    } else if (epgChannelAssignmentActivity.returnToCallerOnRootBack) {
                        if (epgChannelAssignmentActivity.hasPlaylistResult) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_epg_playlist_id", epgChannelAssignmentActivity.playlistId);
                            // -1 is Activity.RESULT_OK. The playlist id is returned only when
                            // hasPlaylistResult is set; otherwise the activity finishes without
                            // setting a result.
                            epgChannelAssignmentActivity.setResult(-1, intent);
                        }
                        epgChannelAssignmentActivity.finish();
                        return;
                    } else {
                        epgChannelAssignmentActivity.showAssignmentList(-1, false);
                        return;
                    }
                }
                return;
            case 1:
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment = this.fragment;
                Iterator it = epgChannelAssignmentGroupAutoFragment.proposals.iterator();
                int count = 0;
                while (it.hasNext()) {
                    ItemSelection proposal = (ItemSelection) it.next();
                    // Null proposals are skipped, and already-selected ones are not counted. So
                    // count is the number of proposals newly selected by this click.
                    if (proposal != null && EpgChannelAssignmentGroupAutoFragment.isAutoAcceptable(proposal.item) && !proposal.selected) {
                        proposal.selected = true;
                        count++;
                    }
                }
                // The adapter refresh, summary and saved state are only touched when something
                // changed. Otherwise a toast reports that no reliable proposal was found.
                if (count > 0) {
                    epgChannelAssignmentGroupAutoFragment.proposalAdapter.notifyDataSetChanged();
                    epgChannelAssignmentGroupAutoFragment.refreshSummary();
                    epgChannelAssignmentGroupAutoFragment.saveState();
                    return;
                }
                AppUtils.makeCustomToast(epgChannelAssignmentGroupAutoFragment.requireContext(), epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_no_reliable), 0).show();
                return;
            case 2:
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment2 = this.fragment;
                if (!epgChannelAssignmentGroupAutoFragment2.loading) {
                    ArrayList arrayList = new ArrayList();
                    // The cycle list always starts with -1, for no fixed source, followed by each
                    // positive profileId in source order. Null ids and ids of zero or less are
                    // left out, and duplicates are kept.
                    arrayList.add(Long.valueOf(-1L));
                    Iterator it2 = epgChannelAssignmentGroupAutoFragment2.sources.iterator();
                    while (it2.hasNext()) {
                        FilterOptions filterOptions = (FilterOptions) it2.next();
                        if (filterOptions != null && (fixedSourceId = filterOptions.profileId) != null && fixedSourceId.longValue() > 0) {
                            arrayList.add(filterOptions.profileId);
                        }
                    }
                    // With no usable source the list holds only -1, so the selection is reset to
                    // -1 and the fixed-source label is redrawn.
                    if (arrayList.size() <= 1) {
                        epgChannelAssignmentGroupAutoFragment2.selectedSourceId = -1L;
                        epgChannelAssignmentGroupAutoFragment2.updateFixedSourceLabel();
                        epgChannelAssignmentGroupAutoFragment2.saveState();
                        return;
                    }
                    // currentIndex stays 0 when the stored id is not in the list, so the next pick
                    // is index 1. For example, with the list [-1, 7, 9], a selection of 7 moves to
                    // 9, and 9 wraps to -1 because (2 + 1) % 3 is 0.
                    int currentIndex = 0;
                    for (int index = 0; index < arrayList.size(); index++) {
                        if (((Long) arrayList.get(index)).longValue() == epgChannelAssignmentGroupAutoFragment2.selectedSourceId) {
                            currentIndex = index;
                            break;
                        }
                    }
                    epgChannelAssignmentGroupAutoFragment2.selectedSourceId = (Long) arrayList.get((currentIndex + 1) % arrayList.size());
                    // This path refreshes the summary, while the single-entry case above redraws
                    // the fixed-source label instead.
                    epgChannelAssignmentGroupAutoFragment2.refreshSummary();
                    epgChannelAssignmentGroupAutoFragment2.saveState();
                    return;
                }
                return;
            default:
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment3 = this.fragment;
                if (!epgChannelAssignmentGroupAutoFragment3.loading) {
                    ArrayList arrayList2 = new ArrayList();
                    ArrayList arrayList3 = new ArrayList();
                    Iterator it3 = epgChannelAssignmentGroupAutoFragment3.proposals.iterator();
                    while (it3.hasNext()) {
                        ItemSelection proposal2 = (ItemSelection) it3.next();
                        if (proposal2 != null) {
                            EpgEntry epgEntry = proposal2.item;
                            // Each selected proposal that passes isDifferentEpgSource becomes a
                            // StatusInfo, with code set to the entry id and message set to its
                            // url. Its trimmed, non-empty group name is also collected.
                            if (proposal2.selected && EpgChannelAssignmentGroupAutoFragment.isDifferentEpgSource(epgEntry)) {
                                StatusInfo statusInfo = new StatusInfo();
                                statusInfo.code = epgEntry.id;
                                statusInfo.message = epgEntry.url;
                                arrayList2.add(statusInfo);
                                String str = epgEntry.group;
                                String trim = str == null ? "" : str.trim();
                                if (!TextUtils.isEmpty(trim)) {
                                    arrayList3.add(trim);
                                }
                            }
                        }
                    }
                    String groupSummary = null;
                    if (!arrayList3.isEmpty()) {
                        ArrayList distinctGroups = new ArrayList();
                        Iterator it4 = arrayList3.iterator();
                        while (it4.hasNext()) {
                            String group = (String) it4.next();
                            // Groups are trimmed again and deduplicated, keeping the order of
                            // first appearance. contains is a linear scan, so this loop takes time
                            // proportional to the square of the group count.
                            String trimmedGroup = group != null ? group.trim() : "";
                            if (!TextUtils.isEmpty(trimmedGroup) && !distinctGroups.contains(trimmedGroup)) {
                                distinctGroups.add(trimmedGroup);
                            }
                        }
                        if (!distinctGroups.isEmpty()) {
                            // Up to four distinct group names, followed by the count of the remaining ones
                            int shown = Math.min(4, distinctGroups.size());
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < shown; i++) {
                                if (i > 0) {
                                    sb.append(", ");
                                }
                                sb.append((String) distinctGroups.get(i));
                            }
                            // For example, six distinct groups A to F give "A, B, C, D +2", while
                            // three give "A, B, C" with no suffix.
                            int remaining = distinctGroups.size() - shown;
                            if (remaining > 0) {
                                sb.append(" +");
                                sb.append(remaining);
                            }
                            groupSummary = sb.toString();
                        }
                    }
                    // The task still runs when nothing is selected, provided the resolved source
                    // id is positive. It is refused only when both are empty.
                    long resolveSourceId = epgChannelAssignmentGroupAutoFragment3.resolveSourceId(epgChannelAssignmentGroupAutoFragment3.selectedSourceId);
                    if (arrayList2.isEmpty() && resolveSourceId <= 0) {
                        AppUtils.makeCustomToast(epgChannelAssignmentGroupAutoFragment3.requireContext(), epgChannelAssignmentGroupAutoFragment3.getString(R.string.epg_channel_assignment_group_auto_apply_none_selected), 0).show();
                        return;
                    } else {
                        // Setting loading first makes later clicks on the cycle and apply kinds
                        // return early while the task is pending. groupSummary stays null when no
                        // group names were found.
                        epgChannelAssignmentGroupAutoFragment3.setLoadingState(true);
                        epgChannelAssignmentGroupAutoFragment3.executor.execute(new EpgApplyTask(epgChannelAssignmentGroupAutoFragment3, arrayList2, resolveSourceId, groupSummary));
                        return;
                    }
                }
                return;
        }
    }
}
