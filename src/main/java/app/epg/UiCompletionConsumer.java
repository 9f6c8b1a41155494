/*
 * Completion callback that takes a void result and a possible error. Whatever the outcome, it
 * posts a runnable to the search activity's UI thread, built with code 4 and the stored start and
 * end times.
 */
package app.epg;

public final class UiCompletionConsumer implements java.util.function.BiConsumer {
    public final com.albevo.wave_iptv.GlobalSearchActivity activity;
    public final long startTime;
    public final long endTime;
    public UiCompletionConsumer(com.albevo.wave_iptv.GlobalSearchActivity activity, long startTime, long endTime) {
        this.activity = activity;
        this.startTime = startTime;
        this.endTime = endTime;
    }
    @Override
    public final void accept(java.lang.Object value, java.lang.Object throwable) {
        java.lang.Void result = (java.lang.Void) value;
        java.lang.Throwable error = (java.lang.Throwable) throwable;
        int state = com.albevo.wave_iptv.GlobalSearchActivity.STATE_IDLE;
        android.app.Activity activity23 = activity;
        activity23.getClass();
        // Running on the UI thread lets the posted work touch views, whatever thread completed the
        // task.
        activity23.runOnUiThread(new androidx.media3.exoplayer.source.preload.i_2(4, startTime, endTime, activity23));
    }
}
