/*
 * Opens the live guide through LiveGuide against a local address and drives the guide's long-press
 * tooltip twice: once into the manual EPG assignment screen and once into channel order mode. The
 * first test seeds an EPG source and one programme row, lets the editor's auto search tie channel
 * 9 to that guide channel, and builds a new guide activity to find the programme. The second moves
 * channel 7 with key events and checks the order both in the open guide and in a rebuilt one.
 * LiveGuide.off runs database work off the main thread, and LiveGuide's idle and waitFor move the
 * looper forward.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Manual channel-to-EPG mapping from the guide's tooltip: the editor opens for the pressed channel,
 * its auto search ties it to the guide channel of the same name, and the guide then shows that
 * channel's programme; its "Channel order" moves the pressed channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EpgChannelMappingTest {

    @Test
    public void tooltipMappingShowsTheGuideChannelsProgramme() throws Exception {
        MainActivity2 home = LiveGuide.open("http://127.0.0.1:9");
        AppDatabase db = AppDatabase.getInstance(home);
        // The source belongs to LiveGuide's user and playlist with priority 1, and its generated
        // id links the programme row below to it.
        PlaylistEpgSourceEntity source = new PlaylistEpgSourceEntity();
        source.userId = LiveGuide.userId;
        source.playlistId = LiveGuide.playlistId;
        source.url = "http://127.0.0.1:9/guide.xml";
        source.priority = 1;
        long sourceId = LiveGuide.off(() -> db.playlistEpgSourceDao().insertSource(source));
        // Start and stop are written as text in the pattern "yyyyMMddHHmmss Z", in UTC.
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        LiveGuide.off(() -> {
            SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            // 1800_000 ms is 30 minutes: the stop is LiveGuide.NOW plus 30 minutes and the start
            // is derived from NOW minus 30 minutes, and the display name "Mesa Racing" is what
            // auto search is expected to match.
            sql.execSQL("INSERT INTO epg (playlistId, sourceId, channel, displayName, title, start, stop) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{LiveGuide.playlistId, sourceId, "mesa.hd", "Mesa Racing", "Grand Prix",
                            fmt.format(new java.util.Date(LiveGuide.sinceMidnight(LiveGuide.NOW - 1800_000L))), fmt.format(new java.util.Date(LiveGuide.NOW + 1800_000L))});
            return null;
        });

        LiveGuide.longPress(home, "9", null);
        LiveGuide.choose(home, home.getString(R.string.tooltip_manual_epg_assignment));
        Intent intent = null;
        // Up to 50 steps of 100 ms wait for the tooltip choice to start an activity, which
        // Robolectric records instead of launching.
        for (int i = 0; i < 50 && intent == null; i++) { LiveGuide.idle(100); intent = shadowOf(home).getNextStartedActivity(); }
        assertNotNull("the mapping screen did not open", intent);
        // The intent must name channel 9 as its target; a missing extra would read as 0.
        assertEquals(9, intent.getIntExtra("extra_target_local_channel_id", 0));
        EpgChannelAssignmentActivity activity = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, intent).setup().get();
        LiveGuide.idle(0);
        EpgChannelAssignmentEditorFragment editor = (EpgChannelAssignmentEditorFragment)
                activity.getSupportFragmentManager().findFragmentByTag("epg_assignment_editor");
        assertNotNull("the channel editor did not open", editor);
        // The search starts only after the editor reports its form as loaded.
        LiveGuide.waitFor(() -> editor.formSnapshotReady);
        editor.requireView().findViewById(R.id.btnAutoSearchMapping).performClick();
        String applyText = activity.getString(R.string.epg_channel_assignment_dialog_auto_apply);
        LiveGuide.waitFor(() -> LiveGuide.find(editor.autoCandidatesContainer, applyText) != null);
        View apply = LiveGuide.find(editor.autoCandidatesContainer, applyText);
        assertNotNull("no guide channel proposed", apply);
        apply.performClick();
        // hasPlaylistResult turns true once the mapping has been applied, and only then is a new
        // guide built.
        LiveGuide.waitFor(() -> activity.hasPlaylistResult);

        // A fresh MainActivity2 is sent to the guide, so the programme it shows has to come from
        // what was stored rather than from the first activity's state.
        Intent again = new Intent(home, MainActivity2.class).putExtra("navigateTo", "epg").putExtra("fromSplash", true);
        MainActivity2 guide = Robolectric.buildActivity(MainActivity2.class, again).setup().get();
        LiveGuide.waitFor(() -> LiveGuide.guide(guide).programScheduler.getCurrentProgram("9") != null);
        assertEquals("Grand Prix", LiveGuide.guide(guide).programScheduler.getCurrentProgram("9").getDisplayTitle());
    }

    /** The tooltip's "Channel order": DOWN moves the pressed channel one row and OK saves it; the reopened guide keeps the order. */
    @Test
    public void tooltipChannelOrderMovesTheChannel() throws Exception {
        MainActivity2 home = LiveGuide.open("http://127.0.0.1:9");
        LiveGuide.longPress(home, "7", "Evening News");
        LiveGuide.choose(home, home.getString(R.string.channel_order_action));
        LiveGuide.idle(800);
        // DOWN then CENTER, each sent as a down and up pair followed by 800 ms of looper time,
        // moves the pressed channel one row and confirms it.
        for (int key : new int[] {android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER}) {
            home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
            LiveGuide.idle(800);
        }
        // After the move, channel 7 sits between 8 and 9.
        assertEquals("8;7;9;", rows(LiveGuide.guide(home)));
        Intent again = new Intent(home, MainActivity2.class).putExtra("navigateTo", "epg").putExtra("fromSplash", true);
        MainActivity2 guide = Robolectric.buildActivity(MainActivity2.class, again).setup().get();
        // A length of 6 means three ids and their separators, so the rebuilt guide has all three
        // rows before the order is compared.
        LiveGuide.waitFor(() -> rows(LiveGuide.guide(guide)).length() == 6);
        assertEquals("8;7;9;", rows(LiveGuide.guide(guide)));
    }

    private static String rows(EpgFragment guide) {
        StringBuilder ids = new StringBuilder();
        // Each row appends its id and a ';', so ids 8, 7 and 9 give "8;7;9;".
        for (Object row : guide.displayedChannels) ids.append(((EpgFragment.SimpleChannel) row).getChannelId()).append(';');
        return ids.toString();
    }
}
