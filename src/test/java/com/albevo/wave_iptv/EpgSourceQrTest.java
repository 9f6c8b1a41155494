/*
 * Checks that an EPG source can be added by phone through a QR code in EpgSourcesAdvancedActivity.
 * WorkManager is set up with a synchronous executor, a profile and an M3U playlist are inserted
 * off the main thread, and the screen opens for them. Pressing the QR button shows a dialog with
 * an id and an image; writing a URL under epgLinks/<id> in Firebase Realtime Database closes that
 * dialog and opens the source editor prefilled with the URL, and its Save adds one source to the
 * screen's list.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** EPG sources by phone: a URL written under the QR code's epgLinks node opens the editor with it and adds the source. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EpgSourceQrTest {

    /**
     * Polls done up to 2000 times, each step moving the main looper 100 ms and sleeping 20 ms; on
     * a timeout it returns without failing and leaves that to the assertions that follow.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the work on a new single-thread executor and blocks for its result, for Room calls the
     * main thread may not make.
     */
    private static <T> T off(java.util.concurrent.Callable<T> work) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void urlWrittenUnderTheQrNodeAddsTheSource() throws Exception {
        // WorkManager.initialize throws if an instance already exists, so the current delegate is
        // cleared first; the synchronous executor then runs work inline.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long userId = off(() -> db.userDao().insertUser(new com.albevo.wave_iptv.entity.UserEntity("Me", "profil1")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        playlist.type = "m3u";
        playlist.serverUrl = "http://127.0.0.1:9/list.m3u";
        playlist.userOwnerId = userId;
        long playlistId = off(() -> db.playlistDao().insertPlaylist(playlist));

        // The intent names the profile and playlist just stored and passes an empty legacy EPG
        // URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgSourcesAdvancedActivity.class)
                .putExtra("extra_user_id", userId).putExtra("extra_playlist_id", playlistId).putExtra("extra_legacy_epg_url", "");
        EpgSourcesAdvancedActivity activity = Robolectric.buildActivity(EpgSourcesAdvancedActivity.class, intent).setup().get();
        View qrButton = activity.findViewById(R.id.btnAddEpgSourceQr);
        // The test waits until the QR button reports itself enabled before clicking it.
        waitFor(qrButton::isEnabled);
        qrButton.performClick();
        // Running the queued main-thread work lets the dialog's fragment transaction complete so
        // that it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        EpgSourceQrDialogFragment qr = (EpgSourceQrDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("epg_source_qr");
        assertNotNull("no QR dialog opened", qr);
        assertNotNull("no QR code id", qr.uniqueId);
        assertNotNull("no QR image", qr.qrImageView.getDrawable());

        // The phone page writes the URL under epgLinks/<id>.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("epgLinks").child(qr.uniqueId).setValue("http://127.0.0.1:9/phone.xml");
        // Writing to Firebase answers asynchronously, so the looper is pumped until the editor's
        // tag appears.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("edit_epg_source") != null);
        assertNull("QR dialog still open", activity.getSupportFragmentManager().findFragmentByTag("epg_source_qr"));
        DialogFragment editor = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_epg_source");
        assertNotNull("no source editor opened", editor);
        // The fields are looked up in the dialog window's decor view when the fragment shows as a
        // dialog, and in its own view otherwise.
        View dialogView = editor.getDialog() != null ? editor.getDialog().getWindow().getDecorView() : editor.requireView();
        assertEquals("http://127.0.0.1:9/phone.xml", ((EditText) dialogView.findViewById(R.id.etSourceUrl)).getText().toString());
        dialogView.findViewById(R.id.btnDialogSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's sources list must hold exactly the one new entry, with the phone's URL held
        // in its filter field.
        assertEquals(1, activity.sources.size());
        assertEquals("http://127.0.0.1:9/phone.xml", activity.sources.get(0).filter);
    }
}
