package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

/**
 * More info and actor pages: the more-info page shows what the details page hands it, and the actor
 * page (opened from search) shows the actor and scopes its credits to the user's playlists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContentMoreInfoTest {

    @Test
    public void moreInfoAndActorPagesShowTheirSubject() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = new long[2];
        Thread setup = new Thread(() -> {
            ids[0] = db.userDao().insertUser(new UserEntity("Anna", "avatar1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.name = "Home";
            playlist.serverUrl = "http://127.0.0.1:1/list.m3u";
            playlist.userOwnerId = ids[0];
            ids[1] = db.playlistDao().insertPlaylist(playlist);
        });
        setup.start();
        setup.join();

        // As FilmDetailsActivity's "more info" button starts it.
        Intent info = new Intent(app, ContentMoreInfoActivity.class)
                .putExtra("extra_content_type", "MOVIE").putExtra("extra_tmdb_id", "603")
                .putExtra("extra_title", "Blue Harbour").putExtra("extra_release_date", "2021-05-04")
                .putExtra("extra_genres", "Drame").putExtra("extra_user_id", ids[0]).putExtra("extra_playlist_id", ids[1]);
        ActivityController<ContentMoreInfoActivity> infoController = Robolectric.buildActivity(ContentMoreInfoActivity.class, info).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ContentMoreInfoActivity infoPage = infoController.get();
        assertEquals("Blue Harbour", ((TextView) infoPage.findViewById(R.id.tvMoreInfoTitle)).getText().toString());
        assertEquals("Drame", ((TextView) infoPage.findViewById(R.id.tvMoreInfoGenres)).getText().toString());
        infoController.pause().stop().destroy();

        // As GlobalSearchActivity.openActorDetails starts it.
        Intent actor = new Intent(app, ActorDetailsActivity.class)
                .putExtra("extra_actor_id", "1234").putExtra("extra_actor_name", "Mara Lind")
                .putExtra("extra_search_all_playlists", true).putExtra("extra_search_user_id", ids[0])
                .putExtra("extra_search_playlist_ids", new long[] {ids[1]});
        ActivityController<ActorDetailsActivity> actorController = Robolectric.buildActivity(ActorDetailsActivity.class, actor).setup();
        ActorDetailsActivity actorPage = actorController.get();
        for (int i = 0; i < 600 && actorPage.navigationHints.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("Mara Lind", ((TextView) actorPage.findViewById(R.id.tvActorName)).getText().toString());
        assertEquals("Home", actorPage.navigationHints.get(ids[1]));
        assertTrue(actorPage.playlistIds.contains(ids[1]));
        actorController.pause().stop().destroy();
    }
}
