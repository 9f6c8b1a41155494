/*
 * Passes a loaded list of film entries to FilmsActivity.applyAdapterItems, together with the
 * query, flag, position and callback given at construction. Both branches of run make the same
 * call, so kind does not change what happens.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

// Hands loaded film entries back to FilmsActivity; both kinds take the same path.
public final class FilmsLoadTask6 implements Runnable {

    public final int kind;
    public final FilmsActivity activity;
    public final ArrayList entries;
    public final String query;
    public final boolean flag;
    /**
     * Passed to the activity as is and never read here.
     */
    public final long position;
    /**
     * Passed through to the activity; this class never runs it itself.
     */
    public final Runnable callback;

    public FilmsLoadTask6(final FilmsActivity activity, final ArrayList entries, final String query,
            final boolean flag, final long position, final Runnable callback, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.entries = entries;
        this.query = query;
        this.flag = flag;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                final ArrayList entries = this.entries;
                final long position = this.position;
                final Runnable callback = this.callback;
                // Runs on whatever thread executes this runnable; the fields are passed straight
                // through without checks.
                activity.applyAdapterItems(entries, query, flag, position, callback);
                return;
            }
            default: {
                final DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                final ArrayList entries = this.entries;
                final long position = this.position;
                final Runnable callback = this.callback;
                activity.applyAdapterItems(entries, query, flag, position, callback);
                return;
            }
        }
    }
}
