/*
 * Feeds short M3U texts to M3UParsingUtils.parseM3UContent and checks how the results split
 * between channels and films. The first test reads the attributes, title and URL of each entry,
 * plus the user and playlist ids that are passed in. The second checks that an entry in a TV group
 * stays a channel even though its name sounds like a film, while an .mp4 under a movie path in a
 * neutral group becomes a film.
 */
package com.albevo.wave_iptv.utils;

import static org.junit.Assert.assertEquals;

import com.albevo.wave_iptv.ChaineTVEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class M3UParsingUtilsTest {

    @Test
    public void readsChannelsWithGroupLogoIdAndUrl() {
        // Each #EXTINF line is followed by its stream URL. The name comes after the comma, and the
        // second entry has an empty tvg-id and no logo.
        String playlist = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"France2.fr\" tvg-logo=\"http://logo.test/f2.png\" group-title=\"France\",France 2\n"
                + "http://stream.test/live/f2.ts\n"
                + "#EXTINF:-1 tvg-id=\"\" group-title=\"Sport\",Sport 1\n"
                + "http://stream.test/live/s1.ts\n";

        // 7L and 3L are the user and playlist ids; the asserts show them stored as userId and
        // playlistId on every channel.
        M3UParsingUtils.M3UParseResult result = M3UParsingUtils.parseM3UContent(playlist, 7L, 3L);

        assertEquals(2, result.channels.items.size());
        ChaineTVEntity first = result.channels.items.get(0);
        assertEquals("France 2", first.getNom());
        assertEquals("France", first.groupe);
        assertEquals("http://logo.test/f2.png", first.logoUrl);
        // The tvg-id is lowercased: "France2.fr" becomes "france2.fr".
        assertEquals("france2.fr", first.tvgId);
        assertEquals("http://stream.test/live/f2.ts", first.getUrlStream());
        assertEquals(Long.valueOf(7L), first.userId);
        assertEquals(3L, first.playlistId);
        // The entry with an empty tvg-id and no logo is still read, and still gets its group.
        assertEquals("Sport", result.channels.items.get(1).groupe);
    }

    /** A channel named like a film ("Cinema+", "Films 24") in a TV or live group stays a channel. */
    @Test
    public void aChannelWithAFilmWordInATvGroupStaysAChannel() {
        // The first entry is a .ts under /live/ in "TV France"; the second is an .mp4 under
        // /movie/ in "Divers".
        String playlist = "#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"TV France\",Cinema+ HD\n"
                + "http://stream.test/live/c1.ts\n"
                + "#EXTINF:-1 group-title=\"Divers\",Le Film (2020)\n"
                + "http://stream.test/movie/f1.mp4\n";

        M3UParsingUtils.M3UParseResult result = M3UParsingUtils.parseM3UContent(playlist, 7L, 3L);

        // One channel and one film: "Cinema+ HD" is kept in channels, and the other entry goes to
        // films.
        assertEquals(1, result.channels.items.size());
        assertEquals("Cinema+ HD", result.channels.items.get(0).getNom());
        assertEquals(1, result.films.items.size());
    }
}
