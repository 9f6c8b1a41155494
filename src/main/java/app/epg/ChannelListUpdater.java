/*
 * Runs one of two jobs on a ZalriRixFragment's UI state, chosen by the mode given at construction.
 * The focus job reads the fragment's remembered section and card indexes, clamps each into its
 * list, and asks the section adapter to scroll the recycler there. When there are no sections or
 * no cards, it falls back to the fragment's own focus methods. The other job copies the fragment's
 * sections into the adapter's list and tells the adapter to redraw every row.
 */
package app.epg;

import com.albevo.wave_iptv.ZalriRixFragment;

import app.zalririx.ZalriRixSection;
import app.zalririx.ZalriRixSectionAdapter;

import java.util.ArrayList;

/**
 * Mode 0 restores focus in ZalriRixFragment; any other mode pushes the sections into the adapter.
 */
public final class ChannelListUpdater implements Runnable {
    public final int mode;

    public final ZalriRixFragment fragment;

    public ChannelListUpdater(ZalriRixFragment owner, int mode) {
        this.mode = mode; this.fragment = owner;
    }

    @Override public final void run() {
        switch (this.mode) {
            case 0:
                ZalriRixFragment fragment2 = this.fragment;
                ArrayList sections = fragment2.sections;
                // With no sections at all there is nothing to scroll to, so focus goes to the
                // fragment's sections-or-search fallback.
                if (sections.isEmpty()) {
                    fragment2.focusSectionsOrSearch();
                } else {
                    // Clamps the saved index into 0..size-1: with 3 sections, a saved 7 becomes 2
                    // and a saved -1 becomes 0.
                    int targetSection = Math.max(0, Math.min(fragment2.selectedSectionIndex, sections.size() - 1));
                    ZalriRixSection section = (ZalriRixSection) sections.get(targetSection);
                    // A section with no cards cannot be scrolled into, so focus falls back to the
                    // first section.
                    if (section.cards.isEmpty()) {
                        fragment2.focusFirstSection();
                    } else {
                        // Same clamp for the card: with 4 cards, a saved 9 gives 3.
                        int targetCard = Math.max(0, Math.min(fragment2.selectedCardIndex, section.cards.size() - 1));
                        fragment2.sectionsAdapter.scrollSectionTo(fragment2.sectionsRecycler, targetSection, targetCard);
                    }
                }
                break;
            default:
                ZalriRixFragment fragment = this.fragment;
                ZalriRixSectionAdapter adapter = fragment.sectionsAdapter;
                // Copied before clear(): if the adapter's list were the same object as the
                // fragment's, clearing would empty the source before addAll could read it.
                ArrayList sectionsCopy = new ArrayList<>(fragment.sections);
                ArrayList adapterSections = adapter.sections;
                adapterSections.clear();
                adapterSections.addAll(sectionsCopy);
                // A full data-set change redraws every row, since the list was replaced wholesale.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
