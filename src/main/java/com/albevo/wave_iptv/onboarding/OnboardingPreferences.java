/*
 * Keeps onboarding state in the private SharedPreferences file "wave_onboarding" through static
 * helpers that each open that file per call and write with apply. The central decision,
 * hasCompletedOnboarding, skips onboarding when a versioned completion flag is set or when the app
 * database holds playlists. It caches the playlist result as a flag plus a check timestamp, and
 * re-queries when the flag is false or the last check is over 12 hours old. On the main thread the
 * query runs on the database executor and is awaited for at most 400 ms, with a queued follow-up
 * on timeout or error; other threads run it inline. Skip counting, preferred connection method,
 * completion metadata and a debug summary share the same file, and resetOnboarding wipes all of
 * it.
 */
package com.albevo.wave_iptv.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Centralizes onboarding state management using SharedPreferences.
 */
public class OnboardingPreferences {
    private static final String TAG = "OnboardingPreferences";
    private static final String PREF_NAME = "wave_onboarding";

    // Onboarding completion keys
    private static final String PREF_ONBOARDING_COMPLETED = "onboarding_completed";
    /**
     * Written by setOnboardingCompleted. A completion flag only counts when this value is at least
     * CURRENT_ONBOARDING_VERSION.
     */
    private static final String PREF_ONBOARDING_VERSION = "onboarding_version";
    private static final String PREF_COMPLETION_TIMESTAMP = "completion_timestamp";
    private static final String PREF_SKIP_COUNT = "skip_count";
    private static final String PREF_LANGUAGE_AT_COMPLETION = "language_at_completion";

    // Cached database state
    private static final String PREF_DATABASE_POPULATED = "database_populated";
    /**
     * Epoch ms of the last playlist count that finished without an exception; it is written
     * whether or not playlists were found.
     */
    private static final String PREF_DATABASE_LAST_CHECK = "database_last_check";

    // Connection method used
    private static final String PREF_PREFERRED_METHOD = "preferred_connection_method";

    // Onboarding version
    private static final int CURRENT_ONBOARDING_VERSION = 1;

    // Throttle database checks (12 hours)
    private static final long DATABASE_CHECK_THROTTLE_MS = 12 * 60 * 60 * 1000;

    /**
     * Cache-aware check with throttling to prevent frequent database queries.
     * On the main thread, waits at most 400 ms for the playlist count and
     * otherwise schedules an asynchronous follow-up check.
     *
     * @param context Application context
     * @return true if onboarding is complete OR the database has data
     */
    public static boolean hasCompletedOnboarding(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        boolean completed = prefs.getBoolean(PREF_ONBOARDING_COMPLETED, false);
        int currentVersion = prefs.getInt(PREF_ONBOARDING_VERSION, 0);
        // Both conditions must hold: completed=true with a stored version of 0 (the default when
        // the key is missing) does not count as a valid completion.
        boolean validVersion = completed && currentVersion >= CURRENT_ONBOARDING_VERSION;

        // Cache first, with throttling
        boolean hasData = prefs.getBoolean(PREF_DATABASE_POPULATED, false);
        long lastCheck = prefs.getLong(PREF_DATABASE_LAST_CHECK, 0);
        // The throttle is 43,200,000 ms. A never-checked file (lastCheck 0) always verifies; a
        // check 10 hours ago (36,000,000 ms) does not, and one 13 hours ago does.
        boolean shouldVerify = (System.currentTimeMillis() - lastCheck) > DATABASE_CHECK_THROTTLE_MS;

        // Check database with timeout, with async follow-up if needed
        if (!hasData || shouldVerify) {
            // Deferred so it can be queued later as a follow-up when the bounded main-thread wait
            // fails.
            Runnable asyncCheckTask = () -> checkPlaylistCountAsync(context);

            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    AppDatabase db = AppDatabase.getInstance(context);
                    CountDownLatch latch = new CountDownLatch(1);
                    // Seeded with the cached flag, so if the count throws, the latch still
                    // releases and the cached value is what gets read back.
                    AtomicBoolean hasPlaylistsResult = new AtomicBoolean(hasData);

                    db.getQueryExecutor().execute(() -> countPlaylistsSynchronously(db, hasPlaylistsResult, latch));

                    // A true return means the worker finished within 400 ms; false means it is
                    // still running and its result will be ignored.
                    if (latch.await(400, TimeUnit.MILLISECONDS)) {
                        hasData = hasPlaylistsResult.get();
                        if (hasData) {
                            // The populated flag is only ever set to true here. A later zero count
                            // refreshes the timestamp but leaves a stored true in place, so this
                            // call returns false while calls within the next 12 hours read true
                            // from the cache.
                            prefs.edit()
                                    .putBoolean(PREF_DATABASE_POPULATED, true)
                                    .putLong(PREF_DATABASE_LAST_CHECK, System.currentTimeMillis())
                                    .apply();
                        } else {
                            prefs.edit()
                                    .putLong(PREF_DATABASE_LAST_CHECK, System.currentTimeMillis())
                                    .apply();
                        }
                    } else {
                        Log.w(TAG, "Playlist count timed out, scheduling async follow-up");
                        // The timed-out count may still finish, but nothing reads its result, so a
                        // second count is queued to update the cache for later calls.
                        AppDatabase.getInstance(context).getQueryExecutor().execute(asyncCheckTask);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt status cleared by await so code further up the main
                    // thread can still see it.
                    Thread.currentThread().interrupt();
                    Log.w(TAG, "Playlist count interrupted", e);
                    AppDatabase.getInstance(context).getQueryExecutor().execute(asyncCheckTask);
                } catch (Exception e) {
                    Log.w(TAG, "Unable to perform playlist count synchronously", e);
                    AppDatabase.getInstance(context).getQueryExecutor().execute(asyncCheckTask);
                }
            } else {
                // Off the main thread, blocking is acceptable, so the count runs inline. Its apply
                // updates the in-memory preferences at once, which lets the next line read the
                // fresh flag. The default keeps the current value if the key is absent.
                asyncCheckTask.run();
                hasData = prefs.getBoolean(PREF_DATABASE_POPULATED, hasData);
            }
        }

