/*
 * Runs a staged playlist content update and records its progress in SharedPreferences, so an
 * interrupted update can resume after a restart. The constructor reads the active user and
 * playlist from SessionManager, loads the playlist row and configures one of two modes. Type "id"
 * playlists with all three credentials get an UpdateServiceLogic; M3U playlists get only a
 * two-thread pool. A caller gets the step from loadCurrentContentType, passes it to
 * processContentTypeWithCancellation, and acts on the returned ProcessingResult. Xtream EPG work
 * runs under a lease stored in "EPGProgressPrefs", which a heartbeat thread renews, and saved EPG
 * counts let a later run pick up where the last one stopped.
 */
package com.albevo.wave_iptv.update.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.managers.SessionManager;
import com.albevo.wave_iptv.update.logic.UpdateServiceLogic;
import com.albevo.wave_iptv.update.model.ContentType;
import com.albevo.wave_iptv.update.model.EPGProcessingResult;
import com.albevo.wave_iptv.update.model.ProcessingResult;
import com.albevo.wave_iptv.update.model.UpdateOptions;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 🎯 UpdateEngine - moteur de mise à jour
 * 
 * RÔLE : Moteur de décision pur (cerveau)
 * RESPONSABILITÉ : Logique métier, stratégie de récupération, décisions
 */
public class UpdateEngine {
    
    private static final String TAG = "UpdateEngine";
    /**
     * Preferences file that holds the update step state: is_updating, current_content_type,
     * update_start_time, last_update_time and the completed_* keys. The EPG lease and EPG progress
     * keys are kept apart in "EPGProgressPrefs".
     */
    private static final String PREFS_NAME = "UpdateProgressPrefs";
    
    private final Context context;
    /**
     * Non-null only for "id" playlists whose server URL, username and password are all non-empty.
     * Every Xtream path checks for null and fails instead of proceeding.
     */
    private final UpdateServiceLogic updateLogic;
    private final AppDatabase database;
    private final PlaylistEntity playlistEntity;
    /**
     * Created in both the Xtream and the M3U branches and null otherwise. It is handed to every
     * UpdateServiceLogic this engine builds, and shutdown() stops it.
     */
    private final ExecutorService sharedDbExecutor;  // ✅ Executor partagé pour tous les UpdateServiceLogic
    /**
     * Fixed at construction. When true, processContentTypeWithCancellation sends every content
     * type to processM3UContent and never touches updateLogic.
     */
    private final boolean isM3UPlaylist;
    // Évite de re-synchroniser le contenu / l'EPG M3U déjà traités
    private boolean m3uContentSynced = false;
    /**
     * These flags live only in this instance and are not persisted. A new UpdateEngine therefore
     * syncs M3U content and EPG again even if an earlier engine already did.
     */
    private boolean m3uEpgSynced = false;
    /**
     * userId and playlistId are snapshots taken at construction. The M3U updaters use these
     * fields, while the precondition checks read the session again on each call.
     */
    private final long userId;
    private final long playlistId;
    
    /**
     * Does all of its setup at construction: it reads the session ids, loads the playlist through
     * the DAO on the constructing thread, and picks a mode. If a condition fails, it only logs,
     * and the engine is left with null logic and a null pool.
     */
    public UpdateEngine(Context context) {
        this.context = context;
        

        
        // Utiliser directement SessionManager pour récupérer playlistId/userId
        SessionManager sessionManager = SessionManager.getInstance(context);
        this.userId = sessionManager.getActiveUserId();
        this.playlistId = sessionManager.getActivePlaylistId();
        
        this.database = AppDatabase.getDatabase(context);
        
        // Récupérer la playlist complète pour accéder aux credentials ID
        PlaylistEntity playlist = null;
        // -1 is the value this class treats as "no active user or playlist". With -1 the DAO is
        // not queried and playlistEntity stays null.
        if (database != null && playlistId != -1) {
            playlist = database.playlistDao().getPlaylistById(playlistId);
        }
        this.playlistEntity = playlist;
        
        // The branch results go into locals so that each final field is assigned exactly once
        // after the branching ends.
        ExecutorService sEx = null;
        boolean m3u = false;
        UpdateServiceLogic ul = null;
        // All three conditions must hold. Otherwise updateLogic stays null, and Xtream processing
        // returns FAILURE for every content type.
        if (userId != -1 && playlistId != -1 && playlist != null) {
            // "id" is checked before the M3U spellings. Both checks compare the type
            // case-insensitively.
            if (isIdPlaylist(playlist)) {
                // TextUtils.isEmpty treats null and "" the same way, so a missing credential and a
                // blank credential are both rejected here.
                if (!TextUtils.isEmpty(playlist.getServerUrl()) &&
                    !TextUtils.isEmpty(playlist.getUsername()) &&
                    !TextUtils.isEmpty(playlist.getPassword())) {
                    
                    app.api.IptvApi idAPI =
                            new app.api.IptvApi(
                                    playlist.getServerUrl(),
                                    playlist.getUsername(),
                                    playlist.getPassword()
                            );
                    // Pool partagé (2 threads)
                    sEx = Executors.newFixedThreadPool(2);
                    
                    ul = new UpdateServiceLogic(
                            context,
                            database,
                            idAPI,
                            sessionManager,
                            userId,
                            playlistId,
                            sEx // Passer l'executor au UpdateServiceLogic
                    );
                    Log.d(TAG, "✅ UpdateServiceLogic créé - userId=" + userId + ", playlistId=" + playlistId);
                } else {
                    Log.e(TAG, "❌ Playlist Xtream Codes incomplète - credentials manquants");
                }
            } else if (isM3UPlaylist(playlist)) {
                // M3U mode builds no UpdateServiceLogic up front. Content goes through
                // M3UPlaylistUpdater, and the EPG step builds its own UpdateServiceLogic on each
                // call, reusing this pool.
                m3u = true;
                // Pool partagé (2 threads) pour M3U aussi
                sEx = Executors.newFixedThreadPool(2);
                Log.d(TAG, "✅ UpdateEngine configuré pour playlist M3U (playlistId=" + playlistId + ")");
            } else {
                Log.e(TAG, "❌ Type de playlist non supporté: " + playlist.getType());
            }
        } else {
            Log.w(TAG, "⚠️ User/Playlist non disponibles ou playlist introuvable: userId=" + userId + ", playlistId=" + playlistId);
        }
        
        this.updateLogic = ul;
        this.sharedDbExecutor = sEx;
        this.isM3UPlaylist = m3u;
    }
    
