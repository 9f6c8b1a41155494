/*
 * Produces an EPG InputStream from the playlist stored under playlistId. A non-blank epgUrl on the
 * playlist is tried first, and its stream is returned directly. If opening that URL throws, the
 * activity's epgUrlFailed flag is set and the API path is tried. The API is used only when the
 * playlist type is id or the playlist has a username, password and server URL; otherwise, or on
 * any error, null is returned.
 */
package app.onboarding.tasks;

import android.text.TextUtils;
import android.util.Log;

import app.api.IptvApi;
import app.util.HttpStreams;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.Supplier;

/**
 * Tâche de fond qui fournit l'InputStream de l'EPG : depuis l'epgUrl de la playlist
 * si elle est renseignée, sinon (ou en cas d'échec) via l'API IPTV.
 * Retourne null si aucune source n'est disponible.
 */
public final class EpgStreamSupplier implements Supplier<Object> {

    public final AppIntroActivity activity;
    public final long playlistId;
    /**
     * 1 selects fetchEpg; any other value selects buildEpgUrl.
     */
    public final int epgSource;

    public EpgStreamSupplier(AppIntroActivity activity, long playlistId, int epgSource) {
        this.activity = activity;
        this.playlistId = playlistId;
        this.epgSource = epgSource;
    }

    @Override
    public Object get() {
        InputStream stream = null;
        try {
            Log.d("AppIntroActivity",
                    "EPG Background - Récupération des informations de la playlist depuis la DB");
            PlaylistEntity playlist = activity.database.playlistDao().getPlaylistById(playlistId);
            if (playlist == null) {
                Log.w("AppIntroActivity", "Playlist introuvable dans la base de données pour l'ID: " + playlistId);
            } else {
                if (playlist.getEpgUrl() != null && !playlist.getEpgUrl().trim().isEmpty()) {
                    try {
                        // Set before the attempt and left true even if the download fails.
                        activity.usingEpgUrl = true;
                        String epgUrl = AppIntroActivity.normalizeUrl(playlist.getEpgUrl().trim());
                        Log.d("AppIntroActivity", "EPG Background - Téléchargement EPG depuis epgUrl fournie");
                        URLConnection connection = HttpStreams.openConnectionFollowingRedirects(new URL(epgUrl), 30000, 30000, true);
                        // Success returns here, so the API path is skipped; the stream passes
                        // through wrapGzipIfNeeded together with its connection.
                        return HttpStreams.wrapGzipIfNeeded(connection, connection.getInputStream());
                    } catch (Exception e) {
                        Log.w("AppIntroActivity",
                                "EPG Background - epgUrl fournie invalide, fallback sur comportement par défaut",
                                e);
                        activity.epgUrlFailed = true;
                    }
                }
                boolean hasCredentials = !TextUtils.isEmpty(playlist.username) && !TextUtils.isEmpty(playlist.password)
                        && !TextUtils.isEmpty(playlist.serverUrl);
                // Type id is enough on its own; other playlists need all three credential fields
                // non-empty.
                if ("id".equals(playlist.type) || hasCredentials) {
                    Log.d("AppIntroActivity", "EPG Background - Création de l'API instance");
                    IptvApi api = new IptvApi(playlist.serverUrl, playlist.username, playlist.password);
                    Log.d("AppIntroActivity", "EPG Background - Récupération du stream EPG via API");
                    // get() waits for the API result before the stream is returned.
                    stream = (InputStream) (epgSource == 1 ? api.fetchEpg().get() : api.buildEpgUrl().get());
                }
            }
        } catch (Exception e) {
            // A missing playlist or any exception leaves stream null.
            Log.w("AppIntroActivity", "EPG background processing failed during API call", e);
        }
        return stream;
    }
}
