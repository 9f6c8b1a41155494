/*
 * Shows the installed app version, looks up newer releases on the Play Store page and the GitHub
 * latest-release API, and downloads and installs a release APK. Network work happens in
 * fetchUpdateInfo and downloadApk, which block and so belong on the two single-thread executors.
 * copyWithProgress posts download percentages back to the UI thread while bytes are written. On
 * Android Q and later the APK goes into MediaStore Downloads as a pending entry; on older versions
 * it is written as a file and exposed through FileProvider. launchApkInstaller then hands the
 * resulting Uri to the system installer, and onDestroy shuts both executors down.
 */
package com.albevo.wave_iptv;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import update.ReleaseInfo;

import app.epg.AppHelpers;
import app.epg.AppVersionClickListener;
import app.epg.ItemState;
import app.epg.Version;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.remotesync.HashUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppPreferences;
import app.util.AppUtils;

public class AppVersionFragment extends Fragment {
    private static final String TAG = "AppVersionFragment";

    /**
     * Constant switch read in onCreateView and fetchUpdateInfo; when false, the GitHub views are
     * hidden and no release request is made.
     */
    public final boolean githubEnabled = true;

    public TextView currentVersionText;
    public TextView playStoreVersionText;
    public TextView githubVersionText;
    public TextView updateStatusText;
    public TextView diagnosticsTitleText;
    public TextView diagnosticsNoteText;
    public TextView diagnosticsReportText;
    public TextView diagnosticsQrCaptionText;
    public ProgressBar updateProgressBar;
    public ImageView diagnosticsQrImage;
    public Button checkUpdatesButton;
    public Button playStoreButton;
    public Button downloadApkButton;
    public Button openInstallSettingsButton;
    public Button refreshDiagnosticsButton;
    public Button copyDiagnosticsButton;
    /**
     * Each executor runs one task at a time in submission order, so two checks never overlap and a
     * running download does not hold up a check.
     */
    public final ExecutorService checkExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Typed as the values returned by fetchUpdateInfo and downloadApk.
     */
    public ItemState updateCheckResult;
    public AppPreferences apkDownloadResult;
    /**
     * Volatile so a value written on a worker thread is seen by the UI thread without extra
     * locking.
     */
    public volatile boolean isChecking = false;
    public volatile boolean isDownloading = false;
    public String currentVersionName = "";
    /**
     * Stays 0.0.0 until onCreateView reads the package info, and also whenever that lookup fails.
     */
    public Version currentVersionInfo = new Version(new int[]{0, 0, 0});

