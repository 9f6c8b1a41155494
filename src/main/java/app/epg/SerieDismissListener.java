/*
 * When a dialog over the series details screen is dismissed, resumes scrolling of the summary text
 * if it is shown and clears the summary-expanded flag. Both branches of the mode switch do exactly
 * the same work.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

public final class SerieDismissListener implements DialogInterface.OnDismissListener {
    private final int mode;
    private final SerieDetailsActivity activity;

    public SerieDismissListener(SerieDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        SerieDetailsActivity act = this.activity;
        switch (mode) {
            case 0:
                Pattern p = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;

                View view = act.summaryText;
                // Scrolling resumes only for a non-null summary that is VISIBLE; INVISIBLE or GONE
                // leaves it paused, but summaryExpanded is cleared in every case.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    act.summaryText.resumeScroll();
                }

                act.summaryExpanded = false;
                break;
            default:
                p = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;

                view = act.summaryText;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    act.summaryText.resumeScroll();
                }

                act.summaryExpanded = false;
        }

    }
}
