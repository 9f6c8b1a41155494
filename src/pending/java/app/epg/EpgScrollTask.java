/*
 * Repeats a scroll step on the EPG fragment while the same cell stays targeted and the tooltip
 * controller is set, reposting itself after dayStartTime milliseconds.
 */
package app.epg;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgScrollTask implements Runnable {
    public final EpgFragment fragment;

    public final int rowIndex;

    public final int columnIndex;

    public EpgScrollTask(EpgFragment epgFragment, int rowIndex, int columnIndex) {
        this.fragment = epgFragment;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    @Override
    public final void run() {
        EpgFragment epgFragment = this.fragment;
        // If the fragment has moved to another cell or dropped the controller, the task ends
        // without scrolling or reposting.
        if (epgFragment.activeTooltipController != null && epgFragment.focusedPosition == this.rowIndex && epgFragment.collapsedWidth == this.columnIndex) {
            epgFragment.repeatScroll(this.columnIndex);
            // Keep repeating while the same cell is still targeted
            if (epgFragment.activeTooltipController != null && epgFragment.focusedPosition == this.rowIndex && epgFragment.collapsedWidth == this.columnIndex) {
                epgFragment.uiHandler2.postDelayed(this, epgFragment.dayStartTime);
            }
        }
    }
}
