/*
 * Takes a fetched String and a Throwable and falls back on error. With a null error it returns the
 * fetched value unchanged, even if that value is null. With any error it logs a warning with
 * streamId and returns the fallback String captured at construction.
 */
package app.api;

import android.util.Log;

import java.util.function.BiFunction;

public final /* synthetic */ class StaleCacheFallback implements BiFunction {
    public final /* synthetic */ int streamId;
    public final /* synthetic */ String fallback;

    public /* synthetic */ StaleCacheFallback(int id, String value) {
        this.streamId = id;
        this.fallback = value;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        String str;
        String success = (String) obj;
        Throwable error = (Throwable) obj2;
        // The error takes precedence, so a result that arrives together with an error is
        // discarded.
        if (error != null) {
            Log.w("IdAPI", "[CACHE] getVodInfo failed, using stale cache streamId=" + this.streamId, error);
            str = this.fallback;
        } else {
            str = success;
        }
        return str;
    }
}
