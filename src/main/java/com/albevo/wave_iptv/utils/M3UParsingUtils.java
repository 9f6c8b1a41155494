/*
 * Converts playlist text in M3U form, and JSON arrays in the Xtream style, into channel, film,
 * series and episode entities tagged with a user id and a playlist id. For M3U, parseM3UContent
 * pairs each #EXTINF line with the next URL line, parseExtinfLine splits that line into duration,
 * attributes and title, detectContentType picks a kind, and one of the create methods builds the
 * entity. Episodes are tied to parent series through a map keyed by series name; the map lives for
 * one parse call and its values are appended to the series list at the end. For JSON,
 * parseXtreamJson hands each array element to an XtreamEntityCreator. Entry failures are logged
 * and gathered as message strings in ParseResult and M3UParseResult rather than ending the whole
 * parse.
 */
package com.albevo.wave_iptv.utils;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utilitaires de parsing M3U
 *
 * FONCTIONNALITÉS:
 * - Stratégie conservatrice de détection (prioritise les chaînes TV)
 * - Extraction complète des attributs des entités
 * - Support des balises xui-id, container-extension
 * - Position des attributs quelconques supportée
 * - Support complet du champ episode-title pour les épisodes
 */
public class M3UParsingUtils {
    private static final String TAG = "M3UParsingUtils";

    /**
     * Expose la génération d'ID par hashCode
     */
    public static int hashIdFromString(String str) {
        // Gives code outside this class the same hash-based id used internally, so the same string
        // always maps to the same id. Non-empty input gives Math.abs of String.hashCode; null or
        // empty input gives a clock-based value.
        return generateIdFromString(str);
    }

    // Patterns Java pré-compilés pour meilleures performances
    private static final Pattern EXTINF_LINE_PATTERN = Pattern.compile(
            "#EXTINF:(-?\\d+)\\s*(.*?)\\s*,\\s*(.*)$"
    );

    /**
     * Matches one key=value attribute. The key is word characters, optionally joined by hyphens,
     * such as tvg-logo or container-extension. The value comes from group 2 when double-quoted,
     * from group 3 when single-quoted, or from group 4 when bare, and a bare value stops at
     * whitespace or a comma. Example: tvg-id="a b" group-title='News' xui-id=42 yields three pairs
     * with the quotes stripped.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile(
            "(\\w+(?:-\\w+)*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s,]+))"
    );

    /**
     * Season/episode marker with exactly two digits in each part, case-insensitive. "Lost s01e05"
     * matches with groups 01 and 05, while "S1E5" does not. extractSeriesName uses its own looser
     * regex that accepts any number of digits.
     */
    private static final Pattern SERIES_PATTERN = Pattern.compile(
            "S(\\d{2})E(\\d{2})", Pattern.CASE_INSENSITIVE
    );

    /**
     * Film hint searched anywhere in the title, with no word boundaries, so a keyword inside a
     * longer word also fires. The \(\d{4}\) alternative catches a year in parentheses, such as
     * "Dune (2021)".
     */
    private static final Pattern MOVIE_KEYWORDS_PATTERN = Pattern.compile(
            "(VOD|FILM|MOVIE|CINEMA|\\(\\d{4}\\))", Pattern.CASE_INSENSITIVE
    );

    // Classes de contrôle de parsing
    public interface XtreamEntityCreator<T> {
        /**
         * Builds one entity from one JSON object of an Xtream array. parseXtreamJson treats a null
         * return as a skipped item and records no error for it.
         */
        T createEntity(org.json.JSONObject jsonObject, long userId, long playlistId);
    }

    /**
     * Maps one series object to a SerieEntity through optString, so absent keys become empty
     * strings instead of failures. Any exception is logged and turned into a null return.
     */
    public static class XtreamSerieCreator implements XtreamEntityCreator<com.albevo.wave_iptv.SerieEntity> {
        @Override
        public com.albevo.wave_iptv.SerieEntity createEntity(org.json.JSONObject jsonObject, long userId, long playlistId) {
            try {
                com.albevo.wave_iptv.SerieEntity serie = new com.albevo.wave_iptv.SerieEntity();
                serie.setUserId(userId);
                serie.setPlaylistId(playlistId);

                // optInt returns the fallback when series_id is absent or not a number, and the id
                // then comes from hashing the name. The fallback argument is computed whether or
                // not it is used.
                serie.setId(jsonObject.optInt("series_id", hashIdFromString(jsonObject.optString("name"))));
                serie.setNom(jsonObject.optString("name"));
                serie.setLogoUrl(jsonObject.optString("cover"));
                serie.setDescription(jsonObject.optString("plot"));
                serie.setActeurs(jsonObject.optString("cast"));
                serie.setRealisateur(jsonObject.optString("director"));
                serie.setGenres(jsonObject.optString("genre"));
                serie.setDateSortie(jsonObject.optString("releaseDate"));
                serie.setNote(jsonObject.optString("rating"));
                serie.setTrailerUrl(jsonObject.optString("youtube_trailer"));

                serie.setCategoryId(jsonObject.optString("category_id"));

                // backdrop_path may be an array, in which case only its first element is kept, or
                // a plain string, which is used as is. Any other type leaves the backdrop unset.
                if (jsonObject.has("backdrop_path")) {
                    Object backdrop = jsonObject.get("backdrop_path");
                    if (backdrop instanceof JSONArray) {
                        JSONArray backdropArray = (JSONArray) backdrop;
                        if (backdropArray.length() > 0) {
                            serie.setBackdropUrl(backdropArray.optString(0));
                        }
                    } else if (backdrop instanceof String) {
                        serie.setBackdropUrl((String) backdrop);
                    }
                }

                return serie;

            } catch (Exception e) {
                Log.w(TAG, "Erreur création série Xtream", e);
                return null;
            }
        }
    }

    /**
     * Structure pour stocker les résultats de parsing d'un type d'entité
     */
    public static class ParseResult<T> {
        /**
         * Outcome for one kind of entity. The constructor replaces null lists with empty ones. It
         * fixes successCount to items.size() at construction, so items added to the list
         * afterwards change neither the count nor the rate.
         */
        public final List<T> items;
        public final List<String> errors;
        public final int totalProcessed;
        public final int successCount;

        public ParseResult(List<T> items, List<String> errors, int totalProcessed) {
            this.items = items != null ? items : new ArrayList<>();
            this.errors = errors != null ? errors : new ArrayList<>();
            this.totalProcessed = totalProcessed;
            this.successCount = this.items.size();
        }

        public boolean hasErrors() {
            return !errors.isEmpty();
        }

        /**
         * Ratio of created items to processed inputs. The guard makes zero inputs give 0.0 instead
         * of dividing by zero. For example, 8 items out of 10 gives 0.8.
         */
        public double getSuccessRate() {
            return totalProcessed > 0 ? (double) successCount / totalProcessed : 0.0;
        }
    }

