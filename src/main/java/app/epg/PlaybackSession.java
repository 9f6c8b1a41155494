/*
 * Matches the display's refresh rate to the playing video by setting a frame rate on the video
 * Surface and, when allowed, asking the listener for a display mode change. setFrameRate filters
 * each request (enabled flag, device support, blocklist, valid surface, 20 to 120 fps), snaps it
 * to a standard rate, and drops small or too frequent changes on the same surface before calling
 * applyDisplayMode. applyDisplayMode picks the best display mode, works out whether the switch can
 * be seamless, sets the surface rate, and records the rate, time and surface identity that the
 * next request is compared against. resetFrameRate clears that vote and that state.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;


import app.util.DeviceSupport;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gestionnaire d'auto-framerate utilisant les méthodes disponibles
 * selon l'API level
 */
public final class PlaybackSession {

    private static final String TAG = "AutoFramerateManager";
    // Anti-rebond entre deux changements de framerate
    private static final long DEBOUNCE_MS = 3000;
    /**
     * Smallest change, after snapping to a standard rate, that counts as a new rate on an
     * unchanged surface: from 24, 25 (delta 1) passes, 23.976 (delta 0.024) is dropped.
     */
    private static final float MIN_CHANGE_THRESHOLD = 0.75f;
    /**
     * Application context taken from the caller's context; used for the blocklist check and the
     * package name.
     */
    public final Context context;
    /**
     * May be null; each use checks it first, and isSupported then reports false.
     */
    public final DisplayManager displayManager;
    /**
     * Default shared preferences; hold last_applied_framerate across sessions and the
     * auto_framerate_enabled flag written by setAutoFramerateEnabled.
     */
    public final SharedPreferences preferences;
    /**
     * Optional receiver of messages, status text, applied-rate updates and display mode requests;
     * may be null, and each call checks it.
     */
    public PlaybackCallback listener;
    /**
     * When false, applyDisplayMode still sets the surface frame rate but never sends a display
     * mode request to the listener.
     */
    public boolean allowDisplayModeSwitch = true;
    /**
     * Only gates setFrameRate calls made with isAutoChangeContext true; other calls go ahead
     * whatever its value.
     */
    public boolean autoFramerateEnabled = false;
    /** Enabled and supported for the playing stream (set by FramerateController). */
    public boolean active;

    /**
     * Reloaded from preferences in the constructor, so the first request of a new session is
     * compared with the previous session's rate; reset to 0 by resetFrameRate.
     */
    public float lastAppliedFramerate = 0f;
    public long lastChangeTimeMillis = 0L;
    /**
     * System.identityHashCode of the last surface used; 0 until a rate is applied and again after
     * resetFrameRate, so the next surface counts as changed and skips the threshold and debounce
     * checks.
     */
    public int lastSurfaceHash = 0;

    /**
     * Any non-zero auto-framerate mode enables the feature; the last log line already runs
     * isSupported and isEmulator, which query the display and log the build strings.
     */
    public PlaybackSession (Context context) {
        this.context = context.getApplicationContext();
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The players' frame-rate rows store the mode in AppPreferences (auto_framerate_mode_tv).
        this.autoFramerateEnabled = app.util.AppPreferences.getInstance(context).getAutoFrameRateMode() != 0;
        this.lastAppliedFramerate = preferences.getFloat("last_applied_framerate", 0f);

        Log.d(TAG, "Préférences chargées - Auto-framerate: " + autoFramerateEnabled);
        Log.d(TAG, "AutoFramerateManager initialisé - Support: " + isSupported());
    }

