package app.epg;

import app.zalririx.ZalriRixSectionAdapter;

import com.albevo.wave_iptv.ZalriRixFragment;

/**
 * Hands the fragment's current wave sections to its sections adapter (kind 1), posted by
 * WaveFragmentObserver while the list is computing a layout.
 */
public final class ListAdapterTask implements Runnable {
    public final ZalriRixFragment fragment;
    public final int kind;

    public ListAdapterTask(ZalriRixFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ZalriRixSectionAdapter adapter = fragment.sectionsAdapter;
        if (adapter == null) {
            return;
        }
        adapter.sections.clear();
        adapter.sections.addAll(fragment.sections);
        adapter.notifyDataSetChanged();
    }
}
