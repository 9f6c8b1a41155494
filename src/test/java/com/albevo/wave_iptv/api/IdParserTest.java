/*
 * Checks IdParser.parseLiveStreams on hand-built Xtream JSON arrays: how one stream's fields
 * become a ChaineTVEntity, and how entity equality treats repeated stream ids.
 */
package com.albevo.wave_iptv.api;

import static org.junit.Assert.assertEquals;

import com.albevo.wave_iptv.ChaineTVEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IdParserTest {

    @Test
    public void buildsXtreamLiveUrlAndSkipsStreamsWithoutCategory() throws Exception {
        // The first stream has a padded category id, a mixed-case EPG id and server credentials;
        // the second has no category_id at all.
        JSONArray streams = new JSONArray("["
                + "{\"stream_id\":42,\"name\":\"News\",\"category_id\":\" 5 \",\"epg_channel_id\":\"News.uk\","
                + "\"server_url\":\"host.test:8080\",\"username\":\"bob\",\"password\":\"pw\",\"tv_archive\":1},"
                + "{\"stream_id\":43,\"name\":\"NoCat\"}]");

        List<ChaineTVEntity> channels = IdParser.parseLiveStreams(streams, new HashMap<>(), null, "1");

        // Only the stream that has a category survives the parse.
        assertEquals(1, channels.size());
        ChaineTVEntity news = channels.get(0);
        assertEquals("http://host.test:8080/live/bob/pw/42.ts", news.getUrlStream());
        // The category id comes back trimmed of its spaces.
        assertEquals("5", news.getCategoryId());
        // The EPG id is stored lower-cased as tvgId.
        assertEquals("news.uk", news.tvgId);
        assertEquals(true, news.isTvArchiveEnabled());
    }

    @Test
    public void xtreamChannelsAreTheSameChannelOnlyWhenTheirStreamIdsMatch() throws Exception {
        JSONArray streams = new JSONArray("["
                + "{\"stream_id\":7,\"name\":\"A\",\"category_id\":\"1\"},"
                + "{\"stream_id\":8,\"name\":\"B\",\"category_id\":\"1\"},"
                + "{\"stream_id\":7,\"name\":\"A again\",\"category_id\":\"2\"}]");

        List<ChaineTVEntity> channels = IdParser.parseLiveStreams(streams, new HashMap<>(), null, "1");

        // Repeats stay in the list, but the two id-7 entries are equal despite different names and
        // categories, so a set holds only two.
        assertEquals(3, channels.size());
        assertEquals(channels.get(0), channels.get(2));
        assertEquals(2, new HashSet<>(channels).size());
    }
}
