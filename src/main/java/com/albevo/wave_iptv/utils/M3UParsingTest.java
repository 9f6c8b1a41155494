/*
 * Sends three one-entry M3U playlists (a live channel, a film and a series episode) through
 * M3UParsingUtils.parseM3UContent and logs how many items of each kind come back. Nothing is
 * asserted, so the results are read from the log under the class tag. runTests calls the checks in
 * the order channel, movie, episode, and that order matches the TEST numbers in the headers even
 * though the methods are declared in a different order.
 */
package com.albevo.wave_iptv.utils;

import android.util.Log;

import com.albevo.wave_iptv.FilmEntity;

/**
 * Logs the results of parsing sample M3U entries (channel, movie, episode).
 */
public class M3UParsingTest {
    /**
     * Log tag used to filter every line these checks print.
     */
    private static final String TAG = "M3UParsingTest";

    public static void runTests() {
        // The embedded newlines add blank lines around the banner in the log output.
        Log.d(TAG, "\n\n========== M3U PARSING TESTS ==========\n");
        
        // Each check is independent; an exception in one stops the later ones and the closing
        // banner.
        testChannelParsing();
        testMovieParsing();
        testEpisodeParsing();
        
        Log.d(TAG, "\n========== TESTS COMPLETED ==========\n\n");
    }

    private static void testChannelParsing() {
        Log.d(TAG, "\n--- TEST 1: Channel Parsing ---");
        
        // A playlist has the header line, one EXTINF line with key="value" attributes and a title
        // after the final comma, then the stream URL; this entry has no season or episode
        // attributes.
        String testContent1 = "#EXTM3U\n" +
                "#EXTINF:-1 tvg-id=\"EbS.eu\" tvg-name=\"EU EbS (Europe by Satellite)\" group-title=\"EU| INSTITUTIONS UE\" archive=\"0\" archive-duration=\"0\" description=\"Chaîne officielle d'information audiovisuelle de la Commission européenne (Europe by Satellite).\",EU EbS (Europe by Satellite)\n" +
                "https://streams.prd.commavservices.eu/live/ebs/index.m3u8\n";
        
        // Repeats the EXTINF line in the log so the counts below can be matched to their input.
        Log.d(TAG, "Testing: #EXTINF:-1 tvg-id=\"EbS.eu\" tvg-name=\"EU EbS (Europe by Satellite)\" group-title=\"EU| INSTITUTIONS UE\" archive=\"0\" archive-duration=\"0\" description=\"Chaîne officielle d'information audiovisuelle de la Commission européenne (Europe by Satellite).\",EU EbS (Europe by Satellite)");
        
        // All three checks pass the same two 1L values.
        M3UParsingUtils.M3UParseResult result = M3UParsingUtils.parseM3UContent(testContent1, 1L, 1L);
        
        Log.d(TAG, "Result: " + result.channels.items.size() + " channels, " + 
                   result.films.items.size() + " films, " + 
                   result.series.items.size() + " series");
    }

    private static void testEpisodeParsing() {
        Log.d(TAG, "\n--- TEST 3: Episode Parsing ---");
        
        // Same layout as the channel case, plus season, episode, episode-title and series-name
        // attributes.
        String testContent5 = "#EXTM3U\n" +
                "#EXTINF:-1 group-title=\"FR| SÉRIES (CC)\" description=\"Koro, le lama, tente de traverser une route déserte.\" genres=\"Animation, Comédie\" year=\"2013\" episode-duration=\"2\" season=\"1\" episode=\"1\" episode-title=\"Llama Drama\" series-name=\"Caminandes\" backdrop=\"https://placehold.co/1280x720?text=CAMINANDES\",Caminandes - S01E01 - Llama Drama\n" +
                "https://archive.org/download/Caminandes1LlamaDrama/Caminandes1LlamaDrama_512kb.mp4\n";
        
        M3UParsingUtils.M3UParseResult result = M3UParsingUtils.parseM3UContent(testContent5, 1L, 1L);
        
        // Only this check also logs the episode count, because episodes are the expected output
        // here.
        Log.d(TAG, "Result: " + result.channels.items.size() + " channels, " + 
                   result.films.items.size() + " films, " + 
                   result.series.items.size() + " series, " + 
                   result.episodes.items.size() + " episodes");
    }

    private static void testMovieParsing() {
        Log.d(TAG, "\n--- TEST 2: Movie Parsing ---");
        
        // Carries film-style attributes such as director, year="2008", duration and trailer, but
        // no season or episode.
        String testContent4 = "#EXTM3U\n" +
                "#EXTINF:-1 tvg-logo=\"https://upload.wikimedia.org/wikipedia/commons/3/35/Big_buck_bunny_poster_big.jpg\" group-title=\"FR| FILMS (CC)\" description=\"Court-métrage Blender légendaire : un lapin bon vivant se rebelle contre trois écureuils turbulents.\" director=\"Sacha Goedegebure\" genres=\"Animation, Comédie\" year=\"2008\" duration=\"10\" backdrop=\"https://upload.wikimedia.org/wikipedia/commons/6/69/Big.Buck.Bunny.-.000.png\" trailer=\"https://www.youtube.com/watch?v=aqz-KE-bpKQ\",Big Buck Bunny (2008) — CC BY\n" +
                "https://download.blender.org/demo/movies/BBB/BBB-1080-p10.mp4\n";
        
        M3UParsingUtils.M3UParseResult result = M3UParsingUtils.parseM3UContent(testContent4, 1L, 1L);
        
        Log.d(TAG, "Result: " + result.channels.items.size() + " channels, " + 
                   result.films.items.size() + " films, " + 
                   result.series.items.size() + " series");
        
        // Guards get(0), which would throw IndexOutOfBoundsException if the parser returned no
        // films.
        if (!result.films.items.isEmpty()) {
            FilmEntity film = result.films.items.get(0);
            // Logs the title and year the parser extracted, so they can be checked against the
            // year attribute.
            Log.d(TAG, "Film parsed: " + film.getNom() + " (year: " + film.getAnnee() + ")");
        }
    }
}
