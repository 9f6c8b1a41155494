package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live player's navigator, from the guide's OK (WatchChannelTest): what it previews and what it leaves the channel keys. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LivePlayerPreviewTest {

    @After
    public void stopServer() throws Exception {
        new WatchChannelTest().stopServer();
    }

    /** OK, the navigator (controls row 1) behind the trial, focused on the playing channel's row. */
    static void openNavigator(VideoPlayerActivity_TV player) throws Exception {
        ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        controls.getChildAt(1).performClick();
        LivePlayerOptionsTest.startTrial(player, ShadowDialog.getLatestDialog());
        player.playerView.hideController();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        controls.getChildAt(1).performClick();
        LiveEpgHomeTest.waitFor(() -> WatchChannelTest.focus(player) != null && player.channelList.findContainingItemView(WatchChannelTest.focus(player)) != null);
    }

    /** The info panel's channel name and programme. */
    static void assertPanel(VideoPlayerActivity_TV player, String name, String programme) {
        assertEquals(name, player.channelNameView.getText().toString());
        assertEquals(programme, player.programTitleView.getText().toString());
    }

    @Test
    public void aPreviewedChannelsProgrammeStaysWhenTheBannerRefreshes() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP); // Fjord Weather, no programme
        openNavigator(player);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_UP); // rests on Aurora: its programme on air shows
        LiveEpgHomeTest.waitFor(() -> "Aurora Live Now".contentEquals(player.programTitleView.getText()));
        LivePlayerOptionsTest.idle(5_500); // the controls hide: the playing channel's banner refresh runs
        LivePlayerOptionsTest.watch(500);
        assertEquals("Fjord Weather", player.currentChannel.name);
        assertPanel(player, "Aurora News 24", "Aurora Live Now");
    }

    @Test
    public void browsingAnotherGroupLeavesTheChannelKeysInThePlayingOne() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        openNavigator(player);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_LEFT); // the groups, on Nordic News
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_DOWN); // Alpine Sports, browsed: its channel shows
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.findText(player.channelList, "Glacier Sport 1") != null);
        assertNotNull(LiveEpgHomeTest.findText(player.channelList, "Glacier Sport 1"));
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_BACK); // closed without choosing
        LiveEpgHomeTest.requests.clear();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.requests.toString().contains("/live/"));
        assertTrue(LiveEpgHomeTest.requests.toString(), LiveEpgHomeTest.requests.contains("/live/joe/pw/102.ts")); // Nordic News' next
        assertEquals("Fjord Weather", player.currentChannel.name);
    }

    @Test
    public void closingTheNavigatorWithoutChoosingShowsThePlayingChannelAgain() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        openNavigator(player);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_DOWN); // rests on Fjord Weather, no programme
        LiveEpgHomeTest.waitFor(() -> "Fjord Weather".contentEquals(player.channelNameView.getText()));
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_BACK); // closed without choosing
        LivePlayerOptionsTest.idle(5_500); // the controls hide: the playing channel's banner refresh runs
        LivePlayerOptionsTest.watch(500);
        assertEquals("Aurora News 24", player.currentChannel.name);
        assertPanel(player, "Aurora News 24", "Aurora Live Now");
    }

    @Test
    public void zappingWithTheInfoPanelUpShowsTheNewChannel() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP); // Fjord Weather, no programme
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_LEFT); // its info panel
        LiveEpgHomeTest.waitFor(() -> "Fjord Weather".contentEquals(player.channelNameView.getText()));
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_CHANNEL_UP); // back to Aurora, the panel still up
        LivePlayerOptionsTest.watch(500);
        assertEquals("Aurora News 24", player.currentChannel.name);
        assertPanel(player, "Aurora News 24", "Aurora Live Now");
    }
}
