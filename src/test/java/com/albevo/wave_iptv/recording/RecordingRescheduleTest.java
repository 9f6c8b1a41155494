/*
 * Stores a user, a playlist and a PLANNED recording starting an hour ahead through Room. It then
 * sends BOOT_COMPLETED to the app's own package and polls the shadow AlarmManager until two alarms
 * exist, the earliest at the recording's start.
 */
package com.albevo.wave_iptv.recording;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** After a reboot a stored planned recording gets its start and stop alarms back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordingRescheduleTest {

    @Test
    public void bootReArmsPlannedRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A single-thread executor keeps Room off the main thread. Each submit(...).get() waits,
        // so inserts run in order and return their ids.
        ExecutorService io = Executors.newSingleThreadExecutor();
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = io.submit(() -> db.userDao().insertUser(new UserEntity("Me", "profil1"))).get();
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        playlist.userOwnerId = userId;
        long playlistId = io.submit(() -> db.playlistDao().insertPlaylist(playlist)).get();
        RecordingEntity recording = new RecordingEntity();
        recording.userId = userId;
        recording.playlistId = playlistId;
        recording.title = "Evening news";
        recording.status = "PLANNED";
        // The start is set one hour ahead, and the end 1,800,000 ms, that is 30 minutes, after it.
        recording.effectiveStartUtcMillis = System.currentTimeMillis() + 3_600_000L;
        recording.effectiveEndUtcMillis = recording.effectiveStartUtcMillis + 1_800_000L;
        io.submit(() -> db.recordingDao().insertRecording(recording)).get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A zero baseline, so the two alarms counted below can only come from the boot broadcast.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // setPackage makes the broadcast explicit, so it reaches only this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // At most 2000 turns of idling plus a 20 ms sleep, about 40 seconds. The loop stops as
        // soon as two alarms are scheduled.
        for (int i = 0; i < 2000 && shadowOf(alarms).getScheduledAlarms().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // The start precedes the end by 30 minutes, so the next alarm to fire must be the start
        // alarm.
        assertEquals(recording.effectiveStartUtcMillis, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }
}
