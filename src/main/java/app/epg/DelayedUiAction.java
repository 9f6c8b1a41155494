/*
 * Runnable that carries one deferred UI update packed into a target, a flag, a payload and an
 * index, with run() choosing the branch by kind. Kind 0 updates a playlist settings fragment's
 * status text and progress bar. Kind 1 sets a quality badge's visibility in the TV player and then
 * notifies the player. Kind 2 acts on the onboarding screen's loading views and reports category
 * counts. Any other kind centres a list child. The two typed constructors fix kind at 1 and 3,
 * while the general one takes kind from the caller, who must pass objects that match that branch's
 * casts or run() throws ClassCastException.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch2.DispatchRunnable;
import app.onboarding.tasks.M3uLoadTask;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

/** Runnable shared by several UI callbacks; {@code kind} selects which one runs. */
public final class DelayedUiAction implements Runnable {
    /**
     * Branch selector for run(): 0, 1 and 2 have their own cases, and every other value, including
     * the 3 set by the layout-manager constructor, falls to the centring default.
     */
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object payload;
    public final int index;

    /**
     * Kind must match the runtime types given: kind 0 needs a PlaylistSettingsFragment and a
     * String, and kind 2 needs an M3uLoadTask and a HashMap.
     */
    public DelayedUiAction(Object target, boolean flag, Serializable payload, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
        this.index = index;
    }

    public DelayedUiAction(VideoPlayerActivity_TV target, int variantsFound, boolean show, View badgeView) {
        this.kind = 1;
        this.target = target;
        this.index = variantsFound;
        this.flag = show;
        this.payload = badgeView;
    }

    public DelayedUiAction(StickyLinearLayoutManager target, int position, RecyclerView parent, boolean smooth) {
        this.kind = 3;
        this.target = target;
        this.index = position;
        this.payload = parent;
        this.flag = smooth;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        Object payload = this.payload;
        Object target = this.target;
        int index = this.index;
        switch (kind) {
            case 0: {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) target;
                boolean isUpdating = flag;
                String text = (String) payload;
                int progress = index;
                // Nothing is done once the fragment is no longer added to its activity, so an
                // action that runs late does not touch a detached fragment.
                if (fragment.isAdded()) {
                    if (fragment.updateStatusText != null) {
                        fragment.updateStatusText.setText(isUpdating ? text : "");
                        // Text may be null only while isUpdating is false, because isEmpty is
                        // called on it otherwise; isUpdating true with "" sets empty text and
                        // GONE.
                        boolean isGone = !isUpdating || text.isEmpty();
                        fragment.updateStatusText.setVisibility(isGone ? View.GONE : View.VISIBLE);
                    }
                    // The progress bar is updated even when the status text view is null.
                    fragment.updateProgressBarState(progress, isUpdating);
                }
                break;
            }

            case 1: {
                int variantsFound = index;
                boolean show = flag;
                View badgeView = (View) payload;
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) target;
                Log.d("VideoPlayerActivity_TV", "QualityCheck: variantsFound=" + variantsFound + ", show=" + show);
                badgeView.setVisibility(show ? View.VISIBLE : View.GONE);
                // Called after the badge is set, whether it was shown or hidden.
                activity.onQualityCheckDone();
                break;
            }

            case 2: {
                HashMap<Object, Object> map = (HashMap<Object, Object>) payload;
                int liveChannels = index;
                boolean channelsIsApproximate = flag;
                M3uLoadTask task = (M3uLoadTask) target;
                HashMap<Object, Object> map2 = map;
                int liveChannels2 = liveChannels;
                boolean channelsIsApproximate2 = channelsIsApproximate;

                Pattern pattern = AppIntroActivity.threeDigitCodePattern;
                AppIntroActivity activity = task.activity;
                FrameLayout loadingModal = activity.findViewById(R.id.loadingModal);
                FrameLayout errorModal;
                // The DispatchRunnable is posted to the UI thread only when the modal exists and
                // is currently visible.
                if (loadingModal != null && loadingModal.getVisibility() == View.VISIBLE) {
                    activity.runOnUiThread(new DispatchRunnable(loadingModal, 16));
                }
                errorModal = activity.findViewById(R.id.loadingModal);
                if (errorModal != null && errorModal.getVisibility() == View.VISIBLE) {
                    activity.runOnUiThread(new androidx.media3.exoplayer.audio.g_2(10, errorModal, channelsIsApproximate2));
                }
                // Categories are reported with the map size as both counts and a true final flag,
                // so 12 entries gives 12 and 12; films and series get 0 and 0 with false.
                AppIntroActivity.updateLoadingProgress(activity, "categories", map2.size(), map2.size(), true);
                AppIntroActivity.updateLoadingProgress(activity, "films", 0, 0, false);
                AppIntroActivity.updateLoadingProgress(activity, "series", 0, 0, false);
                // The live count is reported only when it is approximate, as 0 and liveChannels
                // with a false final flag.
                if (channelsIsApproximate2) {
                    AppIntroActivity.updateLoadingProgress(activity, "live", 0, liveChannels2, false);
                }
                break;
            }

            default: {
                int center = index;
                StickyLinearLayoutManager manager = (StickyLinearLayoutManager) target;
                RecyclerView parent = (RecyclerView) payload;
                boolean smooth = flag;
                // findViewByPosition returns null for a position that is not laid out, and
                // centring is then skipped rather than scrolled to.
                View newCenterChild = manager.findViewByPosition(center);
                if (newCenterChild != null) {
                    manager.centerChild(parent, newCenterChild, smooth);
                }
            }
        }
    }
}