    /**
     * Blocks on the network, so it must run off the main thread. It reads the whole page into one
     * string and returns the cleaned version, or null when neither pattern matches; HTTP errors
     * surface as IOException from getInputStream.
     */
    public static String fetchPlayStoreVersion(String packageName) throws IOException {
        String url = AppHelpers.concat3("https://play.google.com/store/apps/details?id=", packageName, "&hl=en&gl=US");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Mobile Safari/537.36");
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try (InputStream input = new BufferedInputStream(connection.getInputStream());
             BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators; the patterns allow whitespace around the
            // separators, so they still match across the joins.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String html = sb.toString();

            // First tries the HTML attribute form, for example softwareVersion" content="1.2.3"
            // which yields "1.2.3".
            Matcher matcher = Pattern.compile("softwareVersion\"\\s*content=\"([^\"]+)\"").matcher(html);
            if (matcher.find()) {
                return cleanVersionString(matcher.group(1));
            }

            // Falls back to the JSON form, for example "softwareVersion": "1.2.3".
            matcher = Pattern.compile("softwareVersion\"\\s*:\\s*\"([^\"]+)\"").matcher(html);
            return matcher.find() ? cleanVersionString(matcher.group(1)) : null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Null and empty input are returned unchanged. The longer tokens are removed before the single
     * letters, because removing "v" first would turn "Version 2.0" into "ersion 2.0". "Version
     * 2.3.1" becomes "2.3.1" after trim, and "v1.4.0" becomes "1.4.0". Every v or V is removed
     * wherever it occurs, so "beta-v2" becomes "beta-2".
     */
    public static String cleanVersionString(String version) {
        if (TextUtils.isEmpty(version)) return version;
        return version.replace("Version", "")
                .replace("version", "")
                .replace("v.", "")
                .replace("V.", "")
                .replace("v", "")
                .replace("V", "")
                .trim();
    }

    /**
     * totalSize is the announced content length; when it is zero or negative (getContentLength
     * returns -1 when the length is unknown) bytes are still copied but no progress is posted.
     */
    public final void copyWithProgress(BufferedInputStream input, OutputStream output, int totalSize) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
            // total is a long so that total * 100 cannot overflow. A 30 MB file already gives
            // about 3,000,000,000, which is more than an int holds.
            total += count;
            if (totalSize > 0) {
                // Example: 4,096,000 of 8,192,000 bytes gives 50. The cap to 100 covers servers
                // that send more bytes than they announced.
                int progress = (int) (total * 100 / totalSize);
                progress = Math.min(progress, 100);
                // The update is posted only while the fragment is attached, because
                // requireActivity throws otherwise.
                if (isAdded()) {
                    int finalProgress = progress;
                    requireActivity().runOnUiThread(new androidx.media3.exoplayer.audio.b_2(this, finalProgress, 2));
                }
            }
        }
        output.flush();
    }