    private long getActivePlaylistId() {
        return SessionManager.getInstance(context).getActivePlaylistId();
    }
    
    private boolean isIdPlaylist(PlaylistEntity playlist) {
        // A null type yields false, because equalsIgnoreCase returns false for a null argument.
        return playlist != null && "id".equalsIgnoreCase(playlist.getType());
    }
    
    private boolean isM3UPlaylist(PlaylistEntity playlist) {
        if (playlist == null || playlist.getType() == null) {
            return false;
        }
        String type = playlist.getType();
        // Three spellings count as M3U: "m3u", "m3u_url" and "m3u_file", each compared without
        // regard to case.
        return "m3u".equalsIgnoreCase(type) || "m3u_url".equalsIgnoreCase(type) || "m3u_file".equalsIgnoreCase(type);
    }
    
    public boolean checkPreconditions() {
        // Reads the session again instead of using the constructor snapshot, so it reflects
        // changes made since then. It checks only the two ids, not whether the playlist exists or
        // has credentials.
        SessionManager sessionManager = SessionManager.getInstance(context);
        long userId = sessionManager.getActiveUserId();
        long playlistId = sessionManager.getActivePlaylistId();
        
        if (userId == -1 || playlistId == -1) {
            Log.w(TAG, "❌ Aucun utilisateur/playlist actif - userId=" + userId + ", playlistId=" + playlistId);
            return false;
        }
        
        Log.d(TAG, "✅ Préconditions OK - userId=" + userId + ", playlistId=" + playlistId);
        return true;
    }
    
    public ContentType loadCurrentContentType() {
        // Decides whether to start a new cycle or resume one. For example, with is_updating false,
        // it writes FILMS, sets is_updating to true with a start time, and returns FILMS. With
        // is_updating true and "SERIES" stored, it returns SERIES and writes nothing.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isUpdating = prefs.getBoolean("is_updating", false);
        
        // 🆕 RESET COMPLET SI NOUVELLE MISE À JOUR (is_updating = false)
        if (!isUpdating) {
            Log.d(TAG, "🆕 Nouvelle mise à jour - début par FILMS");
        ContentType type = ContentType.FILMS;
        // The type is saved before the update is marked as started. Both writes use apply(), so
        // later reads in this process see them at once, even though the disk write happens
        // asynchronously.
        saveCurrentContentType(type);
            markUpdateStarted();
            return type;
        }
        
        // ⚠️ Mise à jour en cours - reprendre où elle s'était arrêtée
        String typeName = prefs.getString("current_content_type", ContentType.FILMS.name());
        
        try {
            ContentType type = ContentType.valueOf(typeName);
            Log.d(TAG, "📂 Reprise mise à jour interrompue à: " + type.getDisplayName().toUpperCase());
            return type;
        } catch (IllegalArgumentException e) {
            // An unknown stored name is replaced with FILMS. is_updating and update_start_time are
            // left as they were, so the stuck-update timer keeps its original start.
            Log.w(TAG, "⚠️ Type de contenu invalide dans les prefs: " + typeName + ", reset à FILMS");
            // En cas d'erreur, reset à FILMS
            ContentType type = ContentType.FILMS;
            saveCurrentContentType(type);
            return type;
        }
    }
    
    public UpdateOptions loadUpdateOptions() {
        // Only keep_favorites comes from storage, and it defaults to true when unset. The four
        // update flags are always true and clearRecents is always false.
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        
        return new UpdateOptions(
            true,  // updateFilms
            true,  // updateSeries
            true,  // updateChannels
            true,  // updateEPG
            prefs.getBoolean("keep_favorites", true), // keepFavorites
                false // clearRecents
            );
        }
        
    public ProcessingResult processContentType(ContentType contentType, UpdateOptions options) {
        // With a null flag, the M3U path stops only on thread interruption, and Xtream EPG stops
        // only on its five-minute timeout.
        return processContentTypeWithCancellation(contentType, options, null);
    }