    /**
     * Structure pour stocker le résultat complet du parsing M3U
     */
    public static class M3UParseResult {
        /**
         * Aggregate result of one M3U parse. Each per-kind ParseResult is built with an empty
         * error list and totalProcessed 0, so its getSuccessRate returns 0.0 and its hasErrors
         * returns false. Entry errors live only in globalErrors, and the overall ratio comes from
         * getGlobalSuccessRate.
         */
        public final ParseResult<ChaineTVEntity> channels;
        public final ParseResult<FilmEntity> films;
        public final ParseResult<SerieEntity> series;
        public final ParseResult<EpisodeEntity> episodes;
        public final List<String> globalErrors;
        public final int totalProcessed;

        public M3UParseResult(List<ChaineTVEntity> channels, List<FilmEntity> films,
                              List<SerieEntity> series, List<String> globalErrors, int totalProcessed) {
            // Delegates with an empty episode list. The early return for empty input in
            // parseM3UContent uses this form.
            this(channels, films, series, new ArrayList<>(), globalErrors, totalProcessed);
        }

        public M3UParseResult(List<ChaineTVEntity> channels, List<FilmEntity> films,
                              List<SerieEntity> series, List<EpisodeEntity> episodes,
                              List<String> globalErrors, int totalProcessed) {
            this.channels = new ParseResult<>(channels, new ArrayList<>(), 0);
            this.films = new ParseResult<>(films, new ArrayList<>(), 0);
            this.series = new ParseResult<>(series, new ArrayList<>(), 0);
            this.episodes = new ParseResult<>(episodes, new ArrayList<>(), 0);
            this.globalErrors = globalErrors != null ? globalErrors : new ArrayList<>();
            this.totalProcessed = totalProcessed;
        }

        public boolean hasErrors() {
            return !globalErrors.isEmpty();
        }

        public int getTotalSuccessCount() {
            return channels.successCount + films.successCount + series.successCount + episodes.successCount;
        }

        public double getGlobalSuccessRate() {
            // Adds up successes over all four kinds and divides by the number of URL lines
            // processed. Parent series built from episodes count toward series but not toward
            // totalProcessed, so the ratio can exceed 1.0. For example, two episode lines of one
            // show give 2 episodes plus 1 series over 2 processed, which is 1.5.
            return totalProcessed > 0 ? (double) getTotalSuccessCount() / totalProcessed : 0.0;
        }
    }

    /**
     * Attributs M3U pour la création d'entités, avec support episode-title
     */
    public static class M3UAttributes {
        /**
         * Values parsed from one #EXTINF line. title is the text after the separating comma, and
         * duration is the number after "#EXTINF:", or -1 when it cannot be parsed. The attribute
         * map stores every key in lower case, so lookups ignore the case used in the playlist.
         */
        public String title;

        public int duration = -1;
        private Map<String, String> attributes = new HashMap<>();

        /**
         * Private constructor, so instances are created only by code inside this class, namely
         * parseExtinfLine.
         */
        private M3UAttributes() {}

        public String getAttribute(String key) {
            // Lower-cases the requested key to match how putAttribute stores keys, so the key must
            // not be null. Returns null when the attribute is absent.
            return attributes.get(key.toLowerCase());
        }

        public String getAttribute(String key, String defaultValue) {
            String value = getAttribute(key);
            return value != null ? value : defaultValue;
        }

        /**
         * Null keys or values are dropped without notice. A repeated key replaces the earlier
         * value, so the last occurrence on the line wins.
         */
        public void putAttribute(String key, String value) {
            if (key != null && value != null) {
                attributes.put(key.toLowerCase(), value);
            }
        }


    }

    /**
     * Enum pour le type de contenu détecté
     */
    public enum ContentType {
        /**
         * CHANNEL is also the fallback kind in detectContentType when neither the title nor
         * group-title points to a film or a series.
         */
        CHANNEL,
        MOVIE,
        SERIES
    }

    /**
     * Parse le contenu M3U principal
     */
    public static M3UParseResult parseM3UContent(String content, long userId, long playlistId) {
        // Runs one full pass over the text. Entities go into local lists, episode parents go into
        // seriesMap keyed by series name, and error messages go into globalErrors, which
        // parseM3UEntry writes to as well. totalProcessed counts URL lines that had a pending
        // #EXTINF, whether or not an entity came out of them.
        Log.d(TAG, "=== PARSING M3U CONTENT START ===");
        Log.d(TAG, "Content length: " + (content != null ? content.length() : 0));

        List<ChaineTVEntity> channels = new ArrayList<>();
        List<FilmEntity> films = new ArrayList<>();
        List<SerieEntity> series = new ArrayList<>();
        List<EpisodeEntity> episodes = new ArrayList<>(); // Liste des épisodes
        List<String> globalErrors = new ArrayList<>();
        // seriesMap holds one parent SerieEntity per series name for the whole parse, so every
        // episode naming "Lost" attaches to the same parent. episodesBySeries holds the matching
        // episode lists under the same keys.
        Map<String, SerieEntity> seriesMap = new HashMap<>(); // Pour regrouper les épisodes par série
        Map<String, List<EpisodeEntity>> episodesBySeries = new HashMap<>(); // Épisodes groupés par série

        int totalProcessed = 0;

        // Blank or null content returns at once with one error and zero processed entries.
        if (content == null || content.trim().isEmpty()) {
            globalErrors.add("Contenu M3U vide ou null");
            return new M3UParseResult(channels, films, series, globalErrors, totalProcessed);
        }

        try {
            // Accepts both \n and \r\n line endings. Each line is trimmed before it is checked, so
            // indented tags are still recognised.
            String[] lines = content.split("\\r?\\n");
            String currentExtinf = null;

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();

                // The #EXTINF line is only remembered here; the entity is built when its URL line
                // arrives. A second #EXTINF that comes before any URL replaces the first.
                if (line.startsWith("#EXTINF:")) {
                    currentExtinf = line;
                    continue;
                }

                // Blank lines and other # directives, such as #EXTM3U, are skipped without
                // clearing the pending #EXTINF, so they may sit between a header and its URL. A
                // URL line with no pending header is ignored and is not counted.
                if (line.isEmpty() || line.startsWith("#") || currentExtinf == null) {
                    continue;
                }

                // Counted before parsing, so entries that fail or produce no entity still add to
                // the denominator of the success rate.
                totalProcessed++;

                try {
                    // Parse avec episodes et episodesBySeries en paramètres
                    parseM3UEntry(currentExtinf, line, userId, playlistId, channels, films, series,
                            episodes, seriesMap, episodesBySeries, globalErrors);
                    // Cleared after a normal return so that a further URL line is not paired with
                    // the same header.
                    currentExtinf = null;

                } catch (Exception e) {
                    // i + 1 turns the array index into a 1-based line number for the message.
                    String error = String.format("Erreur ligne %d: %s", i + 1, e.getMessage());
                    globalErrors.add(error);
                    Log.w(TAG, error, e);
                }
            }

        } catch (Exception e) {
            globalErrors.add("Erreur générale de parsing M3U: " + e.getMessage());
            Log.e(TAG, "Erreur générale de parsing M3U", e);
        }

