/*
 * Runs one of several UI updates on the TV player activity, picked by mode, with the boolean
 * visible steering each case. Modes 1 to 5 end a loading phase: they hide progress bars, clear the
 * status text and the loading view, and some of them empty the group, channel and category lists
 * and the favourites or move focus to the first group. Mode 0 redraws the split layout, and every
 * other mode applies the auto-framerate setting.
 */
package app.epg;

import android.util.Log;
import android.widget.Toast;

import app.framerate.FramerateController;
import app.util.AppUtils;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

public final class PlayerStateUpdater implements Runnable {
/**
 * Selects the branch in run; values outside 0 to 5 reach the framerate branch.
 */
final int mode;
    /**
     * Meaning depends on mode: layout shown, lists kept, focus moved to group 0, or auto-framerate
     * on.
     */
    final VideoPlayerActivity_TV activity; final boolean visible;

    public PlayerStateUpdater(VideoPlayerActivity_TV act, boolean vis, int mode) { this.mode = mode; activity=act; visible=vis; }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                final boolean shouldShow = visible;
                activity.refreshSplitLayout(shouldShow);
                break;
            }
            case 1: {
                activity.updateBarVisibility(activity.bufferingBar, false, 0); activity.updateBarVisibility(activity.channelsProgressBar, false, 1); activity.setStatusText(0, null); activity.setLoadingVisible(false);
                // Lists and favourites are emptied only when visible is false; when it is true,
                // the loaded content stays.
                if (!visible) { if (activity.groupRepository != null) activity.groupRepository.submitList(null); if (activity.channelAdapter2 != null) activity.channelAdapter2.submitList(null); activity.favoriteIds.clear(); androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder> categoryAdapter2 = activity.categoryAdapter2; if (categoryAdapter2 != null) categoryAdapter2.submitList(null); }
                break;
            }
            case 2: {
                activity.updateBarVisibility(activity.bufferingBar, false, 0); activity.updateBarVisibility(activity.channelsProgressBar, false, 1); activity.setStatusText(0, null); activity.setLoadingVisible(false);
                // Mode 2 reports a load failure with a toast, then empties all three lists and the
                // favourites whatever visible is.
                AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_erreur_chargement_navigateur), Toast.LENGTH_SHORT).show();
                if (activity.groupRepository != null) activity.groupRepository.submitList(null); if (activity.channelAdapter2 != null) activity.channelAdapter2.submitList(null); activity.favoriteIds.clear(); androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder> categoryAdapter2 = activity.categoryAdapter2; if (categoryAdapter2 != null) categoryAdapter2.submitList(null);
                if (visible) { activity.activeTab=0; activity.navigateFocusToGroup(0, true); }
                break;
            }
            case 3: {
                // Mode 3 hides only the channels progress bar and leaves the buffering bar and all
                // lists untouched.
                activity.updateBarVisibility(activity.channelsProgressBar, false, 1); activity.setStatusText(0, null); activity.setLoadingVisible(false);
                if (visible) { activity.activeTab=0; activity.navigateFocusToGroup(0, true); }
                break;
            }
            case 4: {
                activity.updateBarVisibility(activity.channelsProgressBar, false, 1); activity.setStatusText(0, null); activity.setLoadingVisible(false);
                // Mode 4 submits empty lists where the other clearing modes submit null, and like
                // mode 5 it leaves the group list in place.
                if (activity.channelAdapter2 != null) activity.channelAdapter2.submitList(new ArrayList<>()); activity.favoriteIds.clear(); androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder> categoryAdapter2 = activity.categoryAdapter2; if (categoryAdapter2 != null) categoryAdapter2.submitList(new ArrayList<>());
                if (visible) { activity.activeTab=0; activity.navigateFocusToGroup(0, true); }
                break;
            }
            case 5: {
                activity.updateBarVisibility(activity.channelsProgressBar, false, 1); activity.setStatusText(0, null); activity.setLoadingVisible(false);
                activity.favoriteIds.clear(); if (activity.channelAdapter2 != null) activity.channelAdapter2.submitList(null); androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder> categoryAdapter2 = activity.categoryAdapter2; if (categoryAdapter2 != null) categoryAdapter2.submitList(null);
                if (visible) { activity.activeTab=0; activity.navigateFocusToGroup(0, true); }
                break;
            }
            default: {
                // The warning flag is saved as true whether the feature is switched on or off.
                activity.applyAutoFrameRate(); activity.frameRateSwitcher.setAutoFramerateEnabled(visible); activity.frameRateSwitcher.preferences.edit().putBoolean("framerate_warning_shown", true).apply();
                // Switching on also resets the controller's lock, when the activity has one, and
                // drops pending callbacks.
                if (visible) { FramerateController trackHelper=activity.getTrackHelper(); if (trackHelper != null) trackHelper.resetLock("toggle-on"); activity.clearPendingCallbacks(); }
                Log.i("VideoPlayerActivity_TV", "Auto-framerate "+(visible ? "activÃ©" : "dÃ©sactivÃ©"));
                break;
            }
        }
    }
}