    public ProcessingResult processContentTypeWithCancellation(ContentType contentType, 
                                                               UpdateOptions options, 
                                                               AtomicBoolean workerCancelled) {
        // Returns SUCCESS_CONTINUE after saving the next type, or SUCCESS_COMPLETE after the last
        // type once the state is cleared. It returns RETRY_SAME_TYPE when a step reports false,
        // and FAILURE when the session or the logic is missing or an exception is thrown.
        Log.i(TAG, "🔄 Début traitement " + contentType.getDisplayName().toUpperCase());
        
        try {
            SessionManager sessionManager = SessionManager.getInstance(context);
            long userId = sessionManager.getActiveUserId();
            long playlistId = sessionManager.getActivePlaylistId();
            
            // Reads the session again on every call, so clearing the active user or playlist
            // between steps stops the update with FAILURE.
            if (userId == -1 || playlistId == -1) {
                Log.e(TAG, "❌ User/Playlist non disponibles: userId=" + userId + ", playlistId=" + playlistId);
                return ProcessingResult.FAILURE;
            }
            
            Log.d(TAG, "✅ User/Playlist disponibles: userId=" + userId + ", playlistId=" + playlistId);

            // Déterminer le mode source selon le type de playlist
            final long syncStart = System.currentTimeMillis();
            boolean success;

            // M3U handles every type in a single pass. Unless a retry or failure occurs, it
            // returns SUCCESS_COMPLETE for whatever type it was given, and never SUCCESS_CONTINUE.
            if (isM3UPlaylist) {
                return processM3UContent(contentType, options, workerCancelled);
            }

            // === Mode Xtream géré par UpdateServiceLogic ===
            if (updateLogic == null) {
                Log.e(TAG, "❌ UpdateServiceLogic non disponible - impossible de traiter " + contentType);
                return ProcessingResult.FAILURE;
            }
            
            // Callback commun aux types traités par UpdateServiceLogic
            UpdateServiceLogic.Callback baseCallback = new UpdateServiceLogic.Callback() {
                @Override
                public void onComplete(boolean success, String message) {
                    Log.d(TAG, contentType.getDisplayName() + " Complete: " + success + " - " + message);
                }
                
                @Override
                public void onStatus(String status, int progress) {
                    Log.v(TAG, contentType.getDisplayName() + " Status: " + status + " (" + progress + "%)");
                }
                
                @Override
                public boolean shouldContinue() {
                    // Counts 300000 ms from syncStart. For example, a call at syncStart + 299999
                    // returns true, and one at syncStart + 300000 returns false. This check
                    // ignores workerCancelled.
                    return System.currentTimeMillis() - syncStart < 300000; // 5 minutes timeout
                }
            };
            
            // 🎯 Déléguer aux méthodes UpdateServiceLogic
            
            switch (contentType) {
                case FILMS:
                    Log.d(TAG, "🎬 Délégation à UpdateServiceLogic.updateFilmsOptimized() - ARCHITECTURE PURE");
                    success = updateLogic.updateFilmsOptimized(syncStart, baseCallback);
                    break;
                    
                case SERIES:
                    Log.d(TAG, "📺 Délégation à UpdateServiceLogic.updateSeriesOptimized() - ARCHITECTURE PURE");
                    success = updateLogic.updateSeriesOptimized(syncStart, baseCallback);
                    break;
                    
                case CHANNELS:
                    Log.d(TAG, "📡 Délégation à UpdateServiceLogic.updateChannelsOptimized() - ARCHITECTURE PURE");
                    success = updateLogic.updateChannelsOptimized(syncStart, baseCallback);
                    break;
                    
                case EPG:
                    Log.d(TAG, "📅 Délégation à UpdateServiceLogic.updateEPGOptimizedWithChunking() - ARCHITECTURE PURE");
                    // EPG goes through the lease-protected path and receives the cancellation
                    // flag. Every false outcome there, including a held lock, becomes
                    // RETRY_SAME_TYPE below.
                    success = processEPGWithPureLogic(workerCancelled);
                    break;
                    
                default:
                    Log.e(TAG, "❌ Type de contenu non supporté: " + contentType);
                return ProcessingResult.FAILURE;
            }
            
            if (success) {
                Log.i(TAG, "✅ " + contentType.getDisplayName().toUpperCase() + " terminé avec succès");
                // The completion marker is written before the saved type moves forward, so a crash
                // between the two writes leaves this type saved as current and it runs again.
                markContentTypeCompleted(contentType);
                
                // getNext() returning null marks the last type. cleanupCompletedUpdate then
                // removes every completion marker and sets is_updating to false, so the next
                // loadCurrentContentType starts a new cycle at FILMS.
                ContentType next = contentType.getNext();
                if (next != null) {
                    Log.i(TAG, "➡️ Prochaine étape: " + next.getDisplayName().toUpperCase());
                    // Saving the next type is what lets loadCurrentContentType resume at that step
                    // after the process restarts.
                    saveCurrentContentType(next);
                    return ProcessingResult.SUCCESS_CONTINUE;
                } else {
                    Log.i(TAG, "🎉 TOUS les types terminés - Mise à jour complète !");
                    cleanupCompletedUpdate();
                    return ProcessingResult.SUCCESS_COMPLETE;
                }
            } else {
                Log.w(TAG, "⚠️ " + contentType.getDisplayName().toUpperCase() + " a échoué - retry nécessaire");
                // The saved type is left unchanged, so both an immediate retry and a later resume
                // repeat this same step.
                return ProcessingResult.RETRY_SAME_TYPE;
            }
            
        } catch (Exception e) {
            // Any exception becomes FAILURE, and the saved step state is not changed.
            Log.e(TAG, "❌ Erreur critique lors du traitement de " + contentType.getDisplayName(), e);
            return ProcessingResult.FAILURE;
        }
    }

