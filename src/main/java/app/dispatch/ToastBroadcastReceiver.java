package app.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

/**
 * Benchmark-mode receiver of the app's PERF_MARK broadcast (registered by BaseActivity): the mark
 * named by the "name" extra (the action when absent) is written to logcat with the elapsed time
 * and as a trace section, where a benchmark run reads it.
 */
public final class ToastBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String name = intent.getStringExtra("name");
        if (name == null || name.isEmpty()) {
            name = String.valueOf(intent.getAction());
        }
        Log.i("PerfMark", name + " at " + SystemClock.elapsedRealtime() + " ms");
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
        Trace.endSection();
    }
}
