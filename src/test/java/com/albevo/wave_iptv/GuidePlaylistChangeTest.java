package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.SettingsFlow.*;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The guide follows the session's playlist: a second playlist added from Settings (opened from the guide's menu) ->
 * Manage playlists, then the first one set active again there. A class of its own: the added playlist's load goes on
 * after the test, in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GuidePlaylistChangeTest {

    @Test
    public void theGuideShowsTheAddedPlaylistThenTheFirstOneAgain() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        ActivityController<MainActivity2> guide = GuideSettingsGroupsTest.guideThenSettings(flow);
        byte[] second = ("#EXTM3U\n#EXTINF:-1 group-title=\"Bay Kids\",Reef Toons Bay\nhttp://127.0.0.1:1/bay1.ts\n"
                + "#EXTINF:-1 group-title=\"Bay Sports\",Surf Relay\nhttp://127.0.0.1:1/bay2.ts\n").getBytes(StandardCharsets.UTF_8);
        flow.server.createContext("/second.m3u", ex -> {
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(200, head ? -1 : second.length);
            if (!head) ex.getResponseBody().write(second);
            ex.close();
        });
        ActivityController<PlaylistManagementActivity> manage = EditPlaylistTest.manage(flow);
        ManagePlaylistsAddTest.add(manage.get(), flow.base + "/second.m3u");
        String shown = backToGuide(flow, manage, guide, "Reef Toons Bay");
        assertTrue(shown, shown.contains("Reef Toons Bay") && shown.contains("Bay Kids") && shown.contains("Bay Sports") && !shown.contains("Zebra News"));

        flow.openSettings(guide.get(), LiveEpgHomeTest.guide(guide.get()).getView().findViewById(R.id.menuSettingsClickable));
        guide.pause().stop();
        manage = EditPlaylistTest.manage(flow);
        app.session.SessionManager session = app.session.SessionManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        long added = session.getActivePlaylistId();
        manage.get().playlistRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnSetActive).performClick();
        LiveEpgHomeTest.waitFor(() -> session.getActivePlaylistId() != added);
        shown = backToGuide(flow, manage, guide, "FR| Alpha Info");
        assertTrue(shown, shown.contains("FR| Alpha Info") && shown.contains("Zebra News") && !shown.contains("Bay Kids"));
        guide.pause().stop().destroy();
        flow.server.stop(0);
    }

    /** Manage playlists and Settings closed, the guide comes back: its rows' and drawer's texts, once a row shows [channel] (or after a minute). */
    static String backToGuide(SettingsFlow flow, ActivityController<PlaylistManagementActivity> manage, ActivityController<MainActivity2> guide, String channel) throws Exception {
        manage.pause().stop().destroy();
        flow.settingsController.pause().stop().destroy();
        guide.restart().resume();
        EpgFragment epg = LiveEpgHomeTest.guide(guide.get());
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.findText(epg.programRecycler, channel) != null);
        idle(1000);
        layout(epg.recyclerViewChannelGroups);
        return "rows" + texts(epg.programRecycler) + " / drawer" + texts(epg.recyclerViewChannelGroups);
    }
}
