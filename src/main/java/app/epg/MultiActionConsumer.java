/*
 * Consumer whose mode decides how the argument is used and how the two stored objects are cast.
 * Mode 0 takes the previous favorite flag of a series, flips it, queues the database change on the
 * FavoritesManager executor, updates the series screen and sets its result intent. Mode 1 takes a
 * VOD info JSON response, copies its fields onto the FilmEntity, stores video and audio stream
 * details in per-film preferences, saves the film and posts follow-up tasks to the player's
 * handler. Any other mode shows or hides a history row's favorite icon if the row still holds the
 * same item.
 */
package app.epg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.history.FilmsHistoryAdapter.ChannelViewHolder;
import app.history.FilmsHistoryAdapter;

/**
 * Mode 0 toggles a series favorite, mode 1 applies the VOD info of a film,
 * other modes update the indicator of a history item.
 */
public final class MultiActionConsumer implements Consumer {

    /**
     * mode selects the branch of accept(); id is a series id in mode 0, a film id in mode 1, and
     * in other modes the id of the history item the update is meant for.
     */
    public final int mode, id;
    /**
     * Cast per mode: series screen and FavoritesManager in mode 0, VideoPlayerActivity and
     * FilmEntity in mode 1, FilmsHistoryAdapter and ChannelViewHolder otherwise.
     */
    public final Object target, payload;

    /**
     * Fixes mode 0, so target must be the series screen and payload the favorites manager.
     */
    public MultiActionConsumer(SerieDetailsActivity view, int id, FavoritesManager manager) {
        this.mode = 0;
        this.target = view;
        this.id = id;
        this.payload = manager;
    }

