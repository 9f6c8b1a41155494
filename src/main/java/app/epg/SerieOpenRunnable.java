/*
 * Opens SerieDetailsActivity for a serie from a FilmsActivity. Modes 0 and 1 build the same
 * id-based intent and start it for a result. Any other mode, which the four-argument constructor
 * always sets, loads the playlist from the database and passes the serie object itself. It also
 * adds server credentials for playlists of type "id" and hands the intent to ActivityLaunchTask on
 * the UI thread.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Runnable pour ouvrir la page de détail de la série
 */
public final class SerieOpenRunnable implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long userId;
    public final SerieEntity serie;
    public final long playlistId;

    /**
     * Any mode other than 0 or 1 takes the database path in run().
     */
    public SerieOpenRunnable(FilmsActivity activity, SerieEntity serie, long userId, long playlistId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.serie = serie;
        this.userId = userId;
        this.playlistId = playlistId;
    }

    /**
     * Fixes mode 2 and takes userId before serie, the reverse of the other constructor.
     */
    public SerieOpenRunnable(FilmsActivity activity, long userId, SerieEntity serie, long playlistId) {
        this.mode = 2;
        this.activity = activity;
        this.userId = userId;
        this.serie = serie;
        this.playlistId = playlistId;
    }

    @Override
    public void run() {

        switch (mode) {
            case 0: {
                // Request code 1 marks the result from SerieDetailsActivity; the serie id travels
                // both as a string and as the raw localId.
                Intent intent = new Intent(activity, SerieDetailsActivity.class);
                intent.putExtra("serieId", String.valueOf(serie.localId));
                intent.putExtra("serieIdInt", serie.localId);
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                activity.startActivityForResult(intent, 1);
                break;
            }
            case 1: {
                // Same intent and request code as mode 0.
                Intent intent = new Intent(activity, SerieDetailsActivity.class);
                intent.putExtra("serieId", String.valueOf(serie.localId));
                intent.putExtra("serieIdInt", serie.localId);
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                activity.startActivityForResult(intent, 1);
                break;
            }
            default:

                // Dans ce mode, userId porte l'id de la playlist et playlistId celui de l'utilisateur
                PlaylistEntity playlist = activity.database.playlistDao().getById(userId);

                Intent intent = new Intent(activity, SerieDetailsActivity.class);
                intent.putExtra("selected_serie", serie);
                intent.putExtra("serieIdInt", serie.localId);
                // Passer l'ID si présent
                if (!TextUtils.isEmpty(serie.imdbId)) {
                    // Added only when imdbId is non-empty; otherwise the extra is absent.
                    intent.putExtra("tmdb_id", serie.imdbId);
                }
                intent.putExtra("userId", playlistId);
                intent.putExtra("playlistId", userId);

                // Server URL, username and password are added only when the playlist exists and
                // its type equals "id".
                if (playlist != null && "id".equals(playlist.getType())) {
                    intent.putExtra("serverUrl", playlist.getServerUrl());
                    intent.putExtra("username", playlist.getUsername());
                    intent.putExtra("password", playlist.getPassword());
                }

                // The database lookup above ran on the calling thread; only the launch moves to
                // the UI thread.
                activity.runOnUiThread(new ActivityLaunchTask(activity, intent, 0));
                break;
        }

    }
}
