/*
 * Runnable that forwards one captured audio-track config to a captured event dispatcher. Kind 0
 * calls EventDispatcher.i, and any other kind calls EventDispatcher.f.
 */
package androidx.media3.exoplayer.audio;

public final class AudioConfigRunnable implements Runnable {
    public final int kind;
    public final AudioRendererEventListener.EventDispatcher dispatcher;
    public final AudioSink.AudioTrackConfig config;

    public AudioConfigRunnable(AudioRendererEventListener.EventDispatcher eventDispatcher, AudioSink.AudioTrackConfig audioTrackConfig, int kind) {
        this.kind = kind;
        this.dispatcher = eventDispatcher;
        this.config = audioTrackConfig;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 is singled out, so kinds such as 1 or -3 all take the f branch.
        switch (this.kind) {
            case 0:
                AudioRendererEventListener.EventDispatcher.i(this.dispatcher, this.config);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.f(this.dispatcher, this.config);
                return;
        }
    }
}
