package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.OnboardingEnd;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Live home: Splash -> Xtream onboarding (two groups, an XMLTV guide around now) -> the guide and its menu, drawer and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveEpgHomeTest {
    static HttpServer server;
    static String host;
    static volatile boolean secondSportsChannel;
    /** Put before each M3U channel name (the guide's XMLTV ids stay). */
    static volatile String m3uNamePrefix = "";
    /** When set, the M3U also serves a series line of this name. */
    static volatile String m3uSeries;
    /** When set, the M3U also serves a film line of this name. */
    static volatile String m3uFilm;
    /** The guide's title of each programme on now, after the channel's name. */
    static volatile String onNow = " Live Now";
    /** The guide [openGuide] opened, to take it through its lifecycle (stopped under another screen, back). */
    static org.robolectric.android.controller.ActivityController<MainActivity2> homeController;
    /** While set, the provider holds its channel list until it opens (a slow update). */
    static volatile java.util.concurrent.CountDownLatch streamsHeld;
    /** While set, the live channel list is refused (404). */
    static volatile boolean liveStreamsDown;
    static final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    static void idle(int ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        Thread.sleep(20);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) idle(100); // real time: background loads slow down under load
    }

    /** The time the served guide is drawn around, set when the server starts: a guide served again (an update) keeps its programmes' times. */
    static volatile long guideNow;
    /** When set, openGuide hands it the onboarding screen as its content summary shows (before its OK). */
    static volatile java.util.function.Consumer<AppIntroActivity> atSummary;
    /** When set, openGuide's onboarding goes from the welcome screen to the playlist's load by these steps (a TV remote's keys). */
    static volatile Steps byRemote;
    interface Steps { void keys(AppIntroActivity intro) throws Exception; }

    /** Three programmes a channel, the middle one on now, each with its description and image. */
    static String xmltv() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long h = 3600_000L, now = guideNow;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        String[][] ch = {{"aurora.news", "Aurora"}, {"glacier.s1", "Glacier"}};
        for (String[] c : ch) b.append("<channel id=\"").append(c[0]).append("\"><display-name>").append(c[1]).append("</display-name></channel>\n");
        for (String[] c : ch) for (int i = -1; i <= 1; i++)
            b.append("<programme start=\"").append(f.format(new Date(i == 0 ? LiveGuide.sinceMidnight(now - h / 2) : now - h / 2 + i * h))).append("\" stop=\"").append(f.format(new Date(now + h / 2 + i * h)))
             .append("\" channel=\"").append(c[0]).append("\"><title>").append(c[1]).append(i == 0 ? onNow : i < 0 ? " Earlier" : " Later")
             .append("</title><desc>Told on ").append(c[0]).append(", part ").append(i + 2).append("</desc><icon src=\"").append(host).append("/icon/").append(c[0]).append(i + 2).append(".png\"/></programme>\n");
        return b.append("</tv>\n").toString();
    }

    static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        guideNow = System.currentTimeMillis();
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            java.util.concurrent.CountDownLatch held = streamsHeld;
            if (held != null && q.contains("action=get_live_streams")) try { held.await(60, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { }
            String path = ex.getRequestURI().getPath();
            String body;
            requests.add(path);
            if (path.endsWith("/xmltv.php") || path.endsWith(".xml")) body = xmltv();
            else if (path.endsWith(".m3u")) body = "#EXTM3U\n" + m3uEntry(101, "aurora.news", "Nordic News", "Aurora News 24") + m3uEntry(102, "fjord.wx", "Nordic News", "Fjord Weather")
                    + m3uEntry(201, "glacier.s1", "Alpine Sports", "Glacier Sport 1")
                    + (m3uSeries == null ? "" : "#EXTINF:-1 group-title=\"Series\"," + m3uSeries + "\n" + host + "/series/joe/pw/1001.mp4\n")
                    + (m3uFilm == null ? "" : "#EXTINF:-1 group-title=\"Films\"," + m3uFilm + "\n" + host + "/movie/joe/pw/901.mp4\n");
            else if (!path.endsWith("/player_api.php") || !q.contains("username=joe&password=pw")) body = "";
            else if (q.contains("action=get_live_categories")) body = "[{\"category_id\":\"10\",\"category_name\":\"Nordic News\"},{\"category_id\":\"20\",\"category_name\":\"Alpine Sports\"}]";
            else if (q.contains("action=get_live_streams")) body = liveStreamsDown ? "" : "["
                    + "{\"num\":1,\"name\":\"Aurora News 24\",\"stream_id\":101,\"category_id\":\"10\",\"epg_channel_id\":\"aurora.news\"},"
                    + "{\"num\":2,\"name\":\"Fjord Weather\",\"stream_id\":102,\"category_id\":\"10\",\"epg_channel_id\":\"fjord.wx\"},"
                    + "{\"num\":3,\"name\":\"Glacier Sport 1\",\"stream_id\":201,\"category_id\":\"20\",\"epg_channel_id\":\"glacier.s1\"}"
                    + (secondSportsChannel ? ",{\"num\":4,\"name\":\"Summit Racing\",\"stream_id\":202,\"category_id\":\"20\"}]" : "]");
            else if (q.contains("action=get_series_categories")) body = "[{\"category_id\":\"30\",\"category_name\":\"Dramas\"}]";
            else if (q.contains("action=get_series")) body = "[{\"num\":1,\"name\":\"Show One\",\"series_id\":31,\"category_id\":\"30\"}]";
            else if (q.contains("action=")) body = "[]";
            else body = "{\"user_info\":{\"username\":\"joe\",\"password\":\"pw\",\"auth\":1,\"status\":\"Active\",\"exp_date\":\"1999999999\"},\"server_info\":{\"url\":\"127.0.0.1\",\"port\":\"" + server.getAddress().getPort() + "\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("wave.functions.url", host + "/");
    }

    static String m3uEntry(int id, String tvgId, String group, String name) {
        return "#EXTINF:-1 xui-id=\"" + id + "\" tvg-id=\"" + tvgId + "\" group-title=\"" + group + "\"," + m3uNamePrefix + name + "\n" + host + "/live/joe/pw/" + id + ".ts\n";
    }

    static MainActivity2 openGuide() throws Exception {
        return openGuide(false);
    }

    /** Splash -> onboarding with Xtream codes (or the same channels as an M3U URL with the XMLTV guide's URL) -> the guide the onboarding opens, showing Aurora's programme now. */
    static MainActivity2 openGuide(boolean m3u) throws Exception {
        boolean[] imported = {false};
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(android.content.Context c, Intent i) { imported[0] = true; }
        }, new android.content.IntentFilter(Constants.ACTION_EPG_UPDATED));
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        serve();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) { idle(100); next = shadowOf(splash).getNextStartedActivity(); }
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().windowFocusChanged(true).get(); // the window the keys reach
        idle(500);
        if (byRemote != null) byRemote.keys(intro); // in place of the clicks below
        else {
            intro.findViewById(com.github.appintro.R.id.next).performClick();
            idle(300);
            ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
            if (m3u) {
                slide.urlMethodCard.performClick();
                idle(300);
                slide.urlInput.setText(host + "/list.m3u");
                slide.urlEpgInput.setText(host + "/guide.xml");
                slide.urlLoadButton.performClick();
            } else {
                slide.idMethodCard.performClick();
                idle(300);
                slide.serverInput.setText(host);
                slide.usernameInput.setText("joe");
                slide.passwordInput.setText("pw");
                slide.xtreamLoadButton.performClick();
            }
        }
        Intent main = null;
        for (int i = 0; i < 1500 && main == null; i++) {
            idle(100);
            Dialog summary = ShadowDialog.getLatestDialog();
            if (atSummary != null && summary != null && summary.isShowing() && summary.findViewById(R.id.btnSummaryOk) != null) atSummary.accept(intro);
            OnboardingEnd.dialogs();
            for (Intent s; (s = shadowOf(intro).getNextStartedActivity()) != null; ) if (s.getComponent().getClassName().endsWith("MainActivity2")) main = s;
        }
        assertNotNull("the onboarding did not open the guide", main);
        homeController = Robolectric.buildActivity(MainActivity2.class, main).setup().windowFocusChanged(true);
        MainActivity2 home = homeController.get();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The onboarding's guide import ends after the guide shows (ACTION_EPG_UPDATED, which reloads the guide): the user
        // acts on the loaded guide.
        waitFor(() -> imported[0] && guide(home).programScheduler.getCurrentProgram("101") != null);
        // Its reload (the rows, then their programmes) puts the focus on the first row when the guide had it.
        waitFor(() -> guide(home).channelLoadJob.isCompleted() && guide(home).dataState == app.epg.LoadState2.READY);
        splashFollowUpEnds(splash);
        home.getWindow().getDecorView().requestLayout();
        idle(300);
        historyAfter10s();
        return home;
    }

    /**
     * Waits for Splash's follow-up (a second after it starts, on its single-thread executor: the auto-update schedule, whose
     * per-playlist part runs on a thread of its own). Left running past a short test, it opened the next test's database and
     * session with this test's context: the next onboarding's playlist went into this test's database, beside playlist 1.
     */
    static void splashFollowUpEnds(SplashActivity splash) throws Exception {
        splash.executor.submit(() -> { }).get(); // behind the follow-up, which queues its steps when its second is up
        splash.executor.submit(() -> { }).get(); // behind those steps
        for (Thread t : Thread.getAllStackTraces().keySet()) if ("auto-update-multi".equals(t.getName())) t.join(30000);
    }

    /** The history's delay ("add to history after", 1 min unset) at 10 s: the tests' watch(10_500) puts a channel in the history. */
    static void historyAfter10s() {
        RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0).edit().putLong("history_watch_threshold_ms", 10_000L).commit();
    }

    /** The app started again (its guide destroyed before): Splash -> the films screen -> its menu's Chaînes -> the guide ([homeController]). */
    static MainActivity2 startAgain() throws Exception {
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class, SettingsFlow.splash()).setup().get();
        idle(2000);
        films.findViewById(R.id.menuChainesClickable).performClick();
        homeController = Robolectric.buildActivity(MainActivity2.class, SettingsFlow.next(films, 3000)).setup().windowFocusChanged(true);
        return homeController.get();
    }

    /**
     * Robolectric draws no frames, so a drawer opened with its slide never settles: while [home] lives, a frame callback calls
     * the guide's DrawerLayout.computeScroll as a device's draw pass does.
     */
    static void drawFrames(MainActivity2 home) {
        android.view.Choreographer.FrameCallback[] frame = {null};
        frame[0] = time -> {
            EpgFragment guide = guide(home);
            if (guide != null && guide.drawerLayout != null) guide.drawerLayout.computeScroll();
            if (!home.isDestroyed()) android.view.Choreographer.getInstance().postFrameCallbackDelayed(frame[0], 16);
        };
        android.view.Choreographer.getInstance().postFrameCallback(frame[0]);
    }

    static EpgFragment guide(MainActivity2 home) {
        return (EpgFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A key of the remote, through the window as the system hands it. */
    static void key(Activity a, int code) throws Exception {
        key(a.getWindow().getDecorView(), code, 0);
    }

    /** A key through the window of [view] (a popup's too, which the window manager gives the focus), held [holdMs] (a long press). */
    static void key(View view, int code, int holdMs) throws Exception {
        Object root = view.getRootView().getParent();
        if (!view.hasWindowFocus()) ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(root)).callWindowFocusChanged(true);
        java.lang.reflect.Method press = root.getClass().getMethod("dispatchInputEvent", android.view.InputEvent.class);
        press.invoke(root, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(holdMs);
        press.invoke(root, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(300);
    }

    static View findText(View v, String t) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(t)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = findText(((ViewGroup) v).getChildAt(i), t); if (f != null) return f; }
        return null;
    }

    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static void stopServerNow() {
        if (server != null) server.stop(0);
        server = null;
    }

    @After
    public void stopServer() throws Exception {
        stopServerNow();
        secondSportsChannel = false;
        m3uNamePrefix = "";
        m3uSeries = null;
        m3uFilm = null;
        onNow = " Live Now";
        atSummary = null;
        byRemote = null;
        // A trial, the session, the database and the update repository (on this test's preferences) live in
        // process-wide singletons: the next test starts unpaid, with its own. The repository's update receiver
        // stays in the process-wide LocalBroadcastManager: a new one, or the next test's update completes in
        // this test's repository too, which empties GroupCountCache after the guide's refresh (drawer count 0).
        app.session.SubscriptionManager.instance = null;
        // The search index holds the database too: left, its executor reopens the closed file beside the next test's ("database is locked").
        app.util.SearchIndexManager index = app.util.SearchIndexManager.instance;
        if (index != null) { index.indexExecutor.shutdownNow(); index.indexExecutor.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS); }
        app.util.SearchIndexManager.instance = null;
        // The session managers hold the database as well. A late task of this test (an update's count refresh) that makes one
        // again before the close hands the closed database to the next test ("Database is closed"), and one made after it opens
        // this test's file again: the database closes first, and both go again until no late task has made them anew.
        java.lang.reflect.Field database = AppDatabase.class.getDeclaredField("instance"), session = com.albevo.wave_iptv.managers.SessionManager.class.getDeclaredField("instance");
        database.setAccessible(true);
        session.setAccessible(true);
        int rounds = 0;
        do {
            AppDatabase.closeDatabase();
            app.session.SessionManager.instance = null;
            session.set(null, null);
            Thread.sleep(200);
        } while (++rounds < 50 && (database.get(null) != null || app.session.SessionManager.instance != null || session.get(null) != null));
        for (String[] owner : new String[][] {{"com.albevo.wave_iptv.managers.SubscriptionManager", "INSTANCE"}, {"app.update2.UpdateRepository", "instance"},
                {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"}}) {
            java.lang.reflect.Field field = Class.forName(owner[0]).getDeclaredField(owner[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The guide's caches are process-wide too, keyed by user and playlist, which each test's new database numbers 1 and 1
        // again: they would hand the next test this one's session and last group, group counts and programmes.
        app.epg.ChannelCache.INSTANCE.clear();
        app.epg.GroupCountCache.INSTANCE.clear();
        app.epg.EpgCache.INSTANCE.clearCaches();
        java.lang.reflect.Field programmes = app.epg.EpgCache.class.getDeclaredField("epgCache");
        programmes.setAccessible(true);
        ((android.util.LruCache<?, ?>) programmes.get(app.epg.EpgCache.INSTANCE)).evictAll();
    }

    @Test
    public void onboardingFillsTheGuideWithEachChannelsProgrammeNow() throws Exception {
        MainActivity2 home = openGuide();
        assertNotNull("the channel is not in the guide", findText(home.getWindow().getDecorView(), "Aurora News 24"));
        assertEquals("Aurora Live Now", guide(home).programScheduler.getCurrentProgram("101").getDisplayTitle());
        // Glacier Sport 1 is in the other group: the guide has no programme of it on screen.
        assertNull(guide(home).programScheduler.getCurrentProgram("201"));
    }

    /**
     * M3U onboarding with its XMLTV guide, whose download has finished before the UI thread hands it on (the summary's OK
     * starts it; the onboarding's executor returns only once its task is done): the guide's programmes are stored and shown.
     */
    @Test
    public void theOnboardingsGuideDownloadedBeforeItsHandlerIsAttachedIsStored() throws Exception {
        atSummary = intro -> intro.executor = new java.util.concurrent.ThreadPoolExecutor(0, 4, 1, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue<>()) {
            @Override public void execute(Runnable task) {
                java.util.concurrent.FutureTask<Void> done = new java.util.concurrent.FutureTask<>(task, null);
                super.execute(done);
                try { done.get(); } catch (Exception e) { throw new RuntimeException(e); }
            }
        };
        MainActivity2 home = openGuide(true);
        AppDatabase db = AppDatabase.getInstance(home);
        assertTrue("the onboarding's guide is not stored", LiveGuide.off(() -> db.epgDao().findByChannel(1, "aurora.news").stream().anyMatch(e -> "Aurora Live Now".equals(e.getTitle()))));
    }

    /**
     * A TV remote alone (no touchscreen): OK on Next, then the method cards' column from the QR card down to the M3U link card,
     * RIGHT into its form; Load with the URL empty shows its error, and the typed URLs load the playlist into the guide.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi-notouch-nokeys-dpad")
    public void theM3uLinkCardLoadsAPlaylistByTheRemoteAlone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        byRemote = intro -> {
            ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
            View decor = intro.getWindow().getDecorView();
            for (int k : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN}) key(intro, k);
            assertEquals("the M3U link card has not the focus", slide.urlMethodCard, decor.findFocus());
            for (int k : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) key(intro, k);
            assertEquals("Please enter a URL", String.valueOf(((com.google.android.material.textfield.TextInputLayout) slide.urlInput.getParent().getParent()).getError()));
            key(intro, KeyEvent.KEYCODE_DPAD_UP);
            key(intro, KeyEvent.KEYCODE_DPAD_UP);
            ((TextView) decor.findFocus()).append(host + "/list.m3u"); // typed into the focused field, the cursor after it
            key(intro, KeyEvent.KEYCODE_DPAD_DOWN);
            ((TextView) decor.findFocus()).append(host + "/guide.xml");
            key(intro, KeyEvent.KEYCODE_DPAD_DOWN);
            key(intro, KeyEvent.KEYCODE_DPAD_CENTER);
        };
        MainActivity2 home = openGuide(true);
        assertNotNull("the channel is not in the guide", findText(home.getWindow().getDecorView(), "Aurora News 24"));
    }

    /** D-pad to Aurora's programme on now: the guide's detail panel shows its served description and its time. */
    @Test
    public void theFocusedProgrammesDescriptionShowsInTheDetailPanel() throws Exception {
        MainActivity2 home = openGuide();
        ProgramGuideItemView cell = (ProgramGuideItemView) WatchChannelTest.toNow(home);
        assertEquals("Aurora Live Now", cell.getSchedule().getDisplayTitle());
        View panel = guide(home).requireView();
        assertNotNull("the panel does not show the programme's description", findText(panel.findViewById(R.id.programguide_detail_description), "Told on aurora.news, part 2"));
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        assertEquals(hm.format(new Date(cell.getSchedule().getStartsAtMillis())) + " - " + hm.format(new Date(cell.getSchedule().getEndsAtMillis())),
                ((TextView) panel.findViewById(R.id.programguide_detail_metadata)).getText().toString());
    }

    @Test
    public void leftOpensTheMenuWhoseEntriesOpenTheirScreens() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("LEFT did not open the menu", guide.isMenuVisible && guide.integratedMenuContainer.isShown());
        View root = guide.requireView();
        assertTrue(root.findViewById(R.id.menuSettingsClickable).performClick());
        assertEquals(SettingsActivity.class.getName(), started(home));
        root.findViewById(R.id.menuFilmsClickable).performClick();
        String[] films = {null};
        waitFor(() -> (films[0] = started(home)) != null);
        assertEquals(FilmsActivity.class.getName(), films[0]);
        root.findViewById(R.id.menuSeriesClickable).performClick();
        Intent[] series = {null};
        waitFor(() -> (series[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals("series", series[0].getStringExtra("initialContentType"));
        // The hub is premium: an unpaid user gets the paywall, not the hub.
        root.findViewById(R.id.menuZalriRixClickable).performClick();
        idle(300);
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue("no paywall", paywall != null && paywall.isShowing());
        assertNull(guide.getChildFragmentManager().findFragmentByTag("zalvolin"));
    }

    /** A click on a group row of the drawer shows that group's rows; the app started again, its guide shows that group. */
    @Test
    public void theGroupDrawerSwitchesTheGuidesGroupAndTheGuideReopensOnIt() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        drawFrames(home);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        waitFor(() -> guide.drawerLayout.isDrawerOpen(guide.drawer));
        assertTrue("LEFT on the menu did not open the group drawer", guide.drawerLayout.isDrawerOpen(guide.drawer));
        View sports = findText(guide.recyclerViewChannelGroups, "Alpine Sports");
        assertNotNull("the drawer does not list the groups", sports);
        assertEquals("the group's channel count", "1", drawerCount(guide, "Alpine Sports"));
        while (!sports.hasOnClickListeners()) sports = (View) sports.getParent();
        sports.performClick();
        waitFor(() -> findText(home.getWindow().getDecorView(), "Glacier Sport 1") != null && guide.programScheduler.getCurrentProgram("201") != null);
        assertEquals("Glacier Live Now", guide.programScheduler.getCurrentProgram("201").getDisplayTitle());
        assertNull(findText(guide.programRecycler, "Aurora News 24"));
        homeController.pause().stop().destroy();
        EpgFragment again = guide(startAgain());
        waitFor(() -> again.programScheduler.getCurrentProgram("201") != null || again.programScheduler.getCurrentProgram("101") != null);
        assertEquals("the guide started again is not on the group chosen before", "Alpine Sports", again.currentGroupName);
        assertNotNull(findText(again.programRecycler, "Glacier Sport 1"));
    }

    /**
     * By the remote alone: the rows -> LEFT (the menu) -> LEFT (the drawer, its row of the group on show focused) -> DOWN -> OK:
     * Alpine Sports' rows, the focus on them, the drawer closed; the drawer's count refresh landing after its row took the
     * focus keeps it there.
     */
    @Test
    public void aGroupChosenByDpadShowsItsRowsWithTheDrawerClosed() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        drawFrames(home);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        idle(1000); // the drawer's slide
        assertNotNull("the drawer's row of the group on show has not the focus", findText(guide.recyclerViewChannelGroups.getFocusedChild(), "Nordic News"));
        boolean[] redrawn = {false};
        guide.channelGroupAdapter.registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { redrawn[0] = true; }
            @Override public void onItemRangeChanged(int start, int count) { redrawn[0] = true; }
        });
        guide.refreshGroupCounts(); // the counts the drawer's opening refreshes, landing after its row took the focus
        waitFor(() -> redrawn[0]);
        idle(500);
        assertNotNull("the count refresh took the focus from the drawer's row", findText(guide.recyclerViewChannelGroups.getFocusedChild(), "Nordic News"));
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> guide.programScheduler.getCurrentProgram("201") != null && guide.programRecycler.hasFocus());
        assertTrue("the guide's rows have not the focus", guide.programRecycler.hasFocus());
        assertFalse("the drawer is still open", guide.drawerLayout.isDrawerVisible(guide.drawer));
        assertNotNull(findText(guide.programRecycler, "Glacier Sport 1"));
        assertNull(findText(guide.programRecycler, "Aurora News 24"));
    }

    @Test
    public void redListsTheFavouritesBehindTheTrial() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        LiveGuide.longPress(home, "102", null);
        LiveGuide.choose(home, home.getString(R.string.tooltip_add_favorite));
        // RED shows the favourites unless the remote mapping says otherwise; unpaid, it gets the paywall as the menu's entry does.
        key(home, KeyEvent.KEYCODE_PROG_RED);
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue("no paywall", paywall != null && paywall.isShowing() && paywall.findViewById(R.id.tvPaywallTitle) != null);
        assertNotEquals(EpgFragment.FAVORITES_GROUP_ID, guide.selectedGroupId);
        startTrial(home, paywall);
        key(home, KeyEvent.KEYCODE_PROG_RED);
        waitFor(() -> guide.displayedChannels.size() == 1);
        assertEquals(EpgFragment.FAVORITES_GROUP_ID, guide.selectedGroupId);
        assertEquals("102", ((ProgramGuideChannel) guide.displayedChannels.get(0)).getId());
        assertEquals(1, guide.displayedChannels.size());
        assertNotNull(findText(guide.programRecycler, "Fjord Weather"));
    }

    /**
     * OK on the toggle ("Grid"): the grid shows the group's channels, Aurora's with its programme on now; UP from a top-row card
     * and OK on "EPG" bring the guide's rows back in sight; a guide reopened with the mode left on the grid shows the grid.
     */
    @Test
    public void theGridViewShowsTheGroupsChannelsAndTheToggleReturnsToTheGuide() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        for (int i = 0; i < 3 && !guide.toggleViewButton.isFocused(); i++) key(home, KeyEvent.KEYCODE_DPAD_UP);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        assertGrid(guide);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT); // Fjord Weather's card, beside Aurora's
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        assertTrue("the guide's rows are not back in sight", guide.programRecycler.isShown() && guide.programRecycler.getAlpha() == 1f && !guide.channelRecycler.isShown());
        assertNotNull(findText(guide.programRecycler, "Aurora News 24")); // its row (late in the day the view stops flush with midnight, before the cell on now)
        waitFor(() -> !guide.isLoading); // the guide's reload on its return (EpgFragmentTask 14) ends: the toggle takes OK again
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        homeController.pause().stop().destroy();
        homeController = Robolectric.buildActivity(MainActivity2.class, homeController.getIntent()).setup().windowFocusChanged(true);
        EpgFragment reopened = guide(homeController.get());
        waitFor(() -> card(reopened, "Aurora News 24") != null);
        assertGrid(reopened);
    }

    /** The grid on show in place of the guide's rows: Aurora's card with its programme on now, and Fjord Weather's. */
    static void assertGrid(EpgFragment guide) {
        assertTrue("the grid is not on show in place of the guide", guide.channelRecycler.isShown() && !guide.programRecycler.isShown());
        View aurora = card(guide, "Aurora News 24");
        assertNotNull("the grid has no card of Aurora News 24", aurora);
        assertEquals("Aurora Live Now", ((TextView) aurora.findViewById(R.id.program_title)).getText().toString());
        assertNotNull(card(guide, "Fjord Weather"));
    }

    /** The grid's card of [channel]. */
    static View card(EpgFragment guide, String channel) {
        for (int i = 0; i < guide.channelRecycler.getChildCount(); i++) if (findText(guide.channelRecycler.getChildAt(i), channel) != null) return guide.channelRecycler.getChildAt(i);
        return null;
    }

    /** A grid card's long press -> the options' details -> Watch: the player plays the card's channel. */
    @Test
    public void aGridCardsDetailsWatchPlaysItsChannel() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        guide.toggleViewButton.performClick();
        idle(500);
        View aurora = card(guide, "Aurora News 24");
        assertNotNull("the grid has no card of Aurora News 24", aurora);
        aurora.performLongClick();
        waitFor(() -> guide.popupWindow != null);
        LiveGuide.choose(home, home.getString(R.string.ui_afficher_les_details));
        guide.getChildFragmentManager().findFragmentByTag("ProgramDetailsDialog").requireView().findViewById(R.id.btnWatchProgram).performClick();
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(host + "/live/joe/pw/101.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /**
     * The menu's "My TV hub" by the remote, behind the trial (M3U with its guide): the favourites made from the cells' options
     * each play their own stream on OK, Aurora watched past the history's delay is under "Recently watched", a cancelled
     * reminder and a removed favourite leave the hub at once, Fjord watched full screen from its card zaps through its group
     * (CHANNEL_UP/DOWN), is stored under its channel id and shows under "Recently watched", BACK returns to the guide's rows,
     * which keep the focus through the hidden hub's refresh (DOWN moves, OK plays), and "Favoris" from the menu while the hub
     * shows puts the guide back with the favourites' rows. In a zone whose local
     * time is between 04:00 and 20:00, so that the reminder's programme, the next one, is on the guide's day.
     */
    @Test
    public void theTvHubPlaysItsFavouritesShowsTheHistoryAndBackReturnsToTheGuide() throws Exception {
        TimeZone zone = WatchChannelTest.westOfUtc();
        try {
            MainActivity2 home = openGuide(true);
            EpgFragment guide = guide(home);
            WatchChannelTest.playAurora(home);
            LivePlayerOptionsTest.watch(10_500);
            WatchChannelTest.opened.pause().stop().destroy();
            WatchChannelTest.opened = null;
            Object[][] cells = {{"101", "Aurora Live Now", R.string.tooltip_add_favorite}, {"102", null, R.string.tooltip_add_favorite}, {"101", "Aurora Later", R.string.ui_definir_un_rappel}};
            for (Object[] cell : cells) {
                LiveGuide.longPress(home, (String) cell[0], (String) cell[1]);
                LiveGuide.choose(home, home.getString((Integer) cell[2]));
            }
            View entry = guide.requireView().findViewById(R.id.menuZalriRixClickable);
            key(home, KeyEvent.KEYCODE_DPAD_LEFT);
            for (int i = 0; i < 8 && !entry.isFocused(); i++) key(home, KeyEvent.KEYCODE_DPAD_DOWN);
            key(home, KeyEvent.KEYCODE_DPAD_CENTER);
            startTrial(home, ShadowDialog.getLatestDialog());
            key(home, KeyEvent.KEYCODE_DPAD_CENTER);
            com.albevo.wave_iptv.zalvolin.ZalvoLinFragment hub = (com.albevo.wave_iptv.zalvolin.ZalvoLinFragment) guide.getChildFragmentManager().findFragmentByTag("zalvolin");
            View tabs = hub.requireView().findViewById(R.id.tabScrollZalvoLin);
            waitFor(() -> findText(tabs, "Favorites (2)") != null && hub.requireView().findFocus() != null);
            for (String stream : new String[] {"102", "101"}) { // the newest favourite first
                key(home, KeyEvent.KEYCODE_DPAD_CENTER);
                Intent play = shadowOf(home).getNextStartedActivity();
                assertEquals(host + "/live/joe/pw/" + stream + ".ts", play == null ? null : play.getStringExtra("videoUrl"));
                key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            key(home, KeyEvent.KEYCODE_DPAD_UP);
            key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertNotNull("Aurora is not under Recently watched", findText(tabs, "Recently watched (1)"));
            assertNotNull(findText(hub.requireView().findViewById(R.id.rvZalvoLinSections), "Aurora News 24"));
            key(home, KeyEvent.KEYCODE_DPAD_RIGHT); // Reminders
            key(home, KeyEvent.KEYCODE_DPAD_DOWN);
            home.getWindow().getDecorView().findFocus().performLongClick();
            android.widget.ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int cancel = 0;
            while (!home.getString(R.string.tv_my_wave_action_cancel_reminder).equals(String.valueOf(options.getAdapter().getItem(cancel)))) cancel++;
            options.performItemClick(options.getAdapter().getView(cancel, null, options), cancel, cancel);
            waitFor(() -> findText(tabs, "Reminders (0)") != null);
            assertNotNull("the cancelled reminder stays", findText(tabs, "Reminders (0)"));
            key(home, KeyEvent.KEYCODE_DPAD_UP);
            key(home, KeyEvent.KEYCODE_DPAD_LEFT);
            key(home, KeyEvent.KEYCODE_DPAD_LEFT); // Favorites
            key(home, KeyEvent.KEYCODE_DPAD_DOWN);
            key(home, KeyEvent.KEYCODE_DPAD_RIGHT); // Aurora
            idle(5000); // past the hub's own refresh, 5 s after its start
            home.getWindow().getDecorView().findFocus().performLongClick();
            waitFor(() -> guide.popupWindow != null);
            LiveGuide.choose(home, home.getString(R.string.tooltip_remove_favorite));
            waitFor(() -> findText(tabs, "Favorites (1)") != null);
            assertNotNull("the removed favourite stays", findText(tabs, "Favorites (1)"));
            key(home, KeyEvent.KEYCODE_DPAD_CENTER); // Fjord, watched full screen
            homeController.pause().stop();
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> full = Robolectric.buildActivity(VideoPlayerActivity_TV.class, shadowOf(home).getNextStartedActivity()).setup();
            LivePlayerOptionsTest.watch(10_500);
            key(full.get(), KeyEvent.KEYCODE_CHANNEL_UP); // Aurora, the other channel of Fjord's group, and back
            assertEquals(host + "/live/joe/pw/101.ts", LivePlayerOptionsTest.playing(full.get()));
            key(full.get(), KeyEvent.KEYCODE_CHANNEL_DOWN);
            assertEquals(host + "/live/joe/pw/102.ts", LivePlayerOptionsTest.playing(full.get()));
            full.pause().stop().destroy();
            homeController.restart().resume();
            assertEquals("Fjord's watch is not stored under its channel id", "1", stored("(SELECT count(*) FROM watch_history WHERE contentId = chaines_tv.id)", 102));
            key(home, KeyEvent.KEYCODE_DPAD_UP);
            key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
            waitFor(() -> findText(tabs, "Recently watched (2)") != null);
            assertNotNull("Fjord is not under Recently watched", findText(hub.requireView().findViewById(R.id.rvZalvoLinSections), "Fjord Weather"));
            key(home, KeyEvent.KEYCODE_BACK);
            idle(6000); // the hub's refresh, due 5 s after its resume, comes while the guide shows
            assertFalse("BACK left the hub on show", hub.requireView().isShown());
            View row = home.getWindow().getDecorView().findFocus();
            assertTrue("the guide's rows have not the focus", guide.programRecycler.hasFocus());
            key(home, KeyEvent.KEYCODE_DPAD_DOWN); // Aurora's row to Fjord's (no guide), UP back to Aurora's
            assertTrue("DOWN does not move along the rows", guide.programRecycler.hasFocus() && row != home.getWindow().getDecorView().findFocus());
            key(home, KeyEvent.KEYCODE_DPAD_UP);
            WatchChannelTest.toNow(home);
            key(home, KeyEvent.KEYCODE_DPAD_CENTER);
            Intent play = shadowOf(home).getNextStartedActivity();
            assertEquals(host + "/live/joe/pw/101.ts", play == null ? null : play.getStringExtra("videoUrl"));
            View favourites = guide.requireView().findViewById(R.id.menuFavorisClickableEpg);
            key(home, KeyEvent.KEYCODE_DPAD_LEFT); // the menu the hub was opened from closed with BACK: LEFT opens it again
            assertTrue("LEFT from the rows does not reach the menu", guide.integratedMenuContainer.hasFocus());
            for (int i = 0; i < 8 && !entry.isFocused(); i++) key(home, KeyEvent.KEYCODE_DPAD_DOWN);
            key(home, KeyEvent.KEYCODE_DPAD_CENTER); // the hub again, then its tabs, the menu and "Favoris"
            ViewGroup again = guide.requireView().findViewById(R.id.my_wave_container);
            waitFor(() -> again.isShown() && again.findFocus() != null);
            for (int i = 0; i < 3 && !again.findViewById(R.id.tabScrollZalvoLin).hasFocus(); i++) key(home, KeyEvent.KEYCODE_DPAD_UP);
            for (int i = 0; i < 6 && !guide.integratedMenuContainer.hasFocus(); i++) key(home, KeyEvent.KEYCODE_DPAD_LEFT);
            for (int i = 0; i < 8 && !favourites.isFocused(); i++) key(home, KeyEvent.KEYCODE_DPAD_DOWN);
            key(home, KeyEvent.KEYCODE_DPAD_CENTER);
            waitFor(() -> findText(guide.programRecycler, "Aurora News 24") == null);
            assertFalse("Favoris left the hub on show", again.isShown());
            assertNotNull("the favourites' rows do not show", findText(guide.programRecycler, "Fjord Weather"));
            assertNull("a channel out of the favourites shows", findText(guide.programRecycler, "Aurora News 24"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Behind the trial, by keys: long OK on Aurora's programme on now, "Afficher les détails": the dialog has the programme's
     * image served in the XMLTV guide; "Record program": the recording editor opens on Aurora and that programme; saved, it
     * shows under the hub's "Planned recordings". "Record program" on the hub's favourite card of Aurora opens the editor on
     * it too, with the card's programme image.
     */
    @Test
    public void recordProgramOnACellAndAHubCardOpensTheEditorAndTheRecordingShowsInTheHub() throws Exception {
        MainActivity2 home = openGuide(true);
        EpgFragment guide = guide(home);
        guide.requireView().findViewById(R.id.menuZalriRixClickable).performClick();
        idle(300);
        startTrial(home, ShadowDialog.getLatestDialog());
        LiveGuide.longPress(home, "101", "Aurora Live Now");
        LiveGuide.choose(home, home.getString(R.string.tooltip_add_favorite));
        WatchChannelTest.toNow(home);
        optionByKeys(home, guide, R.string.ui_afficher_les_details);
        androidx.fragment.app.DialogFragment details = (androidx.fragment.app.DialogFragment) guide.getChildFragmentManager().findFragmentByTag("ProgramDetailsDialog");
        assertEquals("the details have not the programme's image", host + "/icon/aurora.news2.png", details.requireArguments().getString("arg_program_icon_url"));
        key(details.requireDialog().getWindow().getDecorView(), KeyEvent.KEYCODE_BACK, 0);
        Intent started = optionByKeys(home, guide, R.string.tooltip_record_program);
        assertEquals(TvRecordingEditorActivity.class.getName(), started.getComponent().getClassName());
        TvRecordingEditorActivity editor = Robolectric.buildActivity(TvRecordingEditorActivity.class, started).setup().get();
        waitFor(() -> editor.getDraft() != null);
        assertEquals("Aurora News 24", editor.channelValueView.getText().toString());
        assertEquals("Aurora Live Now", editor.recordingTitleInput.getText().toString());
        editor.saveButton.performClick();
        waitFor(editor::isFinishing);
        View entry = guide.requireView().findViewById(R.id.menuZalriRixClickable);
        key(home, KeyEvent.KEYCODE_BACK); // the menu
        for (int i = 0; i < 8 && !entry.isFocused(); i++) key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        View hub = guide.getChildFragmentManager().findFragmentByTag("zalvolin").requireView();
        waitFor(() -> findText(hub, "Favorites (1)") != null && hub.findFocus() != null);
        started = optionByKeys(home, guide, R.string.tooltip_record_program); // on the favourite card
        assertEquals("Aurora News 24", started.getStringExtra("extra_channel_name"));
        assertEquals("Aurora Live Now", started.getStringExtra("extra_program_title"));
        assertEquals("the hub card has not the programme's image", host + "/icon/aurora.news2.png", started.getStringExtra("extra_program_icon_url"));
        assertEquals("the hub card has not the programme's text", "Told on aurora.news, part 2", started.getStringExtra("extra_program_description"));
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        for (int i = 0; i < 3; i++) key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(hub.findViewById(R.id.tabZalvoLinRecordingsPlanned).isFocused());
        assertNotNull("the saved recording is not in the hub", findText(hub.findViewById(R.id.rvZalvoLinSections), "Aurora Live Now"));
    }

    /** Long OK on the focused cell or card, DOWN to [option] in its options, OK: what that starts. */
    static Intent optionByKeys(MainActivity2 home, EpgFragment guide, int option) throws Exception {
        guide.popupWindow = null;
        key(home.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER, 700);
        waitFor(() -> guide.popupWindow != null); // the options are built off the main thread: slow under load
        View options = guide.popupWindow.getContentView();
        String label = home.getString(option);
        for (int i = 0; i < 10 && findText(options.findFocus(), label) == null; i++) key(options, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        key(options, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The paywall's free access, then the trial's three pages: the 14-day trial runs. */
    static void startTrial(Activity from, Dialog paywall) throws Exception {
        paywall.findViewById(R.id.btnFreeAccess).performClick();
        idle(300);
        PremiumTrialPresentationActivity trial = Robolectric.buildActivity(PremiumTrialPresentationActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        for (int page = 0; page < 3; page++) { trial.nextButton.performClick(); idle(300); }
    }

    /** The stored chaines_tv column [column] of channel [id]. */
    static String stored(String column, int id) throws Exception {
        return LiveGuide.off(() -> {
            try (android.database.Cursor c = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase()
                    .query("SELECT " + column + " FROM chaines_tv WHERE id = ?", new Object[]{id})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        });
    }

    @Test
    public void renamingAChannelFromTheTooltipRenamesItsRow() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        LiveGuide.longPress(home, "101", "Aurora Live Now");
        LiveGuide.choose(home, home.getString(R.string.btn_renommer));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.dialogInputEditText)).setText("Aurora Prime");
        rename.findViewById(android.R.id.button1).performClick();
        waitFor(() -> findText(guide.programRecycler, "Aurora Prime") != null);
        assertNotNull("the row keeps its old name", findText(guide.programRecycler, "Aurora Prime"));
        assertEquals("Aurora Prime", stored("customName", 101));
    }

    @Test
    public void hidingAChannelFromTheTooltipTakesItsRowAway() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        LiveGuide.longPress(home, "102", null);
        LiveGuide.choose(home, home.getString(R.string.tooltip_hide_channel));
        waitFor(() -> findText(guide.programRecycler, "Fjord Weather") == null);
        assertNull("the hidden channel is still on screen", findText(guide.programRecycler, "Fjord Weather"));
        assertEquals("1", stored("isHidden", 102));
        assertNotNull(findText(guide.programRecycler, "Aurora News 24"));
    }

    /**
     * Settings -> playlist settings -> update the channels only, once the page's button is enabled ([beforePress] runs just
     * before the press); back to the guide while it runs, the running update service gets the request.
     */
    static org.robolectric.android.controller.ServiceController<UpdateService> updateChannelsFromSettings(Runnable beforePress) throws Exception {
        return updateFromSettings(null, true, page -> beforePress.run());
    }

    /** As [updateChannelsFromSettings], Settings opened from [guide]'s menu when given, the channels or the guide alone ticked ([beforePress] may tick more). */
    static org.robolectric.android.controller.ServiceController<UpdateService> updateFromSettings(MainActivity2 guide, boolean channels, java.util.function.Consumer<PlaylistSettingsFragment> beforePress) throws Exception {
        if (guide != null) guide(guide).getView().findViewById(R.id.menuSettingsClickable).performClick();
        android.app.Application application = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<UpdateService> updates = Robolectric.buildService(UpdateService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(new android.content.ComponentName(application, UpdateService.class), updates.get().onBind(null));
        org.robolectric.android.controller.ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, guide == null ? null : SettingsFlow.next(guide, 3000)).setup();
        if (guide != null) homeController.pause().stop();
        idle(100);
        settings.get().onNavigationItemSelected(settings.get().navView.getMenu().findItem(R.id.nav_playlist_settings));
        idle(100);
        PlaylistSettingsFragment page = (PlaylistSettingsFragment) settings.get().getSupportFragmentManager().findFragmentByTag("settings");
        page.autoUpdateFilmsCheckBox.setChecked(false);
        page.autoUpdateSeriesCheckBox.setChecked(false);
        page.autoUpdateEpgCheckBox.setChecked(!channels);
        page.autoUpdateChannelsCheckBox.setChecked(channels);
        waitFor(() -> page.updateContentButton.isEnabled());
        beforePress.accept(page);
        page.updateContentButton.performClick();
        Intent start = null;
        for (int i = 0; i < 500 && (start == null || !UpdateService.ACTION_UPDATE.equals(start.getAction())); i++) {
            idle(100);
            start = shadowOf(application).getNextStartedService();
        }
        settings.pause().stop().destroy();
        if (guide != null) homeController.restart().resume();
        updates.withIntent(start).startCommand(0, 1);
        return updates;
    }

    /** The channel count the drawer's row of [group] shows. */
    static String drawerCount(EpgFragment guide, String group) {
        View row = findText(guide.recyclerViewChannelGroups, group);
        while (row != null && row.findViewById(R.id.tvGroupCount) == null) row = (View) row.getParent();
        return row == null ? null : ((TextView) row.findViewById(R.id.tvGroupCount)).getText().toString();
    }

    @Test
    public void anUpdateRefreshesTheDrawersCounts() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        drawFrames(home);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        // The server gets a second sports channel; the user updates the channels from the settings.
        secondSportsChannel = true;
        // The onboarding's background guide import counts as a running update: the page disables the button until it ends,
        // and a request made before is taken as the running one (the channels are not fetched again).
        updateChannelsFromSettings(() -> { });
        waitFor(() -> "2".equals(drawerCount(guide, "Alpine Sports")));
        assertEquals("2", drawerCount(guide, "Alpine Sports"));
    }

    @Test
    public void leftAndBackFromTheRowsOpenTheMenu() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("the focused channel cell is not marked", home.getWindow().getDecorView().findFocus().isActivated());
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("LEFT from the channel column did not open the menu", guide.isMenuVisible && guide.hasMenuFocus());
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.getWindow().getDecorView().findFocus() instanceof ProgramGuideItemView);
        key(home, KeyEvent.KEYCODE_BACK);
        assertTrue("BACK in the rows did not open the menu", guide.isMenuVisible && guide.hasMenuFocus());
        assertFalse(home.isFinishing());
    }

    /** Behind the trial, with "exit without confirmation" off: BACK opens the menu, BACK closes it to its strip, a double BACK there asks to exit; leaving finishes the guide. */
    @Test
    public void backBackFromTheRowsAsksToExit() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        View root = guide.requireView();
        root.findViewById(R.id.menuZalriRixClickable).performClick();
        idle(300);
        startTrial(home, ShadowDialog.getLatestDialog());
        root.findViewById(R.id.menuSettingsClickable).performClick();
        android.app.Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(new android.content.ComponentName(application, UpdateService.class),
                Robolectric.buildService(UpdateService.class).create().get().onBind(null));
        org.robolectric.android.controller.ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        idle(300);
        settings.get().onNavigationItemSelected(settings.get().navView.getMenu().findItem(R.id.nav_preferences));
        idle(300);
        settings.get().getSupportFragmentManager().findFragmentByTag("preferences").requireView().findViewById(R.id.layoutExitWithoutConfirmation).performClick();
        settings.pause().stop().destroy();
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(guide.programRecycler.hasFocus());
        key(home, KeyEvent.KEYCODE_BACK);
        assertTrue("BACK in the rows did not open the menu", guide.isMenuVisible && guide.hasMenuFocus());
        key(home, KeyEvent.KEYCODE_BACK);
        assertTrue("BACK did not close the menu to its strip", !guide.isMenuVisible && guide.integratedMenuContainer.isShown() && guide.hasMenuFocus());
        assertNull(home.exitDialog);
        key(home, KeyEvent.KEYCODE_BACK);
        key(home, KeyEvent.KEYCODE_BACK);
        assertTrue("no exit prompt", home.exitDialog != null && home.exitDialog.isShowing());
        home.exitDialog.findViewById(R.id.btnConfirm).performClick();
        assertTrue(home.isFinishing());
    }

    /** The guide screen's channel rows, loaded as it loads them: a click on ITV plays ITV's stream. */
    @Test
    public void aChannelClickedInTheGuideScreenPlaysItsStream() throws Exception {
        LiveGuide.seed("http://127.0.0.1:9");
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ChaineTVEntity itv = LiveGuide.off(() -> db.chaineTVDao().listAll()).stream().filter(c -> c.channelId == 8).findFirst().get();
        EPGGuideActivity screen = Robolectric.buildActivity(EPGGuideActivity.class).get();
        screen.player = new androidx.media3.exoplayer.ExoPlayer.Builder(screen).build();
        app.epg.MultiViewAdapter rows = new app.epg.MultiViewAdapter(screen, java.util.List.of(itv), new java.util.HashMap<>(), program -> { });
        new app.epg.ClickDispatcher(rows, itv, 7).onClick(null);
        assertEquals("http://127.0.0.1:9/live/u/p/8.ts", screen.player.getCurrentMediaItem().localConfiguration.uri.toString());
        screen.player.release();
    }
}