        // Ajouter les séries parentes à la liste
        series.addAll(seriesMap.values());

        // The series count here already includes the parent series appended from seriesMap. They
        // come after the series created directly, in HashMap iteration order rather than playlist
        // order.
        Log.i(TAG, String.format("Parsing M3U terminé: %d chaînes, %d films, %d séries (avec %d épisodes), %d erreurs sur %d entrées",
                channels.size(), films.size(), series.size(), episodes.size(),
                globalErrors.size(), totalProcessed));

        return new M3UParseResult(channels, films, series, episodes, globalErrors, totalProcessed);
    }

    /**
     * Parse une entrée M3U complète
     */
    private static void parseM3UEntry(String extinfLine, String urlLine, long userId, long playlistId,
                                      List<ChaineTVEntity> channels, List<FilmEntity> films,
                                      List<SerieEntity> series, List<EpisodeEntity> episodes,
                                      Map<String, SerieEntity> seriesMap, Map<String, List<EpisodeEntity>> episodesBySeries,
                                      List<String> errors) {
        // Parses the header, rejects an entry whose cleaned title is empty, then dispatches on the
        // detected kind. Errors go into the list passed in, which is the caller's globalErrors, so
        // ordinary failures are not thrown back.
        try {
            M3UAttributes attrs = parseExtinfLine(extinfLine);

            // The title has already been cleaned, so a header whose text after the comma is only
            // commas and spaces also fails here.
            if (attrs.title == null || attrs.title.trim().isEmpty()) {
                errors.add("Titre manquant pour l'URL: " + urlLine);
                return;
            }

            // Détection du type de contenu
            ContentType contentType = detectContentType(attrs);

            // detectContentType tests hasEpisodePattern first. Any entry with a season, episode,
            // episode-title or series-name attribute, or with SxxExx in its title, therefore
            // arrives as SERIES and takes the episode branch below.
            switch (contentType) {
                case CHANNEL:
                    ChaineTVEntity channel = createChannelEntity(attrs, urlLine, userId, playlistId);
                    if (channel != null) {
                        channels.add(channel);
                    }
                    break;

                case MOVIE:
                    FilmEntity film = createFilmEntity(attrs, urlLine, userId, playlistId);
                    if (film != null) {
                        films.add(film);
                    }
                    break;

                // The plain series branch is reached only by entries classed as SERIES through
                // group-title alone. An example is group-title="Séries FR" with a title that has
                // no episode marker. Such an entry becomes a standalone SerieEntity that holds its
                // own stream URL.
                case SERIES:
                    // Vérifier si c'est un épisode ou une série
                    if (hasEpisodePattern(attrs)) {
                        // C'est un épisode
                        createEpisodeAndSeries(attrs, urlLine, userId, playlistId, episodes, seriesMap,
                                episodesBySeries, errors);
                    } else {
                        // C'est une série sans pattern d'épisode spécifique
                        SerieEntity serie = createSerieEntity(attrs, urlLine, userId, playlistId);
                        if (serie != null) {
                            series.add(serie);
                        }
                    }
                    break;

                default:
                    ChaineTVEntity defaultChannel = createChannelEntity(attrs, urlLine, userId, playlistId);
                    if (defaultChannel != null) {
                        channels.add(defaultChannel);
                    }
                    break;
            }

        } catch (Exception e) {
            // The raw header goes into the message so the failing entry can be found again.
            errors.add("Erreur parsing entrée M3U [" + extinfLine + "]: " + e.getMessage());
            Log.w(TAG, "Erreur parsing entrée M3U", e);
        }
    }

    /**
     * Parse pour les données Xtream Codes (JSON format)
     */
    public static <T> ParseResult<T> parseXtreamJson(String jsonContent, long userId, long playlistId,
                                                     XtreamEntityCreator<T> creator) {
        // Expects the top-level JSON to be an array. An object or malformed text fails in the
        // JSONArray constructor, is recorded as one general error, and leaves totalProcessed at 0.
        // Elements are handled in array order, and a failing element is recorded with its 0-based
        // index while later elements still run.
        List<T> items = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        int totalProcessed = 0;

        if (jsonContent == null || jsonContent.trim().isEmpty()) {
            errors.add("Contenu JSON Xtream vide ou null");
            return new ParseResult<>(items, errors, totalProcessed);
        }

        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(jsonContent);
            // Every array element counts as processed, including those the creator turns into
            // null. For example, 10 elements with 2 nulls give successCount 8 and no error
            // entries.
            totalProcessed = jsonArray.length();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
                    T entity = creator.createEntity(jsonObject, userId, playlistId);
                    if (entity != null) {
                        items.add(entity);
                    }
                } catch (Exception e) {
                    String error = String.format("Erreur parsing item Xtream %d: %s", i, e.getMessage());
                    errors.add(error);
                    Log.w(TAG, error, e);
                }
            }

        } catch (Exception e) {
            errors.add("Erreur générale parsing JSON Xtream: " + e.getMessage());
            Log.e(TAG, "Erreur générale parsing JSON Xtream", e);
        }

        Log.i(TAG, String.format("Parsing Xtream terminé: %d items créés, %d erreurs sur %d entrées",
                items.size(), errors.size(), totalProcessed));

        return new ParseResult<>(items, errors, totalProcessed);
    }

    /**
     * Nettoie le titre: virgules et espaces en tête, espaces multiples
     */
    private static String cleanTitleFromArtifacts(String title) {
        // Example: ",  My   Show " loses the leading comma and space, has its inner run of spaces
        // collapsed to one, and becomes "My Show". Null gives an empty string, which parseM3UEntry
        // then rejects as a missing title.
        if (title == null) {
            return "";
        }

        // Supprimer les virgules et espaces en tête
        title = title.replaceFirst("^[\\s,]+", "");

        // Nettoyer les espaces multiples
        title = title.replaceAll("\\s+", " ");

        // Nettoyer les espaces en début/fin
        title = title.trim();

        return title;
    }

    /**
     * Parse la ligne #EXTINF
     */
    private static M3UAttributes parseExtinfLine(String extinfLine) {
        // Parses by scanning: first the duration digits, then the first comma outside quotes, so
        // commas inside quoted attribute values do not cut the title. Any exception is logged and
        // returns whatever was filled in so far, which can leave title null.
        M3UAttributes attrs = new M3UAttributes();

        try {
            // 1. Vérification format de base
            if (!extinfLine.startsWith("#EXTINF:")) {
                Log.e(TAG, "ERROR: Not a valid EXTINF line!");
                return attrs;
            }

            // 2. Extraction durée
            int colonIndex = extinfLine.indexOf(':');
            if (colonIndex == -1) {
                Log.e(TAG, "ERROR: No colon found in EXTINF line!");
                return attrs;
            }
            int durationStart = colonIndex + 1;
            int durationEnd = durationStart;
            // Consumes a run of digits and minus signs right after the colon. "#EXTINF:-1
            // tvg-id=..." gives "-1" and a duration of -1, and "#EXTINF:0," gives 0. A value such
            // as "1-2", or no digits at all, fails parseInt and falls back to -1.
            while (durationEnd < extinfLine.length() &&
                    (Character.isDigit(extinfLine.charAt(durationEnd)) ||
                            extinfLine.charAt(durationEnd) == '-')) {
                durationEnd++;
            }
            String durationStr = extinfLine.substring(durationStart, durationEnd).trim();
            try {
                attrs.duration = Integer.parseInt(durationStr);
            } catch (NumberFormatException e) {
                attrs.duration = -1;
            }

            // 3. Recherche de la virgule qui sépare attributs et titre
            int commaPosition = findRealComma(extinfLine, durationEnd);
            // With no unquoted comma, everything after the duration is read as attributes and the
            // title is set empty, so the entry is later rejected for a missing title.
            if (commaPosition == -1) {
                Log.e(TAG, "ERROR: No comma separator found for title!");
                String allAttributes = extinfLine.substring(durationEnd).trim();
                parseAllAttributes(allAttributes, attrs);
                attrs.title = "";
                return attrs;
            }

            // 4. Séparation attributs et titre
            String attributesStr = extinfLine.substring(durationEnd, commaPosition).trim();
            // Example: in #EXTINF:-1 group-title="A, B",Title the comma inside the quotes is
            // skipped. attributesStr becomes group-title="A, B" and the title becomes Title.
            String title = extinfLine.substring(commaPosition + 1).trim();

            // 5. Parsing de TOUS les attributs

            if (!attributesStr.isEmpty()) {
                parseAllAttributes(attributesStr, attrs);
            }

            // 6. Nettoyage du titre des artefacts

            attrs.title = cleanTitleFromArtifacts(title);


        } catch (Exception e) {
            Log.e(TAG, "CRITICAL ERROR parsing EXTINF line: " + extinfLine, e);
        }

        return attrs;
    }

    /**
     * Parse TOUS les attributs, y compris episode-title
     */
    private static void parseAllAttributes(String attributesStr, M3UAttributes attrs) {

        // Uses find, so attributes may come in any order and with any spacing. Text that matches
        // no attribute is skipped and only reported in the warning below.
        Matcher matcher = ATTRIBUTE_PATTERN.matcher(attributesStr);

        while (matcher.find()) {
            String key = matcher.group(1);
            String value = null;

            if (matcher.group(2) != null) {
                value = matcher.group(2); // Valeur entre guillemets doubles
            } else if (matcher.group(3) != null) {
                value = matcher.group(3); // Valeur entre guillemets simples
            } else if (matcher.group(4) != null) {
                value = matcher.group(4); // Valeur sans guillemets
            }

            if (key != null && value != null) {
                attrs.putAttribute(key, value);

            }
        }
        // replaceAll on the same matcher resets it, removes every matched pair, and keeps what did
        // not parse, such as a stray word or a broken quote, for the warning.
        String remains = matcher.replaceAll("").trim();
        if (!remains.isEmpty() && !remains.matches("^\\s*$")) {
            Log.w(TAG, "WARNING: Unparsed text remains after attribute extraction: '" + remains + "'");
        }

    }

    /**
     * Vérifier si l'entrée a un pattern d'épisode
     */
    private static boolean hasEpisodePattern(M3UAttributes attrs) {
        // Vérifier s'il y a des attributs spécifiques d'épisode
        String season =  attrs.getAttribute("season");
        // Any one of season, episode, episode-title or series-name marks an episode, even with an
        // empty value, because only presence is tested. Without any of them, an SxxExx marker in
        // the title is enough. A marker found only in tvg-name does not count here.
        String episode = attrs.getAttribute("episode");
        String title = attrs.title;

        // Vérifier aussi episode-title et series-name
        String episodeTitle = attrs.getAttribute("episode-title");
        String seriesName = attrs.getAttribute("series-name");

        // Un seul des attributs d'épisode suffit
        if (season != null || episode != null || episodeTitle != null || seriesName != null) {
            Log.d(TAG, "Episode detected by attributes - season: " + season +
                    ", episode: " + episode +
                    ", episode-title: " + episodeTitle +
                    ", series-name: " + seriesName);
            return true;
        }

        // Vérifier le pattern dans le titre (SxxExx)
        if (title != null && SERIES_PATTERN.matcher(title).find()) {
            Log.d(TAG, "Episode detected by SxxExx pattern in title: " + title);
            return true;
        }

        return false;
    }

    /**
     * Créer une entité Episode ET sa série parente
     */
    private static void createEpisodeAndSeries(M3UAttributes attrs, String urlLine, long userId, long playlistId,
                                               List<EpisodeEntity> episodes, Map<String, SerieEntity> seriesMap,
                                               Map<String, List<EpisodeEntity>> episodesBySeries, List<String> errors) {
        // Resolves the series name first and stops with an error when none is found. The first
        // episode with a given name creates and stores the parent series, and later episodes reuse
        // it. The parent's logo, description and group therefore come from the first episode line
        // seen for that name.
        try {

            String seriesName = extractSeriesName(attrs);

            // Extraire le titre de l'épisode (priorité à episode-title, fallback sur title)
            String episodeTitle = attrs.getAttribute("episode-title");
            // A blank episode-title falls back to the full cleaned title, so the episode may carry
            // the series name and marker, as in "Lost S01E02 Pilot".
            if (episodeTitle == null || episodeTitle.trim().isEmpty()) {
                episodeTitle = attrs.title; // Fallback sur le titre principal
            }

            // Both numbers default to 1 when none of the season or episode attribute, the title or
            // tvg-name supplies them.
            int season = extractSeasonNumber(attrs);
            int episodeNum = extractEpisodeNumber(attrs);

            if (seriesName == null || seriesName.trim().isEmpty()) {
                errors.add("Impossible d'extraire le nom de la série pour l'épisode: " + attrs.title);
                return;
            }

            // 1. Créer ou récupérer la série parente
            SerieEntity parentSerie = seriesMap.get(seriesName);
            if (parentSerie == null) {
                parentSerie = createParentSerieEntity(attrs, seriesName, userId, playlistId);
                seriesMap.put(seriesName, parentSerie);
                // The episode list is registered in the same step as the parent, so the lookup in
                // step 3 finds a list for this name.
                episodesBySeries.put(seriesName, new ArrayList<>());
            }

            // 2. Créer l'entité Episode

            EpisodeEntity episode = createEpisodeEntity(attrs, urlLine, parentSerie, episodeTitle, season, episodeNum, userId, playlistId);


            if (episode != null) {
                episodes.add(episode);

                // 3. Ajouter l'épisode à la liste de la série
                episodesBySeries.get(seriesName).add(episode);
            }

        } catch (Exception e) {
            errors.add("Erreur création épisode/série pour: " + attrs.title + " - " + e.getMessage());
            Log.w(TAG, "Erreur création épisode/série", e);
        }
    }

    /**
     * Créer une entité EpisodeEntity depuis les attributs M3U
     */
    private static EpisodeEntity createEpisodeEntity(M3UAttributes attrs, String urlLine, SerieEntity parentSerie, String episodeTitle, int season, int episodeNum,
                                                     long userId, long playlistId) {
        // Builds the episode with an id derived from the parent id, season and number, then sets
        // the stream, extension, duration, technical and image fields. Any exception is logged and
        // gives null, and createEpisodeAndSeries then adds nothing.
        try {
            EpisodeEntity episode = new EpisodeEntity();

            // Génération d'ID unique basé sur la série, saison et épisode (et l'URL si aucun numéro n'est fourni)
            String idKey = "episode_" + parentSerie.getId() + "_s" + season + "e" + episodeNum;
            String tvgNameForId = attrs.getAttribute("tvg-name");
            // With no season or episode attribute and no SxxExx in the title or tvg-name, the
            // numbers came from the 1/1 default. Every such episode of one series would then share
            // the key "episode_<id>_s1e1", and appending the URL keeps them apart.
            if (attrs.getAttribute("season") == null && attrs.getAttribute("episode") == null
                    && (attrs.title == null || !SERIES_PATTERN.matcher(attrs.title).find())
                    && (tvgNameForId == null || !SERIES_PATTERN.matcher(tvgNameForId).find())) {
                idKey += "_" + urlLine;
            }
            int episodeId = generateIdFromString(idKey);
            episode.setId(String.valueOf(episodeId));

            // Métadonnées obligatoires
            episode.setUserId(userId);
            episode.setPlaylistId(playlistId);
            episode.setSerieId(String.valueOf(parentSerie.getId()));
            episode.setTitle(episodeTitle);
            episode.setSeason(season);
            episode.setEpisodeNum(episodeNum);

            // URL de stream
            episode.setDirectSource(urlLine);

            // Extension: attribut container-extension, sinon déduite de l'URL
            String containerExtension = attrs.getAttribute("container-extension");
            // The URL is consulted only when container-extension is absent or blank and the URL
            // holds at least one dot. Otherwise the attribute value, possibly null, is stored as
            // is.
            if ((containerExtension == null || containerExtension.trim().isEmpty())
                    && urlLine != null && urlLine.contains(".")) {
                // Taken from the URL's file name only, so a host such as "a.com" never becomes the extension.
                containerExtension = app.util.M3uParsingUtils.extractExtension(urlLine);
            }
            episode.setContainerExtension(containerExtension);

            // Durée depuis les attributs (en secondes)
            String duration = attrs.getAttribute("duration");
            if (duration != null && !duration.trim().isEmpty()) {
                try {
                    // duration is a whole number of seconds. For example, 3725 is stored as 3725
                    // and formatted as 01:02:05. A non-numeric value leaves both fields unset.
                    int durationSecs = Integer.parseInt(duration);
                    episode.setDurationSecs(durationSecs);
                    // Formater en HH:MM:SS
                    int hours = durationSecs / 3600;
                    int minutes = (durationSecs % 3600) / 60;
                    int secs = durationSecs % 60;
                    episode.setDuration(String.format("%02d:%02d:%02d", hours, minutes, secs));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid duration for episode: " + duration);
                }
            }

            // Informations techniques (optionnelles)
            episode.setVideoCodec(attrs.getAttribute("video-codec"));

            String videoWidth = attrs.getAttribute("video-width");
            // Each numeric technical attribute is parsed on its own, so one bad value is logged
            // and skipped without affecting the others.
            if (videoWidth != null) {
                try {
                    episode.setVideoWidth(Integer.parseInt(videoWidth));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid video width: " + videoWidth);
                }
            }

            String videoHeight = attrs.getAttribute("video-height");
            if (videoHeight != null) {
                try {
                    episode.setVideoHeight(Integer.parseInt(videoHeight));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid video height: " + videoHeight);
                }
            }

            episode.setVideoFrameRate(attrs.getAttribute("video-framerate"));
            episode.setAudioCodec(attrs.getAttribute("audio-codec"));

            String audioChannels = attrs.getAttribute("audio-channels");
            if (audioChannels != null) {
                try {
                    episode.setAudioChannels(Integer.parseInt(audioChannels));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid audio channels: " + audioChannels);
                }
            }

            episode.setAudioLanguage(attrs.getAttribute("audio-language"));

            String audioBitrate = attrs.getAttribute("audio-bitrate");
            if (audioBitrate != null) {
                try {
                    episode.setAudioBitrate(Integer.parseInt(audioBitrate));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid audio bitrate: " + audioBitrate);
                }
            }

            String bitrate = attrs.getAttribute("bitrate");
            if (bitrate != null) {
                try {
                    episode.setBitrate(Integer.parseInt(bitrate));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid bitrate: " + bitrate);
                }
            }

            // Images
            String tvgLogo = attrs.getAttribute("tvg-logo");
            // tvg-logo wins when it is non-blank; otherwise poster is used, which may be null.
            episode.setThumbnailUrl(tvgLogo != null && !tvgLogo.trim().isEmpty()
                    ? tvgLogo : attrs.getAttribute("poster"));
            // The added time is the current Unix time in seconds, as a string, so it reflects when
            // the parse ran rather than anything in the playlist.
            episode.setAdded(String.valueOf(System.currentTimeMillis() / 1000));

            Log.d(TAG, "Épisode créé: " + episodeTitle + " (S" + season + "E" + episodeNum + ")");
            return episode;

        } catch (Exception e) {
            Log.w(TAG, "Erreur création épisode: " + episodeTitle, e);
            return null;
        }
    }

    /**
     * Créer une entité FilmEntity depuis les attributs M3U
     */
    private static ChaineTVEntity createChannelEntity(M3UAttributes attrs, String urlLine, long userId, long playlistId) {
        // Builds a channel. The name and the stream URL are each written through two setters,
        // channelId mirrors the id, and the category id is hashed from the group, which defaults
        // to "Autres". Returns null for a blank title.
        if (attrs.title == null || attrs.title.trim().isEmpty()) {
            return null;
        }
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.userId = userId;
        channel.playlistId = playlistId;
        channel.setNom(attrs.title);
        channel.setName(attrs.title);
        channel.setUrlStream(urlLine);
        channel.setStreamUrl(urlLine);
        String xuiId = attrs.getAttribute("xui-id");
        try {
            // A numeric xui-id is used directly. A missing, empty or non-numeric one falls back to
            // hashing the title plus the URL, so the same entry keeps the same id across parses.
            // For example, xui-id="42" gives 42, while xui-id="abc" gives the hash.
            channel.setId(xuiId != null && !xuiId.isEmpty() ? Integer.parseInt(xuiId) : generateIdFromString(attrs.title + urlLine));
        } catch (NumberFormatException e) {
            channel.setId(generateIdFromString(attrs.title + urlLine));
        }
        channel.channelId = channel.getId();
        channel.groupe = attrs.getAttribute("group-title", "Autres");
        channel.groupTitle = channel.groupe;
        channel.setLogoUrl(attrs.getAttribute("tvg-logo"));
        channel.setTvgId(attrs.getAttribute("tvg-id"));
        channel.setCategoryId(generateCategoryIdFromGroup(channel.groupe));
        return channel;
    }

    /**
     * Builds a FilmEntity from the title, the URL and optional metadata. Each optional field is
     * set only when its attribute is non-blank. Any exception becomes a null return, and
     * parseM3UEntry then drops the entry without adding an error message.
     */
    private static FilmEntity createFilmEntity(M3UAttributes attrs, String urlLine, long userId, long playlistId) {
        try {
            // Validation du titre avant création
            if (attrs.title == null || attrs.title.trim().isEmpty()) {
                Log.e(TAG, "ERROR: Cannot create film with empty title!");
                return null;
            }

            FilmEntity film = new FilmEntity();

            // Métadonnées obligatoires
            film.setUserId(userId);
            film.setPlaylistId(playlistId);

            // Informations de base
            film.setNom(attrs.title);

            // URL de stream
            film.setUrlStream(urlLine);

            Log.d(TAG, "Creating film: " + attrs.title);

            // ID depuis xui-id
            String xuiId = attrs.getAttribute("xui-id");
            if (xuiId != null && !xuiId.isEmpty()) {
                try {
                    int id = Integer.parseInt(xuiId);
                    film.setId(id);
                } catch (NumberFormatException e) {
                    // Fallback vers hashCode du titre si xui-id n'est pas un nombre valide
                    film.setId(generateIdFromString(attrs.title + urlLine));
                }
            } else {
                // Fallback vers hashCode du titre si xui-id absent
                film.setId(generateIdFromString(attrs.title + urlLine));
            }

            film.setGroupe(attrs.getAttribute("group-title", "Autres"));
            film.setLogoUrl(attrs.getAttribute("tvg-logo"));
            film.setTvgId(attrs.getAttribute("tvg-id"));

            // Métadonnées film supplémentaires
            String description = attrs.getAttribute("description");
            if (description != null && !description.trim().isEmpty()) {
                film.setDescription(description);
            }

            String acteurs = attrs.getAttribute("actors");
            if (acteurs != null && !acteurs.trim().isEmpty()) {
                film.setActeurs(acteurs);
            }

            String realisateur = attrs.getAttribute("director");
            if (realisateur != null && !realisateur.trim().isEmpty()) {
                film.setRealisateur(realisateur);
            }

            String genres = attrs.getAttribute("genres");
            if (genres != null && !genres.trim().isEmpty()) {
                film.setGenres(genres);
            }

            String annee = attrs.getAttribute("year");
            // An explicit year attribute takes priority. If it is not a number it is only logged,
            // and the title is not tried. Only a missing or blank attribute leads to
            // extractYearFromTitle.
            if (annee != null && !annee.trim().isEmpty()) {
                try {
                    film.setAnnee(Integer.parseInt(annee));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Année invalide: " + annee);
                }
            } else {
                // Tentative d'extraction depuis le titre (format "Film (2023)")
                extractYearFromTitle(film, attrs.title);
            }

            // Durée
            String duree = attrs.getAttribute("duration");
            // Stored as the raw string, unlike episodes, whose duration is parsed into seconds and
            // HH:MM:SS.
            if (duree != null && !duree.trim().isEmpty()) {
                film.setDuree(duree);
            }

            // Note/Rating
            String note = attrs.getAttribute("rating");
            if (note != null && !note.trim().isEmpty()) {
                film.setNote(note);
            }

            // Date de sortie
            String dateSortie = attrs.getAttribute("release-date");
            if (dateSortie != null && !dateSortie.trim().isEmpty()) {
                film.setDateSortie(dateSortie);
            }

            // Images
            String backdrop = attrs.getAttribute("backdrop");
            if (backdrop != null && !backdrop.trim().isEmpty()) {
                film.setBackdropUrl(backdrop);
            }

            // Trailer
            String trailer = attrs.getAttribute("trailer");
            if (trailer != null && !trailer.trim().isEmpty()) {
                film.setTrailerUrl(trailer);
            }

            // Catégorie
            String categoryId = generateCategoryIdFromGroup(attrs.getAttribute("group-title", "Autres"));
            film.setCategoryId(categoryId);

            return film;

        } catch (Exception e) {
            Log.w(TAG, "Erreur création entité film: " + attrs.title, e);
            return null;
        }
    }

    /**
     * Créer une entité SerieEntity parente depuis les attributs M3U
     */
    private static SerieEntity createParentSerieEntity(M3UAttributes attrs, String seriesName,
                                                       long userId, long playlistId) {
        // Creates the parent of a set of episodes. It gets no stream URL of its own, and its
        // metadata is read from the episode line that first names the series.
        try {
            SerieEntity serie = new SerieEntity();

            // Génération d'ID unique basé sur le nom de la série
            int seriesId = generateIdFromString("serie_" + seriesName + "_" + playlistId);
            serie.setId(seriesId);

            // Métadonnées obligatoires
            serie.setUserId(userId);
            serie.setPlaylistId(playlistId);

            // Informations de base
            serie.setNom(seriesName);
            serie.setNomSerie(seriesName);

            // Groupe
            serie.setGroupe(attrs.getAttribute("group-title", "Séries"));

            // Images
            String tvgLogo = attrs.getAttribute("tvg-logo");
            serie.setLogoUrl(tvgLogo != null && !tvgLogo.trim().isEmpty()
                    ? tvgLogo : attrs.getAttribute("poster"));

            // Métadonnées supplémentaires
            String description = attrs.getAttribute("description");
            // Several fields fall back to a second attribute: description to plot, genres to
            // group-title, and the logo (above) to poster.
            serie.setDescription(description != null && !description.trim().isEmpty()
                    ? description : attrs.getAttribute("plot"));

            String genres = attrs.getAttribute("genres");
            serie.setGenres(genres != null && !genres.trim().isEmpty()
                    ? genres : attrs.getAttribute("group-title"));

            // Année de sortie
            String year = attrs.getAttribute("year");
            if (year != null && !year.trim().isEmpty()) {
                try {
                    serie.setDateSortie(year);
                } catch (Exception e) {
                    Log.w(TAG, "Invalid year for series: " + year);
                }
            }

            // Rating
            String rating = attrs.getAttribute("rating");
            if (rating != null && !rating.trim().isEmpty()) {
                try {
                    serie.setNote(rating);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid rating for series: " + rating);
                }
            }

            // Acteurs et réalisateur
            String acteurs = attrs.getAttribute("actors");
            if (acteurs != null && !acteurs.trim().isEmpty()) {
                serie.setActeurs(acteurs);
            }

            String realisateur = attrs.getAttribute("director");
            if (realisateur != null && !realisateur.trim().isEmpty()) {
                serie.setRealisateur(realisateur);
            }

            // Images
            serie.setBackdropUrl(attrs.getAttribute("backdrop"));

            // Trailer
            serie.setTrailerUrl(attrs.getAttribute("trailer"));

            // Catégorie
            String categoryId = generateCategoryIdFromGroup(attrs.getAttribute("group-title", "Séries"));
            serie.setCategoryId(categoryId);

            // Date d'ajout
            serie.setDateAjout((int) (System.currentTimeMillis() / 1000));

            Log.d(TAG, "Série parente créée: " + seriesName);
            return serie;

        } catch (Exception e) {
            Log.w(TAG, "Erreur création série parente: " + seriesName, e);
            return null;
        }
    }

    /**
     * Créer une entité SerieEntity depuis les attributs M3U
     */
    private static SerieEntity createSerieEntity(M3UAttributes attrs, String urlLine, long userId, long playlistId) {
        // Builds a standalone series entry that keeps its own stream URL and any season, episode,
        // episode-title, series-name and episode-duration attributes. Season and episode are read
        // from SxxExx in the title only when both getters still return 0 after the attributes are
        // applied.
        try {
            SerieEntity serie = new SerieEntity();

            // Métadonnées obligatoires
            serie.setUserId(userId);
            serie.setPlaylistId(playlistId);

            // Informations de base
            serie.setNom(attrs.title);

            // URL de stream
            serie.setUrlStream(urlLine);

            // ID depuis xui-id
            String xuiId = attrs.getAttribute("xui-id");
            if (xuiId != null && !xuiId.isEmpty()) {
                try {
                    int id = Integer.parseInt(xuiId);
                    serie.setId(id);
                } catch (NumberFormatException e) {
                    // Fallback vers hashCode du titre si xui-id n'est pas un nombre valide
                    serie.setId(generateIdFromString(attrs.title + urlLine));
                }
            } else {
                // Fallback vers hashCode du titre si xui-id absent
                serie.setId(generateIdFromString(attrs.title + urlLine));
            }

            // Groupe et autres métadonnées
            serie.setGroupe(attrs.getAttribute("group-title", "Autres"));
            serie.setLogoUrl(attrs.getAttribute("tvg-logo"));
            serie.setTvgId(attrs.getAttribute("tvg-id"));

            // Métadonnées série supplémentaires
            String description = attrs.getAttribute("description");
            if (description != null && !description.trim().isEmpty()) {
                serie.setDescription(description);
            }

            String acteurs = attrs.getAttribute("actors");
            if (acteurs != null && !acteurs.trim().isEmpty()) {
                serie.setActeurs(acteurs);
            }

            String realisateur = attrs.getAttribute("director");
            if (realisateur != null && !realisateur.trim().isEmpty()) {
                serie.setRealisateur(realisateur);
            }

            String genres = attrs.getAttribute("genres");
            if (genres != null && !genres.trim().isEmpty()) {
                serie.setGenres(genres);
            }

            // Date de sortie (pour série générale)
            String releaseDate = attrs.getAttribute("release-date");
            if (releaseDate != null && !releaseDate.trim().isEmpty()) {
                serie.setDateSortie(releaseDate);
            }

            // Images
            String backdrop = attrs.getAttribute("backdrop");
            if (backdrop != null && !backdrop.trim().isEmpty()) {
                serie.setBackdropUrl(backdrop);
            }

            // Trailer
            String trailer = attrs.getAttribute("trailer");
            if (trailer != null && !trailer.trim().isEmpty()) {
                serie.setTrailerUrl(trailer);
            }

            // Informations épisode
            String seasonStr = attrs.getAttribute("season");
            if (seasonStr != null && !seasonStr.trim().isEmpty()) {
                try {
                    serie.setSaisonN(Integer.parseInt(seasonStr));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Numéro de saison invalide: " + seasonStr);
                }
            }

            String episodeStr = attrs.getAttribute("episode");
            if (episodeStr != null && !episodeStr.trim().isEmpty()) {
                try {
                    serie.setEpisodeN(Integer.parseInt(episodeStr));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Numéro d'épisode invalide: " + episodeStr);
                }
            }

            // Titre d'épisode
            String episodeTitle = attrs.getAttribute("episode-title");
            if (episodeTitle != null && !episodeTitle.trim().isEmpty()) {
                serie.setTitreEpisode(episodeTitle);
            }

            // Nom de série
            String seriesName = attrs.getAttribute("series-name");
            if (seriesName != null && !seriesName.trim().isEmpty()) {
                serie.setNomSerie(seriesName);
            }

            // Durée d'épisode
            String episodeDuration = attrs.getAttribute("episode-duration");
            if (episodeDuration != null && !episodeDuration.trim().isEmpty()) {
                try {
                    serie.setDureeEpisode(Integer.parseInt(episodeDuration));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Durée d'épisode invalide: " + episodeDuration);
                }
            }

            // Tentative d'extraction saison/épisode depuis le titre si pas dans les attributs
            if (serie.getSaisonN() == 0 && serie.getEpisodeN() == 0) {
                extractSeasonEpisodeFromTitle(serie, attrs.title);
            }

            // Catégorie
            String categoryId = generateCategoryIdFromGroup(attrs.getAttribute("group-title", "Séries"));
            serie.setCategoryId(categoryId);

            return serie;

        } catch (Exception e) {
            Log.w(TAG, "Erreur création entité série: " + attrs.title, e);
            return null;
        }
    }

    /**
     * Extrait le numéro d'épisode depuis attributs ou titre
     */
    private static int extractEpisodeNumber(M3UAttributes attrs) {
        // Depuis l'attribut episode
        String episodeAttr = attrs.getAttribute("episode");
        // Sources are tried in order: the episode attribute (trimmed), then SxxExx in the title,
        // then in tvg-name, then the default of 1. An invalid attribute is logged and the next
        // source is tried. Example: episode="x" with the title "Lost S01E04" gives 4.
        if (episodeAttr != null) {
            try {
                return Integer.parseInt(episodeAttr.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Episode attribute invalid: " + episodeAttr);
            }
        }

        // Depuis le titre avec pattern SxxExx
        String title = attrs.title;
        if (title != null) {
            Matcher matcher = SERIES_PATTERN.matcher(title);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Episode number extraction failed from title: " + title);
                }
            }
        }

        // Fallback depuis tvg-name
        String tvgName = attrs.getAttribute("tvg-name");
        if (tvgName != null) {
            Matcher matcher = SERIES_PATTERN.matcher(tvgName);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Episode number extraction failed from tvg-name: " + tvgName);
                }
            }
        }

        // Défaut: épisode 1
        return 1;
    }

    /**
     * Extrait saison et épisode depuis le titre
     */
    private static void extractSeasonEpisodeFromTitle(SerieEntity serie, String title) {
        // The title must not be null. Only the first SxxExx is used, and the two numbers are set
        // together.
        Matcher matcher = SERIES_PATTERN.matcher(title);
        if (matcher.find()) {
            try {
                int saison = Integer.parseInt(matcher.group(1));
                int episode = Integer.parseInt(matcher.group(2));
                serie.setSaisonN(saison);
                serie.setEpisodeN(episode);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
    }

    /**
     * Extrait le numéro de saison depuis attributs ou titre
     */
    private static int extractSeasonNumber(M3UAttributes attrs) {
        // Depuis l'attribut season
        String seasonAttr = attrs.getAttribute("season");
        // Follows the same order as extractEpisodeNumber but reads group 1: the season attribute,
        // the title marker, the tvg-name marker, then 1. Example: tvg-name "Lost S02E19" with no
        // attribute and no marker in the title gives 2.
        if (seasonAttr != null) {
            try {
                return Integer.parseInt(seasonAttr.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Season attribute invalid: " + seasonAttr);
            }
        }

        // Depuis le titre avec pattern SxxExx
        String title = attrs.title;
        if (title != null) {
            Matcher matcher = SERIES_PATTERN.matcher(title);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Season number extraction failed from title: " + title);
                }
            }
        }

        // Fallback depuis tvg-name (ex: S02E19)
        String tvgName = attrs.getAttribute("tvg-name");
        if (tvgName != null) {
            Matcher matcher = SERIES_PATTERN.matcher(tvgName);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Season number extraction failed from tvg-name: " + tvgName);
                }
            }
        }

        // Défaut: saison 1
        return 1;
    }

    // Détection du type de contenu
    private static ContentType detectContentType(M3UAttributes attrs) {
        // Checks run in a fixed order and the first hit decides: episode markers, then film
        // keywords in the title, then words in group-title, then CHANNEL. Example: an untagged
        // title in group-title="VOD Series" yields MOVIE, because "vod" is tested before "series".
        String title = attrs.title;
        String group = attrs.getAttribute("group-title");

        // Détection des épisodes en priorité
        if (hasEpisodePattern(attrs)) {
            return ContentType.SERIES;
        }

        // Détection série via SxxExx
        if (title != null && SERIES_PATTERN.matcher(title).find()) {
            return ContentType.SERIES;
        }

        // Détection film via mots-clés, sauf pour une chaîne d'un groupe TV/live/news/sport
        if (title != null && MOVIE_KEYWORDS_PATTERN.matcher(title).find()
                && (group == null || !group.toLowerCase().matches(".*(news|sport|tv|live).*"))) {
            return ContentType.MOVIE;
        }

        // Détection via group-title
        if (group != null) {
            String groupLower = group.toLowerCase();
            if (groupLower.contains("film") || groupLower.contains("movie") ||
                    groupLower.contains("vod") || groupLower.contains("cinema")) {
                return ContentType.MOVIE;
            }
            if (groupLower.contains("series") || groupLower.contains("série") ||
                    groupLower.contains("séries")) {
                return ContentType.SERIES;
            }
            if (groupLower.contains("news") || groupLower.contains("sport") ||
                    groupLower.contains("tv") || groupLower.contains("live")) {
                return ContentType.CHANNEL;
            }
        }

        return ContentType.CHANNEL; // Défaut = chaîne TV
    }

    // Méthodes utilitaires
    private static String extractSeriesName(M3UAttributes attrs) {
        // Depuis l'attribut series-name
        String seriesName = attrs.getAttribute("series-name");
        // Sources are tried in order: series-name, then tvg-name with everything from the first
        // [Ss]digits[Ee]digits onward removed, then the title. Example: tvg-name "Lost S01E02
        // Pilot" gives "Lost". A tvg-name without a marker is returned whole. The method returns
        // null only when all three are blank.
        if (seriesName != null && !seriesName.trim().isEmpty()) {
            return seriesName.trim();
        }

        // Depuis tvg-name en supprimant la partie saison/épisode
        String tvgName = attrs.getAttribute("tvg-name");
        if (tvgName != null && !tvgName.trim().isEmpty()) {
            String cleaned = tvgName.replaceAll("\\s*[Ss]\\d+[Ee]\\d+.*$", "").trim();
            if (!cleaned.isEmpty()) {
                return cleaned;
            }
        }

        // Depuis le titre en supprimant SxxExx et le nom d'épisode
        String title = attrs.title;
        if (title != null && !title.trim().isEmpty()) {
            // On the title path, "Lost S01E02 Pilot" becomes "Lost". If stripping changes nothing
            // or leaves nothing, "Show - Pilot" is cut at the first " - " to give "Show".
            // Otherwise the whole trimmed title is the name, so a title such as "S01E02 Pilot"
            // names its own series.
            String cleaned = title.replaceAll("\\s*[Ss]\\d+[Ee]\\d+.*$", "").trim();
            if (!cleaned.isEmpty() && !cleaned.equals(title.trim())) {
                return cleaned;
            }

            // Si pas de pattern SxxExx, prendre la première partie avant un délimiteur
            if (title.contains(" - ")) {
                String firstPart = title.split(" - ")[0].trim();
                if (!firstPart.isEmpty()) {
                    return firstPart;
                }
            }

            return title.trim();
        }

        return null;
    }

    /**
     * Takes the first four digits in parentheses, for example 2021 from "Dune (2021)". With no
     * match, the year is left as it was. The title must not be null.
     */
    private static void extractYearFromTitle(FilmEntity film, String title) {
        Pattern yearPattern = Pattern.compile("\\((\\d{4})\\)");
        Matcher matcher = yearPattern.matcher(title);
        if (matcher.find()) {
            try {
                film.setAnnee(Integer.parseInt(matcher.group(1)));
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
    }

    /**
     * Returns the index of the first comma at or after startPos that lies outside quotes, or -1. A
     * quote of one kind inside the other kind is treated as plain text, so group-title="Rock 'n'
     * Roll",X still splits just before X.
     */
    private static int findRealComma(String extinfLine, int startPos) {
        boolean inQuotesDouble = false;
        boolean inQuotesSingle = false;

        for (int i = startPos; i < extinfLine.length(); i++) {
            char c = extinfLine.charAt(i);
            if (c == '"' && !inQuotesSingle) {
                inQuotesDouble = !inQuotesDouble;
            } else if (c == '\'' && !inQuotesDouble) {
                inQuotesSingle = !inQuotesSingle;
            } else if (c == ',' && !inQuotesDouble && !inQuotesSingle) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Génère un category_id à partir du groupe
     */
    private static String generateCategoryIdFromGroup(String group) {
        // A blank or null group gives "0". Otherwise the id is the absolute hash of the exact
        // group text, which is not case-folded, so "News" and "news" are hashed separately.
        if (group == null || group.trim().isEmpty()) {
            return "0";
        }
        return String.valueOf(Math.abs(group.hashCode()));
    }

    /**
     * Génère un ID unique à partir d'un String
     */
    private static int generateIdFromString(String input) {
        // Non-empty input gives a stable id from Math.abs of String.hashCode, so the same key maps
        // to the same id in every run. Null or empty input falls back to the clock in milliseconds
        // cast to int, which changes between calls.
        if (input == null || input.isEmpty()) {
            return (int) System.currentTimeMillis();
        }

        return Math.abs(input.hashCode());
    }
}
