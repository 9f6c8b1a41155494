/*
 * Runnable that holds a legacy session stub and a player wrapper. On run it passes both to one of
 * two static helpers on MediaSessionLegacyStub: b when the selector is 0, t for any other value.
 */
package androidx.media3.session;

public final class g2_2 implements Runnable {
    // Selects which call is dispatched.
    public final int a;
    public final MediaSessionLegacyStub b;
    public final PlayerWrapper c;

    public g2_2(MediaSessionLegacyStub mediaSessionLegacyStub, PlayerWrapper playerWrapper, int i) {
        this.a = i;
        this.b = mediaSessionLegacyStub;
        this.c = playerWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                MediaSessionLegacyStub.b(this.b, this.c);
                return;
            default:
                MediaSessionLegacyStub.t(this.b, this.c);
                return;
        }
    }
}
