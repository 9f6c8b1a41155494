/*
 * Loads one channel's programmes for a time slot, from a cache or by a fresh load, then hands the
 * list to the TV player's UI thread as an EpgUpdateRunnable. Along with the list it passes the
 * index of the current programme, the focus and display flags it was built with, and the uptime at
 * which the run began.
 */
package app.epg;

import android.os.SystemClock;
import android.util.Pair;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Collection;

public final class RelatedContentLoader implements Runnable {

    public final VideoPlayerActivity_TV activity;

    public final ChaineTVEntity channel;

    public final long timeSlot;

    public final boolean useCache;

    public final long focusTime;

    public final boolean showFirst;

    public final boolean keepFocus;

    public RelatedContentLoader(VideoPlayerActivity_TV videoPlayerActivity_TV, ChaineTVEntity chaineTVEntity, long timeSlot, boolean useCache, long focusTime, boolean showFirst, boolean keepFocus) {
        this.activity = videoPlayerActivity_TV;
        this.channel = chaineTVEntity;
        this.timeSlot = timeSlot;
        this.useCache = useCache;
        this.focusTime = focusTime;
        this.showFirst = showFirst;
        this.keepFocus = keepFocus;
    }

    @Override
    public final void run() {
        int[] lookupTable = VideoPlayerActivity_TV.LOOKUP_TABLE;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        videoPlayerActivity_TV.getClass();
        long uptimeMillis = SystemClock.uptimeMillis();
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList arrayList = new ArrayList();
        ChaineTVEntity chaineTVEntity = this.channel;
        long timeSlot = this.timeSlot;
        String cacheKey = VideoPlayerActivity_TV.buildCacheKey(chaineTVEntity, timeSlot);
        boolean useCache = this.useCache;
        // The cache is consulted only when useCache is false; when it is true, cached stays null
        // and a full load always runs.
        Pair cached = useCache ? null : videoPlayerActivity_TV.getCachedPrograms(currentTimeMillis, cacheKey);
        boolean freshResult = true;
        if (cached != null) {
            arrayList.addAll((Collection) cached.second);
            // A cache hit is reported as not fresh.
            freshResult = false;
        } else {
            androidx.leanback.app.l_2 result = videoPlayerActivity_TV.loadPrograms(chaineTVEntity, timeSlot, videoPlayerActivity_TV.getEpgSource(chaineTVEntity), null);
            arrayList.addAll((ArrayList) result.b);
            // A load is cached only with a non-null key and a non-empty list, stored as a copy
            // paired with this run's wall-clock time, so later changes to the shown list do not
            // reach the cache.
            if (cacheKey != null && !((ArrayList) result.b).isEmpty()) {
                videoPlayerActivity_TV.programCache.put(cacheKey, new Pair(Long.valueOf(currentTimeMillis), new ArrayList((ArrayList) result.b)));
            }
            freshResult = result.a;
        }
        // The UI task gets its own copy, so it shares no list with this method.
        ArrayList programs = new ArrayList(arrayList);
        int focusIndex = videoPlayerActivity_TV.findCurrentProgramIndex(programs);
        boolean showFirst = this.showFirst;
        boolean keepFocus = this.keepFocus;
        long focusTime = this.focusTime;
        videoPlayerActivity_TV.runOnUiThread(new EpgUpdateRunnable(videoPlayerActivity_TV, focusTime, programs, showFirst, freshResult, focusIndex, keepFocus, chaineTVEntity, useCache, uptimeMillis));
    }
}
