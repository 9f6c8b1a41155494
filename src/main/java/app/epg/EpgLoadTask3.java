/*
 * Loads EPG data in the background for every stored channel. It collects the data in results and
 * tracks the earliest start and latest end. On the UI thread it publishes the map to SharedCache
 * and the channel adapter, then builds the guide timeline.
 */
package app.epg;

import android.os.AsyncTask;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGGuideActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class EpgLoadTask3 extends AsyncTask
{
    public final EPGGuideActivity activity;
    public final HashMap results = new HashMap();
    /**
     * Starts at MAX_VALUE so that onPostExecute can tell when no start time was recorded;
     * latestEnd starts at MIN_VALUE for the same reason.
     */
    public long earliestStart = Long.MAX_VALUE;
    public long latestEnd = Long.MIN_VALUE;

    public EpgLoadTask3(EPGGuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        Void[] voids = (Void[]) params;
        final EPGGuideActivity epgGuideActivity = this.activity;
        final AppDatabase db = AppDatabase.getInstance(epgGuideActivity.getApplicationContext());
        for (final ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) db.chaineTVDao().listAll()) {
            // Each channel is processed in turn on this background thread, so the returned map is
            // complete when onPostExecute runs.
            new androidx.emoji2.text.l_2(this, db, channel, 21).run();
        }
        return this.results;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        // The same map is stored in SharedCache.cache and also copied into the adapter's epgData,
        // which is cleared first so stale channels disappear.
        Map map = SharedCache.cache = (Map) result;
        EPGGuideActivity epgGuideActivity = this.activity;
        MultiViewAdapter multiViewAdapter = epgGuideActivity.channelAdapter;
        HashMap adapterData = (HashMap) multiViewAdapter.epgData;
        adapterData.clear();
        adapterData.putAll(map);
        multiViewAdapter.notifyDataSetChanged();
        long start = this.earliestStart;
        // With no recorded start, the adapter is still refreshed but no timeline is built.
        if (start == Long.MAX_VALUE) {
            return;
        }
        // The timeline begins one hour after earliestStart; for example, a start of 10:00 passes
        // 11:00 as the first bound.
        EPGGuideActivity.buildTimeline(epgGuideActivity, TimeUnit.HOURS.toMillis(1L) + start, this.latestEnd);
    }
}
