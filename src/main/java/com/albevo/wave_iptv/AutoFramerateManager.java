package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gestionnaire d'auto-framerate pour les périphériques Android TV compatibles
 * Utilise l'API Surface.setFrameRate() (API 30+) pour correspondre au framerate du contenu
 */
public class AutoFramerateManager {

    private static final String TAG = "AutoFramerateManager";
    private static final String PREF_KEY_AUTO_FRAMERATE_ENABLED = "auto_framerate_enabled";
    private static final String PREF_KEY_LAST_APPLIED_FRAMERATE = "last_applied_framerate";
    private static final String PREF_KEY_FRAMERATE_WARNING_SHOWN = "framerate_warning_shown";
    
    private final Context context;
    private final DisplayManager displayManager;
    private final SharedPreferences preferences;
    
    // Variables d'état
    private boolean isFramerateMatchingEnabled = false;
    private float lastAppliedFramerate = 0f;
    private long lastFramerateChangeTime = 0;
    private Surface lastAppliedSurface = null;
    
    // Seuil minimum pour éviter les changements trop fréquents (en fps)
    private static final float FRAMERATE_CHANGE_THRESHOLD = 0.5f;
    
    // Délai minimum entre les changements de framerate (en ms)
    private static final long MIN_TIME_BETWEEN_CHANGES = 3000; // 3 secondes
    
    // Framerates supportés
    private static final float MIN_FRAMERATE = 20.0f;
    private static final float MAX_FRAMERATE = 120.0f;
    
    public interface FramerateChangeListener {
        void onFramerateChanged(float oldFramerate, float newFramerate);
        void onFramerateChangeError(String error);
        void onFramerateWarning(String warning);
        void onDisplayModeChangeRequested(int modeId, float framerate);
    }
    
    private FramerateChangeListener listener;
    
    public AutoFramerateManager(Context context) {
        this.context = context.getApplicationContext();
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        loadPreferences();
        
        Log.d(TAG, "AutoFramerateManager initialisé - Support: " + isAutoFramerateSupported());
    }
    
    // Méthodes publiques
    
    public void setFramerateChangeListener(FramerateChangeListener listener) {
        this.listener = listener;
    }
    
    /**
     * Active ou désactive l'auto-framerate
     */
    public void setFramerateMatchingEnabled(boolean enabled) {
        this.isFramerateMatchingEnabled = enabled;
        preferences.edit().putBoolean(PREF_KEY_AUTO_FRAMERATE_ENABLED, enabled).apply();
        
        Log.i(TAG, "Auto-framerate " + (enabled ? "activé" : "désactivé"));
        
        if (listener != null && enabled && !isAutoFramerateSupported()) {
            listener.onFramerateWarning("Auto-framerate non supporté sur cet appareil");
        }
    }
    
    /**
     * Vérifie si l'auto-framerate est activé
     */
    public boolean isFramerateMatchingEnabled() {
        return isFramerateMatchingEnabled;
    }
    
    /**
     * Applique un framerate à la surface si différent du framerate actuel
     */
    public void applyFramerate(Surface surface, float containerFramerate) {
        applyFramerateWithOptions(surface, containerFramerate, true, false);
    }
    
    /**
     * Applique un framerate manuel à la surface (pour les fréquences par défaut)
     * Ignore la limitation de compatibilité pour permettre l'application de framerates fixes
     */
    public void applyManualFramerate(Surface surface, float manualFramerate) {
        applyFramerateWithOptions(surface, manualFramerate, false, true);
    }
    
