/*
 * Reports results for two unrelated jobs, with the constructor that was used deciding how the four
 * shared fields are read. One constructor prepares onResult, which scrolls a section holder to a
 * position only if its request is still current. The other prepares reportProgress, which turns
 * EPG promotion steps into percentages between 97 and 100 plus localized messages. Each method
 * casts target and source to the types its own constructor stored, so calling the other method
 * fails with a ClassCastException.
 */
package app.epg;

import android.content.Context;

import app.playlist.update.ProgressReporter;
import com.albevo.wave_iptv.update.logic.UpdateServiceLogic;
import com.albevo.wave_iptv.R;
import app.enums.EnumHelper;

public final class EpgUpdateReporter implements ResultCallback2 {
    public final Object target;
    public final Object source;
    public final int sessionId;
    public final int fallbackCount;

    public EpgUpdateReporter(SectionViewHolder2 holder, GroupScrollState state, int focusPos, int position) {
        this.target = holder;
        this.source = state;
        this.sessionId = focusPos;
        this.fallbackCount = position;
    }

    public EpgUpdateReporter(UpdateServiceLogic processor, int fallbackCount, ProgressReporter reporter, int progressCount) {
        this.target = processor;
        this.sessionId = fallbackCount;
        this.source = reporter;
        this.fallbackCount = progressCount;
    }

    @Override
    public void onResult(SectionViewHolder2 holder) {
        // getClass() on the holder throws NullPointerException when target is null, before any
        // field is read.
        SectionViewHolder2 holder2 = (SectionViewHolder2) this.target;
        GroupScrollState state = (GroupScrollState) this.source;
        holder2.getClass();
        FilmsListAdapter adapter = holder2.adapter;
        // A scroll is applied only while the adapter still waits for this group's id with the same
        // request counter. A newer request changes either value, so a late result is dropped.
        if (adapter.pendingItemId == state.id && adapter.requestCounter == this.sessionId) {
            holder.scrollToItem(this.fallbackCount, this.sessionId);
        }
    }

    public void reportProgress(int position, int totalItems, int status) {
        UpdateServiceLogic processor = (UpdateServiceLogic) target;
        processor.getClass();
        // Falls back to sessionId, which holds the second argument of the processor constructor,
        // when the step reports no total.
        int count = totalItems > 0 ? totalItems : sessionId;
        ProgressReporter reporter = (ProgressReporter) source;
        Context ctx = processor.getContext();
        switch (EnumHelper.ordinal(status)) {
            case 0:
                reporter.report(97, ctx.getString(R.string.update_epg_promoting_prepare));
                break;
            case 1:
                // Spreads the copy step over 97–99. For example, 50 of 100 gives 97 + 1 = 98, and
                // 100 of 100 gives 99. An overshoot such as 300 of 100 is capped at 99 by min.
                int percent = 97 + Math.min(2, (int) ((position * 2.0f) / count));
                // With count 0 the float division does not throw, and this check reports a flat 97
                // instead.
                reporter.report(count > 0 ? percent : 97, ctx.getString(R.string.update_epg_promoting_copy, Integer.valueOf(position), Integer.valueOf(count)));
                break;
            case 2:
                reporter.report(99, ctx.getString(R.string.update_epg_promoting_cleanup));
                break;
            case 3:
                // A completed step without a positive count reports fallbackCount, the processor
                // constructor's fourth argument.
                if (position > 0) {
                    reporter.report(100, ctx.getString(R.string.update_epg_completed, Integer.valueOf(position)));
                } else {
                    reporter.report(100, ctx.getString(R.string.update_epg_completed, Integer.valueOf(fallbackCount)));
                }
                break;
        }
    }
}
