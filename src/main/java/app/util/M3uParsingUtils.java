/*
 * Turns M3U playlist text into channel, film, series and episode entities. parseStream reads the
 * lines, keeps the latest #EXTINF line and pairs it with the next URL line. processEntry then
 * parses that pair into an M3uEntry, classifies it with detectEntryType and builds the matching
 * entity with one of the create methods. Without an M3uParseState the entities gather in local
 * lists returned in an M3uParseResult; with a state they are handed over as they are made. A
 * NetworkTimeouts object serves as four running counters shared by every call, and a name-keyed
 * series map lets episodes share one parent series. Bad entries add a message to an error list
 * instead of stopping the parse.
 */
package app.util;

import android.util.Log;

import app.api.EmptyValueFactory;
import app.enums.EnumHelper;
import app.epg.NetworkTimeouts;
import app.m3u.M3uEntry;
import app.m3u.M3uParseResult;
import app.m3u.M3uParseState;
import app.smb.SmbClient;
import text.StringFormatter;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and static configuration; being abstract, it cannot be instantiated
 * directly.
 */
public abstract class M3uParsingUtils {
    /**
     * Matches key=value pairs whose key is word characters joined by hyphens. The value is in
     * group 2 if double-quoted, group 3 if single-quoted, or group 4 if bare, in which case it
     * runs up to the next whitespace or comma.
     */
    public static final Pattern attributePattern;
    /**
     * Matches S plus exactly two digits, then E plus two digits, in any letter case. Group 1 is
     * the season and group 2 the episode. "s1e2" does not match; with find(), "S01E123" matches as
     * season 1, episode 12.
     */
    public static final Pattern episodePattern;
    /**
     * Path fragments tested by plain substring search on the lowercased URL, so "/live/" matches
     * anywhere in the URL, query included.
     */
    public static final Set<String> liveUrlMarkers;
    public static final Set<String> seriesUrlMarkers;
    public static final Set<String> streamExtensions;
    /**
     * Case-insensitive and unanchored, so "Le Film du jour" or "Heat (1995)" both match, and so
     * does "VODKA".
     */
    public static final Pattern vodPattern;
    public static final Set<String> vodUrlMarkers;
    /**
     * Compared with the output of extractExtension on the lowercased URL, so "MKV" in a URL still
     * matches.
     */
    public static final Set<String> videoExtensions = toUnmodifiableSet("mp4", "mkv", "avi", "mov", "mpg", "mpeg", "wmv", "m4v", "webm", "iso");

