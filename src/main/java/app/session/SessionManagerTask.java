/*
 * Checks or rebuilds the active user and playlist session against the app database, choosing
 * between two jobs by the mode value given at construction. Mode 0 reads the stored ids from
 * shared preferences and tests them. If they fail, it tries a chain of fallbacks, writes the
 * chosen pair back through the manager, and returns a Boolean. Any other mode searches users, then
 * playlists, for a pair that can be activated and returns a SessionRecoveryResult. Both paths use
 * the manager's prefs and database fields and its activation, apply and timestamp methods.
 */
package app.session;

import android.content.SharedPreferences;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import app.logging.DebugLogger;
import text.StringFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Supplier;

public final class SessionManagerTask implements Supplier<Object> {
    /**
     * Value 0 selects the validation path; every other value selects the recovery path below the
     * switch.
     */
    public final int mode;
    public final SessionManager manager;

    public SessionManagerTask(SessionManager sessionManager, int mode) {
        this.mode = mode;
        this.manager = sessionManager;
    }

    /**
     * The runtime type of the result depends on mode: a boxed Boolean for mode 0 and a
     * SessionRecoveryResult otherwise, so callers must cast according to the mode they passed.
     */
    @Override
    public final Object get() {
        switch (this.mode) {
            case 0: {
                // Validates the stored session, falling back through several strategies to pick a user and playlist.
                SessionManager sessionManager = this.manager;
                SharedPreferences sharedPreferences = sessionManager.prefs;
                // -1 is the "no id" sentinel throughout this method and is also the default for a
                // missing preference key.
                long prefsUserId = SessionManager.readLongPref(sharedPreferences, "activeUserId", -1L);
                long prefsPlaylistId = SessionManager.readLongPref(sharedPreferences, "activePlaylistId", -1L);
                Log.d("SessionManager", StringFormatter.buildMessage(prefsUserId, "initializeAndEnsureValidSession: Etat actuel (Prefs) -> User: ", ", Playlist: ").append(prefsPlaylistId).toString());
                AppDatabase appDatabase = sessionManager.database;
                boolean valid;
                long userId;
                long playlistId;
                // Strategy 1 runs only when both stored ids are present; if either is -1 the flow
                // goes straight to the fallbacks.
                if (prefsUserId != -1L && prefsPlaylistId != -1L) {
                    UserEntity userEntity = appDatabase.userDao().findById(prefsUserId);
                    PlaylistEntity playlistEntity = appDatabase.playlistDao().getPlaylistById(prefsPlaylistId);
                    // All four checks must pass. For example, stored user 5 with playlist 9 owned
                    // by user 7 fails the owner check and falls through to the fallbacks.
                    if (userEntity != null && playlistEntity != null && playlistEntity.getUserOwnerId() == prefsUserId && playlistEntity.isActive()) {
                        Log.d("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 1): Session actuelle (Prefs) est VALIDE.");
                        playlistId = prefsPlaylistId;
                        userId = prefsUserId;
                        valid = true;
                    } else {
                        StringBuilder reason = new StringBuilder();
                        // Several reasons can be appended to one message; only the checks that
                        // failed contribute text, and the owner and active checks are skipped when
                        // the playlist is null.
                        Log.w("SessionManager", reason.append("initializeAndEnsureValidSession (Strat\u00e9gie 1): Session actuelle (Prefs) INVALIDE. Raison:").append(userEntity == null ? " User Null;" : "").append(playlistEntity == null ? " Playlist Null;" : "").append(playlistEntity != null && playlistEntity.getUserOwnerId() != prefsUserId ? " Owner Mismatch;" : "").append(playlistEntity != null && !playlistEntity.isActive() ? " Playlist Inactive;" : "").toString());
                        // The stored ids are discarded here, so a later fallback starts from the
                        // sentinel rather than from ids already shown to be bad.
                        userId = -1L;
                        playlistId = -1L;
                        valid = false;
                    }
                } else {
                    userId = -1L;
                    playlistId = -1L;
                    valid = false;
                }
                if (!valid) {
                    Log.d("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 2): Recherche dernier utilisateur actif...");
                    UserEntity lastUser = appDatabase.userDao().findActiveUser();
                    if (lastUser != null) {
                        Log.d("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 2): Trouv\u00e9 dernier user actif: " + lastUser.getName() + " (ID: " + lastUser.getUserId() + ")");
                        PlaylistEntity activePlaylist = appDatabase.playlistDao().getActivePlaylistForUser(lastUser.getUserId());
                        if (activePlaylist != null) {
                            userId = lastUser.getUserId();
                            playlistId = activePlaylist.getPlaylistId();
                            DebugLogger.appendAndLog(new StringBuilder().append("initializeAndEnsureValidSession (Strat\u00e9gie 2): Trouv\u00e9 playlist active pour dernier user: ").append(activePlaylist.getName()).append(" (ID: ").append(playlistId), ")", "SessionManager");
                            valid = true;
                        } else {
                            Log.w("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 2): Dernier user actif trouv\u00e9, mais PAS de playlist active associ\u00e9e.");
                            Log.d("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 3): Recherche premi\u00e8re playlist pour dernier user actif...");
                            // Strategy 3 runs only when the last active user exists but has no
                            // active playlist; it takes the first playlist in the order the DAO
                            // returns.
                            ArrayList userPlaylists = appDatabase.playlistDao().getPlaylistsForUser(lastUser.getUserId());
                            if (!userPlaylists.isEmpty()) {
                                PlaylistEntity firstPlaylist = (PlaylistEntity) userPlaylists.get(0);
                                userId = lastUser.getUserId();
                                long firstPlaylistId = firstPlaylist.getPlaylistId();
                                DebugLogger.appendAndLog(new StringBuilder().append("initializeAndEnsureValidSession (Strat\u00e9gie 3): Trouv\u00e9 premi\u00e8re playlist: ").append(firstPlaylist.getName()).append(" (ID: ").append(firstPlaylistId), "). Activation...", "SessionManager");
                                // Activation can fail; in that case userId keeps the last user's
                                // id while playlistId drops back to -1. That pair is later written
                                // out and reported as not valid.
                                valid = sessionManager.setActivePlaylistWithRetry(userId, firstPlaylistId, "initializeAndEnsureValidSession/strategie3");
                                playlistId = valid ? firstPlaylistId : -1L;
                            } else {
                                Log.w("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 3): Dernier user actif trouv\u00e9, mais n'a AUCUNE playlist !");
                            }
                        }
                    } else {
                        Log.w("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 2): Aucun dernier utilisateur actif trouv\u00e9.");
                    }
                }
                if (!valid) {
                    Log.d("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 4): Recherche utilisateur poss\u00e9dant au moins une playlist...");
                    // Strategy 4 scans every user, skipping nulls and users with no playlists, and
                    // stops at the first user whose first playlist activates.
                    ArrayList users = appDatabase.userDao().listAll();
                    if (users.isEmpty()) {
                        Log.e("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 4): ERREUR CRITIQUE - AUCUN utilisateur dans la base de donn\u00e9es!");
                    } else {
                        Iterator iterator = users.iterator();
                        while (iterator.hasNext()) {
                            UserEntity candidate = (UserEntity) iterator.next();
                            if (candidate == null) continue;
                            Log.d("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 4): Inspection user " + candidate.getName() + " (ID: " + candidate.getUserId() + ")");
                            ArrayList candidatePlaylists = appDatabase.playlistDao().getPlaylistsForUser(candidate.getUserId());
                            if (candidatePlaylists.isEmpty()) continue;
                            PlaylistEntity candidatePlaylist = (PlaylistEntity) candidatePlaylists.get(0);
                            userId = candidate.getUserId();
                            playlistId = candidatePlaylist.getPlaylistId();
                            DebugLogger.appendAndLog(new StringBuilder().append("initializeAndEnsureValidSession (Strat\u00e9gie 4): Playlist trouv\u00e9e (").append(candidatePlaylist.getName()).append(", ID: ").append(playlistId), "). Activation...", "SessionManager");
                            valid = sessionManager.setActivePlaylistWithRetry(userId, playlistId, "initializeAndEnsureValidSession/strategie4");
                            if (valid) break;
                            // A failed activation resets playlistId so it is not reported, while
                            // userId keeps the candidate just tried until the next candidate
                            // overwrites it.
                            playlistId = -1L;
                        }
                        if (!valid) {
                            Log.e("SessionManager", "initializeAndEnsureValidSession (Strat\u00e9gie 4): Aucun utilisateur ne poss\u00e8de de playlist active");
                        }
                    }
                }
                boolean sessionUpdated;
                // Writes are skipped only when a valid pair equals what preferences already held.
                // For example, stored 5/9 accepted by strategy 1 gives no update, while any
                // fallback result, or a total failure, is written.
                if (userId == prefsUserId && playlistId == prefsPlaylistId && valid) {
                    Log.d("SessionManager", "initializeAndEnsureValidSession: Session (Prefs) d\u00e9j\u00e0 valide et correcte, aucune mise \u00e0 jour interne n\u00e9cessaire.");
                    sessionUpdated = false;
                } else {
                    Log.i("SessionManager", StringFormatter.buildMessage(userId, "initializeAndEnsureValidSession: MISE A JOUR de la session -> User: ", ", Playlist: ").append(playlistId).toString());
                    // When every strategy failed, both values are -1, so the manager receives the
                    // sentinel for user and playlist.
                    sessionManager.applyActiveUserId(userId);
                    sessionManager.applyActivePlaylistId(playlistId);
                    // The timestamp is updated only for a real user id, never for the -1 sentinel.
                    if (userId != -1L) {
                        sessionManager.updateLastActiveTimestamp(userId);
                    }
                    sessionUpdated = true;
                }
                // The returned value looks only at the two ids, not at the valid flag. A strategy
                // 3 failure with user 5 and playlist -1 returns false.
                boolean sessionValid = userId != -1L && playlistId != -1L;
                Log.d("SessionManager", StringFormatter.buildMessage(userId, "initializeAndEnsureValidSession: Fin. Etat final -> User: ", ", Playlist: ").append(playlistId).append(" (Session updated: ").append(sessionUpdated).append(", Session valide: ").append(sessionValid).append(")").toString());
                return sessionValid;
            }
        }
        // Any other mode: try to restore a session from users first, then from playlists.
        SessionManager sessionManager = this.manager;
        AppDatabase appDatabase = sessionManager.database;
        // These four flags become the SessionRecoveryResult. Each one records only what was seen
        // before the search stopped or an exception was thrown.
        boolean hasUsers = false;
        boolean hasPlaylists = false;
        boolean recovered = false;
        boolean failed = false;
        try {
            ArrayList users = appDatabase.userDao().listAll();
            // hasUsers reflects only whether the user list is non-empty, including lists whose
            // entries are null.
            hasUsers = !users.isEmpty();
            if (hasUsers) {
                Iterator iterator = users.iterator();
                while (iterator.hasNext()) {
                    UserEntity userEntity = (UserEntity) iterator.next();
                    if (userEntity == null) continue;
                    ArrayList userPlaylists = appDatabase.playlistDao().getPlaylistsForUser(userEntity.getUserId());
                    if (userPlaylists.isEmpty()) continue;
                    // hasPlaylists becomes true as soon as any user has a playlist, even if
                    // activating it then fails.
                    hasPlaylists = true;
                    PlaylistEntity playlistEntity = (PlaylistEntity) userPlaylists.get(0);
                    long userId = userEntity.getUserId();
                    long playlistId = playlistEntity.getPlaylistId();
                    // A failed activation moves on to the next user. The session ids are applied
                    // only after activation succeeds, so a failure leaves the manager's stored ids
                    // untouched.
                    if (!sessionManager.setActivePlaylistWithRetry(userId, playlistId, "recoverSessionIfPossible/users")) continue;
                    sessionManager.applyActiveUserId(userId);
                    sessionManager.applyActivePlaylistId(playlistId);
                    sessionManager.updateLastActiveTimestamp(userId);
                    recovered = true;
                    Log.i("SessionManager", "recoverSessionIfPossible: Session restaur\u00e9e via utilisateur " + userId + " et playlist " + playlistId);
                    break;
                }
            }
            // The second pass starts from playlists and looks up each owner. It overwrites
            // hasPlaylists with whether the full playlist table is non-empty.
            if (!recovered) {
                ArrayList playlists = appDatabase.playlistDao().listAll();
                hasPlaylists = !playlists.isEmpty();
                if (hasPlaylists) {
                    for (PlaylistEntity playlistEntity : (ArrayList<PlaylistEntity>) playlists) {
                        if (playlistEntity == null) continue;
                        long ownerId = playlistEntity.getUserOwnerId();
                        // An owner id of -1 means the playlist has no owner, so it cannot form a
                        // session and is skipped.
                        if (ownerId == -1L) continue;
                        UserEntity owner = appDatabase.userDao().findById(ownerId);
                        // A playlist whose owner row no longer exists is skipped as well; only a
                        // found owner plus a successful activation ends the search.
                        if (owner != null && sessionManager.setActivePlaylistWithRetry(owner.getUserId(), playlistEntity.getPlaylistId(), "recoverSessionIfPossible/playlists")) {
                            sessionManager.applyActiveUserId(owner.getUserId());
                            sessionManager.applyActivePlaylistId(playlistEntity.getPlaylistId());
                            sessionManager.updateLastActiveTimestamp(owner.getUserId());
                            recovered = true;
                            Log.i("SessionManager", "recoverSessionIfPossible: Session restaur\u00e9e via playlist " + playlistEntity.getPlaylistId() + " et propri\u00e9taire " + owner.getUserId());
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception exception) {
            // Any exception from the DAOs or manager calls ends both passes. The flags set before
            // the throw are kept and failed is set, so the caller still gets a result object
            // instead of the exception.
            Log.e("SessionManager", "recoverSessionIfPossible: Erreur lors de la tentative de r\u00e9cup\u00e9ration de session", exception);
            failed = true;
        }
        // The constructor arguments are passed in the order users present, playlists present,
        // recovered, failed.
        return new SessionRecoveryResult(hasUsers, hasPlaylists, recovered, failed);
    }
}
