/*
 * Inserts one playlist, opens the cloud sync host activity and finds its fragment by container id.
 * The test first waits for the generate button to become enabled, which shows the playlist has
 * loaded. It then clicks the button and polls the status text until it reads the not-premium
 * message. Last, it checks that a dialog is showing.
 */
package com.albevo.wave_iptv.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.sync.CloudSyncHostActivity;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Cloud sync's pairing code needs premium: an unpaid user is told so and gets no code. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CloudSyncTest {


    @Test
    public void pairingCodeIsRefusedToUnpaidUsers() throws Exception {
        // Only the name is set; every other playlist field keeps its default.
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        // Inserts on a worker thread and blocks with get, so the row exists before the activity
        // starts.
        Executors.newSingleThreadExecutor().submit(() ->
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).playlistDao().insertPlaylist(playlist)).get();
        CloudSyncHostActivity host = Robolectric.buildActivity(CloudSyncHostActivity.class).setup().get();
        // The fragment sits in cloud_sync_container, and a cast failure here means a different
        // fragment is in that container.
        CloudSyncFragment fragment = (CloudSyncFragment) host.getSupportFragmentManager().findFragmentById(R.id.cloud_sync_container);
        assertNotNull(fragment);
        // The enabled button is the signal that the playlist reached the screen. The test polls up
        // to 1000 rounds of 20 ms, idling the looper each time.
        for (int i = 0; i < 1000 && !fragment.generateCodeButton.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the playlist never reached the screen", fragment.generateCodeButton.isEnabled());
        // The playlist name "Home" set above is what the selected-playlist label must show.
        assertEquals("Home", fragment.selectedPlaylistText.getText().toString());
        fragment.generateCodeButton.performClick();
        String notPremium = host.getString(R.string.cloud_sync_error_not_premium);
        // contentEquals compares the String with the TextView's CharSequence without converting it
        // first.
        for (int i = 0; i < 1000 && !notPremium.contentEquals(fragment.statusMessageText.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(notPremium, fragment.statusMessageText.getText().toString());
        // getLatestDialog is the most recent dialog shown; it must still be open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no premium-required dialog", dialog);
        assertTrue(dialog.isShowing());
    }
}
