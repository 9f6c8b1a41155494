package com.albevo.wave_iptv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Live home: the splash's "epg" start shows the active playlist's channel with its programme now. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveEpgHomeTest {

    /** Room refuses the main thread: data goes in on another one. */
    private static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.getWidth() > 0 && ((TextView) view).getText().toString().contains(text)) return true;
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        return false;
    }

    private static boolean nowOn(MainActivity2 activity, String channelId, String title) {
        EpgFragment guide = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        com.albevo.wave_iptv.ProgramGuideSchedule<?> now = guide.programScheduler.getCurrentProgram(channelId);
        return now != null && title.equals(now.getDisplayTitle());
    }

    @Test
    public void epgStartShowsTheChannelAndItsProgramme() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long userId = off(() -> db.userDao().insertUser(new UserEntity("Me", "profil1")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        playlist.type = "m3u";
        playlist.userOwnerId = userId;
        playlist.isActive = true;
        long playlistId = off(() -> db.playlistDao().insertPlaylist(playlist));
        GroupEntity group = new GroupEntity();
        group.playlistId = playlistId;
        group.type = "LIVE";
        group.originalName = "News";
        group.categoryId = "1";
        group.customName = "";
        group.isVisible = true;
        long groupId = off(() -> db.groupDao().insertGroup(group));
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        fmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        off(() -> {
            SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            sql.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId, idGroupe) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{7, userId, playlistId, "BBC One", "http://127.0.0.1:9/7.ts", "bbcone.uk", groupId, groupId});
            sql.execSQL("INSERT INTO epg (playlistId, channel, displayName, title, start, stop) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{playlistId, "bbcone.uk", "BBC One", "Evening News", fmt.format(new java.util.Date(now - 1800_000L)), fmt.format(new java.util.Date(now + 1800_000L))});
            sql.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId, idGroupe) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{8, userId, playlistId, "ITV", "http://127.0.0.1:9/8.ts", "itv.uk", groupId, groupId});
            sql.execSQL("INSERT INTO epg (playlistId, channel, displayName, title, start, stop) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{playlistId, "itv.uk", "ITV", "Quiz Night", fmt.format(new java.util.Date(now - 1800_000L)), fmt.format(new java.util.Date(now + 1800_000L))});
            return null;
        });
        app.session.SessionManager session = app.session.SessionManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        session.setActiveUserAndPlaylist(userId, playlistId);
        for (int i = 0; i < 1000 && session.getActivePlaylistId() != playlistId; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The intent SplashActivity.createEpgIntent builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class);
        intent.putExtra("navigateTo", "epg");
        intent.putExtra("fromSplash", true);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 1500 && !(shows(root, "ITV") && nowOn(activity, "8", "Quiz Night")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("the channel is not in the guide", shows(root, "BBC One"));
        assertTrue("the second channel is not in the guide", shows(root, "ITV"));
        // The rows open on the day's start; the programme on now is the one the guide puts at now.
        assertTrue("BBC One's programme now is not in the guide", nowOn(activity, "7", "Evening News"));
        assertTrue("ITV's programme now is not in the guide", nowOn(activity, "8", "Quiz Night"));
    }
}
