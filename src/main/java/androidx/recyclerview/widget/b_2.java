package androidx.recyclerview.widget;

import java.util.ArrayList;

/**
 * Result of parsing an M3U stream (shrunk name kept: the parser, the onboarding import and the
 * playlist updater use it by this name): b channels, c films, d series, e episodes (each an
 * app.m3u.M3uEntry holding the items), f the error messages and a the number of entries read.
 */
public final class b_2 {
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final Object f;

    public b_2(Object channels, Object films, Object series, Object episodes, ArrayList<String> errors, int entryCount) {
        this.b = channels;
        this.c = films;
        this.d = series;
        this.e = episodes;
        this.f = errors;
        this.a = entryCount;
    }
}
