/*
 * Covers parts of the sports guide on Robolectric. FavoritesManager saves starred leagues to a
 * cache file, and the test reloads them after resetting its init state. The main screen is opened
 * with no API key set. Calendar links are built from two saved values, and event times are
 * converted into the device's default time zone.
 */
package com.renvavo.sportsguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.renvavo.sportsguide.sports.activity.RTXSport;
import com.renvavo.sportsguide.sports.activity.RTXSportCalander;
import com.renvavo.sportsguide.sports.api;
import com.renvavo.sportsguide.sports.modle.LeaguesPortal;
import com.renvavo.sportsguide.sports.utilis.FavoritesManager;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sports guide: it loads only with an API key, and builds its calendar and time texts. */
@RunWith(RobolectricTestRunner.class)
public class SportsGuideTest {

    /** Two leagues starred, the first with no alternate name, which its saved entry then lacks: at the next start the second is a favourite again, under its own name. */
    @Test
    public void starredLeaguesComeBackAtTheNextStart() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Deletes favorites.json from the cache dir so leagues from earlier runs cannot appear.
        // resetInitialization then lets loadFavorites read the file again.
        new java.io.File(context.getCacheDir(), "favorites.json").delete();
        FavoritesManager.resetInitialization();
        FavoritesManager.loadFavorites(context);
        FavoritesManager.addFavoriteLeague(context, new LeaguesPortal(1, "Serie A", "Soccer", null));
        FavoritesManager.addFavoriteLeague(context, new LeaguesPortal(2, "Ligue 1", "Soccer", ""));
        // Resetting and loading again acts like the next app start: favourites come back only from
        // what was written to the file.
        FavoritesManager.resetInitialization();
        FavoritesManager.loadFavorites(context);
        StringBuilder names = new StringBuilder();
        for (LeaguesPortal league : FavoritesManager.getFavoriteLeagues()) names.append(league.getNameLeague()).append(';');
        // Only "Ligue 1;" remains, because the league saved with a null alternate name is not
        // restored.
        assertEquals("Ligue 1;", names.toString());
    }

    @Test
    public void withoutApiKeyTheGuideAsksForOneInsteadOfLoading() {
        // setup takes the activity through resume; with no key stored, it shows the prompt and
        // loads nothing.
        RTXSport guide = Robolectric.buildActivity(RTXSport.class).setup().get();
        assertEquals("API Key Not found please add And Retry", guide.mLoading.getText().toString());
        assertEquals(View.VISIBLE, guide.mLoadlayout.getVisibility());
        assertEquals(0, guide.sportAdapter.getCount());
    }

    @Test
    public void calendarLinkPutsTheDayBeforeTheSport() {
        RTXSportCalander calendar = Robolectric.buildActivity(RTXSportCalander.class).get();
        Utilits.saveData(calendar, "calanderdate", "?d=2025-03-01");
        Utilits.saveData(calendar, "calandersport", "&s=Soccer");
        // calanderlink joins api.calander_event, the saved date part and the saved sport part, in
        // that order.
        assertEquals(api.calander_event + "?d=2025-03-01&s=Soccer", calendar.calanderlink());
    }

    @Test
    public void eventTimesReadBothServerFormatsAndRejectOthers() {
        // Changes the JVM default zone for this whole test process. Paris is UTC+1 in winter, so a
        // 23:30 UTC time on 28 Feb becomes 00:30 on 1 Mar, which matches the expected date.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // The date is element 0 of the returned array. The ISO "T" form and the space form both
        // parse.
        assertEquals("2025-03-01", Utilits.converttime("2025-02-28T23:30:00")[0]);
        assertEquals("2025-03-01", Utilits.converttime("2025-02-28 23:30:00")[0]);
        // A date alone in day/month/year form does not parse, and converttime returns null.
        assertNull(Utilits.converttime("28/02/2025"));
    }
}
