/*
 * Runnable that reports one captured exception through a captured event dispatcher. Kind 0 calls
 * EventDispatcher.g, and any other value calls EventDispatcher.k.
 */
package androidx.media3.exoplayer.audio;

public final class AudioExceptionRunnable implements Runnable {
    public final int kind;
    public final AudioRendererEventListener.EventDispatcher dispatcher;
    public final Exception exception;

    public AudioExceptionRunnable(AudioRendererEventListener.EventDispatcher eventDispatcher, Exception exc, int kind) {
        this.kind = kind;
        this.dispatcher = eventDispatcher;
        this.exception = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every kind other than 0 behaves the same, so only the zero/non-zero distinction matters.
        switch (this.kind) {
            case 0:
                AudioRendererEventListener.EventDispatcher.g(this.dispatcher, this.exception);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.k(this.dispatcher, this.exception);
                return;
        }
    }
}
