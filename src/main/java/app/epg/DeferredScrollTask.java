/*
 * Deferred scroll step for a SectionViewHolder2 controller, run later as a Runnable. Action 0
 * picks a target item from the controller's pending state and its FilmsAdapter items, falling back
 * to the clamped selected index. Every other action scrolls to the selected index, but only when
 * no pending target is set.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

public final class DeferredScrollTask implements Runnable {
    public final int action;
    public final app.epg.SectionViewHolder2 controller;

    
    public DeferredScrollTask(app.epg.SectionViewHolder2 controller, int action) {
        this.action = action;
        this.controller = controller;
    }
    

    @Override
    public void run() {
        // For action 0 the order of checks matters: pendingTarget with pendingChild wins, then
        // pendingIndex, and only then selectedIndex.
        switch (action) {
            case 0: {
                app.epg.SectionViewHolder2 controller = this.controller;
                FilmsAdapter group = controller.group;
                if (group == null) return;

                // Once pendingTarget is set, this branch always returns. An unset or out-of-range
                // pendingChild then means no scroll at all, not a fallback to selectedIndex.
                if (controller.pendingTarget != RecyclerView.NO_POSITION) {
                    if (controller.pendingChild != RecyclerView.NO_POSITION
                            && controller.pendingChild < group.items.size()) {
                        controller.scrollToItem(controller.pendingChild, controller.pendingTarget);
                    }
                    return;
                }

                if (controller.pendingIndex != RecyclerView.NO_POSITION) {
                    // Example: pendingIndex 5 with 3 items. If loading is false, the pending state
                    // is cleared and item 2 is scrolled to. If loading is true, control falls
                    // through to the selectedIndex scroll below.
                    if (controller.pendingIndex < group.items.size()) {
                        controller.scrollToItem(controller.pendingIndex, RecyclerView.NO_POSITION);
                        return;
                    }
                    app.epg.GroupScrollState state = controller.section;
                    // While more items are loading, pendingIndex is kept.
                    if (state == null || !state.loading) {
                        // End reached, fall back to the last available item.
                        controller.focusPending = false;
                        controller.pendingIndex = RecyclerView.NO_POSITION;
                        controller.scrollToItem(
                                Math.max(0, controller.group.items.size() - 1),
                                RecyclerView.NO_POSITION);
                        return;
                    }
                }

                // Clamp example: selectedIndex 10 with 4 items gives item 3. An empty list gives
                // max(0, -1) = 0.
                controller.scrollToItem(
                        Math.max(0, Math.min(controller.selectedIndex, controller.group.items.size() - 1)),
                        RecyclerView.NO_POSITION);
                return;
            }
            case 1: {
                app.epg.SectionViewHolder2 controller = this.controller;
                if (controller.pendingTarget == RecyclerView.NO_POSITION) {
                    controller.scrollToItem(controller.selectedIndex, RecyclerView.NO_POSITION);
                }
                return;
            }
            default: {
                app.epg.SectionViewHolder2 controller = this.controller;
                if (controller.pendingTarget == RecyclerView.NO_POSITION) {
                    controller.scrollToItem(controller.selectedIndex, RecyclerView.NO_POSITION);
                }
            }
        }
    }
}
