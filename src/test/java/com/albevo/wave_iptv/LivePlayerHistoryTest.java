package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live player's history and favourites picks, from the guide's OK (WatchChannelTest): what they keep and what the channel keys go through. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LivePlayerHistoryTest {

    @After
    public void stopServer() throws Exception {
        new WatchChannelTest().stopServer();
    }

    static String rowName(View row) {
        return ((TextView) row.findViewById(R.id.channelName)).getText().toString();
    }

    @Test
    public void twoChannelsOpenedFromTheGuideAreBothInTheHistoryAndAPickPlaysInItsGroup() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide();
        VideoPlayerActivity_TV aurora = WatchChannelTest.playAurora(home);
        long nordic = aurora.currentGroupId;
        LivePlayerOptionsTest.watch(10_500); // long enough to join the history
        LivePlayerOptionsTest.press(aurora, KeyEvent.KEYCODE_BACK); // back to the guide
        WatchChannelTest.opened.pause().stop().destroy();
        EpgFragment guide = LiveEpgHomeTest.guide(home);
        LiveEpgHomeTest.drawFrames(home);
        for (int i = 0; i < 6 && !guide.drawerLayout.isDrawerOpen(guide.drawer); i++) LiveEpgHomeTest.key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        View sports = LiveEpgHomeTest.findText(guide.recyclerViewChannelGroups, "Alpine Sports");
        while (!sports.hasOnClickListeners()) sports = (View) sports.getParent();
        sports.performClick();
        LiveEpgHomeTest.waitFor(() -> guide.programScheduler.getCurrentProgram("201") != null);
        VideoPlayerActivity_TV player = WatchChannelTest.play(home, "Glacier Live Now", 1);
        LivePlayerOptionsTest.watch(10_500);
        LivePlayerOptionsTest.press(player, 184); // GREEN: the history, behind the trial
        LivePlayerOptionsTest.startTrial(player, ShadowDialog.getLatestDialog());
        LivePlayerOptionsTest.press(player, 184);
        RecyclerView rows = player.channelHistoryList;
        LiveEpgHomeTest.waitFor(() -> rows.getChildCount() == 3 && rows.findContainingItemView(WatchChannelTest.focus(player)) != null);
        assertEquals(3, rows.getChildCount()); // "clear all", then both channels, the newest first
        assertEquals("Glacier Sport 1", rowName(rows.getChildAt(1)));
        assertEquals("Aurora News 24", rowName(rows.getChildAt(2)));
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        LiveEpgHomeTest.requests.clear();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // Aurora, in Nordic News
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.requests.contains("/live/joe/pw/101.ts"));
        assertTrue(LiveEpgHomeTest.requests.toString(), LiveEpgHomeTest.requests.contains("/live/joe/pw/101.ts"));
        assertEquals(nordic, player.pendingGroupId); // the pick's group and playlist, read from the history's entry
        assertEquals(player.playlistId, app.epg.ChannelCache.INSTANCE.getSessionPlaylistId());
        assertEquals(nordic, player.currentGroupId);
    }

    @Test
    public void aHistoryDelayOfNoneChosenInSettingsAddsAPlayedChannelAtOnce() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        MainActivity2 home = flow.openSettingsFromGuide();
        flow.premiumRow(R.id.layoutHistoryThreshold); // "add to history after" is behind the trial
        org.robolectric.Shadows.shadowOf(((app.dialog.AppDialog) SettingsFlow.dialog()).controller.listView).performItemClick(1); // "no delay"
        flow.settingsController.pause().stop().destroy();
        LiveEpgHomeTest.homeController.restart().resume();
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(home);
        LivePlayerOptionsTest.press(player, 184); // GREEN at once: the history
        RecyclerView rows = player.channelHistoryList;
        for (long end = System.currentTimeMillis() + 5000; rows.getChildCount() < 2 && System.currentTimeMillis() < end; ) LiveEpgHomeTest.idle(100); // under the tests' 10 s
        assertEquals(2, rows.getChildCount()); // "clear all", then Aurora
        assertEquals("Aurora News 24", rowName(rows.getChildAt(1)));
    }

    @Test
    public void afterAHistoryOrFavouritesPickTheChannelKeysGoThroughItsGroup() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.press(player, 185); // YELLOW: Aurora, a favourite
        LivePlayerOptionsTest.watch(10_500); // and in the history
        LivePlayerPreviewTest.openNavigator(player);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_LEFT); // the groups
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_DOWN); // Alpine Sports
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.findText(player.channelList, "Glacier Sport 1") != null);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // Glacier Sport 1 plays, a favourite too
        LiveEpgHomeTest.waitFor(() -> "Glacier Sport 1".equals(player.currentChannel.name));
        LivePlayerOptionsTest.press(player, 185);
        LiveEpgHomeTest.waitFor(() -> WatchChannelTest.favourite(player, 201));

        LivePlayerOptionsTest.press(player, 184); // GREEN, OK on Aurora: Nordic News' next is Fjord Weather
        RecyclerView rows = player.channelHistoryList;
        LiveEpgHomeTest.waitFor(() -> rows.getChildCount() >= 2 && rows.findContainingItemView(WatchChannelTest.focus(player)) != null);
        pickThenChannelUp(player, "Aurora News 24", KeyEvent.KEYCODE_DPAD_DOWN, 102, "/live/joe/pw/102.ts");

        LivePlayerOptionsTest.press(player, 183); // RED, OK on Glacier's card: the next favourite is Aurora
        RecyclerView cards = player.channelFavoritesManager.recyclerView;
        LiveEpgHomeTest.waitFor(() -> cards.getChildCount() == 3 && cards.findContainingItemView(WatchChannelTest.focus(player)) != null);
        pickThenChannelUp(player, "Glacier Sport 1", KeyEvent.KEYCODE_DPAD_RIGHT, 201, "/live/joe/pw/101.ts");
    }

    @Test
    public void okOnThePlayerShowsTheControlsAfterTheHistoryPanelClosed() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.watch(10_500); // Aurora joins the history: the panel opens with rows
        LivePlayerOptionsTest.press(player, 184); // GREEN, behind the trial
        LivePlayerOptionsTest.startTrial(player, ShadowDialog.getLatestDialog());
        LivePlayerOptionsTest.press(player, 184);
        RecyclerView rows = player.channelHistoryList;
        LiveEpgHomeTest.waitFor(() -> rows.getChildCount() >= 2 && rows.findContainingItemView(WatchChannelTest.focus(player)) != null);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_BACK);
        assertFalse(player.channelHistoryShown);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.playerView.isControllerFullyVisible()); // the controls, with the navigator and options buttons
    }

    @Test
    public void backOverTheHistoryInMultiScreenClosesItAndKeepsTheScreens() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.watch(10_500); // Aurora joins the history: the panel opens with rows
        multiScreenOn(player);
        LivePlayerOptionsTest.press(player, 184); // GREEN: the history over the screens
        RecyclerView rows = player.channelHistoryList;
        LiveEpgHomeTest.waitFor(() -> rows.getChildCount() >= 2 && rows.findContainingItemView(WatchChannelTest.focus(player)) != null);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_BACK);
        assertFalse(player.channelHistoryShown);
        assertTrue(player.multiScreenActive);
    }

    @Test
    public void aHistoryPickInMultiScreenPlaysOnScreenOneAndItsLabelShowsIt() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.watch(10_500); // Aurora joins the history
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP); // Fjord Weather, on screen 1 once multi-screen is on
        multiScreenOn(player);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // OK on the screen: its menu, "add a screen"
        LivePlayerOptionsTest.chooseSlotAction(1);
        LivePlayerOptionsTest.press(player, 184); // GREEN, OK on Aurora
        RecyclerView rows = player.channelHistoryList;
        LiveEpgHomeTest.waitFor(() -> rows.getChildCount() >= 2 && rows.findContainingItemView(WatchChannelTest.focus(player)) != null);
        for (int i = 0; i < 2 && LiveEpgHomeTest.findText(WatchChannelTest.focus(player), "Aurora News 24") == null; i++) LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        LiveEpgHomeTest.requests.clear();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.requests.contains("/live/joe/pw/101.ts"));
        assertTrue(LiveEpgHomeTest.requests.toString(), LiveEpgHomeTest.requests.contains("/live/joe/pw/101.ts"));
        assertEquals(2, player.multiViewCount);
        assertEquals("Aurora News 24", player.getSlot(0).label.getText().toString());
    }

    /** OK: the controls, "multi-screen" behind the trial, then on. */
    static void multiScreenOn(VideoPlayerActivity_TV player) throws Exception {
        View multiScreen = ((android.view.ViewGroup) player.playerView.findViewById(R.id.controls_container)).getChildAt(3);
        player.playerView.hideController();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        multiScreen.performClick();
        LivePlayerOptionsTest.startTrial(player, ShadowDialog.getLatestDialog());
        player.playerView.hideController();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        multiScreen.performClick();
        LiveEpgHomeTest.waitFor(() -> player.multiScreenActive);
    }

    /** In an open panel: [key] moves the focus to [name]'s row, OK; once the zap list holds channel [listed], CHANNEL_UP asks first for [stream]. */
    static void pickThenChannelUp(VideoPlayerActivity_TV player, String name, int key, int listed, String stream) throws Exception {
        for (int i = 0; i < 2 && LiveEpgHomeTest.findText(WatchChannelTest.focus(player), name) == null; i++) LivePlayerOptionsTest.press(player, key);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveEpgHomeTest.waitFor(() -> player.loadedChannels.stream().anyMatch(c -> c.channelId == listed));
        LiveEpgHomeTest.requests.clear();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        LiveEpgHomeTest.waitFor(() -> !LiveEpgHomeTest.requests.isEmpty());
        assertEquals(stream, LiveEpgHomeTest.requests.get(0));
    }
}
