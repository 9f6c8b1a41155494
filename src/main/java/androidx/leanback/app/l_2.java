package androidx.leanback.app;

/**
 * A value with a flag, under the shrunk name the code uses (no leanback API): b is the value and a
 * the flag about it, e.g. the backup selection (b: data set to user ids) with whether the settings
 * go with it (a), or a loaded programme list (b) with whether it was freshly loaded (a).
 * The live player's premium-overlay callers (VideoPlayerClickListener, app.epg.ChannelLoadTask,
 * PlayerActionTask) also build it from (activity, flag) as an app.util.StateListener (below).
 */
public final class l_2 implements app.util.StateListener {

    public final boolean a;
    public final Object b;

    public l_2(Object b, boolean a) {
        this.b = b;
        this.a = a;
    }

    // --- leaf-epg: the live player's premium overlay answer (b: the VideoPlayerActivity_TV, a:
    // whether it is the one-time prompt after the first channel load) ---

    /** Premium granted: a press on the navigator (not the prompt) opens the channel list it asked for. */
    @Override
    public void resume() {
        if (!a && b instanceof com.albevo.wave_iptv.VideoPlayerActivity_TV) {
            com.albevo.wave_iptv.VideoPlayerActivity_TV activity = (com.albevo.wave_iptv.VideoPlayerActivity_TV) b;
            if (!activity.isFinishing() && !activity.isDestroyed()) activity.showChannelList();
        }
    }

    /** Refused: the player stays as it is. */
    @Override
    public void pause() {
    }
}
