package com.albevo.wave_iptv.api;

import static org.junit.Assert.assertEquals;

import com.albevo.wave_iptv.ChaineTVEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IdParserTest {

    @Test
    public void buildsXtreamLiveUrlAndSkipsStreamsWithoutCategory() throws Exception {
        JSONArray streams = new JSONArray("["
                + "{\"stream_id\":42,\"name\":\"News\",\"category_id\":\" 5 \",\"epg_channel_id\":\"News.uk\","
                + "\"server_url\":\"host.test:8080\",\"username\":\"bob\",\"password\":\"pw\",\"tv_archive\":1},"
                + "{\"stream_id\":43,\"name\":\"NoCat\"}]");

        List<ChaineTVEntity> channels = IdParser.parseLiveStreams(streams, new HashMap<>(), null, "1");

        assertEquals(1, channels.size());
        ChaineTVEntity news = channels.get(0);
        assertEquals("http://host.test:8080/live/bob/pw/42.ts", news.urlStream);
        assertEquals("5", news.getCategoryId());
        assertEquals("news.uk", news.tvgId);
        assertEquals(true, news.isTvArchiveEnabled());
    }
}
