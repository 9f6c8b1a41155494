package com.albevo.wave_iptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The live guide on the user's own playlist, as the splash's "epg" start opens it: channels 7
 * (BBC One, bbcone.uk) and 8 (ITV, itv.uk) with a programme now and one next (at NEXT),
 * and channel 9 (Mesa Racing) with no tvg-id. The options tooltip opens by a long press on the
 * cell that shows a programme.
 */
final class LiveGuide {
    static final long NOW = System.currentTimeMillis();
    /** The next programmes start 20 s after the default reminder lead (5 minutes) from now. */
    static final long NEXT = NOW + 320_000L;

    /** The guide loads the programmes that start on the current day: a programme running now starts no earlier than midnight. */
    static long sinceMidnight(long start) {
        return Math.max(start, java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
    }
    static long userId;
    static long playlistId;

    static void idle(int ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        Thread.sleep(20);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) idle(100);
    }

    /** Room refuses the main thread: data goes in and out on another one. */
    static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Stores the playlist with streams under [streamBase] and opens the guide on it. */
    static MainActivity2 open(String streamBase) throws Exception {
        seed(streamBase);
        // The intent SplashActivity.createEpgIntent builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class);
        intent.putExtra("navigateTo", "epg");
        intent.putExtra("fromSplash", true);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        waitFor(() -> guide(activity).programScheduler.getCurrentProgram("8") != null);
        idle(500);
        return activity;
    }

    /** Stores the user's active playlist with streams under [streamBase]. */
    static void seed(String streamBase) throws Exception {
        try {
            androidx.work.impl.WorkManagerImpl.setDelegate(null);
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException startedByAnEarlierTestOfThisJvm) {
        }
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        userId = off(() -> db.userDao().insertUser(new UserEntity("Me", "profil1")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.name = "Home";
        playlist.type = "m3u";
        playlist.userOwnerId = userId;
        playlist.isActive = true;
        playlistId = off(() -> db.playlistDao().insertPlaylist(playlist));
        GroupEntity group = new GroupEntity();
        group.playlistId = playlistId;
        group.type = "LIVE";
        group.originalName = "News";
        group.categoryId = "1";
        group.customName = "";
        group.isVisible = true;
        long groupId = off(() -> db.groupDao().insertGroup(group));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Object[][] channels = {{7, "BBC One", "bbcone.uk", "Evening News", "Late Show"}, {8, "ITV", "itv.uk", "Quiz Night", "Film Night"},
                {9, "Mesa Racing", "", null, null}};
        off(() -> {
            SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            for (Object[] c : channels) {
                sql.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId, idGroupe) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{c[0], userId, playlistId, c[1], streamBase + "/live/u/p/" + c[0] + ".ts", c[2], groupId, groupId});
                if (c[3] == null) continue;
                sql.execSQL("INSERT INTO epg (playlistId, channel, displayName, title, start, stop) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[]{playlistId, c[2], c[1], c[3], fmt.format(new Date(sinceMidnight(NOW - 1800_000L))), fmt.format(new Date(NEXT))});
                sql.execSQL("INSERT INTO epg (playlistId, channel, displayName, title, start, stop) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[]{playlistId, c[2], c[1], c[4], fmt.format(new Date(NEXT)), fmt.format(new Date(NEXT + 3600_000L))});
            }
            return null;
        });
        app.session.SessionManager session = app.session.SessionManager.getInstance(RuntimeEnvironment.getApplication());
        idle(0);
        session.setActiveUserAndPlaylist(userId, playlistId);
        waitFor(() -> session.getActivePlaylistId() == playlistId);
    }

    static EpgFragment guide(MainActivity2 activity) {
        return (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Long press on the guide cell of channel [channelId] that shows [title] (null: the row's first cell). */
    static void longPress(MainActivity2 activity, String channelId, String title) throws Exception {
        EpgFragment guide = guide(activity);
        guide.popupWindow = null;
        RecyclerView rows = guide.programRecycler;
        // The guide may still be (re)loading its rows (an import's end reloads it): look until the cell shows.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; idle(100))
        for (int i = 0; i < rows.getChildCount(); i++) {
            app.epg.ProgramGuideRowViewHolder row = (app.epg.ProgramGuideRowViewHolder) rows.getChildViewHolder(rows.getChildAt(i));
            if (!channelId.equals(row.getCurrentChannelId())) continue;
            RecyclerView cells = row.getProgramRow();
            for (int p = 0; p < cells.getAdapter().getItemCount(); p++) {
                cells.scrollToPosition(p);
                idle(50);
                for (int c = 0; c < cells.getChildCount(); c++) {
                    ProgramGuideItemView cell = (ProgramGuideItemView) cells.getChildAt(c);
                    if (title == null || title.contentEquals(cell.titleView.getText())) {
                        cell.performLongClick();
                        waitFor(() -> guide.popupWindow != null);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no cell of channel " + channelId + " shows " + title);
    }

    /** Clicks the tooltip's action [label]. */
    static void choose(MainActivity2 activity, String label) throws Exception {
        View content = guide(activity).popupWindow.getContentView();
        RecyclerView actions = content.findViewById(R.id.rvObraFen);
        actions.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        actions.layout(0, 0, 800, actions.getMeasuredHeight());
        View row = find(actions, label);
        if (row == null) throw new AssertionError("the tooltip has no action " + label);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        idle(500);
    }

    /** The channel's tooltip -> Assign EPG manually: the mapping editor opens (its controller) and runs its auto search. */
    static org.robolectric.android.controller.ActivityController<EpgChannelAssignmentActivity> autoSearchEpg(MainActivity2 activity, String channelId, String title) throws Exception {
        longPress(activity, channelId, title);
        choose(activity, activity.getString(R.string.tooltip_manual_epg_assignment));
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        org.robolectric.android.controller.ActivityController<EpgChannelAssignmentActivity> mapping = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, next[0]).setup();
        idle(300);
        EpgChannelAssignmentEditorFragment editor = editor(mapping.get());
        waitFor(() -> editor.formSnapshotReady);
        editor.autoSearchButton.performClick();
        return mapping;
    }

    static EpgChannelAssignmentEditorFragment editor(EpgChannelAssignmentActivity mapping) {
        return (EpgChannelAssignmentEditorFragment) mapping.getSupportFragmentManager().findFragmentByTag("epg_assignment_editor");
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
