/*
 * Performs one of two episode actions on the video player, picked by kind. Kind 0 plays the given
 * episode and, if that throws, turns off automatic subtitles and shows an error toast. Any other
 * kind shows a toast with the episode number and gives focus back to the player view.
 */
package app.epg;

import android.widget.Toast;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class EpisodeNavigationTask implements Runnable {
    public final int kind;
    public final VideoPlayerActivity activity;
    public final EpisodeEntity episode;

    public EpisodeNavigationTask(VideoPlayerActivity videoPlayerActivity, EpisodeEntity episodeEntity, int kind) {
        this.kind = kind;
        this.activity = videoPlayerActivity;
        this.episode = episodeEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EpisodeEntity episodeEntity = this.episode;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.kind) {
            case 0:
                try {
                    // Any exception from playEpisode is caught here and not rethrown. Automatic
                    // subtitles stay off until something else turns them back on.
                    videoPlayerActivity.playEpisode(episodeEntity);
                    return;
                } catch (Exception e) {
                    videoPlayerActivity.autoSubtitlesEnabled = false;
                    AppHelpers.INSTANCE.showPlayerToast(videoPlayerActivity, R.string.toast_erreur_lors_du_chargement_de_lpisode_suivant, videoPlayerActivity, 0);
                    return;
                }
            default:
                // The string resource is formatted with the episode's number as its single
                // argument.
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.playing_episode, Integer.valueOf(episodeEntity.episodeNumber)), Toast.LENGTH_SHORT).show();
                videoPlayerActivity.playerView.requestFocus();
                return;
        }
    }
}