    /**
     * Détection d'émulateur pour tests et debug
     */
    public static boolean isEmulator () {
        String fingerprint = android.os.Build.FINGERPRINT;
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        String device = android.os.Build.DEVICE;
        String product = android.os.Build.PRODUCT;

        // A single match among these build-string tests marks an emulator, e.g. a product equal to
        // sdk_google_atv_x86 or a model containing Emulator; each call logs all six values.
        boolean result = fingerprint.startsWith("generic") ||
                fingerprint.startsWith("unknown") ||
                fingerprint.contains("google/sdk") ||
                model.contains("google_sdk") ||
                model.contains("Emulator") ||
                model.contains("Android SDK built for x86") ||
                model.contains("AOSP TV on x86") ||
                manufacturer.contains("Genymotion") ||
                (brand.startsWith("generic") && device.startsWith("generic")) ||
                "google_sdk".equals(product) ||
                product.startsWith("sdk_google_") ||
                "sdk_google_atv_x86".equals(product) ||
                device.contains("emulator") ||
                device.contains("generic");

        // Logging détaillé pour debug
        Log.d(TAG, "=== Détection Émulateur ===");
        Log.d(TAG, "Build.FINGERPRINT: " + fingerprint);
        Log.d(TAG, "Build.MODEL: " + model);
        Log.d(TAG, "Build.MANUFACTURER: " + manufacturer);
        Log.d(TAG, "Build.BRAND: " + brand);
        Log.d(TAG, "Build.DEVICE: " + device);
        Log.d(TAG, "Build.PRODUCT: " + product);
        Log.d(TAG, "Émulateur détecté: " + result);

        return result;
    }

    /**
     * Application du framerate via Surface.setFrameRate()
     */
    public void setFrameRate (Surface surface, float frameRate, boolean isAutoChangeContext, boolean force) {
        // Only requests marked isAutoChangeContext follow the user's auto-framerate setting. force
        // skips just the threshold and debounce checks further down, not the support, blocklist,
        // surface or range checks.
        if (isAutoChangeContext && !autoFramerateEnabled) {
            Log.d(TAG, "Auto-framerate désactivé");
            return;
        }

        // Unsupported and blocklisted devices are reported through onMessage, while surface and
        // range problems below go through onStatus.
        if (!isSupported()) {
            Log.w(TAG, "Auto-framerate non supporté sur cet appareil");
            if (listener != null) {
                listener.onMessage("Auto-framerate non supporté");
            }
            return;
        }

        if (DeviceSupport.isAutoFramerateBlocked(context)) {
            Log.w(TAG, "Auto-framerate désactivé pour cet appareil (instabilité connue)");
            if (listener != null) {
                listener.onMessage("Auto-framerate désactivé pour cet appareil");
            }
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.w(TAG, "API Surface.setFrameRate() non disponible");
            return;
        }

        // Vérifications de validité
        if (!surface.isValid()) {
            Log.w(TAG, "Surface invalide pour l'application du framerate");
            if (listener != null) {
                listener.onStatus("Surface vidéo invalide");
            }
            return;
        }

        // Accepts 20 to 120 fps inclusive; anything else is reported through onStatus and nothing
        // is applied.
        if (frameRate <= 0 || frameRate < 20f || frameRate > 120f) {
            Log.w(TAG, "Framerate invalide: " + frameRate);
            if (listener != null) {
                listener.onStatus("Framerate invalide: " + frameRate);
            }
            return;
        }

        // Arrondir aux framerates standard
        float normalizedFrameRate = normalizeFrameRate(frameRate);
        // Logs only when snapping moved the value by more than 0.01, e.g. 23.5 becomes 23.976
        // while 59.94 stays as it is.
        if (Math.abs(normalizedFrameRate - frameRate) > 0.01f) {
            Log.d(TAG, String.format("Framerate ajusté %.3f -> %.3f", frameRate, normalizedFrameRate));
        }

        // Surfaces are compared by object identity, so a new Surface object counts as changed even
        // when the rate is the same.
        int surfaceHash = System.identityHashCode(surface);
        boolean surfaceChanged = (surfaceHash != lastSurfaceHash);

        // Threshold and debounce apply only to repeat requests on the same surface without force:
        // from 24 fps, 23.976 is dropped as too small, and 50 is dropped if the last change was
        // under 3000 ms ago.
        if (!force && !surfaceChanged) {
            float deltaFps = Math.abs(normalizedFrameRate - lastAppliedFramerate);
            if (deltaFps < MIN_CHANGE_THRESHOLD) {
                Log.d(TAG, String.format("Changement framerate trop petit: %.2f -> %.2f", lastAppliedFramerate, normalizedFrameRate));
                Log.d(TAG, "Changement de framerate ignoré (seuil ou délai)");
                return;
            }

            long now = System.currentTimeMillis();
            long deltaTime = now - lastChangeTimeMillis;
            if (deltaTime < DEBOUNCE_MS) {
                Log.d(TAG, "Changement framerate trop fréquent, ignoré");
                Log.d(TAG, "Changement de framerate ignoré (seuil ou délai)");
                return;
            }
        }

        // An exception escaping applyDisplayMode, such as one from the surface call, is reported
        // through onStatus; the last rate, time and surface hash then keep their old values.
        try {
            applyDisplayMode(surface, normalizedFrameRate);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'application du framerate", e);
            if (listener != null) {
                listener.onStatus("Erreur: " + e.getMessage());
            }
        }
    }

