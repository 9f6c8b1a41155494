package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * More info and actors, from the splash screen with TMDB pointed at this machine (wave.tmdb.url):
 * the film's more-info page shows its rating and lists its credits; a credit opens the actor's page,
 * whose film link carries the film's TMDB id; an actor search finds the actor and opens the actor's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContentMoreInfoTest {

    @Test
    public void moreInfoListsCreditsAndActorSearchOpensTheActor() throws Exception {
        HttpServer server = VodStart.serve(VodStart::tmdb);
        try {
            System.setProperty("wave.tmdb.url", VodStart.host + "/tmdb/3");
            System.setProperty("wave.ratings.url", VodStart.host + "/ratings");
            FilmsActivity films = VodStart.films().get();
            FilmDetailsActivity details = VodStart.details(films, "Harbour Lights");
            VodStart.waitFor(details.getWindow().getDecorView(), "A lighthouse keeper hides", 300);
            details.findViewById(R.id.btnMoreInfo).performClick();
            ContentMoreInfoActivity info = Robolectric.buildActivity(ContentMoreInfoActivity.class, VodStart.started(details, 50)).setup().get();
            assertNotNull("the credits are not listed", VodStart.waitFor(info.findViewById(R.id.rvSectionContent), "Mara Lind", 300));
            assertEquals("7.4", ((android.widget.TextView) info.findViewById(R.id.tvMoreInfoRating)).getText().toString());
            // A credit opens the actor's page, whose film of the playlist opens with its own TMDB id.
            VodStart.waitFor(info.findViewById(R.id.rvSectionContent), "Mara Lind", 10).performClick();
            Intent credit = VodStart.started(info, 50);
            assertEquals("1234", credit.getStringExtra("extra_actor_id"));
            ActorDetailsActivity actorPage = Robolectric.buildActivity(ActorDetailsActivity.class, credit).setup().get();
            View card = VodStart.waitFor(actorPage.getWindow().getDecorView(), "Harbour Lights", 300);
            // Once loaded, a credit card holds the focus.
            assertTrue("no credit card is focused", actorPage.creditsList.hasFocus() && !actorPage.creditsList.isFocused());
            card.performClick();
            Intent film = VodStart.started(actorPage, 50);
            assertEquals(FilmDetailsActivity.class.getName(), film.getComponent().getClassName());
            assertEquals("9001", film.getStringExtra("tmdbId"));

            films.findViewById(R.id.menuSearchClickable).performClick();
            GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, VodStart.started(films, 50)).setup().get();
            search.filterActorsButton.performClick();
            VodStart.idle(500);
            search.searchView.setQuery("mara lind", true);
            VodStart.waitFor(search.findViewById(R.id.rvSearchResults), "Mara Lind", 300).performClick();
            Intent actor = VodStart.started(search, 50);
            assertEquals(ActorDetailsActivity.class.getName(), actor.getComponent().getClassName());
            ActorDetailsActivity page = Robolectric.buildActivity(ActorDetailsActivity.class, actor).setup().get();
            assertNotNull("the actor is not shown", VodStart.waitFor(page.findViewById(R.id.tvActorName), "Mara Lind", 300));
        } finally {
            server.stop(0);
        }
    }
}