    /**
     * Traite le contenu M3U via M3UPlaylistUpdater (2 étapes distinctes):
     *   1) Synchronisation globale du contenu si update demandé.
     *   2) Traitement EPG séparé seulement si activé et pas déjà réalisé.
     * Les flags m3uContentSynced / m3uEpgSynced évitent les doubles traitements.
     */
    private ProcessingResult processM3UContent(ContentType contentType, UpdateOptions options, AtomicBoolean workerCancelled) {
        // The playlist's server URL is used as the M3U source, and the update cannot run without
        // it.
        if (playlistEntity == null || TextUtils.isEmpty(playlistEntity.getServerUrl())) {
            Log.e(TAG, "❌ Playlist M3U invalide ou sans URL");
            return ProcessingResult.FAILURE;
        }

        // Annulation explicite prioritaire, sinon état d'interruption du thread
        java.util.function.Supplier<Boolean> shouldContinueSupplier = () -> {
            if (workerCancelled != null && workerCancelled.get()) return Boolean.FALSE;
            return !Thread.currentThread().isInterrupted();
        };
        try {
             // Étape 1: contenu global (uniquement si pas EPG spécifique)
             if (contentType != ContentType.EPG) {
                 // The flag is set only after a successful sync or when no content was selected. A
                 // failed sync returns before this, so a retry runs the sync again.
                 if (!m3uContentSynced) {
                     boolean updateFilms    = options.getUpdateFilms();
                     boolean updateSeries   = options.getUpdateSeries();
                     boolean updateChannels = options.getUpdateChannels();
                     // With films, series and channels all deselected, nothing is fetched, yet the
                     // content is still marked as synced below.
                     if (!updateFilms && !updateSeries && !updateChannels) {
                         Log.d(TAG, "[M3U] Aucun contenu sélectionné pour la mise à jour (films/séries/chaînes)");
                     } else {
                         // Reads keep_favorites directly from the same preference that
                         // loadUpdateOptions uses, not from the options object, with the same
                         // default of true.
                         boolean preserveFavorites = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                 .getBoolean("keep_favorites", true);

                         com.albevo.wave_iptv.update.logic.M3UPlaylistUpdater m3uUpdater =
                                 new com.albevo.wave_iptv.update.logic.M3UPlaylistUpdater(
                                         context,
                                         database,
                                         userId,
                                         playlistId,
                                         preserveFavorites
                                 );

                         com.albevo.wave_iptv.update.logic.M3UPlaylistUpdater.UpdateOptions m3uOptions =
                                 new com.albevo.wave_iptv.update.logic.M3UPlaylistUpdater.UpdateOptions(
                                         updateFilms,
                                         updateSeries,
                                         updateChannels
                                 );

                         // The result comes from the return value. The callback only logs and
                         // relays cancellation through shouldContinueSupplier.
                         boolean success = m3uUpdater.update(
                                 playlistEntity.getServerUrl(),
                                 m3uOptions,
                                 new com.albevo.wave_iptv.update.logic.M3UPlaylistUpdater.Callback() {
                                     @Override
                                     public void onComplete(boolean s, String message) {
                                         Log.i(TAG, "[M3U] Contenu synchronisé: success=" + s + ", message=" + message);
                                     }

                                     @Override
                                     public void onStatus(String status, int progress) {
                                         Log.v(TAG, "[M3U] " + status + " (" + progress + "%)");
                                     }

                                     @Override
                                     public boolean shouldContinue() {
                                         return shouldContinueSupplier.get();
                                     }
                                 }
                         );

                         if (!success) {
                             Log.w(TAG, "⚠️ Synchronisation M3U échouée - retry nécessaire");
                             return ProcessingResult.RETRY_SAME_TYPE;
                         }
                     }
                     m3uContentSynced = true;
                 }
             }

             // Étape 2: EPG déclenché si demandé (seulement si jamais exécuté)
             if (options.getUpdateEPG() && !m3uEpgSynced) {
                 ProcessingResult epgRes = processM3UEpg(workerCancelled);
                 // Any result other than SUCCESS_COMPLETE is passed straight back, and
                 // m3uEpgSynced stays false so the next call tries again.
                 if (epgRes != ProcessingResult.SUCCESS_COMPLETE) {
                     return epgRes;
                 }
                 m3uEpgSynced = true;
             }

             // One successful pass ends the whole cycle. The step state is cleared without writing
             // any per-type completion markers.
             cleanupCompletedUpdate();
             return ProcessingResult.SUCCESS_COMPLETE;
        } catch (Exception e) {
            Log.e(TAG, "❌ Erreur critique lors de la mise à jour M3U", e);
            return ProcessingResult.FAILURE;
        }
    }

    private ProcessingResult processM3UEpg(AtomicBoolean workerCancelled) {
        // Builds a new UpdateServiceLogic with no API object for each call. Unlike
        // processEPGWithPureLogic, it takes no EPG lease and runs no heartbeat.
        try {
            // Instance dédiée à la partie EPG (cas M3U sans Xtream API)
            UpdateServiceLogic logic = new UpdateServiceLogic(
                    context,
                    database,
                    null, // IdAPI non nécessaire pour M3U EPG
                    SessionManager.getInstance(context),
                    userId,
                    playlistId,
                    sharedDbExecutor != null ? sharedDbExecutor : Executors.newFixedThreadPool(2)
            );
            UpdateServiceLogic.Callback epgCb = new UpdateServiceLogic.Callback() {
                @Override public void onComplete(boolean success, String message) { 
                    Log.i(TAG, "[M3U][EPG] Terminé: success=" + success + ", message=" + message);
                }
                @Override public void onStatus(String status, int progress) { 
                    Log.v(TAG, "[M3U][EPG] " + status + " (" + progress + "%)");
                }
                @Override public boolean shouldContinue() { 
                    if (workerCancelled != null && workerCancelled.get()) return false;
                    return !Thread.currentThread().isInterrupted();
                }
            };
            // EPGProgressCallback requis par updateEPGOptimizedWithChunking
            com.albevo.wave_iptv.update.model.EPGProgressCallback progressCb = new com.albevo.wave_iptv.update.model.EPGProgressCallback() {
                // Progress is neither saved nor used, and the run always starts at 0, so each M3U
                // EPG attempt starts from the beginning.
                @Override public void onProgressUpdate(int processed, int inserted) { }
                @Override public boolean shouldContinue(long startTimeMs) {
                    if (workerCancelled != null && workerCancelled.get()) return false;
                    return !Thread.currentThread().isInterrupted();
                }
            };
            // Starts at offset 0 with a limit of 5 × 60 × 1000 = 300000 ms.
            EPGProcessingResult r = logic.updateEPGOptimizedWithChunking(0, 5 * 60 * 1000,
                    progressCb, epgCb);
            // A null result, or one that is neither complete nor retryable, maps to FAILURE.
            if (r != null && r.isComplete()) {
                // Clears the shared EPG progress keys, including epg_worker_id, which is the same
                // key the Xtream lease uses.
                clearEPGProgress();
                return ProcessingResult.SUCCESS_COMPLETE;
            } else if (r != null && r.shouldRetry()) {
                return ProcessingResult.RETRY_SAME_TYPE;
            }
            return ProcessingResult.FAILURE;
        } catch (Exception e) {
            Log.e(TAG, "❌ Erreur EPG M3U", e);
            return ProcessingResult.FAILURE;
        }
    }
    