    /**
     * Normalise le framerate vers la valeur standard la plus proche
     */
    private float normalizeFrameRate (float frameRate) {
        // Non-positive values come back unchanged. Otherwise the standard rate with the smallest
        // absolute gap wins, and strict less-than keeps the earlier entry on a tie, so 24.5 maps
        // to 24 and 29.98 maps to 29.97.
        if (frameRate <= 0) return frameRate;

        float[] standardRates = {23.976f, 24f, 25f, 29.97f, 30f, 48f, 50f, 59.94f, 60f, 90f, 100f, 120f};
        float bestMatch = frameRate;
        float minDifference = Float.MAX_VALUE;

        for (float standardRate : standardRates) {
            float difference = Math.abs(frameRate - standardRate);
            if (difference < minDifference) {
                minDifference = difference;
                bestMatch = standardRate;
            }
        }

        return bestMatch;
    }

    /**
     * Public, so it can be reached without setFrameRate's filters; it repeats the blocklist check
     * itself. Steps run in order: read the display modes, choose the optimal one, work out
     * seamless capability and the system preference, set the surface rate, optionally request a
     * mode change, then record the state.
     */
    public void applyDisplayMode (Surface surface, float fps) {
        if (DeviceSupport.isAutoFramerateBlocked(context)) {
            Log.i(TAG, "Display mode change ignoré (appareil dans la blocklist auto-framerate)");
            if (listener != null) {
                listener.onMessage("Changement de framerate ignoré pour cet appareil");
            }
            return;
        }

        final float oldFps = lastAppliedFramerate;

        // Each supported mode of the default display is copied with its physical size and refresh
        // rate and flagged current when its id equals the active mode's id; if the display is
        // missing or the query throws, the list stays empty and no mode is chosen.
        List<DisplayMode> availableModes = new ArrayList<>();
        if (displayManager != null) {
            try {
                Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                if (display != null) {
                    Display.Mode activeMode = display.getMode();
                    Display.Mode[] supportedModes = display.getSupportedModes();

                    for (Display.Mode mode : supportedModes) {
                        boolean isCurrent = (mode.getModeId() == activeMode.getModeId());
                        int w = mode.getPhysicalWidth();
                        int h = mode.getPhysicalHeight();
                        float refreshRate = mode.getRefreshRate();
                        availableModes.add(new DisplayMode(refreshRate, w, h, isCurrent));
                    }

                    Log.d(TAG, "Modes d'affichage détectés: " + availableModes.size());
                }
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la récupération des modes d'affichage", e);
            }
        }

        DisplayMode activeDisplayMode = null;
        for (DisplayMode mode : availableModes) {
            if (mode.current) {
                activeDisplayMode = mode;
                break;
            }
        }

        DisplayMode optimalMode = null;
        // With no modes optimalMode stays null. If the active mode already matches fps it is kept
        // as optimal, and no mode request follows because that request needs a non-current mode.
        if (!availableModes.isEmpty()) {
            if (activeDisplayMode == null || !activeDisplayMode.matchesRefreshRate(fps)) {
                // compatibleModes gathers the modes for which matchesRefreshRate(fps) holds, and
                // minDiff the smallest gap between their refresh rate and fps.
                List<DisplayMode> compatibleModes = new ArrayList<>();
                float minDiff = Float.MAX_VALUE;
                float bestDiff = Float.MAX_VALUE;

                for (DisplayMode mode : availableModes) {
                    if (mode.matchesRefreshRate(fps)) {
                        float diff = Math.abs(mode.refreshRate - fps);
                        if (diff < minDiff) {
                            minDiff = diff;
                        }
                        compatibleModes.add(mode);
                    }
                }

                if (!compatibleModes.isEmpty()) {
                    // Préférer le mode avec la résolution la plus proche de l'actif, sinon la plus haute.
                    long activePixels = (activeDisplayMode != null)
                            ? ((long) activeDisplayMode.width * (long) activeDisplayMode.height)
                            : -1L;
                    // Compatible modes within fpsTolerance (minDiff plus 0.05, at least 0.1)
                    // compete on resolution. For 23.976 fps with modes at 23.976 (gap 0) and 24
                    // (gap 0.024) the tolerance is 0.1, so both stay in.
                    float fpsTolerance = Math.max(0.1f, minDiff + 0.05f);
                    long bestPixels = -1L;
                    long bestPixelDelta = Long.MAX_VALUE;

                    for (DisplayMode mode : compatibleModes) {
                        float diff = Math.abs(mode.refreshRate - fps);
                        if (diff > fpsTolerance) {
                            continue;
                        }

                        long candidatePixels = (long) mode.width * (long) mode.height;
                        // With an active mode, the smallest pixel-count distance to it wins, then
                        // the smaller fps gap, then more pixels: from 1920x1080 (2,073,600 px),
                        // 1920x1080@24 (distance 0) beats 3840x2160@24 (distance 6,220,800).
                        // Without one, the largest pixel count wins, then the smaller gap.
                        if (activePixels > 0) {
                            long pixelDelta = Math.abs(candidatePixels - activePixels);
                            if (pixelDelta < bestPixelDelta ||
                                    (pixelDelta == bestPixelDelta && diff < bestDiff) ||
                                    (pixelDelta == bestPixelDelta && diff == bestDiff && candidatePixels > bestPixels)) {
                                optimalMode = mode;
                                bestPixelDelta = pixelDelta;
                                bestPixels = candidatePixels;
                                bestDiff = diff;
                            }
                        } else if (candidatePixels > bestPixels ||
                                (candidatePixels == bestPixels && diff < bestDiff)) {
                            optimalMode = mode;
                            bestPixels = candidatePixels;
                            bestDiff = diff;
                        }
                    }

                    // Second pass over all compatible modes without the tolerance filter; without
                    // an active mode it ranks the fps gap before pixel count.
                    if (optimalMode == null) {
                        bestDiff = Float.MAX_VALUE;
                        bestPixels = -1L;
                        bestPixelDelta = Long.MAX_VALUE;

                        for (DisplayMode mode : compatibleModes) {
                            float diff = Math.abs(mode.refreshRate - fps);
                            long candidatePixels = (long) mode.width * (long) mode.height;

                            if (activePixels > 0) {
                                long pixelDelta = Math.abs(candidatePixels - activePixels);
                                if (pixelDelta < bestPixelDelta ||
                                        (pixelDelta == bestPixelDelta && diff < bestDiff) ||
                                        (pixelDelta == bestPixelDelta && diff == bestDiff && candidatePixels > bestPixels)) {
                                    optimalMode = mode;
                                    bestDiff = diff;
                                    bestPixels = candidatePixels;
                                    bestPixelDelta = pixelDelta;
                                }
                            } else if (diff < bestDiff ||
                                    (diff == bestDiff && candidatePixels > bestPixels)) {
                                optimalMode = mode;
                                bestDiff = diff;
                                bestPixels = candidatePixels;
                            }
                        }
                    }
                }
            } else {
                optimalMode = activeDisplayMode;
            }
        }

        if (optimalMode != null) {
            Log.d(TAG, String.format("Mode d'affichage optimal trouvé: %s pour framerate %.2f",
                    optimalMode.toString(), fps));
        }

        // Détection de la capacité seamless (Android 12+)
        boolean seamlessSupported = false;
        // Seamless is true when the optimal mode is already current, when the active system mode
        // itself matches fps, or when one of its alternative refresh rates matches fps or lies
        // within 0.1 Hz of the optimal mode's rate; an exception leaves it false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && displayManager != null) {
            try {
                Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                if (display != null) {
                    Display.Mode activeSysMode = display.getMode();
                    if (activeSysMode != null) {
                        boolean isCurrentOptimal = (optimalMode != null && optimalMode.current);
                        if (!isCurrentOptimal) {
                            DisplayMode currentDisplayMode = new DisplayMode(
                                    activeSysMode.getRefreshRate(),
                                    activeSysMode.getPhysicalWidth(),
                                    activeSysMode.getPhysicalHeight(),
                                    true);

                            boolean currentSupportsFramerate = currentDisplayMode.matchesRefreshRate(fps);
                            if (!currentSupportsFramerate) {
                                float[] alternateRates = activeSysMode.getAlternativeRefreshRates();
                                if (alternateRates != null && alternateRates.length > 0) {
                                    for (float altRate : alternateRates) {
                                        DisplayMode altDisplayMode = new DisplayMode(
                                                altRate,
                                                activeSysMode.getPhysicalWidth(),
                                                activeSysMode.getPhysicalHeight(),
                                                false);

                                        if (altDisplayMode.matchesRefreshRate(fps) ||
                                                (optimalMode != null &&
                                                        Math.abs(altRate - optimalMode.refreshRate) < 0.1f)) {
                                            seamlessSupported = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                seamlessSupported = true;
                            }
                        } else {
                            seamlessSupported = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Impossible de vérifier la capacité seamless, fallback ALWAYS", e);
            }
        }

        // Lecture de la préférence système Android (Match content frame rate)
        boolean userPreferSeamless = false;
        // userPreferSeamless is true only for the value 2 (ALWAYS); 0, 1, API below 31, a missing
        // displayManager or an exception leave it false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && displayManager != null) {
            try {
                int userPref = displayManager.getMatchContentFrameRateUserPreference();
                // 0 = NEVER, 1 = SEAMLESS ONLY, 2 = ALWAYS
                userPreferSeamless = (userPref == 2);
            } catch (Exception e) {
                Log.d(TAG, "Impossible de lire la pr\u00c3\u00a9f\u00c3\u00a9rence syst\u00c3\u00a8me Match content frame rate", e);
            }
        }

        final int S_COMPATIBILITY_MODE = 1;

        final int S_FRAME_RATE_SWITCH_STRATEGY;
        // On API 31+ the strategy is 1 (ALWAYS) only when the change is not seamless and the
        // system preference is ALWAYS, and 0 (ONLY_IF_SEAMLESS) otherwise. Below API 31 the value
        // only reaches the log, as the API 30 call takes no strategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
            if (seamlessSupported) {
                // Changement seamless possible : ONLY_IF_SEAMLESS
                S_FRAME_RATE_SWITCH_STRATEGY = 0;
            } else {
                // Sinon ALWAYS seulement si la préférence système l'autorise
                S_FRAME_RATE_SWITCH_STRATEGY = userPreferSeamless ? 1 : 0;
            }
        } else {
            S_FRAME_RATE_SWITCH_STRATEGY = 1;
        }

        // Comportement selon l'API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
            ApiHelper.setFrameRate(surface, fps, S_FRAME_RATE_SWITCH_STRATEGY);
        } else { // API 30 (Android 11)
            // FIXED_SOURCE marks the rate as the content's own frame rate, as for video.
            surface.setFrameRate(fps, android.view.Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
        }

        Log.d(TAG, String.format("Surface.setFrameRate appliqué: %.2f fps [compat=%d, strategy=%d]",
                fps, S_COMPATIBILITY_MODE, S_FRAME_RATE_SWITCH_STRATEGY));

        Log.d(TAG, "AFR switch caps: seamless=" + seamlessSupported +
                ", userAllowsNonSeamless=" + userPreferSeamless);

        // A mode request goes out only when switching is allowed, a non-current optimal mode and a
        // listener exist, and either the device is below API 31 or the change cannot be seamless
        // while the system preference allows non-seamless changes.
        if (allowDisplayModeSwitch && // <-- n'effectue un switch de mode que si autorisé
                optimalMode != null &&
                listener != null &&
                !optimalMode.current &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (!seamlessSupported && userPreferSeamless))) {

            // The mode ID is looked up again in the live mode list by exact physical size and a
            // refresh rate within 0.1 Hz; it stays -1 when nothing matches, and then no request is
            // sent.
            int modeId = -1;
            if (displayManager != null) {
                try {
                    Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                    if (display != null) {
                        Display.Mode[] supportedModes = display.getSupportedModes();
                        int targetWidth = optimalMode.width;
                        int targetHeight = optimalMode.height;
                        float targetRefreshRate = optimalMode.refreshRate;

                        for (Display.Mode mode : supportedModes) {
                            if (mode.getPhysicalWidth() == targetWidth &&
                                    mode.getPhysicalHeight() == targetHeight &&
                                    Math.abs(mode.getRefreshRate() - targetRefreshRate) < 0.1f) {
                                modeId = mode.getModeId();
                                Log.d(TAG, String.format("DisplayMode ID trouvé: %d pour %dx%d@%.2fHz",
                                        modeId, targetWidth, targetHeight, targetRefreshRate));
                                break;
                            }
                        }

                        if (modeId <= 0) {
                            Log.w(TAG, String.format("Aucun DisplayMode ID trouvé pour %dx%d@%.2fHz",
                                    targetWidth, targetHeight, targetRefreshRate));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Erreur lors de la recherche du DisplayMode ID", e);
                }
            }

            if (modeId > 0) {
                Log.i(TAG, String.format("Demande changement DisplayMode ID=%d pour framerate %.2f",
                        modeId, fps));
                // The listener gets the fps and the mode ID through onBufferUpdate; this class
                // does not change the display mode itself.
                listener.onBufferUpdate(fps, modeId);
            }
        }

        // Recorded whether or not a mode request was sent, so the next setFrameRate compares
        // against this rate, time and surface.
        lastAppliedFramerate = fps;
        lastChangeTimeMillis = System.currentTimeMillis();
        lastSurfaceHash = System.identityHashCode(surface);

        // Saved with apply(), which writes asynchronously, so the next PlaybackSession starts its
        // threshold check from this rate.
        preferences.edit().putFloat("last_applied_framerate", fps).apply();

        // Log et callbacks
        Log.i(TAG, String.format("Framerate appliqué: %.2f fps (était: %.2f fps)", fps, oldFps));

        if (listener != null) {
            // onProgress carries the applied rate; resetFrameRate reports 0 through the same call.
            listener.onProgress(fps);
        }
    }

    /**
     * Vérifie si la fonctionnalité d'auto-framerate est supportée sur cet
     * appareil
     */
    public boolean isSupported () {
        // API Surface.setFrameRate() disponible seulement à partir d'Android 11 (API 30)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.d(TAG, "API Surface.setFrameRate() non disponible (< Android 11)");
            return false;
        }
        // A missing display manager or display gives false. Otherwise support means more than one
        // supported mode, or on API 31+ a single mode with alternative refresh rates. Any
        // exception gives false.
        try {
            if (displayManager == null) return false;

            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display == null) return false;

            Display.Mode activeMode = display.getMode();
            Display.Mode[] supportedModes = display.getSupportedModes();

            // Vérifier si l'appareil supporte plusieurs modes d'affichage
            boolean hasMultipleModes = supportedModes.length > 1;

            Log.d(TAG, "Modes d'affichage disponibles: " + supportedModes.length);

            // Sinon, vérifier les taux alternatifs du mode actif (Android 12+)
            if (!hasMultipleModes && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && activeMode != null) {
                float[] altRates = activeMode.getAlternativeRefreshRates();
                if (altRates != null && altRates.length > 0) {
                    Log.d(TAG, "Taux de rafraîchissement alternatifs: " + Arrays.toString(altRates));
                    hasMultipleModes = true;
                }
            }

            boolean isEmu = isEmulator();

            // Vérifier si c'est une version debug (indirectement)
            boolean isDebugBuild = false;
            try {
                String packageName = context.getPackageName();

                // A package name containing .debug or a userdebug system build counts as debug; an
                // exception reading the name leaves it false.
                isDebugBuild = packageName.contains(".debug") ||
                        android.os.Build.TYPE.equals("userdebug");
            } catch (Exception ignored) {}

            // Pour debug/émulateur on force à considérer comme supporté
            if (isEmu || isDebugBuild) {
                Log.i(TAG, "Mode debug/émulateur détecté - Auto-framerate forcé comme supporté");
                return true;
            }

            // Reached only on non-emulator, non-debug builds: one mode and no alternative rates
            // means unsupported.
            return hasMultipleModes;

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la vérification du support auto-framerate", e);
            return false;
        }
    }

    /**
     * Remet le framerate à zéro pour laisser Android choisir automatiquement
     */
    public void resetFrameRate (Surface surface) {
        // Does nothing below API 30 or on an invalid surface, and the stored rate and hash then
        // stay as they were. A rate of 0 with DEFAULT compatibility leaves the choice to the
        // system, and clearing lastSurfaceHash makes the next setFrameRate skip its threshold and
        // debounce checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                surface.isValid()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ApiHelper.setZeroFrameRate(surface);
                } else {
                    surface.setFrameRate(0f, android.view.Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                }
                Log.i(TAG, "Framerate réinitialisé au mode par défaut");
                lastAppliedFramerate = 0f;
                lastSurfaceHash = 0;

                if (listener != null) {
                    listener.onProgress(0f);
                }
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la réinitialisation du framerate", e);
            } catch (NoSuchMethodError e) {
                Log.w(TAG, "setFrameRate with strategy unavailable on this device, fallback ignored", e);
                lastAppliedFramerate = 0f;
                lastSurfaceHash = 0;
                if (listener != null) {
                    listener.onProgress(0f);
                }
            }
        }
    }

    /**
     * Active/désactive la fonctionnalité d'auto-framerate et la sauvegarde en préférence
     */
    public void setAutoFramerateEnabled (boolean enabled) {
        // Writes auto_framerate_enabled to the default preferences; the listener is warned only
        // when enabling on a device that isSupported rejects.
        this.autoFramerateEnabled = enabled;

        // Sauvegarder dans les préférences
        preferences.edit().putBoolean("auto_framerate_enabled", enabled).apply();

        Log.i(TAG, "Auto-framerate " + (enabled ? "activé" : "désactivé"));
        if (listener != null && enabled && !isSupported()) {
            listener.onMessage("Auto-framerate non supporté sur cet appareil");
        }
    }

    /** One line for the log: whether this device can switch the display's frame rate. */
    public String getSupportDescription() {
        // Gives text such as "supported (API 31, emulator)"; it runs isSupported and isEmulator,
        // so their debug logs are written too.
        return (isSupported() ? "supported" : "not supported") + " (API " + Build.VERSION.SDK_INT
                + (isEmulator() ? ", emulator" : "") + ")";
    }
}
