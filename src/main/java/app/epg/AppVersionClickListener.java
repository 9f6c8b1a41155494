/*
 * Handles four kinds of click on the app-version screen, chosen by the action given at
 * construction: start an update check, open this app's store listing, download or reuse an update
 * package, or open the system page for installing unknown apps. The branches read and write state
 * held on the fragment: the isChecking and isDownloading flags, the last check result and the last
 * download result. Long work goes to the fragment's checkExecutor, not to the click itself. The
 * check and download branches set their busy flag and disable their button before submitting work,
 * and nothing here clears them again.
 */
package app.epg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.AppVersionFragment;
import com.albevo.wave_iptv.R;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.io.File;
import java.io.InputStream;

public final class AppVersionClickListener implements View.OnClickListener {
    /**
     * Branch selector: 0 checks for updates, 1 opens the store listing, 2 downloads, and any other
     * value opens the install-permission settings.
     */
    public final int action;
    public final AppVersionFragment fragment;

    public AppVersionClickListener(AppVersionFragment appVersionFragment, int action) {
        this.action = action;
        this.fragment = appVersionFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppVersionFragment appVersionFragment = this.fragment;
                // A click while a check is running, or while the fragment is detached, does
                // nothing; without the isChecking guard, repeated clicks would queue several
                // checks on the executor.
                if (appVersionFragment.isChecking || appVersionFragment.getContext() == null) {
                    return;
                }
                appVersionFragment.isChecking = true;
                appVersionFragment.checkUpdatesButton.setEnabled(false);
                appVersionFragment.setUpdateStatus(appVersionFragment.getString(R.string.app_version_checking));
                // The progress display is only touched when no download owns it, so a running
                // download's progress is not overwritten by the check.
                if (!appVersionFragment.isDownloading) {
                    appVersionFragment.updateProgress(0, true, true);
                }
                // The application context is passed rather than the fragment's, so the queued task
                // does not depend on the fragment staying attached.
                appVersionFragment.checkExecutor.submit(new ContextTask(appVersionFragment, appVersionFragment.requireContext().getApplicationContext(), 5));
                return;
            case 1:
                AppVersionFragment appVersionFragment2 = this.fragment;
                if (appVersionFragment2.getContext() != null) {
                    String packageName = appVersionFragment2.requireContext().getPackageName();
                    // The market scheme together with setPackage targets only the store app; if
                    // that app is missing, startActivity throws ActivityNotFoundException and the
                    // web page is tried next.
                    Uri build = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent("android.intent.action.VIEW", build);
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        appVersionFragment2.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // No Play Store app: fall back to the web page
                        Uri build2 = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                        Intent intent2 = new Intent("android.intent.action.VIEW", build2);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            appVersionFragment2.startActivity(intent2);
                            return;
                        } catch (ActivityNotFoundException e2) {
                            // If both targets fail, an error toast is shown, but only while the
                            // fragment still has a context.
                            Context context = appVersionFragment2.getContext();
                            if (context != null) {
                                AppUtils.makeToast(context, R.string.app_version_error, 0).show();
                                return;
                            }
                            return;
                        }
                    }
                }
                return;
            case 2:
                AppVersionFragment appVersionFragment3 = this.fragment;
                // A detached fragment, a disabled githubEnabled flag or a running download makes
                // the click do nothing, so a second click cannot start a parallel download.
                if (appVersionFragment3.getContext() == null || !appVersionFragment3.githubEnabled || appVersionFragment3.isDownloading) {
                    return;
                }
                ItemState itemState = appVersionFragment3.updateCheckResult;
                // A download needs a check result whose payload is a non-empty string; the payload
                // becomes the download source, and without it the error toast below is shown.
                if (itemState != null && !TextUtils.isEmpty((String) itemState.payload)) {
                    AppPreferences appPreferences = appVersionFragment3.apkDownloadResult;
                    if (appPreferences != null) {
                        // Reuse an already downloaded package if it is still readable
                        Context requireContext = appVersionFragment3.requireContext();
                        // A previous download is described either by a File in extra or by a
                        // content Uri in value. A file counts if it exists, and a Uri counts if
                        // the content resolver can open a stream for it; any exception counts as
                        // missing, which falls through to a fresh download.
                        File file = (File) appPreferences.extra;
                        boolean exists;
                        if (file != null) {
                            exists = file.exists();
                        } else {
                            try {
                                InputStream openInputStream = requireContext.getContentResolver().openInputStream((Uri) appPreferences.value);
                                boolean opened = openInputStream != null;
                                if (openInputStream != null) {
                                    openInputStream.close();
                                }
                                exists = opened;
                            } catch (Exception e) {
                                exists = false;
                            }
                        }
                        if (exists) {
                            appVersionFragment3.launchApkInstaller(appVersionFragment3.apkDownloadResult);
                            return;
                        }
                    }
                    // The busy flag and the disabled button are set before submitting, so later
                    // clicks stop at the isDownloading guard above; the status text starts at 0
                    // percent.
                    appVersionFragment3.isDownloading = true;
                    appVersionFragment3.downloadApkButton.setEnabled(false);
                    appVersionFragment3.setUpdateStatus(appVersionFragment3.getString(R.string.app_version_download_progress, 0));
                    appVersionFragment3.updateProgress(0, true, false);
                    Context applicationContext = appVersionFragment3.requireContext().getApplicationContext();
                    ItemState itemState2 = appVersionFragment3.updateCheckResult;
                    String str = (String) itemState2.payload;
                    // An empty subtitle is replaced by "latest", so for example "" becomes
                    // "latest", while "2.1" is passed unchanged.
                    String str2 = !TextUtils.isEmpty(itemState2.subtitle) ? appVersionFragment3.updateCheckResult.subtitle : "latest";
                    appVersionFragment3.checkExecutor.submit(new androidx.media3.exoplayer.audio.i_2(3, appVersionFragment3, applicationContext, str, str2));
                    return;
                }
                Context context2 = appVersionFragment3.getContext();
                if (context2 != null) {
                    AppUtils.makeToast(context2, R.string.app_version_error, 0).show();
                    return;
                }
                return;
            default:
                AppVersionFragment appVersionFragment4 = this.fragment;
                if (appVersionFragment4.getContext() != null) {
                    // The settings page is opened for this package's own URI, built from the
                    // context's package name.
                    appVersionFragment4.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + appVersionFragment4.requireContext().getPackageName())));
                    return;
                }
                return;
        }
    }
}