    /**
     * Applique un framerate avec des options pour contrôler la compatibilité et le forçage
     */
    private void applyFramerateWithOptions(Surface surface, float framerate, 
                                          boolean checkCompatibility, boolean forceApply) {
        // Only the automatic path obeys the user toggle; manual rates are applied even when
        // matching is disabled.
        if (checkCompatibility && !isFramerateMatchingEnabled) {
            Log.d(TAG, "Auto-framerate désactivé");
            return;
        }
        
        if (!isAutoFramerateSupported()) {
            Log.w(TAG, "Auto-framerate non supporté sur cet appareil");
            if (listener != null) {
                listener.onFramerateWarning("Auto-framerate non supporté");
            }
            return;
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.w(TAG, "API Surface.setFrameRate() non disponible");
            return;
        }
        
        if (surface == null || !surface.isValid()) {
            Log.w(TAG, "Surface invalide pour l'application du framerate");
            if (listener != null) {
                listener.onFramerateChangeError("Surface vidéo invalide");
            }
            return;
        }
        
        // Validation du framerate
        if (framerate <= 0 || framerate < MIN_FRAMERATE || framerate > MAX_FRAMERATE) {
            Log.w(TAG, "Framerate invalide: " + framerate);
            if (listener != null) {
                listener.onFramerateChangeError("Framerate invalide: " + framerate);
            }
            return;
        }
        
        // Normaliser le framerate vers les standards connus si proche
        float sanitized = sanitizeFramerate(framerate);
        if (Math.abs(sanitized - framerate) > 0.01f) {
            Log.d(TAG, String.format("Framerate ajusté %.3f -> %.3f", framerate, sanitized));
        }
        // Utiliser le framerate assaini si proche d'un mode connu
        framerate = sanitized;

        if (!shouldApplyFramerate(framerate, forceApply || surface != lastAppliedSurface)) {
            Log.d(TAG, "Changement de framerate ignoré (seuil ou délai)");
            return;
        }
        
        try {
            commitFramerateChange(surface, framerate);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'application du framerate", e);
            if (listener != null) {
                listener.onFramerateChangeError("Erreur: " + e.getMessage());
            }
        }
    }
    
    /**
     * Vérifie si le framerate doit être appliqué
     */
    private boolean shouldApplyFramerate(float newFramerate, boolean forceApply) {
        long currentTime = System.currentTimeMillis();
        
        // Si forceApply est vrai, toujours appliquer (pour FPS manuels)
        if (forceApply) {
            return true;
        }
        
        // Vérifier le seuil de changement
        float difference = Math.abs(newFramerate - lastAppliedFramerate);
        // Compared against the persisted last rate; a surface that has not yet received a rate
        // is forced by the caller, so it always gets one.
        if (difference < FRAMERATE_CHANGE_THRESHOLD) {
            Log.d(TAG, String.format("Changement framerate trop petit: %.2f -> %.2f",
                    lastAppliedFramerate, newFramerate));
            return false;
        }
        
        // Vérifier le délai minimum
        long timeSinceLastChange = currentTime - lastFramerateChangeTime;
        // lastFramerateChangeTime starts at 0 and is not persisted, so the first automatic change
        // after construction always passes this check.
        if (timeSinceLastChange < MIN_TIME_BETWEEN_CHANGES) {
            Log.d(TAG, "Changement framerate trop fréquent, ignoré");
            return false;
        }
        
        return true;
    }
    
