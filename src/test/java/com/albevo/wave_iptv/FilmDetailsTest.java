package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Film details, from the splash screen: the search opens the page, which shows the film's own data
 * from get_vod_info and TMDB's overview; "watch" and "more info" carry the film's title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilmDetailsTest {

    @Test
    public void detailsShowTheFilmAndWatchPlaysIt() throws Exception {
        // The film carries its TMDB id 9001 from the playlist: the page shows TMDB's details of it.
        HttpServer server = VodStart.serve(request -> request.startsWith("/tmdb/3/movie/9001?")
                ? "{\"id\":9001,\"title\":\"Harbour Lights\",\"overview\":\"TMDB: a keeper and a secret.\",\"vote_average\":7.4,"
                + "\"credits\":{\"cast\":[{\"id\":1,\"name\":\"Ilse Vane\"},{\"id\":1234,\"name\":\"Mara Lind\"}],\"crew\":[]}}" : null);
        try {
            // TMDB and the ratings proxy on this machine.
            System.setProperty("wave.tmdb.url", VodStart.host + "/tmdb/3");
            System.setProperty("wave.ratings.url", VodStart.host + "/ratings");
            FilmDetailsActivity details = VodStart.details(VodStart.films().get(), "Harbour Lights");
            View summary = details.findViewById(R.id.tvSummary);
            assertNotNull("the TMDB overview is not shown", VodStart.waitFor(summary.getRootView(), "TMDB: a keeper and a secret.", 300));
            assertEquals("Harbour Lights", ((TextView) details.findViewById(R.id.tvFilmTitle)).getText().toString());
            String credits = ((TextView) details.findViewById(R.id.tvCast)).getText().toString();
            assertTrue(credits, credits.contains("Ilse Vane") && credits.contains("Mara Lind"));
            assertEquals("7.4", ((TextView) details.findViewById(R.id.tvFilmNoteValue)).getText().toString());

            details.findViewById(R.id.btnMoreInfo).performClick();
            Intent more = VodStart.started(details, 50);
            assertEquals("Harbour Lights", more.getStringExtra("extra_title"));
            details.findViewById(R.id.btnWatchMovie).performClick();
            Intent play = VodStart.started(details, 100);
            assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("Harbour Lights", play.getStringExtra("filmName"));
            assertTrue(play.getStringExtra("videoUrl"), play.getStringExtra("videoUrl").contains("/vera/moss/21."));
        } finally {
            server.stop(0);
        }
    }
}
