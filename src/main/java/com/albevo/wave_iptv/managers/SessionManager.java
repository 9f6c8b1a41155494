/*
 * Keeps the app-wide active user and active playlist, storing both IDs in SharedPreferences and
 * exposing them as LiveData, plus LiveData of the matching database entities derived through
 * switchMap. Every session change and the startup validation are queued on one single-thread
 * executor, so their synchronous DAO reads and writes run off the caller's thread, one at a time,
 * in submission order. The internal setters write preferences and LiveData together and skip the
 * write when the value is unchanged. The public ID getters read preferences directly, so they see
 * a change before a posted LiveData value arrives. It also stores a last-viewed live group per
 * user and playlist.
 */
package com.albevo.wave_iptv.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SessionManager {
   /**
    * The full key is this prefix, the user ID, an underscore and the playlist ID; user 3 with
    * playlist 12 gives "lastLiveGroup_3_12".
    */
   private static final String KEY_LAST_LIVE_GROUP_PREFIX = "lastLiveGroup_";
   private static final String KEY_PLAYLIST_ID = "activePlaylistId";
   private static final String KEY_USER_ID = "activeUserId";
   /**
    * -1 means "no user" or "no playlist"; the code compares against the literal -1L everywhere
    * rather than this constant.
    */
   public static final long NO_ID = -1L;
   private static final String PREF_NAME = "UserSessionPrefs";
   private static final String TAG = "SessionManager";
   /**
    * volatile is needed for the double-checked locking in getInstance to publish a fully built
    * instance.
    */
   private static volatile SessionManager instance;
   /**
    * Starts at -1 rather than null, because the main-thread branch of the internal setters unboxes
    * getValue() and would throw on null.
    */
   private final MutableLiveData<Long> activePlaylistIdLiveData = new MutableLiveData<>(-1L);
   private final MutableLiveData<Long> activeUserIdLiveData = new MutableLiveData<>(-1L);
   /**
    * One thread only, so two session changes never interleave their database reads and writes.
    */
   private final ExecutorService executor = Executors.newSingleThreadExecutor();
   private final AppDatabase database;
   /**
    * Derived by switchMap, so it switches to a new database source whenever the playlist ID
    * changes.
    */
   private final LiveData<PlaylistEntity> activePlaylistEntityLiveData;
   private final LiveData<UserEntity> activeUserEntityLiveData;
   private final SharedPreferences sharedPreferences;

   private SessionManager(Context context) {
      // Only the application context is kept, so the singleton does not hold the caller's context.
      Context appContext = context.getApplicationContext();
      this.sharedPreferences = appContext.getSharedPreferences("UserSessionPrefs", Context.MODE_PRIVATE);
      this.database = AppDatabase.getInstance(appContext);
      // postValue works from any thread, but the value lands later on the main thread; until then
      // the LiveData still holds -1, which is why the log line below reads preferences instead.
      this.activeUserIdLiveData.postValue(this.sharedPreferences.getLong("activeUserId", -1L));
      this.activePlaylistIdLiveData.postValue(this.sharedPreferences.getLong("activePlaylistId", -1L));
      Log.d("SessionManager", "SessionManager Pré-Initialisation - UserID(Prefs): " + this.getActiveUserId() + ", PlaylistID(Prefs): " + this.getActivePlaylistId());
      // An ID of -1 maps to a LiveData holding null, so observers see the entity cleared instead
      // of keeping the previous one.
      this.activeUserEntityLiveData = Transformations.switchMap(this.activeUserIdLiveData, userId -> userEntityLiveDataFor(userId));
      this.activePlaylistEntityLiveData = Transformations.switchMap(this.activePlaylistIdLiveData, playlistId -> playlistEntityLiveDataFor(playlistId));
   }

   public static SessionManager getInstance(Context context) {
      // The context is only used on the first call; later calls return the existing instance and
      // ignore their argument.
      if (instance == null) {
         synchronized(SessionManager.class) {
            if (instance == null) {
               instance = new SessionManager(context);
            }
         }
      }

      return instance;
   }

   private long getPlaylistIdFromPrefs() {
      return this.sharedPreferences.getLong("activePlaylistId", -1L);
   }

   private long getUserIdFromPrefs() {
      return this.sharedPreferences.getLong("activeUserId", -1L);
   }

   /**
    * Only the two session IDs are reset; database active flags and saved live-group keys stay as
    * they are.
    */
   private void runClearSession() {
      this.setActiveUserIdInternal(-1L);
      this.setActivePlaylistIdInternal(-1L);
   }

   // Tries, in order: the stored session, the last active user, and finally the first user in the database
   private void runInitializeAndEnsureValidSession() {
      long prefsUserId = this.sharedPreferences.getLong("activeUserId", -1L);
      long prefsPlaylistId = this.sharedPreferences.getLong("activePlaylistId", -1L);
      Log.d("SessionManager", "initializeAndEnsureValidSession: Etat actuel (Prefs) -> User: " + prefsUserId + ", Playlist: " + prefsPlaylistId);
      long userId;
      long playlistId;
      boolean found;
      // Strategy 1 needs both stored IDs, and holds only if the user exists and the playlist
      // exists, is owned by that user and is flagged active.
      if (prefsUserId != -1L && prefsPlaylistId != -1L) {
         UserEntity user = this.database.userDao().findById(prefsUserId);
         PlaylistEntity playlist = this.database.playlistDao().getPlaylistById(prefsPlaylistId);
         if (user != null && playlist != null && playlist.getUserOwnerId() == prefsUserId && playlist.isActive()) {
            Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 1): Session actuelle (Prefs) est VALIDE.");
            userId = prefsUserId;
            playlistId = prefsPlaylistId;
            found = true;
         } else {
            Log.w("SessionManager", new StringBuilder("initializeAndEnsureValidSession (Stratégie 1): Session actuelle (Prefs) INVALIDE. Raison:")
                  .append(user == null ? " User Null;" : "")
                  .append(playlist == null ? " Playlist Null;" : "")
                  .append(playlist != null && playlist.getUserOwnerId() != prefsUserId ? " Owner Mismatch;" : "")
                  .append(playlist != null && !playlist.isActive() ? " Playlist Inactive;" : "")
                  .toString());
            userId = -1L;
            playlistId = -1L;
            found = false;
         }
      } else {
         userId = -1L;
         playlistId = -1L;
         found = false;
      }

      if (!found) {
         Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Recherche dernier utilisateur actif...");
         // Strategy 2 takes the user the database flags as active and that user's active playlist.
         UserEntity lastActiveUser = this.database.userDao().findActiveUser();
         if (lastActiveUser != null) {
            Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Trouvé dernier user actif: " + lastActiveUser.getName() + " (ID: " + lastActiveUser.getUserId() + ")");
            PlaylistEntity activePlaylist = this.database.playlistDao().getActivePlaylistForUser(lastActiveUser.getUserId());
            if (activePlaylist != null) {
               userId = lastActiveUser.getUserId();
               playlistId = activePlaylist.getPlaylistId();
               Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Trouvé playlist active pour dernier user: " + activePlaylist.getName() + " (ID: " + playlistId + ")");
               found = true;
            } else {
               Log.w("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Dernier user actif trouvé, mais PAS de playlist active associée.");
               Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 3): Recherche première playlist pour dernier user actif...");
               // Strategy 3 falls back to the first of that user's playlists and also marks it
               // active in the database.
               List<PlaylistEntity> userPlaylists = this.database.playlistDao().getPlaylistsForUser(lastActiveUser.getUserId());
               if (userPlaylists.isEmpty()) {
                  Log.w("SessionManager", "initializeAndEnsureValidSession (Stratégie 3): Dernier user actif trouvé, mais n'a AUCUNE playlist !");
               } else {
                  PlaylistEntity firstPlaylist = userPlaylists.get(0);
                  userId = lastActiveUser.getUserId();
                  playlistId = firstPlaylist.getPlaylistId();
                  Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 3): Trouvé première playlist: " + firstPlaylist.getName() + " (ID: " + playlistId + "). Activation...");
                  this.database.playlistDao().setActivePlaylist(userId, playlistId);
                  found = true;
               }
            }
         } else {
            Log.w("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Aucun dernier utilisateur actif trouvé.");
         }
      }

      if (!found) {
         Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): Recherche premier utilisateur...");
         // Strategy 4 tries only the first listed user; if that user has no playlists, the search
         // ends without a session even when later users have playlists.
         List<UserEntity> allUsers = this.database.userDao().listAll();
         if (!allUsers.isEmpty()) {
            UserEntity firstUser = allUsers.get(0);
            Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): Trouvé premier user: " + firstUser.getName() + " (ID: " + firstUser.getUserId() + ")");
            List<PlaylistEntity> userPlaylists = this.database.playlistDao().getPlaylistsForUser(firstUser.getUserId());
            if (!userPlaylists.isEmpty()) {
               PlaylistEntity firstPlaylist = userPlaylists.get(0);
               userId = firstUser.getUserId();
               playlistId = firstPlaylist.getPlaylistId();
               Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): Trouvé première playlist: " + firstPlaylist.getName() + " (ID: " + playlistId + "). Activation...");
               this.database.playlistDao().setActivePlaylist(userId, playlistId);
               found = true;
            } else {
               Log.e("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): ERREUR - Premier utilisateur trouvé mais n'a AUCUNE playlist!");
            }
         } else {
            Log.e("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): ERREUR CRITIQUE - AUCUN utilisateur dans la base de données!");
         }
      }

      boolean sessionUpdated;
      // Example: preferences hold user 5 and playlist 9, but playlist 9 belongs to user 4;
      // strategy 1 fails, strategy 2 finds active user 4 with playlist 7, so the session becomes
      // 4/7 and user 4 is marked active. When nothing is found, both IDs are set to -1; if
      // preferences already held -1, the setters see no change and write nothing.
      if (userId == prefsUserId && playlistId == prefsPlaylistId && found) {
         Log.d("SessionManager", "initializeAndEnsureValidSession: Session (Prefs) déjà valide et correcte, aucune mise à jour interne nécessaire.");
         sessionUpdated = false;
      } else {
         Log.i("SessionManager", "initializeAndEnsureValidSession: MISE A JOUR de la session -> User: " + userId + ", Playlist: " + playlistId);
         this.setActiveUserIdInternal(userId);
         this.setActivePlaylistIdInternal(playlistId);
         if (userId != -1L) {
            this.database.userDao().markActive(userId);
         }
         sessionUpdated = true;
      }

      Log.d("SessionManager", "initializeAndEnsureValidSession: Fin. Etat final -> User: " + this.getActiveUserId() + ", Playlist: " + this.getActivePlaylistId() + " (Session updated: " + sessionUpdated + ")");
   }

   /**
    * The boxed ID is unboxed for the comparison.
    */
   private LiveData<PlaylistEntity> playlistEntityLiveDataFor(Long playlistId) {
      MutableLiveData<PlaylistEntity> emptyLiveData;
      if (playlistId == -1L) {
         emptyLiveData = new MutableLiveData<>();
         emptyLiveData.postValue(null);
         return emptyLiveData;
      } else {
         return this.database.playlistDao().observePlaylist(playlistId);
      }
   }

   private void runSetActivePlaylistId(long playlistId) {
      // The user is not changed here: the target user is whatever preferences hold when the task
      // runs, and only the playlist is chosen.
      long currentUserId = this.getUserIdFromPrefs();
      PlaylistEntity playlist;
      if (currentUserId != -1L && playlistId != -1L) {
         playlist = this.database.playlistDao().getPlaylistById(playlistId);
         // A playlist owned by another user is rejected before any state changes. An ID with no
         // matching row passes this check and ends in the fallback below.
         if (playlist != null && playlist.getUserOwnerId() != currentUserId) {
            Log.e("SessionManager", "ERREUR DE SÉCURITÉ: Tentative de définir la playlist " + playlistId + " qui appartient à l'utilisateur " + playlist.getUserOwnerId() + " alors que l'utilisateur actuel est " + currentUserId);
            return;
         }
      }

      // Re-sets the user already stored; off the main thread the setter finds the value unchanged
      // in preferences and skips, but the user is still marked active in the database.
      currentUserId = this.getUserIdFromPrefs();
      this.setActiveUserIdInternal(currentUserId);
      if (currentUserId != -1L) {
         this.database.userDao().markActive(currentUserId);
      }

      if (currentUserId == -1L) {
         this.setActivePlaylistIdInternal(-1L);
         Log.d("SessionManager", "UserID cible est NO_ID, donc pas de changement de playlist");
      } else if (playlistId != -1L) {
         playlist = this.database.playlistDao().getPlaylistById(playlistId);
         if (playlist != null && playlist.getUserOwnerId() == currentUserId) {
            this.database.playlistDao().setActivePlaylist(currentUserId, playlistId);
            this.setActivePlaylistIdInternal(playlistId);
         } else {
            // Reached when the playlist row is missing; the user's active playlist, else their
            // first one, is used instead.
            this.setFallbackActivePlaylistForUser(currentUserId);
         }
      } else {
         // Passing -1 for a logged-in user lets the fallback choose the playlist.
         this.setFallbackActivePlaylistForUser(currentUserId);
      }

      StringBuilder message = new StringBuilder("setActivePlaylistId: Fin. Session -> User: ");
      // Preferences already hold the new values here, because apply() updates the in-memory map at
      // once.
      long finalUserId = this.getUserIdFromPrefs();
      message = message.append(finalUserId);
      message.append(", Playlist: ");
      long finalPlaylistId = this.getPlaylistIdFromPrefs();
      message.append(finalPlaylistId);
      Log.i("SessionManager", message.toString());
   }

   private void runSetActiveUserAndPlaylist(long userId, long playlistId) {
      PlaylistEntity playlist;
      // The ownership check runs before anything is written, so a rejected call leaves both IDs
      // and the database untouched.
      if (userId != -1L && playlistId != -1L) {
         playlist = this.database.playlistDao().getPlaylistById(playlistId);
         if (playlist != null && playlist.getUserOwnerId() != userId) {
            Log.e("SessionManager", "ERREUR DE SÉCURITÉ: Tentative de définir la playlist " + playlistId + " pour l'utilisateur " + userId + " mais elle appartient à l'utilisateur " + playlist.getUserOwnerId());
            return;
         }
      }

      // The user ID is published before the playlist ID, so observers can briefly see the new user
      // with the old playlist ID.
      this.setActiveUserIdInternal(userId);
      if (userId != -1L) {
         this.database.userDao().markActive(userId);
      }

      // A -1 user clears the playlist too, whatever playlistId was passed.
      if (userId == -1L) {
         this.setActivePlaylistIdInternal(-1L);
         Log.d("SessionManager", "UserID cible est NO_ID, donc pas de changement");
      } else if (playlistId != -1L) {
         playlist = this.database.playlistDao().getPlaylistById(playlistId);
         if (playlist != null && playlist.getUserOwnerId() == userId) {
            this.database.playlistDao().setActivePlaylist(userId, playlistId);
            this.setActivePlaylistIdInternal(playlistId);
         } else {
            this.setFallbackActivePlaylistForUser(userId);
         }
      } else {
         this.setFallbackActivePlaylistForUser(userId);
      }

      StringBuilder message = new StringBuilder("setActiveUserAndPlaylist: Fin. Session -> User: ");
      long finalUserId = this.getUserIdFromPrefs();
      message = message.append(finalUserId);
      message.append(", Playlist: ");
      long finalPlaylistId = this.getPlaylistIdFromPrefs();
      message.append(finalPlaylistId);
      Log.i("SessionManager", message.toString());
   }

   private LiveData<UserEntity> userEntityLiveDataFor(Long userId) {
      MutableLiveData<UserEntity> emptyLiveData;
      if (userId == -1L) {
         emptyLiveData = new MutableLiveData<>();
         emptyLiveData.postValue(null);
         return emptyLiveData;
      } else {
         return this.database.userDao().observeUser(userId);
      }
   }

   /**
    * Preferences and LiveData are written together, and both are skipped when the value is
    * unchanged.
    */
   private void setActivePlaylistIdInternal(long playlistId) {
      long currentValue;
      // On the main thread setValue is immediate, so the LiveData value is current and can be
      // compared. Elsewhere postValue is delayed and the LiveData may still hold an older value,
      // so the comparison uses preferences.
      if (Looper.myLooper() == Looper.getMainLooper()) {
         if (playlistId == ((Long)this.activePlaylistIdLiveData.getValue()).longValue()) {
            return;
         }

         this.activePlaylistIdLiveData.setValue(playlistId);
      } else {
         currentValue = this.getPlaylistIdFromPrefs();
         if (playlistId == currentValue) {
            return;
         }

         this.activePlaylistIdLiveData.postValue(playlistId);
      }

      // apply() updates the in-memory preferences at once and writes to disk later, so
      // getActivePlaylistId sees the new ID straight away.
      this.sharedPreferences.edit().putLong("activePlaylistId", playlistId).apply();
      StringBuilder message = new StringBuilder("setActivePlaylistIdInternal: Playlist ID mis à jour -> Prefs=");
      message = message.append(playlistId);
      message.append(", LiveData trigger");
      Log.d("SessionManager", message.toString());
   }

   /**
    * Same scheme as the playlist setter, applied to the user ID and its preference key.
    */
   private void setActiveUserIdInternal(long userId) {
      long currentValue;
      if (Looper.myLooper() == Looper.getMainLooper()) {
         if (userId == ((Long)this.activeUserIdLiveData.getValue()).longValue()) {
            return;
         }

         this.activeUserIdLiveData.setValue(userId);
      } else {
         currentValue = this.getUserIdFromPrefs();
         if (userId == currentValue) {
            return;
         }

         this.activeUserIdLiveData.postValue(userId);
      }

      this.sharedPreferences.edit().putLong("activeUserId", userId).apply();
      StringBuilder message = new StringBuilder("setActiveUserIdInternal: User ID mis à jour -> Prefs=");
      message = message.append(userId);
      message.append(", LiveData trigger");
      Log.d("SessionManager", message.toString());
   }

   /**
    * Order of choice: the playlist the database flags active for the user, then the user's first
    * playlist (which is also flagged active in the database), then -1.
    */
   private void setFallbackActivePlaylistForUser(long userId) {
      if (userId == -1L) {
         this.setActivePlaylistIdInternal(-1L);
      } else {
         PlaylistEntity activePlaylist = this.database.playlistDao().getActivePlaylistForUser(userId);
         if (activePlaylist != null) {
            this.setActivePlaylistIdInternal(activePlaylist.getPlaylistId());
            Log.d("SessionManager", "setFallbackActivePlaylistForUser: Playlist active trouvée en DB (" + activePlaylist.getPlaylistId() + ") pour user " + userId);
         } else {
            List<PlaylistEntity> userPlaylists = this.database.playlistDao().getPlaylistsForUser(userId);
            if (userPlaylists != null && !userPlaylists.isEmpty()) {
               PlaylistEntity firstPlaylist = userPlaylists.get(0);
               this.database.playlistDao().setActivePlaylist(userId, firstPlaylist.getPlaylistId());
               this.setActivePlaylistIdInternal(firstPlaylist.getPlaylistId());
               Log.d("SessionManager", "setFallbackActivePlaylistForUser: Première playlist (" + firstPlaylist.getPlaylistId() + ") activée pour user " + userId);
            } else {
               this.setActivePlaylistIdInternal(-1L);
            }
         }
      }
   }

   /**
    * Returns before the session is cleared; the reset runs after any tasks already queued.
    */
   public void clearSession() {
      Log.i("SessionManager", "Effacement de la session active");
      this.executor.execute(() -> {
         this.runClearSession();
      });
   }

   public LiveData<PlaylistEntity> getActivePlaylistEntityLiveData() {
      return this.activePlaylistEntityLiveData;
   }

   public long getActivePlaylistId() {
      // app.session.SessionManager changes the session too; both write these preferences.
      return this.sharedPreferences.getLong("activePlaylistId", -1L);
   }

   public LiveData<Long> getActivePlaylistIdLiveData() {
      return this.activePlaylistIdLiveData;
   }

   public LiveData<UserEntity> getActiveUserEntityLiveData() {
      return this.activeUserEntityLiveData;
   }

   public long getActiveUserId() {
      // app.session.SessionManager changes the session too; both write these preferences.
      return this.sharedPreferences.getLong("activeUserId", -1L);
   }

   public LiveData<Long> getActiveUserIdLiveData() {
      return this.activeUserIdLiveData;
   }

   /**
    * Scoped to the current active user. It returns -1 when the playlist is -1, when no user is
    * active, or when nothing was saved for that pair.
    */
   public long getLastLiveGroupId(long playlistId) {
      if (playlistId == -1L) {
         return -1L;
      } else {
         long activeUserId = this.getActiveUserId();
         if (activeUserId == -1L) {
            return -1L;
         }
         String key = "lastLiveGroup_" + activeUserId + "_" + playlistId;
         long groupId = this.sharedPreferences.getLong(key, -1L);
         Log.d("SessionManager", "getLastLiveGroupId: Récupération groupe " + groupId + " pour utilisateur " + activeUserId + ", playlist " + playlistId);
         return groupId;
      }
   }

   /**
    * The future completes once the strategy search has run on the executor, after earlier queued
    * changes; an exception thrown by a DAO completes it exceptionally.
    */
   public CompletableFuture<Void> initializeAndEnsureValidSession() {
      return CompletableFuture.runAsync(() -> {
         this.runInitializeAndEnsureValidSession();
      }, this.executor);
   }

   /**
    * Reads preferences, so the result reflects changes already applied even if the LiveData has
    * not caught up.
    */
   public boolean isSessionActive() {
      long activeUserId = this.getActiveUserId();
      boolean active;
      if (activeUserId != -1L && this.getActivePlaylistId() != -1L) {
         active = true;
      } else {
         active = false;
      }

      return active;
   }

   /**
    * Does nothing when the playlist is -1 or no user is active; any groupId, including -1, is
    * stored as given.
    */
   public void saveLastLiveGroupId(long playlistId, long groupId) {
      if (playlistId != -1L) {
         long activeUserId = this.getActiveUserId();
         if (activeUserId != -1L) {
            StringBuilder key = new StringBuilder("lastLiveGroup_").append(activeUserId).append("_");
            key.append(playlistId);
            this.sharedPreferences.edit().putLong(key.toString(), groupId).apply();
            StringBuilder message = new StringBuilder("saveLastLiveGroupId: Sauvegarde groupe ");
            message = message.append(groupId);
            message = message.append(" pour utilisateur ");
            message = message.append(activeUserId);
            message.append(", playlist ");
            message.append(playlistId);
            Log.d("SessionManager", message.toString());
         }
      }
   }

   /**
    * Runs runSetActivePlaylistId, which keeps the user held in preferences at the time the task
    * runs and only changes the playlist.
    */
   public void setActivePlaylistId(long playlistId) {
      Log.d("SessionManager", "setActivePlaylistId (appel wrapper) pour PlaylistID: " + playlistId + ". Redirection vers setActiveUserAndPlaylist.");
      this.executor.execute(() -> {
         this.runSetActivePlaylistId(playlistId);
      });
   }

   public void setActiveUserAndPlaylist(long userId, long playlistId) {
      Log.i("SessionManager", "setActiveUserAndPlaylist: Début. UserID Cible=" + userId + ", PlaylistID Cible=" + playlistId);
      this.executor.execute(() -> {
         this.runSetActiveUserAndPlaylist(userId, playlistId);
      });
   }

   public void setActiveUserId(long userId) {
      Log.d("SessionManager", "setActiveUserId (appel wrapper) pour UserID: " + userId + ". Redirection vers setActiveUserAndPlaylist.");
      // The current IDs are read on the caller's thread when the call is made, before queued tasks
      // run. Example: with user 4 and playlist 7 stored, setActiveUserId(4) queues (4, 7), while
      // setActiveUserId(5) queues (5, -1), so the fallback picks user 5's active or first
      // playlist.
      this.setActiveUserAndPlaylist(userId, userId == this.getUserIdFromPrefs() ? this.getPlaylistIdFromPrefs() : -1L);
   }
}
