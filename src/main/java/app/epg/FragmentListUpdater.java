/*
 * Pushes a freshly loaded list into the EPG assignment fragment. Mode 0 replaces the fragment's
 * sources, re-resolves the selected source id against them and refreshes the summary. Any other
 * mode rebuilds the proposals from EPG entries, sorts them, notifies the adapter, ends the loading
 * state, refreshes the summary and saves state.
 */
package app.epg;

import app.common.ModeComparator;
import app.content.EpgEntry;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Met à jour les listes du fragment d'assignation EPG (sources ou propositions selon le mode).
 */
public final class FragmentListUpdater implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    public final ArrayList list;

    public FragmentListUpdater(EpgChannelAssignmentGroupAutoFragment fragment, ArrayList list, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                fragment.sources.clear();
                fragment.sources.addAll(list);
                // Resolving only after the list is replaced checks the previous selection against
                // the new sources.
                fragment.selectedSourceId = fragment.resolveSourceId(fragment.selectedSourceId);
                fragment.refreshSummary();
                return;
            }
            default: {
                final EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                fragment.proposals.clear();
                final ArrayList<ItemSelection> sorted = new ArrayList<>();
                for (final EpgEntry entry : (List<EpgEntry>) list) {
                    // Null entries are dropped. Entries with no EPG name are kept. An entry with
                    // an EPG name is kept only if it is a different EPG source and its episode is
                    // at least 80. For example, a named entry from a different source with episode
                    // 79 is skipped.
                    if (entry == null || (EpgChannelAssignmentGroupAutoFragment.hasEpgName(entry) && (!EpgChannelAssignmentGroupAutoFragment.hasEpgName(entry) || !EpgChannelAssignmentGroupAutoFragment.isDifferentEpgSource(entry) || entry.episode < 80))) continue;
                    // The flag is true only for entries without an EPG name that are also
                    // auto-acceptable.
                    sorted.add(new ItemSelection(entry, !EpgChannelAssignmentGroupAutoFragment.hasEpgName(entry) && EpgChannelAssignmentGroupAutoFragment.isAutoAcceptable(entry)));
                }
                // Sorted by the first key ascending, then the second key descending, with
                // ModeComparator(8) breaking remaining ties.
                sorted.sort(Comparator.<ItemSelection>comparingInt(new EpgChannelSortKeyFunction(fragment, 0)).thenComparing(Comparator.<ItemSelection>comparingInt(new EpgChannelSortKeyFunction(fragment, 1)).reversed()).thenComparing(new ModeComparator(8)));
                fragment.proposals.addAll(sorted);
                fragment.proposalAdapter.notifyDataSetChanged();
                fragment.setLoadingState(false);
                fragment.refreshSummary();
                fragment.saveState();
            }
        }
    }
}
