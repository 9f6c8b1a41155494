/*
 * Consumer that forwards a stored browser call to each MediaBrowser.Listener it is given. It holds
 * the browser implementation, a string, an int and library params, and accept passes all of them
 * plus the listener to r1 for selector 0, or to s1 otherwise.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class h_2 implements Consumer {
    // Selects which call is dispatched.
    public final int a;
    public final MediaBrowserImplBase b;
    public final String c;
    public final MediaLibraryService.LibraryParams e;
    public final int d;

    /**
     * The fourth argument is the selector and the third is the int passed on; for example, new
     * h_2(impl, s, 5, 0, params) calls r1 with 5.
     */
    public h_2(MediaBrowserImplBase mediaBrowserImplBase, String str, int i, int i1, MediaLibraryService.LibraryParams libraryParams) {
        this.a = i1;
        this.b = mediaBrowserImplBase;
        this.c = str;
        this.d = i;
        this.e = libraryParams;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        int a = this.a;
        MediaBrowser.Listener listener = (MediaBrowser.Listener) obj;
        switch (a) {
            case 0:
                MediaBrowserImplBase.r1(this.b, this.c, this.d, this.e, listener);
                return;
            default:
                MediaBrowserImplBase.s1(this.b, this.c, this.d, this.e, listener);
                return;
        }
    }
}
