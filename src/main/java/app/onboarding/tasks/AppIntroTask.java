/*
 * Implements the intro screen's one-shot actions as a single Runnable keyed by step, so dialog
 * buttons, callbacks and runOnUiThread can schedule any of them. Most steps read or change fields
 * of the shared AppIntroActivity, such as its fragment, launchers, remote activation values and
 * timeout runnable. Several steps hand on to further tasks, such as BackgroundTask step 22 or
 * AnimationEndHandler kind 14. The steps cover navigation, button styling, backup restore pickers,
 * remote activation import, an overlay fade-out and a check of whether playlists exist.
 */
package app.onboarding.tasks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dao.AnimationEndHandler;
import app.epg.BackgroundTask;
import app.theme.ThemeColors;
import app.util.AppUtils;
import app.util.BackupEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

// Runs one of the intro screen's actions, selected by step.
public final class AppIntroTask implements Runnable {
    public final int step;

    public final AppIntroActivity activity;

    public AppIntroTask(AppIntroActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ObjectAnimator scaleYAnimator = null;
        final AppIntroActivity activity = this.activity;
        switch (step) {
            case 0:
                // Skips the MAC update silently if the activity is finishing or already destroyed,
                // so a closing screen is never touched.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.updateRemoteActivationMac();
                }
                break;
            case 1:
                activity.analyticsTracker.trackOnboardingCompleted();

                final Intent intent = new Intent(activity, FilmsActivity.class);
                activity.startActivity(intent);
                // The transition override is called after startActivity and finish, so the fade
                // applies to this switch of screens.
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 2:
                if (activity.connectionMenuFragment != null) {
                    activity.connectionMenuFragment.showCloudSyncSection();
                }
                break;
            case 3:
                try {
                    // The first choice for picking a backup file is the document launcher with the
                    // activity's MIME type list. Only ActivityNotFoundException triggers the
                    // fallback chain below.
                    activity.qrScanLauncher.launch(activity.supportedMimeTypes);
                } catch (final ActivityNotFoundException e) {
                    // Fall back to a GET_CONTENT picker, then to the in-app list of backups.
                    Log.w("AppIntroActivity", "[RESTORE] Document picker unavailable", e);
                    final Intent fallbackIntent = new Intent("android.intent.action.GET_CONTENT");
                    fallbackIntent.setType("*/*");
                    fallbackIntent.addCategory("android.intent.category.OPENABLE");

                    boolean handled = false;
                    final PackageManager pm = activity.getPackageManager();
                    if (pm != null) {
                        try {
                            // If querying the package manager throws, resolveActivity serves as a
                            // second probe. With no package manager, handled stays false and the
                            // picker is skipped.
                            handled = !pm.queryIntentActivities(fallbackIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
                        } catch (final Exception queryError) {
                            handled = fallbackIntent.resolveActivity(pm) != null;
                        }
                    }

                    boolean launched = false;
                    if (handled) {
                        try {
                            activity.galleryPickerLauncher.launch("*/*");
                            launched = true;
                        } catch (final ActivityNotFoundException launchError) {
                            Log.w("AppIntroActivity", "[RESTORE] GetContent picker unavailable", launchError);
                        }
                    }

                    // Last resort when no picker could be launched: show the app's own list of
                    // backups, or a toast naming the Downloads path if there are no backups.
                    if (!launched) {
                        // The return value is discarded. The platform creates the app-specific
                        // external files directory during this call if it is missing, before the
                        // backups are listed.
                        activity.getExternalFilesDir(null);
                        final ArrayList<BackupEntry> backups = AppUtils.listBackupFiles(activity);
                        boolean displayed = false;
                        if (!backups.isEmpty()) {
                            // names is parallel to backups, so entry i of names belongs to
                            // backups.get(i). BackgroundTask step 22 receives both.
                            final String[] names = new String[backups.size()];
                            for (int i = 0; i < backups.size(); i++) {
                                names[i] = backups.get(i).name;
                            }
                            activity.runOnUiThread(new BackgroundTask(activity, names, backups, 22));
                            displayed = true;
                        }
                        if (!displayed) {
                            final File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            final String path = downloadsDir.getAbsolutePath();
                            final String message = activity.getString(R.string.restore_no_picker_available, path);
                            final Toast toast = AppUtils.makeCustomToast(activity, message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
                break;
            case 4:
                // Steps 4 and 5 tint the AppIntro library's next and done buttons with the accent
                // colour and make them focusable, so key navigation can reach them. The done
                // button is then hidden.
                final View nextButton = activity.findViewById(com.github.appintro.R.id.next);
                if (nextButton != null) {
                    nextButton.setBackgroundTintList(ThemeColors.resolveColorStateList(R.color.colorAccent, activity));
                    nextButton.setFocusable(true);
                    nextButton.setFocusableInTouchMode(true);
                }
                break;
            case 5:
                final View doneButton = activity.findViewById(com.github.appintro.R.id.done);
                if (doneButton != null) {
                    doneButton.setBackgroundTintList(ThemeColors.resolveColorStateList(R.color.colorAccent, activity));
                    doneButton.setFocusable(true);
                    doneButton.setFocusableInTouchMode(true);
                    doneButton.setVisibility(View.GONE);
                }
                break;
            case 6:
                // Hides the skip button. Nothing happens if the layout has no such view.
                final View skipButton = activity.findViewById(com.github.appintro.R.id.skip);
                if (skipButton != null) {
                    skipButton.setVisibility(View.GONE);
                }
                break;
            case 7:
                // Both branches clear timeoutRunnable, so the pending timeout is dropped even when
                // the activity is already gone. Only a live activity shows the premium dialog and
                // the sync error.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.dismissLoadingDialog();
                    activity.showPremiumRequiredDialog();
                    if (activity.connectionMenuFragment != null) {
                        activity.connectionMenuFragment.showSyncStatus(activity.getString(R.string.cloud_sync_error_not_premium), false);
                    }
                    activity.timeoutRunnable = null;
                } else {
                    activity.timeoutRunnable = null;
                }
                break;
            case 8:
                activity.hideLoadingModal();
                AppUtils.makeToast(activity, R.string.restore_failed, android.widget.Toast.LENGTH_LONG).show();
                break;
            case 9:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                try {
                    final String sourceType;
                    // Source type normalisation, traced: " Xtream-API " trims and lowercases to
                    // "xtream-api", which contains "xtream". "ID" and "Credentials" also map to
                    // xtream. Any other value, and null, falls to m3u.
                    if (activity.remoteActivationSourceType != null) {
                        final String normalizedSource = activity.remoteActivationSourceType
                                .trim()
                                .toLowerCase(Locale.ROOT);
                        if (normalizedSource.contains("xtream") ||
                                "id".equals(normalizedSource) ||
                                "credentials".equals(normalizedSource)) {
                            sourceType = "xtream";
                        } else {
                            sourceType = "m3u";
                        }
                    } else {
                        sourceType = "m3u";
                    }

                    // epg is computed once and passed to whichever import path runs.
                    final String epg = AppIntroActivity.trimToNull(activity.remoteActivationEpgUrl);

                    if ("xtream".equals(sourceType)) {
                        // An explicit xtream source needs all three of server URL, username and
                        // password. If any is empty, the import stops with a failure ack and the
                        // M3U URL is never tried.
                        if (TextUtils.isEmpty(activity.remoteActivationServerUrl)
                                || TextUtils.isEmpty(activity.remoteActivationUsername)
                                || TextUtils.isEmpty(activity.remoteActivationPassword)) {
                            Log.w("AppIntroActivity", "Remote activation payload invalid for xtream import");
                            activity.sendRemoteActivationAck("Missing Xtream credentials in remote payload.", false);

                            return;
                        }
                        Log.d("AppIntroActivity", "Remote activation import started (xtream)");
                        activity.connectXtream(activity.remoteActivationServerUrl,
                                activity.remoteActivationUsername,
                                activity.remoteActivationPassword,
                                epg, false);

                        return;
                    }

                    // For the m3u type, the M3U URL wins. Without it, complete Xtream credentials
                    // are still used as a fallback. The payload is reported incomplete only when
                    // both are missing.
                    if (!TextUtils.isEmpty(activity.remoteActivationM3uUrl)) {
                        Log.d("AppIntroActivity", "Remote activation import started (m3u)");
                        activity.processUrlConnection(activity.remoteActivationM3uUrl, epg);

                        return;
                    }

                    if (!TextUtils.isEmpty(activity.remoteActivationServerUrl)
                            && !TextUtils.isEmpty(activity.remoteActivationUsername)
                            && !TextUtils.isEmpty(activity.remoteActivationPassword)) {
                        Log.d("AppIntroActivity", "Remote activation import started (xtream fallback)");
                        activity.connectXtream(activity.remoteActivationServerUrl,
                                activity.remoteActivationUsername,
                                activity.remoteActivationPassword,
                                epg, false);

                        return;
                    }

                    Log.w("AppIntroActivity", "Remote activation payload is incomplete, unable to auto-import.");
                    activity.sendRemoteActivationAck("Remote payload is incomplete.", false);

                } catch (final Exception error) {
                    // Any exception while starting the import is reported back through the ack
                    // with its message, which may be null.
                    Log.e("AppIntroActivity", "Unable to start remote activation import from intent", error);
                    activity.sendRemoteActivationAck(error.getMessage(), false);
                }
                break;
            case 10:
                // The fade runs only when the slide container exists and is visible. Otherwise
                // this step does nothing and no end handler is attached.
                if (activity.slideContainer != null && activity.slideContainer.getVisibility() == View.VISIBLE) {
                    if (activity.fadeAnimator != null) {
                        // Cancelling the running fade stops two animations from driving the
                        // container's alpha at once.
                        activity.fadeAnimator.cancel();
                    }

                    final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(
                            activity.slideContainer,
                            View.ALPHA, 1.0f, 0.0f);
                    fadeOut.setDuration(200);

                    final ObjectAnimator scaleXAnimator;
                    if (activity.progressOverlay != null) {
                        scaleXAnimator = ObjectAnimator.ofFloat(
                                activity.progressOverlay,
                                View.SCALE_X, 1f, 0.98f);
                    } else {
                        scaleXAnimator = null;
                    }

                    if (activity.progressOverlay != null) {
                        // scaleYAnimator is declared at the top of run and stays null unless the
                        // overlay exists, matching scaleXAnimator.
                        scaleYAnimator = ObjectAnimator.ofFloat(
                                activity.progressOverlay,
                                View.SCALE_Y, 1f, 0.98f);
                    }

                    final AnimatorSet overlayFadeOut = new AnimatorSet();
                    final java.util.ArrayList<Animator> overlayAnimators = new java.util.ArrayList<>();
                    overlayAnimators.add(fadeOut);
                    if (scaleXAnimator != null) {
                        scaleXAnimator.setDuration(200);
                        overlayAnimators.add(scaleXAnimator);
                    }
                    if (scaleYAnimator != null) {
                        scaleYAnimator.setDuration(200);
                        overlayAnimators.add(scaleYAnimator);
                    }
                    // All parts run together for 200 ms. Alpha goes from 1 to 0 on the container
                    // and, when the overlay exists, scale goes from 1 to 0.98 on both axes.
                    overlayFadeOut.playTogether(overlayAnimators);

                    // AnimationEndHandler kind 14 is attached before start, so the end of the set
                    // is not missed.
                    overlayFadeOut.addListener(new AnimationEndHandler(activity, 14));

                    overlayFadeOut.start();
                }
                break;
            case 11:
                Log.d("AppIntroActivity", "========== QR ERROR DIALOG OK CLICKED ==========");
                activity.reactivateQrListener();

                break;
            case 12:
                // Failures while building or showing the toast are swallowed, so this step cannot
                // throw out of the posted Runnable.
                try {
                    final Toast toast = AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_epg_custom_url_failed), Toast.LENGTH_LONG);
                    toast.show();
                } catch (final Exception e) {
                }
                break;
            case 13:
                activity.navigateToNextScreen();
                break;
            default:
                // Records whether the database already holds playlists.
                try {
                    // Every successful check writes database_last_check. database_populated is
                    // only ever set to true here and never reset, so an earlier true survives a
                    // later empty count. Example: a count of 3 writes both keys, and a count of 0
                    // writes only the timestamp.
                    final int count = AppDatabase.getInstance(activity).playlistDao().countAll();

                    final SharedPreferences.Editor editor = activity.getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE).edit();
                    editor.putLong("database_last_check", System.currentTimeMillis());
                    final boolean populated = count > 0;

                    if (populated) {
                        editor.putBoolean("database_populated", true);
                    }
                    // apply saves asynchronously, so the preference write does not wait on
                    // storage.
                    editor.apply();

                    if (populated) {
                        Log.d("OnboardingPreferences", "Database check (async): playlists found=" + count);
                    } else {
                        Log.d("OnboardingPreferences", "Database check (async): database still empty");
                    }

                } catch (final Exception e) {
                    // If countAll throws, the editor is never created, so neither key is written
                    // for this check.
                    Log.w("OnboardingPreferences", "Async playlist count failed", e);
                }
                break;

        }
    }
}
