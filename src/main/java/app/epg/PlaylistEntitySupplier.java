/*
 * Supplies a playlist-related value on demand, depending on mode. Mode 0 builds or reuses an
 * IptvApi for a FilmsActivity: it reads the playlist from the database and shares one instance per
 * playlist id through the activity's mediaCountCache. Any other mode casts the activity to
 * M3ULoadingActivity and returns the PlaylistEntity read from its database, with no error
 * handling.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.api.IptvApi;

import java.util.function.Supplier;

/**
 * Fournit, selon le mode, l'API d'une playlist ou l'entité playlist lue en base.
 */
public final class PlaylistEntitySupplier implements Supplier{
    public final int mode;
    public final BaseActivity activity;
    public final long playlistId;

    public PlaylistEntitySupplier(BaseActivity activity, long playlistId, int i) {
        this.mode = i;
        this.activity = activity;
        this.playlistId = playlistId;
    }

    @Override
    public final Object get() {
        long playlistId = this.playlistId;
        switch (this.mode) {
            case 0:
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                FilmsActivity filmsActivity = (FilmsActivity) activity;
                IptvApi iptvApi = null;
                try {
                    // Falls back to the application-wide AppDatabase instance when the activity's
                    // own database field is null.
                    AppDatabase db = filmsActivity.database != null ? filmsActivity.database : AppDatabase.getInstance(filmsActivity.getApplicationContext());
                    if (db != null) {
                        PlaylistEntity playlist = db.playlistDao().findById(playlistId);
                        // Only playlists of type "id" with a non-empty server URL, username and
                        // password yield an API. A missing playlist, another type or an empty
                        // credential leaves the result null.
                        if (playlist != null && "id".equals(playlist.getType())) {
                            String url = playlist.getServerUrl();
                            String user = playlist.getUsername();
                            String pass = playlist.getPassword();
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
                                IptvApi newApi = new IptvApi(url, user, pass);
                                // putIfAbsent keeps the first instance stored for this playlist
                                // id, so every caller gets that same IptvApi, and the freshly
                                // built one is dropped when another already exists.
                                IptvApi existingApi = (IptvApi) filmsActivity.mediaCountCache.putIfAbsent(playlistId, newApi);
                                iptvApi = existingApi != null ? existingApi : newApi;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any database or construction failure is logged and turned into a null result
                    // rather than thrown to the caller.
                    Log.w("FilmsActivity", "resolveIdApiForItemAsync: API introuvable pour playlistId=" + playlistId, e);
                }
                return iptvApi;
            default:
                return ((M3ULoadingActivity) this.activity).database.playlistDao().findById(playlistId);
        }
    }
}
