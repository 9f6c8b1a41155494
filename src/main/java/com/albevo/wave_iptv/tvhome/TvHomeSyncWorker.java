/*
 * Runs as a WorkManager task that reads a "reason" string and a "request_browsable" flag from its
 * input data. It opens the "TvHomeStateStore" preferences, gets the app database, session manager
 * and content repository instances, and runs the AppPrefs migration.
 */
package com.albevo.wave_iptv.tvhome;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.albevo.wave_iptv.AppDatabase;

import app.epg.AppPrefs;

import app.session.ContentRepository;
import app.session.SessionManager;

public final class TvHomeSyncWorker extends Worker {

    public TvHomeSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        String reason = getInputData().getString("reason");
        // Defaults to false when the input data lacks the key.
        boolean requestBrowsable = getInputData().getBoolean("request_browsable", false);
        try {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences("TvHomeStateStore", Context.MODE_PRIVATE);

            AppDatabase db = AppDatabase.getInstance(context);
            SessionManager sm = SessionManager.getInstance(context);
            ContentRepository cr = ContentRepository.getInstance(context);
            AppPrefs appPrefs = new AppPrefs(context);
            // Runs on every execution of this worker.
            appPrefs.migrate();

            return Result.success();
        } catch (Exception ex) {
            Log.e("TvHomeSyncWorker", "TV Home sync failed", ex);
            // Success is returned even after an error, so WorkManager will not retry or reschedule
            // this run.
            return Result.success();
        }
    }
}
