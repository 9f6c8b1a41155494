/*
 * Runnable that dispatches on an action code to fifteen branches, each doing one scrolling, focus,
 * selection or audio-switch step against the TV player activity. Some steps chain. Action 0
 * scrolls the day selector and posts action 5 after 25 ms to focus that day. Action 1 scrolls the
 * same list and posts a focus runnable after 100 ms. The delays let layout create the target row
 * before focus is requested. For most actions, position is an adapter index; actions 3 and 6 pass
 * position minus one, action 9 treats it as a track index, and default treats it as a generation
 * number.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class VideoPlayerRunnable implements Runnable {
    public final int action;
    public final VideoPlayerActivity_TV activity;
    public final int position;

    public VideoPlayerRunnable(VideoPlayerActivity_TV activity, int position, int i) {
        this.action = i;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        int i = this.position;
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.action) {
            case 0:

                androidx.recyclerview.widget.RecyclerView rvDaySelector = activity.daySelectorRecyclerView;
                if (rvDaySelector != null) {

                    LinearLayoutManager layoutManager = (LinearLayoutManager) rvDaySelector.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(i);
                    }

                    // Without the 25 ms delay, action 5 could find no holder for the row and fall
                    // back to focusing the whole list.
                    new Handler(Looper.getMainLooper()).postDelayed(new VideoPlayerRunnable(activity, i, 5), 25L);
                    return;
                }
                return;
            case 1:

                // Scrolls daySelectorRecyclerView, the same list as action 0, but aligns the row
                // to the top edge with offset 0.
                androidx.recyclerview.widget.RecyclerView epgRecyclerView = activity.daySelectorRecyclerView;

                if (epgRecyclerView != null) {

                    LinearLayoutManager layoutManager = (LinearLayoutManager) epgRecyclerView.getLayoutManager();
                    if (layoutManager != null) {

                        layoutManager.scrollToPositionWithOffset(i, 0);
                    }


                    // FocusRunnable2 action 4 focuses the row 100 ms later, after the scroll has
                    // laid it out.
                    epgRecyclerView.postDelayed(new FocusRunnable2(epgRecyclerView, i, 4, (byte) 0), 100L);
                    return;
                }
                return;
            case 2:


                int[] intTable = VideoPlayerActivity_TV.INT_TABLE;
                // Skipped once the activity is closing, since its views may be gone.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                androidx.recyclerview.widget.RecyclerView rightDrawerRecycler = activity.rightDrawerRecyclerView;
                if (rightDrawerRecycler != null) {
                    RecyclerView.LayoutManager layoutManager = rightDrawerRecycler.getLayoutManager();

                    if (layoutManager != null) {

                        android.view.View viewAtPosition = layoutManager.findViewByPosition(i);


                        // When the row is not laid out, focus goes to the drawer list itself.
                        if (viewAtPosition != null) {
                            viewAtPosition.requestFocus();
                        } else {

                            activity.rightDrawerRecyclerView.requestFocus();
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:

                int[] intTableForSelect = VideoPlayerActivity_TV.INT_TABLE;
                // Passes position minus one, e.g. 3 selects primary index 2.
                activity.selectPrimaryPosition(i - 1);
                return;
            case 4:
                activity.primaryRecyclerView.scrollToPosition(i);
                return;
            case 5:

                androidx.recyclerview.widget.RecyclerView recyclerView = activity.daySelectorRecyclerView;
                if (recyclerView != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null) {
                        android.view.View view = viewHolder.itemView;

                        if (view != null) {

                            view.requestFocus();
                            return;
                        }
                    }

                    android.util.Log.w("VideoPlayerActivity_TV", "focusDaySelectorToday: ViewHolder non trouvÃ© pour aujourd'hui, focus sur RecyclerView.");
                    activity.daySelectorRecyclerView.requestFocus();
                    return;
                }
                return;
            case 6:

                int[] intTableForSideSelect = VideoPlayerActivity_TV.INT_TABLE;
                // Passes position minus one, as action 3 does for the primary list.
                activity.selectSecondaryPosition(i - 1);
                return;
            case 7:
                activity.secondaryRecyclerView.scrollToPosition(i);
                return;
            case 8:

                androidx.recyclerview.widget.RecyclerView side2Left = activity.sideLeftRecyclerView;
                RecyclerView.LayoutManager layoutManager = side2Left.getLayoutManager();


                // Linear managers align the row exactly to the top; other managers only bring it
                // into view.
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, 0);
                } else {

                    side2Left.scrollToPosition(i);
                }
                return;
            case 9:
                SelectableListAdapter multiAudioAdapter = activity.multiAudioAdapter;
                // Does nothing unless the multi-audio adapter exists and multi-audio mode is
                // active.
                if ((multiAudioAdapter != null) && activity.multiAudioActive) {
                    int itemCount = multiAudioAdapter.getItemCount();
                    // An empty track list resets the overlay to mode 0 instead of selecting
                    // anything.
                    if (itemCount <= 0) {
                        activity.setOverlayMode(0, null);
                        activity.updateOverlay(false);
                        return;
                    }

                    // Clamps into range, e.g. position 7 with 3 tracks selects 2, and -4 selects
                    // 0.
                    if (i < 0) {
                        i = 0;
                    }

                    int min = Math.min(i, itemCount - 1);
                    int clamped = Math.max(0, min);

                    // The adapter highlight and the activity's selection both use the clamped
                    // index, and then overlay mode 3 is shown.
                    activity.multiAudioAdapter.selectPosition(clamped);
                    activity.applyMultiAudioSelection(clamped);
                    activity.setOverlayMode(3, null);
                    activity.updateOverlay(false);
                    return;
                }
                return;
            case 10:
                activity.secondaryRecyclerView.scrollToPosition(i);
                return;
            case 11:


                androidx.recyclerview.widget.RecyclerView side1Left = activity.sideLeftRecyclerView;
                RecyclerView.LayoutManager layoutManager1 = side1Left.getLayoutManager();
                if (layoutManager1 instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager1).scrollToPositionWithOffset(i, 0);
                } else {

                    side1Left.scrollToPosition(i);
                }
                return;
            case 12:
                if (activity.multiRightRecyclerView != null) {
                    RecyclerView.LayoutManager multiRightLayoutManager = activity.multiRightRecyclerView.getLayoutManager();
                    if (multiRightLayoutManager != null) {
                        android.view.View targetView = multiRightLayoutManager.findViewByPosition(i);
                        // Scrolls only when the row is not laid out; a row already visible stays
                        // where it is.
                        if (targetView == null) {
                            if (multiRightLayoutManager instanceof LinearLayoutManager) {
                                ((LinearLayoutManager) multiRightLayoutManager).scrollToPositionWithOffset(i, 0);
                            } else {
                                multiRightLayoutManager.scrollToPosition(i);
                            }
                        }
                    }
                    return;
                }
                return;
            case 13:

                androidx.recyclerview.widget.RecyclerView side1RecyclerView = activity.sideLeftRecyclerView;
                RecyclerView.LayoutManager layoutManager2 = side1RecyclerView.getLayoutManager();


                if (layoutManager2 instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager2).scrollToPositionWithOffset(i, 0);
                } else {

                    side1RecyclerView.scrollToPosition(i);
                }
                return;
            default:

                // Acts only when the posted value equals the current audioSwitchGeneration, so a
                // check whose value no longer matches does nothing.
                int currentIndex = activity.audioSwitchGeneration;

                if (i == currentIndex && activity.audioSwitchPending && activity.player != null) {
                    // With watching off, the pending flag is cleared without inspecting the
                    // player.
                    if (!activity.audioSwitchWatching) {
                        activity.audioSwitchPending = false;
                        return;
                    }

                    long playerPosition = activity.player.getCurrentPosition();
                    long position = activity.audioSwitchStartPosition;


                    // The switch counts as done when the start position holds this sentinel or
                    // playback is more than 500 ms past it, e.g. start 10000 and current 10600.
                    if (position == -9223372036854775807L || playerPosition > position + 500) {
                        activity.audioSwitchPending = false;
                        return;
                    }


                    // Still near the start and not playing counts as a stall: the flag is cleared,
                    // play is requested, and then the stream is reloaded if allowed, otherwise
                    // recoverPlayback runs.
                    if (!activity.player.isPlaying()) {

                        android.util.Log.w("VideoPlayerActivity_TV", "Audio track switch stalled; attempting recovery (state=" + activity.player.getPlaybackState() + ")");
                        activity.audioSwitchPending = false;

                        if (!activity.player.getPlayWhenReady()) {
                            activity.player.play();
                        }

                        if (activity.canReloadStream()) {
                            activity.player.setPlayWhenReady(true);
                            activity.reloadStream("audio-track-switch-stall");
                            return;
                        }
                        activity.recoverPlayback();
                        return;
                    }
                    // Si le lecteur joue ou n'a pas encore eu le temps de bloquer
                    activity.audioSwitchPending = false;
                    return;
                }
                return;
        }
    }
}
