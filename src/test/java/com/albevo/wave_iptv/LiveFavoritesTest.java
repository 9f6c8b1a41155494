/*
 * Checks live favourites in two places. In the TV player, the favourites action shows the paywall
 * to an unpaid user and leaves the panel closed. In the guide, the long-press tooltip adds
 * channels and removes them again. The guide test seeds its data and opens the guide through
 * LiveGuide. It then reads the favourites straight from the database with the user and playlist
 * ids that LiveGuide stored, polling because the writes land off the main thread.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import app.epg.VideoPlayerClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Live favourites: the player's panel is premium (an unpaid user gets the paywall); the guide tooltip adds channels. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveFavoritesTest {

    @Test
    public void favouritesButtonShowsThePaywallToUnpaidUsers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1:9/live/user/pass/42.ts").putExtra("channelName", "News");
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        new VideoPlayerClickListener(player, 9).onClick(new View(player));
        // Runs the tasks the click posted, so the paywall is already showing when getLatestDialog
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.tvPaywallTitle));
        // Passes whether the favourites manager was never created or exists with its panel hidden.
        assertTrue(player.channelFavoritesManager == null || !player.channelFavoritesManager.panelVisible);
    }

    /**
     * The guide tooltip's "Add favorite" stores the pressed channel under the user's playlist: two
     * channels, two favourites; the reopened tooltip removes one. An older playlist makes the
     * playlist id differ from the user id.
     */
    @Test
    public void tooltipAddsEachPressedChannel() throws Exception {
        com.albevo.wave_iptv.entity.PlaylistEntity older = new com.albevo.wave_iptv.entity.PlaylistEntity();
        older.name = "Older";
        // Inserted through LiveGuide.off because Room refuses the main thread, and before open
        // seeds the user's own playlist.
        LiveGuide.off(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).playlistDao().insertPlaylist(older));
        MainActivity2 home = LiveGuide.open("http://127.0.0.1:9");
        String add = home.getString(R.string.tooltip_add_favorite);
        for (String[] pressed : new String[][] {{"7", "Evening News"}, {"8", "Quiz Night"}}) {
            LiveGuide.longPress(home, pressed[0], pressed[1]);
            LiveGuide.choose(home, add);
            // Gives each add 800 ms of looper time before the next long press opens a fresh
            // tooltip.
            LiveGuide.idle(800);
        }
        // Polls for up to 30 s, idling 100 ms a round, because the favourite rows are written off
        // the main thread; if time runs out, the assertion below reports the list as it stands.
        for (long end = System.currentTimeMillis() + 30000; !Arrays.asList(7, 8).equals(favourites(home)) && System.currentTimeMillis() < end; ) LiveGuide.idle(100);
        assertEquals(Arrays.asList(7, 8), favourites(home));
        LiveGuide.longPress(home, "7", "Evening News");
        LiveGuide.choose(home, home.getString(R.string.tooltip_remove_favorite));
        // Same wait as above, this time for the removal of channel 7 to reach the table.
        for (long end = System.currentTimeMillis() + 30000; !Arrays.asList(8).equals(favourites(home)) && System.currentTimeMillis() < end; ) LiveGuide.idle(100);
        assertEquals(Arrays.asList(8), favourites(home));
    }

    /** The channel ids of the user's favourites on the active playlist. */
    private static List<Integer> favourites(MainActivity2 home) throws Exception {
        return LiveGuide.off(() -> {
            List<Integer> ids = new ArrayList<>();
            // Rows with isDeleted set are left out, so a removal counts whether the row goes away
            // or is flagged. ORDER BY chaineId makes the result comparable with [7, 8] whatever
            // order the inserts took.
            Cursor rows = AppDatabase.getInstance(home).getOpenHelper().getReadableDatabase().query("SELECT chaineId FROM chaine_favorites WHERE isDeleted = 0 AND userId = ? AND playlistId = ? ORDER BY chaineId",
                    new Object[]{LiveGuide.userId, LiveGuide.playlistId});
            while (rows.moveToNext()) ids.add(rows.getInt(0));
            rows.close();
            return ids;
        });
    }
}
