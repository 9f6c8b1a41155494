/*
 * Receives start commands and runs each refresh as an UpdateServiceTask on one single-thread
 * executor. Its volatile fields and sets are shared with those tasks and with the binder, so the
 * worker and the caller threads see the same run state. Progress goes through
 * broadcastUpdateStatus, which writes the IPTVPrefs keys, sends a local and a package-scoped
 * broadcast and refreshes the foreground notification. finishUpdate, failUpdate and cancelUpdate
 * end a run, release the refresh mode held in ModeHolder and stop the service. The static part
 * computes the automatic schedule and enqueues or cancels the WorkManager periodic work without
 * needing a running service.
 */
package com.albevo.wave_iptv;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.api.IptvApi;
import app.epg.UpdateServiceBinder;
import app.epg.UpdateServiceTask;
import app.util.ModeHolder;
import app.util.RefreshMode;
import app.util.SearchIndexManager;
import app.util.UpdateStateStore;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.update.engine.UpdateEngine;
import com.albevo.wave_iptv.update.model.ContentType;
import com.albevo.wave_iptv.update.model.ProcessingResult;
import com.albevo.wave_iptv.update.model.UpdateOptions;
import com.albevo.wave_iptv.workers.UpdateWorker;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Foreground service that refreshes the active playlist (films, series, channels, EPG) on request
 * (UPDATE_ACTION) or from the automatic schedule (AUTO_UPDATE), reporting progress through the
 * UPDATE_STATUS / UPDATE_COMPLETE broadcasts and the IPTVPrefs update keys. The steps of the flow
 * are the modes of UpdateServiceTask; the content work is done by UpdateEngine.
 */
public class UpdateService extends Service {

    /**
     * onStartCommand handles the UPDATE, AUTO_UPDATE and STOP actions; STATUS and COMPLETE are the
     * broadcasts that sendUpdateBroadcast emits.
     */
    public static final String ACTION_UPDATE = "com.albevo.wave_iptv.UPDATE_ACTION";
    public static final String ACTION_AUTO_UPDATE = "com.albevo.wave_iptv.AUTO_UPDATE";
    public static final String ACTION_STOP = "com.albevo.wave_iptv.STOP_UPDATE";
    public static final String ACTION_PREPARE_BIND = "com.albevo.wave_iptv.ACTION_PREPARE_BIND";
    public static final String ACTION_STATUS = "com.albevo.wave_iptv.UPDATE_STATUS";
    public static final String ACTION_COMPLETE = "com.albevo.wave_iptv.UPDATE_COMPLETE";
    /**
     * Every startForeground call uses this id, so each progress step replaces the one notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1001;
    /** Order given to a group that has none yet. */
    public static final int DEFAULT_ID = Integer.MAX_VALUE;
    private static final String TAG = "UpdateService";
    private static final String CHANNEL_ID = "update_service_channel";
    private static final String PREFS = "IPTVPrefs";

    /** Receives progress from a bound service. */
    public interface UpdateCallback {
        void onProgressUpdate(String status, int progress);

        void onUpdateComplete(boolean success, String message);
    }

    /**
     * These fields are volatile because the executor thread writes them while the binder and main
     * thread read them.
     */
    public volatile AppDatabase database;
    public volatile IptvApi apiClient;
    public volatile long userId = -1;
    public volatile long playlistId = -1;
    public volatile boolean m3uMode;
    public volatile boolean autoMode;
    public volatile boolean stopRequested;
    /**
     * Set only by startUpdate and cleared by failUpdate; while it is true, startUpdate refuses a
     * second start and broadcastUpdateStatus refreshes the notification.
     */
    public volatile boolean updateRunning;
    /**
     * persistUpdatingState and finishUpdate always write updating and isUpdating together;
     * isUpdating() returns updating.
     */
    public volatile boolean updating;
    public volatile boolean isUpdating;
    public volatile int lastProgress;
    public volatile String lastStatus;

    /**
     * Working sets and group maps that the update tasks fill; nothing in this class reads them.
     */
    public final Set<String> pendingChannelIds = new HashSet<>();
    public final Set<String> pendingFilmIds = new HashSet<>();
    public final Set<Integer> pendingSeriesIds = new HashSet<>();
    public final Map<Object, Object> seriesHashes = new HashMap<>();
    public final Map<String, Integer> vodGroups = new HashMap<>();
    public final Map<String, Integer> seriesGroups = new HashMap<>();
    public final Map<String, Integer> liveGroups = new HashMap<>();