    /**
     * Blocking call that returns the APK location in the shared Downloads folder. It throws
     * IllegalStateException for a missing redirect target or an HTTP status of 400 or higher, and
     * IOException for storage failures.
     */
    public final AppPreferences downloadApk(Context context, String downloadUrl, String versionName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.setRequestProperty("User-Agent", "WaveIPTV-Updater");
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(15_000);

        // Runs of characters outside letters, digits, dot, underscore and hyphen become one
        // underscore. For example "2.1 beta/3" gives "wave-iptv-2.1_beta_3.apk".
        String safeName = versionName.replaceAll("[^0-9A-Za-z._-]+", "_");
        String fileName = AppHelpers.concat3("wave-iptv-", safeName, ".apk");

        int responseCode = connection.getResponseCode();
        // A 3xx that still reaches here is followed by hand: the method recurses with the Location
        // header, and each hop opens a new connection.
        if (responseCode >= 300 && responseCode < 400) {
            String redirectUrl = connection.getHeaderField("Location");
            connection.disconnect();
            if (TextUtils.isEmpty(redirectUrl)) {
                throw new IllegalStateException("Redirection GitHub invalide");
            }
            return downloadApk(context, redirectUrl, versionName);
        }
        if (responseCode >= 400) {
            connection.disconnect();
            throw new IllegalStateException("Téléchargement refusé, code HTTP " + responseCode);
        }

        // May be -1 when the server sends no length; copyWithProgress then skips progress.
        int totalSize = connection.getContentLength();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Nettoyage préalable
            try {
                // Removes any earlier entry with the same display name so the new insert can reuse
                // that name.
                context.getContentResolver().delete(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        "_display_name=?",
                        new String[]{fileName});
            } catch (Exception e) {
                Log.w(TAG, "Impossible de nettoyer l'APK public existant", e);
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            values.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive");
            // While IS_PENDING is 1, other apps do not see the entry; it is cleared only after the
            // copy succeeds.
            values.put(MediaStore.Downloads.IS_PENDING, 1);
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

            Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("Unable to create APK entry in Downloads");
            }
            try (BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
                 OutputStream output = context.getContentResolver().openOutputStream(uri, "w")) {
                if (output == null) {
                    throw new IOException("Unable to open APK destination");
                }
                copyWithProgress(input, output, totalSize);
            } catch (Exception e) {
                // On any copy failure, the partial entry is deleted before the original exception
                // is rethrown, so no truncated APK stays listed.
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception cleanupException) {
                    // ignore
                }
                throw e;
            } finally {
                connection.disconnect();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    ContentValues publishedValues = new ContentValues();
                    publishedValues.put(MediaStore.Downloads.IS_PENDING, 0);
                    context.getContentResolver().update(uri, publishedValues, null, null);
                } catch (Exception e) {
                    Log.w(TAG, "Impossible de finaliser l'APK public", e);
                }
            }

            // On this path only the content Uri is returned, because there is no File.
            return new AppPreferences(uri, null, false, 11);
        } else {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (downloadsDir == null) {
                connection.disconnect();
                throw new IOException("Downloads directory unavailable");
            }
            if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
                connection.disconnect();
                throw new IOException("Unable to create Downloads directory");
            }
            File outputFile = new File(downloadsDir, fileName);
            // A stale file that cannot be deleted is only logged; FileOutputStream then overwrites
            // it.
            if (outputFile.exists() && !outputFile.delete()) {
                Log.w(TAG, "Impossible de supprimer l'APK public existant avant nouveau tÃ©lÃ©chargement");
            }
            try (BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
                 OutputStream output = new FileOutputStream(outputFile)) {
                copyWithProgress(input, output, totalSize);
            } catch (Exception e) {
                // A partly written file is removed on failure before the exception is rethrown.
                if (outputFile.exists() && !outputFile.delete()) {
                    Log.w(TAG, "Impossible de supprimer l'APK public incomplet");
                }
                throw e;
            } finally {
                connection.disconnect();
            }
            // FileProvider needs a provider declared with this authority; without one,
            // getUriForFile throws IllegalArgumentException.
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
            return new AppPreferences(apkUri, outputFile, false, 11);
        }
    }

    /**
     * Does nothing for a null result or a detached fragment. download.data must hold the Uri
     * produced by downloadApk.
     */
    public final void launchApkInstaller(AppPreferences download) {
        if (download == null || getContext() == null) {
            return;
        }
        Context context = requireContext();
        // Without the install-unknown-apps permission, it shows the settings button and stops, so
        // the user must grant the permission and start the install again.
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            setUpdateStatus(getString(R.string.app_version_install_permission));
            openInstallSettingsButton.setVisibility(View.VISIBLE);
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        installIntent.setData((Uri) download.data);
        // The read grant lets the installer open the content Uri, whether it came from MediaStore
        // or FileProvider.
        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        installIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getPackageName());
        try {
            startActivity(installIntent);
        } catch (ActivityNotFoundException e) {
            Context ctx = getContext();
            if (ctx != null) {
                AppUtils.makeToast(ctx, R.string.app_version_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public AppVersionFragment() {
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // All views are looked up here, so every method that touches them must run after
        // onCreateView.
        View rootView = inflater.inflate(R.layout.fragment_app_version, container, false);

        currentVersionText = rootView.findViewById(R.id.tvCurrentVersion);
        playStoreVersionText = rootView.findViewById(R.id.tvPlayStoreVersion);
        githubVersionText = rootView.findViewById(R.id.tvGithubVersion);
        updateStatusText = rootView.findViewById(R.id.tvUpdateStatus);
        diagnosticsTitleText = rootView.findViewById(R.id.tvDiagnosticsTitle);
        diagnosticsNoteText = rootView.findViewById(R.id.tvDiagnosticsNote);
        diagnosticsReportText = rootView.findViewById(R.id.tvDiagnosticsReport);
        diagnosticsQrCaptionText = rootView.findViewById(R.id.tvDiagnosticsQrCaption);
        updateProgressBar = rootView.findViewById(R.id.progressUpdate);
        diagnosticsQrImage = rootView.findViewById(R.id.ivDiagnosticsQr);
        checkUpdatesButton = rootView.findViewById(R.id.btnCheckUpdates);
        playStoreButton = rootView.findViewById(R.id.btnPlayStore);
        downloadApkButton = rootView.findViewById(R.id.btnDownloadApk);
        openInstallSettingsButton = rootView.findViewById(R.id.btnOpenInstallSettings);
        refreshDiagnosticsButton = rootView.findViewById(R.id.btnRefreshDiagnostics);
        copyDiagnosticsButton = rootView.findViewById(R.id.btnCopyDiagnostics);

        // Hide GitHub-specific elements when the feature is disabled.
        if (!githubEnabled) {
            githubVersionText.setVisibility(View.GONE);
            downloadApkButton.setVisibility(View.GONE);
            openInstallSettingsButton.setVisibility(View.GONE);
        }

        // The diagnostics section is always hidden on this screen.
        if (diagnosticsTitleText != null) {
            diagnosticsTitleText.setVisibility(View.GONE);
        }
        if (diagnosticsNoteText != null) {
            diagnosticsNoteText.setVisibility(View.GONE);
        }
        if (diagnosticsReportText != null) {
            diagnosticsReportText.setVisibility(View.GONE);
        }
        if (diagnosticsQrCaptionText != null) {
            diagnosticsQrCaptionText.setVisibility(View.GONE);
        }
        if (diagnosticsQrImage != null) {
            diagnosticsQrImage.setImageDrawable(null);
            diagnosticsQrImage.setVisibility(View.GONE);
        }
        if (refreshDiagnosticsButton != null) {
            refreshDiagnosticsButton.setVisibility(View.GONE);
        }
        if (copyDiagnosticsButton != null) {
            copyDiagnosticsButton.setVisibility(View.GONE);
        }

        Context context = getContext();
        String unknownLatestVersion = getString(R.string.app_version_latest_unknown);
        if (context != null) {
            try {
                // versionName can be null; in that case the "unknown" label is shown and also
                // passed to Version.parse.
                String pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (pkg == null) pkg = unknownLatestVersion;

                currentVersionName = pkg;
                currentVersionInfo = Version.parse(currentVersionName);
            } catch (PackageManager.NameNotFoundException e) {
                currentVersionName = unknownLatestVersion;
                currentVersionInfo = new Version(new int[]{0, 0, 0});
            }
        } else {
            currentVersionName = unknownLatestVersion;
            currentVersionInfo = new Version(new int[]{0, 0, 0});
        }

        // Both source lines start as "unknown" until a check fills them in.
        currentVersionText.setText(getString(R.string.app_version_current, currentVersionName));
        playStoreVersionText.setText(getString(R.string.app_version_source_play_store, unknownLatestVersion));
        if (githubEnabled) {
            githubVersionText.setText(getString(R.string.app_version_source_github, unknownLatestVersion));
        }
        updateStatusText.setText("");

        // The index passed to each listener tells it which button was pressed: check, Play Store,
        // download and install settings.
        checkUpdatesButton.setOnClickListener(new AppVersionClickListener(this, 0));
        playStoreButton.setOnClickListener(new AppVersionClickListener(this, 1));
        downloadApkButton.setOnClickListener(new AppVersionClickListener(this, 2));
        openInstallSettingsButton.setOnClickListener(new AppVersionClickListener(this, 3));
        return rootView;
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts running tasks and rejects new ones, so this instance cannot start
        // more checks or downloads after it is destroyed.
        downloadExecutor.shutdownNow();
        checkExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Blocks on the network and must run off the main thread. Play Store failures are logged and
     * leave those fields null, while GitHub failures propagate as IOException or JSONException.
     */
    public final ItemState fetchUpdateInfo(Context context) throws IOException, JSONException {
        boolean isPlayStoreAvailable = false;
        try {
            // Store availability is decided only by whether the com.android.vending package is
            // installed; the page is fetched only if it is.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            isPlayStoreAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Play Store not available
        }

        String playStoreVersion = null;
        Version playStoreVersionInfo = null;
        if (isPlayStoreAvailable) {
            try {
                playStoreVersion = fetchPlayStoreVersion(context.getPackageName());
                playStoreVersionInfo = Version.parse(playStoreVersion);
            } catch (Exception e) {
                Log.w(TAG, "Impossible de récupérer la version Play Store", e);
                playStoreVersion = null;
                playStoreVersionInfo = null;
            }
        }

        String githubTag = null;
        Version githubVersionInfo = null;
        ReleaseInfo releaseInfo = null;
        if (githubEnabled) {
            String repo = context.getString(R.string.app_version_github_repo);
            releaseInfo = null;
            if (!TextUtils.isEmpty(repo)) {
                String apiUrl = AppHelpers.concat3(System.getProperty("wave.releases.url", "https://api.github.com") + "/repos/", repo, "/releases/latest");
                HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
                connection.setRequestProperty("Accept", "application/vnd.github+json");
                connection.setRequestProperty("User-Agent", "WaveIPTV-UpdateChecker");
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);

                try (BufferedInputStream buffered = new BufferedInputStream(connection.getInputStream());
                     BufferedReader reader = new BufferedReader(new InputStreamReader(buffered, StandardCharsets.UTF_8))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    JSONObject jsonObject = new JSONObject(response.toString());
                    String tagName = jsonObject.optString("tag_name");
                    String releaseName = jsonObject.optString("name");
                    // The release name is preferred and the tag is used only when the name is
                    // empty, so a release named "v2.0" with tag "2.0.0-rc" is labelled "2.0".
                    String versionLabel = !TextUtils.isEmpty(releaseName) ? releaseName : tagName;
                    if (!TextUtils.isEmpty(versionLabel)) {
                        versionLabel = cleanVersionString(versionLabel);
                    }

                    String apkUrl = null;
                    JSONArray assets = jsonObject.optJSONArray("assets");
                    if (assets != null) {
                        // Takes the first asset whose URL ends in .apk or whose content type is
                        // the APK MIME type; later matches are ignored, and apkUrl stays null when
                        // none match.
                        for (int i = 0; i < assets.length(); i++) {
                            JSONObject asset = assets.optJSONObject(i);
                            if (asset == null) continue;
                            String downloadUrl = asset.optString("browser_download_url");
                            String contentType = asset.optString("content_type");
                            if (!TextUtils.isEmpty(downloadUrl)
                                    && (downloadUrl.endsWith(".apk")
                                    || "application/vnd.android.package-archive".equalsIgnoreCase(contentType))) {
                                apkUrl = downloadUrl;
                                break;
                            }
                        }
                    }
                    releaseInfo = new ReleaseInfo(versionLabel, apkUrl);
                } finally {
                    connection.disconnect();
                }
            }

            githubTag = (releaseInfo != null) ? releaseInfo.version : null;
            githubVersionInfo = (releaseInfo != null) ? Version.parse(releaseInfo.version) : null;
        }

        String downloadUrl = (releaseInfo != null) ? releaseInfo.apkUrl : null;
        // Mapping: selected means the Play Store is installed, name and extra hold the Play Store
        // text and its parsed version, subtitle and tag hold the GitHub text and its parsed
        // version, and payload holds the APK URL.
        ItemState updateInfo = new ItemState();
        updateInfo.selected = isPlayStoreAvailable;
        updateInfo.name = playStoreVersion;
        updateInfo.extra = playStoreVersionInfo;
        updateInfo.subtitle = githubTag;
        updateInfo.tag = githubVersionInfo;
        updateInfo.payload = downloadUrl;
        return updateInfo;
    }

    /**
     * Touches the view directly, so it must be called on the UI thread. Indeterminate mode resets
     * the bar to 0 so an old percentage does not show through.
     */
    public final void updateProgress(int progress, boolean visible, boolean isIndeterminate) {
        updateProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateProgressBar.setIndeterminate(isIndeterminate);
        if (!isIndeterminate) {
            updateProgressBar.setProgress(progress);
        } else {
            updateProgressBar.setProgress(0);
        }
    }

    public final void setUpdateStatus(String text) {
        updateStatusText.setText(text);
    }
}
