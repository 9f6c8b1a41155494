/*
 * Reduces a channel, film or series JSON object to a fixed '|'-joined string of selected fields
 * and hashes it to an MD5 hex string, so that two fetches of the same item can be compared by hash
 * alone. Each builder reads fields with defaults, so a missing key adds an empty string or 0
 * instead of failing. hasContentChanged then compares two such hashes. Only hashes from the same
 * builder are comparable, because each builder uses its own field list.
 */
package com.albevo.wave_iptv.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utilitaire pour calculer des hashs MD5 du contenu pour détecter les vrais changements
 */
public class ContentHashCalculator {
    private static final String TAG = "ContentHashCalculator";

    /**
     * Calcule le hash MD5 d'une chaîne
     */
    private static String md5(String input) {
        try {
            // MD5 always yields 16 bytes, so the loop below produces a 32-character lowercase hex
            // string.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking with 0xFF undoes sign extension: byte -1 would otherwise print as
                // ffffffff, and with the mask it prints ff.
                String hex = Integer.toHexString(0xFF & b);
                // Bytes below 16 give a single digit (0x0a gives "a"), so a leading zero keeps
                // every byte at two characters.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback is a decimal int string rather than hex, so its format differs from the
            // normal result.
            return String.valueOf(input.hashCode());
        }
    }

    /**
     * Calcule un hash pour une chaîne JSON en utilisant uniquement les champs significatifs
     */
    public static String calculateChannelHash(JSONObject streamObj) {
        StringBuilder content = new StringBuilder();
        
        // Field order and separators are part of the hashed text, so reordering or adding a field
        // changes every channel hash. Example: an object with only name "A" hashes the string
        // "A|||||||0|0".
        content.append(streamObj.optString("name", "")).append("|");
        content.append(streamObj.optString("stream_type", "")).append("|");
        content.append(streamObj.optString("stream_id", "")).append("|");
        content.append(streamObj.optString("stream_icon", "")).append("|");
        content.append(streamObj.optString("epg_channel_id", "")).append("|");
        content.append(streamObj.optString("category_id", "")).append("|");
        content.append(streamObj.optString("added", "")).append("|");
        // optInt gives 0 for a missing or non-numeric value, so an absent archive flag and an
        // explicit 0 hash the same.
        content.append(streamObj.optInt("tv_archive", 0)).append("|");
        content.append(streamObj.optInt("tv_archive_duration", 0));

        return md5(content.toString());
    }

    /**
     * Calcule un hash pour un film
     */
    public static String calculateFilmHash(JSONObject streamObj) {
        StringBuilder content = new StringBuilder();
        
        // Champs de base
        content.append(streamObj.optString("name", "")).append("|");
        content.append(streamObj.optString("stream_type", "")).append("|");
        content.append(streamObj.optString("category_id", "")).append("|");
        content.append(streamObj.optString("added", "")).append("|");
        content.append(streamObj.optString("container_extension", "")).append("|");
        
        // Champs info
        JSONObject info = streamObj.optJSONObject("info");
        // Without an info object the text ends after the container_extension separator, so an info
        // object that appears later changes the hash even if all its fields are empty.
        if (info != null) {
            content.append(info.optString("plot", "")).append("|");
            content.append(info.optString("cast", "")).append("|");
            content.append(info.optString("director", "")).append("|");
            content.append(info.optString("genre", "")).append("|");
            content.append(info.optString("releasedate", "")).append("|");
            content.append(info.optString("duration", "")).append("|");
            content.append(info.optString("rating", "")).append("|");
            content.append(info.optString("backdrop_path", "")).append("|");
            content.append(info.optString("youtube_trailer", ""));
        }

        return md5(content.toString());
    }

    /**
     * Calcule un hash pour une série
     */
    public static String calculateSerieHash(JSONObject serieObj) {
        StringBuilder content = new StringBuilder();
        
        // Champs de base
        content.append(serieObj.optString("name", "")).append("|");
        content.append(serieObj.optString("series_id", "")).append("|");
        content.append(serieObj.optString("category_id", "")).append("|");
        content.append(serieObj.optString("last_modified", "")).append("|");
        content.append(serieObj.optString("plot", "")).append("|");
        content.append(serieObj.optString("cast", "")).append("|");
        content.append(serieObj.optString("director", "")).append("|");
        content.append(serieObj.optString("genre", "")).append("|");
        content.append(serieObj.optString("releaseDate", "")).append("|");
        content.append(serieObj.optString("rating", "")).append("|");
        content.append(serieObj.optString("youtube_trailer", "")).append("|");
        
        // backdrop_path peut être un tableau
        if (serieObj.has("backdrop_path")) {
            // optJSONArray returns null for a string or any other non-array value, so a single
            // backdrop path is left out of the hash. An array is hashed as its JSON text, so
            // element order counts.
            JSONArray backdrops = serieObj.optJSONArray("backdrop_path");
            if (backdrops != null) {
                content.append(backdrops.toString());
            }
        }

        return md5(content.toString());
    }

    /**
     * Compare deux hashs de contenu
     */
    public static boolean hasContentChanged(String hash1, String hash2) {
        // A null on either side, including both, counts as changed, so an item with no stored hash
        // is treated as new or modified.
        if (hash1 == null || hash2 == null) {
            return true;
        }
        return !hash1.equals(hash2);
    }
}