    /**
     * Returns true on the first element found as a substring of str. A null str or an empty set
     * gives false.
     */
    public static boolean containsAny(String str, Set<String> set) {
        if (str == null) {
            return false;
        }
        for (String str2 : set) {
            if (str.contains(str2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null if anything throws, and processEntry then neither counts nor stores the
     * channel. The two longs are stored as given, with no check.
     */
    public static ChaineTVEntity createChannel(M3uEntry m3uEntry, String str, long j, long j2) {
        try {
            ChaineTVEntity chaineTVEntity = new ChaineTVEntity();
            // Callers pass the user id, then the playlist id. The chaines_tv insert
            // (EntityInsertAdapter) writes playlistId as the userId column, position as the
            // playlistId column, tvgLogo as urlStream, state as tv_archive and sortOrder as
            // tvArchiveDuration.
            chaineTVEntity.userId = j;
            chaineTVEntity.playlistId = j;
            chaineTVEntity.position = j2;
            chaineTVEntity.setName((String) m3uEntry.title);
            chaineTVEntity.tvgLogo = str;
            chaineTVEntity.setUrlStream(str);
            // A numeric xui-id becomes the channel id directly. A missing, empty or non-numeric
            // one such as "abc" falls back to the hash of title plus URL, which is the same on
            // every parse of an unchanged entry.
            String attribute2 = m3uEntry.getAttribute("xui-id");
            if (attribute2 == null || attribute2.isEmpty()) {
                chaineTVEntity.channelId = stableId((String) m3uEntry.title + str);
            } else {
                try {
                    chaineTVEntity.channelId = Integer.parseInt(attribute2);
                } catch (NumberFormatException unused) {
                    chaineTVEntity.channelId = stableId((String) m3uEntry.title + str);
                }
            }
            // Candidates are passed in the order epg-channel-id, tvg-id, the title, then xui-id,
            // so an EPG id given on the entry takes precedence over the display title.
            chaineTVEntity.setTvgId(AppUtils.firstNonEmpty(m3uEntry.getAttribute("epg-channel-id"), m3uEntry.getAttribute("tvg-id"), (String) m3uEntry.title, m3uEntry.getAttribute("xui-id")));
            chaineTVEntity.setLogoUrl(m3uEntry.getAttribute("tvg-logo"));
            // Only a missing group-title becomes "Autres"; an attribute given as an empty string
            // is kept empty.
            chaineTVEntity.groupTitle = m3uEntry.getAttribute("group-title") != null ? m3uEntry.getAttribute("group-title") : "Autres";
            // An integer archive value is stored as is, so "2" gives 2. Only non-integer text
            // reaches the catch, where "true" in any case gives 1 and anything else, such as
            // "yes", gives 0.
            String attribute3 = m3uEntry.getAttribute("archive");
            if (attribute3 != null) {
                try {
                    chaineTVEntity.state = Integer.parseInt(attribute3);
                } catch (NumberFormatException unused2) {
                    chaineTVEntity.state = ("1".equals(attribute3) || "true".equalsIgnoreCase(attribute3)) ? 1 : 0;
                }
            }
            // An unparsable archive-duration is only logged, and sortOrder keeps whatever value
            // the new entity started with.
            String attribute4 = m3uEntry.getAttribute("archive-duration");
            if (attribute4 != null) {
                try {
                    chaineTVEntity.sortOrder = Integer.parseInt(attribute4);
                } catch (NumberFormatException unused3) {
                    Log.w("M3UParsingUtils", "Durée d'archive invalide: " + attribute4);
                }
            }
            return chaineTVEntity;
        } catch (Exception e) {
            Log.w("M3UParsingUtils", "Erreur création entité chaîne: " + ((String) m3uEntry.title), e);
            return null;
        }
    }

    /**
     * Files one episode under its parent series, making the series on first sight of its name. map
     * is keyed by the extracted series name and lives for the whole parse, so every episode of
     * "Dark" shares one SerieEntity. map2 exists only in collecting mode. Season and episode
     * numbers are worked out before the name check, so an entry rejected for lacking a name still
     * logs any number-parsing warnings.
     */
    public static void addEpisodeEntry(M3uEntry m3uEntry, String str, long j, long j2, ArrayList<EpisodeEntity> list, HashMap<String, SerieEntity> map, HashMap<String, List<EpisodeEntity>> map2, ArrayList<String> arrayList, M3uParseState m3uParseState, NetworkTimeouts networkTimeouts) {
        try {
            String extractSeriesName = extractSeriesName(m3uEntry);
            // A blank or missing episode-title falls back to the entry's title, which is never
            // empty by the time processEntry calls this.
            String episodeTitle = m3uEntry.getAttribute("episode-title");
            if (episodeTitle == null || episodeTitle.trim().isEmpty()) {
                episodeTitle = (String) m3uEntry.title;
            }
            int parseSeasonNumber = parseSeasonNumber(m3uEntry);
            int parseEpisodeNumber = parseEpisodeNumber(m3uEntry);
            // With no usable series name the entry is dropped with an error message, and no series
            // or episode is created.
            if (extractSeriesName == null || extractSeriesName.trim().isEmpty()) {
                arrayList.add("Impossible d'extraire le nom de la série pour l'épisode: " + ((String) m3uEntry.title));
                return;
            }
            // The series takes its cover, plot, genre and category from the first episode entry
            // seen with this name; attributes on later episodes of the same series are ignored for
            // the series itself.
            SerieEntity serieEntity = map.get(extractSeriesName);
            if (serieEntity == null) {
                SerieEntity createSeries = createSeries(m3uEntry, extractSeriesName, j, j2);
                map.put(extractSeriesName, createSeries);
                if (map2 != null && !map2.containsKey(extractSeriesName)) {
                    map2.put(extractSeriesName, new ArrayList<>());
                }
                // maxTimeoutMs serves as the series counter, shared with the standalone series
                // path in processEntry; parseStream reports it as the series total.
                int i = networkTimeouts.maxTimeoutMs;
                networkTimeouts.maxTimeoutMs = i + 1;
                // In streaming mode the new series goes straight into the state's result list. In
                // collecting mode it only lives in map until parseStream appends the map values to
                // its series list at the end.
                if (m3uParseState != null) {
                    SmbClient smbClient = m3uParseState.result;
                    if (smbClient != null) {
                        smbClient.seriesList.add(createSeries);
                    }
                }
                serieEntity = createSeries;
            } else if (map2 != null && !map2.containsKey(extractSeriesName)) {
                map2.put(extractSeriesName, new ArrayList<>());
            }
            EpisodeEntity createEpisode = createEpisode(m3uEntry, str, serieEntity, episodeTitle, parseSeasonNumber, parseEpisodeNumber, j, j2);
            if (createEpisode != null) {
                // retryDelayMs serves as the episode counter, reported by parseStream as the
                // episode total.
                int i2 = networkTimeouts.retryDelayMs;
                networkTimeouts.retryDelayMs = i2 + 1;
                if (list != null) {
                    list.add(createEpisode);
                }
                // The list for this name was ensured above, so computeIfAbsent normally finds the
                // existing list and appends to it.
                if (map2 != null) {
                    ((List<EpisodeEntity>) map2.computeIfAbsent(extractSeriesName, new EmptyValueFactory(6))).add(createEpisode);
                }
                // In streaming mode each episode is handed to the state's result as soon as it is
                // built.
                if (m3uParseState != null) {
                    SmbClient smbClient2 = m3uParseState.result;
                    if (smbClient2 != null) {
                        smbClient2.episodeList.add(createEpisode);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure drops this entry and records its title and the exception message;
            // parsing of later entries goes on.
            arrayList.add("Erreur création épisode/série pour: " + ((String) m3uEntry.title) + " - " + e.getMessage());
            Log.w("M3UParsingUtils", "Erreur création épisode/série", e);
        }
    }

    /**
     * str is the stream URL, str2 the display title, and i and i2 are the season and episode
     * numbers. Any exception yields null, which addEpisodeEntry skips without counting.
     */
    public static EpisodeEntity createEpisode(M3uEntry m3uEntry, String str, SerieEntity serieEntity, String str2, int i, int i2, long j, long j2) {
        try {
            EpisodeEntity episodeEntity = new EpisodeEntity();
            // The episode id hashes the series id with season and episode numbers, so two entries
            // with the same SxxExx in one series get the same id; an entry with no numbers at all
            // adds its URL, so such episodes do not all become season 1, episode 1.
            String idKey = "episode_" + serieEntity.id + "_s" + i + "e" + i2;
            // tvg-name is read only for the check below, whether any source of season or episode
            // numbers exists.
            String tvgName = m3uEntry.getAttribute("tvg-name");
            if (m3uEntry.getAttribute("season") == null && m3uEntry.getAttribute("episode") == null
                    && (m3uEntry.title == null || !episodePattern.matcher((String) m3uEntry.title).find())
                    && (tvgName == null || !episodePattern.matcher(tvgName).find())) {
                idKey += "_" + str;
            }
            // For example, series id 42 with season 1, episode 3 hashes "episode_42_s1e3", so
            // re-parsing the same playlist gives the same episode id.
            episodeEntity.id = String.valueOf(stableId(idKey));
            // Callers pass the user id, then the playlist id.
            episodeEntity.userId = j;
            episodeEntity.playlistId = j2;
            String valueOf = String.valueOf(serieEntity.id);
            if (valueOf == null) {
                valueOf = "";
            }
            // The series id is also kept as a number in seriesId, alongside the string form set
            // next.
            episodeEntity.seriesId = (long) serieEntity.id;
            // The episodes DAO stores serie_id, which the series screen queries (as the Xtream path fills it).
            episodeEntity.setSerieId(valueOf);
            episodeEntity.setTitle(str2);
            episodeEntity.setSeason(i);
            episodeEntity.setEpisodeNum(i2);
            episodeEntity.sourceUrl = str;
            episodeEntity.setDirectSource(str);
            String attribute = m3uEntry.getAttribute("container-extension");
            // With no container-extension attribute, the text after the last dot in the URL's
            // file name is used with any query removed; "a/b.mkv?t=1" gives "mkv". A file name
            // without a dot leaves the extension null.
            if ((attribute == null || attribute.trim().isEmpty()) && str.contains(".")) {
                attribute = extractExtension(str);
            }
            episodeEntity.setContainerExtension(attribute);
            // Duration is taken as whole seconds; 3725 gives durationSecs 3725 and duration
            // "01:02:05". A non-integer value such as "62.5" or "1h" leaves both fields unset.
            String attribute2 = m3uEntry.getAttribute("duration");
            if (attribute2 != null && !attribute2.trim().isEmpty()) {
                try {
                    int parseInt = Integer.parseInt(attribute2);
                    episodeEntity.setDurationSecs(parseInt);
                    int i3 = parseInt / 3600;
                    int i4 = (parseInt % 3600) / 60;
                    int i5 = parseInt % 60;
                    episodeEntity.duration = String.format("%02d:%02d:%02d", Integer.valueOf(i3), Integer.valueOf(i4), Integer.valueOf(i5));
                } catch (NumberFormatException unused) {
                    Log.w("M3UParsingUtils", "Invalid duration for episode: " + attribute2);
                }
            }
            // Each media attribute below is parsed on its own. A bad number is logged and leaves
            // only that field unset, and a missing attribute is simply skipped.
            episodeEntity.setVideoCodec(m3uEntry.getAttribute("video-codec"));
            String attribute3 = m3uEntry.getAttribute("video-width");
            if (attribute3 != null) {
                try {
                    episodeEntity.setVideoWidth(Integer.parseInt(attribute3));
                } catch (NumberFormatException unused2) {
                    Log.w("M3UParsingUtils", "Invalid video width: " + attribute3);
                }
            }
            String attribute4 = m3uEntry.getAttribute("video-height");
            if (attribute4 != null) {
                try {
                    episodeEntity.setVideoHeight(Integer.parseInt(attribute4));
                } catch (NumberFormatException unused3) {
                    Log.w("M3UParsingUtils", "Invalid video height: " + attribute4);
                }
            }
            episodeEntity.setVideoFrameRate(m3uEntry.getAttribute("video-framerate"));
            episodeEntity.setAudioCodec(m3uEntry.getAttribute("audio-codec"));
            String attribute5 = m3uEntry.getAttribute("audio-channels");
            if (attribute5 != null) {
                try {
                    episodeEntity.setAudioChannels(Integer.parseInt(attribute5));
                } catch (NumberFormatException unused4) {
                    Log.w("M3UParsingUtils", "Invalid audio channels: " + attribute5);
                }
            }
            episodeEntity.setAudioLanguage(m3uEntry.getAttribute("audio-language"));
            String attribute6 = m3uEntry.getAttribute("audio-bitrate");
            if (attribute6 != null) {
                try {
                    episodeEntity.setAudioBitrate(Integer.parseInt(attribute6));
                } catch (NumberFormatException unused5) {
                    Log.w("M3UParsingUtils", "Invalid audio bitrate: " + attribute6);
                }
            }
            String attribute7 = m3uEntry.getAttribute("bitrate");
            if (attribute7 != null) {
                try {
                    episodeEntity.setBitrate(Integer.parseInt(attribute7));
                } catch (NumberFormatException unused6) {
                    Log.w("M3UParsingUtils", "Invalid bitrate: " + attribute7);
                }
            }
            // A blank or missing tvg-logo falls back to poster, which may itself be null.
            String attribute8 = m3uEntry.getAttribute("tvg-logo");
            if (attribute8 == null || attribute8.trim().isEmpty()) {
                attribute8 = m3uEntry.getAttribute("poster");
            }
            episodeEntity.setThumbnailUrl(attribute8);
            // The added time is the current Unix time in seconds, as a decimal string.
            episodeEntity.setAdded(String.valueOf(System.currentTimeMillis() / 1000));
            Log.d("M3UParsingUtils", "Épisode créé: " + str2 + " (S" + i + "E" + i2 + ")");
            return episodeEntity;
        } catch (Exception e) {
            Log.w("M3UParsingUtils", "Erreur création épisode: " + str2, e);
            return null;
        }
    }

    /**
     * Builds a film from an entry's attributes, or returns null when the title is blank or any
     * step throws. Optional text fields are set only when present and not blank, so blank
     * attributes leave the entity's own defaults in place.
     */
    public static FilmEntity createFilm(M3uEntry m3uEntry, String str, long j, long j2) {
        try {
            String str2 = (String) m3uEntry.title;
            if (str2 == null || str2.trim().isEmpty()) {
                Log.e("M3UParsingUtils", "ERROR: Cannot create film with empty title!");
                return null;
            }
            FilmEntity filmEntity = new FilmEntity();
            // Callers pass the user id, then the playlist id.
            filmEntity.userId = j;
            filmEntity.playlistId = j2;
            filmEntity.name = (String) m3uEntry.title;
            filmEntity.streamUrl = str;
            Log.d("M3UParsingUtils", "Creating film: " + ((String) m3uEntry.title));
            // Id rules match createChannel: a numeric xui-id is used directly; otherwise the hash
            // of title plus URL is used.
            String attribute = m3uEntry.getAttribute("xui-id");
            if (attribute == null || attribute.isEmpty()) {
                filmEntity.id = stableId((String) m3uEntry.title + str);
            } else {
                try {
                    filmEntity.id = Integer.parseInt(attribute);
                } catch (NumberFormatException unused) {
                    filmEntity.id = stableId((String) m3uEntry.title + str);
                }
            }
            String attribute2 = m3uEntry.getAttribute("group-title");
            filmEntity.groupTitle = attribute2 == null ? "Autres" : attribute2;
            filmEntity.imageUrl = m3uEntry.getAttribute("tvg-logo");
            filmEntity.tvgId = m3uEntry.getAttribute("tvg-id");
            String attribute3 = m3uEntry.getAttribute("description");
            if (attribute3 != null && !attribute3.trim().isEmpty()) {
                filmEntity.description = attribute3;
            }
            String attribute4 = m3uEntry.getAttribute("actors");
            if (attribute4 != null && !attribute4.trim().isEmpty()) {
                filmEntity.cast = attribute4;
            }
            String attribute5 = m3uEntry.getAttribute("director");
            if (attribute5 != null && !attribute5.trim().isEmpty()) {
                filmEntity.director = attribute5;
            }
            String attribute6 = m3uEntry.getAttribute("genres");
            if (attribute6 != null && !attribute6.trim().isEmpty()) {
                filmEntity.genre = attribute6;
            }
            // An explicit year attribute wins, even when it fails to parse. Only when it is absent
            // or blank is a four-digit year in parentheses taken from the title, so "Heat (1995)"
            // gives 1995 while "Heat 1995" gives none.
            String attribute7 = m3uEntry.getAttribute("year");
            if (attribute7 != null && !attribute7.trim().isEmpty()) {
                try {
                    filmEntity.releaseYear = Integer.parseInt(attribute7);
                } catch (NumberFormatException unused2) {
                    Log.w("M3UParsingUtils", "Année invalide: " + attribute7);
                }
            } else {
                Matcher matcher = Pattern.compile("\\((\\d{4})\\)").matcher((String) m3uEntry.title);
                if (matcher.find()) {
                    try {
                        filmEntity.releaseYear = Integer.parseInt(matcher.group(1));
                    } catch (NumberFormatException unused3) {
                    }
                }
            }
            // Duration is kept as the raw text here, unlike episodes, which parse it into seconds.
            String attribute8 = m3uEntry.getAttribute("duration");
            if (attribute8 != null && !attribute8.trim().isEmpty()) {
                filmEntity.duree = attribute8;
            }
            String attribute9 = m3uEntry.getAttribute("rating");
            if (attribute9 != null && !attribute9.trim().isEmpty()) {
                filmEntity.rating = attribute9;
            }
            String attribute10 = m3uEntry.getAttribute("release-date");
            if (attribute10 != null && !attribute10.trim().isEmpty()) {
                filmEntity.dateSortie = attribute10;
            }
            String attribute11 = m3uEntry.getAttribute("backdrop");
            if (attribute11 != null && !attribute11.trim().isEmpty()) {
                filmEntity.backdropUrl = attribute11;
            }
            String attribute12 = m3uEntry.getAttribute("trailer");
            if (attribute12 != null && !attribute12.trim().isEmpty()) {
                filmEntity.trailerUrl = attribute12;
            }
            String attribute13 = m3uEntry.getAttribute("group-title");
            // Films in the same group-title get the same category id, since hashToId is
            // deterministic; a missing group hashes "Autres".
            filmEntity.setCategoryId(hashToId(attribute13 != null ? attribute13 : "Autres"));
            return filmEntity;
        } catch (Exception e) {
            Log.w("M3UParsingUtils", "Erreur création entité film: " + ((String) m3uEntry.title), e);
            return null;
        }
    }

    /**
     * Builds the parent series for episodes. str is the extracted series name, and the id hashes
     * that name with the second long, so "Dark" with 7 hashes "serie_Dark_7" and gets the same id
     * on every parse. Returns null if anything throws.
     */
    public static SerieEntity createSeries(M3uEntry m3uEntry, String str, long j, long j2) {
        try {
            SerieEntity serieEntity = new SerieEntity();
            serieEntity.id = stableId("serie_" + str + "_" + j2);
            // Callers pass the user id, then the playlist id.
            serieEntity.userId = j;
            serieEntity.playlistId = j2;
            serieEntity.name = str;
            serieEntity.nomSerie = str;
            String attribute = m3uEntry.getAttribute("group-title");
            // Only a missing group-title becomes "Séries"; an empty one is kept, and
            // normalizeSeries does not replace it.
            serieEntity.category = attribute == null ? "Séries" : attribute;
            // Cover, plot and genre each try a second attribute when the first is blank. Genre
            // falls back to group-title, so a series without genres is labelled with its playlist
            // group.
            String attribute2 = m3uEntry.getAttribute("tvg-logo");
            if (attribute2 == null || attribute2.trim().isEmpty()) {
                attribute2 = m3uEntry.getAttribute("poster");
            }
            serieEntity.cover = attribute2;
            String attribute3 = m3uEntry.getAttribute("description");
            if (attribute3 == null || attribute3.trim().isEmpty()) {
                attribute3 = m3uEntry.getAttribute("plot");
            }
            serieEntity.plot = attribute3;
            String attribute4 = m3uEntry.getAttribute("genres");
            if (attribute4 == null || attribute4.trim().isEmpty()) {
                attribute4 = m3uEntry.getAttribute("group-title");
            }
            serieEntity.genre = attribute4;
            String attribute5 = m3uEntry.getAttribute("year");
            if (attribute5 != null && !attribute5.trim().isEmpty()) {
                try {
                    // Assigning a string cannot throw, so this catch never runs; the year is
                    // stored unchecked as the release date.
                    serieEntity.setDateSortie(attribute5);
                } catch (Exception unused) {
                    Log.w("M3UParsingUtils", "Invalid year for series: " + attribute5);
                }
            }
            String attribute6 = m3uEntry.getAttribute("rating");
            if (attribute6 != null && !attribute6.trim().isEmpty()) {
                try {
                    // The rating is parsed as a decimal and rounded to the nearest whole number,
                    // so "7.6" gives 8 and "8.5" gives 9. Text such as "PG" is logged and leaves
                    // the rating unset.
                    serieEntity.rating = (int) Math.round(Double.parseDouble(attribute6.trim()));
                } catch (NumberFormatException unused2) {
                    Log.w("M3UParsingUtils", "Invalid rating for series: " + attribute6);
                }
            }
            String attribute7 = m3uEntry.getAttribute("actors");
            if (attribute7 != null && !attribute7.trim().isEmpty()) {
                serieEntity.cast = attribute7;
            }
            String attribute8 = m3uEntry.getAttribute("director");
            if (attribute8 != null && !attribute8.trim().isEmpty()) {
                serieEntity.director = attribute8;
            }
            // Backdrop and trailer may be null here; normalizeSeries below turns them into empty
            // strings.
            serieEntity.backdrop = m3uEntry.getAttribute("backdrop");
            serieEntity.setTrailerUrl(m3uEntry.getAttribute("trailer"));
            String attribute9 = m3uEntry.getAttribute("group-title");
            serieEntity.setCategoryId(hashToId(attribute9 != null ? attribute9 : "Séries"));
            // dateAjout holds the current Unix time in seconds, narrowed to int.
            serieEntity.setDateAjout((int) (System.currentTimeMillis() / 1000));
            // Runs last, so the alias fields it copies see every value set above.
            normalizeSeries(serieEntity);
            Log.d("M3UParsingUtils", "Série parente créée: " + str);
            return serieEntity;
        } catch (Exception e) {
            Log.w("M3UParsingUtils", "Erreur création série parente: " + str, e);
            return null;
        }
    }

    /**
     * Builds a standalone series row for an entry classified as a series but not as an episode,
     * such as a series link. Unlike createSeries, it keeps the URL and takes its id from xui-id or
     * the title-plus-URL hash.
     */
    public static SerieEntity createSeriesEntry(M3uEntry m3uEntry, String str, long j, long j2) {
        try {
            SerieEntity serieEntity = new SerieEntity();
            // Callers pass the user id, then the playlist id.
            serieEntity.userId = j;
            serieEntity.playlistId = j2;
            serieEntity.name = (String) m3uEntry.title;
            serieEntity.url = str;
            String attribute = m3uEntry.getAttribute("xui-id");
            if (attribute == null || attribute.isEmpty()) {
                serieEntity.id = stableId((String) m3uEntry.title + str);
            } else {
                try {
                    serieEntity.id = Integer.parseInt(attribute);
                } catch (NumberFormatException unused) {
                    serieEntity.id = stableId((String) m3uEntry.title + str);
                }
            }
            String attribute2 = m3uEntry.getAttribute("group-title");
            serieEntity.category = attribute2 != null ? attribute2 : "Autres";
            serieEntity.cover = m3uEntry.getAttribute("tvg-logo");
            serieEntity.setTvgId(m3uEntry.getAttribute("tvg-id"));
            String attribute3 = m3uEntry.getAttribute("description");
            if (attribute3 != null && !attribute3.trim().isEmpty()) {
                serieEntity.plot = attribute3;
            }
            String attribute4 = m3uEntry.getAttribute("actors");
            if (attribute4 != null && !attribute4.trim().isEmpty()) {
                serieEntity.cast = attribute4;
            }
            String attribute5 = m3uEntry.getAttribute("director");
            if (attribute5 != null && !attribute5.trim().isEmpty()) {
                serieEntity.director = attribute5;
            }
            String attribute6 = m3uEntry.getAttribute("genres");
            if (attribute6 != null && !attribute6.trim().isEmpty()) {
                serieEntity.genre = attribute6;
            }
            String attribute7 = m3uEntry.getAttribute("release-date");
            if (attribute7 != null && !attribute7.trim().isEmpty()) {
                serieEntity.setDateSortie(attribute7);
            }
            String attribute8 = m3uEntry.getAttribute("backdrop");
            if (attribute8 != null && !attribute8.trim().isEmpty()) {
                serieEntity.backdrop = attribute8;
            }
            String attribute9 = m3uEntry.getAttribute("trailer");
            if (attribute9 != null && !attribute9.trim().isEmpty()) {
                serieEntity.setTrailerUrl(attribute9);
            }
            // Season and episode attributes are optional; a bad one is logged and leaves that
            // number untouched.
            String attribute10 = m3uEntry.getAttribute("season");
            if (attribute10 != null && !attribute10.trim().isEmpty()) {
                try {
                    serieEntity.saisonN = Integer.parseInt(attribute10);
                } catch (NumberFormatException unused2) {
                    Log.w("M3UParsingUtils", "Numéro de saison invalide: " + attribute10);
                }
            }
            String attribute11 = m3uEntry.getAttribute("episode");
            if (attribute11 != null && !attribute11.trim().isEmpty()) {
                try {
                    serieEntity.episodeN = Integer.parseInt(attribute11);
                } catch (NumberFormatException unused3) {
                    Log.w("M3UParsingUtils", "Numéro d'épisode invalide: " + attribute11);
                }
            }
            String attribute12 = m3uEntry.getAttribute("episode-title");
            if (attribute12 != null && !attribute12.trim().isEmpty()) {
                serieEntity.setTitreEpisode(attribute12);
            }
            String attribute13 = m3uEntry.getAttribute("series-name");
            if (attribute13 != null && !attribute13.trim().isEmpty()) {
                serieEntity.nomSerie = attribute13;
            }
            String attribute14 = m3uEntry.getAttribute("episode-duration");
            if (attribute14 != null && !attribute14.trim().isEmpty()) {
                try {
                    serieEntity.setEpisodeDuration(Integer.parseInt(attribute14));
                } catch (NumberFormatException unused4) {
                    Log.w("M3UParsingUtils", "Durée d'épisode invalide: " + attribute14);
                }
            }
            // If both numbers are still 0, they are read from an SxxExx in the title, so "Show
            // S02E05" gives season 2, episode 5. Explicit attributes of "0" also reach this
            // fallback.
            if (serieEntity.saisonN == 0 && serieEntity.episodeN == 0) {
                Matcher matcher = episodePattern.matcher((String) m3uEntry.title);
                if (matcher.find()) {
                    try {
                        serieEntity.saisonN = Integer.parseInt(matcher.group(1));
                        serieEntity.episodeN = Integer.parseInt(matcher.group(2));
                    } catch (NumberFormatException unused5) {
                    }
                }
            }
            String attribute15 = m3uEntry.getAttribute("group-title");
            // The category id hashes "Séries" for a missing group, while the category text above
            // defaults to "Autres", so the two can disagree.
            serieEntity.setCategoryId(hashToId(attribute15 != null ? attribute15 : "Séries"));
            normalizeSeries(serieEntity);
            return serieEntity;
        } catch (Exception e) {
            Log.w("M3UParsingUtils", "Erreur création entité série: " + ((String) m3uEntry.title), e);
            return null;
        }
    }

    // Returns 1 for a live channel, 2 for a film and 3 for a series.
    public static int detectEntryType(M3uEntry m3uEntry, String str) {
        // Checks run from strongest to weakest evidence, and the first decision wins. First come
        // URL path markers, where series beats vod and vod beats live. Next comes the URL
        // extension, with 0 meaning undecided. After that come the type attribute, the episode
        // flag, a positive EXTINF duration, group-title keywords and a title pattern, with 1 as
        // the last default.
        int i;
        boolean isEpisodeEntry = isEpisodeEntry(m3uEntry);
        // Lowercasing makes every marker and extension check case-insensitive. A null URL throws
        // here, and processEntry turns that into an error message.
        String lowerCase = str.toLowerCase(Locale.ROOT);
        if (containsAny(lowerCase, seriesUrlMarkers)) {
            i = 3;
        } else if (containsAny(lowerCase, vodUrlMarkers)) {
            // A vod path can still yield a series when the entry carries episode attributes or an
            // SxxExx title.
            i = isEpisodeEntry ? 3 : 2;
        } else if (containsAny(lowerCase, liveUrlMarkers)) {
            i = 1;
        } else {
            // For example, a URL ending in "/stream1.m3u8?token=x" yields "m3u8", a stream
            // extension, so the result is 1. A URL with no dotted file name leaves the type
            // undecided.
            String extractExtension = extractExtension(lowerCase);
            if (extractExtension == null) {
                i = 0;
            } else if (videoExtensions.contains(extractExtension)) {
                i = isEpisodeEntry ? 3 : 2;
            } else if (streamExtensions.contains(extractExtension)) {
                i = 1;
            } else {
                i = 0;
            }
        }
        if (i != 0) {
            return i;
        }
        // Keywords are substring matches on the lowercased type, so "tvshow" contains "tv" and
        // counts as live, while "series" is tested first and wins.
        String attribute = m3uEntry.getAttribute("type");
        if (attribute != null) {
            String lowerCase2 = attribute.toLowerCase(Locale.ROOT);
            if (lowerCase2.contains("series")) {
                return 3;
            }
            if (lowerCase2.contains("movie") || lowerCase2.contains("vod") || lowerCase2.contains("film")) {
                return 2;
            }
            if (lowerCase2.contains("live") || lowerCase2.contains("tv") || lowerCase2.contains("channel")) {
                return 1;
            }
        }
        if (isEpisodeEntry) {
            return 3;
        }
        // parseExtInfLine sets duration to -1 when it is absent or unparsable, so only an explicit
        // positive length such as "#EXTINF:5400," counts as a film here.
        if (m3uEntry.duration > 0) {
            return 2;
        }
        String attribute2 = m3uEntry.getAttribute("group-title");
        if (attribute2 != null) {
            String lowerCase3 = attribute2.toLowerCase(Locale.ROOT);
            if (lowerCase3.contains("film") || lowerCase3.contains("movie") || lowerCase3.contains("vod") || lowerCase3.contains("cinema")) {
                return 2;
            }
            if (lowerCase3.contains("series") || lowerCase3.contains("série") || lowerCase3.contains("séries")) {
                return 3;
            }
        }
        String str2 = (String) m3uEntry.title;
        // With nothing else to go on, a title like "Alien (1979)" becomes a film and any other
        // title a channel.
        return (str2 != null && vodPattern.matcher(str2).find()) ? 2 : 1;
    }

    /**
     * Tries the episode attribute, then an SxxExx in the title, then one in tvg-name, and returns
     * 1 when none gives a number. An unparsable attribute falls through to the title rather than
     * stopping at the default. For example, "Show S01E07" gives 7.
     */
    public static int parseEpisodeNumber(M3uEntry m3uEntry) {
        String attribute = m3uEntry.getAttribute("episode");
        if (attribute != null) {
            try {
                return Integer.parseInt(attribute.trim());
            } catch (NumberFormatException unused) {
                Log.w("M3UParsingUtils", "Episode attribute invalid: " + attribute);
            }
        }
        String str = (String) m3uEntry.title;
        if (str != null) {
            Matcher matcher = episodePattern.matcher(str);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException unused2) {
                    Log.w("M3UParsingUtils", "Episode number extraction failed from title: " + str);
                }
            }
        }
        String attribute2 = m3uEntry.getAttribute("tvg-name");
        if (attribute2 == null) {
            return 1;
        }
        Matcher matcher2 = episodePattern.matcher(attribute2);
        if (!matcher2.find()) {
            return 1;
        }
        try {
            return Integer.parseInt(matcher2.group(2));
        } catch (NumberFormatException unused3) {
            Log.w("M3UParsingUtils", "Episode number extraction failed from tvg-name: " + attribute2);
            return 1;
        }
    }

    /**
     * Drops everything from the first '?', keeps the part after the last '/', then returns the
     * text after the last dot. "a/b.tar.gz?x=1" gives "gz". A name that starts with its only dot,
     * such as ".mkv", or ends in a dot gives null. A URL with only a host and no path returns the
     * host's last label.
     */
    public static String extractExtension(String str) {
        if (str == null) {
            return null;
        }
        int indexOf = str.indexOf(63);
        String substring = indexOf >= 0 ? str.substring(0, indexOf) : str;
        int lastIndexOf = substring.lastIndexOf(47);
        if (lastIndexOf >= 0) {
            substring = substring.substring(lastIndexOf + 1);
        }
        int lastIndexOf2 = substring.lastIndexOf(46);
        if (lastIndexOf2 > 0 && lastIndexOf2 != substring.length() - 1) {
            return substring.substring(lastIndexOf2 + 1);
        }
        return null;
    }

    /**
     * Mirrors parseEpisodeNumber but reads group 1. "Show S03E01" gives 3, and an entry with no
     * season source at all gives 1.
     */
    public static int parseSeasonNumber(M3uEntry m3uEntry) {
        String attribute = m3uEntry.getAttribute("season");
        if (attribute != null) {
            try {
                return Integer.parseInt(attribute.trim());
            } catch (NumberFormatException unused) {
                Log.w("M3UParsingUtils", "Season attribute invalid: " + attribute);
            }
        }
        String str = (String) m3uEntry.title;
        if (str != null) {
            Matcher matcher = episodePattern.matcher(str);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException unused2) {
                    Log.w("M3UParsingUtils", "Season number extraction failed from title: " + str);
                }
            }
        }
        String attribute2 = m3uEntry.getAttribute("tvg-name");
        if (attribute2 == null) {
            return 1;
        }
        Matcher matcher2 = episodePattern.matcher(attribute2);
        if (!matcher2.find()) {
            return 1;
        }
        try {
            return Integer.parseInt(matcher2.group(1));
        } catch (NumberFormatException unused3) {
            Log.w("M3UParsingUtils", "Season number extraction failed from tvg-name: " + attribute2);
            return 1;
        }
    }

    /**
     * Returns the first usable name from series-name, then tvg-name, then the title, or null when
     * the title is blank.
     */
    public static String extractSeriesName(M3uEntry m3uEntry) {
        String attribute = m3uEntry.getAttribute("series-name");
        if (attribute != null && !attribute.trim().isEmpty()) {
            return attribute.trim();
        }
        String attribute2 = m3uEntry.getAttribute("tvg-name");
        if (attribute2 != null && !attribute2.trim().isEmpty()) {
            // The pattern removes an SxxExx with any number of digits plus everything after it, so
            // "Dark S01E02 Secrets" gives "Dark". A tvg-name with no such suffix is returned
            // whole. Since "Lost s1e3" is stripped to "Lost" while episodePattern needs two
            // digits, that entry gets a name but default numbers of 1.
            String trim = attribute2.replaceAll("\\s*[Ss]\\d+[Ee]\\d+.*$", "").trim();
            if (!trim.isEmpty()) {
                return trim;
            }
        }
        String str = (String) m3uEntry.title;
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        // The stripped title is used only if stripping actually removed something and left text
        // behind.
        String trim2 = str.replaceAll("\\s*[Ss]\\d+[Ee]\\d+.*$", "").trim();
        if (!trim2.isEmpty() && !trim2.equals(str.trim())) {
            return trim2;
        }
        // Reached when removing the suffix leaves nothing, as for a title starting with "S01E02",
        // or when the title has no SxxExx; the text before " - " is then used if any.
        if (!str.contains(" - ")) {
            return str.trim();
        }
        // Only the first segment is kept, so "A - B - C" gives "A".
        String trim3 = str.split(" - ")[0].trim();
        return !trim3.isEmpty() ? trim3 : str.trim();
    }

    /**
     * A blank string maps to "0"; otherwise the absolute hash code is given as a decimal string. A
     * null argument throws, but every caller passes a default instead of null. A hash equal to
     * Integer.MIN_VALUE stays negative, because Math.abs cannot negate it.
     */
    public static String hashToId(String str) {
        if (str.trim().isEmpty()) {
            return "0";
        }
        return String.valueOf(Math.abs(str.hashCode()));
    }

    /**
     * The same non-empty string always gives the same id, since String.hashCode is fixed by the
     * Java specification. A null or empty string instead gets the current time in milliseconds
     * narrowed to int, which differs from call to call.
     */
    public static int stableId(String str) {
        return (str == null || str.isEmpty()) ? (int) System.currentTimeMillis() : Math.abs(str.hashCode());
    }

    /**
     * Any one of the four episode attributes being present counts, even with an empty value.
     * Without them, only an SxxExx in the title counts; tvg-name is not consulted here, unlike in
     * the number parsers.
     */
    public static boolean isEpisodeEntry(M3uEntry m3uEntry) {
        String str = (String) m3uEntry.title;
        String attribute = m3uEntry.getAttribute("season");
        String attribute2 = m3uEntry.getAttribute("episode");
        String attribute3 = m3uEntry.getAttribute("episode-title");
        String attribute4 = m3uEntry.getAttribute("series-name");
        if (attribute != null || attribute2 != null || attribute3 != null || attribute4 != null) {
            Log.d("M3UParsingUtils", StringFormatter.builderOf("Episode detected by attributes - season: ", attribute, ", episode: ", attribute2, ", episode-title: ")
                    .append(attribute3).append(", series-name: ").append(attribute4).toString());
            return true;
        }
        if (str == null || !episodePattern.matcher(str).find()) {
            return false;
        }
        Log.d("M3UParsingUtils", "Episode detected by SxxExx pattern in title: " + str);
        return true;
    }

    /**
     * Keys are lowercased, so "TVG-ID" and "tvg-id" land on the same entry, and a later duplicate
     * overwrites an earlier one. A key whose value matches an empty quoted string is stored with
     * an empty value.
     */
    public static void parseAttributes(M3uEntry m3uEntry, String str) {
        Matcher matcher = attributePattern.matcher(str);
        while (matcher.find()) {
            String group = matcher.group(1);
            String group2 = matcher.group(2) != null ? matcher.group(2) : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            if (group != null && group2 != null) {
                ((HashMap) m3uEntry.attributes).put(group.toLowerCase(), group2);
            }
        }
        // replaceAll resets the matcher and removes every matched pair, so whatever is left was
        // not understood. For example, tvg-id="a" junk leaves "junk", which is only logged and
        // otherwise ignored.
        String trim = matcher.replaceAll("").trim();
        if (!trim.isEmpty() && !trim.matches("^\\s*$")) {
            Log.w("M3UParsingUtils", "WARNING: Unparsed text remains after attribute extraction: '" + trim + "'");
        }
    }

    /**
     * Starts with duration -1 and an empty attribute map. On the two early error returns the title
     * is never assigned. Exceptions during parsing are logged, and the partially filled entry is
     * returned rather than thrown.
     */
    public static M3uEntry parseExtInfLine(String str) {
        M3uEntry m3uEntry = new M3uEntry(10);
        m3uEntry.duration = -1;
        m3uEntry.attributes = new HashMap<>();
        try {
            if (!str.startsWith("#EXTINF:")) {
                Log.e("M3UParsingUtils", "ERROR: Not a valid EXTINF line!");
                return m3uEntry;
            }
            int indexOf = str.indexOf(58);
            if (indexOf == -1) {
                Log.e("M3UParsingUtils", "ERROR: No colon found in EXTINF line!");
                return m3uEntry;
            }
            // Reads the run of digits and minus signs right after the colon, so "#EXTINF:-1
            // tvg-id=x" gives -1. A space right after the colon gives an empty run, which fails to
            // parse and leaves -1, and text such as "--1" also ends as -1.
            int i = indexOf + 1;
            int i2 = i;
            while (i2 < str.length()) {
                char charAt = str.charAt(i2);
                if (!Character.isDigit(charAt) && charAt != '-') {
                    break;
                }
                i2++;
            }
            String trim = str.substring(i, i2).trim();
            try {
                m3uEntry.duration = Integer.parseInt(trim);
            } catch (NumberFormatException unused) {
                m3uEntry.duration = -1;
            }
            // Find the comma that separates attributes from the title, ignoring commas inside quotes.
            int i3 = -1;
            int i4 = 0;
            boolean z = false;
            for (int i5 = i2; i5 < str.length(); i5++) {
                char charAt2 = str.charAt(i5);
                // i4 tracks being inside double quotes and z inside single quotes; each kind of
                // quote is ignored while inside the other. So tvg-name="Ocean's",Ocean's still
                // splits at the comma after the closing double quote. An unmatched quote before
                // the comma hides the comma.
                if (charAt2 == '\"' && !z) {
                    i4 ^= 1;
                } else if (charAt2 == '\'' && i4 == 0) {
                    z = !z;
                } else if (charAt2 == ',' && i4 == 0 && !z) {
                    i3 = i5;
                    break;
                }
            }
            // With no separating comma, everything after the duration is treated as attributes and
            // the title is empty, so processEntry reports the entry as missing its title.
            if (i3 == -1) {
                Log.e("M3UParsingUtils", "ERROR: No comma separator found for title!");
                parseAttributes(m3uEntry, str.substring(i2).trim());
                m3uEntry.title = "";
            } else {
                String trim2 = str.substring(i2, i3).trim();
                String trim3 = str.substring(i3 + 1).trim();
                if (!trim2.isEmpty()) {
                    parseAttributes(m3uEntry, trim2);
                }
                m3uEntry.title = trim3;
            }
            String title = (String) m3uEntry.title;
            // Strips leading spaces and commas and collapses runs of whitespace, so ",  My   Show
            // " becomes "My Show".
            m3uEntry.title = title != null ? title.replaceFirst("^[\\s,]+", "").replaceAll("\\s+", " ").trim() : "";
            return m3uEntry;
        } catch (Exception e) {
            Log.e("M3UParsingUtils", "CRITICAL ERROR parsing EXTINF line: " + str, e);
        }
        return m3uEntry;
    }

    /**
     * str is the #EXTINF line and str2 the URL line. z is true in collecting mode, where entities
     * go to the lists; otherwise they go to the state. Failures, including a null URL, become
     * messages in arrayList instead of propagating.
     */
    public static void processEntry(String str, String str2, long j, long j2, ArrayList<ChaineTVEntity> list, ArrayList<FilmEntity> list2, ArrayList<SerieEntity> list3, ArrayList<EpisodeEntity> list4, HashMap<String, SerieEntity> map, HashMap<String, List<EpisodeEntity>> map2, ArrayList<String> arrayList, boolean z, M3uParseState m3uParseState, NetworkTimeouts networkTimeouts) {
        try {
            M3uEntry parseExtInfLine = parseExtInfLine(str);
            String title = (String) parseExtInfLine.title;
            // Entries whose title ends up blank, including EXTINF lines without a comma, are
            // rejected before any classification.
            if (title == null || title.trim().isEmpty()) {
                arrayList.add("Titre manquant pour l'URL: " + str2);
                return;
            }
            int detectEntryType = detectEntryType(parseExtInfLine, str2);
            // A film verdict is overturned when the URL still looks live. For example,
            // "/movie/x.m3u8" is a film by its path marker but a channel by its extension, and a
            // path with both "/vod/" and "/live/" is reclassified too. Query hints such as
            // "output=ts" count as well.
            if (detectEntryType == 2) {
                String lowerCase = str2.toLowerCase(Locale.ROOT);
                if (containsAny(lowerCase, liveUrlMarkers)) {
                    Log.d("M3UParsingUtils", "Reclassification d'un flux VOD vers chaîne TV (URL live détectée): " + str2);
                    detectEntryType = 1;
                } else {
                    String extractExtension = extractExtension(lowerCase);
                    if ((extractExtension != null && streamExtensions.contains(extractExtension)) || lowerCase.contains("format=ts") || lowerCase.contains("output=ts") || lowerCase.contains("type=m3u8")) {
                        Log.d("M3UParsingUtils", "Reclassification d'un flux VOD vers chaîne TV (URL live détectée): " + str2);
                        detectEntryType = 1;
                    }
                }
            }
            // The code from EnumHelper.ordinal picks the branch: 0 builds a channel, 1 a film, 2 a
            // series or episode, and any other value also builds a channel.
            int kindCode = EnumHelper.ordinal(detectEntryType);
            if (kindCode == 0) {
                ChaineTVEntity createChannel2 = createChannel(parseExtInfLine, str2, j, j2);
                if (createChannel2 != null) {
                    // pollIntervalMs counts channels and timeoutMs counts films; each counter
                    // rises only when an entity was actually built.
                    int i = networkTimeouts.pollIntervalMs;
                    networkTimeouts.pollIntervalMs = i + 1;
                    // In collecting mode the entity goes to the list. Otherwise it goes to the
                    // state's addChannel, and with neither a list nor a state it is counted but
                    // not stored.
                    if (!z || list == null) {
                        if (m3uParseState != null) {
                            m3uParseState.addChannel(createChannel2);
                        }
                    } else {
                        list.add(createChannel2);
                    }
                }
            } else if (kindCode == 1) {
                FilmEntity createFilm = createFilm(parseExtInfLine, str2, j, j2);
                if (createFilm != null) {
                    int i2 = networkTimeouts.timeoutMs;
                    networkTimeouts.timeoutMs = i2 + 1;
                    if (!z || list2 == null) {
                        if (m3uParseState != null) {
                            m3uParseState.addFilm(createFilm);
                        }
                    } else {
                        list2.add(createFilm);
                    }
                }
            } else if (kindCode != 2) {
                ChaineTVEntity createChannel3 = createChannel(parseExtInfLine, str2, j, j2);
                if (createChannel3 != null) {
                    int i3 = networkTimeouts.pollIntervalMs;
                    networkTimeouts.pollIntervalMs = i3 + 1;
                    if (!z || list == null) {
                        if (m3uParseState != null) {
                            m3uParseState.addChannel(createChannel3);
                        }
                    } else {
                        list.add(createChannel3);
                    }
                }
            } else if (isEpisodeEntry(parseExtInfLine)) {
                addEpisodeEntry(parseExtInfLine, str2, j, j2, list4, map, map2, arrayList, m3uParseState, networkTimeouts);
            } else {
                SerieEntity createSeriesEntry = createSeriesEntry(parseExtInfLine, str2, j, j2);
                if (createSeriesEntry != null) {
                    // Standalone series share the maxTimeoutMs counter with parent series made in
                    // addEpisodeEntry, so the reported total covers both.
                    int i4 = networkTimeouts.maxTimeoutMs;
                    networkTimeouts.maxTimeoutMs = i4 + 1;
                    if (!z || list3 == null) {
                        if (m3uParseState != null) {
                            SmbClient smbClient = m3uParseState.result;
                            if (smbClient != null) {
                                smbClient.seriesList.add(createSeriesEntry);
                            }
                        }
                    } else {
                        list3.add(createSeriesEntry);
                    }
                }
            }
        } catch (Exception e) {
            // The message quotes the whole EXTINF line, so the failing entry can be found in the
            // error list.
            arrayList.add(new StringBuilder("Erreur parsing entrée M3U [").append(str).append("]: ")
                    .append(e.getMessage()).toString());
            Log.w("M3UParsingUtils", "Erreur parsing entrée M3U", e);
        }
    }

    /**
     * Reads the playlist to its end or until cancelToken returns true; a cancelled parse still
     * returns what was built so far. The two longs are passed unchanged as the first and second id
     * arguments of every create method. The reader is not closed here.
     */
    public static M3uParseResult parseStream(BufferedReader reader, final long playlistId, final long updatedAt, BooleanSupplier cancelToken, M3uParseState state) {
        // Any throwable, including an IOException from readLine, is rethrown as is through
        // sneakyThrow, so callers receive the original exception type.
        try {
            // Without a parse state the entities are collected into lists; otherwise they are handed to the state.
            boolean z = state == null;
            ArrayList<ChaineTVEntity> list = z ? new ArrayList<>() : null;
            ArrayList<FilmEntity> filmEntityList = z ? new ArrayList<>() : null;
            ArrayList<SerieEntity> seriesList = z ? new ArrayList<>() : null;
            ArrayList<EpisodeEntity> episodeList = z ? new ArrayList<>() : null;
            // Errors and the series map exist in both modes, so episodes share one parent series
            // whether or not entities are collected locally.
            ArrayList<String> errors = new ArrayList<>();
            HashMap<String, SerieEntity> seriesMap = new HashMap<>();
            HashMap<String, List<EpisodeEntity>> episodesBySeries = z ? new HashMap<>() : null;
            NetworkTimeouts counters = new NetworkTimeouts();
            // Holds the EXTINF line waiting for its URL, or null when none is pending.
            String extInfLine = null;
            int countedLine = 0;
            int entryCount = 0;

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Counts every line read, blanks and directives included, so the numbers in cancel
                // and error messages match the file's own line numbers.
                countedLine++;
                // Cancellation is checked once per line, before that line is handled, so the line
                // that sees the cancel is never processed.
                if (cancelToken.getAsBoolean()) {
                    Log.w("M3UParsingUtils",
                            "Parsing M3U interrompu suite à une demande externe (ligne " + countedLine + ")");
                    break;
                }
                String trim = line.trim();
                try {
                    // A second #EXTINF before any URL replaces the pending one, and the earlier
                    // entry is dropped without an error.
                    if (trim.startsWith("#EXTINF:")) {
                        extInfLine = trim;
                    } else if (!trim.isEmpty() && !trim.startsWith("#") && extInfLine != null) {
                        // Counts EXTINF-URL pairs handed on, including those later rejected for a
                        // missing title or a build failure.
                        entryCount++;
                        processEntry(extInfLine, trim, playlistId, updatedAt, list, filmEntityList, seriesList, episodeList, seriesMap, episodesBySeries, errors, z, state, counters);
                        // Clearing here ensures each EXTINF line is paired with one URL at most.
                        extInfLine = null;
                    }
                } catch (Exception e) {
                    String format = String.format(Locale.getDefault(), "Erreur ligne %d: %s", Integer.valueOf(countedLine), e.getMessage());
                    errors.add(format);
                    Log.w("M3UParsingUtils", format, e);
                }
            }

            // A file ending on an EXTINF line with no URL after it gets one error message for that
            // entry.
            if (extInfLine != null) {
                errors.add("Dernière entrée EXTINF sans URL correspondante");
            }
            // Parent series built from episodes are added after the standalone ones; in collecting
            // mode this is the only place they enter the returned series list.
            if (z && seriesList != null) {
                seriesList.addAll(seriesMap.values());
            }

            // The counters count entities built in either mode. In streaming mode they are the
            // only totals, since the local lists are null.
            int channels = counters.pollIntervalMs;
            int filmEntities = counters.timeoutMs;
            int series = counters.maxTimeoutMs;
            int episodesFound = counters.retryDelayMs;

            // The collecting-mode log reports list sizes, so its series figure includes the series
            // from the map.
            if (z) {
                Locale defaultLocale = Locale.getDefault();
                int size = list != null ? list.size() : 0;
                int size2 = filmEntityList != null ? filmEntityList.size() : 0;
                int size3 = seriesList != null ? seriesList.size() : 0;
                int size4 = episodeList != null ? episodeList.size() : 0;
                int size5 = errors.size();
                Log.i("M3UParsingUtils", String.format(defaultLocale, "Parsing M3U terminé (stream): %d chaînes, %d films, %d séries (avec %d épisodes), %d erreurs sur %d entrées", size, size2, size3, size4, size5, entryCount));
            } else {
                Log.i("M3UParsingUtils", String.format(Locale.getDefault(), "Parsing M3U terminé (streaming direct): %d chaînes, %d films, %d séries (avec %d épisodes), %d erreurs sur %d entrées", channels, filmEntities, series, episodesFound, errors.size(), entryCount));
            }

            // Each category pairs its list, or an empty immutable list in streaming mode, with its
            // counter, so streaming callers still get the totals.
            M3uEntry m3uEntry = new M3uEntry(!z || list == null ? Collections.emptyList() : list, new ArrayList<>(), channels);
            M3uEntry m3uEntry2 = new M3uEntry(!z || filmEntityList == null ? Collections.emptyList() : filmEntityList, new ArrayList<>(), filmEntities);
            M3uEntry m3uEntry3 = new M3uEntry(z && seriesList != null ? seriesList : Collections.emptyList(), new ArrayList<>(), series);
            M3uEntry m3uEntry4 = new M3uEntry(!z || episodeList == null ? Collections.emptyList() : episodeList, new ArrayList<>(), episodesFound);
            return new M3uParseResult(m3uEntry, m3uEntry2, m3uEntry3, m3uEntry4, errors, entryCount);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Replaces nulls with empty strings, except that nomSerie falls back to name and category to
     * "Séries", then copies the values into the alias fields. name is fixed before nomSerie, so
     * nomSerie is never left null.
     */
    public static void normalizeSeries(SerieEntity serieEntity) {
        if (serieEntity.name == null) {
            serieEntity.name = "";
        }
        if (serieEntity.nomSerie == null) {
            serieEntity.nomSerie = serieEntity.name;
        }
        if (serieEntity.plot == null) {
            serieEntity.plot = "";
        }
        if (serieEntity.cover == null) {
            serieEntity.cover = "";
        }
        if (serieEntity.url == null) {
            serieEntity.url = "";
        }
        if (serieEntity.getTvgId() == null) {
            serieEntity.setTvgId("");
        }
        if (serieEntity.backdrop == null) {
            serieEntity.backdrop = "";
        }
        if (serieEntity.getTrailerUrl() == null) {
            serieEntity.setTrailerUrl("");
        }
        if (serieEntity.getCategoryId() == null) {
            serieEntity.setCategoryId("");
        }
        if (serieEntity.genre == null) {
            serieEntity.genre = "";
        }
        if (serieEntity.getDateSortie() == null) {
            serieEntity.setDateSortie("");
        }
        if (serieEntity.cast == null) {
            serieEntity.cast = "";
        }
        if (serieEntity.director == null) {
            serieEntity.director = "";
        }
        if (serieEntity.getTitreEpisode() == null) {
            serieEntity.setTitreEpisode("");
        }
        if (serieEntity.category == null) {
            serieEntity.category = "Séries";
        }
        // The series insert (SerieDao_Impl) binds, and its queries read back, these names.
        serieEntity.nom = serieEntity.name;
        serieEntity.urlStream = serieEntity.url;
        serieEntity.logoUrl = serieEntity.cover;
        serieEntity.groupe = serieEntity.category;
        serieEntity.setDescription(serieEntity.plot);
        serieEntity.setGenres(serieEntity.genre);
        serieEntity.setActeurs(serieEntity.cast);
        serieEntity.setRealisateur(serieEntity.director);
        serieEntity.setBackdropUrl(serieEntity.backdrop);
    }

    /**
     * Duplicates collapse into one element, and any attempt to modify the returned set throws
     * UnsupportedOperationException.
     */
    public static Set<String> toUnmodifiableSet(String... strArr) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(strArr)));
    }

    // Rethrows checked exceptions (such as IOException from readLine) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so the cast does not check anything at run time and the
        // throwable propagates unchanged. The method never returns normally; its RuntimeException
        // return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    static {
        // The static initializer fills the remaining final fields when the class is loaded, before
        // any method can use them.
        streamExtensions = toUnmodifiableSet("m3u8", "ts", "m3u", "rtmp", "rtsp", "flv");
        liveUrlMarkers = toUnmodifiableSet("/live/", "/stream/", "/channels/", "/timeshift/", "/hls/");
        vodUrlMarkers = toUnmodifiableSet("/movie/", "/movies/", "/vod/", "/films/", "/cinema/");
        seriesUrlMarkers = toUnmodifiableSet("/series/", "/tvseries/", "/episode/", "/season/", "/serial/");
        Pattern.compile("#EXTINF:(-?\\d+)\\s*(.*?)\\s*,\\s*(.*)$");
        attributePattern = Pattern.compile("(\\w+(?:-\\w+)*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s,]+))");
        // Flag 2 is Pattern.CASE_INSENSITIVE, so lower-case "s01e02" matches too.
        episodePattern = Pattern.compile("S(\\d{2})E(\\d{2})", 2);
        // The year alternative needs the parentheses, so a bare "1995" in a title does not count.
        vodPattern = Pattern.compile("(VOD|FILM|MOVIE|CINEMA|\\(\\d{4}\\))", 2);
    }
}
