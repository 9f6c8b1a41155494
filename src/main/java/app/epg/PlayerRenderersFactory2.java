/*
 * Supplies the player's renderers using the activity's own codec selector and audio setup in place
 * of the defaults. Audio is built in up to three attempts, each tried only if the previous one
 * throws: first the activity's custom sink, then the sink passed in, then a plain PCM
 * DefaultAudioSink. Subtitles get a single offset-capable text renderer, which is also stored on
 * the activity so both share it.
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

/**
 * Constructeur de RenderersFactory personnalisé.
 * Les renderers audio et vidéo utilisent le sélecteur de codecs fourni par l'activité.
 */
public final class PlayerRenderersFactory2 extends DefaultRenderersFactory {
    /**
     * Source of the codec selector, sinks, audio settings and seek position, and receiver of the
     * built text renderer.
     */
    public final VideoPlayerActivity activity;

    /**
     * The second argument serves only as the Context for the base factory; the first supplies all
     * player state.
     */
    public PlayerRenderersFactory2(VideoPlayerActivity videoPlayerActivity, VideoPlayerActivity context) {
        super(context);
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList outRenderers) {
        VideoPlayerActivity activity = this.activity;
        // The caller's selector is replaced by the activity's, and every attempt passes decoder
        // fallback as false whatever the caller asked for.
        MediaCodecSelector codecSelector = VideoPlayerActivity.createCodecSelector(activity);
        try {
            super.buildAudioRenderers(context, extensionRendererMode, codecSelector, false, VideoPlayerActivity.createAudioSink(activity), eventHandler, eventListener, outRenderers);
            android.util.Log.d("VideoPlayerActivity", "AudioRenderer fallback configure (passthrough=" + activity.audioPassthrough + ")");
        } catch (Exception e) {
            android.util.Log.w("VideoPlayerActivity", "Echec AudioSink configure (fallback): " + e.getMessage());
            try {
                super.buildAudioRenderers(context, extensionRendererMode, codecSelector, false, audioSink, eventHandler, eventListener, outRenderers);
                android.util.Log.d("VideoPlayerActivity", "AudioRenderer fallback avec AudioSink original");
            } catch (Exception e2) {
                android.util.Log.w("VideoPlayerActivity", "Echec AudioSink original (fallback): " + e2.getMessage());
                try {
                    // Last resort: float output and playback params are turned off, offload is
                    // disabled, and the capabilities are narrowed through withStereoFallback.
                    DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder().setEnableFloatOutput(false).setEnableAudioTrackPlaybackParams(false);
                    VideoPlayerActivity.disableAudioOffload(builder);
                    builder.setAudioCapabilities(VideoPlayerActivity.withStereoFallback(activity.audioCapabilities));
                    AudioOffsetProcessor processor = activity.audioProcessor;
                    // The activity's offset processor is attached only when present; otherwise no
                    // processors are set here.
                    if (processor != null) {
                        builder.setAudioProcessors(new AudioProcessor[]{processor});
                    }
                    AudioSink baseTemp = builder.build();
                    super.buildAudioRenderers(context, extensionRendererMode, codecSelector, false, baseTemp, eventHandler, eventListener, outRenderers);
                    android.util.Log.d("VideoPlayerActivity", "AudioRenderer fallback avec AudioSink standard PCM");
                } catch (Exception e3) {
                    // If all three attempts fail, the error is logged and the method returns
                    // normally, so no exception reaches the caller.
                    android.util.Log.e("VideoPlayerActivity", "ERREUR CRITIQUE fallback: Impossible de creer AudioRenderer", e3);
                }
            }
        }
    }

    @Override
    public final void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode, ArrayList outRenderers) {
        // super is not called, so this renderer is the only text renderer built.
        OffsetTextRenderer renderer = new OffsetTextRenderer(output, outputLooper);
        VideoPlayerActivity activity = this.activity;
        // Multiplied by 1000 for the microsecond setter, e.g. 2500 becomes 2,500,000.
        renderer.setSubtitleOffsetUs(activity.lastSeekPosition * 1000L);
        activity.subtitleRenderer = renderer;
        outRenderers.add(renderer);
    }

    @Override
    public final void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector unusedCodecSelector, boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList outRenderers) {
        // Unlike audio, the caller's decoder-fallback flag is kept; only the selector is swapped.
        super.buildVideoRenderers(context, extensionRendererMode, VideoPlayerActivity.createCodecSelector(this.activity), enableDecoderFallback, eventHandler, eventListener, allowedVideoJoiningTimeMs, outRenderers);
    }
}
