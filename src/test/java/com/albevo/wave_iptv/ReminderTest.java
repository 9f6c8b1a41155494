package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.epg.EpgCallbackAction;
import app.session.SessionManager;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The guide's "set a reminder" action on an upcoming programme stores the reminder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderTest {

    @Test
    public void reminderOnAnUpcomingProgrammeIsStored() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        playlist.userOwnerId = 1L;
        long playlistId = io.submit(() -> AppDatabase.getInstance(host).playlistDao().insertPlaylist(playlist)).get();
        SessionManager session = SessionManager.getInstance(host);
        session.setActiveUserAndPlaylist(1L, playlistId);
        for (int i = 0; i < 1000 && session.getActivePlaylistId() != playlistId; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        EpgFragment fragment = new EpgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long start = System.currentTimeMillis() + 3_600_000L;
        EpgFragment.SimpleChannel channel = new EpgFragment.SimpleChannel("42", "News", null, null, "", false, "42", 42);
        EpgFragment.SimpleProgram program = new EpgFragment.SimpleProgram("7", "", "", "Evening news", channel);
        ProgramGuideSchedule<EpgFragment.SimpleProgram> schedule =
                ProgramGuideSchedule.createScheduleWithProgram(7L, start, start + 1_800_000L, true, "Evening news", program);
        new EpgCallbackAction(1L, fragment, schedule).invoke();

        // The empty guide may show its own "no group" toast too: the reminder's is looked for among all.
        String success = host.getString(R.string.reminder_set_success);
        for (int i = 0; i < 1000 && !ShadowToast.showedToast(success); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue("the reminder was not confirmed", ShadowToast.showedToast(success));
        List<ReminderEntity> stored = io.submit(() -> AppDatabase.getInstance(host).reminderDao().listForUser(1L)).get();
        assertEquals(1, stored.size());
        assertEquals("Evening news", stored.get(0).title);
        assertEquals(42, stored.get(0).channelId);
        assertEquals(start, (long) stored.get(0).programStartUtcMillis);
    }
}
