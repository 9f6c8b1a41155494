/*
 * Provides a base activity that applies the saved language to the base context and to resources,
 * applies the theme, and recreates itself in onStart when the language or theme hash has changed.
 * onStart registers two listeners on the "IPTVPrefs" preferences and, in benchmark mode, a
 * PERF_MARK receiver; onStop unregisters them. It keeps a shared count of started activities and
 * the time of the last touch or key press in UpdateStateStore. onStop writes a background
 * timestamp when the app is not in the foreground, and redirectToSplashIfStale sends the user to
 * SplashActivity when that timestamp is more than an hour old. handleBackPress shows an exit
 * confirmation dialog, which exitApp and dismissExitDialog close.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.dispatch.RuntimeConfig;
import app.dispatch.ToastBroadcastReceiver;

import app.epg.ThemePrefsListener;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;

import java.util.List;
import java.util.Locale;

import app.theme.ThemeColors;

import app.session.ContentRepository;
import app.session.SubscriptionManager;

import app.util.UpdateStateStore;
import app.util.TextSizeCache;
import app.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Created and registered only in benchmark mode; the flag prevents a second registration and
     * is cleared when onStop unregisters the receiver.
     */
    public ToastBroadcastReceiver perfMarkReceiver;

    public boolean receiverRegistered;

    /**
     * Runs at the end of onStart, and only when no redirect or recreate happened first.
     */
    public void onStartHook() {
    }

    public boolean recreatePending = false;
    /**
     * Theme hash recorded at creation; onStart compares the current hash against it to decide
     * whether to recreate.
     */
    public int appliedThemeId = 0;

    /**
     * The exit dialog currently built, or null; both dismissExitDialog and the dismiss listener
     * clear it.
     */
    public AppDialog exitDialog;

    /**
     * Two listener and preferences pairs, both on "IPTVPrefs", built with arguments 0 and 1.
     */
    public ThemePrefsListener iptvPrefsListenerSecondary;
    public SharedPreferences iptvPrefsSecondary;
    public ThemePrefsListener iptvPrefsListener;
    public SharedPreferences iptvPrefs;
    public String lastLanguage;

    /**
     * Resolves the language in order: the stored value (which may be "sys_def"), then the system
     * language if it is one of the 13 listed codes, then "en". A system language of "ja" gives
     * "en".
     */
    public static String getSavedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
        String lang = prefs.getString("selected_language", "");
        if (!lang.isEmpty()) return lang;
        // Déterminer si la locale système est supportée
        String sysLang = Locale.getDefault().getLanguage();
        if (sysLang.equals("fr") || sysLang.equals("en") || sysLang.equals("es") ||
                sysLang.equals("it") || sysLang.equals("pt") || sysLang.equals("de") ||
                sysLang.equals("pl") || sysLang.equals("tr") || sysLang.equals("nl") ||
                sysLang.equals("ar") || sysLang.equals("hr") || sysLang.equals("el") ||
                sysLang.equals("fi")) {
            return sysLang;
        }
        return "en";
    }

    @Override
    public final void attachBaseContext(Context base) {
        String lang = getSavedLanguage(base);
        if (!lang.equals("sys_def")) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(locale);
            config.setLayoutDirection(Locale.ENGLISH);
            base = base.createConfigurationContext(config);
        }
        super.attachBaseContext(base);
    }

    public final boolean isActiveActivity() {
        if (isFinishing()) return false;
        return !isDestroyed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before AppCompat sets up
        // the window.
        ThemeColors.applyTheme(this, getTheme());

        super.onCreate(savedInstanceState);

        appliedThemeId = ThemeColors.computeThemeHash(this);
        applyLanguageToResources();
        lastLanguage = getSavedLanguage(this);
        // The return value is ignored here, but the call resets any stored background time to 0,
        // so the check in onStart sees no timestamp for the same period.
        redirectToSplashIfStale();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // elapsedRealtime is used because it only moves forward and keeps counting during deep
            // sleep, unlike the wall clock.
            UpdateStateStore.lastInteraction.set(SystemClock.elapsedRealtime());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev != null && ev.getAction() == KeyEvent.ACTION_DOWN) {
            UpdateStateStore.lastInteraction.set(SystemClock.elapsedRealtime());
        }

        // In benchmark mode, supported key presses are posted to the main handler by name:
        // KEYCODE_DPAD_UP becomes "KEY_KEYCODE_DPAD_UP", wrapped in m_2 with the argument 9.
        if (RuntimeConfig.isBenchmark
                && ev.getAction() == KeyEvent.ACTION_DOWN) {

            int code = ev.getKeyCode();
            if (RuntimeConfig.supportedCodes.contains(code)) {
                String raw = "KEY_" + KeyEvent.keyCodeToString(code);
                final String safeAction = ((raw == null || raw.trim().isEmpty()) ? "MANUAL_ACTION" : raw.trim());
                RuntimeConfig.mainHandler.post(
                        new androidx.activity.m_2(safeAction, 9)
                );
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the resources' locale, so the saved language is applied
        // again.
        applyLanguageToResources();
        lastLanguage = getSavedLanguage(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop decrements this count.
        UpdateStateStore.startedCount.incrementAndGet();

        // If a redirect to the splash screen happened, nothing else in this method runs.
        if (redirectToSplashIfStale()) return;

        String currentLanguage = getSavedLanguage(this);
        // A language changed while the activity was stopped leads to recreate, so views are
        // inflated again with the new strings.
        if (!currentLanguage.equals(lastLanguage)) {
            lastLanguage = currentLanguage;
            applyLanguageToResources();
            // Recrée l'activité pour que la langue soit appliquée partout
            if (isActiveActivity()) {
                recreate();
                return;
            }
        }

        int hashCurrentTheme = ThemeColors.computeThemeHash(this);
        boolean needsRecreate = (hashCurrentTheme != appliedThemeId);

        if (needsRecreate && isActiveActivity()) {
            appliedThemeId = ThemeColors.computeThemeHash(this);
            recreatePending = true;
            recreate();
            return;
        }

        // SplashActivity gets no preference listeners; for the other activities, registering here
        // is paired with unregistering in onStop.
        if (!getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
            if (iptvPrefsListenerSecondary == null)
                iptvPrefsListenerSecondary = new ThemePrefsListener(this, 0);
            if (iptvPrefsSecondary == null)
                iptvPrefsSecondary = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            iptvPrefsSecondary.registerOnSharedPreferenceChangeListener(iptvPrefsListenerSecondary);
        }
        if (!getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
            if (iptvPrefsListener == null) iptvPrefsListener = new ThemePrefsListener(this, 1);
            if (iptvPrefs == null) iptvPrefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            iptvPrefs.registerOnSharedPreferenceChangeListener(iptvPrefsListener);
        }

        applySystemBarsStyle();
        onStartHook();
        if (RuntimeConfig.isBenchmark && !receiverRegistered) {
            if (perfMarkReceiver == null) perfMarkReceiver = new ToastBroadcastReceiver();
            // From API 33 on, RECEIVER_NOT_EXPORTED limits PERF_MARK delivery to this app; older
            // APIs use the overload without that flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(perfMarkReceiver, new android.content.IntentFilter("com.albevo.wave_iptv.PERF_MARK"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(perfMarkReceiver, new android.content.IntentFilter("com.albevo.wave_iptv.PERF_MARK"));
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
            // Any failure refreshing premium status is swallowed so onResume completes.
            try {
                SubscriptionManager.getInstance(getApplicationContext()).refreshRemotePremiumOnResume();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        {
            // Compteur anti-négatif
            int cur;
            // Compare-and-set loop: it decrements unless the count is already 0 or less, and
            // retries if another thread changed the count in between, so 0 stays 0.
            do {
                cur = UpdateStateStore.startedCount.get();
                if (cur <= 0) break;
            } while (!UpdateStateStore.startedCount.compareAndSet(cur, cur - 1));
        }

        if (iptvPrefsSecondary != null && iptvPrefsListenerSecondary != null) {
            iptvPrefsSecondary.unregisterOnSharedPreferenceChangeListener(iptvPrefsListenerSecondary);
        }
        if (iptvPrefs != null && iptvPrefsListener != null) {
            iptvPrefs.unregisterOnSharedPreferenceChangeListener(iptvPrefsListener);
        }
        if (receiverRegistered && perfMarkReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // finally block clears the flag in every case.
            try {
                unregisterReceiver(perfMarkReceiver);
            } catch (IllegalArgumentException ignored) {
            } finally {
                receiverRegistered = false;
            }
        }

        // The timestamp is written only when no process of this package is in the foreground;
        // redirectToSplashIfStale reads it.
        if (!isAppInForeground()) {
            SharedPreferences prefs = getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
            long currentTime = System.currentTimeMillis();
            prefs.edit().putLong("app_background_time", currentTime).apply();
        }
    }

    @Override
    public void onDestroy() {
        dismissExitDialog();

        super.onDestroy();
    }

    /**
     * Applies the same locale change as attachBaseContext, but updates the current Resources in
     * place.
     */
    public final void applyLanguageToResources() {
        String lang = getSavedLanguage(this);
        if (lang.equals("sys_def")) return; // Ne rien faire si langue système
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(Locale.ENGLISH);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public final boolean redirectToSplashIfStale() {
        String currentActivity = getClass().getName();
        if (currentActivity.equals("com.albevo.wave_iptv.SplashActivity")) {
            return false;
        }

        SharedPreferences prefs = getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
        long savedTime;
        // An older stored value may be an int, which makes getLong throw ClassCastException; in
        // that case it is read as an int, and any further failure gives 0.
        try {
            savedTime = prefs.getLong("app_background_time", 0);
        } catch (ClassCastException ex) {
            try {
                savedTime = prefs.getInt("app_background_time", (int) 0L);
            } catch (Exception ignored) {
                savedTime = 0L;
            }
        }

        if (savedTime > 0) {
            long currentTime = System.currentTimeMillis();
            long timeDifference = currentTime - savedTime;

            // More than 3600000 ms (one hour) in the background restarts at the splash screen: two
            // hours redirects, while ten minutes only clears the timestamp.
            if (timeDifference > 3600000) {
                prefs.edit().putLong("app_background_time", 0).apply();

                Intent splashIntent = new Intent(this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, leaving the splash
                // screen as the task's only activity.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(splashIntent);
                finish();
                return true;
            }
            // Cleared so the same background period is not checked twice.
            prefs.edit().putLong("app_background_time", 0).apply();
        }
        return false;
    }

    /**
     * Returns true when the event was consumed. Only a held BACK key (repeat count 1 or more) is
     * handled; a single press returns false so the caller's default handling applies.
     */
    public final boolean handleBackPress(int keyCode, KeyEvent event, Runnable onConfirmExit) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (event == null) return false;

        if (event.getRepeatCount() < 1) return false;

        boolean dialogEnabled = true;
        try {
            SharedPreferences sp = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            // The preference defaults to true, so the dialog is off and the app exits at once
            // unless "exit_without_confirmation" is stored as false.
            dialogEnabled = !sp.getBoolean("exit_without_confirmation", true);
        } catch (Exception ignored) {
            dialogEnabled = true;
        }

        if (!dialogEnabled) {
            boolean alive = !isFinishing() && !isDestroyed();
            if (alive) {
                dismissExitDialog();
                onConfirmExit.run();
            }
            return true;
        }

        boolean alive = !isFinishing() && !isDestroyed();
        if (!alive) return true;

        // A dialog already on screen just consumes the key; a stale one is dismissed before a new
        // one is built.
        if (exitDialog != null) {
            if (exitDialog.isShowing()) return true;
            dismissExitDialog();
        }

        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_app, null);

        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvExitTitle);
        final ImageView ivIcon = (ImageView) dialogView.findViewById(R.id.ivExitIcon);
        final TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvExitMessage);

        final Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        final Button btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);

        if (tvTitle != null) tvTitle.setText(R.string.ui_quitter_lapplication);
        if (tvMessage != null) {
            tvMessage.setText(R.string.dialog_etes_vous_sur_de_vouloir_quitter);
        }
        if (ivIcon != null) ivIcon.setImageResource(android.R.drawable.ic_lock_power_off);

        AlertBuilder builder = new AlertBuilder(this, R.style.AlertDialogTheme);
        builder.setView(dialogView);
        builder.setCancelable(true);
        exitDialog = builder.create();

        // The identity check keeps a late dismiss of an older dialog from clearing a newer one.
        exitDialog.setOnDismissListener(d -> {
            if (exitDialog == d) exitDialog = null;
        });

        if (btnCancel != null) btnCancel.setOnClickListener(v -> dismissExitDialog());
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(v -> {
                dismissExitDialog();
                onConfirmExit.run();
            });
        }

        // The activity state is checked again after the dialog is built.
        boolean canShow = !isFinishing() && !isDestroyed();
        if (!canShow) {
            dismissExitDialog();
            return true;
        }

        // A failing show is caught and the dialog is discarded; focus moves to the confirm button
        // so D-pad users start there.
        try {
            exitDialog.show();
            if (btnConfirm != null) btnConfirm.requestFocus();
        } catch (Exception ex) {
            dismissExitDialog();
        }

        return true;
    }

    public final void dismissExitDialog() {
        // The field is cleared before dismissing, and the dismiss listener is removed so the
        // lambda does not run; repeated calls do nothing once the field is null.
        AppDialog d = exitDialog;
        exitDialog = null;
        if (d == null) return;
        try {
            d.setOnDismissListener(null);
            if (d.isShowing()) d.dismiss();
        } catch (Exception ignored) {
        }
    }

    /** Closes the exit dialog before a confirmed action runs (the confirm button's listener). */
    public final void prepareForAction() {
        dismissExitDialog();
    }

    public final void exitApp() {
        // Ferme proprement le dialog avant de quitter l’activité.
        dismissExitDialog();
        try {
            // Unlocked profiles are cleared before exiting, and any failure there does not block
            // the exit.
            ContentRepository.getInstance(getApplicationContext()).clearUnlockedProfiles();
        } catch (Exception ignored) {
        }

        try {
            // Finishes every activity of the task and then removes the task; if that throws, it
            // falls back to finishAffinity alone.
            finishAffinity();
            finishAndRemoveTask();
        }
        catch (Exception ignored) {
            finishAffinity();
        }
    }

    public final boolean isAppInForeground() {
        android.app.ActivityManager activityManager = (android.app.ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);

        // A missing service or process list counts as foreground, so onStop then saves no
        // background time.
        if (activityManager == null) return true;

        List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();

        if (appProcesses == null) return true;

        String packageName = getPackageName();
        // Matches only the process whose name equals the package name and whose importance is
        // FOREGROUND.
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == android.app.ActivityManager
                    .RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the UI font chosen in AppUtils to the whole decor view tree through TextSizeCache;
     * any error is ignored.
     */
    public final void applySystemBarsStyle() {
        try {
            View root = null;

            if (getWindow() != null) {
                root = getWindow().getDecorView();
            }

            if (root != null) {
                int fontId = AppUtils.getUiFontId(this);
                TextSizeCache.apply(fontId, root);
            }

        } catch (Exception ignored) {
        }
    }

}
