/*
 * Acts on a URL from a QR scan inside M3ULoadingActivity. Mode 0 only shows a long toast naming
 * the URL. Other modes swap the main card for the loading modal, record the attempt, create an
 * M3uLoadTask and start it with one PlaylistInfo. Xtream URLs are parsed into host, username and
 * password and turned into a playlist URL; any other URL is loaded as given. An empty URL is
 * recorded as a failure and toasted, with no change to the screen.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.XtreamUrls;
import app.xtream.LoginResult;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;

/**
 * Handles a URL received from a QR code. Mode 0 reports that reading the QR code failed;
 * any other mode starts loading the playlist the URL points to, either as Xtream or as plain M3U.
 */
public final class QrUrlLoadTask implements Runnable {
    public final M3ULoadingActivity activity;
    public final String url;
    public final int mode;

    public QrUrlLoadTask(M3ULoadingActivity activity, String url, int mode) {
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                M3ULoadingActivity a = activity;
                AppUtils.makeToast(a, a.getString(R.string.error_qr_code_failed, new Object[]{url}), Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                M3ULoadingActivity a = activity;
                String u = url;
                // Each break inside this branch leaves the whole switch, so the failure lines at
                // the end run only for an empty URL.
                if (!u.isEmpty()) {
                    Log.d("FadeMove", "Starting loading from QR URL");

                    View mainCard = a.findViewById(R.id.mainCard);
                    View loadingModal = a.findViewById(R.id.loadingModal);
                    mainCard.setVisibility(View.GONE);
                    loadingModal.setVisibility(View.VISIBLE);
                    a.analytics.trackConnectionAttempt("qr");

                    ProgressBar pb = a.findViewById(R.id.progressBar);
                    TextView lm = a.findViewById(R.id.loadingMessage);

                    View b = a.stopButton;
                    // The stop button is optional; only when it exists is it shown and
                    // M3ULoadingTask mode 6 posted to it.
                    if (b != null) {
                        b.setVisibility(View.VISIBLE);
                        a.stopButton.post(new M3ULoadingTask(a, 6));
                    }

                    // A new task is stored in loadTask on each run, replacing any task held
                    // before.
                    a.loadTask = new M3uLoadTask(a, a.database, a.session, pb, lm, a, a.ioExecutor);

                    // Defaults for plain M3U: both the display URL and the playlist URL are the
                    // raw URL, and all credentials stay null.
                    String currentUrl = u;
                    String type;
                    String playlistUrl = u;
                    String username = null, password = null, host = null;

                    if (XtreamUrls.isXtreamUrl(u)) {
                        LoginResult cred = XtreamUrls.parseUrl(u);
                        // On a parse failure the error is logged and UiTask mode 22 is posted to
                        // the UI thread. The break then leaves the switch without calling execute.
                        if (!cred.success) {
                            Log.e("FadeMove", "QR: Erreur de parsing URL Xtream: " + (String) cred.error);
                            a.runOnUiThread(new UiTask(a, cred, 22));
                            break;
                        }
                        playlistUrl = cred.toPlaylistUrl();
                        type = a.getString(R.string.text_id_type);
                        username = (String) cred.username;
                        // The display label becomes the prefix string formatted with the username,
                        // in place of the raw URL.
                        currentUrl = a.getString(R.string.text_id_prefix, new Object[]{username});
                        password = (String) cred.password;
                        host = (String) cred.host;
                    } else {
                        type = a.getString(R.string.text_m3u_type);
                        Log.i("FadeMove", "QR: URL M3U normale détectée. Traitement en mode M3U.");
                    }

                    long uid = a.userId;
                    // userId -1 means no target user is preset, so the session's current user is
                    // used.
                    if (uid == -1L) {
                        uid = a.session.getCurrentUserId();
                    }

                    PlaylistInfo info = new PlaylistInfo(currentUrl, type, playlistUrl, host, username, password);
                    info.targetUserId = uid;
                    // The load receives its single PlaylistInfo wrapped in a one-element array.
                    a.loadTask.execute(new PlaylistInfo[]{info});
                    break;
                }
                // Reached only when the URL is empty.
                a.analytics.trackConnectionFailure("qr", "empty_url", "Received empty URL from QR code");
                AppUtils.makeToast(a, R.string.error_invalid_qr_data, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
