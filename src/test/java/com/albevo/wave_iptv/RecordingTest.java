package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.epg.BroadcastInfoBuilder;
import app.epg.ObraFenPopupState;
import app.session.SessionManager;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The guide's "record" action opens the editor; saving plans the recording and its alarms. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordingTest {

    /** The session, database and subscription managers are process-wide singletons: each test builds its own
     * and leaves none behind. */
    @org.junit.Before
    @org.junit.After
    public void dropSingletons() throws Exception {
        app.session.SessionManager.instance = null;
        app.session.SubscriptionManager.instance = null;
        for (Class<?> owner : new Class<?>[] {AppDatabase.class, com.albevo.wave_iptv.managers.SubscriptionManager.class}) {
            for (String name : new String[] {"instance", "INSTANCE"}) {
                try {
                    java.lang.reflect.Field field = owner.getDeclaredField(name);
                    if (field.getType() != owner) continue;
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
    }

    @Test
    public void recordActionPlansTheRecording() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExecutorService io = Executors.newSingleThreadExecutor();
        long userId = io.submit(() -> AppDatabase.getInstance(host).userDao().insertUser(new UserEntity("Me", "profil1"))).get();
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        playlist.userOwnerId = userId;
        long playlistId = io.submit(() -> AppDatabase.getInstance(host).playlistDao().insertPlaylist(playlist)).get();
        SessionManager session = SessionManager.getInstance(host);
        session.setActiveUserAndPlaylist(userId, playlistId);
        for (int i = 0; i < 1000 && session.getActivePlaylistId() != playlistId; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        EpgFragment fragment = new EpgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        String url = "http://127.0.0.1:9/live/user/pass/42.ts";
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.channelId = 42;
        channel.playlistId = playlistId;
        channel.name = "News";
        channel.tvgLogo = url; // the playlist loaders keep the stream URL here
        long start = System.currentTimeMillis() + 3_600_000L;
        EpgFragment.SimpleProgram program = new EpgFragment.SimpleProgram("7", "", "", "Evening news", null);
        ProgramGuideSchedule<Object> schedule =
                ProgramGuideSchedule.createScheduleWithProgram(7L, start, start + 1_800_000L, true, "Evening news", program);
        ObraFenPopupState state = new ObraFenPopupState(channel, playlistId, 42, -1L, null, false, false, Collections.emptyList(), null);
        new BroadcastInfoBuilder(schedule, null, channel, state, fragment, channel.tvgLogo, true).invoke();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("the record action opened nothing", started);
        assertEquals(TvRecordingEditorActivity.class.getName(), started.getComponent().getClassName());
        TvRecordingEditorActivity editor = Robolectric.buildActivity(TvRecordingEditorActivity.class, started).setup().get();
        for (int i = 0; i < 2000 && editor.getDraft() == null; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals("Evening news", editor.recordingTitleInput.getText().toString());
        editor.saveButton.performClick();
        for (int i = 0; i < 2000 && !editor.isFinishing(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(editor.getString(R.string.recording_saved_success), ShadowToast.getTextOfLatestToast());

        List<RecordingEntity> stored = io.submit(() -> AppDatabase.getInstance(host).recordingDao().listForUser(userId, playlistId)).get();
        assertEquals(1, stored.size());
        assertEquals("PLANNED", stored.get(0).status);
        assertEquals(42, stored.get(0).channelId);
        assertTrue(stored.get(0).sourceUrl, stored.get(0).sourceUrl.startsWith("http://127.0.0.1:9/"));
        AlarmManager alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }
}