    // === MÉTHODES UTILITAIRES ===
    
    public void cleanupStuckUpdate() {
        // Clears the step state if it was started more than 120 × 60 × 1000 = 7200000 ms ago. For
        // example, a start 130 minutes ago is cleared, while 100 minutes is kept. A value of 0
        // means no start is recorded. The check uses wall-clock time, so changing the device clock
        // shifts it.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long updateStartTime = prefs.getLong("update_start_time", 0);
        
        if (updateStartTime > 0) {
            long elapsed = System.currentTimeMillis() - updateStartTime;
            
            // Si plus de 2 heures, considérer comme bloqué
            if (elapsed > 120 * 60 * 1000) {
                Log.w(TAG, "🧹 Nettoyage mise à jour bloquée (depuis " + (elapsed/1000/60) + " minutes)");
                cleanupCompletedUpdate();
            }
        }
    }
    
    /**
     * 🆕 RÉINITIALISE COMPLÈTEMENT pour une nouvelle mise à jour
     */
    public void forceRestartForNewCycle() {
        // Sequence: release the current EPG lease, clear EPG progress, remove the step and
        // completion keys, then reset the status keys in IPTVPrefs. The next
        // loadCurrentContentType sees is_updating false and starts at FILMS.
        Log.w(TAG, "🔄 Réinitialisation complète demandée - démarrage d'un nouveau cycle de mise à jour");
        
        // Libérer n'importe quel verrou EPG en cours
        String currentWorkerId = getCurrentEPGWorkerId();
        if (currentWorkerId != null) {
            releaseEPGProcessingLock(currentWorkerId);
        }
        
        // Nettoyer tout l'état précédent
        clearEPGProgress();
        
        // Réinitialiser tous les flags et états à false
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        // Reset flags de mise à jour
        editor.putBoolean("is_updating", false);
        editor.remove("current_content_type");
        editor.remove("update_start_time");
        
        // Reset tous les marqueurs de completion
        for (ContentType type : ContentType.values()) {
            editor.remove("completed_" + type.name().toLowerCase());
            editor.remove("completed_time_" + type.name().toLowerCase());
        }
        
        editor.apply();
        
        // Aussi reset dans IPTVPrefs pour cohérence
        SharedPreferences iptvPrefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Unlike cleanupCompletedUpdate, this writes the status and progress into IPTVPrefs and
        // also clears is_auto_update_in_progress.
        iptvPrefs.edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", false)
            .putString("last_update_status", "Préparation de la mise à jour automatique...")
            .putInt("last_update_progress", 0)
            .apply();
    }
    
    // === MÉTHODES D'ACQUISITION ET GESTION DES VERROUS ===

    private String acquireEPGProcessingLock() {
        // The lease record has four parts: epg_worker_id, epg_lease_until (an elapsedRealtime
        // deadline), epg_wall_time (the wall time of the last acquire or renew) and
        // epg_start_time. Returns a new worker id, or null if the lock is held or the write fails.
        SharedPreferences prefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        String currentWorkerId = prefs.getString("epg_worker_id", null);
        long currentLockTime = prefs.getLong("epg_lease_until", 0);
        long currentTime = SystemClock.elapsedRealtime();
        long currentWallTime = System.currentTimeMillis();
        long currentLockWallTime = prefs.getLong("epg_wall_time", 0);
        
        // ✅ DOUBLE VALIDATION: elapsedRealtime + wall clock
        if (currentWorkerId != null && currentLockTime > 0 && currentLockWallTime > 0) {
            boolean lockExpiredByElapsed = currentTime >= currentLockTime;
            // Sécurité wall clock : 120s
            long wallClockTimeoutMs = 120 * 1000;
            // The lease is held only while both clocks say it is unexpired. For example, with a
            // lease written at elapsed 1000000 (so it runs until 1060000), a check at 1030000 with
            // 30 s of wall time gone returns null. elapsedRealtime restarts at boot, which would
            // leave an old deadline unexpired, so the 120 s wall-clock limit frees it.
            boolean lockExpiredByWallClock = (currentWallTime - currentLockWallTime) >= wallClockTimeoutMs;
            
            if (!lockExpiredByElapsed && !lockExpiredByWallClock) {
                // substring(0, 8) needs ids at least 8 characters long. The ids written here are
                // 36-character UUID strings.
                Log.w(TAG, "❌ EPG processing locked by worker " + currentWorkerId.substring(0, 8) + 
                      " (lease valid for " + (currentLockTime - currentTime)/1000 + "s)");
                return null;
            } else {
                String reason = lockExpiredByElapsed ? "elapsed expired" : "wall clock expired";
                Log.w(TAG, "🧹 Cleaning expired EPG lease from worker " + currentWorkerId.substring(0, 8) + 
                      " (" + reason + ")");
            }
        }
        
        String workerId = UUID.randomUUID().toString();

        // ✅ LEASE 60s avec double validation + COMMIT synchrone
        long leaseUntil = currentTime + (60 * 1000); // +60 secondes
        // commit() writes synchronously and reports whether the write succeeded, so a caller that
        // gets an id back knows the lease was stored.
        boolean success = prefs.edit()
                .putString("epg_worker_id", workerId)
                .putLong("epg_lease_until", leaseUntil)
                .putLong("epg_wall_time", currentWallTime)
                .putLong("epg_start_time", currentTime)
                .commit(); // Synchrone pour garantir l'écriture avant retour
        
        if (success) {
            Log.d(TAG, "✅ EPG lock acquired by worker " + workerId.substring(0, 8) + " (lease 60s)");
            return workerId;
        } else {
            Log.e(TAG, "❌ Failed to commit EPG lock - storage issue");
            return null;
        }
    }
    
