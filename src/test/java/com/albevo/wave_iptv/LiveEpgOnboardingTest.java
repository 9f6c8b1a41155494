package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The onboarding fills the live guide: each channel with its programme on now (a JVM of its own, as the guide's singletons are). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveEpgOnboardingTest {

    @After
    public void stopServer() {
        LiveEpgHomeTest.stopServerNow();
    }

    @Test
    public void onboardingFillsTheGuideWithEachChannelsProgrammeNow() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide();
        assertNotNull("the channel is not in the guide", LiveEpgHomeTest.findText(home.getWindow().getDecorView(), "Aurora News 24"));
        assertEquals("Aurora Live Now", LiveEpgHomeTest.guide(home).programScheduler.getCurrentProgram("101").getDisplayTitle());
        // Glacier Sport 1 is in the other group: the guide has no programme of it on screen.
        assertNull(LiveEpgHomeTest.guide(home).programScheduler.getCurrentProgram("201"));
    }
}
