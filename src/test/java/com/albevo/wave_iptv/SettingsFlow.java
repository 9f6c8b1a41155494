/*
 * Builds the shared path for the settings tests: a local HTTP server that serves a generated M3U,
 * Splash and onboarding that load it, the films screen, and then Settings with its update service
 * bound. start() must run first, because it sets server, base and films. openSettings() sets
 * settings and settingsController, which page(), premiumRow(), trialFrom() and stop() use. The
 * static helpers advance Robolectric's main looper in small steps with short real sleeps, so
 * background threads in the app get time to post their results.
 */
package com.albevo.wave_iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.OnboardingEnd;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings tests' common path: Splash, the onboarding with an M3U of seven "FR| " channels in
 * four groups served from 127.0.0.1, the films screen, its Settings entry, and the paywall's
 * free 14-day trial.
 */
public final class SettingsFlow {
    /**
     * Set by start(); stop() shuts it down.
     */
    public HttpServer server;
    /**
     * Set after the server starts. The request handler reads it only when a request arrives, so
     * the M3U it serves holds the real port.
     */
    public String base;
    public FilmsActivity films;
    public SettingsActivity settings;
    /**
     * Set by openSettings(); trialFrom() pauses and resumes it, and stop() destroys it.
     */
    public ActivityController<SettingsActivity> settingsController;
    /** The update service Settings binds (Android hands it the start requests; Robolectric leaves that to the test). */
    public org.robolectric.android.controller.ServiceController<UpdateService> updates;

    /**
     * Runs the work on a fresh single thread and blocks until it returns. start() needs this
     * because Room rejects database queries on the main thread by default.
     */
    public static <T> T off(Callable<T> work) throws Exception { return Executors.newSingleThreadExecutor().submit(work).get(); }

    public static void idle(int ms) throws Exception {
        // Runs ms / 50 steps, each advancing the main looper 50 ms and sleeping 10 ms of real
        // time. For example, idle(500) advances 500 ms in 10 steps. Integer division drops any
        // remainder, so idle(30) does nothing.
        for (int i = 0; i < ms / 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(10); }
    }

    public static Intent next(Activity a, int ms) throws Exception {
        // Tries ms / 50 times, idling 50 ms between tries; next(a, 3000) makes up to 60 tries. It
        // returns null if the activity started nothing in that time.
        for (int i = 0; i < ms / 50; i++) {
            Intent n = shadowOf(a).getNextStartedActivity();
            if (n != null) return n;
            idle(50);
        }
        return null;
    }

