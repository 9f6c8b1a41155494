/*
 * Refreshes one playlist's stored channels, films, series and episodes from an M3U address.
 * runUpdate normalizes the address and persists it when it changed, then downloadAndParse streams
 * and parses it. The result is applied in one of two ways: by the parse state's own
 * applyToDatabase, when that state carries a callback or smbClient, or by applyParsedContent,
 * which handles channels, then films, then series through applySeries. Each content type snapshots
 * its stored rows by id, copies local display or viewing state onto incoming items with the same
 * id, inserts in chunks through insertInBatches, and then hands the unmatched ids not spared by
 * protectCustomGroupItems to a DAO clean-up call. Group names go through resolveGroup with one
 * cache per run, and progress reaches the UpdateSession as overall percentages plus per-category
 * counts from reportProgress.
 */
package app.playlist.update;

import com.albevo.wave_iptv.update.model.UpdateOptions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;
import android.util.Log;

import app.epg.DaoBatchTarget;
import app.epg.LoadState3;
import app.epg.ResumeInfo;
import app.epg.StateHolder2;
import app.m3u.M3uParseState;
import app.onboarding.tasks.ConditionSupplier;
import app.m3u.M3uEntry;
import app.m3u.M3uParseResult;
import app.util.HttpStreams;
import app.util.M3uParsingUtils;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class M3uPlaylistUpdater {

    private static final String TAG = "M3UPlaylistUpdater";

    public final Context ctx;
    public final AppDatabase db;
    public final GroupDao groupDao;
    public final FilmDao filmDao;
    public final SerieDao seriesDao;
    public final EpisodeDao episodeDao;
    public final ChaineTVDao chaineDao;
    /**
     * Scope id written as userId on every item and passed first to each DAO query; the constructor
     * fills it from providerId.
     */
    public final long customerId;
    /**
     * Playlist id stamped on items and used to scope queries; the constructor fills it from
     * clientId, and runUpdate persists a normalized URL only when this is above -1.
     */
    public final long playlistId;
    /**
     * Flush threshold for the per-type buffers in applyParsedContent and applySeries, and each
     * flush also triggers a progress report. The local batchSize inside insertInBatches is a
     * separate variable.
     */
    public final int batchSize = 1000;

    /**
     * Only the context, the database and the two ids are kept; all DAOs are fetched once here and
     * reused for the whole run.
     */
    public M3uPlaylistUpdater(long providerId, long clientId, Context ctx, AppDatabase db) {
        this.ctx = ctx;
        this.db = db;
        this.groupDao = db.groupDao();
        this.filmDao = db.filmDao();
        this.seriesDao = db.serieDao();
        this.episodeDao = db.episodeDao();
        this.chaineDao = db.chaineTVDao();
        this.customerId = providerId;
        this.playlistId = clientId;
    }


    /**
     * Runs an M3U playlist update pipeline for the configured playlist.
     *
     * The method downloads or streams the M3U source, parses and applies
     * channels, VOD and series according to the provided update options.
     * Progress and cancellation are reported via the supplied UpdateSession.
     * Returns true when the update completed successfully, false when it
     * failed or was cancelled.
     */
    public boolean runUpdate(String m3uUrl, UpdateOptions options, UpdateSession session) {
        // Validation des paramètres d'entrée
        if (TextUtils.isEmpty(m3uUrl)) {
            // A null or blank address ends the run at once, before any network or database work.
            session.finish(ctx.getString(R.string.update_error_invalid_playlist), false);
            return false;
        }

        // Normaliser l'URL
        String urlToUse = m3uUrl.trim();
        // The normalized form is used only when it is non-empty after trimming and differs from
        // the trimmed input; otherwise the trimmed original stays in use.
        String normalized = UrlValidationUtils.normalizeShareLink(urlToUse);
        if (!TextUtils.isEmpty(normalized)) normalized = normalized.trim();
        if (!TextUtils.isEmpty(normalized) && !TextUtils.equals(urlToUse, normalized)) {
            Log.i(TAG, "M3U URL normalized for update: "
                    + UrlValidationUtils.maskCredentials(urlToUse)
                    + " -> " + UrlValidationUtils.maskCredentials(normalized));
            urlToUse = normalized;
        }

        // Persister la nouvelle URL en DB si elle a changé
        final String finalUrlToUse = urlToUse;
        // The database is touched only when normalization changed the address, playlistId is above
        // -1 and the stored URL differs. Any failure here is logged, and the update still proceeds
        // with the normalized address.
        if (!TextUtils.equals(m3uUrl.trim(), finalUrlToUse.trim()) && playlistId > -1) {
            try {
                PlaylistEntity pe = db.playlistDao().findById(playlistId);
                if (pe != null && !TextUtils.equals(pe.getServerUrl(), finalUrlToUse.trim())) {
                    pe.setServerUrl(finalUrlToUse.trim());
                    db.playlistDao().updatePlaylist(pe);
                    Log.i(TAG, "Persisted normalized M3U URL for playlistId=" + playlistId);
                }
            } catch (Exception e) {
                Log.w(TAG, "Unable to persist normalized M3U URL for playlistId=" + playlistId, e);
            }
        }

        // Any exception from parsing or applying lands in the catch below, which finishes the
        // session with the exception message or the generic critical text.
        try {
            // Initialiser
            session.report(5, ctx.getString(R.string.text_traitement_du_fichier_m3u));

            // Déterminer si le streaming est possible (callback fourni)
            final M3uParseState legacyFsm = new M3uParseState(this, options, session);
            // The same test decides both whether the parse state goes to the parser and which
            // apply path runs afterwards, so the two decisions always agree.
            boolean canStream = legacyFsm.progressCallback != null ||
                               legacyFsm.parsedCallback != null ||
                               legacyFsm.smbClient != null;

            // Télécharger et parser
            M3uParseState fsm = canStream ? legacyFsm : null;
            // In the non-streaming case null is passed, and applyParsedContent later reads the
            // items from the returned result.
            M3uParseResult parsed = downloadAndParse(urlToUse, session, fsm);
            // A null result from the parser ends the run with the processing error; an IOException
            // instead propagates to the catch below.
            if (parsed == null) {
                session.finish(ctx.getString(R.string.error_m3u_processing), false);
                return false;
            }

            // Vérifier annulation
            if (session.isCancelled()) {
                session.finish(ctx.getString(R.string.update_cancelled), false);
                return false;
            }

            session.report(12, ctx.getString(R.string.update_films_preparation));

            // Deux chemins distincts :
            //  - streaming → applyToDatabase()
            //  - non-streaming → applyParsedContent() : pipeline complet
            boolean ok = canStream
                    ? legacyFsm.applyToDatabase()
                    : applyParsedContent(parsed, options, session);

            // The streaming path and any cancellation have already called session.finish. Other
            // failures of the non-streaming path are finished here.
            if (!ok) {
                if (!canStream && !session.isCancelled()) {
                    session.finish(ctx.getString(R.string.error_m3u_processing), false);
                }
                return false;
            }

            // Nettoyer les groupes devenus vides
            try {
                // Empty-group clean-up runs only after a successful apply. A failure here is
                // logged and does not change the successful result.
                groupDao.deleteUnusedGroupsForPlaylist(customerId, playlistId);
            } catch (Exception e) {
                Log.w(TAG, "deleteUnusedGroupsForPlaylist failed", e);
            }

            session.finish(ctx.getString(R.string.update_completed_success), true);
            return true;

        } catch (Exception e) {
            Log.e(TAG, "M3U update failed", e);
            session.finish(e.getMessage() != null ? e.getMessage() : ctx.getString(R.string.update_error_critical), false);
            return false;
        }
    }


    /**
     * Opens the address with redirects followed and 5000 ms timeouts, unwraps gzip when the
     * connection calls for it, and parses the body as UTF-8 through M3uParsingUtils.parseStream.
     * The reader is closed by try-with-resources.
     */
    public M3uParseResult downloadAndParse(String m3uUrl, UpdateSession session, M3uParseState fsm) throws IOException {
        IOException lastIo = null;
        String currentUrl = m3uUrl;
        for (int attempt = 0; attempt <= 1; attempt++) {
            try {
                URL url = new URL(currentUrl);
                URLConnection connection = HttpStreams.openConnectionFollowingRedirects(url, 5000, 5000, true);
                InputStream inputStream = HttpStreams.wrapGzipIfNeeded(connection, connection.getInputStream());

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                    return M3uParsingUtils.parseStream(reader, customerId, playlistId, new ConditionSupplier(session, 1), fsm);
                }
            } catch (IOException ioe) {
                // The IOException is logged, the loop is left, and the exception is rethrown to
                // the caller after it.
                lastIo = ioe;
                Log.w(TAG, "M3U download failed (attempt=" + attempt + ")", ioe);
                break;
            }
        }
        if (lastIo != null) throw lastIo;
        return null;
    }

    /**
     * Non-streaming pipeline. Channels, then films, then series are applied in sequence, each into
     * a fixed slice of the progress range: 20–40, 40–60 and 60–75. One groupCache is shared so
     * that each group name is resolved once per type and run.
     */
    public boolean applyParsedContent(M3uParseResult parsed, UpdateOptions options, UpdateSession session) {
        // Traiter les contenus selon les options
        HashMap<String, GroupEntity> groupCache = new HashMap<>();

        // Channels are applied only when the option is set and the parsed channel list is
        // non-empty; otherwise stored channels are left as they are.
        if (options.getUpdateChannels() && !((List<?>) ((M3uEntry) parsed.channels).items).isEmpty()) {
            List<ChaineTVEntity> channelItems = (List<ChaineTVEntity>) ((M3uEntry) parsed.channels).items;
            int total = channelItems.size();
            String msg = ctx.getString(R.string.update_channels_preparation);
            session.report(20, msg);
            reportProgress(session, "channels", 0, total, false, msg);
            // Every stored id starts in toDelete and leaves it when an incoming channel carries
            // the same id, so what remains after the loop are channels that vanished from the
            // source.
            List<StateHolder2> existing = chaineDao.listMatchingPair(customerId, playlistId);
            Map<Integer, StateHolder2> map = new HashMap<>(existing.size());
            HashSet<Integer> toDelete = new HashSet<>();
            for (StateHolder2 c : existing) {
                map.put(c.id, c);
                toDelete.add(c.id);
            }
            ArrayList<ChaineTVEntity> buffer = new ArrayList<>(batchSize);
            int processed = 0;
            for (ChaineTVEntity chaine : channelItems) {
                if (session.isCancelled()) {
                    session.finish(ctx.getString(R.string.update_cancelled), false);
                    return false;
                }
                
                GroupEntity group = resolveGroup(chaine.groupe, "LIVE", groupCache);
                chaine.groupId = group.getId();
                chaine.setCategoryId(group.getCategoryId());
                // This order from the group is kept only for new channels; a matched stored
                // channel overwrites it below with its saved limit.
                chaine.originalOrder = group.getOrder();
                chaine.userId = customerId;
                chaine.playlistId = playlistId;

                StateHolder2 old = map.get(chaine.getId());
                if (old != null) {
                    // A matched channel keeps its stored label, enabled flag, count and limit as
                    // custom name, hidden flag, display order and original order.
                    chaine.setCustomName(old.label);
                    chaine.setHidden(old.enabled);
                    chaine.displayOrder = old.count;
                    chaine.originalOrder = old.limit;
                    // The same values under the names the chaines_tv insert binds (customName,
                    // isHidden and displayOrder columns).
                    chaine.setEpgName(old.label);
                    chaine.visible = old.enabled;
                    chaine.sourceOrder = old.count;
                    toDelete.remove(chaine.getId());
                }
                // The chaines_tv insert (EntityInsertAdapter) binds the names the onboarding import
                // fills: playlistId is the userId column, position playlistId, dbId groupId and
                // streamUrl category_id.
                chaine.playlistId = customerId;
                chaine.position = playlistId;
                chaine.dbId = chaine.groupId;
                chaine.setStreamUrl(chaine.getCategoryId());

                buffer.add(chaine);
                processed++;
                // Full buffers are flushed mid-loop, so at most batchSize channels wait in memory.
                // An insert failure aborts the whole update with false.
                if (buffer.size() >= batchSize) {
                    try {
                        insertInBatches(buffer, new DaoBatchTarget(chaineDao, 19), "[Legacy][Channels]");
                        buffer.clear();
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting channels batch", e);
                        return false;
                    }
                    String m = ctx.getString(R.string.update_channels_preparation);
                    // Channels fill 20 to 40. For 2500 channels after the first flush of 1000:
                    // 1000 * 20 / 2500 = 8, so 28 is reported.
                    int pct = 20 + Math.min(20, processed * 20 / Math.max(1, channelItems.size()));
                    session.report(pct, m);
                    reportProgress(session, "channels", processed, total, false, m);
                }
            }
            // The last partial buffer is inserted after the loop; without this, up to batchSize -
            // 1 channels would never be stored.
            if (!buffer.isEmpty()) {
                try {
                    insertInBatches(buffer, new DaoBatchTarget(chaineDao, 19), "[Legacy][Channels]");
                    buffer.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting channels batch", e);
                    return false;
                }
            }
            // Protected ids are removed from toDelete first, then the rest are deleted for this
            // customer and playlist.
            if (!toDelete.isEmpty()) {
                protectCustomGroupItems("LIVE", "[M3U][Channels]", toDelete);
                ArrayList<Integer> ids = new ArrayList<>(toDelete);
                chaineDao.deleteInBatches(customerId, playlistId, ids);
            }
            String completed = ctx.getString(R.string.update_channels_completed);
            // Completion reports 40 overall and 100 for the channels category, even when no
            // mid-loop flush happened.
            session.report(40, completed);
            session.publish("channels", processed, total, completed, 100);
        }
        // A cancellation between sections finishes the session here and stops before the next
        // content type.
        if (session.isCancelled()) {
            session.finish(ctx.getString(R.string.update_cancelled), false);
            return false;
        }

        // Films follow the channel pattern but match on FilmEntity ids and carry viewing state
        // instead of display state.
        if (options.getUpdateFilms() && !((List<?>) ((M3uEntry) parsed.films).items).isEmpty()) {
            List<FilmEntity> filmItems = (List<FilmEntity>) ((M3uEntry) parsed.films).items;
            int total = filmItems.size();
            String msg = ctx.getString(R.string.update_films_preparation);
            session.report(40, msg);
            reportProgress(session, "films", 0, total, false, msg);
            // Snapshot + suppression sélective
            List<FilmEntity> existing = filmDao.findByPlaylist(customerId, playlistId);
            Map<Integer, FilmEntity> map = new HashMap<>(existing.size());
            HashSet<Integer> toDelete = new HashSet<>();
            for (FilmEntity f : existing) {
                map.put(f.id, f);
                toDelete.add(f.id);
            }
            ArrayList<FilmEntity> buffer = new ArrayList<>(batchSize);
            int processed = 0;
            for (FilmEntity film : filmItems) {
                if (session.isCancelled()) {
                    session.finish(ctx.getString(R.string.update_cancelled), false);
                    return false;
                }
                
                GroupEntity group = resolveGroup(film.getGroupe(), "VOD", groupCache);
                film.groupId = group.getId();
                film.setCategoryId(group.getCategoryId());
                film.setGroupOrder(group.getOrder());
                film.setUserId(customerId);
                film.setPlaylistId(playlistId);

                FilmEntity old = map.get(film.id);
                if (old != null) {
                    // A film whose id survives the refresh keeps its viewing history this way.
                    film.setFilmProgress(old.getFilmProgress());
                    film.setFilmDuration(old.getFilmDuration());
                    film.setWatched(old.isWatched());
                    toDelete.remove(film.id);
                }

                buffer.add(film);
                processed++;
                if (buffer.size() >= batchSize) {
                    try {
                        insertInBatches(buffer, new DaoBatchTarget(filmDao, 22), "[Legacy][Films]");
                        buffer.clear();
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting films batch", e);
                        return false;
                    }
                    String m = ctx.getString(R.string.update_films_preparation);
                    // Films fill 40 to 55 during flushes, and completion then jumps to 60. For
                    // 3000 films after 2000 processed: 2000 * 15 / 3000 = 10, giving 50.
                    int pct = 40 + Math.min(15, processed * 15 / Math.max(1, filmItems.size()));
                    session.report(pct, m);
                    reportProgress(session, "films", processed, total, false, m);
                }
            }
            if (!buffer.isEmpty()) {
                try {
                    insertInBatches(buffer, new DaoBatchTarget(filmDao, 22), "[Legacy][Films]");
                    buffer.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting films batch", e);
                    return false;
                }
            }
            // Supprimer uniquement les films de cette playlist non vus lors du refresh
            if (!toDelete.isEmpty()) {
                protectCustomGroupItems("VOD", "[M3U][Films]", toDelete);
                // The Integer ids are widened to Long for filmDao.updateInChunks, which receives
                // the unmatched, unprotected ids.
                ArrayList<Long> ids = new ArrayList<>();
                for (Integer id : toDelete) {
                    ids.add(id.longValue());
                }
                filmDao.updateInChunks(customerId, playlistId, ids);
            }
            String completed = ctx.getString(R.string.update_films_completed);
            session.report(60, completed);
            session.publish("films", processed, total, completed, 100);
        }
        if (session.isCancelled()) {
            session.finish(ctx.getString(R.string.update_cancelled), false);
            return false;
        }

        // Series are applied when the option is set and either series or episodes are present, so
        // episodes alone still lead to applySeries.
        if (options.getUpdateSeries()) {
            List<SerieEntity> seriesItems = (List<SerieEntity>) ((M3uEntry) parsed.series).items;
            List<EpisodeEntity> episodeItems = (List<EpisodeEntity>) ((M3uEntry) parsed.episodes).items;
            if ((!seriesItems.isEmpty() || !episodeItems.isEmpty())
                    && !applySeries(seriesItems, episodeItems, groupCache, session))
                return false;
        }

        if (session.isCancelled()) {
            session.finish(ctx.getString(R.string.update_cancelled), false);
            return false;
        }

        return true;
    }

    /**
     * Résout un nom de groupe (tel que dans le M3U) vers un GroupEntity existant/créé.
     * Si aucune source (groupe original) n'est trouvé mais qu'un groupe "Autre" existe déjà en base,
     * on le réutilise. Sinon on crée un nouveau groupe "Autre".
     */
    public GroupEntity resolveGroup(String rawGroupName, String type, HashMap<String, GroupEntity> cache) {
        // Null or blank names fall back to the localized default other group name, so such items
        // share one group.
        String displayName = (rawGroupName == null || rawGroupName.trim().isEmpty())
                ? ctx.getString(R.string.default_other_group)
                : rawGroupName.trim();
        // Cache local pour éviter de multiples accès DAO pour le même nom
        GroupEntity cached = cache.get(type + "|" + displayName);
        if (cached != null) return cached;
        // Construire un identifiant stable basé sur le nom
        String categoryId = "m3u_" + displayName.toLowerCase(Locale.US).replace(' ', '_');
        GroupEntity group = groupDao.getOrCreateGroup(
                playlistId,
                categoryId,
                displayName,
                type,
                customerId
        );

        // Only a null from getOrCreateGroup leads to the fallback lookup and, if that also finds
        // nothing, to an explicit insert.
        if (group == null) {
            // Essayer de récupérer un groupe "Autre" existant
            String otherName = ctx.getString(R.string.default_other_group);
            group = groupDao.findByOriginalName(playlistId, otherName, type);
            if (group == null) {
                // Création explicite "Autre"
                group = new GroupEntity();
                group.setPlaylistId(playlistId);
                group.setOriginalName(otherName);
                group.setCustomName(otherName);
                group.setCategoryId("default_" + type.toLowerCase(Locale.US));
                // The new group is placed after the existing groups of its type, with a negative
                // count clamped to 0.
                group.setOrder(Math.max(0, groupDao.countByType(playlistId, type)));
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType(type);
                group.userId = customerId;
                long newId = groupDao.insertGroup(group);
                // The id is set only for a positive insert result; otherwise the group keeps the
                // id it was built with, and callers stamp that on their items.
                if (newId > 0) group.setId(newId);
            }
        }

        // The result is cached under the type and display name, even when it is the fallback group, so
        // later items with that name skip the DAO.
        cache.put(type + "|" + displayName, group);
        return group;
    }

    /**
     * Inserts series and then their episodes, copying viewing state from stored rows with the same
     * ids. It returns false on cancellation, after finishing the session, or on an insert failure.
     */
    public boolean applySeries(List<SerieEntity> seriesItems, List<EpisodeEntity> episodeItems, HashMap<String, GroupEntity> groupCache, UpdateSession session) {
        // Progress totals count series only; episodes are not reflected in the percentages.
        int total = seriesItems.size();
        String msg = ctx.getString(R.string.update_series_analysis);
        session.report(60, msg);
        reportProgress(session, "series", 0, total, false, msg);
        // Préchargement série (résumé) pour ne pas écraser les champs locaux de suivi
        List<SerieEntity> existingSeries = seriesDao.getAllSeriesForPlaylist(customerId, playlistId);
        Map<Integer, SerieEntity> serieMap = new HashMap<>(existingSeries.size());
        HashSet<Integer> toDelete = new HashSet<>();
        for (SerieEntity s : existingSeries) {
            serieMap.put(s.getId(), s);
            toDelete.add(s.getId());
        }
        // Regrouper les épisodes par série
        Map<String, List<EpisodeEntity>> episodesBySerie = new HashMap<>();
        // Episodes are grouped by series id, and that key is then used to look up and refresh the
        // episodes already stored for it.
        for (EpisodeEntity episode : episodeItems) {
            episodesBySerie.computeIfAbsent(episode.getSerie_id(), k -> new ArrayList<>()).add(episode);
        }
        // Gestion des séries avec états locaux + suppression sélective (séries)
        ArrayList<SerieEntity> buffer = new ArrayList<>(batchSize);
        int processed = 0;
        for (SerieEntity serie : seriesItems) {
            if (session.isCancelled()) {
                session.finish(ctx.getString(R.string.update_cancelled), false);
                return false;
            }
            
            GroupEntity group = resolveGroup(serie.groupe, "SERIE", groupCache);
            serie.groupId = group.getId();
            serie.setCategoryId(group.getCategoryId());
            serie.setGroupOrder(group.getOrder());
            serie.setUserId(customerId);
            serie.setPlaylistId(playlistId);

            SerieEntity old = serieMap.get(serie.getId());
            if (old != null) {
                serie.setEpisodeProgress(old.getEpisodeProgress());
                serie.setEpisodeDuration(old.getEpisodeDuration());
                serie.setWatched(old.isWatched());
                toDelete.remove(serie.getId());
            }

            buffer.add(serie);
            processed++;
            if (buffer.size() >= batchSize) {
                try {
                    insertInBatches(buffer, new DaoBatchTarget(seriesDao, 20), "[Legacy][Series]");
                    buffer.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting series batch", e);
                    return false;
                }
                String m = ctx.getString(R.string.update_series_analysis);
                // Series fill 60 to 75. For 4000 series after 1000 processed: 1000 * 15 / 4000 =
                // 3, giving 63.
                int pct = 60 + Math.min(15, processed * 15 / Math.max(1, seriesItems.size()));
                session.report(pct, m);
                reportProgress(session, "series", processed, total, false, m);
            }
        }
        if (!buffer.isEmpty()) {
            try {
                insertInBatches(buffer, new DaoBatchTarget(seriesDao, 20), "[Legacy][Series]");
                buffer.clear();
            } catch (Exception e) {
                Log.e(TAG, "Error inserting series batch", e);
                return false;
            }
        }
        // Supprimer uniquement les séries non vues
        if (!toDelete.isEmpty()) {
            protectCustomGroupItems("SERIE", "[M3U][Series]", toDelete);
            // Series ids are converted to strings for deleteSeriesInBatches.
            ArrayList<String> ids = new ArrayList<>();
            for (Integer id : toDelete) {
                ids.add(String.valueOf(id));
            }
            seriesDao.deleteSeriesInBatches(customerId, playlistId, ids);
        }

        // Gestion des épisodes avec états locaux + post-nettoyage sélectif par série
        if (!episodesBySerie.isEmpty()) {
            for (Map.Entry<String, List<EpisodeEntity>> entry : episodesBySerie.entrySet()) {
                if (session.isCancelled()) {
                    session.finish(ctx.getString(R.string.update_cancelled), false);
                    return false;
                }
                
                String episodeName = entry.getKey();
                List<EpisodeEntity> episodes = entry.getValue();
                // Rafraîchir l'état local des épisodes existants pour cette série et cette playlist
                List<EpisodeEntity> existingEpisodes = episodeDao.findForPlaylist(customerId, playlistId, episodeName);
                Map<String, EpisodeEntity> episodeMap = new HashMap<>();
                for (EpisodeEntity existing : existingEpisodes) {
                    episodeMap.put(existing.getId(), existing);
                }
                ArrayList<EpisodeEntity> final_episodes = new ArrayList<>(episodes.size());
                for (EpisodeEntity episode : episodes) {
                    episode.setUserId(customerId);
                    episode.setPlaylistId(playlistId);
                    // A matching old episode keeps its progress, duration and watched flag, so
                    // viewing history survives the reinsert.
                    EpisodeEntity old = episodeMap.get(episode.getId());
                    if (old != null) {
                        episode.setEpisodeProgress(old.getEpisodeProgress());
                        episode.setEpisodeDuration(old.getEpisodeDuration());
                        episode.setWatched(old.watched);
                    }
                    final_episodes.add(episode);
                }
                // deleteOne is called for this series key before the merged episodes are inserted,
                // so the insert always follows it.
                episodeDao.deleteOne(customerId, playlistId, episodeName);
                if (!final_episodes.isEmpty()) {
                    try {
                        // Use the DAO batch target kind for episodes
                        insertInBatches(final_episodes, new DaoBatchTarget(episodeDao, 21), "[Legacy][Episodes]");
                        // Progress restoration runs only after the insert succeeded; an exception
                        // from either call aborts the series phase with false.
                        app.history.EpisodeProgressRestorer.restore(ctx, customerId, playlistId, episodeName);
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting episodes for serie " + episodeName, e);
                        return false;
                    }
                }
            }

        }
        String completed = ctx.getString(R.string.update_series_completed);
        session.report(75, completed);
        // The series category is published at 100 with series counts only.
        session.publish("series", processed, total, completed, 100);
        return true;
    }

    /**
     * Inserts items through the given DaoBatchTarget, halving the chunk size and
     * retrying when the database is locked (SQLiteDatabaseLockedException).
     */
    public static void insertInBatches(ArrayList<?> items, DaoBatchTarget target, String tag) {
        if (items == null || items.isEmpty()) return;
        // Copier la liste pour traitement progressif
        ArrayList<Object> remaining = new ArrayList<>(items);
        // The first attempt sends the whole list as one chunk, and the size only shrinks after a
        // lock.
        int maxBatchSize = Math.max(1, remaining.size());
        while (!remaining.isEmpty()) {
            int batchSize = Math.min(maxBatchSize, remaining.size());
            ArrayList batch = new ArrayList<>(remaining.subList(0, batchSize));
            try {
                // 19 = chaînes, 20 = séries, 21 = épisodes, sinon films
                switch (target.kind) {
                    case 19:
                        ((ChaineTVDao) target.dao).insertAll((ArrayList<ChaineTVEntity>) batch);
                        break;
                    case 20:
                        ((SerieDao) target.dao).insertAll((ArrayList<SerieEntity>) batch);
                        break;
                    case 21:
                        ((EpisodeDao) target.dao).insertAll((ArrayList<EpisodeEntity>) batch);
                        break;
                    default:
                        ((FilmDao) target.dao).insertAll((ArrayList<FilmEntity>) batch);
                        break;
                }
                // The prefix is dropped only after a successful insert, so a locked chunk stays at
                // the head and is retried.
                remaining.subList(0, batchSize).clear();
            } catch (SQLiteDatabaseLockedException sqe) {
                // Réduire la taille du lot en cas de verrouillage et réessayer
                Log.w(TAG, tag + " batch locked (size=" + batch.size() + "), reducing chunk size", sqe);
                // Each lock halves the chunk size down to a floor of 1, for example 1000, 500,
                // 250, 125, 62. Other exceptions are not caught here and reach the caller.
                maxBatchSize = Math.max(1, maxBatchSize / 2);
                try {
                    // A 75 ms pause comes before each retry with the smaller chunk.
                    Thread.sleep(75);
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored before aborting, and chunks already inserted
                    // stay in the database.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Interrupted during DB backoff", ie);
                }
            }
        }
    }

    // Helper to protect items referenced by custom groups from being removed during playlist updates
    public void protectCustomGroupItems(String type, String logTag, HashSet<?> toDelete) {
        if (toDelete.isEmpty()) return;
        try {
            // Ids returned by findProtectedIds for this customer, playlist and type are taken out
            // of toDelete, so those items survive the caller's clean-up.
            java.util.ArrayList<Long> protectedRemoteIds = db.customGroupEntryDao()
                    .findProtectedIds(customerId, playlistId, type);
            if (protectedRemoteIds.isEmpty()) return;
            int before = toDelete.size();
            for (Long rid : protectedRemoteIds) {
                // Null, non-positive and out-of-int-range ids are skipped. Removal uses the int
                // value, matching the Integer-keyed sets of every content type.
                if (rid == null || rid <= 0) continue;
                if (rid <= Integer.MAX_VALUE) {
                    toDelete.remove(rid.intValue());
                }
            }
            // The size difference counts only ids that were actually present in toDelete.
            int removed = before - toDelete.size();
            if (removed > 0) {
                Log.i(TAG, logTag + " Protection groupes personnalisés: " + removed + " élément(s) conservé(s)");
            }
        } catch (Exception e) {
            Log.w(TAG, logTag + " Impossible de protéger les contenus référencés par des groupes personnalisés", e);
        }
    }

    /**
     * Turns counts into a percentage: 1000 of 2500 gives 40, isComplete forces 100, a total of 0
     * or less gives 0, and a null session makes the call a no-op.
     */
    public static void reportProgress(UpdateSession session, String category, int processed, int total, boolean isComplete, String step) {
        if (session == null) return;
        int percent = isComplete ? 100 : (total > 0 ? Math.min(100, (processed * 100) / Math.max(1, total)) : 0);
        session.publish(category, processed, total, step, percent);
    }
}
