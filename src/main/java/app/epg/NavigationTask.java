/*
 * Runs one deferred step chosen by mode. Modes 0 and 1 treat target as a SectionViewHolder2 and
 * call focusChild with the three stored counts, the third raised by one. Any other mode treats
 * target as the M3U loading activity and routes by playlist content. Channels alone go to
 * MainActivity2 with navigateTo=epg, and any movies or episodes go to FilmsActivity. An empty
 * playlist shows a validation error and leaves the loading screen open.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.R;

/**
 * In modes 0 and 1, retries focusing a row child with the attempt count raised by one.
 * In any other mode, leaves the M3U loading screen for the screen that fits the
 * detected channel, movie and episode counts.
 */
public final class NavigationTask implements Runnable {

    public final int mode;
    public final Object target;
    public final int channelCount;
    public final int movieCount;
    public final int episodeCount;

    /**
     * The argument order differs from the field order: mode comes last, after the three counts.
     */
    public NavigationTask(Object target, int channelCount, int movieCount, int episodeCount, int mode) {
        this.mode = mode;
        this.target = target;
        this.channelCount = channelCount;
        this.movieCount = movieCount;
        this.episodeCount = episodeCount;
    }

    @Override
    public final void run() {
        int episodeCount = this.episodeCount;
        int movieCount = this.movieCount;
        int channelCount = this.channelCount;
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                SectionViewHolder2 row = (SectionViewHolder2) target;
                // In these modes the count fields only carry focusChild's arguments; for example,
                // a stored episodeCount of 3 is passed on as 4.
                row.focusChild(channelCount, movieCount, episodeCount + 1);
                return;
            }
            case 1: {
                SectionViewHolder2 row = (SectionViewHolder2) target;
                row.focusChild(channelCount, movieCount, episodeCount + 1);
                return;
            }
            default: {
                M3ULoadingActivity obj = (M3ULoadingActivity) target;
                int i = this.channelCount;
                int i2 = this.movieCount;
                int i3 = this.episodeCount;
                // Example: 120 channels, 0 movies and 0 episodes take this branch, while 120, 5, 0
                // falls to the VOD branch, because any VOD content wins over channels.
                if (i > 0 && i2 == 0 && i3 == 0) {
                    Log.d("M3ULoadingActivity", "Playlist contient uniquement des cha\u00eenes TV, navigation vers MainActivity2 (EPG).");
                    Intent intent = new Intent(obj, MainActivity2.class);
                    intent.putExtra("navigateTo", "epg");
                    obj.startActivity(intent);
                } else if (i2 > 0 || i3 > 0) {
                    Log.d("M3ULoadingActivity", "Playlist contient du contenu VOD, navigation vers FilmsActivity.");
                    obj.startActivity(new Intent(obj, FilmsActivity.class));
                } else {
                    Log.w("M3ULoadingActivity", "Aucun contenu d\u00e9tect\u00e9 dans la playlist.");
                    obj.showValidationError(obj.getString(R.string.text_aucun_contenu_disponible));
                    // Returns before finish() so the activity stays open and the error stays
                    // visible.
                    return;
                }
                obj.finish();
                return;
            }
        }
    }
}