    /**
     * Because the executor has one thread, a task queued by startUpdate runs only after the task
     * that queued it has returned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Passed to the engine so that it can stop mid-type; each new start resets it to false.
     */
    private final AtomicBoolean cancelFlag = new AtomicBoolean(false);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * An automatic run never replaces these options, so it uses the defaults or whatever the last
     * manual request set.
     */
    private UpdateOptions options = new UpdateOptions(true, true, true, true, true, false);

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; low importance keeps the repeated progress
        // updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.update_notification_title), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder that wraps this service instance.
        return new UpdateServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no branch and only returns START_NOT_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_STOP.equals(action)) {
            cancelUpdate();
        } else if (ACTION_UPDATE.equals(action)) {
            // Each extra defaults to true, so a bare UPDATE_ACTION refreshes all four types and
            // keeps favourites; the sixth option is always false.
            options = new UpdateOptions(
                    intent.getBooleanExtra("update_films", true),
                    intent.getBooleanExtra("update_series", true),
                    intent.getBooleanExtra("update_channels", true),
                    intent.getBooleanExtra("update_epg", true),
                    intent.getBooleanExtra("keep_favorites", true),
                    false);
            stopRequested = false;
            autoMode = false;
            cancelFlag.set(false);
            executor.execute(new UpdateServiceTask(this, 2));
        } else if (ACTION_AUTO_UPDATE.equals(action)) {
            // A refused auto run returns before any state is touched, so the run already in
            // progress is left alone.
            if (!ModeHolder.acquire(RefreshMode.AUTO)) {
                Log.w(TAG, "Auto-update ignorée: une mise à jour est déjà en cours (" + ModeHolder.getCurrent() + ")");
                return START_NOT_STICKY;
            }
            stopRequested = false;
            autoMode = true;
            m3uMode = false;
            cancelFlag.set(false);
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("is_auto_update_in_progress", true).apply();
            executor.execute(new UpdateServiceTask(this, 1));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The flag is set before shutdownNow so that the engine's loop sees the cancellation as
        // well as the thread interrupt.
        cancelFlag.set(true);
        executor.shutdownNow();
        super.onDestroy();
    }

    // --- State ---

    public boolean isUpdating() {
        return updating;
    }

    public boolean isRunning() {
        // Once a stop is requested this turns false, even though updateRunning stays true until
        // the worker ends.
        return updateRunning && !stopRequested;
    }

    public boolean shouldContinueUpdate2() {
        // Checks both stop paths: stopRequested from the service and cancelFlag, which is shared
        // with the engine.
        return !stopRequested && !cancelFlag.get();
    }

    public int getCurrentProgress() {
        return lastProgress;
    }

    public String getCurrentStatus() {
        return lastStatus;
    }

    public void ensureDatabase() {
        if (database == null) {
            database = AppDatabase.getInstance(getApplicationContext());
        }
    }

    public void persistUpdatingState(boolean running) {
        updating = running;
        isUpdating = running;
        // commitEditor writes synchronously, so a reader of IPTVPrefs sees the flag as soon as
        // this returns.
        commitEditor(getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("is_updating", running));
    }

    // --- Flow ---

    /** Starts the content work on the worker thread; a second call while it runs is ignored. */
    public void startUpdate() {
        if (updateRunning) {
            Log.d(TAG, "startUpdate: mise à jour déjà en cours");
            return;
        }
        updateRunning = true;
        stopRequested = false;
        persistUpdatingState(true);
        // The service becomes foreground before the content task is queued; the text depends on
        // whether this run is automatic.
        startForegroundNotification(getString(autoMode ? R.string.update_notification_auto_progress : R.string.update_starting));
        executor.execute(new UpdateServiceTask(this, 0));
    }

    public boolean performXtreamUpdate() {
        return runEngine();
    }

    public boolean performM3uUpdate() {
        return runEngine();
    }

    /** Runs each enabled content type in order (films, series, channels, EPG). */
    private boolean runEngine() {
        UpdateEngine engine = new UpdateEngine(getApplicationContext());
        if (!engine.checkPreconditions()) {
            return false;
        }
        ContentType[] order = {ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS, ContentType.EPG};
        boolean[] enabled = {options.getUpdateFilms(), options.getUpdateSeries(), options.getUpdateChannels(), options.getUpdateEPG()};
        for (int i = 0; i < order.length; i++) {
            // Cancellation is checked before each type, so a stop takes effect between types as
            // well as inside the engine.
            if (!shouldContinueUpdate2()) {
                return false;
            }
            if (!enabled[i]) {
                continue;
            }
            // Progress is i * 25, so films 0, series 25, channels 50 and EPG 75; a disabled type
            // sends no status, so an EPG-only run starts at 75.
            broadcastUpdateStatus(i * 25, getString(R.string.update_processing_type, order[i].getDisplayName()));
            ProcessingResult result = engine.processContentTypeWithCancellation(order[i], options, cancelFlag);
            // A RETRY_SAME_TYPE result gets exactly one more attempt, and only if no stop has been
            // requested.
            if (result == ProcessingResult.RETRY_SAME_TYPE && shouldContinueUpdate2()) {
                result = engine.processContentTypeWithCancellation(order[i], options, cancelFlag);
            }
            // Any failed type ends the run, and the later types are not processed.
            if (!result.isSuccess()) {
                return false;
            }
            // Example: films and channels are ticked and films returns SUCCESS_COMPLETE. Films
            // (j=0) and channels (j=2) are indexed, series and EPG are skipped as unticked, and
            // the break below ends the loop.
            for (int j = i; j < order.length && (j == i || result == ProcessingResult.SUCCESS_COMPLETE); j++) { // an M3U playlist's one call completes every ticked type
                if (enabled[j]) { // as the first commit's UpdateWorker for each type it completes
                    // The engine's ContentType is mapped to app.util.ContentType by enum name, so
                    // both enums must keep the same constant names or valueOf throws.
                    SearchIndexManager.getInstance(this).requestIndexing(userId, playlistId, EnumSet.of(app.util.ContentType.valueOf(order[j].name())), "update_service_" + order[j].key);
                }
            }
            if (result == ProcessingResult.SUCCESS_COMPLETE) {
                break;
            }
        }
        if (options.getUpdateEPG()) { // the guide on show reloads its rows on this (GroupOrderChangedReceiver), as after the first commit's guide loads
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(Constants.ACTION_EPG_UPDATED).putExtra(Constants.EXTRA_EPG_PLAYLIST_ID,
                    com.albevo.wave_iptv.managers.SessionManager.getInstance(this).getActivePlaylistId()).putExtra(Constants.EXTRA_EPG_DATE, java.time.LocalDate.now().toString()));
        }
        // The method also returns true when every type was disabled.
        return true;
    }

    public void finishUpdate(boolean success) {
        String message = getString(success ? R.string.update_completed_success_state : R.string.update_failed);
        // On failure the last progress is kept; a failure during series leaves 25 stored.
        lastProgress = success ? 100 : lastProgress;
        lastStatus = message;
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putBoolean("is_updating", false)
                .putString("last_update_status", message)
                .putInt("last_update_progress", lastProgress);
        if (success) {
            // last_update_time moves only on success, so it always records the last successful
            // refresh.
            editor.putLong("last_update_time", System.currentTimeMillis());
        }
        commitEditor(editor);
        updating = false;
        isUpdating = false;
        Intent complete = new Intent(ACTION_COMPLETE);
        complete.putExtra("success", success);
        complete.putExtra("message", message);
        sendUpdateBroadcast(complete);
        // autoMode is still set at this point, so the right mode is released before the auto
        // branch below clears it.
        releaseMode();
        if (autoMode) {
            // The auto path also clears is_auto_update_in_progress and posts task mode 5 on the
            // main thread, through resetAutoUpdateState.
            stopAfterAutoUpdate();
        } else {
            stopForegroundCompat();
            stopSelf();
        }
    }

    public void failUpdate(String message) {
        // This runs while updateRunning is still true, so the notification shows the failure text
        // before the flag is cleared.
        broadcastUpdateStatus(0, message);
        updateRunning = false;
        persistUpdatingState(false);
        Intent complete = new Intent(ACTION_COMPLETE);
        complete.putExtra("success", false);
        complete.putExtra("message", message);
        sendUpdateBroadcast(complete);
        releaseMode();
        // Unlike finishUpdate, this path stops the service directly without the auto-update reset.
        stopForegroundCompat();
        stopSelf();
    }

    /** Stops a running update at the user's request. */
    public void cancelUpdate() {
        stopRequested = true;
        cancelFlag.set(true);
        persistUpdatingState(false);
        broadcastUpdateStatus(0, getString(R.string.update_cancelled_by_user));
        // The mode is released at once, before the worker has actually stopped, so another run can
        // acquire it meanwhile.
        releaseMode();
        // A running task ends by itself through shouldContinueUpdate2; the service is stopped here
        // only when nothing is running.
        if (!updateRunning) {
            stopForegroundCompat();
            stopSelf();
        }
    }

    /** Interrupts an automatic run so that a manual one can take the lock. */
    public void cancelAutoUpdate() {
        if (autoMode) {
            stopRequested = true;
            cancelFlag.set(true);
        }
        // The AUTO mode is released even when this service is not in auto mode.
        ModeHolder.release(RefreshMode.AUTO);
    }

    public void resetAutoUpdateState() {
        autoMode = false;
        commitEditor(getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putBoolean("is_auto_update_in_progress", false)
                .putBoolean("is_updating", false));
        ModeHolder.release(RefreshMode.AUTO);
        // Task mode 5 is run on the main looper rather than on the executor.
        mainHandler.post(new UpdateServiceTask(this, 5));
    }

    public void stopAfterAutoUpdate() {
        stopForegroundCompat();
        resetAutoUpdateState();
    }

    private void releaseMode() {
        ModeHolder.release(autoMode ? RefreshMode.AUTO : RefreshMode.MANUAL);
        // compareAndSet makes publishState run once, even when both cancelUpdate and finishUpdate
        // release the mode.
        if (UpdateStateStore.active.compareAndSet(true, false)) {
            UpdateStateStore.publishState(getApplicationContext(), false);
        }
    }

    public void broadcastUpdateStatus(int progress, String status) {
        lastProgress = progress;
        lastStatus = status;
        // Every progress step is committed synchronously, so the stored status always matches the
        // last broadcast.
        commitEditor(getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putString("last_update_status", status)
                .putInt("last_update_progress", progress));
        Intent intent = new Intent(ACTION_STATUS);
        intent.putExtra("status", status);
        intent.putExtra("progress", progress);
        sendUpdateBroadcast(intent);
        if (updateRunning) {
            startForegroundNotification(status);
        }
    }

    private void sendUpdateBroadcast(Intent intent) {
        Context app = getApplicationContext();
        // The local broadcast gets a copy, because setPackage below mutates the original intent.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(intent));
        // Restricting the broadcast to this package keeps the app-wide status away from other
        // apps.
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
    }

    private void startForegroundNotification(String text) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.update_notification_title))
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_sync)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setProgress(100, Math.max(0, Math.min(100, lastProgress)), false)
                    .setPriority(NotificationCompat.PRIORITY_LOW);
            startForeground(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            Log.w(TAG, "Notification de premier plan impossible", e);
        }
    }

    private void stopForegroundCompat() {
        try {
            // STOP_FOREGROUND_REMOVE also drops the progress notification; any exception is
            // ignored so that stopping goes on.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception ignored) {
        }
    }

    // --- Helpers shared with the update tasks ---

    public static void commitEditor(SharedPreferences.Editor editor) {
        // commit returns false when the write fails; apply then queues the same edits for an
        // asynchronous write.
        if (!editor.commit()) {
            editor.apply();
        }
    }

    public static String getCategoryId(JSONObject item) {
        if (item == null) {
            return null;
        }
        // A missing key gives "", and a JSON null reads as the text "null" through optString, so
        // both return null; {"category_id":"12"} returns "12".
        String id = item.optString("category_id", "");
        return id.isEmpty() || "null".equals(id) ? null : id;
    }

    /** Trims the name and folds runs of white space into one space. */
    public static String cleanChannelName(String name) {
        // A null name gives ""; "  News   HD " becomes "News HD".
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }

    // --- Scheduling ---

    /**
     * First run at hour:minute today, moved forward by whole intervals once that time has passed.
     */
    public static long nextRunTime(Calendar now, int hour, int minute, int intervalHours) {
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.HOUR_OF_DAY, hour);
        first.set(Calendar.MINUTE, minute);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        // A time later today is returned as it is, without adding any interval.
        long next = first.getTimeInMillis();
        // Intervals below 1 are treated as one hour, which keeps the division below from being by
        // zero.
        long interval = TimeUnit.HOURS.toMillis(Math.max(1, intervalHours));
        long nowMillis = now.getTimeInMillis();
        if (nowMillis >= next) {
            // Example: now 10:30, run at 04:00, interval 6 h. 6.5 h have passed, 6.5 / 6 = 1, plus
            // 1 gives 2 intervals, so the next run is 16:00; exactly 04:00 gives 10:00.
            next += ((nowMillis - next) / interval + 1L) * interval;
        }
        return next;
    }

    /** Summary of the per-playlist schedule settings; a change means the work must be replaced. */
    public static String buildMultiSignature(SharedPreferences prefs, List<PlaylistEntity> playlists, int intervalHours) {
        // Example: interval 24 with playlist 7 on at 04:00 gives "24|7:true:4:0"; the list order
        // is part of the text, so reordering the playlists also changes it.
        StringBuilder sb = new StringBuilder().append(intervalHours);
        for (PlaylistEntity playlist : playlists) {
            long id = playlist.getPlaylistId();
            sb.append('|').append(id)
                    .append(':').append(prefs.getBoolean("auto_update_multi_enabled_" + id, false))
                    .append(':').append(prefs.getInt("auto_update_multi_hour_" + id, 4))
                    .append(':').append(prefs.getInt("auto_update_multi_minute_" + id, 0));
        }
        return sb.toString();
    }

    private static int intervalHours(SharedPreferences prefs) {
        int hours = prefs.getInt("auto_update_interval_hours", 24);
        // Zero or negative gives 24 h, and other values are clamped to 1–168; 200 becomes 168.
        return hours <= 0 ? 24 : Math.max(1, Math.min(168, hours));
    }

    /** Schedules (or cancels) the automatic refresh according to the active-only and multi modes. */
    public static void scheduleAutoUpdates(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        WorkManager workManager = WorkManager.getInstance(context);
        if (prefs.getBoolean("auto_update_active_only", false)) {
            int hours = intervalHours(prefs);
            Calendar now = Calendar.getInstance();
            // The first delay runs to the next slot from nextRunTime, and later runs follow the
            // periodic interval.
            long delay = nextRunTime(now, prefs.getInt("auto_update_hour", 4), prefs.getInt("auto_update_minute", 0), hours)
                    - now.getTimeInMillis();
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(UpdateWorker.class, hours, TimeUnit.HOURS)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .addTag("auto_update")
                    .build();
            // With the UPDATE policy, existing work keeps running and takes the new interval,
            // delay and constraints.
            workManager.enqueueUniquePeriodicWork("auto_update_work", ExistingPeriodicWorkPolicy.UPDATE, request);
        } else {
            workManager.cancelUniqueWork("auto_update_work");
        }
        // auto_update_multi defaults to true, so the per-playlist schedule and the active-only
        // schedule can both be active.
        if (prefs.getBoolean("auto_update_multi", true)) {
            scheduleMultiAutoUpdate(context);
        } else {
            workManager.cancelAllWorkByTag("auto_update_multi");
        }
    }

    public static void scheduleAutoUpdate(Context context) {
        scheduleAutoUpdates(context);
    }

    public static void scheduleWork(Context context) {
        scheduleAutoUpdates(context);
    }

    /** One periodic work per playlist that has its own schedule switched on. */
    public static void scheduleMultiAutoUpdate(Context context) {
        // The interval is clamped with the same rule as the active-only schedule before the thread
        // starts.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        // kind 14 of b_2 is the per-playlist scheduling; it reads the database, so off the main thread
        new Thread(new androidx.media3.exoplayer.audio.b_2(context, intervalHours(prefs), 14), "auto-update-multi").start();
    }
}
