/*
 * Turns JSON arrays and objects from an IPTV panel into a category map, live channel, series and
 * film entities, and account and server details. parseCategories builds an id-to-name map, which
 * parseSeries and parseVodStreams use to label each item's group. parseLiveStreams instead links
 * channels to local groups through GroupDao for one playlist. Call init first so log messages come
 * from string resources; before that a fixed English fallback is used. Each parser catches
 * JSONException around its whole loop, so a bad entry stops parsing and only the entries built
 * before it are returned.
 */
package com.albevo.wave_iptv.api;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdParser {
    /**
     * Shared by every static call and null until init runs, which is why both getErrorMessage
     * overloads check it.
     */
    private static Context context;

    public static void init(Context context) {
        // Keeping the application context rather than the passed one stops a static field from
        // holding a shorter-lived context such as an Activity.
        IdParser.context = context.getApplicationContext();
    }

    private static String getErrorMessage(int stringResId) {
        return context != null ? context.getString(stringResId) : "Error message not available";
    }

    /**
     * The format arguments fill the placeholders of the string resource, for example a playlist id
     * or a category id.
     */
    private static String getErrorMessage(int stringResId, Object... formatArgs) {
        return context != null ? context.getString(stringResId, formatArgs) : "Error message not available";
    }

    private static final String TAG = "IdParser";

    /**
     * Category ids are trimmed before use as keys, and a later duplicate id overwrites the earlier
     * name. For example, [{"category_id":" 5 ","category_name":"News"},{"category_name":"X"}]
     * gives {"5":"News"}, and the second entry is skipped. A missing name becomes "Autres".
     */
    public static Map<String, String> parseCategories(JSONArray jsonArray) {
        Map<String, String> categories = new HashMap<>();
        // An element that is not an object makes getJSONObject throw, which ends the loop but
        // keeps the categories already added.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject category = jsonArray.getJSONObject(i);
                String categoryId = category.optString("category_id", null); // Utiliser optString pour éviter une exception si manquant
                if (categoryId != null && !categoryId.trim().isEmpty()) {
                    categories.put(categoryId.trim(), category.optString("category_name", "Autres"));
                } else {
                    Log.d(TAG, "Ignoring category without category_id at index " + i);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing categories", e);
        }
        return categories;
    }

    public static List<ChaineTVEntity> parseLiveStreams(JSONArray jsonArray, Map<String, String> groupsMap, GroupDao groupDao, String playlistIdString) {
        List<ChaineTVEntity> chaines = new ArrayList<>();
        // -1 marks "no usable playlist id"; while it holds, channels are never linked to a local
        // group.
        long currentPlaylistId = -1;

        if (playlistIdString != null && !playlistIdString.isEmpty()) {
            try {
                currentPlaylistId = Long.parseLong(playlistIdString);
            } catch (NumberFormatException e) {
                Log.e(TAG, getErrorMessage(R.string.error_cannot_parse_playlist_id, playlistIdString), e);
                // currentPlaylistId reste -1
            }
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject channel = jsonArray.getJSONObject(i);
                ChaineTVEntity chaine = new ChaineTVEntity();
                // A missing stream_id or name throws and ends the whole loop, so later channels
                // are lost while earlier ones are kept.
                chaine.setId(channel.getInt("stream_id"));
                chaine.setNom(channel.getString("name"));
                chaine.setLogoUrl(channel.optString("stream_icon", ""));

                chaine.setTvArchive(channel.optInt("tv_archive", 0));
                chaine.setTvArchiveDuration(channel.optInt("tv_archive_duration", 0));
                chaine.setTvgId(channel.optString("epg_channel_id","")); // IMPORTANT pour l'EPG

                String url = String.format("http://%s/live/%s/%s/%d.%s",
                        channel.optString("server_url", ""),
                        channel.optString("username", ""),
                        channel.optString("password", ""),
                        chaine.getId(),
                        "ts");
                chaine.setUrlStream(url);

                String xtreamCategoryId = channel.optString("category_id", null); // Lire le category_id du JSON
                if (xtreamCategoryId != null && !xtreamCategoryId.trim().isEmpty()) {
                    String trimmedCatId = xtreamCategoryId.trim();
                    chaine.setCategoryId(trimmedCatId); // <<<< STOCKE L'ID DE CATÉGORIE BRUT/TRIMMÉ

                    // Makes one findGroupByCategoryIdAndPlaylistId call per channel. When the
                    // lookup is skipped or finds nothing, the channel is still added with its
                    // categoryId, and groupId keeps whatever value ChaineTVEntity starts with.
                    if (groupDao != null && currentPlaylistId != -1) {
                        GroupEntity group = groupDao.findGroupByCategoryIdAndPlaylistId(currentPlaylistId, trimmedCatId);
                        if (group != null) {
                            chaine.groupId = group.getId(); // Lier au groupId local
                        } else {
                            Log.w(TAG, getErrorMessage(R.string.warning_group_not_found, trimmedCatId, currentPlaylistId) + ". Chaîne ID: " + chaine.getId());
                        }
                    }
                    // Only channels with a non-blank category_id reach the result; the others are
                    // only logged.
                    chaines.add(chaine);
                } else {
                    Log.d(TAG, "Ignoring live stream without category_id. Stream ID: " + chaine.getId());
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing live streams", e);
        }
        return chaines;
    }

    /**
     * The categories map should come from parseCategories so that the trimmed ids match its keys.
     */
    public static List<SerieEntity> parseSeries(JSONArray jsonArray, Map<String, String> categories) {
        List<SerieEntity> series = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject serie = jsonArray.getJSONObject(i);
                SerieEntity s = new SerieEntity();
                s.setId(serie.getInt("series_id"));
                s.setNom(serie.getString("name"));
                // getString throws when category_id is absent, which ends the loop. An id with no
                // entry in categories falls back to the localized "uncategorized" label. The
                // lookup uses the trimmed id, matching the keys stored by parseCategories.
                s.setGroupe(categories.getOrDefault(serie.getString("category_id").trim(), getErrorMessage(R.string.uncategorized)));
                s.setLogoUrl(serie.optString("cover", ""));
                s.setDescription(serie.optString("plot", ""));
                s.setActeurs(serie.optString("cast", ""));
                s.setRealisateur(serie.optString("director", ""));
                s.setGenres(serie.optString("genre", ""));
                s.setDateSortie(serie.optString("releaseDate", ""));
                // optDouble gives 0.0 when rating is missing or not numeric, so the note becomes
                // "0.0"; a rating of 4.5 becomes "4.5".
                s.setNote(String.valueOf(serie.optDouble("rating", 0.0)));
                // optString turns a numeric series_id into text, so 12 becomes "12".
                s.setTvgId(serie.optString("series_id", ""));
                series.add(s);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing series", e);
        }
        return series;
    }

    /**
     * Resolves groups the same way as parseSeries and builds a playable URL for each film.
     */
    public static List<FilmEntity> parseVodStreams(JSONArray jsonArray, Map<String, String> categories) {
        List<FilmEntity> vodStreams = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject vod = jsonArray.getJSONObject(i);
                FilmEntity film = new FilmEntity();
                film.setId(vod.getInt("stream_id"));
                film.setNom(vod.getString("name"));
                // A missing category_id makes getString throw, which ends the loop for all later
                // films.
                film.setGroupe(categories.getOrDefault(vod.getString("category_id").trim(), getErrorMessage(R.string.uncategorized)));
                film.setLogoUrl(vod.optString("stream_icon", ""));
                film.setNote(String.valueOf(vod.optDouble("rating", 0.0)));
                film.setDateSortie(vod.optString("added", ""));
                film.setTvgId(vod.optString("stream_id", ""));

                // The extension comes from container_extension and defaults to mp4. For example,
                // id 7 with "mkv" ends in /movie/u/p/7.mkv.
                String url = String.format("http://%s/movie/%s/%s/%d.%s",
                        vod.optString("server_url", ""),
                        vod.optString("username", ""),
                        vod.optString("password", ""),
                        film.getId(),
                        vod.optString("container_extension", "mp4"));
                film.setUrlStream(url);
                vodStreams.add(film);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing VOD streams", e);
        }
        return vodStreams;
    }

    /**
     * Holds the account and server details from a login response as public fields that are filled
     * in only by fromJson.
     */
    public static class AuthInfo {
        public String username;
        public String password;
        public String message;
        public int auth;
        public String status;
        public String expDate;
        public String serverUrl;
        public String serverPort;
        public String serverProtocol;

        public static AuthInfo fromJson(JSONObject json) {
            AuthInfo info = new AuthInfo();
            try {
                // Both user_info and server_info must be present objects, or fromJson stops here
                // and every field stays at its default.
                JSONObject userInfo = json.getJSONObject("user_info");
                JSONObject serverInfo = json.getJSONObject("server_info");

                info.username = userInfo.getString("username");
                info.password = userInfo.getString("password");
                info.message = userInfo.optString("message", "");
                info.auth = userInfo.optInt("auth", 0);
                info.status = userInfo.optString("status", "");
                info.expDate = userInfo.optString("exp_date", "");
                info.serverUrl = serverInfo.getString("url");
                info.serverPort = serverInfo.getString("port");
                info.serverProtocol = serverInfo.getString("server_protocol");
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing auth info", e);
            }
            return info;
        }
    }
}
