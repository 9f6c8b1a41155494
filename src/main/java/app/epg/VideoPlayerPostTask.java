package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.List;

/**
 * Task posted after a list update; kind picks the caller. Kind 4 (profile selection): once the
 * profile cards are laid out, the current profile's card (else the first) is scrolled to and
 * focused. Kind 9 (series details): a season's TMDB details are kept, their thumbnails and
 * summaries fill that season's episodes, and the episode list shows them when it is that season.
 */
public final class VideoPlayerPostTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public VideoPlayerPostTask(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                ProfileSelectionActivity activity = (ProfileSelectionActivity) target;
                List profiles = (List) payload;
                RecyclerView list = activity.profilesRecyclerView;
                if (list == null || profiles == null || profiles.isEmpty()) {
                    return;
                }
                long currentUserId = activity.profileAdapter != null ? activity.profileAdapter.currentUserId : -1L;
                int position = 0;
                for (int i = 0; i < profiles.size(); i++) {
                    Object profile = profiles.get(i);
                    if (profile instanceof UserEntity && ((UserEntity) profile).getUserId() == currentUserId) {
                        position = i;
                        break;
                    }
                }
                list.scrollToPosition(position);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else {
                    list.requestFocus();
                }
                break;
            }
            case 9: {
                com.albevo.wave_iptv.SerieDetailsActivity activity = (com.albevo.wave_iptv.SerieDetailsActivity) target;
                app.api.EpisodeMetadataUpdate update = (app.api.EpisodeMetadataUpdate) payload;
                if (activity.isFinishing() || activity.isDestroyed() || update.episodes.isEmpty()) return;
                activity.seasonDetailsCache.put(update.seasonNumber, update);
                List<com.albevo.wave_iptv.EpisodeEntity> episodes = activity.episodesBySeason.get(update.seasonNumber);
                if (episodes == null) return;
                for (com.albevo.wave_iptv.EpisodeEntity episode : episodes) {
                    app.api.EpisodeMetadataPatch patch = update.episodes.get(episode.episodeNumber);
                    if (patch == null) continue;
                    // Empty patch fields never clear what the playlist gave.
                    if (!android.text.TextUtils.isEmpty(patch.thumbUrl)) episode.setFilePath(patch.thumbUrl);
                    if (!android.text.TextUtils.isEmpty(patch.description)) episode.setNotes(patch.description);
                }
                if (activity.seasonAdapter != null && activity.seasonAdapter.selectedSeason == update.seasonNumber) {
                    activity.seasonAdapter.updateEpisodes(update.seasonNumber, episodes);
                }
                break;
            }
            default:
                break;
        }
    }
}