    public static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    public static <T extends View> T find(View root, Class<T> c) {
        // Depth-first and pre-order: the root itself is checked first, then each child subtree in
        // order, and the first match is returned.
        if (c.isInstance(root)) return c.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) { T t = find(((ViewGroup) root).getChildAt(i), c); if (t != null) return t; }
        return null;
    }

    public static String texts(View v) {
        // A hidden view drops its whole subtree. Each TextView adds a space and then its text, so
        // a visible layout holding "A" and "B" gives " A B", and an empty TextView still adds one
        // space.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder(v instanceof android.widget.TextView ? " " + ((android.widget.TextView) v).getText() : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    public static void layout(RecyclerView r) throws Exception {
        // Robolectric gives a RecyclerView no size of its own; an exact 1000 by 2000 measure and
        // layout lets it create its rows, and the idle lets posted binding work run.
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 2000);
        idle(200);
    }

    public static String m3u(String base) {
        // Each entry holds a key, a display name and a group. The key forms both the tvg-id and
        // the /live/<key>.ts stream path.
        String[][] ch = {{"alpha", "Alpha Info", "Zebra News"}, {"bravo", "Bravo Journal", "Zebra News"}, {"charlie", "Charlie Sport", "Yak Sports"},
                {"delta", "Delta Foot", "Yak Sports"}, {"echo", "Echo Kids", "Xeno Kids"}, {"fox", "Foxtrot Toons", "Xeno Kids"}};
        StringBuilder s = new StringBuilder("#EXTM3U\n");
        // For the "alpha" entry this writes #EXTINF:-1 tvg-id="alpha.fr" tvg-name="FR| Alpha Info"
        // group-title="Zebra News",FR| Alpha Info, and then base + "/live/alpha.ts" on the next
        // line.
        for (String[] c : ch) s.append("#EXTINF:-1 tvg-id=\"").append(c[0]).append(".fr\" tvg-name=\"FR| ").append(c[1]).append("\" group-title=\"")
                .append(c[2]).append("\",FR| ").append(c[1]).append('\n').append(base).append("/live/").append(c[0]).append(".ts\n");
        s.append("#EXTINF:-1 tvg-id=\"kiosk.fr\" tvg-name=\"FR| Kiosk\" group-title=\"FR| Kiosk\",FR| Kiosk\n").append(base).append("/live/kiosk.ts\n");
        // One non-channel entry without a tvg-id, pointing at a /movie/ path, so the playlist also
        // holds a film in its own group.
        s.append("#EXTINF:-1 tvg-name=\"Toy Tale\" group-title=\"Kids Films\",Toy Tale\n").append(base).append("/movie/u/p/41.mp4\n");
        return s.toString();
    }

    /** Splash, onboarding with the M3U URL, then Splash again to the films screen. */
    public FilmsActivity start() throws Exception {
        // Calls setDelegate(null) before initialize, because initialize refuses to run twice in
        // one process. The synchronous executor runs queued work at once on the calling thread.
        Context app = RuntimeEnvironment.getApplication();
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Declaring the leanback feature makes the app take its TV paths.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // Port 0 lets the system pick a free port; base is built from the port it picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().toString();
            // Only paths beginning with /list.m3u get a body. Every other path, including the
            // functions URL set below, gets a 404 with no body.
            byte[] b = (p.startsWith("/list.m3u") ? m3u(base) : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body. HEAD requests get the status and headers only, and a
            // 200 for the M3U still reports no length on HEAD.
            ex.sendResponseHeaders(b.length == 0 ? 404 : 200, "HEAD".equals(ex.getRequestMethod()) || b.length == 0 ? -1 : b.length);
            if (!"HEAD".equals(ex.getRequestMethod()) && b.length > 0) ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the app's functions calls at this server, where every such path answers 404.
        System.setProperty("wave.functions.url", base + "/fn/");
        Intent n = splash();
        ActivityController<AppIntroActivity> ic = Robolectric.buildActivity(AppIntroActivity.class, n).setup();
        AppIntroActivity intro = ic.get();
        idle(500);
        intro.findViewById(com.github.appintro.R.id.next).performClick();
        idle(500);
        ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
        slide.urlMethodCard.performClick();
        idle(300);
        slide.urlInput.setText(base + "/list.m3u");
        slide.urlLoadButton.performClick();
        AppDatabase db = AppDatabase.getInstance(app);
        Intent after = null;
        // Waits up to 1500 rounds of 100 ms looper time. It stops once the onboarding has started
        // its next screen and at least six channels are stored. The count is read through off()
        // because it is a Room query.
        for (int i = 0; i < 1500; i++) {
            idle(100);
            OnboardingEnd.dialogs();
            if (after == null) after = shadowOf(intro).getNextStartedActivity();
            if (after != null && off(() -> db.chaineTVDao().getCount()) >= 6) break;
        }
        idle(1000);
        // The onboarding is torn down before a second Splash start, which now finds a stored
        // playlist and opens the films screen.
        ic.pause().stop().destroy();
        films = Robolectric.buildActivity(FilmsActivity.class, splash()).setup().get();
        idle(2000);
        return films;
    }

    /** A fresh Splash start; returns the screen it opens. */
    public static Intent splash() throws Exception {
        ActivityController<SplashActivity> sc = Robolectric.buildActivity(SplashActivity.class).setup();
        // Gives Splash up to 1200 tries (60000 / 50) to start its next screen. The result is null
        // if it started none.
        Intent n = next(sc.get(), 60000);
        sc.pause().stop().destroy();
        return n;
    }

    /** The films menu's Settings entry. */
    public SettingsActivity openSettings() throws Exception {
        // Uses the films screen from start(), so start() must have run first.
        return openSettings(films, films.findViewById(R.id.menuSettingsClickable));
    }

    /** The Settings entry [menu] of [from]'s menu. */
    public SettingsActivity openSettings(Activity from, View menu) throws Exception {
        menu.performClick();
        // Up to 60 tries for the Settings Intent the menu click started.
        Intent set = next(from, 3000);
        updates = Robolectric.buildService(UpdateService.class).create();
        // The service binder is registered before SettingsActivity is built, so the bind the
        // activity makes on setup gets this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), updates.get().onBind(null));
        settingsController = Robolectric.buildActivity(SettingsActivity.class, set).setup();
        settings = settingsController.get();
        idle(1500);
        return settings;
    }

    public androidx.fragment.app.Fragment page(int menuId, String tag) throws Exception {
        // Selects the drawer entry directly rather than clicking it. The fragment is then looked
        // up by tag, which is null if the tag does not match the page shown.
        settings.onNavigationItemSelected(settings.navView.getMenu().findItem(menuId));
        idle(1500);
        return settings.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The guide's (LiveEpgHomeTest.openGuide: Splash, onboarding) menu Settings entry; the guide stopped behind it. */
    public MainActivity2 openSettingsFromGuide() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide();
        // Opening Settings happens first; the guide is stopped after, as it would be behind a
        // screen on top of it.
        openSettings(home, LiveEpgHomeTest.guide(home).requireView().findViewById(R.id.menuSettingsClickable));
        LiveEpgHomeTest.homeController.pause().stop();
        return home;
    }

    /** Preferences' premium [row], its paywall's free trial, then the row again (its dialog or switch); the page. */
    public View premiumRow(int row) throws Exception {
        // The first click on a premium row opens the paywall, which trialFrom() reads as the
        // latest dialog.
        page(R.id.nav_preferences, "preferences").requireView().findViewById(row).performClick();
        idle(500);
        trialFrom(dialog());
        // The page is looked up again after the trial, and the view from the first lookup is not
        // reused.
        View page = page(R.id.nav_preferences, "preferences").requireView();
        page.findViewById(row).performClick();
        idle(500);
        return page;
    }

    /** The paywall's free access button, then the trial screen's pages to its start button. */
    public void trialFrom(Dialog paywall) throws Exception {
        paywall.findViewById(R.id.btnFreeAccess).performClick();
        idle(300);
        // Waits up to 40 tries for the trial screen Intent that the free access button started
        // from Settings.
        Intent trial = next(settings, 2000);
        ActivityController<PremiumTrialPresentationActivity> tc = Robolectric.buildActivity(PremiumTrialPresentationActivity.class, trial).setup();
        // Three clicks on the next button walk the trial screen's pages through to its start
        // action.
        for (int p = 0; p < 3; p++) { tc.get().nextButton.performClick(); idle(300); }
        tc.pause().stop().destroy();
        // Pausing and resuming Settings runs its onResume again, as returning from the trial
        // screen would on a device.
        settingsController.pause().resume();
        idle(800);
    }

    public void stop() {
        // Only Settings is destroyed, and only if openSettings() ran; server is used unchecked, so
        // start() must have run.
        if (settingsController != null) settingsController.pause().stop().destroy();
        server.stop(0);
    }
}
