package app.epg;

import android.content.Context;
import android.content.Intent;

import app.async.callbacks.ActionRunnable;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

/**
 * Broadcast receiver shared by several screens.
 * The mode tells which type the stored parent has and how a broadcast is handled.
 */
public final class ProgressUpdateReceiver extends android.content.BroadcastReceiver {
    /**
     * Selects which handler runs and therefore what runtime type owner must have: 0
     * PlaylistGeneralFragment, 1 PlaylistSettingsFragment, 2 SerieDetailsActivity.
     */
    public final int mode;
    public final Object owner;

    /**
     * Initializes a [ProgressUpdateReceiver] instance.
     */
    public ProgressUpdateReceiver(Object parent, int mode) {
        this.mode = mode;
        this.owner = parent;
    }

    /**
     * Handles `onReceive` behavior for the current screen.
     */
    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        // The casts below throw ClassCastException if owner does not match the mode given at
        // construction.
        switch (mode) {
            case 0:
                onReceiveFor((PlaylistGeneralFragment) owner, context, intent);
                break;
            case 1:
                onReceiveFor((PlaylistSettingsFragment) owner, context, intent);
                break;
            case 2:
                onReceiveFor((SerieDetailsActivity) owner, context, intent);
                break;
            default:
                // No screen registers the receiver with another mode.
                break;
        }
    }

    /**
     * Specific handler for SerieDetailsActivity (Intent extras version).
     */
    private void onReceiveFor(final SerieDetailsActivity activity,
                              android.content.Context context,
                              android.content.Intent intent) {
        String episodeId = intent.getStringExtra("episodeId");
        long position = intent.getLongExtra("progress", 0L);
        
        // Without an episode id nothing can be keyed, so the broadcast is dropped before any state
        // changes.
        if (episodeId == null) return;

        // May be null when the map is absent or the episode has no stored progress yet; the
        // fallbacks below treat that as zero duration and not watched.
        EpisodeProgressEntity progress = activity.episodeProgressMap != null ? activity.episodeProgressMap.get(episodeId) : null;
        
        // 1. Get duration from the intent, else from the known progress
        long duration = intent.hasExtra("duration") 
                ? intent.getLongExtra("duration", 0L) 
                : (progress != null ? progress.getDuration() : 0L);

        // 2. Determine watched status: trust intent, then the known progress
        boolean isWatched;
        // hasExtra is checked so that an explicit false in the intent overrides a stored true,
        // which getBooleanExtra's default alone could not tell apart.
        if (intent.hasExtra("isWatched")) {
            isWatched = intent.getBooleanExtra("isWatched", false);
        } else {
            isWatched = (progress != null && progress.isWatched());
        }

        // 3. Record the new progress
        activity.updateEpisodeProgress(isWatched, episodeId, position, duration);

        // 4. Refresh the episode row if its season is displayed
        if (activity.seasonAdapter != null) {
            // The adapter gets the map after updateEpisodeProgress so rebound rows read the new
            // values.
            activity.seasonAdapter.setExtraInfo(activity.episodeProgressMap);
            
            // Find the season that contains the episode
            Integer seasonNumber = null;
            java.util.Map<Integer, java.util.List<EpisodeEntity>> episodesBySeason =
                    activity.seasonAdapter.episodesBySeason;
            for (java.util.Map.Entry<Integer, java.util.List<EpisodeEntity>> entry : episodesBySeason.entrySet()) {
                java.util.List<EpisodeEntity> episodes = entry.getValue();
                for (int i = 0; i < episodes.size(); i++) {
                    EpisodeEntity episode = episodes.get(i);
                    // remoteId is compared as text because the broadcast carries the id as a
                    // string.
                    if (String.valueOf(episode.remoteId).equals(episodeId)) {
                        seasonNumber = entry.getKey();
                        break;
                    }
                }
                if (seasonNumber != null) break;
            }

            // Rows of a season that is not shown are not bound, so only the selected season needs
            // a notification.
            if (seasonNumber != null && seasonNumber.intValue() == activity.seasonAdapter.selectedSeason) { 
                EpisodeAdapter adapter = activity.seasonAdapter.episodeAdapter;
                if (adapter != null) {
                    int pos = adapter.indexOfEpisode(episodeId);
                    if (pos != -1) {
                        // The "PROGRESS_ONLY" payload lets the row rebind just its progress
                        // instead of the whole item.
                        activity.seasonAdapter.episodeAdapter.notifyItemChanged(pos, "PROGRESS_ONLY");
                    }
                }
            }
        }
    }

    /**
     * Specific handler for PlaylistSettingsFragment (Action-based version).
     */
    private void onReceiveFor(final PlaylistSettingsFragment fragment,
                              Context context, 
                              Intent intent) {
        // Without an action there is nothing to dispatch on, and switching on a null string would
        // throw.
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();

        try {
            switch (action) {
                case "com.albevo.wave_iptv.UPDATE_STATUS":
                    String status = intent.getStringExtra("status");
                    int progress = intent.getIntExtra("progress", 0);
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(
                                new androidx.activity.o_2(this, status, progress, 16));
                    }
                    break;

                case "com.albevo.wave_iptv.UPDATE_COMPLETE":
                    boolean success = intent.getBooleanExtra("success", false);
                    String message = intent.getStringExtra("message");
                    // Cleared here on the receiver's thread, before the UI runnable runs, so the
                    // flag is already off when completion is shown.
                    fragment.updateInProgress = false;
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(
                                new ActionRunnable(this, success, message, 13));
                    }
                    break;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Specific handler for PlaylistGeneralFragment (Action-based version).
     */
    private void onReceiveFor(final PlaylistGeneralFragment fragment, Context context, Intent intent) {
        // Both branches post to the activity's UI thread, so a detached fragment drops the
        // broadcast.
        if (fragment.getActivity() == null) return;
        
        String action = intent.getAction();
        if ("com.albevo.wave_iptv.UPDATE_STATUS".equals(action)) {
            String status = intent.getStringExtra("status");
            int progress = intent.getIntExtra("progress", 0);
            fragment.getActivity().runOnUiThread(
                    new androidx.activity.o_2(this, status, progress, 12));
        } else if ("com.albevo.wave_iptv.UPDATE_COMPLETE".equals(action)) {
            boolean success = intent.getBooleanExtra("success", false);
            String message = intent.getStringExtra("message");
            fragment.getActivity().runOnUiThread(
                    new ActionRunnable(this, success, message, 12));
        }
    }
}
