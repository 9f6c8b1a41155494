package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;

import com.albevo.wave_iptv.onboarding.slides.MessageFormatKt;

/**
 * The PreferencesManager class handles user preferences for the IPTV application.
 * <p>
 * This singleton class manages all persistent settings including authentication
 * credentials, view modes, audio settings, and playback preferences.
 * </p>
 */

public class PreferencesManager {
    private static final String PREF_NAME = "IdPrefs";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SERVER_URL = "serverUrl";
    private static final String KEY_VIEW_MODE = "viewMode";
    private static final String KEY_AUDIO_PASSTHROUGH_ENABLED = "audio_passthrough_enabled";

    /**
     * Key for storing autoplay preference in SharedPreferences
     */
    private static final String KEY_AUTOPLAY_ENABLED = "autoplay_enabled";
    private static final String AUDIO_OFFSET_TV_KEY = "audio_offset_tv"; // Separate key for TV

    private static PreferencesManager instance;
    private final SharedPreferences prefs;

    private PreferencesManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gets the singleton instance of the PreferencesManager.
     *
     * @param context Application context used to access SharedPreferences
     * @return The singleton PreferencesManager instance
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored once the instance
        // exists.
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton never
            // holds on to an Activity.
            instance = new PreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    // Basic Credentials Methods

    /**
     * Saves user credentials and server information to SharedPreferences.
     *
     * @param serverUrl The server URL for the IPTV service
     * @param username  The user's IPTV service username
     * @param password  The user's IPTV service password
     */
    public void saveCredentials(String serverUrl, String username, String password) {
        // All three values go into one editor, so they are written together in one apply and never
        // half-saved.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SERVER_URL, serverUrl);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PASSWORD, password);
        // apply writes to disk in the background; a read right after sees the new values from
        // memory.
        editor.apply();
    }

    /**
     * Retrieves the stored password.
     *
     * @return The saved password or an empty string if not found
     */
    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    /**
     * Retrieves the stored server URL without a trailing slash.
     *
     * @return The saved server URL or an empty string if not found
     */
    public String getServerUrl() {
        String serverUrl = prefs.getString(KEY_SERVER_URL, "");

        if (serverUrl.endsWith("/")) {
            // Strip the trailing slash
            serverUrl = MessageFormatKt.trimChars(1, 0, serverUrl);
        }

        return serverUrl;
    }

    /**
     * Retrieves the stored username.
     *
     * @return The saved username or an empty string if not found
     */
    public String getUsername() {
        return prefs.getString(KEY_USERNAME, "");
    }

    // View Mode Methods

    /**
     * Saves the user's preferred channel list view mode.
     *
     * @param isGridView true if grid view is preferred, false for list view
     */
    public void saveViewMode(boolean isGridView) {
        prefs.edit().putBoolean(KEY_VIEW_MODE, isGridView).apply();
    }

    /**
     * Checks if the user prefers grid view for the channel list.
     *
     * @return true if grid view is preferred, false if list view is preferred
     */
    public boolean isGridViewMode() {
        // With no saved choice, list view is the default.
        return prefs.getBoolean(KEY_VIEW_MODE, false);
    }

    // Audio Settings Methods

    /**
     * Enables or disables audio passthrough.
     *
     * @param enabled true to enable passthrough, false to disable
     */
    public void setAudioPassthroughEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_AUDIO_PASSTHROUGH_ENABLED, enabled).apply();
    }

    /**
     * Checks if audio passthrough is enabled.
     *
     * @return true if passthrough is enabled, false otherwise
     */
    public boolean isAudioPassthroughEnabled() {
        return prefs.getBoolean(KEY_AUDIO_PASSTHROUGH_ENABLED, false);
    }

    /**
     * Sets the autoplay preference.
     *
     * @param enabled true to enable autoplay, false to disable
     */
    public void saveAutoplayEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_AUTOPLAY_ENABLED, enabled).apply();
    }

    /**
     * Gets the stored audio offset value.
     *
     * @return The audio offset
     */
    public float getAudioOffset() {
        // This key is a literal, not a constant, and holds a float; the TV offset uses a separate
        // key and a long, and the two never share a value.
        return prefs.getFloat("audio_offset", 0.0f);
    }

    /**
     * Saves the audio offset value.
     *
     * @param offset The audio offset
     */
    public void saveAudioOffset(float offset) {
        prefs.edit().putFloat("audio_offset", offset).apply();
    }

    /**
     * Saves the audio offset value specifically for TV devices.
     *
     * @param offset The audio offset
     */
    public void saveAudioOffsetForTV(long offset) {
        // Kept under its own key so the TV value and the float offset never overwrite each other,
        // since a key of the wrong type fails on read.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(AUDIO_OFFSET_TV_KEY, offset);
        editor.apply();
    }

    /**
     * Gets the audio offset value specifically for TV devices.
     *
     * @return The audio offset
     */
    public long getAudioOffsetForTV() {
        return prefs.getLong(AUDIO_OFFSET_TV_KEY, 0);
    }

    /**
     * Checks if autoplay is enabled.
     *
     * @return true if autoplay is enabled, false otherwise
     */
    public boolean isAutoplayEnabled() {
        // Unlike the other flags, autoplay defaults to true when nothing has been saved.
        return prefs.getBoolean(KEY_AUTOPLAY_ENABLED, true); // Default to enabled
    }
}