    /**
     * Applique réellement le changement de framerate
     */
    private void commitFramerateChange(Surface surface, float newFramerate) {
        float oldFramerate = lastAppliedFramerate;
        
        // Rechercher le DisplayMode optimal pour ce framerate
        DisplayModeInfo optimalMode = findBestDisplayModeForFramerate(newFramerate);
        
        if (optimalMode != null) {
            Log.d(TAG, String.format("Mode d'affichage optimal trouvé: %s pour framerate %.2f",
                    optimalMode.toString(), newFramerate));
        }
        
        // Appliquer le framerate à la surface (informe le système du contenu)
        // Choix automatique de la stratégie selon le framerate:
        // - 0 pour 25/50 fps (contenu vidéo européen, changement seulement sans coupure)
        // - 1 pour les autres (changement systématique)
        int changeStrategy;
        
        // Exact float equality: this holds because sanitizeFramerate snaps values within 0.15 of
        // 25 or 50 to exactly 25.0f or 50.0f, so 24.98 still takes strategy 0.
        if (newFramerate == 25.0f || newFramerate == 50.0f) {
            // Contenu vidéo européen: changement seulement sans coupure
            changeStrategy = 0;
            Log.d(TAG, "Contenu européen détecté, utilisation stratégie seamless");
        } else {
            // Autres framerates: changement systématique
            changeStrategy = 1;
            
            if (newFramerate >= 59) {
                // Contenu haute fréquence (60fps+)
                Log.d(TAG, "Contenu haute fréquence détecté, forçage compatibility fixed");
            }
        }
        
        // Utiliser l'API appropriée selon la version Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31+ : avec stratégie de changement
            surface.setFrameRate(newFramerate, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE,
                changeStrategy);
        } else {
            // API 30 : version simple
            surface.setFrameRate(newFramerate, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
        }
        
        Log.d(TAG, String.format("Surface.setFrameRate appliqué: %.2f fps [compat=%d, strategy=%d]",
                newFramerate, 1, changeStrategy));
        
        // Notifier le listener que le système devrait changer le DisplayMode
        if (optimalMode != null && listener != null) {
            // Trouver l'ID du DisplayMode correspondant
            int modeId = findDisplayModeId(optimalMode);
            // findDisplayModeId returns -1 for every failure, so no mode request is sent when the
            // device has no mode with the same size and a refresh rate within 0.1 Hz.
            if (modeId > 0) {
                Log.i(TAG, String.format("Demande changement DisplayMode ID=%d pour framerate %.2f",
                        modeId, newFramerate));
                listener.onDisplayModeChangeRequested(modeId, newFramerate);
            }
        }
        
        // Mettre à jour l'état
        lastAppliedFramerate = newFramerate;
        lastAppliedSurface = surface;
        lastFramerateChangeTime = System.currentTimeMillis();
        
        // Sauvegarder dans les préférences
        preferences.edit()
                .putFloat(PREF_KEY_LAST_APPLIED_FRAMERATE, newFramerate)
                .apply();
        
        Log.i(TAG, String.format("Framerate appliqué: %.2f fps (était: %.2f fps)",
                newFramerate, oldFramerate));
        
        // Notifier le listener
        if (listener != null) {
            listener.onFramerateChanged(oldFramerate, newFramerate);
        }
    }
    
