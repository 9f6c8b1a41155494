/*
 * Keeps the user's favorite leagues in one process-wide static list and mirrors that list to a
 * JSON file in the app's cache directory. loadFavorites fills the list from the file once, until
 * resetInitialization allows another load. addFavoriteLeague and removeFavoriteLeague change the
 * list and rewrite the whole file through saveFavorites. Leagues are told apart only by their
 * integer id, which keeps the list free of duplicates. The file holds an object with a leagues
 * array, and each entry stores the id, the prefixed name, a fixed sport label and the alternate
 * name.
 */
package com.renvavo.sportsguide.sports.utilis;

import android.content.Context;
import android.util.Log;

import com.renvavo.sportsguide.sports.modle.LeaguesPortal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager {
    private static final String FAVORITES_FILE = "favorites.json";
    private static final String NAME_PREFIX = " \ud83c\udf1f ";
    /**
     * Set after every load attempt, successful or not, so a missing or unreadable file is not read
     * again until resetInitialization is called.
     */
    private static boolean isInitialized = false;
    /**
     * Shared by all callers and emptied only at the start of an actual load.
     */
    private static List<LeaguesPortal> favoriteLeagues = new ArrayList<>();


    /**
     * The file is saved only when the league is new, so adding the same id a second time writes
     * nothing.
     */
    public static void addFavoriteLeague(Context context, LeaguesPortal league) {
        if (!isFavoriteLeague(league)) {
            favoriteLeagues.add(league);
            saveFavorites(context);
            Log.d("FavoritesManager", "Added league to favorites: " + league.getNameLeague());
        } else {
            Log.d("FavoritesManager", "League already in favorites: " + league.getNameLeague());
        }
    }
    /**
     * Returns a new list so callers can add or remove entries without changing the stored
     * favorites; the league objects themselves are shared.
     */
    public static List<LeaguesPortal> getFavoriteLeagues() {
        return new ArrayList<>(favoriteLeagues);
    }
    public static boolean isFavoriteLeague(LeaguesPortal league) {
        for (LeaguesPortal favoriteLeague : favoriteLeagues) {
            // Matches by id alone, so a league with the same id but a different name counts as a
            // favorite.
            if (favoriteLeague.getidLeague() == league.getidLeague()) {
                return true;
            }
        }
        return false;
    }

    public static void loadFavorites(Context context) {
        if (isInitialized) {
            Log.d("FavoritesManager", "Favorites already loaded, skipping reload.");
            return;
        }

        // Cleared before reading, so a failed parse leaves an empty list rather than stale
        // entries.
        favoriteLeagues.clear();
        File file = new File(context.getCacheDir(), FAVORITES_FILE);
        if (!file.exists()) {
            Log.d("FavoritesManager", "No favorites file found.");
            isInitialized = true;
            return;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            JSONObject jsonObject = new JSONObject(json.toString());

            JSONArray leaguesArray = jsonObject.optJSONArray("leagues");
            if (leaguesArray != null) {
                for (int i = 0; i < leaguesArray.length(); i++) {
                    // A single entry missing a required key is skipped, so the remaining
                    // entries still load.
                    try {
                        JSONObject leagueObj = leaguesArray.getJSONObject(i);
                        String name = leagueObj.getString("strLeague");
                        // Strips the prefix that saveFavorites adds, and keeps stripping, so a
                        // name saved with the prefix twice comes back bare.
                        while (name.startsWith(NAME_PREFIX)) {
                            name = name.substring(NAME_PREFIX.length());
                        }
                        // The stored sport is the fixed label written by saveFavorites, so loaded
                        // leagues carry that label instead of their original sport.
                        LeaguesPortal league = new LeaguesPortal(
                                leagueObj.getInt("idLeague"),
                                name,
                                leagueObj.getString("strSport"),
                                leagueObj.getString("strLeagueAlternate")
                        );
                        // Entries whose id is already loaded are dropped, and the first one is
                        // kept.
                        if (!isFavoriteLeague(league)) {
                            favoriteLeagues.add(league);
                        }
                    } catch (JSONException e) {
                        Log.e("FavoritesManager", "Skipping invalid favorite: " + e.getMessage());
                    }
                }
            }

            Log.d("FavoritesManager", "Loaded  channels and " + favoriteLeagues.size() + " leagues.");
            isInitialized = true;
        } catch (IOException | JSONException e) {
            Log.e("FavoritesManager", "Error loading favorites: " + e.getMessage());
            isInitialized = true;
        }
    }

    public static void removeFavoriteLeague(Context context, LeaguesPortal league) {
        // Removes the first entry with the league's id and then saves; if nothing matches, nothing
        // is written.
        for (int i = 0; i < favoriteLeagues.size(); i++) {
            if (favoriteLeagues.get(i).getidLeague() == league.getidLeague()) {
                favoriteLeagues.remove(i);
                saveFavorites(context);
                Log.d("FavoritesManager", "Removed league from favorites: " + league.getNameLeague());
                return;
            }
        }
    }

    public static void resetInitialization() {
        isInitialized = false; // Allow loadFavorites to be called again
    }

    /**
     * Rewrites the whole file from the current list; an empty list produces a file with an empty
     * leagues array, which loads back as no favorites.
     */
    public static void saveFavorites(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();

            // Save leagues
            JSONArray leaguesArray = new JSONArray();
            for (LeaguesPortal league : favoriteLeagues) {
                JSONObject leagueObj = new JSONObject();
                leagueObj.put("idLeague", league.getidLeague());
                // The name is saved with a decorative prefix. On load that prefix is removed
                // again, so it does not grow across save and load rounds.
                leagueObj.put("strLeague",NAME_PREFIX+league.getNameLeague());
                leagueObj.put("strSport", "\u2b50 Favorites");
                leagueObj.put("strLeagueAlternate", league.getstrLeagueAlternate());
                leaguesArray.put(leagueObj);
            }
            jsonObject.put("leagues", leaguesArray);

            File file = new File(context.getCacheDir(), FAVORITES_FILE);
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(jsonObject.toString().getBytes());
                Log.d("FavoritesManager", "Favorites saved to: " + file.getAbsolutePath());
            }
        } catch (JSONException | IOException e) {
            Log.e("FavoritesManager", "Error saving favorites: " + e.getMessage());
        }
    }


}
