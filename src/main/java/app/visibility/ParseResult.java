package app.visibility;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

import app.epg.RecordHolder;

/**
 * Runs on the main thread once a group's lock was written (EpgStore.updateGroupVisibility): the
 * row takes its new state and is redrawn.
 */
public final class ParseResult implements Runnable {
    private final GroupVisibilityListFragment fragment;
    private final RecordHolder group;
    private final boolean locked;
    private final int position;

    public ParseResult(GroupVisibilityListFragment fragment, RecordHolder group, boolean locked, int position) {
        this.fragment = fragment;
        this.group = group;
        this.locked = locked;
        this.position = position;
    }

    @Override
    public void run() {
        group.active = locked;
        if (fragment.adapter != null && fragment.isAdded()) fragment.adapter.notifyItemChanged(position);
    }
}
