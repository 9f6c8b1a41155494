/*
 * Runs one step of UpdateService, chosen by mode. Modes 1 and 2 prepare an automatic or a manual
 * update off the main thread, set userId and playlistId on the service, then post mode 3 or 4 to
 * the main looper, and both of those call startUpdate. Mode 0 runs the update itself and reports
 * the result. Mode 5 stops the service, mode 6 fills the pending id sets and series hashes from
 * the database, and any other mode loads group orders. Every step reads and writes fields of the
 * shared service instance, so the scope must be set before startUpdate is posted.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.api.IptvApi;
import app.session.SessionManager;
import app.util.ModeHolder;
import app.util.RefreshMode;
import app.util.ServiceHelper;
import app.util.UpdateStateStore;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.List;

public final class UpdateServiceTask implements Runnable {
    /**
     * Values 0 to 6 are explicit cases; any other value loads group orders.
     */
    public final int mode;
    public final UpdateService service;

    public UpdateServiceTask(UpdateService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Exécuter la mise à jour (M3U ou Xtream) puis notifier le résultat
                try {
                    // m3uMode, which mode 2 sets from the playlist type, decides which update
                    // routine runs; both routines return a success flag.
                    boolean success = service.m3uMode ? service.performM3uUpdate() : service.performXtreamUpdate();
                    // A stop request overrides the result: no final notification is sent, and an
                    // automatic run also shuts the service down.
                    if (service.stopRequested) {
                        Log.d("UpdateService", "Mise à jour interrompue manuellement - notification finale ignorée");
                        if (service.autoMode) {
                            service.stopAfterAutoUpdate();
                        }
                    } else {
                        service.finishUpdate(success);
                    }
                } catch (Exception e) {
                    if (service.stopRequested) {
                        Log.d("UpdateService", "Tâche de mise à jour interrompue pendant l'arrêt demandé", e);
                        if (service.autoMode) {
                            service.stopAfterAutoUpdate();
                        }
                    } else {
                        // The exception message is formatted into the critical error string before
                        // the update is finished as failed.
                        service.broadcastUpdateStatus(0, service.getString(R.string.update_error_critical, e.getMessage()));
                        service.finishUpdate(false);
                    }
                } finally {
                    // Runs on success, stop and exception alike, so the running flag and the
                    // persisted updating state are cleared however the update ends.
                    service.updateRunning = false;
                    service.persistUpdatingState(false);
                }
                return;
            }
            case 1: {
                try {
                    // Every early exit in this preparation calls resetAutoUpdateState before
                    // returning.
                    service.ensureDatabase();
                    if (service.database == null) {
                        Log.e("UpdateService", "onStartCommand (BG): Base de données indisponible, auto-update annulé.");
                        service.resetAutoUpdateState(); // Réinitialiser l'état si on ne peut pas continuer
                        return;
                    }

                    // Here the active user and playlist come from the database, while mode 2 reads
                    // them from SessionManager.
                    UserEntity user = service.database.userDao().findActiveUser();
                    if (user == null) {
                        Log.e("UpdateService", "onStartCommand (BG): Aucun utilisateur actif trouvé dans la DB, auto-update annulé.");
                        service.resetAutoUpdateState(); // Réinitialiser l'état
                        return;
                    }

                    long userId = user.getUserId();
                    Log.d("UpdateService", "onStartCommand (BG): Utilisateur actif trouvé (ID: " + userId + ")");

                    PlaylistEntity playlist = service.database.playlistDao().getActivePlaylistForUser(userId);
                    if (playlist == null) {
                        Log.e("UpdateService", "onStartCommand (BG): Aucune playlist active trouvée pour l'utilisateur " + userId + ", auto-update annulé.");
                        service.resetAutoUpdateState(); // Réinitialiser l'état
                        return;
                    }
                    long playlistId = playlist.getPlaylistId();
                    Log.d("UpdateService", "onStartCommand (BG): Playlist active trouvée (ID: " + playlistId + ")");

                    // Initialiser API et vérifier les infos de connexion
                    String serverUrl = playlist.getServerUrl();
                    String username = playlist.getUsername();
                    String password = playlist.getPassword();

                    // All three credentials must be non-null and non-empty, so a single empty
                    // password cancels the automatic update.
                    if (serverUrl == null || serverUrl.isEmpty() || username == null || username.isEmpty() || password == null || password.isEmpty()) {
                        Log.e("UpdateService", "onStartCommand (BG): Informations de connexion incomplètes pour la playlist active (ID: " + playlistId + "), auto-update annulé.");
                        service.resetAutoUpdateState(); // Réinitialiser l'état
                        return;
                    }

                    try {
                        service.apiClient = new IptvApi(serverUrl, username, password);
                        Log.d("UpdateService", "onStartCommand (BG): API initialisée avec succès pour la mise à jour automatique.");
                    } catch (Exception apiInitError) {
                        Log.e("UpdateService", "onStartCommand (BG): Erreur lors de l'initialisation de l'API", apiInitError);
                        service.resetAutoUpdateState();
                        return; // Annuler si l'API ne peut être initialisée
                    }

                    // Définir le scope AVANT de lancer la suite
                    service.userId = userId;
                    service.playlistId = playlistId;
                    Log.d("UpdateService", "onStartCommand (BG): Scope update fixé localement userId=" + service.userId + ", playlistId=" + service.playlistId);

                    // Marquer l'état global comme "en cours"
                    SharedPreferences prefs = service.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_updating", true);
                    editor.putString("last_update_status", service.getString(R.string.update_preparation));
                    editor.putInt("last_update_progress", 0);
                    UpdateService.commitEditor(editor);

                    // Enfin, déclencher la mise à jour sur le thread principal
                    Looper mainLooper = Looper.getMainLooper();
                    // Hands off to mode 3 on the main thread; this background step ends here.
                    new Handler(mainLooper).post(new UpdateServiceTask(service, 3));

                } catch (Exception e) {
                    Log.e("UpdateService", "onStartCommand (BG): Erreur majeure lors de la préparation de la mise à jour auto", e);
                    service.resetAutoUpdateState(); // Réinitialiser l'état en cas d'erreur majeure
                }
                return;
            }
            case 2: {
                // Mise à jour manuelle: forcer l'arrêt de l'update auto en cours
                RefreshMode MANUAL = RefreshMode.MANUAL;
                // acquire returns false while another mode holds the lock, and the current owner
                // then decides whether to wait.
                boolean acquired = ModeHolder.acquire(MANUAL);
                if (!acquired) {
                    RefreshMode owner = ModeHolder.getCurrent();
                    if (owner == RefreshMode.AUTO) {
                        Log.w("UpdateService", "Manual update requested while AUTO est actif - annulation de l'auto-update.");
                        // Only an AUTO owner is cancelled and waited for; an existing MANUAL run
                        // or any other owner fails at once.
                        service.cancelAutoUpdate();
                        // attendre le relâchement
                        long start = SystemClock.elapsedRealtime();
                        // Polls every 100 ms for up to 15000 ms, about 150 tries. The wait is
                        // measured with elapsedRealtime, so wall-clock changes do not shorten or
                        // stretch it. SystemClock.sleep blocks the calling thread for the whole
                        // wait.
                        while (SystemClock.elapsedRealtime() - start < 15000) {
                            if (ModeHolder.acquire(MANUAL)) {
                                acquired = true;
                                break;
                            }
                            SystemClock.sleep(100);
                        }
                        if (!acquired) {
                            Log.e("UpdateService", "Timeout lors de l'attente de l'arrêt de la mise à jour automatique.");
                        }
                    } else if (owner == MANUAL) {
                        Log.w("UpdateService", "Une mise à jour manuelle est déjà en cours.");
                    } else {
                        Log.w("UpdateService", "Impossible de démarrer la mise à jour manuelle, owner=" + owner);
                    }
                }
                // Any path still without the lock broadcasts update_already_running and returns
                // before touching the database.
                if (!acquired) {
                    Log.w("UpdateService", "handleManualUpdateRequest: impossible de verrouiller l'exécution manuelle.");
                    service.broadcastUpdateStatus(0, service.getString(R.string.update_already_running));
                    return;
                }
                ServiceHelper.onManualStart(service.getApplicationContext());

                Context appC = service.getApplicationContext();
                // compareAndSet lets only the caller that flips active from false to true record
                // the start time and publish the state, so a repeat request keeps the first start
                // time.
                if (UpdateStateStore.active.compareAndSet(false, true)) {
                    UpdateStateStore.startTime.set(SystemClock.elapsedRealtime());
                    UpdateStateStore.publishState(appC, true);
                }

                // Émettre immédiatement une progression "démarrage"
                service.broadcastUpdateStatus(0, service.getString(R.string.update_starting));

                try {
                    // ÉTAPE 1 : Vérification synchrone de la DB
                    service.ensureDatabase();
                    // Once the lock is held, failures go through failUpdate rather than
                    // resetAutoUpdateState.
                    if (service.database == null) {
                        Log.e("UpdateService", "handleManualUpdateRequest: Base de données indisponible, mise à jour annulée.");
                        service.failUpdate(service.getString(R.string.update_database_init_failed));
                        return;
                    }

                    // ÉTAPE 2 : Récupérer l'utilisateur et la playlist actifs de manière synchrone
                    long userIdSync = SessionManager.getInstance(service.getApplicationContext()).getActiveUserId();
                    long playlistIdSync = SessionManager.getInstance(service.getApplicationContext()).getActivePlaylistId();
                    // SessionManager gives -1 when no user or playlist is active, and a missing
                    // user or playlist aborts.
                    if (userIdSync == -1 || playlistIdSync == -1) {
                        Log.e("UpdateService", "handleManualUpdateRequest: Aucun utilisateur/playlist actif.");
                        service.failUpdate(service.getString(R.string.update_error_user_playlist));
                        return;
                    }
                    PlaylistEntity activePlaylist = service.database.playlistDao().getById(playlistIdSync); // Récupération synchrone
                    if (activePlaylist == null) {
                        Log.e("UpdateService", "handleManualUpdateRequest: Playlist active introuvable.");
                        service.failUpdate(service.getString(R.string.update_error_invalid_playlist));
                        return;
                    }

                    // ÉTAPE 3 : Initialisation de l'API (synchrone)
                    boolean isXtream = activePlaylist.getType() != null && "id".equalsIgnoreCase(activePlaylist.getType());
                    // Matching ignores case. "id" selects the API path, while "m3u", "m3u_url" and
                    // "m3u_file" select the M3U path. For example, "M3U_URL" from the add screen
                    // and "M3U" from the edit screen both take the M3U path. A null or any other
                    // type aborts with update_error_invalid_playlist.
                    boolean isM3U = activePlaylist.getType() != null && (
                            "m3u".equalsIgnoreCase(activePlaylist.getType()) ||
                                    "m3u_url".equalsIgnoreCase(activePlaylist.getType()) ||
                                    "m3u_file".equalsIgnoreCase(activePlaylist.getType())
                    );

                    if (isXtream) {
                        service.apiClient = new IptvApi(activePlaylist.getServerUrl(), activePlaylist.getUsername(), activePlaylist.getPassword());
                        service.m3uMode = false;
                        Log.d("UpdateService", "handleManualUpdateRequest: API initialisée avec succès (Xtream).");
                    } else if (isM3U) {
                        // The M3U path clears apiClient and sets m3uMode, which mode 0 then uses
                        // to pick performM3uUpdate.
                        service.apiClient = null;
                        service.m3uMode = true;
                        Log.d("UpdateService", "handleManualUpdateRequest: Playlist M3U détectée - utilisation du flux M3U.");
                    } else {
                        Log.e("UpdateService", "handleManualUpdateRequest: Type de playlist non supporté: " + activePlaylist.getType());
                        service.failUpdate(service.getString(R.string.update_error_invalid_playlist));
                        return;
                    }

                    // ÉTAPE 4 : Fixer le scope et déclencher la suite de manière asynchrone
                    service.userId = userIdSync;
                    service.playlistId = playlistIdSync;

                    // The scope fields are already set above when mode 4 is posted to call
                    // startUpdate on the main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new UpdateServiceTask(service, 4));

                } catch (Exception e) {
                    Log.e("UpdateService", "handleManualUpdateRequest: Erreur majeure lors de la préparation.", e);
                    service.failUpdate(service.getString(R.string.update_error_critical, e.getMessage()));
                }
                return;
            }
            case 3: {
                // Sur le thread principal: préparer la notification puis lancer la mise à jour
                try {
                    // The notification is built on the main thread with the update channel, the
                    // automatic-progress text and low priority.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "update_service_channel");
                    builder.setContentTitle(service.getString(R.string.update_notification_title));
                    builder.setContentText(service.getString(R.string.update_notification_auto_progress));
                    builder.setSmallIcon(R.drawable.ic_sync);
                    builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    builder.build();
                    // startUpdate is called in both branches; updateRunning only changes the
                    // message that is logged.
                    if (!service.updateRunning) {
                        Log.d("UpdateService", "onStartCommand (Main Thread): Démarrage de la mise à jour (startUpdate)");
                        service.startUpdate();
                    } else {
                        Log.d("UpdateService", "onStartCommand (Main Thread): Mise à jour déjà en cours, le service gérera le redémarrage si nécessaire.");
                        service.startUpdate();
                    }
                } catch (Exception e) {
                    Log.e("UpdateService", "onStartCommand (Main Thread): Erreur lors du démarrage du service ou de startUpdate", e);
                    // Any exception while starting resets the automatic update state.
                    service.resetAutoUpdateState();
                }
                return;
            }
            case 4: {
                service.startUpdate();
                return;
            }
            case 5: {
// Arrêter le service après la mise à jour automatique

                try {
                    // stopSelf failures are logged and not rethrown.
                    service.stopSelf();
                    Log.d("UpdateService", "Service arrêté après mise à jour automatique");
                } catch (Exception e) {
                    Log.e("UpdateService", "Erreur lors de l'arrêt du service auto-update", e);
                }
                return;
            }
            case 6: {
                try {
                    service.ensureDatabase();
                    // Returns quietly when the database is unavailable, leaving the pending sets
                    // as they were.
                    if (service.database == null) return;
                    // Permettre une interruption anticipée
                    if (!service.shouldContinueUpdate2()) {
                        Log.d("UpdateService", "Chargement des IDs existants annulé - arrêt demandé");
                        return;
                    }
// Charger les IDs existants
                    service.pendingChannelIds.clear();
                    // All three sets are cleared first, so ids from an earlier run are not mixed
                    // into this load.
                    service.pendingFilmIds.clear();
                    service.pendingSeriesIds.clear();
                    try {
                        if (service.database != null && service.database.chaineTVDao() != null) {
                            // Channel and film ids are stored as strings. A failure in either
                            // lookup is swallowed and that set stays empty.
                            List<Integer> chIds = service.database.chaineTVDao().listRangeByPair(service.userId, service.playlistId);
                            for (Integer chId : chIds) {
                                service.pendingChannelIds.add(String.valueOf(chId));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    if (!service.shouldContinueUpdate2()) return;
                    try {
                        if (service.database != null && service.database.filmDao() != null) {
                            List<Integer> mvIds = service.database.filmDao().getIds(service.userId, service.playlistId);
                            for (Integer mvId : mvIds) {
                                service.pendingFilmIds.add(String.valueOf(mvId));
                            }
                        }
                    } catch (Exception ignored) {
                    }
// Charger les hashes existants pour les séries afin de décider des updates
                    try {
                        // On failure a warning is logged and the series hash map may stay empty,
                        // but loading continues.
                        service.seriesHashes.clear();
                        if (service.database != null) {
                            ContentHashDao hashDao = service.database.contentHashDao();
                            if (hashDao != null) {
                                service.seriesHashes.putAll(hashDao.mapByKey(service.playlistId, service.userId, "serie"));
                            }
                        }
                    } catch (Exception e) {
                        Log.w("UpdateService", "[Séries] Impossible de charger les hashes existants", e);
                    }
                    if (!service.shouldContinueUpdate2()) return;
                    if (service.database != null && service.database.serieDao() != null) {
                        // Series ids are added as returned, without conversion to strings; an
                        // exception here is swallowed by the outer catch.
                        List<Integer> sIds = service.database.serieDao().getAllIdsForPlaylist(service.userId, service.playlistId);
                        for (Integer sId : sIds) {
                            service.pendingSeriesIds.add(sId);
                        }
                    }
                } catch (Exception e) {
                    // erreur ignorée
                }
                return;
            }
            default: {
                try {
// Charger les ordres de groupes depuis GroupEntity
                    service.vodGroups.clear();
                    // Each map is cleared, then filled with each group's custom name mapped to its
                    // order for one type. A later group with the same custom name overwrites the
                    // earlier order.
                    List<GroupEntity> filmsGroups = service.database.groupDao().listByType(service.playlistId, "VOD");
                    for (GroupEntity group : filmsGroups) {
                        service.vodGroups.put(group.getCustomName(), group.getOrder());
                    }
                    service.seriesGroups.clear();
                    List<GroupEntity> seriesGroups = service.database.groupDao().listByType(service.playlistId, "SERIE");
                    for (GroupEntity group : seriesGroups) {
                        service.seriesGroups.put(group.getCustomName(), group.getOrder());
                    }
                    service.liveGroups.clear();
                    List<GroupEntity> channelGroups = service.database.groupDao().listByType(service.playlistId, "LIVE");
                    for (GroupEntity group : channelGroups) {
                        service.liveGroups.put(group.getCustomName(), group.getOrder());
                    }

                    Log.d("UpdateService", "Ordres de groupes chargés depuis GroupEntity: "
                            + "Films=" + service.vodGroups.size() + ", "
                            + "Séries=" + service.seriesGroups.size() + ", "
                            + "Chaînes=" + service.liveGroups.size());
                } catch (Exception e) {
                    // An exception stops the loading. Maps not yet reached keep their previous
                    // contents, and the map being filled may be partial.
                    Log.e("UpdateService", "Erreur lors du chargement des ordres de groupe", e);
                }
            }
        }
    }
}
