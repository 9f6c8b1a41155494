/*
 * Checks the first launch with an empty database. Splash is started and the main looper is
 * advanced until Splash starts another activity, which must be the onboarding. That Intent then
 * builds the onboarding screen. The screen's visible non-empty texts are gathered with
 * appendTexts, printed, and required to hold at least one entry.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The app starts: with no playlist stored yet, the splash screen routes to the onboarding. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SplashStartTest {

    /**
     * WorkManager is reset and then initialized with a synchronous executor, since initialize
     * refuses to run twice in one process.
     */
    @Test
    public void withNoPlaylistTheSplashOpensOnboarding() throws Exception {
        // On a device the startup provider starts WorkManager; Robolectric runs no providers.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The remote activation poll goes to this machine, where nothing answers.
        System.setProperty("wave.functions.url", "http://127.0.0.1:9/");
        // Both overrides above must be in place before Splash is set up, because setup is what
        // starts its work.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Intent next = null;
        // Up to 2000 rounds of 100 ms looper time, with a 25 ms real sleep only while Splash has
        // started nothing yet.
        for (int i = 0; i < 2000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(25);
        }
        assertNotNull("the splash screen started nothing", next);
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();

        // The first screen, as the start command of the README shows it.
        ActivityController<AppIntroActivity> intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup();
        // Two seconds of looper time let the onboarding lay out its first slide before its texts
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        StringBuilder screen = new StringBuilder("First screen: ").append(intro.get().getClass().getName())
                .append(", title \"").append(intro.get().getTitle()).append("\"");
        appendTexts(intro.get().getWindow().getDecorView(), screen);
        System.out.println(screen);
        // The property is cleared, so later tests in this JVM do not inherit the dead address.
        System.clearProperty("wave.functions.url");
        // Every gathered text starts with a newline and two spaces after the "First screen: "
        // prefix, so any match past index 0 means at least one text was found.
        assertTrue("the onboarding shows no text", screen.indexOf("\n  ") > 0);
    }

    /**
     * A hidden view drops its whole subtree. Empty TextViews add nothing, and each non-empty one
     * adds a line with its class's simple name and its text.
     */
    private static void appendTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) appendTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
