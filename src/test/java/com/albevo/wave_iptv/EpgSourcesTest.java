/*
 * Covers EpgSourcesAdvancedActivity along two paths. The first stores a profile and an M3U
 * playlist, adds one URL through the source editor dialog, saves the screen and confirms the
 * prompt to fetch the guide now, then checks that an UpdateService start with update_epg set was
 * requested, that the source is stored for that playlist, and that the screen's result carries the
 * URL as its primary EPG URL. The second starts from LiveEpgHomeTest's open guide, saves two
 * sources, runs the requested UpdateService by hand and waits until the local test server has seen
 * requests for both guides. The server is stopped in a finally block, so a failure still shuts it
 * down.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** EPG sources: a URL added in the advanced screen is stored for the playlist and handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EpgSourcesTest {

    /**
     * Polls done up to 2000 times, each step moving the main looper 100 ms and sleeping 20 ms; a
     * timeout returns silently and the next assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Room refuses the main thread: data goes in and out on another one. */
    private static <T> T off(java.util.concurrent.Callable<T> work) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void addedSourceIsSavedForThePlaylist() throws Exception {
        // WorkManager.initialize throws if an instance already exists, so the delegate is cleared
        // first, and the synchronous executor runs queued work inline.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        com.albevo.wave_iptv.entity.UserEntity user = new com.albevo.wave_iptv.entity.UserEntity("Me", "profil1");
        long userId = off(() -> db.userDao().insertUser(user));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        playlist.type = "m3u";
        playlist.serverUrl = "http://127.0.0.1:9/list.m3u";
        playlist.userOwnerId = userId;
        long playlistId = off(() -> db.playlistDao().insertPlaylist(playlist));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgSourcesAdvancedActivity.class);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_playlist_id", playlistId);
        intent.putExtra("extra_legacy_epg_url", "");
        EpgSourcesAdvancedActivity activity = Robolectric.buildActivity(EpgSourcesAdvancedActivity.class, intent).setup().get();
        View add = activity.findViewById(R.id.btnAddEpgSource);
        // The add button is clicked only once it reports itself enabled.
        waitFor(add::isEnabled);

        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment editor = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_epg_source");
        assertNotNull("no source editor opened", editor);
        // The URL field is in the dialog window's decor view when the editor shows as a dialog,
        // and in the fragment's own view otherwise.
        View dialogView = editor.getDialog() != null ? editor.getDialog().getWindow().getDecorView() : editor.requireView();
        ((EditText) dialogView.findViewById(R.id.etSourceUrl)).setText("http://127.0.0.1:9/guide.xml");
        dialogView.findViewById(R.id.btnDialogSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving in the editor puts exactly one entry in the screen's list before the screen
        // itself is saved.
        assertEquals(1, activity.sources.size());

        activity.findViewById(R.id.btnSaveAdvancedEpg).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        // A new URL asks whether to fetch its guide now: "now" starts the EPG-only update.
        android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update prompt", prompt);
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records service starts instead of running them, so the first recorded start
        // must be UpdateService carrying update_epg true.
        Intent update = shadowOf(activity).getNextStartedService();
        assertNotNull("no EPG update started", update);
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals(true, update.getBooleanExtra("update_epg", false));

        // Reading the stored sources for this user and playlist confirms that the screen's save
        // reached the database, not only the in-memory list.
        List<PlaylistEpgSourceEntity> stored = off(() -> db.playlistEpgSourceDao().listForUser(userId, playlistId));
        assertEquals(1, stored.size());
        assertEquals("http://127.0.0.1:9/guide.xml", stored.get(0).url);
        // The screen hands the added URL back as extra_primary_epg_url in a RESULT_OK result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://127.0.0.1:9/guide.xml", shadowOf(activity).getResultIntent().getStringExtra("extra_primary_epg_url"));
    }

    @Test
    public void anUpdateReadsEverySavedSource() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide();
        try {
            app.session.SessionManager session = app.session.SessionManager.getInstance(home);
            // The sources screen as the playlist editor opens it, with the playlist's guide as source 1.
            Intent intent = new Intent(home, EpgSourcesAdvancedActivity.class).putExtra("extra_user_id", session.getActiveUserId())
                    .putExtra("extra_playlist_id", session.getActivePlaylistId()).putExtra("extra_legacy_epg_url", "");
            EpgSourcesAdvancedActivity activity = Robolectric.buildActivity(EpgSourcesAdvancedActivity.class, intent).setup().get();
            View add = activity.findViewById(R.id.btnAddEpgSource);
            waitFor(add::isEnabled);
            // A null pass leaves the URL field as the editor fills it, which gives the playlist's
            // own guide as source 1, and the second pass types a URL on the test host.
            for (String url : new String[]{null, LiveEpgHomeTest.host + "/second.xml"}) {
                add.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                DialogFragment editor = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_epg_source");
                View dialogView = editor.getDialog().getWindow().getDecorView();
                if (url != null) ((EditText) dialogView.findViewById(R.id.etSourceUrl)).setText(url);
                dialogView.findViewById(R.id.btnDialogSave).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            activity.findViewById(R.id.btnSaveAdvancedEpg).performClick();
            waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent update = null;
            // Every recorded service start is drained and the last one carrying update_epg true is
            // kept, since other services may also have been started.
            for (Intent s; (s = shadowOf(activity).getNextStartedService()) != null; ) if (s.getBooleanExtra("update_epg", false)) update = s;
            // Clearing the request log first means the check below counts only what this update
            // fetches.
            LiveEpgHomeTest.requests.clear();
            // The captured intent is handed to a service built by Robolectric and started with
            // startId 1, because a recorded start never runs on its own.
            Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
            // Both the added /second.xml and the provider's /xmltv.php must be requested, showing
            // that one update reads every saved source.
            waitFor(() -> LiveEpgHomeTest.requests.contains("/second.xml") && LiveEpgHomeTest.requests.contains("/xmltv.php"));
            assertTrue("the sources were not both read: " + LiveEpgHomeTest.requests,
                    LiveEpgHomeTest.requests.contains("/second.xml") && LiveEpgHomeTest.requests.contains("/xmltv.php"));
        } finally {
            LiveEpgHomeTest.stopServerNow();
        }
    }
}
