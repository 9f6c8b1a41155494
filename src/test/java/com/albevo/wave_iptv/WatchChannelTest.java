package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From the guide after onboarding: DOWN into the rows, OK on the channel's programme opens the live TV player on its stream. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class WatchChannelTest {

    @After
    public void stopServer() {
        LiveEpgHomeTest.stopServerNow();
    }

    @Test
    public void okOnAProgrammeOpensTheTvPlayerOnTheStream() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide();
        EpgFragment guide = LiveEpgHomeTest.guide(home);
        // The guide opens at now: DOWN goes to the first channel's row, RIGHT along it to its programme on now.
        LiveEpgHomeTest.key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        View focused = null;
        for (int i = 0; i < 4 && (focused == null || LiveEpgHomeTest.findText(focused, "Aurora Live Now") == null); i++) {
            LiveEpgHomeTest.key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
            focused = home.getWindow().getDecorView().findFocus();
        }
        assertTrue("D-pad did not reach the programme on now", focused != null && EpgFragment.isDescendantOf(focused, guide.programRecycler)
                && LiveEpgHomeTest.findText(focused, "Aurora Live Now") != null);
        LiveEpgHomeTest.key(home, KeyEvent.KEYCODE_DPAD_CENTER);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(VideoPlayerActivity_TV.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, started).setup().get();
        LiveEpgHomeTest.idle(100);
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Aurora News 24", player.currentChannel.name);
        assertEquals(guide.selectedGroupId, player.currentGroupId);
    }
}
