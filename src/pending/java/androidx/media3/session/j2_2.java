/*
 * Runnable that keeps two ints and a player wrapper. When run, it passes them to a
 * MediaSessionLegacyStub$3 helper: b for selector 0, a otherwise.
 */
package androidx.media3.session;

public final class j2_2 implements Runnable {
    // Selects which call is dispatched.
    public final int a;
    public final int c;
    public final int d;
    public final PlayerWrapper b;

    /**
     * The third int is the selector, and the first two are passed on in order; for example, new
     * j2_2(4, 7, 0, w) calls b(4, 7, w).
     */
    public j2_2(int i, int i1, int i2, PlayerWrapper playerWrapper) {
        this.a = i2;
        this.c = i;
        this.d = i1;
        this.b = playerWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int a = this.a;
        int d = this.d;
        PlayerWrapper playerWrapper = this.b;
        int c = this.c;
        switch (a) {
            case 0:
                MediaSessionLegacyStub$3.b(c, d, playerWrapper);
                return;
            default:
                MediaSessionLegacyStub$3.a(c, d, playerWrapper);
                return;
        }
    }
}
