package com.albevo.wave_iptv;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.utils.ProgramTimeResolver;

/**
 * Classe modèle pour représenter un élément de l'historique des chaînes
 * Contient l'entité de la chaîne et les informations du programme en cours
 */
public class ChannelHistoryItem {
    private ChaineTVEntity channel;
    private String programTitle;
    private String programDesc;
    private long programStartTime;
    private long programEndTime;
    private int progress; // Pourcentage de progression (0-100)
    
    /**
     * Creates an item with no program data. Start, end and progress are zero, and the title is
     * null, so getProgramTitle(String) returns its default.
     */
    public ChannelHistoryItem(ChaineTVEntity channel) {
        this.channel = channel;
        this.programTitle = null;
        this.programStartTime = 0;
        this.programEndTime = 0;
        this.progress = 0;
    }
    
    public ChannelHistoryItem(ChaineTVEntity channel, String programTitle, String programDesc,
                             long programStartTime, long programEndTime, int progress) {
        this.channel = channel;
        this.programTitle = programTitle;
        this.programDesc = programDesc;
        this.programStartTime = programStartTime;
        this.programEndTime = programEndTime;
        this.progress = progress;
    }
    
    /**
     * Calcule la progression avec le contexte de l'application
     */
    public int calculateProgress() {
        return calculateProgress(MyApplication.appContext());
    }
    
    /**
     * Calcule la progression basée sur les temps de début/fin du programme,
     * convertis en temps d'affichage
     */
    public int calculateProgress(Context context) {
        // A null context falls back to the application context. If that is also null, the no-arg
        // overload calls back here and the two recurse until the stack overflows.
        if (context == null) {
            // Si aucun contexte n'est fourni, utiliser le contexte de l'application
            return calculateProgress();
        }
        
        long nowUtcMillis = ProgramTimeResolver.systemNow();
        long startDisplay = programStartTime;
        long endDisplay = programEndTime;

        // Zero in either field means "no program" (the one-argument constructor sets both to
        // zero), so progress stays 0 and no time conversion is attempted.
        if (startDisplay == 0 || endDisplay == 0) {
            Log.d("ChannelHistoryItem", "Calcul de progression impossible: temps non définis");
            return 0; // Pas de progression si les temps ne sont pas définis
        }

        // Stored times are converted with the same resolver as the current time, so the
        // comparisons below are made on one timeline.
        long startMillis = ProgramTimeResolver.toDisplayMillis(context, startDisplay);
        long endMillis = ProgramTimeResolver.toDisplayMillis(context, endDisplay);

        // Vérification si le programme est terminé
        if (nowUtcMillis > endMillis) {
            Log.d("ChannelHistoryItem", String.format("Programme terminé: current=%d > endDisplay=%d, delta=%d min", 
                nowUtcMillis, endMillis, (nowUtcMillis - endMillis) / (60 * 1000)));
            return 100;
        }
        // Vérification si le programme n'a pas encore commencé
        if (nowUtcMillis < startMillis) {
            Log.d("ChannelHistoryItem", String.format("Programme pas encore commencé: current=%d < startDisplay=%d, delta=%d min", 
                nowUtcMillis, startMillis, (startMillis - nowUtcMillis) / (60 * 1000)));
            return 0;
        }
        
        // Calcul de la progression
        long duration = endMillis - startMillis;
        long elapsed = nowUtcMillis - startMillis;
        // Integer division truncates toward zero, so 30 min elapsed of a 90 min program gives 33,
        // not 33.33. The earlier checks keep the result in 0..100. If start and end resolve to the
        // same instant, duration is zero and the division throws ArithmeticException.
        int progress = (int) ((elapsed * 100) / duration);
        
        // Log pour debug
        Log.d("ChannelHistoryItem", String.format("Progression en cours: %d%% (elapsed=%d min, total=%d min)", 
            progress, elapsed / (60 * 1000), duration / (60 * 1000)));
        
        return progress;
    }
    
    /**
     * Récupère le titre du programme s'il est disponible
     * @return Le titre du programme ou null si non disponible
     */
    public String getProgramTitle() {
        return programTitle;
    }
    
    /**
     * Récupère le titre du programme avec un message par défaut si non disponible
     * @param defaultMessage Message par défaut à afficher si le titre n'est pas disponible
     * @return Le titre du programme ou le message par défaut
     */
    public String getProgramTitle(String defaultMessage) {
        return programTitle != null ? programTitle : defaultMessage;
    }
    
    /**
     * Met à jour la progression de l'élément avec le contexte de l'application
     */
    public void updateProgress() {
        // Overwrites the stored progress. It is not recomputed automatically as time passes.
        this.progress = calculateProgress(MyApplication.appContext());
    }
    
    /**
     * Met à jour la progression de l'élément en utilisant le calcul basé sur les temps avec contexte
     */
    public void updateProgress(Context context) {
        this.progress = calculateProgress(context);
    }
    
    // Getters et setters
    public ChaineTVEntity getChannel() {
        return channel;
    }
    
    public void setChannel(ChaineTVEntity channel) {
        this.channel = channel;
    }
    
    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }
    
    public String getProgramDesc() {
        return programDesc;
    }
    
    public void setProgramDesc(String programDesc) {
        this.programDesc = programDesc;
    }
    
    public long getProgramStartTime() {
        return programStartTime;
    }
    
    public void setProgramStartTime(long programStartTime) {
        this.programStartTime = programStartTime;
    }
    
    public long getProgramEndTime() {
        return programEndTime;
    }
    
    public void setProgramEndTime(long programEndTime) {
        this.programEndTime = programEndTime;
    }
    
    public int getProgress() {
        return progress;
    }
    
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
