/*
 * Routes an asynchronous result to one of three activities, casting both the result and the stored
 * activity to the types the chosen mode expects. A mismatched mode and activity throws
 * ClassCastException. Search results go to the UI thread as a SearchLoadTask. A playlist row
 * becomes a PlaylistInfo with a resolved URL, shown through ErrorDialogTask, or the loading screen
 * falls back to M3ULoadingTask when no row exists. Season metadata is logged, then posted on the
 * details activity's main handler.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import app.api.EpisodeMetadataUpdate;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;
import java.util.function.Consumer;

// Consumer partagé par plusieurs activités : le `mode` choisit le traitement
// (0 : résultats de GlobalSearchActivity, 1 : playlist active de M3ULoadingActivity,
// autres : métadonnées de saison de SerieDetailsActivity).
public final class ActivityResultConsumer implements Consumer {
    /**
     * Selects the branch in accept and fixes which casts must succeed for the object and for
     * activity.
     */
    public final int mode;

    public final BaseActivity activity;
    /**
     * Passed on to SearchLoadTask in mode 0, and only used for logging in the other modes.
     */
    public final long playlistId;

    public ActivityResultConsumer(BaseActivity activity, long playlistId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.playlistId = playlistId;
    }

    @Override
    public void accept(Object object) {
        int mode = this.mode;
        long id = playlistId;
        BaseActivity activity = this.activity;
        switch (mode) {
            case 0:
                List list = (List) object;
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) activity;
                // The list reaches the UI thread unchanged; SearchLoadTask mode 1 receives it
                // along with the id.
                globalSearchActivity.runOnUiThread(new SearchLoadTask(globalSearchActivity, id, list, 1));
                return;
            case 1:
                PlaylistEntity pl = (PlaylistEntity) object;
                M3ULoadingActivity a = (M3ULoadingActivity) activity;
                if (pl != null) {
                    String u;
                    // For the "id" type the URL is built from the credentials: server "S", user
                    // "u" and password "p" give
                    // "S/get.php?username=u&password=p&type=m3u_plus&output=ts".
                    if ("id".equals(pl.getType())) {
                        u = new StringBuilder().append(pl.getServerUrl()).append("/get.php?username=").append(pl.getUsername()).append("&password=").append(pl.getPassword()).append("&type=m3u_plus&output=ts").toString();
                    } else {
                        // Any other type uses the stored server URL directly as the playlist URL.
                        u = pl.getServerUrl();
                    }
                    // Both the resolved URL and the raw server URL are kept, so later steps can
                    // use either.
                    PlaylistInfo playlistInfo = new PlaylistInfo(pl.getName(), pl.getType(), u, pl.getServerUrl(), pl.getUsername(), pl.getPassword());
                    a.runOnUiThread(new ErrorDialogTask(a, playlistInfo, 21));
                } else {
                    // A missing row only logs and switches the loading screen through
                    // M3ULoadingTask mode 2; no PlaylistInfo is built.
                    Log.e("FadeMove", "Playlist active (ID: " + id + ") non trouvée dans la DB!");
                    a.runOnUiThread(new M3ULoadingTask(a, 2));
                }
                return;
            default:
                EpisodeMetadataUpdate episodeMetadataUpdate = (EpisodeMetadataUpdate) object;
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) activity;
                // `^ true` negates the check, so hasPoster is true when posterUrl is not empty.
                // Episodes must be non-null.
                SerieDetailsActivity.logApiSuccess(id, "tmdb.tv.season", "season=" + episodeMetadataUpdate.seasonNumber + ", episodeCount=" + episodeMetadataUpdate.episodes.size() + ", hasPoster=" + (TextUtils.isEmpty(episodeMetadataUpdate.posterUrl) ^ true));
                // The log line runs on the calling thread, and the UI update runs through
                // mainHandler via VideoPlayerPostTask mode 9.
                serieDetailsActivity.mainHandler.post(new VideoPlayerPostTask(serieDetailsActivity, episodeMetadataUpdate, 9));
                return;
        }
    }
}
