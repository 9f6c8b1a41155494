/*
 * Renderers factory that forces its own audio sink and extension mode into audio renderer
 * construction. When DefaultRenderersFactory builds audio renderers, the override swaps in the
 * stored sink if there is one. It always replaces the mode with the value given to the
 * constructor, then delegates back to the base implementation.
 */
package app.iptv;

import android.content.Context;
import android.os.Handler;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

/**
 * DefaultRenderersFactory that builds audio renderers with the extension mode given at
 * construction and substitutes the supplied DefaultAudioSink as the audio sink when one is set.
 */
public final class AudioSinkRenderersFactory extends DefaultRenderersFactory {

    public final DefaultAudioSink audioSink;
    public final int extensionMode;

    public AudioSinkRenderersFactory(Context context, DefaultAudioSink audioSink, int extensionMode) {
        super(context);
        this.audioSink = audioSink;
        this.extensionMode = extensionMode;
    }

    @Override
    public final void buildAudioRenderers(Context context,
                                          int extensionRendererMode,
                                          MediaCodecSelector mediaCodecSelector,
                                          boolean enableDecoderFallback,
                                          AudioSink audioSinkArg,
                                          Handler eventHandler,
                                          AudioRendererEventListener eventListener,
                                          ArrayList<Renderer> out) {
        // A null stored sink falls back to the sink the base factory supplied, so passing null to
        // the constructor keeps library behavior.
        AudioSink sink = audioSink != null ? audioSink : audioSinkArg;
        // The extensionRendererMode argument is ignored, so only the constructor's mode reaches
        // audio renderers, whatever setExtensionRendererMode was given.
        super.buildAudioRenderers(context, this.extensionMode, mediaCodecSelector, enableDecoderFallback, sink, eventHandler, eventListener, out);
    }
}
