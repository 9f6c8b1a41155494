/*
 * Adjusts three of DefaultRenderersFactory's builders for the video player. No audio renderer is
 * added, so playback is video only. A single OffsetTextRenderer replaces the default text
 * renderers, and it is handed to the activity with an offset taken from the last seek position.
 * Video renderers are built by the default logic but with the activity's codec selector.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class PlayerRenderersFactory extends DefaultRenderersFactory {
    public final VideoPlayerActivity activity;

    public PlayerRenderersFactory(VideoPlayerActivity videoPlayerActivity, VideoPlayerActivity videoPlayerActivity2) {
        // The second activity serves as the context for the superclass, and the first is kept for
        // reading and writing player state.
        super(videoPlayerActivity2);
        this.activity = videoPlayerActivity;
    }

    /**
     * Nothing is added to the renderer list, so the player gets no audio renderer; only a warning
     * is logged.
     */
    public final void buildAudioRenderers(Context context, int i, MediaCodecSelector mediaCodecSelector, boolean z, AudioSink audioSink, Handler handler, AudioRendererEventListener audioRendererEventListener, ArrayList arrayList) {
        Log.w("VideoPlayerActivity", "AudioRenderer: Mode vid\u00e9o seulement forc\u00e9 (fallback)");
    }

    public final void buildTextRenderers(Context context, TextOutput textOutput, Looper looper, int i, ArrayList arrayList) {
        OffsetTextRenderer offsetTextRenderer = new OffsetTextRenderer(textOutput, looper);
        // Multiplying by 1000 turns the millisecond position into the microseconds the setter
        // expects, so 2500 becomes 2,500,000.
        offsetTextRenderer.setSubtitleOffsetUs(this.activity.lastSeekPosition * 1000);
        this.activity.subtitleRenderer = offsetTextRenderer;
        // This single renderer is the only text renderer added; the default text renderers are not
        // built.
        arrayList.add(offsetTextRenderer);
    }

    public final void buildVideoRenderers(Context context, int i, MediaCodecSelector mediaCodecSelector, boolean z, Handler handler, VideoRendererEventListener videoRendererEventListener, long j, ArrayList arrayList) {
        // The selector passed in is replaced by the activity's own, and all other arguments go
        // unchanged to the default builder.
        super.buildVideoRenderers(context, i, VideoPlayerActivity.createCodecSelector(this.activity), z, handler, videoRendererEventListener, j, arrayList);
    }
}
