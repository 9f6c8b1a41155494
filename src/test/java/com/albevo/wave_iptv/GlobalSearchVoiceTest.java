/*
 * Stores a playlist with two channels and builds its channel search index before the search screen
 * opens. It then registers a speech recognition service and grants audio recording, so the voice
 * button can show. A recognised phrase is fed to the recogniser the button started, and the test
 * polls until the view model holds a non-empty result list. The database and the
 * SearchIndexManager singleton carry the playlist from setup into the activity.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;


import app.epg.SearchHit;
import app.util.ContentType;


import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Global search: a phrase spoken to the recogniser is run as the query, here in the single "channels" mode. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GlobalSearchVoiceTest {

    @Test
    public void spokenPhraseIsSearchedInChannelsMode() throws Exception {
        // Runs first, so the channel index is built before the activity searches it.
        storeIndexedPlaylist();
        // The TV has a speech recognition service and the app may record audio.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "test.recognizer";
        recognizer.serviceInfo.name = "test.recognizer.Service";
        // The visibility check below expects the voice button only once some service resolves for
        // RecognitionService.SERVICE_INTERFACE; this registers one under a made-up component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ActivityController<GlobalSearchActivity> controller = Robolectric.buildActivity(GlobalSearchActivity.class).setup();
        GlobalSearchActivity search = controller.get();
        search.filterEpgButton.performClick(); // the "channels" filter: one GlobalSearchTask, no sections
        assertEquals(View.VISIBLE, search.voiceSearchButton.getVisibility());
        search.voiceSearchButton.performClick();
        Bundle heard = new Bundle();
        // The recogniser hears "arte" in lower case while the expected hit is titled "Arte", so
        // the match does not depend on case.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("arte")));
        // Delivers the results to the recogniser most recently created, which is the one the voice
        // button's click set up.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        awaitResults(search);

        List hits = (List) search.searchViewModel.getValue();
        // Exactly one hit: "Canal Info" does not contain "arte".
        assertEquals(1, hits.size());
        assertEquals("Arte", ((SearchHit) hits.get(0)).title);
        controller.pause().stop().destroy();
    }

    private static void storeIndexedPlaylist() throws Exception {
        long[] ids = GlobalSearchTest.activePlaylist((db, user, playlist) -> {
            for (String name : new String[] {"Arte", "Canal Info"}) {
                ChaineTVEntity channel = new ChaineTVEntity();
                // The name's length gives each channel its own id: 4 for "Arte", 10 for "Canal
                // Info".
                channel.channelId = name.length(); channel.name = name;
                // The DAO binds playlistId to the user column and position to the playlist column.
                channel.playlistId = user; channel.position = playlist;
                db.chaineTVDao().insertOne(channel);
            }
        });
        app.util.SearchIndexManager index = app.util.SearchIndexManager.getInstance(RuntimeEnvironment.getApplication());
        // Indexes only the channels, for user ids[0] and playlist ids[1].
        index.ensureIndexed(ids[0], ids[1], EnumSet.of(ContentType.CHANNELS), "test");
        // Waits up to 1200 × 50 ms, about 60 s, until the channels are indexed and no indexing is
        // pending on the playlist.
        for (int i = 0; i < 1200 && (!index.isIndexed(ids[1], ContentType.CHANNELS) || index.isPending(ids[1], null)); i++) Thread.sleep(50);
    }

    private static void awaitResults(GlobalSearchActivity search) throws InterruptedException {
        // Each round advances the main looper by 100 ms of virtual time, then sleeps 50 ms of real
        // time so background work can finish. After 4000 rounds the loop gives up without failing,
        // and the assertions that follow report the miss.
        for (int i = 0; i < 4000 && (search.searchInProgress || search.searchViewModel.getValue() == null || ((List) search.searchViewModel.getValue()).isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