    /**
     * Trouve l'ID du DisplayMode correspondant aux dimensions et au taux de rafraîchissement donnés
     */
    private int findDisplayModeId(DisplayModeInfo modeInfo) {
        try {
            if (displayManager == null) {
                return -1;
            }
            
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display == null) {
                return -1;
            }
            
            Display.Mode[] supportedModes = display.getSupportedModes();
            for (Display.Mode mode : supportedModes) {
                if (mode.getPhysicalWidth() == modeInfo.width &&
                        mode.getPhysicalHeight() == modeInfo.height &&
                        Math.abs(mode.getRefreshRate() - modeInfo.refreshRate) < 0.1f) {
                    Log.d(TAG, String.format("DisplayMode ID trouvé: %d pour %dx%d@%.2fHz",
                            mode.getModeId(), modeInfo.width, modeInfo.height, modeInfo.refreshRate));
                    return mode.getModeId();
                }
            }
            
            Log.w(TAG, String.format("Aucun DisplayMode ID trouvé pour %dx%d@%.2fHz",
                    modeInfo.width, modeInfo.height, modeInfo.refreshRate));
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la recherche du DisplayMode ID", e);
            return -1;
        }
    }
    
    /**
     * Réinitialise le framerate au mode par défaut du système
     */
    public void resetFramerate(Surface surface) {
        // Below API 30 or on an invalid surface this does nothing and notifies no one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && 
            surface != null && surface.isValid()) {
            try {
                surface.clearFrameRate();
                Log.i(TAG, "Framerate réinitialisé au mode par défaut");
                
                // lastFramerateChangeTime is kept, so an automatic change right after a reset can
                // still be refused by the 3 s delay; the listener gets 0 to 0 to signal the reset.
                lastAppliedFramerate = 0f;
                
                if (listener != null) {
                    listener.onFramerateChanged(0f, 0f);
                }
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la réinitialisation du framerate", e);
            }
        }
    }
    
    /**
     * Vérifie si le périphérique supporte l'auto-framerate
     */
    public boolean isAutoFramerateSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.d(TAG, "API Surface.setFrameRate() non disponible (< Android 11)");
            return false;
        }
        
        try {
            if (displayManager == null) {
                return false;
            }
            
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display == null) {
                return false;
            }
            
            Display.Mode currentMode = display.getMode();
            Display.Mode[] supportedModes = display.getSupportedModes();
            
            boolean hasMultipleModes = supportedModes.length > 1;
            Log.d(TAG, "Modes d'affichage disponibles: " + supportedModes.length);
            
            // Pour Android 12+ (API 31+), vérifier le support setFrameRate plus précisément
            if (!hasMultipleModes && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                float[] alternativeRates = currentMode != null ? 
                    currentMode.getAlternativeRefreshRates() : null;
                
                if (alternativeRates != null && alternativeRates.length > 0) {
                    Log.d(TAG, "Taux de rafraîchissement alternatifs: " + 
                            java.util.Arrays.toString(alternativeRates));
                    hasMultipleModes = true;
                }
            }
            
            // Pour les émulateurs ou builds debug, forcer le support
            boolean shouldForce = isRunningOnEmulator() || isDebugBuild();
            
            // Forced support only affects this check; on an emulator the later surface calls and
            // mode lookup still use the real display.
            if (shouldForce) {
                Log.i(TAG, "Mode debug/émulateur détecté - Auto-framerate forcé comme supporté");
                return true;
            }
            
            return hasMultipleModes;
            
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la vérification du support auto-framerate", e);
            return false;
        }
    }
    
    /**
     * Vérifie si l'application est lancée sur un émulateur
     */
    private boolean isRunningOnEmulator() {
        boolean result = Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.FINGERPRINT.contains("google/sdk") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MODEL.contains("AOSP TV on x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk".equals(Build.PRODUCT) ||
                Build.PRODUCT.startsWith("sdk_google_") ||
                "sdk_google_atv_x86".equals(Build.PRODUCT) ||
                Build.DEVICE.contains("emulator") ||
                Build.DEVICE.contains("generic");
        
        // Log de débogage pour comprendre ce qui est détecté
        Log.d(TAG, "=== Détection Émulateur ===");
        Log.d(TAG, "Build.FINGERPRINT: " + Build.FINGERPRINT);
        Log.d(TAG, "Build.MODEL: " + Build.MODEL);
        Log.d(TAG, "Build.MANUFACTURER: " + Build.MANUFACTURER);
        Log.d(TAG, "Build.BRAND: " + Build.BRAND);
        Log.d(TAG, "Build.DEVICE: " + Build.DEVICE);
        Log.d(TAG, "Build.PRODUCT: " + Build.PRODUCT);
        Log.d(TAG, "Émulateur détecté: " + result);
        
        return result;
    }
    
    /**
     * Vérifie si l'application est en mode debug
     */
    private boolean isDebugBuild() {
        try {
            // Matches package names containing ".debug" and userdebug system images, not
            // BuildConfig.DEBUG.
            return (context.getPackageName().contains(".debug") || 
                    Build.TYPE.equals("userdebug"));
        } catch (Exception e) {
            return false; // Production par défaut
        }
    }
    
    /**
     * Obtient le framerate actuel du display
     */
    public float getCurrentDisplayRefreshRate() {
        try {
            if (displayManager == null) {
                return 0f;
            }
            
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display == null) {
                return 0f;
            }
            
            return display.getRefreshRate();
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la récupération du refresh rate", e);
            return 0f;
        }
    }
    
    /**
     * Obtient la liste des modes d'affichage supportés
     */
    public List<DisplayModeInfo> getAvailableDisplayModes() {
        List<DisplayModeInfo> modes = new ArrayList<>();
        
        try {
            if (displayManager == null) {
                return modes;
            }
            
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display == null) {
                return modes;
            }
            
            Display.Mode currentMode = display.getMode();
            Display.Mode[] supportedModes = display.getSupportedModes();
            
            for (Display.Mode mode : supportedModes) {
                // currentMode is not null-checked; an exception here is caught below and returns
                // whatever modes were collected so far.
                boolean isCurrent = mode.getModeId() == currentMode.getModeId();
                modes.add(new DisplayModeInfo(
                        mode.getPhysicalWidth(),
                        mode.getPhysicalHeight(),
                        mode.getRefreshRate(),
                        isCurrent
                ));
            }
            
            Log.d(TAG, "Modes d'affichage détectés: " + modes.size());
            
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la récupération des modes d'affichage", e);
        }
        
        return modes;
    }
    
    /**
     * Trouve le meilleur mode d'affichage pour un framerate donné
     * Retourne le DisplayMode optimal qui correspond au framerate du contenu
     */
    public DisplayModeInfo findBestDisplayModeForFramerate(float contentFramerate) {
        List<DisplayModeInfo> availableModes = getAvailableDisplayModes();
        
        if (availableModes.isEmpty()) {
            return null;
        }
        
        DisplayModeInfo bestMatch = null;
        float bestDelta = Float.MAX_VALUE;
        
        // Among compatible modes, the one whose refresh rate is nearest the content rate wins, so
        // for 24 fps a 24 Hz mode beats 48 Hz; on equal deltas the first listed mode stays.
        for (DisplayModeInfo mode : availableModes) {
            // Vérifier si le mode est compatible avec le framerate du contenu
            if (mode.isCompatibleWith(contentFramerate)) {
                float delta = Math.abs(mode.refreshRate - contentFramerate);
                if (delta < bestDelta) {
                    bestDelta = delta;
                    bestMatch = mode;
                }
            }
        }
        
        return bestMatch;
    }
    
    /**
     * Informations sur un mode d'affichage
     */
    public static class DisplayModeInfo {
        public final int width;
        public final int height;
        public final float refreshRate;
        public final boolean isCurrentMode;
        
        public DisplayModeInfo(int width, int height, float refreshRate, boolean isCurrent) {
            this.width = width;
            this.height = height;
            this.refreshRate = refreshRate;
            this.isCurrentMode = isCurrent;
        }
        
        @Override
        public String toString() {
            String result = width + "x" + height + "@" + String.format("%.2f", refreshRate) + "Hz";
            if (isCurrentMode) {
                result += " (actuel)";
            }
            return result;
        }
        
        /**
         * Vérifie si ce mode est compatible avec un framerate de contenu donné
         * Prend en compte les multiples harmoniques (60Hz supporte 30fps et 60fps)
         */
        public boolean isCompatibleWith(float contentFramerate) {
            if (contentFramerate <= 0) {
                return false;
            }
            
            // Tolérance de ±0.1 fps
            final float TOLERANCE = 0.1f;
            
            // Vérifier correspondance exacte
            if (Math.abs(refreshRate - contentFramerate) <= TOLERANCE) {
                return true;
            }
            
            // Vérifier compatibilité par multiples harmoniques
            // Ex: 60Hz supporte 30fps et 60fps
            if (Math.abs(refreshRate - 2 * contentFramerate) <= TOLERANCE) {
                return true; // Supporte en pulldown (ex: 2x24=48Hz)
            }
            
            if (Math.abs(refreshRate - 3 * contentFramerate) <= TOLERANCE) {
                return true; // Supporte en pulldown (ex: 3x24=72, 3x25=75)
            }
            
            if (Math.abs(refreshRate - 4 * contentFramerate) <= TOLERANCE) {
                return true; // Supporte en pulldown (ex: 4x24=96, 4x30=120)
            }
            
            // Vérifier les cas spéciaux (23.976, 29.97)
            if (isCloseTo(contentFramerate, 23.976f) && isCloseTo(refreshRate, 24f)) {
                return true;
            }
            
            if (isCloseTo(contentFramerate, 29.97f) && isCloseTo(refreshRate, 30f)) {
                return true;
            }
            
            return false;
        }
        
        private boolean isCloseTo(float value, float target) {
            return Math.abs(value - target) < 0.1f;
        }
    }
    
    // Méthodes utilitaires privées
    
    /**
     * Charge les préférences sauvegardées
     */
    private void loadPreferences() {
        isFramerateMatchingEnabled = preferences.getBoolean(PREF_KEY_AUTO_FRAMERATE_ENABLED, false);
        lastAppliedFramerate = preferences.getFloat(PREF_KEY_LAST_APPLIED_FRAMERATE, 0f);
        
        Log.d(TAG, "Préférences chargées - Auto-framerate: " + isFramerateMatchingEnabled);
    }
    
    /**
     * Assainit un framerate pour qu'il corresponde aux valeurs standard.
     */
    private float sanitizeFramerate(float fps) {
        // Non-positive values are returned unchanged; callers have already rejected them, so this
        // only guards direct use.
        if (fps <= 0) return fps;
        float[] standards = new float[]{
                23.976f, 24.0f, 25.0f, 29.97f, 30.0f, 48.0f, 50.0f, 59.94f, 60.0f,
                90.0f, 100.0f, 120.0f
        };
        float best = fps;
        float bestDelta = 0.15f;
        for (float s : standards) {
            // The nearest standard within the 0.15 tolerance wins; on equal distance the first
            // in list order stays.
            if (Math.abs(fps - s) < bestDelta) { bestDelta = Math.abs(fps - s); best = s; }
            // Doubles are only tried up to 120, so 59.94 also matches 2 x 29.97 and 119.88 snaps
            // to 119.88 via 2 x 59.94.
            if (s * 2f <= MAX_FRAMERATE && Math.abs(fps - s * 2f) < bestDelta) {
                bestDelta = Math.abs(fps - s * 2f);
                best = s * 2f;
            }
        }
        return best;
    }
    
    /**
     * Sauvegarde le statut d'affichage de l'avertissement framerate
     */
    public void markFramerateWarningAsShown() {
        preferences.edit().putBoolean(PREF_KEY_FRAMERATE_WARNING_SHOWN, true).apply();
    }
    
    /**
     * Vérifie si l'avertissement framerate a déjà été affiché
     */
    public boolean hasShownFramerateWarning() {
        return preferences.getBoolean(PREF_KEY_FRAMERATE_WARNING_SHOWN, false);
    }
    
    /**
     * Obtient une description textuelle du statut auto-framerate pour le debug
     */
    public String getDiagnosticInfo() {
        StringBuilder info = new StringBuilder();
        info.append("=== Auto-Framerate Diagnostic ===\n");
        info.append("Support API: ").append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R).append("\n");
        info.append("Support appareil: ").append(isAutoFramerateSupported()).append("\n");
        info.append("Activé: ").append(isFramerateMatchingEnabled).append("\n");
        info.append("Dernier framerate: ").append(lastAppliedFramerate).append(" fps\n");
        info.append("Refresh rate actuel: ").append(getCurrentDisplayRefreshRate()).append(" Hz\n");
        
        List<DisplayModeInfo> modes = getAvailableDisplayModes();
        info.append("Modes disponibles: ").append(modes.size()).append("\n");
        for (DisplayModeInfo mode : modes) {
            info.append("  • ").append(mode.toString()).append("\n");
        }
        
        return info.toString();
    }
}
