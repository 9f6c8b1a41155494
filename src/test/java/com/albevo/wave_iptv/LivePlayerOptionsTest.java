/*
 * Drives the live TV player through Robolectric. It checks that the premium actions (navigator,
 * multi-screen, favourites, history, programme list) show the paywall to an unpaid user and open
 * after the free trial, and how channel keys, the info panel, catch-up seeking, settings and an
 * external player behave. Most tests start from openStoredChannel, which writes a user, an active
 * playlist, one group of channels 7 to 9 and a programme on a worker thread, makes that playlist
 * active in the session, and launches the player on channel 8. Keys go through press into the
 * window's root so focus moves as on a device, while watch and idle advance the wall clock and the
 * main looper. Tests that need real playback serve a silent WAV file from a local HTTP server, and
 * dropSingletons clears the shared instances after every test.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.epg.ChannelPlayLauncher;
import app.epg.EpgProgram;
import app.epg.ObraFenPopupState;
import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;

/** The live player's premium options, and playing a channel in a chosen external player. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LivePlayerOptionsTest {

    /**
     * Used where playback itself is not checked; the external-player test compares the launched
     * intent's data with this exact string.
     */
    private static final String URL = "http://127.0.0.1:9/live/user/pass/42.ts";

    /** The database, a trial and a history live in process-wide singletons: the next test starts unpaid, with no history. */
    @org.junit.After
    public void dropSingletons() throws Exception {
        // Closing drops the database instance, so the next test's getInstance call does not reuse
        // this test's one.
        AppDatabase.closeDatabase();
        app.session.SessionManager.instance = null;
        app.session.SubscriptionManager.instance = null;
        app.epg.ChannelHistoryManager.instance = null;
        // Unlike the three singletons above, this one is cleared by reflection: getDeclaredField
        // finds INSTANCE whatever its visibility, and setAccessible lets set write null into it.
        java.lang.reflect.Field subscriptions = com.albevo.wave_iptv.managers.SubscriptionManager.class.getDeclaredField("INSTANCE");
        subscriptions.setAccessible(true);
        subscriptions.set(null, null);
    }

    @Test
    public void navigatorAndMultiScreenShowThePaywallToUnpaidUsers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", URL).putExtra("channelName", "News");
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        // Hiding the controls first leaves the OK below something to show, which the isShown check
        // then proves.
        player.playerView.hideController();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)); // OK
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Runs what the key posted, so the controls are laid out before isShown is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
        assertTrue("OK shows no controls", controls.isShown());
        for (int action : new int[] {1, 3}) { // 1 channel navigator, 3 multi-screen
            // Each click must open a showing paywall. The dialog is dismissed and the looper
            // drained before the next action, so if the second action shows nothing,
            // getLatestDialog returns the dismissed first dialog and isShowing fails.
            controls.getChildAt(action).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull("no paywall for action " + action, dialog);
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.findViewById(R.id.tvPaywallTitle));
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both paywalls must have stopped the actions themselves, so neither the navigator nor
        // multi-screen is on.
        assertFalse("navigator opened", player.channelListVisible);
        assertFalse("multi-screen opened", player.multiScreenActive);
    }

    /** 20 s of 8 kHz mono 16-bit silence as a WAV file. */
    static ByteBuffer wav() {
        // 44 header bytes plus 20 s × 8000 samples × 2 bytes = 320 000 data bytes. allocate fills
        // the buffer with zeros, and zero 16-bit samples are silence, so only the header has to be
        // written.
        ByteBuffer wav = ByteBuffer.allocate(44 + 320_000).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields in order: the RIFF size 36 + 320 000 (the file minus the 8 bytes of
        // "RIFF" and this size), a 16-byte fmt chunk, format 1 (PCM), 1 channel, 8000 Hz, byte
        // rate 8000 × 2 = 16 000, block align 2, 16 bits per sample, then the data chunk of 320
        // 000 bytes. RIFF stores its numbers little-endian.
        wav.put("RIFF".getBytes()).putInt(36 + 320_000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(320_000);
        // The buffer comes back with its position at the end of the header. Callers use array()
        // and capacity(), which cover all 320 044 bytes whatever the position.
        return wav;
    }

    @Test
    public void dpadOnTheSeekBarSeeksTheCatchup() throws Exception {
        ByteBuffer wav = wav();
        // Port 0 lets the system choose a free port, which getAddress().getPort() reads back for
        // the stream URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole file is sent with its exact length for every request, whatever path was
            // asked for.
            exchange.sendResponseHeaders(200, wav.capacity());
            exchange.getResponseBody().write(wav.array());
            exchange.close();
        });
        server.start();
        try {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class).putExtra("channelName", "News")
                    .putExtra("videoUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/live/user/pass/42.ts");
            // The window is given focus before keys are sent through its root.
            VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().windowFocusChanged(true).get();
            // The programme runs from 90 to 60 minutes ago (1 800 000 ms is 30 minutes), so it
            // lies wholly in the past and plays as catch-up.
            long end = System.currentTimeMillis() - 3_600_000L;
            player.playCatchup(new EpgProgram("1", "Evening news", "", end - 1_800_000L, end, false), player.currentChannelEntity);
            player.player.pause(); // paused at the start, so only the seek moves the position
            // Polls for up to 60 s of wall time, advancing the looper 50 ms a round, until the
            // player knows the 20 s duration of the WAV.
            for (long t0 = System.currentTimeMillis(); player.player.getDuration() <= 0 && System.currentTimeMillis() - t0 < 60_000; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            player.playerView.hideController();
            // Taken once the stream has loaded and is paused, so the only later movement comes
            // from the scrub.
            long before = player.player.getCurrentPosition();
            Object root = player.getWindow().getDecorView().getParent(); // its input stages move the focus on D-pad keys
            // The root's class is looked up at run time, and getMethod finds its public
            // dispatchInputEvent.
            java.lang.reflect.Method press = root.getClass().getMethod("dispatchInputEvent", android.view.InputEvent.class);
            for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                    KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT}) { // OK, up to the seek bar, 3 x right
                press.invoke(root, new KeyEvent(KeyEvent.ACTION_DOWN, key));
                press.invoke(root, new KeyEvent(KeyEvent.ACTION_UP, key));
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After OK, UP and three RIGHTs the focus must sit on the seek bar; otherwise the
            // RIGHTs went elsewhere and the position checks would prove nothing.
            assertEquals(R.id.exo_progress, player.getWindow().getDecorView().findFocus().getId());
            assertEquals("0:00:03", player.positionView.getText().toString()); // the scrubbed position
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the bar ends the scrub and seeks
            // Three seconds were scrubbed, with 500 ms of slack: starting from a position of 0,
            // the player must reach at least 2 500.
            assertTrue("position " + player.player.getCurrentPosition(), player.player.getCurrentPosition() >= before + 2_500L);
        } finally {
            // Stops the server even when an assertion fails, so the next test does not find it
            // still running.
            server.stop(0);
        }
    }

    @Test
    public void chosenExternalPlayerGetsTheStream() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpgFragment fragment = new EpgFragment();
        // commitNow attaches the fragment to the host before the launcher below uses it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ComponentName external = new ComponentName("org.example.player", "org.example.player.PlayActivity");
        // Stored under the package and activity preference keys. The assertions below show the
        // launcher sends the stream to exactly this component.
        AppUtils.saveComponent(host, "pref_external_player_package", "pref_external_player_activity", external);
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.channelId = 42;
        channel.playlistId = 3L;
        channel.name = "News";
        // The popup state describes the same channel 42 on playlist 3 as the entity passed beside
        // it.
        ObraFenPopupState state = new ObraFenPopupState(channel, 3L, 42, 7L, "Info", false, false, Collections.emptyList(), null);
        new ChannelPlayLauncher(URL, fragment, null, 1L, state, channel, new View(host), "42").invoke();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URL, started.getDataString());
        assertEquals(external, started.getComponent());
        // A second started activity would mean the stream was also opened elsewhere; exactly one
        // launch is expected.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    /** Room refuses the main thread: data goes in on another one. */
    static <T> T off(java.util.concurrent.Callable<T> work) throws Exception {
        // get blocks until the callable finishes and returns its result. An exception thrown
        // inside comes back wrapped in an ExecutionException and fails the calling test.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    static void idle(int ms) throws Exception {
        // Advances the looper's clock by ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The 20 ms of wall time gives other threads a moment before the caller checks again.
        Thread.sleep(20);
    }

    /** Stays ms on the channel: the player times watching on the wall clock, its tasks on the looper's. */
    static void watch(int ms) throws Exception {
        // Sleeping first and then idling moves both clocks by ms; idling alone would leave the
        // wall clock that times the watch behind.
        Thread.sleep(ms);
        idle(ms);
    }

    static void press(android.app.Activity activity, int key) throws Exception {
        Object root = activity.getWindow().getDecorView().getParent(); // its input stages move the focus on D-pad keys
        // The root's class is found at run time, and getMethod reaches its public
        // dispatchInputEvent on it.
        java.lang.reflect.Method dispatch = root.getClass().getMethod("dispatchInputEvent", android.view.InputEvent.class);
        // A down and an up make one full press, the same pair dispatchKeyEvent gets in the first
        // test.
        dispatch.invoke(root, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        dispatch.invoke(root, new KeyEvent(KeyEvent.ACTION_UP, key));
        // Lets the work the key posted run before the caller checks the player.
        idle(100);
    }

    static String playing(VideoPlayerActivity_TV player) {
        androidx.media3.common.MediaItem item = player.player.getCurrentMediaItem(); // none while a stream is swapped
        // Returns an empty string rather than null while no item is set, so equality checks
        // against a URL fail and endsWith stays safe to call.
        return item == null ? "" : item.localConfiguration.uri.toString();
    }

    /**
     * The user's stored playlist (group "Sport": channels 7, 8 and 9, channel 8 with 5 days of
     * catch-up and a programme on air now), opened in the live player on channel 8 with the intent
     * the guide's play action (ChannelPlayLauncher) builds.
     */
    static VideoPlayerActivity_TV openStoredChannel(String host) throws Exception {
        LiveEpgHomeTest.historyAfter10s();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Each insert runs off the main thread, and the ids it returns are used as foreign keys in
        // the rows that follow.
        long userId = off(() -> db.userDao().insertUser(new com.albevo.wave_iptv.entity.UserEntity("Me", "profil1")));
        com.albevo.wave_iptv.entity.PlaylistEntity playlist = new com.albevo.wave_iptv.entity.PlaylistEntity();
        playlist.name = "Home";
        playlist.type = "xtream";
        playlist.userOwnerId = userId;
        playlist.isActive = true;
        long playlistId = off(() -> db.playlistDao().insertPlaylist(playlist));
        com.albevo.wave_iptv.entity.GroupEntity group = new com.albevo.wave_iptv.entity.GroupEntity();
        group.playlistId = playlistId;
        group.type = "LIVE";
        group.originalName = "Sport";
        group.categoryId = "1";
        group.customName = "";
        group.isVisible = true;
        long groupId = off(() -> db.groupDao().insertGroup(group));
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // Read once, so the programme's start and stop both derive from the same instant.
        long now = System.currentTimeMillis();
        off(() -> {
            for (int id = 7; id <= 9; id++) {
                // displayOrder equals the id, so the group lists Sport 7, 8 and 9 at positions 0,
                // 1 and 2, which the channel-list tests click. Only channel 8 gets tv_archive 1
                // with 5 days. Each tvgId is "sport" plus the id, which ties the epg row below to
                // Sport 8.
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId, idGroupe, tv_archive, tvArchiveDuration, displayOrder) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{id, userId, playlistId, "Sport " + id, host + "/live/user/pass/" + id + ".ts", "sport" + id, groupId, groupId, id == 8 ? 1 : 0, id == 8 ? 5 : 0, id});
            }
            // Cup Final runs from 30 minutes before now to 30 minutes after, so it is on air; both
            // times are written in UTC with their zone offset.
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, displayName, title, `desc`, start, stop) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{playlistId, "sport8", "Sport 8", "Cup Final", "The final, live", fmt.format(new java.util.Date(now - 1_800_000L)), fmt.format(new java.util.Date(now + 1_800_000L))});
            return null;
        });
        app.session.SessionManager session = app.session.SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.setActiveUserAndPlaylist(userId, playlistId);
        // Waits up to 60 s, idling 20 ms a round, until the session reports this playlist as
        // active, before the player that reads it is built.
        for (long end = System.currentTimeMillis() + 60000; session.getActivePlaylistId() != playlistId && System.currentTimeMillis() < end; ) idle(20);
        // groupId serves as both the actual and the requested group, and playlistId as both the
        // playlist and the group's playlist, so the player starts inside Sport on this playlist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", host + "/live/user/pass/8.ts").putExtra("channelName", "Sport 8").putExtra("position", 0L)
                .putExtra("actualChannelId", 8).putExtra("actualGroupId", groupId).putExtra("currentGroup", "Sport")
                .putExtra("requestedGroupId", groupId).putExtra("userId", userId).putExtra("playlistId", playlistId).putExtra("groupPlaylistId", playlistId);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().windowFocusChanged(true).get();
        // The group's channels load after setup; the tests that follow zap and list through them.
        for (long end = System.currentTimeMillis() + 60000; player.loadedChannels.isEmpty() && System.currentTimeMillis() < end; ) idle(50);
        return player;
    }

    @Test
    public void channelKeysZapThroughTheGroupRecordTheWatchedOnesInfoAndChannelListShowThem() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
        VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
        player.playerView.hideController();
        watch(10_500); // watched: channel 8 joins the history
        // CHANNEL_UP moves from 8 to the next channel by displayOrder, 9.
        press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("http://127.0.0.1:9/live/user/pass/9.ts", playing(player));
        watch(10_500);
        // CHANNEL_DOWN goes back to 8, and PAGE_DOWN straight on to 7, each staying only for a
        // press.
        press(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        press(player, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals("http://127.0.0.1:9/live/user/pass/7.ts", playing(player));
        player.playerView.hideController(); // the failing test stream shows the controls
        press(player, KeyEvent.KEYCODE_DPAD_UP); // D-pad zaps while no controls show
        // UP moves from 7 to 8, the same way CHANNEL_UP moves.
        assertEquals("http://127.0.0.1:9/live/user/pass/8.ts", playing(player));
        assertEquals("Sport 8", player.currentChannel.name);
        // Gives the history write for the last channel time to reach the table before it is
        // queried.
        idle(500);
        // Traced: 8 was watched 10.5 s, then 9 for 10.5 s, then 8 and 7 only for moments. The
        // sorted contentId strings give [8, 9], with 8 listed once although it played three times.
        assertEquals("[8, 9]", off(() -> { // only the channels stayed on, not those zapped through
            android.database.Cursor rows = AppDatabase.getInstance(player).getOpenHelper().getReadableDatabase().query("SELECT contentId FROM watch_history ORDER BY contentId");
            java.util.List<String> ids = new java.util.ArrayList<>();
            while (rows.moveToNext()) ids.add(rows.getString(0));
            rows.close();
            return ids.toString();
        }));

        press(player, KeyEvent.KEYCODE_DPAD_CENTER); // OK shows the controls; "info" is action 7
        ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
        controls.getChildAt(7).performClick();
        // Polls for up to 60 s until the programme title has loaded into the panel.
        for (long end = System.currentTimeMillis() + 60000; player.programTitleView.getText().length() == 0 && System.currentTimeMillis() < end; ) idle(50);
        assertTrue(player.infoPanel.isShown());
        assertEquals("Sport 8", player.channelNameView.getText().toString());
        assertEquals("Cup Final", player.programTitleView.getText().toString());

        controls.getChildAt(0).performClick(); // "channels": the group's channels
        idle(300);
        assertTrue(player.channelList.isShown());
        // The list holds the three channels of the playing channel's group, Sport.
        assertEquals(3, player.channelList.getAdapter().getItemCount());
        View first = player.channelList.getLayoutManager().findViewByPosition(0);
        assertEquals("Sport 7", ((android.widget.TextView) first.findViewById(R.id.channel_name)).getText().toString());
        // Clicking row 0 plays Sport 7, the first by displayOrder.
        first.performClick();
        assertEquals("http://127.0.0.1:9/live/user/pass/7.ts", playing(player));
    }

    @Test
    public void multiScreenBehindTheTrialPlaysTheChannelChosenForASecondScreenAndBackReturnsToOnePlayer() throws Exception {
        // The list is synchronized because the server's handler thread adds paths while the test
        // thread reads them.
        java.util.List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        // The whole WAV as one array, written out for every request.
        byte[] wav = wav().array();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, wav.length);
            exchange.getResponseBody().write(wav);
            exchange.close();
        });
        server.start();
        try {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
            VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:" + server.getAddress().getPort());
            ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
            player.playerView.hideController();
            press(player, KeyEvent.KEYCODE_DPAD_CENTER); // OK shows the controls; "multi-screen" is action 3
            // The first click opens the paywall, because multi-screen is premium. After the trial
            // the controls are hidden and shown again so the same button can be clicked a second
            // time, now turning multi-screen on.
            controls.getChildAt(3).performClick();
            startTrial(player, ShadowDialog.getLatestDialog());
            player.playerView.hideController();
            press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            controls.getChildAt(3).performClick();
            idle(300);
            assertTrue("multi-screen did not open", player.multiScreenActive);
            // With multi-screen on, the focus is on the touch surface, so the next OK opens the
            // screen's menu.
            assertTrue(player.touchSurface.hasFocus());

            press(player, KeyEvent.KEYCODE_DPAD_CENTER); // OK on the screen: its menu, "add a screen"
            chooseSlotAction(1);
            // Adding a screen makes two views and selects the new one, at index 1.
            assertEquals(2, player.multiViewCount);
            assertEquals(1, player.activeSlotIndex);
            press(player, KeyEvent.KEYCODE_DPAD_CENTER); // the new screen's menu: "channel", then Sport 9 in the list
            chooseSlotAction(0);
            assertTrue(player.channelList.isShown());
            // Position 2 is Sport 9, the third channel by displayOrder.
            player.channelList.getLayoutManager().findViewByPosition(2).performClick();
            app.epg.PreviewDotsHolder second = player.getSlot(1);
            // Waits for up to 60 s until the server has actually been asked for channel 9's
            // stream.
            for (long end = System.currentTimeMillis() + 60000; !asked.contains("/live/user/pass/9.ts") && System.currentTimeMillis() < end; ) idle(50);
            assertTrue(asked.toString(), asked.contains("/live/user/pass/9.ts"));
            assertEquals(server.getAddress().getPort() + "/live/user/pass/9.ts", second.player.getCurrentMediaItem().localConfiguration.uri.toString().split(":")[2]);
            assertFalse(player.channelList.isShown());

            press(player, KeyEvent.KEYCODE_BACK); // back to one player, still on channel 8
            assertFalse(player.multiScreenActive);
            // Leaving multi-screen empties the slot list and drops the second screen's player.
            assertTrue(player.slots.isEmpty() && second.player == null);
            assertFalse(player.isFinishing());
            // On failure the message shows what the main player is playing instead of channel 8.
            assertTrue(playing(player), playing(player).endsWith("/live/user/pass/8.ts"));
        } finally {
            server.stop(0);
        }
    }

    /** Clicks the row of the multi-screen menu that shows. */
    static void chooseSlotAction(int row) throws Exception {
        android.widget.ListView rows = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the row using the adapter's own view for it, with the row number as both the
        // position and the id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Lets the chosen slot action run before the caller checks the result.
        idle(300);
    }

    @Test
    public void colourKeyFavouritesShowThePaywallThenTheTrialOpensThem() throws Exception {
        com.albevo.wave_iptv.entity.PlaylistEntity other = new com.albevo.wave_iptv.entity.PlaylistEntity();
        other.name = "Other";
        other.type = "m3u";
        off(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).playlistDao().insertPlaylist(other)); // the user's ids differ
        VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
        off(() -> { // a favourite the user keeps from the guide
            // Channel 9 becomes a favourite by a direct insert with the player's own user and
            // playlist ids, so the panel must show rows that the player did not add itself.
            AppDatabase.getInstance(player).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO chaine_favorites (userId, playlistId, chaineId) VALUES (?, ?, ?)", new Object[]{player.userId, player.playlistId, 9});
            return null;
        });
        press(player, 183); // RED: favourites in the default remote mapping
        Dialog paywall = ShadowDialog.getLatestDialog();
        // The paywall must be showing, and the favourites panel must stay closed behind it.
        assertTrue(paywall != null && paywall.isShowing() && paywall.findViewById(R.id.tvPaywallTitle) != null);
        assertFalse(player.channelFavoritesManager.panelVisible);

        startTrial(player, paywall);
        assertTrue(player.isPremiumUser);
        press(player, 185); // YELLOW: the playing channel 8 joins the favourites
        // Waits for up to 60 s until channel 8's favourite row is stored, before RED opens the
        // panel.
        for (long end = System.currentTimeMillis() + 60000; !favourite(player, 8) && System.currentTimeMillis() < end; ) idle(50);
        press(player, 183);
        // Three items are expected: the clear-all row, then favourites 9 and 8.
        for (long end = System.currentTimeMillis() + 60000; player.channelFavoritesManager.adapter.getItemCount() < 3 && System.currentTimeMillis() < end; ) idle(50);
        assertTrue(player.channelFavoritesManager.panelVisible);
        assertEquals(3, player.channelFavoritesManager.adapter.getItemCount()); // "clear all", then the favourites
        idle(300);
        String times = null; // channel 8's programme on air shows its start and end (the panel shows a row at a time here)
        androidx.recyclerview.widget.RecyclerView rows = player.channelFavoritesManager.recyclerView;
        // Up to 60 rounds alternate the scroll between positions 1 and 2 (1 + i % 2) and watch 50
        // ms each time, so both clocks let the programme line load. The loop stops once a row
        // shows Cup Final.
        for (int i = 0; i < 60 && times == null; i++) {
            rows.scrollToPosition(1 + i % 2);
            watch(50);
            for (int r = 0; r < rows.getChildCount(); r++) {
                android.widget.TextView title = rows.getChildAt(r).findViewById(R.id.favoriteProgramTitle);
                if (title != null && "Cup Final".contentEquals(title.getText())) times = ((android.widget.TextView) rows.getChildAt(r).findViewById(R.id.favoriteProgramTime)).getText().toString();
            }
        }
        // The text needs a digit, then " - ", then a digit: a start and an end time such as 10:00
        // - 11:00, whatever time format is used.
        assertTrue("programme times " + times, times != null && times.matches(".*\\d.* - .*\\d.*"));
        press(player, KeyEvent.KEYCODE_BACK); // closes the panel, not the player
        idle(500);
        assertFalse(player.channelFavoritesManager.panelVisible);
        assertFalse(player.isFinishing());
        press(player, 185); // and leaves them again
        // Waits for up to 60 s until the favourite row for channel 8 is gone.
        for (long end = System.currentTimeMillis() + 60000; favourite(player, 8) && System.currentTimeMillis() < end; ) idle(50);
        assertFalse(favourite(player, 8));
    }

    /** The paywall's free 14-day trial, then back in the player. */
    static void startTrial(VideoPlayerActivity_TV player, Dialog paywall) throws Exception {
        // Handles the paywall through the guide tests' helper. The pause and resume that follow
        // run the player's lifecycle steps again with the trial in place, before the next key.
        LiveEpgHomeTest.startTrial(player, paywall);
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(player);
        instrumentation.callActivityOnResume(player);
    }

    @Test
    public void historyKeyShowsThePaywallThenTheTrialListsTheWatchedChannels() throws Exception {
        VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
        player.playerView.hideController();
        watch(10_500); // channel 8, then 9, each watched long enough
        press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        watch(10_500);
        press(player, 184); // GREEN: channel history in the default remote mapping
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall != null && paywall.isShowing() && paywall.findViewById(R.id.tvPaywallTitle) != null);
        // Behind the paywall the history list must stay hidden.
        assertFalse(player.channelHistoryList.isShown());

        startTrial(player, paywall);
        press(player, 184);
        // Waits for up to 60 s for the three rows the assertions below index: the clear row, then
        // 9 and 8.
        for (long end = System.currentTimeMillis() + 60000; player.historyAdapter.getItemCount() < 3 && System.currentTimeMillis() < end; ) idle(50);
        assertTrue(player.channelHistoryList.isShown());
        java.util.List<?> rows = player.historyAdapter.getCurrentList(); // "clear history", then newest first
        assertEquals(3, rows.size());
        assertEquals("Sport 9", ((app.epg.ChannelKey) rows.get(1)).channelRef.channel.name);
        assertEquals("Sport 8", ((app.epg.ChannelKey) rows.get(2)).channelRef.channel.name);
        idle(300);
        // After opening, the focus must sit inside the history list, so D-pad keys move through
        // its rows.
        assertTrue("focus outside the history", player.channelHistoryList.hasFocus());
        // A programme of channel 9 starts; the panel's refresh each minute shows it, and the panel stays.
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        off(() -> {
            // Match of the day started a minute ago and runs for an hour, under sport9's tvgId, so
            // the next refresh finds it on air.
            AppDatabase.getInstance(player).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, displayName, title, start, stop) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{player.playlistId, "sport9", "Sport 9", "Match of the day", fmt.format(new java.util.Date(now - 60_000L)), fmt.format(new java.util.Date(now + 3_600_000L))});
            return null;
        });
        // Keeps the row's data object so the loop below can watch its programme title change in
        // place.
        app.epg.ChannelProgress sport9 = ((app.epg.ChannelKey) rows.get(1)).channelRef;
        // Up to 150 rounds of 500 ms, 75 s on both clocks, which leaves room for the refresh each
        // minute.
        for (int i = 0; i < 150 && !"Match of the day".equals(sport9.programTitle); i++) watch(500);
        idle(100);
        assertTrue(player.channelHistoryList.isShown());
        // The refresh keeps both the panel and its three rows.
        assertEquals(3, player.historyAdapter.getItemCount());
        // Position 1 is channel 9's row, the newest entry after the clear row.
        android.widget.TextView title = player.channelHistoryList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.programTitle);
        assertEquals("Match of the day", title.getText().toString());
        press(player, KeyEvent.KEYCODE_BACK); // closes the panel, not the player
        assertFalse(player.channelHistoryList.isShown());
        assertFalse(player.isFinishing());
        // Closing the panel leaves channel 9, the last channel zapped to, playing.
        assertEquals("http://127.0.0.1:9/live/user/pass/9.ts", playing(player));
    }

    @Test
    public void channelListClosesOnTheChosenRowOnBackOnLeftAndAfterAWhileThenTheDpadZapsAgain() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
        VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
        ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
        player.playerView.hideController(); // the failing test stream shows the controls
        press(player, KeyEvent.KEYCODE_DPAD_CENTER); // OK, then "channels" (action 0)
        controls.getChildAt(0).performClick();
        idle(300);
        player.channelList.getLayoutManager().findViewByPosition(0).performClick(); // Sport 7
        // Picking a row closes the list as well as playing the channel.
        assertFalse(player.channelList.isShown());
        assertEquals("http://127.0.0.1:9/live/user/pass/7.ts", playing(player));
        // The list is reopened before each way of closing it is tried in turn.
        controls.getChildAt(0).performClick();
        idle(300);
        press(player, KeyEvent.KEYCODE_BACK);
        assertFalse(player.channelList.isShown());
        assertFalse(player.isFinishing());
        controls.getChildAt(0).performClick();
        idle(300);
        press(player, KeyEvent.KEYCODE_DPAD_LEFT); // LEFT on the focused channel row, with no group list beside it
        // LEFT has no group list to move to here, so it closes the list instead.
        assertFalse(player.channelList.isShown());
        controls.getChildAt(0).performClick();
        idle(10_500); // no key for a while
        assertFalse(player.channelList.isShown());
        player.playerView.hideController();
        // With the list gone and the controls hidden, UP zaps from 7 to the next channel, 8.
        press(player, KeyEvent.KEYCODE_DPAD_UP); // the D-pad zaps again
        assertEquals("http://127.0.0.1:9/live/user/pass/8.ts", playing(player));
    }

    @Test
    public void leftKeyShowsTheProgrammeOnAirInTheInfoPanel() throws Exception {
        VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
        player.playerView.hideController();
        press(player, KeyEvent.KEYCODE_DPAD_LEFT); // the current programme's details in the default remote mapping
        // Polls for up to 60 s until the programme title has loaded into the info panel.
        for (long end = System.currentTimeMillis() + 60000; player.programTitleView.getText().length() == 0 && System.currentTimeMillis() < end; ) idle(50);
        assertTrue(player.infoPanel.isShown());
        assertEquals("Cup Final", player.programTitleView.getText().toString());
    }

    @Test
    public void navigatorButtonShowsTheChannelListBehindTheTrial() throws Exception {
        VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
        ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
        player.playerView.hideController(); // the failing test stream shows the controls
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        controls.getChildAt(1).performClick(); // the channel navigator
        startTrial(player, ShadowDialog.getLatestDialog()); // the paywall's free trial
        // Starting the trial does not open the list by itself; the button has to be clicked again.
        assertFalse(player.channelList.isShown());
        player.playerView.hideController();
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        controls.getChildAt(1).performClick();
        idle(300);
        assertTrue(player.channelList.isShown());
        // The navigator lists the three channels of the playing channel's group.
        assertEquals(3, player.channelList.getAdapter().getItemCount());
    }

    @Test
    public void navigatorShowsTheGroupsBesideTheChannelsAndTheFocusedChannelsProgrammes() throws Exception {
        // The mini EPG lists the local day: in a zone where it is about noon, the programme on air is on it at any hour.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The hour of day in UTC is millis / 3 600 000 % 24, and an offset of 12 minus that hour
        // puts local time near noon. At 15:xx UTC the offset is -3, which makes it 12:xx locally.
        // The offsets run from -11 to +12, and all of them are valid.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - (int) (System.currentTimeMillis() / 3_600_000L % 24))));
        try {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
            VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
            AppDatabase db = AppDatabase.getInstance(player);
            com.albevo.wave_iptv.entity.GroupEntity news = new com.albevo.wave_iptv.entity.GroupEntity();
            news.playlistId = player.playlistId;
            news.type = "LIVE";
            news.originalName = "News";
            news.categoryId = "2";
            news.customName = "";
            news.isVisible = true;
            news.order = 1;
            // A second live group on the same playlist, so the navigator has two groups to list.
            long newsId = off(() -> db.groupDao().insertGroup(news));
            off(() -> {
                // News 10 is the only channel in News, which gives the single-row list checked
                // after the move.
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId, idGroupe, displayOrder) VALUES (10, ?, ?, 'News 10', 'http://127.0.0.1:9/live/user/pass/10.ts', 'news10', ?, ?, 1)",
                        new Object[]{player.userId, player.playlistId, newsId, newsId});
                return null;
            });
            ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
            player.playerView.hideController(); // the failing test stream shows the controls
            press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            controls.getChildAt(1).performClick(); // the channel navigator
            startTrial(player, ShadowDialog.getLatestDialog());
            player.playerView.hideController();
            player.playerView.setControllerAutoShow(false); // nor when its retries fail over the navigator
            press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            controls.getChildAt(1).performClick();
            // Hidden again so the controls do not cover the navigator while the lists load.
            player.playerView.hideController();
            idle(300);
            androidx.recyclerview.widget.RecyclerView groups = player.findViewById(R.id.tv_group_list);
            androidx.recyclerview.widget.RecyclerView programmes = player.findViewById(R.id.tv_mini_epg_list);
            assertEquals(2, groups.getAdapter().getItemCount()); // Sport and News
            // the playing Sport 8 has the focus: its programmes show beside it
            for (long end = System.currentTimeMillis() + 60000; programmes.getLayoutManager().findViewByPosition(0) == null && System.currentTimeMillis() < end; ) idle(100);
            assertTrue(programmes.isShown());
            android.widget.TextView title = programmes.getLayoutManager().findViewByPosition(0).findViewById(R.id.epg_title);
            assertEquals("Cup Final", title.getText().toString());
            press(player, KeyEvent.KEYCODE_DPAD_LEFT); // to the group list, on Sport
            press(player, KeyEvent.KEYCODE_DPAD_DOWN); // News
            // Moving to News reloads the channel list; waits for its single channel before RIGHT
            // moves into it.
            for (long end = System.currentTimeMillis() + 60000; player.channelList.getAdapter().getItemCount() != 1 && System.currentTimeMillis() < end; ) idle(100);
            press(player, KeyEvent.KEYCODE_DPAD_RIGHT); // into its channels
            assertEquals(1, player.channelList.getAdapter().getItemCount());
            assertTrue(player.channelList.hasFocus());
            // RIGHT moves the focus out of the group list and into the channels.
            assertFalse(groups.hasFocus());
        } finally {
            // Restores the default zone even on failure, because the zone is shared by the whole
            // JVM.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rightKeyGuideShowsThePaywallThenTheTrialListsTheProgrammesAndAPastOnePlaysCatchup() throws Exception {
        VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
        // Taken before the zone switch; both the inserted programme and the expected URL derive
        // from it.
        long now = System.currentTimeMillis();
        // The guide lists the local day: in a zone where it is about noon, the earlier programme is on it at any hour.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The same noon zone as in the navigator test, computed from the same now.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - (int) (now / 3_600_000L % 24))));
        try {
            java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
            fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            off(() -> { // an earlier programme of the catch-up channel 8, before "Cup Final"
                // Semi-final runs from 40 to 30 minutes ago and ends about when Cup Final starts,
                // so it should sit directly before it in the list.
                AppDatabase.getInstance(player).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, displayName, title, start, stop) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[]{player.playlistId, "sport8", "Sport 8", "Semi-final", fmt.format(new java.util.Date(now - 2_400_000L)), fmt.format(new java.util.Date(now - 1_800_000L))});
                return null;
            });
            player.playerView.hideController();
            press(player, KeyEvent.KEYCODE_DPAD_RIGHT); // RIGHT: the programme list in the default remote mapping
            Dialog paywall = ShadowDialog.getLatestDialog();
            assertTrue(paywall != null && paywall.isShowing() && paywall.findViewById(R.id.tvPaywallTitle) != null);
            // Behind the paywall the programme panel must stay closed.
            assertFalse(player.programGuidePanel.isShown());

            startTrial(player, paywall);
            player.playerView.hideController();
            press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(player.programGuidePanel.isShown());
            java.util.List<String> titles = new java.util.ArrayList<>();
            // Polls up to 100 times, 50 ms apart, until Cup Final is listed, rebuilding the title
            // list from the adapter each round.
            for (int i = 0; i < 100 && !titles.contains("Cup Final"); i++) {
                idle(50);
                titles.clear();
                for (Object program : player.programAdapter.getCurrentList()) titles.add(((EpgProgram) program).title);
            }
            int past = titles.indexOf("Semi-final");
            // The titles are in time order: Semi-final must be present, with Cup Final directly
            // after it.
            assertTrue(titles.toString(), past >= 0 && titles.indexOf("Cup Final") == past + 1);
            // Scrolled first so the row has a view for findViewByPosition to return.
            player.programList.scrollToPosition(past);
            idle(100);
            player.programList.getLayoutManager().findViewByPosition(past).performClick();
            assertFalse(player.programGuidePanel.isShown());
            // The expected start is Semi-final's start formatted as yyyy-MM-dd:HH-mm in the
            // default zone, which at this point is still the noon zone.
            String url = playing(player), start = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US).format(new java.util.Date(now - 2_400_000L));
            // Either of two timeshift URL shapes passes: a stream=8& parameter or a /user/pass/8/
            // path.
            assertTrue(url, url.contains("timeshift") && url.contains(start) && (url.contains("stream=8&") || url.contains("/user/pass/8/")));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void settingsButtonShowsTheTabsAndTheChosenHdrModeHoldsForTheNextPlayback() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
        VideoPlayerActivity_TV player = openStoredChannel("http://127.0.0.1:9");
        press(player, KeyEvent.KEYCODE_DPAD_CENTER); // OK shows the controls; "settings" is action 5
        ((ViewGroup) player.playerView.findViewById(R.id.controls_container)).getChildAt(5).performClick();
        idle(100);
        assertTrue(player.sidePanel.isShown());
        assertTrue(((View) player.tab0List).isShown()); // the audio tracks
        press(player, KeyEvent.KEYCODE_DPAD_LEFT); // tab 0 wraps round to tab 3
        assertFalse(((View) player.tab0List).isShown());
        assertTrue(((View) player.tab3List).isShown());
        press(player, KeyEvent.KEYCODE_DPAD_CENTER); // its first row: the HDR mode
        app.dialog.AppDialog dialog = (app.dialog.AppDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the HDR dialog, passed with both position and id set to 2 and no view.
        dialog.controller.listView.performItemClick(null, 2, 2); // "Force SDR"
        idle(100);
        android.widget.TextView state = player.findViewById(R.id.tv_option_hdr_state);
        // The tab's row must show the chosen mode at once.
        assertEquals("Force SDR", state.getText().toString());

        // The new player is built from the same intent as the old one, so the settings it picks up
        // cannot have come from the old activity's fields.
        player.finish(); // the next playback of the channel
        VideoPlayerActivity_TV next = Robolectric.buildActivity(VideoPlayerActivity_TV.class, player.getIntent()).setup().get();
        // In the new player, Force SDR shows up as preferred video types H.265 then H.264 in its
        // track selector.
        assertEquals(java.util.Arrays.asList(androidx.media3.common.MimeTypes.VIDEO_H265, androidx.media3.common.MimeTypes.VIDEO_H264),
                next.trackSelector.getParameters().preferredVideoMimeTypes);
        assertEquals("Force SDR", ((android.widget.TextView) next.findViewById(R.id.tv_option_hdr_state)).getText().toString());
    }

    static boolean favourite(VideoPlayerActivity_TV player, int channel) throws Exception {
        // Read off the main thread, as Room requires, using this player's user and playlist ids.
        return off(() -> AppDatabase.getInstance(player).chaineFavoriteDao().isFavorite(channel, player.userId, player.playlistId));
    }
}
