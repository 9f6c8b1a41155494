/*
 * Completion callback that ignores both the result and any error. It always posts
 * SerieDetailsTask3 with the stored position and mode 3 to the activity's main handler, so the
 * follow-up runs on that handler's thread.
 */
package app.epg;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.BiConsumer;

public final class SeriesDetailsCallback implements BiConsumer {
    public final SerieDetailsActivity activity;
    public final int position;

    public SeriesDetailsCallback(SerieDetailsActivity a, int pos) {
        this.activity = a;
        this.position = pos;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object unusedResult, Object unusedError) {
        Void result = (Void) unusedResult;
        Throwable error = (Throwable) unusedError;
        SerieDetailsActivity activity = this.activity;
        activity.mainHandler.post(new SerieDetailsTask3(activity, this.position, 3));
    }
}
