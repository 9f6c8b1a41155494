package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Manual channel-to-EPG mapping: the editor opened from the guide's channel tooltip finds the
 * guide channel of the same name and ties the playlist channel to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EpgChannelMappingTest {

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Room refuses the main thread: data goes in and out on another one. */
    private static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static android.view.View findButton(android.view.View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) return view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View found = findButton(group.getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void autoSearchTiesTheChannelToTheGuideChannel() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long userId = off(() -> db.userDao().insertUser(new UserEntity("Me", "profil1")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        playlist.type = "m3u";
        playlist.userOwnerId = userId;
        long playlistId = off(() -> db.playlistDao().insertPlaylist(playlist));
        PlaylistEpgSourceEntity source = new PlaylistEpgSourceEntity();
        source.userId = userId;
        source.playlistId = playlistId;
        source.url = "http://127.0.0.1:9/guide.xml";
        source.priority = 1;
        long sourceId = off(() -> db.playlistEpgSourceDao().insertSource(source));
        off(() -> {
            SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            sql.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{7, userId, playlistId, "BBC One HD", "http://127.0.0.1:9/7.ts", ""});
            sql.execSQL("INSERT INTO epg (playlistId, sourceId, channel, displayName, title, start, stop) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{playlistId, sourceId, "bbcone.uk", "BBC One", "News", "20260101100000 +0000", "20260101110000 +0000"});
            return null;
        });

        // The intent EpgAssignmentLauncher builds from the guide's channel tooltip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgChannelAssignmentActivity.class);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_playlist_id", playlistId);
        intent.putExtra("extra_legacy_epg_url", (String) null);
        intent.putExtra("extra_target_local_channel_id", 7);
        intent.putExtra("extra_auto_open_editor", true);
        intent.putExtra("extra_return_to_caller_on_root_back", true);
        EpgChannelAssignmentActivity activity = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EpgChannelAssignmentEditorFragment editor = (EpgChannelAssignmentEditorFragment)
                activity.getSupportFragmentManager().findFragmentByTag("epg_assignment_editor");
        assertNotNull("the channel editor did not open", editor);
        waitFor(() -> editor.formSnapshotReady);

        editor.requireView().findViewById(R.id.btnAutoSearchMapping).performClick();
        String applyText = activity.getString(R.string.epg_channel_assignment_dialog_auto_apply);
        waitFor(() -> findButton(editor.autoCandidatesContainer, applyText) != null);
        android.view.View apply = findButton(editor.autoCandidatesContainer, applyText);
        assertNotNull("no guide channel proposed", apply);
        apply.performClick();
        waitFor(() -> activity.hasPlaylistResult);

        ChaineTVEntity channel = off(() -> db.chaineTVDao().findByNumberAndIds(7, userId, playlistId));
        assertEquals("bbcone.uk", channel.tvgId);
    }
}
