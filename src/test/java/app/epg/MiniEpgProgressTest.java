/*
 * Checks that ProgressViewHolder.bindProgress shows its horizontal progress bar only while the
 * ProgramWindow spans the current moment, and fills it by the elapsed share out of a maximum of
 * 100. The test builds each window with ProgramWindow.compute around one captured now. It then
 * checks a running, an ended, a future and a null window in turn on the same holder.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.robolectric.RuntimeEnvironment;

import app.program.ProgramWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mini EPG shows a progress bar only for the programme airing now, filled by elapsed time. */
@RunWith(RobolectricTestRunner.class)
public class MiniEpgProgressTest {

    @Test
    public void progressShowsOnlyForTheProgrammeAiringNow() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ProgressViewHolder holder = new ProgressViewHolder(new FrameLayout(ctx));
        holder.progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        holder.progressBar.setMax(100);
        long now = System.currentTimeMillis();
        long hour = 3_600_000L;

        // The window started 15 minutes ago and ends in 45, so 15 of 60 minutes have passed and
        // the bar should read 25. The 24 to 26 range allows for rounding and for the clock moving
        // between the two calls.
        holder.bindProgress(ProgramWindow.compute(ctx, now - hour / 4, now + 3 * hour / 4));
        assertEquals(View.VISIBLE, holder.progressBar.getVisibility());
        int p = holder.progressBar.getProgress();
        assertTrue("about a quarter elapsed: " + p, p >= 24 && p <= 26);

        holder.bindProgress(ProgramWindow.compute(ctx, now - 2 * hour, now - hour));
        assertEquals(View.GONE, holder.progressBar.getVisibility());
        // The bar is set back to visible before each of the next binds, so a GONE result shows
        // that that bind hid it and was not left over from the one before.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.bindProgress(ProgramWindow.compute(ctx, now + hour, now + 2 * hour));
        assertEquals(View.GONE, holder.progressBar.getVisibility());
        holder.progressBar.setVisibility(View.VISIBLE);
        // A null window must also hide the bar rather than throw.
        holder.bindProgress(null);
        assertEquals(View.GONE, holder.progressBar.getVisibility());
    }
}
