package androidx.leanback.app;

/**
 * A value with a flag, under the shrunk name the code uses (no leanback API): b is the value and a
 * the flag about it, e.g. the backup selection (b: data set to user ids) with whether the settings
 * go with it (a), or a loaded programme list (b) with whether it was freshly loaded (a).
 * The live player's premium-overlay callers (VideoPlayerClickListener, app.epg.ChannelLoadTask,
 * PlayerActionTask) also build it from (activity, flag) as an app.util.StateListener; that role
 * is not written here.
 */
public final class l_2 {

    public final boolean a;
    public final Object b;

    public l_2(Object b, boolean a) {
        this.b = b;
        this.a = a;
    }
}
