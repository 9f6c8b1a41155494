/*
 * Controller task that holds an int, a q8.k1_2 value and a selector. run forwards the int and the
 * value, with the controller, to MediaControllerStub.j when the selector is 0 and to k otherwise.
 */
package androidx.media3.session;

public final class h1_2 implements MediaControllerStub.ControllerTask {
    // Selects which call is dispatched.
    public final int a;
    public final int b;
    public final q8.k1_2 c;

    /**
     * The second int becomes the selector and the first becomes the forwarded value.
     */
    public h1_2(int i, int i1, q8.k1_2 list) {
        this.a = i1;
        this.b = i;
        this.c = list;
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        switch (this.a) {
            case 0:
                MediaControllerStub.j(this.b, this.c, mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.k(this.b, this.c, mediaControllerImplBase);
                return;
        }
    }
}