    /**
     * The caller must pass objects matching the casts of the chosen mode, or accept() throws
     * ClassCastException.
     */
    public MultiActionConsumer(Object o, Object o2, int id, int mode) {
        this.mode = mode;
        this.target = o;
        this.payload = o2;
        this.id = id;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                // obj is the state before the toggle, so the new state is its negation: false
                // becomes true and the series is added.
                Boolean previous = (Boolean) obj;
                SerieDetailsActivity view = (SerieDetailsActivity) this.target;
                int id = this.id;
                FavoritesManager manager = (FavoritesManager) this.payload;
                Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;

                boolean isFavorite = !previous;
                StringBuilder sb = new StringBuilder("[FAVORI] toggleFavorite: SÃ©rie ");
                sb.append(id);
                sb.append(" ancien Ã©tat=");
                sb.append(previous);
                sb.append(", nouvel Ã©tat=");
                ToastUtils.logAppended(sb, isFavorite, "SerieDetailsActivity");

                if (isFavorite) {
                    long uid = view.userId;
                    long pid = view.playlistId;
                    // FavoriteUpdateTask kind 0 adds the series to the active playlist's favorites,
                    // kind 5 removes it; both run on the manager's executor.
                    manager.executor.execute(new FavoriteUpdateTask(manager, id, 0));
                } else {
                    long uid2 = view.userId;
                    long pid2 = view.playlistId;
                    manager.executor.execute(new FavoriteUpdateTask(manager, id, 5));
                }
                // The screen is updated right after the task is queued, not from within the task.
                view.startResumeRefreshing = isFavorite;
                view.updateFavoriteButton(isFavorite, true);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("serieId", id);
                resultIntent.putExtra("userId", view.userId);
                resultIntent.putExtra("playlistId", view.playlistId);
                resultIntent.putExtra("isFavorite", isFavorite);
                // -1 is Activity.RESULT_OK; the intent tells the caller which series changed, for
                // which user and playlist, and its new favorite state.
                view.setResult(-1, resultIntent);
                return;
            case 1:
                FilmEntity filmEntity = (FilmEntity) this.payload;
                JSONObject response = (JSONObject) obj;
                int id2 = this.id;
                String[] strArr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                VideoPlayerActivity activity = (VideoPlayerActivity) this.target;
                try {
                    // A null response or one without an info key leaves the film unchanged and
                    // posts nothing.
                    if (response == null || !response.has("info")) {
                        Log.w("VideoPlayerActivity", "RÃ©ponse API pour getVodInfo (filmId: " + id2 + ") ne contient pas la clÃ© 'info' ou la rÃ©ponse est nulle.");
                        return;
                    } else {
                        JSONObject infoObject = response.getJSONObject("info");
                        // The whole response is kept on the activity, not just the info part.
                        activity.streamInfo = response;
                        String tmdbId = infoObject.optString("tmdb_id", "");
                        // A missing or empty tmdb_id skips the label update and PlayerTask 9,
                        // since optString returns the "" fallback.
                        if (!TextUtils.isEmpty(tmdbId)) {
                            activity.selectedSubtitleLabel = tmdbId;
                            activity.handler.post(new PlayerTask(activity, tmdbId, 9));
                        }
                        // Keeps the existing logo when movie_image is absent.
                        filmEntity.setLogoUrl(infoObject.optString("movie_image", filmEntity.getLogoUrl()));
                        // backdrop_path may be an array or a single string; for an array only the
                        // first element is kept, an empty array leaves tvgId unchanged, and any
                        // other type is ignored.
                        if (infoObject.has("backdrop_path")) {
                            Object obj2 = infoObject.get("backdrop_path");
                            if (obj2 instanceof JSONArray) {
                                JSONArray array = (JSONArray) obj2;
                                if (array.length() > 0) {
                                    filmEntity.tvgId = array.optString(0, "");
                                }
                            } else if (obj2 instanceof String) {
                                filmEntity.tvgId = (String) obj2;
                            }
                        }
                        // These fields are overwritten with "" when the key is missing, unlike
                        // the logo.
                        filmEntity.setTrailerUrl(infoObject.optString("youtube_trailer", ""));
                        filmEntity.setRealisateur(infoObject.optString("director", ""));
                        filmEntity.setActeurs(infoObject.optString("cast", ""));
                        filmEntity.setGenres(infoObject.optString("genre", ""));
                        filmEntity.duree = infoObject.optString("duration", "");
                        filmEntity.setDateSortie(infoObject.optString("releasedate", ""));
                        filmEntity.setNote(infoObject.optString("rating", ""));
                        filmEntity.description = infoObject.optString("plot", "");
                        if (infoObject.has("video")) {
                            Object videoObj = infoObject.get("video");
                            if (videoObj instanceof JSONObject) {
                                JSONObject videoInfo = (JSONObject) videoObj;
                                // Stream details go into a preferences file obtained per film id,
                                // so each film keeps its own codec values; a video value that is
                                // not an object writes nothing.
                                SharedPreferences.Editor edit = activity.getVideoInfoPrefs(id2).edit();
                                edit.putString("codec_name", videoInfo.optString("codec_name", ""));
                                edit.putString("codec_long_name", videoInfo.optString("codec_long_name", ""));
                                edit.putString("width", videoInfo.optString("width", ""));
                                edit.putString("height", videoInfo.optString("height", ""));
                                edit.putString("r_frame_rate", videoInfo.optString("r_frame_rate", ""));
                                edit.putString("pix_fmt", videoInfo.optString("pix_fmt", ""));
                                if (videoInfo.has("tags") && videoInfo.get("tags") instanceof JSONObject) {
                                    JSONObject tags = videoInfo.getJSONObject("tags");
                                    // Prefers the language-suffixed tag key: BPS-eng wins over
                                    // BPS, and with neither the stored value is "".
                                    edit.putString("BPS", tags.optString("BPS-eng", tags.optString("BPS", "")));
                                    edit.putString("DURATION", tags.optString("DURATION-eng", tags.optString("DURATION", "")));
                                    edit.putString("NUMBER_OF_FRAMES", tags.optString("NUMBER_OF_FRAMES-eng", tags.optString("NUMBER_OF_FRAMES", "")));
                                }
                                // apply() commits these edits asynchronously.
                                edit.apply();
                            }
                        } else {
                            Log.w("VideoPlayerActivity", "La clÃ© 'video' est manquante dans la rÃ©ponse API (filmId: " + id2 + ").");
                        }
                        if (infoObject.has("audio")) {
                            Object audioObj = infoObject.get("audio");
                            if (audioObj instanceof JSONObject) {
                                JSONObject audioInfo = (JSONObject) audioObj;
                                SharedPreferences.Editor edit2 = activity.getAudioInfoPrefs(id2).edit();
                                edit2.putString("codec_name", audioInfo.optString("codec_name", ""));
                                edit2.putString("codec_long_name", audioInfo.optString("codec_long_name", ""));
                                edit2.putString("sample_rate", audioInfo.optString("sample_rate", ""));
                                edit2.putString("channels", audioInfo.optString("channels", ""));
                                edit2.putString("channel_layout", audioInfo.optString("channel_layout", ""));
                                edit2.putString("bit_rate", audioInfo.optString("bit_rate", ""));
                                if (audioInfo.has("tags") && audioInfo.get("tags") instanceof JSONObject) {
                                    JSONObject tags2 = audioInfo.getJSONObject("tags");
                                    // Language and title are read only from plain keys; BPS and
                                    // DURATION use the same -eng fallback as the video tags.
                                    edit2.putString("language", tags2.optString("language", ""));
                                    edit2.putString("title", tags2.optString("title", ""));
                                    edit2.putString("BPS", tags2.optString("BPS-eng", tags2.optString("BPS", "")));
                                    edit2.putString("DURATION", tags2.optString("DURATION-eng", tags2.optString("DURATION", "")));
                                }
                                edit2.apply();
                            }
                        } else {
                            Log.w("VideoPlayerActivity", "La clÃ© 'audio' est manquante dans la rÃ©ponse API (filmId: " + id2 + ").");
                        }
                        // The updated film is persisted on the calling thread, after all fields
                        // are set and before the UI tasks are posted.
                        AppDatabase.getInstance(activity.getApplicationContext()).filmDao().update(filmEntity);
                        // PlayerTaskRunnable 24 is posted before 25, so the handler runs them in
                        // that order.
                        PlayerTaskRunnable a = new PlayerTaskRunnable(activity, 24);
                        Handler handler = activity.handler;
                        handler.post(a);
                        handler.post(new PlayerTaskRunnable(activity, 25));
                        return;
                    }
                } catch (JSONException e) {
                    // A JSONException from getJSONObject or get ends the update; fields already
                    // copied onto the film stay set in memory but are not saved.
                    Log.e("VideoPlayerActivity", "Erreur lors du parsing des dÃ©tails du film (filmId: " + id2 + ")", e);
                    return;
                }
            default:
                Boolean bool = (Boolean) obj;
                FilmsHistoryAdapter adapter = (FilmsHistoryAdapter) this.target;
                ChannelViewHolder holder = (ChannelViewHolder) this.payload;
                int i2 = this.id;
                // The holder's position is read at delivery time; a recycled holder may now show a
                // different item.
                int bindingAdapterPosition = holder.getAdapterPosition();
                // When the clear button is shown it takes one adapter row ahead of the items, so
                // adapter position 3 maps to historyItems index 2.
                if (adapter.showClearButton)
                    bindingAdapterPosition--;
                int i3 = -1;
                // Out-of-range positions, including a holder no longer bound, give null and leave
                // i3 at -1.
                Object item = (bindingAdapterPosition < 0 || bindingAdapterPosition >= adapter.historyItems.size()) ? null : adapter.historyItems.get(bindingAdapterPosition) ;
                if (item instanceof FilmEntity) {
                    i3 = ((FilmEntity) item).id;
                } else if (item instanceof SerieEntity) {
                    i3 = ((SerieEntity) item).localId;
                }
                // The icon changes only when the row still shows the item this update was made
                // for; 0 is View.VISIBLE and 8 is View.GONE.
                if (i3 == i2) {
                    holder.favoriteIcon.setVisibility(bool.booleanValue() ? 0 : 8);
                    return;
                }
                return;
        }
    }
}
