/*
 * Drives the TV live player under Robolectric, started from the guide through
 * WatchChannelTest.playAurora, and checks that after the activity goes through pause, stop,
 * restart and resume it asks for the channel's stream again and plays it. Both tests use
 * WatchChannelTest's `opened` activity controller and LiveEpgHomeTest's log of served requests.
 * The first test clears that log just before the lifecycle round, so the wait counts only requests
 * made after it.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live player, opened from the guide's OK, plays its stream again after the recording editor and after a stop. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LivePlayerResumeTest {

    @After
    public void stopServer() throws Exception {
        new WatchChannelTest().stopServer();
    }

    @Test
    public void theStreamIsAskedForAgainAfterTheRecordingEditor() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
        // The first OK plus click on controls row 1 brings up the trial dialog, which startTrial
        // accepts. The controller is then hidden and the same OK and click repeated, so the second
        // click reaches the channel navigator itself.
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // OK, then the channel navigator, behind the trial
        controls.getChildAt(1).performClick();
        LivePlayerOptionsTest.startTrial(player, ShadowDialog.getLatestDialog());
        player.playerView.hideController();
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        controls.getChildAt(1).performClick();
        RecyclerView programmes = player.findViewById(R.id.tv_mini_epg_list);
        // Until the mini EPG has bound at least one row, DPAD_RIGHT would have no programme to
        // move focus to.
        LiveEpgHomeTest.waitFor(() -> programmes.getChildCount() > 0);
        LivePlayerOptionsTest.press(player, KeyEvent.KEYCODE_DPAD_RIGHT); // Aurora's programme, in the mini EPG
        View programme = WatchChannelTest.focus(player);
        // Checks that focus landed inside the programme list, so the long click below opens a
        // programme's actions and not a channel row's.
        assertTrue(programmes.findContainingItemView(programme) != null);
        programme.performLongClick();
        android.widget.ListView actions = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the long-press action list is the recording entry. A real item view from
        // the adapter is passed so the list's item-click listener runs as for a user's choice.
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1); // "Recording"
        LiveEpgHomeTest.idle(300);
        // Robolectric only records the editor's intent and does not run it, so the player's
        // lifecycle has to be driven by hand below.
        assertEquals(TvRecordingEditorActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        LiveEpgHomeTest.requests.clear();
        // The full lifecycle of being covered by another screen and shown again.
        WatchChannelTest.opened.pause().stop().restart().resume(); // the editor on top, then back
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.requests.contains("/live/joe/pw/101.ts"));
        assertTrue(LiveEpgHomeTest.requests.toString(), LiveEpgHomeTest.requests.contains("/live/joe/pw/101.ts"));
        assertTrue(player.player.getPlayWhenReady());
    }

    @Test
    public void theStreamPlaysAgainAfterAStop() throws Exception {
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(LiveEpgHomeTest.openGuide());
        LiveEpgHomeTest.waitFor(() -> player.player.isPlaying());
        WatchChannelTest.opened.pause().stop(); // HOME
        // After pause and stop the player must no longer want to play.
        assertFalse(player.player.getPlayWhenReady());
        WatchChannelTest.opened.restart().resume(); // and back
        LiveEpgHomeTest.waitFor(() -> player.player.isPlaying());
        assertTrue(player.player.isPlaying());
        // Compared with the full URL on the test host, so the same stream, 101, is playing again
        // rather than another channel.
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.ts", LivePlayerOptionsTest.playing(player));
    }
}