    /**
     * Only the current owner can remove the lease keys. Any other id just logs. workerId must be
     * non-null, because equals is called on it.
     */
    public void releaseEPGProcessingLock(String workerId) {
        SharedPreferences prefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        String currentWorkerId = prefs.getString("epg_worker_id", null);
        
        if (workerId.equals(currentWorkerId)) {
            boolean success = prefs.edit()
                    .remove("epg_worker_id")
                    .remove("epg_lease_until")
                    .remove("epg_wall_time")
                    .remove("epg_start_time")
                    .commit(); // Synchrone pour garantir la libération
            Log.d(TAG, "🔓 EPG lock released by worker " + workerId.substring(0, 8) + " (committed=" + success + ")");
        } else {
            Log.w(TAG, "⚠️ Worker " + workerId.substring(0, 8) + " cannot release lock owned by " + 
                  (currentWorkerId != null ? currentWorkerId.substring(0, 8) : "none"));
        }
    }
    
    /**
     * ✅ RENEWAL DU LEASE: Prolonge l'autorisation de traitement avec vérifications
     */
    public boolean renewEPGLease(String workerId) {
        // Pushes both clocks forward: the deadline becomes now + 60 s and the wall stamp becomes
        // now. Returns false if this worker no longer owns the lease or the commit fails.
        SharedPreferences prefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        String currentWorkerId = prefs.getString("epg_worker_id", null);
        
        if (!workerId.equals(currentWorkerId)) {
            Log.w(TAG, "⚠️ Worker " + workerId.substring(0, 8) + " cannot renew lease owned by " + 
                  (currentWorkerId != null ? currentWorkerId.substring(0, 8) : "none"));
            return false;
        }
        
        long newLeaseUntil = SystemClock.elapsedRealtime() + (60 * 1000); // +60s
        long newWallTime = System.currentTimeMillis(); // Update wall clock pour double validation
        
        boolean success = prefs.edit()
                .putLong("epg_lease_until", newLeaseUntil)
                .putLong("epg_wall_time", newWallTime)
                .commit(); // Synchrone pour garantir persistance immédiate
        
        Log.v(TAG, "🔄 EPG lease renewed by worker " + workerId.substring(0, 8) + " (+60s, committed=" + success + ")");
        return success;
    }
    
