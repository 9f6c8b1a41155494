package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;


import app.session.SessionManager;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Film details: the chosen film's title and summary show, and "watch" starts the player on its stream. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilmDetailsTest {

    @Test
    public void detailsShowTheFilmAndWatchPlaysIt() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        FilmEntity[] stored = new FilmEntity[1];
        Thread setup = new Thread(() -> {
            long userId = db.userDao().insertUser(new UserEntity("Anna", "avatar1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.name = "Home";
            playlist.serverUrl = "http://127.0.0.1:1/list.m3u";
            playlist.type = "m3u";
            playlist.userOwnerId = userId;
            long playlistId = db.playlistDao().insertPlaylist(playlist);
            FilmEntity film = new FilmEntity();
            film.id = 42;
            film.userId = userId;
            film.playlistId = playlistId;
            film.name = "Blue Harbour";
            film.description = "A ferry captain comes home.";
            film.streamUrl = "http://127.0.0.1:1/movie/42.mp4";
            db.filmDao().insert(film);
            stored[0] = db.filmDao().findFilm(42, userId, playlistId);
        });
        setup.start();
        setup.join();
        // Intent extras cross a Parcel on a device; Robolectric hands the object itself over.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        stored[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FilmEntity film = FilmEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Intent intent = new Intent(app, FilmDetailsActivity.class);
        intent.putExtra("selected_film", (Parcelable) film);
        intent.putExtra("filmId", film.id);
        intent.putExtra("userId", film.userId);
        intent.putExtra("playlistId", film.playlistId);
        ActivityController<FilmDetailsActivity> controller = Robolectric.buildActivity(FilmDetailsActivity.class, intent).setup();
        FilmDetailsActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals("Blue Harbour", ((TextView) activity.findViewById(R.id.tvFilmTitle)).getText().toString());
        assertEquals("A ferry captain comes home.", ((TextView) activity.findViewById(R.id.tvSummary)).getText().toString());

        activity.findViewById(R.id.btnWatchMovie).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("watch started nothing", next);
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/movie/42.mp4", next.getStringExtra("videoUrl"));
        controller.pause().stop().destroy();
    }
}
