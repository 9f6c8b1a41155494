package com.albevo.wave_iptv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import app.session.SessionManager;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The film catalogue: a stored film of the active playlist shows in FilmsActivity, with no empty message left under it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilmCatalogueTest {

    @Test
    public void storedFilmShowsInTheCatalogue() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = new long[2];
        Thread setup = new Thread(() -> {
            long userId = ids[0] = db.userDao().insertUser(new UserEntity("Anna", "avatar1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.name = "Home";
            playlist.serverUrl = "http://127.0.0.1:1/list.m3u";
            playlist.type = "m3u";
            playlist.userOwnerId = userId;
            playlist.isActive = true;
            long playlistId = ids[1] = db.playlistDao().insertPlaylist(playlist);
            GroupEntity group = db.groupDao().getOrCreateGroup(playlistId, "7", "Action", "VOD", userId);
            FilmEntity film = new FilmEntity();
            film.id = 42;
            film.userId = userId;
            film.playlistId = playlistId;
            film.groupId = group.id;
            film.name = "Blue Harbour";
            film.setGroupTitle("Action");
            film.streamUrl = "http://127.0.0.1:1/movie/42.mp4";
            db.filmDao().insert(film);
        });
        setup.start();
        setup.join();
        SessionManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        SessionManager.getInstance(app).setActiveUserAndPlaylist(ids[0], ids[1]);
        for (int i = 0; i < 1000 && SessionManager.getInstance(app).getActivePlaylistId() != ids[1]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ActivityController<FilmsActivity> controller = Robolectric.buildActivity(FilmsActivity.class,
                new Intent(app, FilmsActivity.class).putExtra("initialContentType", "films")).setup();
        FilmsActivity activity = controller.get();
        View group = null;
        for (int i = 0; i < 4000 && group == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            group = find(activity.findViewById(R.id.integrated_films_menu_recycler_view), "Action");
            if (group == null) Thread.sleep(25);
        }
        assertTrue("the film group is not listed", group != null);
        while (!group.isClickable()) group = (View) group.getParent();
        group.performClick();
        boolean shown = false;
        for (int i = 0; i < 4000 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            shown = hasText(activity.getWindow().getDecorView(), "Blue Harbour");
            if (!shown) Thread.sleep(25);
        }
        assertTrue("the film is not listed", shown);
        TextView message = activity.findViewById(R.id.tvEmptyMessage);
        assertTrue("a stale message shows under the films: " + message.getText(), message.getVisibility() != View.VISIBLE);
        controller.pause().stop().destroy();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
