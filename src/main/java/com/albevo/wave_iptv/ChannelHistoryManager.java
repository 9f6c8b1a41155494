package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albevo.wave_iptv.managers.SessionManager;
import com.albevo.wave_iptv.utils.ProgramTimeResolver;
import com.albevo.wave_iptv.utils.UserTimeZoneManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Gestionnaire d'historique des chaînes regardées récemment
 * Conserve les dernières chaînes regardées (10 par défaut) pour un accès rapide
 * Persistance dans SharedPreferences pour survivre aux redémarrages
 */
public class ChannelHistoryManager {
    private static final String TAG = "ChannelHistoryManager";
    private static final String PREFS_NAME = "channel_history_prefs";
    private static final String KEY_HISTORY = "channel_history";
    private static final String PREFS = "IPTVPrefs";
    private static final String KEY_HISTORY_DISABLED = "history_disabled";
    private static final String KEY_HISTORY_MAX = "history_max_count";
    private static final String KEY_HISTORY_THRESHOLD = "history_watch_threshold_ms";
    private static final int MAX_HISTORY_DEFAULT = 10;
    private static final long WATCH_THRESHOLD_DEFAULT = 60000L;
    
    private static ChannelHistoryManager instance;
    private List<ChaineTVEntity> channelHistory;
    private static Context appContext;
    
    private ChannelHistoryManager(Context context) {
        // The application context is kept in a static field, not the caller's context, so a
        // singleton that lives across screens does not hold on to an Activity.
        appContext = context.getApplicationContext();
        // Charger l'historique depuis le stockage local
        channelHistory = loadHistoryFromPrefs();
        // Nettoyer automatiquement les entrées invalides au démarrage
        cleanupInvalidHistoryItems();
    }
    
