package app.helper;

import android.content.Context;
import android.content.Intent;

import app.deeplink.ChannelItem;
import app.loading.LoadResult;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

/** Resolves a VOD deep link from the TV home screen to the screens that show it. */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * Blocking: looks the film or series up in the database. Returns null when the link names no
     * item of its playlist, so the caller falls back to the generic target.
     */
    public static LoadResult load(Context context, ChannelItem item) {
        if (item == null || !item.isComplete() || item.channelId == null) {
            return null;
        }
        int contentId;
        try {
            contentId = Integer.parseInt(item.channelId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        boolean isSerie = "serie_detail".equals(item.action) || "episode_resume".equals(item.action);
        AppDatabase db = AppDatabase.getInstance(context.getApplicationContext());
        Object found = isSerie
                ? db.serieDao().findSerieById(contentId, item.userId, item.playlistId)
                : db.filmDao().findFilm(contentId, item.userId, item.playlistId);
        if (found == null) {
            return null;
        }
        boolean resume = "movie_resume".equals(item.action) || "episode_resume".equals(item.action);
        Intent intent = new Intent(context, FilmsActivity.class);
        intent.putExtra("tv_home_root_section", resume ? "history" : "favorites");
        intent.putExtra("tv_home_focus_item_id", contentId);
        intent.putExtra("tv_home_focus_item_is_serie", isSerie);
        intent.putExtra("initialContentType", isSerie ? "series" : "films");
        intent.putExtra("userId", item.userId);
        intent.putExtra("playlistId", item.playlistId);
        return new LoadResult(intent);
    }
}
