/*
 * Relays show, hide and reset events to a programme guide grid. Show clears the grid's highlighted
 * item, and hide posts a ProgramGuideGridRunnable in mode 2 to the grid's message queue, so it
 * runs after onHide returns. Reset does nothing.
 */
package app.epg;

import com.albevo.wave_iptv.ProgramGuideGridView;

public final class ProgramGuideGridCallback implements ItemActionCallbacks {
   public final ProgramGuideGridView grid;

    public ProgramGuideGridCallback(ProgramGuideGridView grid) {
        this.grid = grid;
    }

        @Override
        public final void onShow() {
            grid.setHighlightedItem(null);
        }

        @Override
        public final void onHide() {
            grid.post(new ProgramGuideGridRunnable(grid,2));
        }

        @Override
        public final void onReset() {
        }
 
}
