package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Looper;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;

import app.util.AppPreferences;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Live player with auto frame rate on: once the video format is known, the window asks the display
 * for the mode of the video's rate at the current resolution.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = AutoFrameRateTest.VideoSurface.class)
public class AutoFrameRateTest {

    /** Robolectric's SurfaceView has no surface; this one renders to a valid one, as on a device. */
    @Implements(SurfaceView.class)
    public static class VideoSurface extends ShadowSurfaceView {
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(0));
            @Override public Surface getSurface() { return surface; }
            @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 1920, 1080); }
        };
        @Implementation @Override protected SurfaceHolder getHolder() { return holder; }
    }

    @Test
    public void fiftyFpsVideoSwitchesTheDisplayToItsFiftyHertzMode() {
        // A TV at 1080p60 that also offers 1080p50, 2160p50 and 1080p24.
        DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
        DisplayInfo info = global.getDisplayInfo(Display.DEFAULT_DISPLAY);
        info.supportedModes = info.appsSupportedModes = new Display.Mode[] {new Display.Mode(1, 1920, 1080, 60f),
                new Display.Mode(2, 1920, 1080, 50f), new Display.Mode(3, 3840, 2160, 50f), new Display.Mode(4, 1920, 1080, 24f)};
        info.modeId = info.defaultModeId = 1;
        ReflectionHelpers.callInstanceMethod(Shadow.extract(global), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
        // The system setting "Match content frame rate: Always".
        Object dm = ReflectionHelpers.getField(global, "mDm");
        ReflectionHelpers.setField(global, "mDm", Proxy.newProxyInstance(dm.getClass().getClassLoader(), dm.getClass().getInterfaces(),
                (p, m, a) -> "getRefreshRateSwitchingType".equals(m.getName())
                        ? DisplayManager.SWITCHING_TYPE_ACROSS_AND_WITHIN_GROUPS : m.invoke(dm, a)));
        // The player's auto frame rate option, as its dialog stores it.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAutoFrameRateMode(1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1:9/live/u/p/42.ts").putExtra("channelName", "News");
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The video renderer reads the stream's format and hands it to the player's analytics listeners.
        Format video = new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(1920).setHeight(1080).setFrameRate(50f).build();
        player.exoPlayer.getAnalyticsCollector().onVideoInputFormatChanged(video, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(2, player.getWindow().getAttributes().preferredDisplayModeId);
    }
}
