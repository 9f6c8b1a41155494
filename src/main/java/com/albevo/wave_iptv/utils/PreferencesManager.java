package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Manager class for handling SharedPreferences operations
 * Implements storage and retrieval of credentials using preferences
 */
public class PreferencesManager {
    // Preference file name
    private static final String PREF_NAME = "IdPrefs";
    
    // Preference keys
    private static final String KEY_SERVER_URL = "serverUrl";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SEARCH_KEYWORDS = "search_keywords";
    /**
     * Upper bound on the recent search list; addKeyword drops the oldest entries beyond this many.
     */
    private static final int MAX_KEYWORDS = 30;
    
    // Autoplay preference key
    private static final String KEY_AUTOPLAY_ENABLED = "autoplay_enabled";

    // Audio passthrough preference key
    private static final String KEY_AUDIO_PASSTHROUGH_ENABLED = "audio_passthrough_enabled";

    // Singleton instance
    private static PreferencesManager instance;
    private final SharedPreferences sharedPreferences;

    private final androidx.lifecycle.MutableLiveData<List<String>> keywordsLiveData =
            new androidx.lifecycle.MutableLiveData<>(new ArrayList<>());

    /**
     * Runs only once per process, from getInstance, with the application context.
     */
    private PreferencesManager(Context context) {
        // Initialize SharedPreferences from the given context
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Seeds the LiveData from storage so observers see persisted keywords before any add or
        // remove happens.
        keywordsLiveData.setValue(getRecentKeywords());
    }
    
    /**
     * Get singleton instance of PreferencesManager
     * @param context Application context
     * @return PreferencesManager instance
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so an Activity is not held
            // by the singleton.
            instance = new PreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Save credentials to SharedPreferences
     * @param serverUrl Server URL
     * @param username Username
     * @param password Password
     */
    @Deprecated
    public void saveCredentials(String serverUrl, String username, String password) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SERVER_URL, serverUrl);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PASSWORD, password);
        editor.apply();
    }

    /**
     * Get server URL from SharedPreferences
     * @return Server URL
     */
    @Deprecated
    public String getServerUrl() {
        return sharedPreferences.getString(KEY_SERVER_URL, "");
    }

    /**
     * Get username from SharedPreferences
     * @return Username
     */
    @Deprecated
    public String getUsername() {
        return sharedPreferences.getString(KEY_USERNAME, "");
    }

    /**
     * Get password from SharedPreferences
     * @return Password
     */
    @Deprecated
    public String getPassword() {
        return sharedPreferences.getString(KEY_PASSWORD, "");
    }

    /**
     * Clear all stored preferences, including credentials
     */
    @Deprecated
    public void clearCredentials() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears every key in this preference file, including search keywords and the autoplay and
        // passthrough settings, not just credentials.
        editor.clear();
        editor.apply();
    }

    /**
     * Add a search keyword to the front of the recent list, keeping at most the limit.
     *
     * @param keyword Keyword to store
     */
    public void addKeyword(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return;
        }
        String trimmed = keyword.trim();
        // Copies the stored set before editing; the set returned by getStringSet must not be
        // modified in place.
        Set<String> currentKeywords = new LinkedHashSet<>(sharedPreferences.getStringSet(KEY_SEARCH_KEYWORDS, new HashSet<>()));
        // Removing first makes a repeated keyword move to the front instead of appearing twice.
        currentKeywords.remove(trimmed);
        List<String> newList = new ArrayList<>(currentKeywords);
        newList.add(0, trimmed);
        if (newList.size() > MAX_KEYWORDS) {
            // Trims to MAX_KEYWORDS; with 30 stored and a new one added, the 31st (oldest) is
            // dropped.
            newList = newList.subList(0, MAX_KEYWORDS);
        }
        Set<String> updatedKeywords = new LinkedHashSet<>(newList);
        // Order is kept only in the LiveData list; a stored string set has no guaranteed order, so
        // getRecentKeywords may return keywords in a different sequence.
        sharedPreferences.edit().putStringSet(KEY_SEARCH_KEYWORDS, updatedKeywords).apply();
        // setValue must be called on the main thread, so addKeyword, clearKeywords and
        // removeKeyword are main-thread only.
        keywordsLiveData.setValue(newList);
    }

    /**
     * Retrieve the list of stored search keywords.
     *
     * @return List of stored keywords
     */
    public List<String> getRecentKeywords() {
        // Order of the result follows the stored set, not recency.
        return new ArrayList<>(sharedPreferences.getStringSet(KEY_SEARCH_KEYWORDS, new HashSet<>()));
    }

    /**
     * Clear all stored search keywords.
     */
    public void clearKeywords() {
        sharedPreferences.edit().putStringSet(KEY_SEARCH_KEYWORDS, new HashSet<>()).apply();
        keywordsLiveData.setValue(new ArrayList<>());
    }

    public androidx.lifecycle.LiveData<List<String>> getKeywordsLiveData() {
        return keywordsLiveData;
    }

    /**
     * Remove a single keyword from persisted storage.
     *
     * @param keyword Keyword to remove
     */
    public void removeKeyword(String keyword) {
        Set<String> current = new LinkedHashSet<>(sharedPreferences.getStringSet(KEY_SEARCH_KEYWORDS, new HashSet<>()));
        // Matches the exact string; unlike addKeyword the argument is not trimmed, and null or
        // unknown keywords leave the set unchanged.
        current.remove(keyword);
        sharedPreferences.edit().putStringSet(KEY_SEARCH_KEYWORDS, current).apply();
        keywordsLiveData.setValue(new ArrayList<>(current));
    }

    /**
     * Save autoplay preference
     * @param isEnabled Whether autoplay is enabled
     */
    public void saveAutoplayEnabled(boolean isEnabled) {
        sharedPreferences.edit().putBoolean(KEY_AUTOPLAY_ENABLED, isEnabled).apply();
    }
    
    /**
     * Check if autoplay is enabled
     * @return true if autoplay is enabled, false otherwise
     */
    public boolean isAutoplayEnabled() {
        // Autoplay is on when the setting has never been saved.
        return sharedPreferences.getBoolean(KEY_AUTOPLAY_ENABLED, true);
    }

    /**
     * Set whether audio passthrough is enabled
     * @param enabled true to enable passthrough, false to disable
     */
    public void setAudioPassthroughEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(KEY_AUDIO_PASSTHROUGH_ENABLED, enabled).apply();
    }

    /**
     * Check if audio passthrough is enabled
     * @return true if passthrough is enabled, false otherwise (default: false)
     */
    public boolean isAudioPassthroughEnabled() {
        return sharedPreferences.getBoolean(KEY_AUDIO_PASSTHROUGH_ENABLED, false);
    }
}
