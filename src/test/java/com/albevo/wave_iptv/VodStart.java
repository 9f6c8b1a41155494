package com.albevo.wave_iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.OnboardingEnd;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start of the VOD tests: an Xtream provider on 127.0.0.1 (two film groups, two series groups,
 * get_vod_info and get_series_info), and a new user going from the splash screen through the
 * onboarding to the films screen it opens.
 */
final class VodStart {

    static String host;
    /** Films served before the two above (each ending in a comma), in the playlist's order. */
    static String moreFilms = "";
    /** Film groups served after Noir Classics and Desert Westerns (each starting with a comma). */
    static String moreCategories = "";
    /** More fields of get_series_info's info (each ending in a comma). */
    static String seriesInfo = "";

    /** A TV's qualifiers: with a remote's keys in place of a touchscreen (see remote()). */
    static final String TV = "w960dp-h540dp-land-television-xhdpi-notouch-nokeys-dpad";

    /** A TV with no touchscreen, keyed by the remote (groups that block focus on touchscreens let the D-pad in). */
    static void remote() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TOUCHSCREEN, false);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    static String api(String q) {
        if (q.contains("action=get_vod_categories")) return "[{\"category_id\":\"5\",\"category_name\":\"Noir Classics\"},{\"category_id\":\"8\",\"category_name\":\"Desert Westerns\"}" + moreCategories + "]";
        if (q.contains("action=get_vod_streams")) return "[" + moreFilms + "{\"num\":1,\"name\":\"Harbour Lights\",\"stream_id\":21,\"category_id\":\"5\",\"rating\":\"7.4\",\"added\":\"1700000000\",\"container_extension\":\"mkv\",\"tmdb\":\"9001\"},"
                + "{\"num\":2,\"name\":\"Copper Canyon\",\"stream_id\":22,\"category_id\":\"8\",\"rating\":\"6.1\",\"added\":\"1700000100\",\"container_extension\":\"mp4\",\"tmdb\":\"9002\"}]";
        if (q.contains("action=get_vod_info") && q.contains("vod_id=22")) return "{\"info\":{\"name\":\"Copper Canyon\",\"genre\":\"Western\"},\"movie_data\":{\"stream_id\":22,\"name\":\"Copper Canyon\",\"container_extension\":\"mp4\"}}";
        if (q.contains("action=get_vod_info")) return "{\"info\":{\"name\":\"Harbour Lights\",\"plot\":\"A lighthouse keeper hides a smuggler's secret.\",\"rating\":\"7.4\",\"cast\":\"Mara Lind, Otto Brenn\",\"director\":\"Ilse Vane\",\"genre\":\"Noir\",\"releasedate\":\"1951-03-02\",\"tmdb_id\":\"9001\"},"
                + "\"movie_data\":{\"stream_id\":21,\"name\":\"Harbour Lights\",\"container_extension\":\"mkv\",\"category_id\":\"5\"}}";
        if (q.contains("action=get_series_categories")) return "[{\"category_id\":\"6\",\"category_name\":\"Slow Dramas\"},{\"category_id\":\"9\",\"category_name\":\"Space Sagas\"}]";
        if (q.contains("action=get_series_info")) return "{\"seasons\":[{\"season_number\":1,\"name\":\"Season 1\"},{\"season_number\":2,\"name\":\"Season 2\"}],\"info\":{" + seriesInfo + "\"name\":\"Glass Orchard\",\"plot\":\"Two sisters run a failing orchard.\",\"genre\":\"Drama\",\"cast\":\"Mara Lind, Otto Brenn\",\"director\":\"Ivo Tamm\"},"
                + "\"episodes\":{\"1\":[{\"id\":\"901\",\"episode_num\":1,\"title\":\"Frost Warning\",\"container_extension\":\"mkv\",\"season\":1},"
                + "{\"id\":\"902\",\"episode_num\":2,\"title\":\"Grafting Day\",\"container_extension\":\"mkv\",\"season\":1}],"
                + "\"2\":[{\"id\":\"903\",\"episode_num\":1,\"title\":\"Second Bloom\",\"container_extension\":\"mp4\",\"season\":2,\"info\":{\"duration_secs\":2700}}]}}";
        if (q.contains("action=get_series")) return "[{\"num\":1,\"name\":\"Glass Orchard\",\"series_id\":31,\"category_id\":\"6\",\"tmdb\":\"7001\",\"plot\":\"Two sisters run a failing orchard.\",\"cast\":\"Mara Lind\",\"releaseDate\":\"2020-01-01\",\"last_modified\":\"1700000000\",\"rating\":\"8.2\"},"
                + "{\"num\":2,\"name\":\"Orbit Nine\",\"series_id\":32,\"category_id\":\"9\",\"plot\":\"A crew adrift.\",\"releaseDate\":\"2021-01-01\",\"last_modified\":\"1700000000\",\"rating\":\"6.9\"}]";
        if (q.contains("action=")) return "[]";
        return "{\"user_info\":{\"username\":\"vera\",\"auth\":1,\"status\":\"Active\",\"exp_date\":\"1900000000\"},\"server_info\":{\"url\":\"127.0.0.1\"}}";
    }

    /** A TMDB stand-in under /tmdb/3: film 9001's credits, the actor Mara Lind (1234) and her credits, trending films and series. */
    static String tmdb(String request) {
        if (!request.startsWith("/tmdb/3/")) return null;
        if (request.contains("/person/1234/combined_credits?")) return "{\"cast\":[{\"id\":9001,\"media_type\":\"movie\",\"title\":\"Harbour Lights\",\"character\":\"Keeper\"}],\"crew\":[]}";
        if (request.contains("/credits?")) return "{\"id\":9001,\"cast\":[{\"id\":1234,\"name\":\"Mara Lind\",\"character\":\"Keeper\",\"known_for_department\":\"Acting\"}],"
                + "\"crew\":[{\"id\":55,\"name\":\"Ilse Vane\",\"job\":\"Director\",\"department\":\"Directing\"}]}";
        if (request.startsWith("/tmdb/3/search/person?")) return request.contains("query=mara") ? "{\"page\":1,\"total_pages\":1,\"results\":[{\"id\":1234,\"name\":\"Mara Lind\",\"known_for_department\":\"Acting\",\"popularity\":7.5}]}" : "{\"page\":1,\"total_pages\":0,\"results\":[]}";
        if (request.startsWith("/tmdb/3/person/1234?")) return "{\"id\":1234,\"name\":\"Mara Lind\",\"biography\":\"An actress of the northern coast.\",\"known_for_department\":\"Acting\"}";
        if (request.startsWith("/tmdb/3/trending/movie/")) return "{\"page\":1,\"total_pages\":1,\"results\":[{\"id\":9001,\"title\":\"Harbour Lights\",\"media_type\":\"movie\",\"vote_average\":7.4,\"release_date\":\"1951-03-02\"},"
                + "{\"id\":9002,\"title\":\"Copper Canyon\",\"media_type\":\"movie\",\"vote_average\":6.1,\"release_date\":\"1960-05-01\"}]}";
        if (request.startsWith("/tmdb/3/trending/tv/")) return "{\"page\":1,\"total_pages\":1,\"results\":[{\"id\":7001,\"name\":\"Glass Orchard\",\"media_type\":\"tv\",\"vote_average\":8.2,\"first_air_date\":\"2020-01-01\"}]}";
        return "{\"page\":1,\"total_pages\":0,\"results\":[]}";
    }

    /** A row of a tile's options (long press on the tile), scrolled to and ready to click. */
    static View option(FilmsActivity films, String title, String row) throws Exception {
        android.widget.PopupWindow popup = null;
        for (int i = 0; i < 10 && (popup == null || !popup.isShowing()); i++) {
            waitFor(films.findViewById(R.id.rvFilmThumbnails), title, 600).performLongClick();
            for (int w = 0; w < 30 && (popup == null || !popup.isShowing()); w++) { // the popup follows the tile's favourite lookup
                idle(100);
                Thread.sleep(20); // real time for the lookup's background thread
                popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            }
        }
        androidx.recyclerview.widget.RecyclerView options = popup.getContentView().findViewById(R.id.rvFilmOptions);
        View found = null;
        for (int p = 0; p < options.getAdapter().getItemCount() && found == null; p++) {
            options.scrollToPosition(p);
            found = waitFor(options, row, 3);
        }
        return found;
    }

    /** Opens a film's details page the user's way: the search entry of the menu, the title, its result. */
    static FilmDetailsActivity details(FilmsActivity films, String title) throws Exception {
        shadowOf(films).clearNextStartedActivities();
        films.findViewById(R.id.menuSearchClickable).performClick();
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, started(films, 50)).setup().get();
        View hit = null;
        // The first search starts the playlist's search index; the user searches again meanwhile.
        for (int i = 0; i < 30 && hit == null; i++) {
            search.searchView.setQuery(title, true);
            hit = waitFor(search.findViewById(R.id.rvSearchResults), title, 30);
        }
        hit.performClick();
        return Robolectric.buildActivity(FilmDetailsActivity.class, started(search, 100)).setup().get();
    }

    /** Seconds of WAV (8 kHz, 8 bit, mono): what a served film or episode plays. */
    static byte[] wav(int seconds) {
        return java.nio.ByteBuffer.allocate(44 + 8000 * seconds).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 8000 * seconds)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000 * seconds).array();
    }

    /**
     * What more answers for a path served as 120 s of WAV: under media3's 1 MiB load step, so it loads whole.
     * Robolectric's AudioTrack plays written bytes at once: a longer one could drain a step while buffering
     * with the next more than the load control's 50 s ahead, and stay BUFFERING.
     */
    static final String WAV_BODY = new String("wav");

    /** What more answers for a path served as 300 s of WAV: past the first 1 MiB load step (131 s) the player stays BUFFERING, neither playing on nor ending. */
    static final String HELD_WAV_BODY = new String("held wav");

    /** The provider; other paths (a TMDB stand-in, ...) are answered by more (null: 404). */
    static HttpServer serve(Function<String, String> more) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getPath();
            String body;
            if (path.endsWith("/xmltv.php")) body = "<?xml version=\"1.0\"?><tv></tv>";
            else if (path.endsWith("/player_api.php")) body = q.contains("username=vera&password=moss") ? api(q) : "{\"user_info\":{\"auth\":0}}";
            else body = more == null ? null : more.apply(path + "?" + q);
            byte[] bytes = body == null ? new byte[0] : body == WAV_BODY ? wav(120) : body == HELD_WAV_BODY ? wav(300) : body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("opensubtitles.base.url", host + "/os/"); // OpenSubtitles on this machine (more answers /os/)
        return server;
    }

    /** Splash -> onboarding -> Xtream codes -> the films screen the onboarding opens. */
    static ActivityController<FilmsActivity> films() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        System.setProperty("wave.functions.url", host + "/functions/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = started(splash, 2000);
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().get();
        idle(500);
        intro.findViewById(com.github.appintro.R.id.next).performClick();
        idle(500);
        ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
        slide.idMethodCard.performClick();
        idle(300);
        slide.serverInput.setText(host);
        slide.usernameInput.setText("vera");
        slide.passwordInput.setText("moss");
        slide.xtreamLoadButton.performClick();
        Intent films = null;
        for (int i = 0; i < 3000 && films == null; i++) {
            idle(100);
            Thread.sleep(10);
            OnboardingEnd.dialogs();
            Intent s = shadowOf(intro).getNextStartedActivity();
            if (s != null && s.getComponent() != null && s.getComponent().getClassName().equals(FilmsActivity.class.getName())) films = s;
        }
        LiveEpgHomeTest.splashFollowUpEnds(splash);
        return Robolectric.buildActivity(FilmsActivity.class, films).setup();
    }

    /** The films menu's Settings, Preferences' premium row behind the paywall's trial, then back on the films screen. */
    static void preference(ActivityController<FilmsActivity> screen, int row) throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.openSettings(screen.get(), screen.get().findViewById(R.id.menuSettingsClickable));
        flow.premiumRow(row);
        flow.settingsController.pause().stop().destroy();
        screen.pause().resume();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } // real time for the background loads
    }

    /** Waits (up to tenths x 100 ms) for the next activity a started. */
    static Intent started(Activity a, int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            idle(100);
            Thread.sleep(10);
        }
        return null;
    }

    /** The shown text view holding text, or null. */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits (up to tenths x 100 ms) for a shown view with text under root, and gives its clickable parent. */
    static View waitFor(View root, String text, int tenths) throws Exception {
        View v = null;
        for (int i = 0; i < tenths && v == null; i++) {
            idle(100);
            v = find(root, text);
            if (v == null) Thread.sleep(50); // real time for the background loads, which slow down under load
        }
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** The paywall's free 14-day trial, as the user takes it: free access, then the presentation's pages. */
    static void takeTrial(Activity from, Dialog paywall) throws Exception {
        shadowOf(from).clearNextStartedActivities();
        paywall.findViewById(R.id.btnFreeAccess).performClick();
        Intent trial = started(from, 30);
        ActivityController<com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity> page =
                Robolectric.buildActivity(com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity.class, trial).setup();
        for (int p = 0; p < 3; p++) {
            page.get().nextButton.performClick();
            idle(500);
        }
        page.pause().stop().destroy();
    }
}