        // Either signal is enough, so a user with playlists but no completion record still skips
        // onboarding.
        boolean shouldSkipOnboarding = validVersion || hasData;

        Log.d(TAG, "Onboarding decision: completed=" + completed
                + ", version=" + currentVersion + "/" + CURRENT_ONBOARDING_VERSION
                + ", hasData=" + hasData + ", shouldSkip=" + shouldSkipOnboarding);

        return shouldSkipOnboarding;
    }

    /**
     * Runs the count on the calling thread; it is async only when a caller places it on the
     * executor. If the count throws, nothing is written, so the next hasCompletedOnboarding call
     * verifies again.
     */
    private static void checkPlaylistCountAsync(Context context) {
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            int playlistCount = db.playlistDao().getPlaylistCount();
            boolean hasPlaylists = playlistCount > 0;

            SharedPreferences.Editor editor = context
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit();

            editor.putLong(PREF_DATABASE_LAST_CHECK, System.currentTimeMillis());
            if (hasPlaylists) {
                editor.putBoolean(PREF_DATABASE_POPULATED, true);
            }
            editor.apply();

            if (hasPlaylists) {
                Log.d(TAG, "Database check (async): playlists found=" + playlistCount);
            } else {
                Log.d(TAG, "Database check (async): database still empty");
            }
        } catch (Exception e) {
            Log.w(TAG, "Async playlist count failed", e);
        }
    }

    /**
     * Worker side of the main-thread wait. countDown sits in finally so the waiting thread is
     * released on success and failure alike, and a failure leaves the result at its seeded value.
     */
    private static void countPlaylistsSynchronously(AppDatabase db, AtomicBoolean result, CountDownLatch latch) {
        try {
            int count = db.playlistDao().getPlaylistCount();
            result.set(count > 0);
        } catch (Exception e) {
            Log.w(TAG, "Synchronous playlist count failed", e);
        } finally {
            latch.countDown();
        }
    }

    /**
     * Checks if the onboarding version is outdated compared to the current version.
     *
     * @param context Application context
     * @return true if user's onboarding version is older than CURRENT_ONBOARDING_VERSION
     */
    public static boolean hasNewOnboardingVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install or a reset file reports a new version.
        int userVersion = prefs.getInt(PREF_ONBOARDING_VERSION, 0);
        boolean newVersion = userVersion < CURRENT_ONBOARDING_VERSION;

        if (newVersion) {
            Log.i(TAG, "New onboarding version available: " + userVersion + " -> " + CURRENT_ONBOARDING_VERSION);
        }

        return newVersion;
    }

    /**
     * Marks onboarding as complete and stores the connection method and current language.
     */
    public static void setOnboardingCompleted(Context context, String connectionMethod) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        long timestamp = System.currentTimeMillis();
        editor.putBoolean(PREF_ONBOARDING_COMPLETED, true);
        editor.putInt(PREF_ONBOARDING_VERSION, CURRENT_ONBOARDING_VERSION);
        editor.putLong(PREF_COMPLETION_TIMESTAMP, timestamp);

        // A null or empty method leaves any previously stored preference untouched.
        if (connectionMethod != null && !connectionMethod.isEmpty()) {
            editor.putString(PREF_PREFERRED_METHOD, connectionMethod);
        }

        // Store the language used at completion
        String currentLanguage = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        // Taken from the first locale of the current configuration, meaning the language in effect
        // at the moment onboarding finishes.
        editor.putString(PREF_LANGUAGE_AT_COMPLETION, currentLanguage);

        editor.apply(); // Async write to disk
        Log.d(TAG, "Onboarding marked as COMPLETED with method: " + connectionMethod +
                ", language: " + currentLanguage +
                ", timestamp: " + timestamp);
    }

    /**
     * Resets onboarding state
     */
    public static void resetOnboarding(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        // Clears every key in the file, including the skip count, preferred method, cached
        // populated flag and check time, so the next decision re-queries the database.
        editor.clear();
        editor.apply();
        Log.w(TAG, "Onboarding preferences RESET - user will see onboarding again");
    }

    /**
     * Increments skip counter and records where the skip happened
     */
    public static void incrementSkipCount(Context context, int skippedAtSlide) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int currentSkipCount = prefs.getInt(PREF_SKIP_COUNT, 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_SKIP_COUNT, currentSkipCount + 1);
        // The slide index is stored as a string, unlike the integer skip count.
        editor.putString("last_skip_at_slide", String.valueOf(skippedAtSlide));
        editor.putLong("last_skip_timestamp", System.currentTimeMillis());
        editor.apply();

        Log.w(TAG, "Skip count incremented to: " + (currentSkipCount + 1) + " at slide: " + skippedAtSlide);
    }

    /**
     * Returns total skip count
     */
    public static int getSkipCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_SKIP_COUNT, 0);
    }

    /**
     * Sets the preferred connection method for future reference
     */
    public static void setPreferredConnectionMethod(Context context, String method) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        // The value is stored as given, with none of the null or empty filtering that
        // setOnboardingCompleted applies.
        editor.putString(PREF_PREFERRED_METHOD, method);
        editor.putLong("preference_update_timestamp", System.currentTimeMillis());
        editor.apply();
        Log.d(TAG, "Preferred connection method updated to: " + method);
    }

    /**
     * Returns the preferred connection method (null if not set)
     */
    public static String getPreferredConnectionMethod(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns null when no method has been stored or after a reset.
        String method = prefs.getString(PREF_PREFERRED_METHOD, null);
        Log.d(TAG, "Preferred connection method: " + method);
        return method;
    }

    /**
     * Returns completion timestamp
     */
    public static long getCompletionTimestamp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // 0 means onboarding was never marked complete; getDebugInfo relies on this to omit the
        // date.
        return prefs.getLong(PREF_COMPLETION_TIMESTAMP, 0);
    }

    /**
     * Checks if onboarding reminder should be shown
     * (after at least two skips without completed onboarding)
     */
    public static boolean shouldShowOnboardingReminder(Context context) {
        int skipCount = getSkipCount(context);
        // May query the database and, on the main thread, wait up to 400 ms. Because it also
        // returns true when playlists exist, the reminder is suppressed for users with data even
        // if they never completed onboarding.
        boolean hasCompleted = hasCompletedOnboarding(context);

        // Example: two skips, no completion and no playlists gives true; one skip gives false
        // whatever the other state.
        boolean shouldRemind = skipCount >= 2 && !hasCompleted;
        Log.d(TAG, "Onboarding reminder check: skipCount=" + skipCount + ", completed=" + hasCompleted + ", shouldRemind=" + shouldRemind);

        return shouldRemind;
    }

    /**
     * Returns debug information about onboarding state
     */
    public static String getDebugInfo(Context context) {
        // Missing keys show defaults ("none", "unknown", 0) rather than null.
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        StringBuilder info = new StringBuilder();
        info.append("Onboarding Debug Info:\n");
        info.append("- Completed: ").append(prefs.getBoolean(PREF_ONBOARDING_COMPLETED, false)).append("\n");
        info.append("- Version: ").append(prefs.getInt(PREF_ONBOARDING_VERSION, 0)).append("/").append(CURRENT_ONBOARDING_VERSION).append("\n");
        info.append("- Skip Count: ").append(prefs.getInt(PREF_SKIP_COUNT, 0)).append("\n");
        info.append("- Preferred Method: ").append(prefs.getString(PREF_PREFERRED_METHOD, "none")).append("\n");
        info.append("- Language: ").append(prefs.getString(PREF_LANGUAGE_AT_COMPLETION, "unknown")).append("\n");

        long completionTime = prefs.getLong(PREF_COMPLETION_TIMESTAMP, 0);
        // The date line appears only when a completion timestamp has been stored.
        if (completionTime > 0) {
            info.append("- Completed on: ").append(new Date(completionTime)).append("\n");
        }

        return info.toString();
    }
}
