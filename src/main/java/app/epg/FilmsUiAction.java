/*
 * Runs one of several films-screen updates on whatever thread executes it, chosen by kind and
 * given a single text argument. Kind 0 sets the active playlist label, 1 loads initial content, 2
 * and any unknown kind reload the current group, and 4 fades to a group. Kind 3 reselects a group
 * by name, then restores scroll state and schedules further loading and scrolling.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Interchangeable posted UI action. The {@code kind} field selects which
 * activity handler the action runs.
 */
public final class FilmsUiAction implements Runnable {

    public final FilmsActivity activity;

    public final String text;

    public final int kind;

    public FilmsUiAction(FilmsActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        String text = this.text;
        FilmsActivity p = this.activity;
        switch (kind) {
            case 0: {
                    if (p.activePlaylistLabel != null) {
                        // A null text is turned into an empty string before it reaches the label.
                        p.activePlaylistLabel.setText(text == null ? "" : text);
                    }
                    return;
                }
            case 1: {
                    p.loadInitialContent(text);
                    return;
                }
            case 2: {
                    p.reloadCurrentGroup(text);
                    return;
                }
            case 3: {
                    // Re-synchronise la sélection du groupe côté UI
                    if (text != null && p.groupAdapter != null) {
                        java.util.ArrayList<GroupEntity> list = p.groupAdapter.groups;
                        if (list != null && !list.isEmpty()) {
                            for (GroupEntity g : list) {
                                if (g == null) continue;
                                String custom = g.getCustomName();
                                String original = g.getOriginalName();
                                String display = (custom != null) ? custom : original;
                                // Matches the custom name when one is set, otherwise the original
                                // name, and also matches the original name on its own, both
                                // ignoring case; the first matching group wins.
                                if (text.equalsIgnoreCase(display) || (original != null && text.equalsIgnoreCase(original))) {
                                    p.groupAdapter.setSelectedGroupById(g.getId());
                                    break;
                                }
                            }
                        }
                    }
                    p.restoreScrollState();
                    // The load task goes through the hero list's queue when that view exists and
                    // through the activity's main handler otherwise, so it runs later rather than
                    // inline.
                    if (p.heroRecyclerView != null) {
                        p.heroRecyclerView.post(new FilmsLoadTask5(p, 5));
                    } else {
                        p.mainHandler3.post(new FilmsLoadTask5(p, 5));
                    }
                    p.scheduleDeferredScroll();
                    return;
                }
            case 4: {
                    p.fadeToGroup(text);
                    return;
                }
            default: {
                    p.reloadCurrentGroup(text);
                    return;
                }
        }
    }
}
