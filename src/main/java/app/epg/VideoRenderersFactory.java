/*
 * Builds the player's renderers from the activity's settings. Audio renderers are tried with up to
 * four sinks in turn, stopping at the first attempt that does not throw: the activity's own sink,
 * the framework-supplied sink, a conservative custom sink, and the supplied sink again. The text
 * renderers are replaced by one offset-aware renderer that is also kept on the activity. Video
 * renderers differ from the default only in their codec selector.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class VideoRenderersFactory extends DefaultRenderersFactory {
    public final VideoPlayerActivity activity;

    /**
     * The first argument is kept for reading player settings, while the second is handed to the
     * superclass as its context.
     */
    public VideoRenderersFactory(VideoPlayerActivity videoPlayerActivity, VideoPlayerActivity context) {
        super(context);
        this.activity = videoPlayerActivity;
    }

    @Override // androidx.media3.exoplayer.DefaultRenderersFactory
    public final void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler handler, AudioRendererEventListener audioRendererEventListener, ArrayList arrayList) {
        Log.d("VideoPlayerActivity", "AudioRenderer: tentative de configuration personnalisée");
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Every attempt uses the activity's codec selector and passes false for decoder fallback,
        // ignoring the selector and flag supplied by the framework.
        MediaCodecSelector codecSelector = VideoPlayerActivity.createCodecSelector(videoPlayerActivity);
        try {
            super.buildAudioRenderers(context, extensionRendererMode, codecSelector, false, VideoPlayerActivity.createAudioSink(videoPlayerActivity), handler, audioRendererEventListener, arrayList);
            Log.d("VideoPlayerActivity", "AudioRenderer: configuration personnalisée appliquée (passthrough=" + videoPlayerActivity.audioPassthrough + ")");
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "AudioRenderer: échec configuration personnalisée", e);
            // After the first failure, passthrough is turned off and a DispatchRunnable3 of kind
            // 20 is posted to the UI thread before the next attempt.
            videoPlayerActivity.audioPassthrough = false;
            videoPlayerActivity.runOnUiThread(new DispatchRunnable3(this, 20));
            try {
                super.buildAudioRenderers(context, extensionRendererMode, codecSelector, false, audioSink, handler, audioRendererEventListener, arrayList);
                Log.d("VideoPlayerActivity", "AudioRenderer: fallback sur l'audioSink fourni");
            } catch (Exception e1) {
                Log.e("VideoPlayerActivity", "AudioRenderer: audioSink fourni indisponible", e1);
                try {
                    // The third sink disables float output, playback parameters and audio offload,
                    // uses the activity's audio capabilities with a stereo fallback, and adds the
                    // activity's processor only when one exists.
                    DefaultAudioSink.Builder sinkBuilder = new DefaultAudioSink.Builder().setEnableFloatOutput(false).setEnableAudioTrackPlaybackParams(false);
                    VideoPlayerActivity.disableAudioOffload(sinkBuilder);
                    sinkBuilder.setAudioCapabilities(VideoPlayerActivity.withStereoFallback(videoPlayerActivity.audioCapabilities));
                    AudioOffsetProcessor equalizerAudioProcessor = videoPlayerActivity.audioProcessor;
                    if (equalizerAudioProcessor != null) {
                        sinkBuilder.setAudioProcessors(new AudioProcessor[]{equalizerAudioProcessor});
                    }
                    super.buildAudioRenderers(context, extensionRendererMode, codecSelector, false, sinkBuilder.build(), handler, audioRendererEventListener, arrayList);
                    Log.d("VideoPlayerActivity", "AudioRenderer: fallback personnalisé appliqué");
                } catch (Exception e2) {
                    Log.e("VideoPlayerActivity", "AudioRenderer: échec critique lors du fallback", e2);
                    try {
                        // If this last attempt also throws, the exception is only logged and not
                        // rethrown.
                        super.buildAudioRenderers(context, extensionRendererMode, codecSelector, false, audioSink, handler, audioRendererEventListener, arrayList);
                    } catch (Exception e3) {
                        Log.e("VideoPlayerActivity", "AudioRenderer: impossible d'initialiser l'audio", e3);
                    }
                }
            }
        }
    }

    @Override // androidx.media3.exoplayer.DefaultRenderersFactory
    public final void buildTextRenderers(Context context, TextOutput textOutput, Looper looper, int extensionRendererMode, ArrayList arrayList) {
        // The superclass is not called, so this one OffsetTextRenderer is the only text renderer
        // added.
        OffsetTextRenderer offsetTextRenderer = new OffsetTextRenderer(textOutput, looper);
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // lastSeekPosition is in milliseconds and the offset is in microseconds. For example, 1500
        // ms becomes 1,500,000 µs.
        offsetTextRenderer.setSubtitleOffsetUs(videoPlayerActivity.lastSeekPosition * 1000L);
        // The renderer is stored on the activity as its subtitleRenderer.
        videoPlayerActivity.subtitleRenderer = offsetTextRenderer;
        arrayList.add(offsetTextRenderer);
    }

    @Override // androidx.media3.exoplayer.DefaultRenderersFactory
    public final void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler handler, VideoRendererEventListener videoRendererEventListener, long allowedVideoJoiningTimeMs, ArrayList arrayList) {
        // Only the codec selector is swapped for the activity's; every other argument passes
        // through unchanged.
        super.buildVideoRenderers(context, extensionRendererMode, VideoPlayerActivity.createCodecSelector(this.activity), enableDecoderFallback, handler, videoRendererEventListener, allowedVideoJoiningTimeMs, arrayList);
    }
}
