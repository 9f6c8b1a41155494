package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the guide after onboarding: DOWN into the rows, OK on the channel's programme opens the live TV player on its
 * stream (Aurora News 24, then Fjord Weather, which has no programmes, in group Nordic News); its panels, keyed there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class WatchChannelTest {

    /** The player of the test: destroyed after it, so that its player and tasks do not run on into the next test. */
    static org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> opened;

    @After
    public void stopServer() throws Exception {
        if (opened != null) opened.pause().stop().destroy();
        opened = null;
        new LiveEpgHomeTest().stopServer(); // and the singletons the next test would inherit
        app.epg.ChannelHistoryManager.instance = null;
    }

    /** Guide, DOWN to Aurora's row, RIGHT to its programme on now, OK: the player that opens, serving streams that play (TS or HLS). */
    static VideoPlayerActivity_TV playAurora(MainActivity2 home) throws Exception {
        return playAurora(home, "Aurora Live Now");
    }

    /** As playAurora, OK on Aurora's cell on now, which shows [programme]. */
    static VideoPlayerActivity_TV playAurora(MainActivity2 home, String programme) throws Exception {
        byte[] wav = LivePlayerOptionsTest.wav().array(), hls = hls(), mp3 = new byte[417 * 77]; // 2 s of silent MP3 frames (128 kb/s, 44.1 kHz)
        for (int i = 0; i < mp3.length; i += 417) System.arraycopy(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0}, 0, mp3, i, 4);
        LiveEpgHomeTest.server.createContext("/live/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            LiveEpgHomeTest.requests.add(path);
            byte[] body = path.endsWith(".m3u8") ? hls : path.endsWith(".mp3") ? mp3 : wav;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return play(home, programme, 2);
    }

    /** A live HLS playlist of three 2 s MP3 segments. */
    static byte[] hls() {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++) b.append("#EXTINF:2.0,\nsegment").append(i).append(".mp3\n");
        return b.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * The guide's Settings: Preferences, its Player section, the premium [row] (its paywall's free trial first), then
     * [choose] on the page; Settings closed, back in the guide, OK on Aurora's programme on now: the player.
     */
    static VideoPlayerActivity_TV playAfterSettings(int row, Choice choose) throws Exception {
        SettingsFlow flow = new SettingsFlow();
        MainActivity2 home = flow.openSettingsFromGuide();
        playerSection(flow).findViewById(row).performClick();
        SettingsFlow.idle(500);
        flow.trialFrom(SettingsFlow.dialog());
        choose.on(playerSection(flow));
        flow.settingsController.pause().stop().destroy();
        LiveEpgHomeTest.homeController.restart().resume();
        LiveEpgHomeTest.requests.clear();
        return playAurora(home);
    }

    interface Choice { void on(View page) throws Exception; }

    /** Settings' Preferences page, its Player section opened. */
    static View playerSection(SettingsFlow flow) throws Exception {
        View page = flow.page(R.id.nav_preferences, "preferences").requireView();
        page.findViewById(R.id.headerPlayer).performClick();
        return page;
    }

    /** The page's [row], then the entry [choice] of the dialog it opens. */
    static void pick(View page, int row, int choice) throws Exception {
        page.findViewById(row).performClick();
        SettingsFlow.idle(500);
        android.app.Dialog dialog = SettingsFlow.dialog();
        RecyclerView presets = dialog.findViewById(R.id.rvBufferPresets);
        if (presets == null) shadowOf(((app.dialog.AppDialog) dialog).controller.listView).performItemClick(choice);
        else {
            SettingsFlow.layout(presets);
            presets.findViewHolderForAdapterPosition(choice).itemView.performClick();
        }
        SettingsFlow.idle(300);
    }

    @Test
    public void hlsChosenInSettingsPlaysTheChannelsM3u8() throws Exception {
        VideoPlayerActivity_TV player = playAfterSettings(R.id.layoutStreamFormat, page -> pick(page, R.id.layoutStreamFormat, 1)); // HLS
        LiveEpgHomeTest.waitFor(() -> player.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY);
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.m3u8", LivePlayerOptionsTest.playing(player));
        assertTrue(LiveEpgHomeTest.requests.toString(), LiveEpgHomeTest.requests.contains("/live/joe/pw/101.m3u8") && !LiveEpgHomeTest.requests.contains("/live/joe/pw/101.ts"));
        assertEquals(androidx.media3.common.Player.STATE_READY, player.player.getPlaybackState()); // its segments load
    }

    @Test
    public void aBufferPresetChosenInSettingsIsTheLivePlayersLoadControl() throws Exception {
        VideoPlayerActivity_TV player = playAfterSettings(R.id.layoutBufferSettings, page -> pick(page, R.id.layoutBufferSettings, 1)); // "Fast"
        Object load = field(field(player.player, "internalPlayer"), "loadControl"); // its buffer durations, in µs
        assertEquals("9000000 17000000 180000 350000", field(load, "minBufferUs") + " " + field(load, "maxBufferUs") + " "
                + field(load, "bufferForPlaybackUs") + " " + field(load, "bufferForPlaybackAfterRebufferUs"));
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void theClockCornerAndSizeChosenInSettingsPlaceTheLivePlayersClock() throws Exception {
        VideoPlayerActivity_TV player = playAfterSettings(R.id.layoutClockOverlayEnabled, page -> {
            page.findViewById(R.id.layoutClockOverlayEnabled).performClick(); // on
            pick(page, R.id.layoutClockOverlayPosition, 3); // bottom right
            pick(page, R.id.layoutClockOverlaySize, 2); // large
        });
        LiveEpgHomeTest.idle(300);
        TextView clock = player.clockView;
        View screen = (View) clock.getParent();
        assertTrue(clock.isShown()); // in the screen's lower right quarter, 1.2 times the size of the position line (as laid out)
        assertTrue(clock.getLeft() + "," + clock.getTop(), clock.getLeft() > screen.getWidth() / 2 && clock.getTop() > screen.getHeight() / 2);
        assertEquals(1.2f * player.positionView.getTextSize(), clock.getTextSize(), 0.01f);
    }

    /** The guide's OK on the programme on now of a channel of the guide's group (of groupSize channels): the player. */
    static VideoPlayerActivity_TV play(MainActivity2 home, String programme, int groupSize) throws Exception {
        EpgFragment guide = LiveEpgHomeTest.guide(home);
        View focused = toNow(home);
        assertTrue("D-pad did not reach the programme on now", focused != null && EpgFragment.isDescendantOf(focused, guide.programRecycler)
                && LiveEpgHomeTest.findText(focused, programme) != null);
        LiveEpgHomeTest.key(home, KeyEvent.KEYCODE_DPAD_CENTER);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(VideoPlayerActivity_TV.class.getName(), started.getComponent().getClassName());
        opened = Robolectric.buildActivity(VideoPlayerActivity_TV.class, started).setup().windowFocusChanged(true);
        VideoPlayerActivity_TV player = opened.get();
        LiveEpgHomeTest.waitFor(() -> player.loadedChannels.size() == groupSize); // the group's channels, for zapping
        return player;
    }

    /**
     * The guide opens at now: DOWN goes to the first channel's row (unless the guide's reload put the focus there), RIGHT
     * along it to the cell on now (the first that ends after now), whatever the hour: late in the day the view stops flush
     * with midnight and the row starts with one-hour fillers from about 20:00. The focused view.
     */
    static View toNow(MainActivity2 home) throws Exception {
        View focused = home.getWindow().getDecorView().findFocus();
        if (focused == null || !EpgFragment.isDescendantOf(focused, LiveEpgHomeTest.guide(home).programRecycler)) LiveEpgHomeTest.key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 10 && !(focused instanceof ProgramGuideItemView && ((ProgramGuideItemView) focused).getSchedule().getEndsAtMillis() > System.currentTimeMillis()); i++) {
            LiveEpgHomeTest.key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
            focused = home.getWindow().getDecorView().findFocus();
        }
        return focused;
    }

    @Test
    public void okOnAProgrammeOpensTheTvPlayerOnTheStream() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide();
        VideoPlayerActivity_TV player = playAurora(home);
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Aurora News 24", player.currentChannel.name);
        assertEquals(LiveEpgHomeTest.guide(home).selectedGroupId, player.currentGroupId);
    }

    /** In a zone west of UTC, its local time between 04:00 and 20:00 whatever the hour: the guide's programme on now is the served one, OK plays it. */
    @Test
    public void westOfUtcTheProgrammeOnNowIsTheServedOne() throws Exception {
        TimeZone zone = westOfUtc();
        try {
            VideoPlayerActivity_TV player = playAurora(LiveEpgHomeTest.openGuide());
            assertEquals("Aurora News 24", player.currentChannel.name);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * In a zone west of UTC (westOfUtc), the zone one hour east of the device's picked (guideAnHourEast): the guide's cell on
     * now is the programme served an hour earlier ("Aurora Earlier"), OK plays the channel, LEFT: the info panel names that
     * programme.
     */
    @Test
    public void aTimeZonePickOneHourEastShowsTheProgrammeServedAnHourEarlier() throws Exception {
        TimeZone zone = westOfUtc();
        try {
            VideoPlayerActivity_TV player = playAurora(guideAnHourEast(), "Aurora Earlier");
            LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_LEFT);
            LiveEpgHomeTest.waitFor(() -> "Aurora Earlier".contentEquals(player.programTitleView.getText()));
            assertEquals("Aurora Earlier", player.programTitleView.getText().toString());
        } finally {
            com.albevo.wave_iptv.utils.UserTimeZoneManager.resetToSystem(org.robolectric.RuntimeEnvironment.getApplication());
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Guide menu -> Settings -> Preferences -> Timezone (behind the trial) -> the zone one hour east of the device's; the app
     * started again (films -> menu Chaînes): the guide, loaded.
     */
    static MainActivity2 guideAnHourEast() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.openSettingsFromGuide();
        LiveEpgHomeTest.homeController.destroy();
        flow.premiumRow(R.id.layoutTimezoneSelector);
        android.widget.ListView offsets = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int east = TimeZone.getDefault().getRawOffset() / 60_000 + 60;
        String label = String.format(java.util.Locale.US, "UTC%s%02d:00", east < 0 ? "-" : "+", Math.abs(east) / 60);
        int row = 1;
        while (!label.equals(String.valueOf(offsets.getAdapter().getItem(row)))) row++;
        offsets.performItemClick(offsets.getAdapter().getView(row, null, offsets), row, row);
        flow.settingsController.pause().stop().destroy();

        MainActivity2 again = LiveEpgHomeTest.startAgain();
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.guide(again).programScheduler.getCurrentProgram("101") != null
                && LiveEpgHomeTest.guide(again).dataState == app.epg.LoadState2.READY);
        return again;
    }

    /**
     * Under the same pick, DOWN from Aurora's programme on now to Fjord Weather's cell (no programmes: an empty one), its
     * options -> details: the dialog shows the cell's drawn times.
     */
    @Test
    public void anEmptyCellsDetailsUnderATimeZonePickShowItsDrawnTimes() throws Exception {
        TimeZone zone = westOfUtc();
        try {
            MainActivity2 home = guideAnHourEast();
            EpgFragment guide = LiveEpgHomeTest.guide(home);
            toNow(home);
            LiveEpgHomeTest.key(home, KeyEvent.KEYCODE_DPAD_DOWN);
            ProgramGuideSchedule<?> empty = ((ProgramGuideItemView) home.getWindow().getDecorView().findFocus()).getSchedule();
            assertTrue(empty.getDisplayTitle(), empty.isGap());
            guide.popupWindow = null;
            home.getWindow().getDecorView().findFocus().performLongClick();
            LiveEpgHomeTest.waitFor(() -> guide.popupWindow != null);
            LiveGuide.choose(home, home.getString(R.string.ui_afficher_les_details));
            TextView time = guide.getChildFragmentManager().findFragmentByTag("ProgramDetailsDialog").requireView().findViewById(R.id.tvProgramDetailsTime);
            java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat(app.util.AppUtils.getTimeFormatPattern(home), java.util.Locale.getDefault());
            String drawn = hm.format(new java.util.Date(empty.getStartsAtMillis())) + " - " + hm.format(new java.util.Date(empty.getEndsAtMillis()));
            assertTrue("the details read " + time.getText() + ", the cell is drawn " + drawn, time.getText().toString().endsWith(", " + drawn));
        } finally {
            com.albevo.wave_iptv.utils.UserTimeZoneManager.resetToSystem(org.robolectric.RuntimeEnvironment.getApplication());
            TimeZone.setDefault(zone);
        }
    }

    /** Sets the default zone to the first whole-hour zone west of UTC whose local time is between 04:00 and 20:00: the zone it replaced. */
    static TimeZone westOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        int west = 1;
        for (int hour; (hour = LocalTime.now(ZoneOffset.ofHours(-west)).getHour()) < 4 || hour >= 20; ) west++;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(-west)));
        return zone;
    }

    static View focus(VideoPlayerActivity_TV player) {
        return player.getWindow().getDecorView().findFocus();
    }

    @Test
    public void navigatorOpensOnThePlayingChannelAndAPreviewedChannelsProgrammeIsRecordedForThatChannel() throws Exception {
        VideoPlayerActivity_TV player = playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP); // Fjord Weather, the group's second row
        assertEquals("Fjord Weather", player.currentChannel.name);
        ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // OK, then the channel navigator (action 1)
        controls.getChildAt(1).performClick();
        LivePlayerOptionsTest.startTrial(player, ShadowDialog.getLatestDialog());
        player.playerView.hideController();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        controls.getChildAt(1).performClick();
        LiveEpgHomeTest.waitFor(() -> focus(player) != null && player.channelList.findContainingItemView(focus(player)) != null);
        assertEquals(1, player.channelList.getChildAdapterPosition(player.channelList.findContainingItemView(focus(player))));
        assertEquals("Fjord Weather", ((TextView) focus(player).findViewById(R.id.channel_name)).getText().toString());

        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_UP); // Aurora: its programmes show in the mini EPG
        RecyclerView programmes = player.findViewById(R.id.tv_mini_epg_list);
        LiveEpgHomeTest.waitFor(() -> programmes.getChildCount() > 0);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_RIGHT); // onto its programme
        View programme = focus(player);
        assertTrue(programmes.findContainingItemView(programme) != null);
        String title = ((TextView) programme.findViewById(R.id.epg_title)).getText().toString();
        assertTrue(title, title.startsWith("Aurora"));
        LiveEpgHomeTest.waitFor(() -> title.contentEquals(player.programTitleView.getText()));
        assertEquals("Aurora News 24", player.channelNameView.getText().toString()); // the previewed channel, not the playing one
        assertEquals(title, player.programTitleView.getText().toString());

        programme.performLongClick(); // its reminder or recording
        android.widget.ListView actions = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1); // "Recording"
        LiveEpgHomeTest.idle(300);
        Intent editor = shadowOf(player).getNextStartedActivity();
        assertEquals(TvRecordingEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(101, editor.getIntExtra("extra_channel_id", -1));
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.ts", editor.getStringExtra("extra_source_url"));
        assertEquals(title, editor.getStringExtra("extra_program_title"));
    }

    @Test
    public void historyPanelDownMovesToTheNextRowAndOkPlaysItAndClosesThePanel() throws Exception {
        VideoPlayerActivity_TV player = playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        LivePlayerOptionsTest.watch(10_500); // Fjord Weather, then Aurora, each watched long enough to join the history
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        LivePlayerOptionsTest.watch(10_500);
        LivePlayerOptionsTest.press(player, 184); // GREEN: the history, behind the trial
        LivePlayerOptionsTest.startTrial(player, ShadowDialog.getLatestDialog());
        LivePlayerOptionsTest.press(player, 184);
        RecyclerView rows = player.channelHistoryList;
        LiveEpgHomeTest.waitFor(() -> rows.getChildCount() == 3 && rows.findContainingItemView(focus(player)) != null);
        assertEquals(1, rows.getChildAdapterPosition(rows.findContainingItemView(focus(player)))); // Aurora, the newest, on air
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, rows.getChildAdapterPosition(rows.findContainingItemView(focus(player))));
        assertEquals("Fjord Weather", ((TextView) focus(player).findViewById(R.id.channelName)).getText().toString());
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.ts", LivePlayerOptionsTest.playing(player)); // DOWN did not zap
        LiveEpgHomeTest.requests.clear();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.requests.contains("/live/joe/pw/102.ts"));
        assertTrue(LiveEpgHomeTest.requests.toString(), LiveEpgHomeTest.requests.contains("/live/joe/pw/102.ts"));
        assertEquals("Fjord Weather", player.currentChannel.name);
        assertFalse(player.channelHistoryShown || rows.isShown()); // the pick closed the panel
    }

    @Test
    public void favouritesPanelShowsItsCardsSideBySideAndRightMovesAlongThem() throws Exception {
        VideoPlayerActivity_TV player = playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.press(player, 183); // RED: the favourites, behind the trial
        LivePlayerOptionsTest.startTrial(player, ShadowDialog.getLatestDialog());
        LivePlayerOptionsTest.press(player, 185); // YELLOW adds the playing channel, on Aurora, then on Fjord Weather
        LiveEpgHomeTest.waitFor(() -> favourite(player, 101));
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        LivePlayerOptionsTest.press(player, 185);
        LiveEpgHomeTest.waitFor(() -> favourite(player, 102));
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // with the controls on screen
        LivePlayerOptionsTest.press(player, 183);
        RecyclerView cards = player.channelFavoritesManager.recyclerView;
        LiveEpgHomeTest.waitFor(() -> cards.getChildCount() == 3 && cards.findContainingItemView(focus(player)) != null);
        LivePlayerOptionsTest.idle(5_500); // the controls hide after 5 s, the focus stays in the panel
        int right = 0;
        for (int i = 0; i < 3; i++) { // "clear all", then both channels, side by side on screen
            View card = cards.getChildAt(i);
            assertTrue(i + ": " + card.getLeft() + "-" + card.getRight(), card.getLeft() >= right && card.getRight() <= cards.getWidth());
            right = card.getRight();
        }
        assertEquals(0, cards.getChildAdapterPosition(cards.findContainingItemView(focus(player)))); // "clear all"
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, cards.getChildAdapterPosition(cards.findContainingItemView(focus(player))));
        assertTrue(LiveEpgHomeTest.findText(focus(player), "Aurora News 24") != null || LiveEpgHomeTest.findText(focus(player), "Fjord Weather") != null);
        assertFalse(player.programGuideShown); // RIGHT moved, it did not open the programme list
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/102.ts", LivePlayerOptionsTest.playing(player));
    }

    static boolean favourite(VideoPlayerActivity_TV player, int channel) {
        try {
            return LivePlayerOptionsTest.favourite(player, channel);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backHidesTheInfoPanelWithThePlayerStillPlaying() throws Exception {
        VideoPlayerActivity_TV player = playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_LEFT); // the programme on air, in the info panel
        LiveEpgHomeTest.waitFor(() -> "Aurora Live Now".contentEquals(player.programTitleView.getText()));
        assertTrue(player.infoPanel.isShown());
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_BACK);
        assertFalse(player.infoPanel.isShown());
        assertFalse(player.isFinishing());
        assertTrue(player.player.getPlayWhenReady());
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.ts", LivePlayerOptionsTest.playing(player));
    }
}
