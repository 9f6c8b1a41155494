/*
 * Runs one of two actions on a program guide adapter, chosen by mode. Mode 0 keeps the highlighted
 * current program of today's guide up to date: it refreshes its progress while it is still airing,
 * or moves the highlight to whichever program now is. Any other mode sets focusPending and then
 * performs a long click on the focused item view, if there is one.
 */
package app.epg;

import android.os.Handler;
import android.view.View;

import androidx.media3.exoplayer.audio.b_2;
import app.util.AppUtils;

import java.util.List;

public final class ScheduleRefreshTask implements Runnable {
    public final int mode;
    public final ProgramGuideAdapter adapter;

    public ScheduleRefreshTask(ProgramGuideAdapter programGuideAdapter, int i10) {
        this.mode = i10;
        this.adapter = programGuideAdapter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ProgramGuideAdapter programGuideAdapter = this.adapter;
                // Only today's guide has a program airing now. A highlightedIndex outside the list
                // means nothing is highlighted, and then nothing is done.
                if (programGuideAdapter.isToday()) {
                    int i10 = programGuideAdapter.highlightedIndex;
                    if (i10 >= 0 && i10 < programGuideAdapter.getItemCount()) {
                        EpgProgram epgProgram = (EpgProgram) programGuideAdapter.getCurrentList().get(programGuideAdapter.highlightedIndex);
                        long jCurrentTimeMillis = System.currentTimeMillis();
                        long j10 = epgProgram.endTime;
                        Handler handler = programGuideAdapter.handler;
                        if (jCurrentTimeMillis <= j10) {
                            // Current program still running: only refresh its progress
                            int iComputePercent = AppUtils.computePercent(epgProgram.startTime, j10, jCurrentTimeMillis);
                            handler.post(new b_2(programGuideAdapter, iComputePercent, 13));
                            return;
                        }
                        // Once the highlighted program has ended, the list is searched from the
                        // start for the first program whose window holds the current time. For
                        // example, if the highlight is on index 3 and index 4 is airing, isCurrent
                        // moves from 3 to 4, highlightedIndex becomes 4, and both indices are
                        // posted so the two rows can be redrawn.
                        List<EpgProgram> list = (List) programGuideAdapter.getCurrentList();
                        int i11 = -1;
                        int i12 = 0;
                        while (true) {
                            if (i12 >= list.size()) {
                                i12 = -1;
                                break;
                            }
                            EpgProgram epgProgram2 = list.get(i12);
                            if (AppUtils.isInWindow(epgProgram2.startTime, epgProgram2.endTime, jCurrentTimeMillis)) {
                                epgProgram.isCurrent = false;
                                epgProgram2.isCurrent = true;
                                int i13 = programGuideAdapter.highlightedIndex;
                                programGuideAdapter.highlightedIndex = i12;
                                handler.post(new DeferredViewAction(i13, i12, 4, programGuideAdapter));
                                i11 = i12;
                                break;
                            }
                            i12++;
                        }
                        // When no program is airing now, nothing stays highlighted.
                        if (i11 == -1) {
                            programGuideAdapter.highlightedIndex = -1;
                        }
                    }
                }
                return;
            default:
                View view = this.adapter.focusedItemView;
                if (view != null) {
                    // focusPending is set before the long click is performed.
                    this.adapter.focusPending = true;
                    view.performLongClick();
                }
                return;
        }
    }
}