    /**
     * ✅ HEARTBEAT: Thread dédié pour renewer le lease EPG pendant le traitement
     */
    private void runEPGHeartbeat(AtomicBoolean running, String currentWorkerId) {
        // Renews every 15 s, which is well inside the 60 s lease. The loop checks running both
        // before and after each sleep, and an interrupt ends it at once. The result of
        // renewEPGLease is not checked.
        final long HEARTBEAT_INTERVAL = 15 * 1000; // 15s
        
        while (running.get()) {
            try {
                Thread.sleep(HEARTBEAT_INTERVAL);
                if (running.get()) {
                    renewEPGLease(currentWorkerId);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        Log.d(TAG, "💓 EPG heartbeat thread stopped for worker " + currentWorkerId.substring(0, 8));
    }
    
    public String getCurrentEPGWorkerId() {
        // Returns the stored owner id without checking whether the lease has expired.
        SharedPreferences prefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        return prefs.getString("epg_worker_id", null);
    }
    
    public void shutdown() {
        // Fermer l'executor partagé
        if (sharedDbExecutor != null && !sharedDbExecutor.isShutdown()) {
            Log.d(TAG, "🛑 Shutdown sharedDbExecutor...");
            sharedDbExecutor.shutdown();
            try {
                if (!sharedDbExecutor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS)) {
                    Log.w(TAG, "⚠️ Executor not terminated within 5s, forcing shutdown");
                    sharedDbExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "⚠️ Interrupted during executor shutdown");
                sharedDbExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }
    
    // === MÉTHODES UTILITAIRES INTERNES ===
    
    private void markContentTypeCompleted(ContentType contentType) {
        // Keys are built from the lowercased enum name. For example, CHANNELS writes
        // completed_channels = true and completed_time_channels.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean("completed_" + contentType.name().toLowerCase(), true)
                .putLong("completed_time_" + contentType.name().toLowerCase(), System.currentTimeMillis())
                .apply();
        Log.d(TAG, "✅ " + contentType.getDisplayName().toUpperCase() + " marqué comme terminé");
    }
    
    private void markUpdateStarted() {
        // update_start_time is the timestamp that cleanupStuckUpdate measures against.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean("is_updating", true)
                .putLong("update_start_time", System.currentTimeMillis())
                .apply();
        Log.d(TAG, "🚀 Mise à jour marquée comme démarrée");
    }
    
    private void saveCurrentContentType(ContentType contentType) {
        // Also stamps last_update_time each time the current step changes.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putString("current_content_type", contentType.name())
                .putLong("last_update_time", System.currentTimeMillis())
                .apply();
        Log.v(TAG, "💾 Type actuel sauvegardé: " + contentType.getDisplayName());
    }
    
    /**
     * Réinitialise TOUS les états de completion pour une nouvelle mise à jour
     */
    private void cleanupCompletedUpdate() {
        // Removes the same step and completion keys as forceRestartForNewCycle. It also writes the
        // last_update_* status into UpdateProgressPrefs, not IPTVPrefs, and does not touch EPG
        // keys.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        // ✅ RESET COMPLET : Marque comme non-en-cours
        editor.putBoolean("is_updating", false);
        editor.remove("current_content_type");
        editor.remove("update_start_time");
        
        // ✅ RESET DE TOUS LES ÉTATS DE COMPLETION
        for (ContentType type : ContentType.values()) {
            editor.remove("completed_" + type.name().toLowerCase());
            editor.remove("completed_time_" + type.name().toLowerCase());
        }
        
        // ✅ MARQUE COMME TERMINÉ AVEC TIMESTAMP
        editor.putLong("last_update_check", System.currentTimeMillis());
        editor.putString("last_update_status", "Mise à jour automatique terminée (4 types)");
        editor.putInt("last_update_progress", 100);
        
        editor.apply();
        
        Log.i(TAG, "🧹 État de mise à jour nettoyé - Tous les 4 types terminés");
    }
    
    // === GESTION EPG ===
    
    public static class EPGProgressState {
        /**
         * An immutable snapshot of the EPG progress keys, read back by loadEPGProgress.
         */
        public final String workerId;
        public final int processedCount;
        public final int insertedCount;
        public final long startTime;
        public final long lastSaveTime;
        
        public EPGProgressState(String workerId, int processedCount, int insertedCount, long startTime, long lastSaveTime) {
            this.workerId = workerId;
            this.processedCount = processedCount;
            this.insertedCount = insertedCount;
            this.startTime = startTime;
            this.lastSaveTime = lastSaveTime;
        }
        
        public boolean isValidForResumption() {
            // Resumable only if progress was saved under 2 × 60 × 60 × 1000 = 7200000 ms ago and
            // more than zero programs were processed. For example, 4000 programs saved 30 minutes
            // ago resumes at 4000, while 4000 saved 3 hours ago or 0 saved just now starts over.
            long currentTime = System.currentTimeMillis();
            long maxResumptionAge = 2 * 60 * 60 * 1000; // 2 heures
            return (currentTime - lastSaveTime) < maxResumptionAge && processedCount > 0;
        }
    }
    
    private EPGProgressState loadEPGProgress() {
        // Returns null when no worker id is stored or the start time is 0.
        SharedPreferences prefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        String workerId = prefs.getString("epg_worker_id", null);
        int processedCount = prefs.getInt("epg_progress_count", 0);
        int insertedCount = prefs.getInt("epg_inserted_count", 0);
        long startTime = prefs.getLong("epg_start_time", 0);
        // A missing save time defaults to now, so a record without it passes the age check.
        long lastSaveTime = prefs.getLong("epg_last_save_time", System.currentTimeMillis());
        
        if (workerId != null && startTime > 0) {
            return new EPGProgressState(workerId, processedCount, insertedCount, startTime, lastSaveTime);
        }
        return null;
    }
    
    private void saveEPGProgress(String workerId, int processedCount, int insertedCount, long startTime) {
        // Writes the worker id under the same key as the lease owner. With apply(), the write to
        // disk is asynchronous, but later reads in this process see it immediately.
        SharedPreferences prefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("epg_worker_id", workerId)
                .putInt("epg_progress_count", processedCount)
                .putInt("epg_inserted_count", insertedCount)
                .putLong("epg_start_time", startTime)
                .putLong("epg_last_save_time", System.currentTimeMillis())
                .apply();
    }
    
    private void clearEPGProgress() {
        // Removes epg_worker_id but leaves epg_lease_until and epg_wall_time in place.
        // acquireEPGProcessingLock then treats the lock as free, because the owner field is gone.
        SharedPreferences prefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        prefs.edit()
                .remove("epg_worker_id")
                .remove("epg_progress_count")
                .remove("epg_inserted_count")
                .remove("epg_start_time")
                .remove("epg_last_save_time")
                .apply();
        Log.d(TAG, "🧹 EPG progress cleared");
    }
    
    /**
     * 🔍 VÉRIFIER SI UNE MISE À JOUR EST EN COURS - Pour décider de reprendre ou démarrer
     */
    public boolean isUpdateInProgress() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("is_updating", false);
    }
    
    // === LOGIQUE EPG ===
    
    private boolean processEPGWithPureLogic() {
        // Runs with no cancellation flag, so only the five-minute timeouts can stop it.
        return processEPGWithPureLogic(null);
    }
    
    /**
     * 🎯 Traitement EPG via UpdateServiceLogic, protégé par un verrou (lease + heartbeat),
     * avec reprise depuis le dernier progrès sauvegardé
     */
    public boolean processEPGWithPureLogic(AtomicBoolean workerCancelled) {
        // Sequence: take the lease, load or seed progress, start the heartbeat, run the chunked
        // EPG update, then stop the heartbeat and release the lease. Nested finally blocks make
        // sure both clean-up steps run on every exit, including exceptions. Returns true only when
        // the result is complete.
        if (updateLogic == null) {
            Log.e(TAG, "❌ UpdateServiceLogic non disponible - impossible de traiter EPG");
            return false;
        }
        
        try {
            // ✅ Acquérir le verrou EPG
            String currentWorkerId = acquireEPGProcessingLock();
            // Null means another owner holds an unexpired lease or the lease commit failed.
            if (currentWorkerId == null) {
                Log.w(TAG, "❌ EPG processing already in progress by another worker - aborting");
                return false;
            }
            Log.d(TAG, "✅ [Worker " + currentWorkerId.substring(0, 8) + "] EPG lock acquired");
            
            final String lockId = currentWorkerId;
            
            try {
                // 1. Charger l'état de progrès
                EPGProgressState progressState = loadEPGProgress();
                int startFromProgramId = 0;
                
                // acquireEPGProcessingLock has just written epg_worker_id and epg_start_time, so
                // loadEPGProgress returns a state whenever that commit succeeded. Whether the run
                // resumes then depends only on isValidForResumption.
                if (progressState != null && progressState.isValidForResumption()) {
                    startFromProgramId = progressState.processedCount;
                    Log.i(TAG, "🔄 EPG resumption detected - starting from " + startFromProgramId + " programs");
                } else {
                    Log.i(TAG, "🆕 New EPG session - starting from beginning");
                    // Sauvegarder l'état initial
                    saveEPGProgress(lockId, 0, 0, System.currentTimeMillis());
                }
                
                // 2. ✅ HEARTBEAT - renouvelle le lease pendant le traitement
                long startTime = System.currentTimeMillis();
                AtomicBoolean heartbeatRunning = new AtomicBoolean(true);
                Thread heartbeatThread = new Thread(() -> runEPGHeartbeat(heartbeatRunning, lockId), "EPG-Heartbeat-" + lockId.substring(0, 8));
                // A daemon thread, so a heartbeat still running does not keep the JVM alive.
                heartbeatThread.setDaemon(true);
                heartbeatThread.start();
                Log.d(TAG, "💓 EPG heartbeat started for worker " + lockId.substring(0, 8));
                
                try {
                    // 3. ✅ CALLBACKS
                    final int finalStartFromProgramId = startFromProgramId;
                    final long finalStartTime = startTime;
                    
                    com.albevo.wave_iptv.update.model.EPGProgressCallback epgProgressCallback = 
                        new com.albevo.wave_iptv.update.model.EPGProgressCallback() {
                            
                        @Override
                        public void onProgressUpdate(int processedCount, int insertedCount) {
                            // ✅ SAUVEGARDER PROGRÈS
                            saveEPGProgress(lockId, processedCount, insertedCount, finalStartTime);
                            }
                            
                            @Override
                            public boolean shouldContinue(long startTime) {
                                // ✅ VÉRIFIER WORKER CANCELLATION - Seulement si fourni
                            if (workerCancelled != null && workerCancelled.get()) {
                                    Log.w(TAG, "⚠️ EPG progress shouldContinue=false - Worker cancelled");
                                return false;
                            }
                            long elapsed = System.currentTimeMillis() - startTime;
                                // 5 × 60 × 1000 = 300000 ms, measured from whatever start time
                                // updateEPGOptimizedWithChunking passes in.
                                if (elapsed >= (5 * 60 * 1000)) { // 5 minutes timeout
                                    Log.w(TAG, "⚠️ EPG progress shouldContinue=false - Timeout (" + (elapsed/1000) + "s)");
                                    return false;
                                }
                                return true;
                            }
                        };
                        
                    // 4. Callback UpdateServiceLogic
                        UpdateServiceLogic.Callback epgCallback = new UpdateServiceLogic.Callback() {
                            public void onComplete(boolean success, String message) {
                            Log.d(TAG, "EPG Complete: " + success + " - " + message);
                            }
                            
                            @Override
                            public void onStatus(String status, int progress) {
                            Log.v(TAG, "EPG Status: " + status + " (" + progress + "%)");
                            }
                            
                            @Override
                            public boolean shouldContinue() {
                                // Vérifier annulation worker si disponible
                            if (workerCancelled != null && workerCancelled.get()) {
                                    Log.w(TAG, "⚠️ EPG logic shouldContinue=false - Worker cancelled");
                                return false;
                            }
                                // Timeout de sécurité
                            long elapsed = System.currentTimeMillis() - startTime;
                                if (elapsed >= (5 * 60 * 1000)) { // 5 minutes timeout
                                    Log.w(TAG, "⚠️ EPG logic shouldContinue=false - Timeout (" + (elapsed/1000) + "s)");
                                return false;
                            }
                            return true;
                                }
                        };
                        
                    // 5. Lancer UpdateServiceLogic.updateEPGOptimizedWithChunking
                        com.albevo.wave_iptv.update.model.EPGProcessingResult result = 
                            updateLogic.updateEPGOptimizedWithChunking(finalStartFromProgramId, 5 * 60 * 1000L, 
                                                                     epgProgressCallback, epgCallback);
                    
                    // There are three outcomes. Complete clears progress and returns true. Retry
                    // keeps progress for resumption and returns false. Anything else clears
                    // progress, so the next run starts at 0, and returns false.
                    if (result.isComplete()) {
                    clearEPGProgress();
                    Log.i(TAG, "✅ EPG completed: " + result.totalProcessed + " processed, " + result.totalInserted + " inserted");
                    return true;
                } else if (result.shouldRetry()) {
                        Log.i(TAG, "⏸️ EPG interrupted/retry: " + result.message + " - " + result.totalProcessed + " processed");
                    return false;
                    } else {
                        clearEPGProgress();
                    Log.e(TAG, "❌ EPG failed: " + result.message);
                    return false;
                }
                    
                } finally {
                    // 6. ✅ ARRÊTER HEARTBEAT
                    heartbeatRunning.set(false);
                    heartbeatThread.interrupt();
                    try {
                        heartbeatThread.join(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                
            } finally {
                // 7. ✅ LIBÉRER VERROU
                releaseEPGProcessingLock(lockId);
            }
            
        } catch (Exception e) {
            // Catches exceptions thrown by the lease calls as well as by the EPG update, and
            // reports them as false.
            Log.e(TAG, "❌ Error in updateEPGOptimizedForWorker", e);
            return false;
        }
    }

    /**
     * 📌 Permet de forcer temporairement la reprise ou la mise en file explicite
     * d'un type de contenu donné (FILMS, SERIES, CHANNELS, EPG).
     *
     * @param contentType type à traiter (nullable -> fallback loadCurrentContentType)
     * @return le type effectivement mis en place
     */
    public ContentType overrideCurrentContentType(ContentType contentType) {
        // A null argument falls back to the normal resume-or-start logic. Otherwise the given type
        // becomes the saved step, and the cycle is marked as started if needed. For example, with
        // is_updating false and EPG passed in, is_updating becomes true, the start time is
        // stamped, and the next loadCurrentContentType returns EPG. Completion markers are left
        // unchanged.
        if (contentType == null) return loadCurrentContentType();

        // Si aucune mise à jour n'est marquée comme en cours, on initialise proprement
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean("is_updating", false)) {
            markUpdateStarted();
        }
        saveCurrentContentType(contentType);
        Log.d(TAG, "📌 Override current type -> " + contentType.getDisplayName().toUpperCase());
        return contentType;
    }

}
