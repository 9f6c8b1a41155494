/*
 * Pairs a channel with its current programme's title and start and end times. It turns those
 * times, shifted by the app's time offset, into a 0–100 share of elapsed airtime.
 */
package app.epg;

import android.content.Context;

import app.util.AppUtils;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.MyApplication;

public final class ChannelProgress {
    public final ChaineTVEntity channel;
    public String programTitle;
    public long startTime;
    public long endTime;
    public int progress;

    public ChannelProgress(ChaineTVEntity channel) {
        this.channel = channel;
        this.programTitle = null;
        this.startTime = 0L;
        this.endTime = 0L;
        this.progress = 0;
    }

    public final int computeProgress(Context context) {
        // A null context falls back to the application context through one recursive call.
        if (context == null) {
            return computeProgress(MyApplication.appContext());
        }
        long now = System.currentTimeMillis();
        long start = startTime;
        long end = endTime;
        // A start or end time still at 0 means no programme is known, so progress is 0.
        if (start == 0 || end == 0)
            return 0;
        start = AppUtils.adjustForTimeOffset(context, start);
        end = AppUtils.adjustForTimeOffset(context, end);
        if (now > end)
            return 100;
        if (now < start)
            return 0;
        // Example: start 1000, end 2000 and now 1500 give 500 * 100 / 1000 = 50.
        return (int) (((now - start) * 100) / (end - start));
    }
}