    public static synchronized ChannelHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelHistoryManager(context);
        } else if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        return instance;
    }
    
    /**
     * Retourne l'instance déjà initialisée
     * @throws IllegalStateException si getInstance(Context) n'a pas encore été appelée
     */
    public static synchronized ChannelHistoryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ChannelHistoryManager n'a pas été initialisé. Appelez getInstance(Context) d'abord.");
        }
        return instance;
    }
    
    /**
     * Gère les entrées en double en conservant la première
     * @param existingEntry L'entrée existante
     * @param newEntry La nouvelle entrée
     * @return L'entrée existante
     */
    private static EPGEntity keepFirstEntry(EPGEntity existingEntry, EPGEntity newEntry) {
        return existingEntry;
    }

    /**
     * Obtient la taille maximale d'historique depuis les préférences.
     * Valeur par défaut = 10, bornée entre 1 et 50.
     */
    private static int getMaxHistorySize(Context ctx) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            int stored = prefs.getInt(KEY_HISTORY_MAX, MAX_HISTORY_DEFAULT);
            if (stored < 1) return 1; // minimum
            if (stored > 50) return 50; // plafond
            return stored;
        } catch (Exception e) {
            return MAX_HISTORY_DEFAULT;
        }
    }

    /**
     * Obtient le seuil de visionnage (ms) avant d'enregistrer l'entrée.
     */
    private static long getWatchThresholdMs(Context ctx) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            return prefs.getLong(KEY_HISTORY_THRESHOLD, WATCH_THRESHOLD_DEFAULT);
        } catch (Exception e) {
            return WATCH_THRESHOLD_DEFAULT;
        }
    }

    private static boolean isHistoryDisabled(Context ctx) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            return prefs.getBoolean(KEY_HISTORY_DISABLED, false);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Type de la liste d'historique pour Gson
     */
    private static class HistoryListType extends TypeToken<List<ChaineTVEntity>> {}
    
    /**
     * Charge l'historique depuis SharedPreferences
     */
    private List<ChaineTVEntity> loadHistoryFromPrefs() {
        if (appContext == null) {
            Log.e(TAG, "Impossible de charger l'historique : contexte d'application null");
            return new ArrayList<>();
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        String historyJson = prefs.getString(KEY_HISTORY, null);
        if (historyJson == null) {
            return new ArrayList<>();
        }
        
        try {
            // Gson returns null for an empty or "null" JSON string. That null would become
            // channelHistory and fail on the first list access.
            return new Gson().fromJson(historyJson, new HistoryListType().getType());
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du chargement de l'historique", e);
            return new ArrayList<>();
        }
    }

    /**
     * Retire l'entrée (par id) sans sauvegarder ni notifier (utilisé pour déplacer en tête proprement).
     */
    private boolean removeIfPresentNoSave(ChaineTVEntity channel) {
        for (int i = 0; i < channelHistory.size(); i++) {
            // Entries match by id, not by object identity, so a reloaded copy of a channel is
            // still found. Only the first match is removed.
            if (channelHistory.get(i).getId() == channel.getId()) {
                channelHistory.remove(i);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sauvegarde l'historique dans SharedPreferences
     */
    private void saveHistoryToPrefs() {
        if (appContext == null) {
            Log.e(TAG, "Impossible de sauvegarder l'historique : contexte d'application null");
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        try {
            Gson gson = new Gson();
            String historyJson = gson.toJson(channelHistory);
            editor.putString(KEY_HISTORY, historyJson);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la sauvegarde de l'historique", e);
        }
    }
    
    /**
     * Ajoute une chaîne à l'historique
     * @param channel La chaîne à ajouter à l'historique
     */
    public synchronized void addChannelToHistory(ChaineTVEntity channel) {
        if (channel == null) return;

        // Respecter l'option de désactivation complète de l'historique
        if (isHistoryDisabled(appContext)) {
            Log.d(TAG, "Historique désactivé par préférences - la chaîne ne sera pas ajoutée");
            return;
        }
        // Si déjà présente quelque part dans la liste → repositionner en tête
        removeIfPresentNoSave(channel);
        // Newest first. Trimming from the tail below then drops the oldest entries first.
        channelHistory.add(0, channel);

        // Appliquer la capacité configurable
        int max = getMaxHistorySize(appContext);
        // The cap is read on every add. Lowering the preference shrinks the stored list on the
        // next add. Values are clamped to 1..50 (0 becomes 1, 80 becomes 50).
        while (channelHistory.size() > max) {
            channelHistory.remove(channelHistory.size() - 1);
        }

        // Sauvegarder
        saveHistoryToPrefs();
    }
    
    /**
     * Récupère l'historique des chaînes
     * @return Liste des dernières chaînes regardées
     */
    public synchronized List<ChaineTVEntity> getChannelHistory() {
        // The cap is also applied on read, so a lowered limit takes effect before the next add.
        // The caller gets a copy and cannot change the internal list.
        int max = getMaxHistorySize(appContext);
        int size = Math.min(channelHistory.size(), max);
        return new ArrayList<>(channelHistory.subList(0, size));
    }
    
    /**
     * Vérifie si l'historique est vide
     * @return true si l'historique est vide
     */
    public synchronized boolean isHistoryEmpty() {
        // When history is disabled it reports empty, even though stored entries are kept.
        if (isHistoryDisabled(appContext)) return true; // Afficher vide si désactivé
        return channelHistory.isEmpty();
    }
    
    /**
     * Supprime une chaîne de l'historique
     * @param channel La chaîne à supprimer
     * @return true si la chaîne a été supprimée, false sinon
     */
    public synchronized boolean removeChannelFromHistory(ChaineTVEntity channel) {
        if (channel == null) return false;
        
        boolean removed = removeIfPresentNoSave(channel);
        if (removed) {
            saveHistoryToPrefs(); // Sauvegarder les changements
        }
        return removed;
    }
    
    /**
     * Supprime toutes les chaînes de l'historique
     */
    public synchronized void clearHistory() {
        channelHistory.clear();
        saveHistoryToPrefs(); // Sauvegarder les changements
    }
    
    /**
     * Nettoie automatiquement l'historique en supprimant les chaînes invalides
     * Une chaîne est considérée invalide si elle n'a pas de tvgId
     * @return Le nombre de chaînes supprimées
     */
    public synchronized int cleanupInvalidHistoryItems() {
        if (channelHistory == null || channelHistory.isEmpty()) {
            return 0;
        }
        
        int originalSize = channelHistory.size();
        List<ChaineTVEntity> validChannels = new ArrayList<>();
        
        for (ChaineTVEntity channel : channelHistory) {
            // Entries without a tvgId cannot be matched to program data, so they are dropped. List
            // order is kept. Prefs are rewritten only when something was removed.
            if (channel != null && 
                channel.getTvgId() != null && 
                !channel.getTvgId().isEmpty()) {
                validChannels.add(channel);
            } else {
                Log.w(TAG, "Suppression entrée historique invalide: " + 
                      (channel != null ? channel.getNom() + " (tvgId manquant)" : "entrée null"));
            }
        }
        
        int removedCount = originalSize - validChannels.size();
        
        if (removedCount > 0) {
            channelHistory = validChannels;
            saveHistoryToPrefs(); // Sauvegarder les changements
        }
        
        return removedCount;
    }


    
    /**
     * Crée une liste d'éléments d'historique avec informations de programme
     * Cette méthode doit être appelée depuis un thread d'arrière-plan
     */
    public List<ChannelHistoryItem> createHistoryItemsWithPrograms(Context context) {
        long startTime = System.currentTimeMillis();
        
        // Vérifier que nous ne sommes pas sur le thread principal
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cette méthode ne doit pas être appelée depuis le thread principal");
        }
        
        // Faire une copie défensive de la liste dans le verrou synchronisé
        List<ChaineTVEntity> historyCopy;
        // Only the copy is made under the lock. The slow query below runs on that snapshot, so
        // adds and removes are not blocked.
        synchronized(this) {
            historyCopy = new ArrayList<>(channelHistory);
        }
        
        List<ChannelHistoryItem> items = new ArrayList<>();
        
        if (historyCopy.isEmpty()) {
            return items;
        }
        
        try {
            AppDatabase db = AppDatabase.getDatabase(context);

            // Format utilisé par EPGEntity
            DateFormat epgDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            // Both the query bound and the parsing of program start and stop use this UTC
            // formatter. The " Z" offset in each string decides the instant parsed.
            epgDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Heure courante ramenée sur la chronologie des programmes via UserTimeZoneManager
            Date now = new Date(UserTimeZoneManager.adjustToProgramTimeline(ProgramTimeResolver.systemNow(), context));
            String nowAsUtcString = epgDateFormat.format(now);

            // Construire la liste des identifiants EPG (tvg-id)
            List<String> channelIds = new ArrayList<>();
            for (ChaineTVEntity channel : historyCopy) {
                String tvgId = channel.getTvgId();
                if (tvgId != null && !tvgId.isEmpty()) {
                    channelIds.add(tvgId);
                }
            }

            // No channel has a tvgId, so there is nothing to query. Items are returned with no
            // program data and no fallback title.
            if (channelIds.isEmpty()) {
                for (ChaineTVEntity ch : historyCopy) {
                    items.add(new ChannelHistoryItem(ch));
                }
                return items;
            }

            // Récupérer la playlist active une seule fois
            long activePlaylistId = SessionManager.getInstance(context).getActivePlaylistId();
            // An invalid playlist id returns an empty list, not items without program data.
            if (activePlaylistId == -1) {
                Log.e(TAG, "Erreur : PlaylistID invalide dans updateCurrentPrograms");
                return items;
            }

            // Requête unique
            long dbStart = System.currentTimeMillis();
            List<EPGEntity> currentPrograms = db.epgDao().getCurrentProgramsForChannelIdsFast(
                activePlaylistId, channelIds, nowAsUtcString);

            // Construire une map tvgId -> EPGEntity
            Map<String, EPGEntity> programByEpgId = currentPrograms.stream().collect(Collectors.toMap(EPGEntity::getChannel, Function.identity(), ChannelHistoryManager::keepFirstEntry
            ));

            // Assembler les items
            for (ChaineTVEntity channel : historyCopy) {
                ChannelHistoryItem item = new ChannelHistoryItem(channel);
                String tvgId = channel.getTvgId();
                if (tvgId != null && !tvgId.isEmpty()) {
                    EPGEntity program = programByEpgId.get(tvgId);
                    if (program != null) {
                        try {
                            Date programStart = epgDateFormat.parse(program.getStart());
                            Date programEnd = epgDateFormat.parse(program.getStop());
                            if (programStart != null && programEnd != null) {
                                item.setProgramTitle(program.getTitle());
                                item.setProgramDesc(program.getDesc());
                                item.setProgramStartTime(programStart.getTime());
                                item.setProgramEndTime(programEnd.getTime());
                                item.updateProgress(context); // Utiliser le contexte pour le calcul de progression
                            }
                        } catch (Exception parseEx) {
                            Log.e(TAG, "Erreur lors de la conversion des dates du programme", parseEx);
                        }
                    } else {
                        // The channel has a tvgId but no current program. Only the title is set,
                        // and progress stays 0.
                        item.setProgramTitle(context.getString(R.string.text_information_non_disponible));
                    }
                } else {
                    // Pas d'EPG ID → message unique
                    item.setProgramTitle(context.getString(R.string.text_information_non_disponible));
                }
                items.add(item);
            }
        } catch (Exception e) {
            // A failure partway through returns the items built so far, so the list may hold fewer
            // entries than the history.
            Log.e(TAG, "Erreur createHistoryItemsWithPrograms", e);
        }
        
        return items;
    }

}
