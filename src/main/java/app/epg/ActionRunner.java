/*
 * Runs one of two refresh actions chosen by kind. Kind 0 treats the target as the preferences
 * fragment and re-labels its time-zone and catch-up-offset entries. Any other kind treats the
 * target as the TV player activity and posts a follow-up runnable onto its UI thread.
 */
package app.epg;

import app.util.Refreshable;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ActionRunner implements Refreshable {
    public final Object target;

    public final int kind;

    public ActionRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void refresh() {
        Object context = this.target;
        switch (this.kind) {
            case 0 -> {
                PreferencesFragment pref = (PreferencesFragment) context;
                // The labels are updated only while the fragment is added to its host.
                if (pref.isAdded()) {
                    pref.updateTimezoneLabel();
                    pref.updateCatchupOffsetLabel();
                }
            }
            default -> {
                VideoPlayerActivity_TV act = (VideoPlayerActivity_TV) context;
                act.runOnUiThread(new VideoPlayerRunnable3(act, 14));
            }
        }
    }
}
