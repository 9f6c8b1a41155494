/*
 * Routes remote-control key presses on the series details screen to SerieDetailsActivity. Kinds 0,
 * 1 and 2 share one mapping: left and right step the spotlight episode, center or enter opens its
 * dialog, and up scrolls the episode list to the spotlight index. Any other kind guards the
 * details scroll area. It swallows up and down while that area is scrolling, and sends up to the
 * top when the area sits at its bottom. Only key-down events act; every other action returns false
 * and passes on.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

/**
 * Key handling for the series details screen; kind selects which row it serves.
 */
public final class SerieDetailsKeyListener implements View.OnKeyListener {

    public SerieDetailsKeyListener(SerieDetailsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Returning true consumes the event, so the framework's own focus search does not also run.
     * Returning false leaves the key to the framework.
     */
    @Override
    public final boolean onKey(View view, int code, KeyEvent event) {
        SerieDetailsActivity activity = this.activity;
        switch (kind) {
            case 0:
                Pattern suffixPattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                activity.getClass();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Codes 21 and 22 are DPAD_LEFT and DPAD_RIGHT. Right steps by +1 and left by
                    // −1, and the activity's result decides whether the press is consumed.
                    if (code == 21 || code == 22) {
                        return activity.moveSpotlightEpisode(code == 22 ? 1 : -1);
                    }
                    // Code 23 is DPAD_CENTER and 66 is ENTER.
                    if (code == 23 || code == 66) {
                        return activity.showEpisodeSpotlightDialog();
                    }
                    // Code 19 is DPAD_UP. It is always consumed after scrolling to the current
                    // spotlight episode.
                    if (code == 19) {
                        activity.scrollEpisodeToPosition(activity.spotlightEpisodeIndex);
                        return true;
                    }
                }
                return false;
            case 1:
                Pattern suffixPattern2 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                activity.getClass();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The checks test disjoint codes, so this order gives the same outcome as kind
                    // 0.
                    if (code == 23 || code == 66) {
                        return activity.showEpisodeSpotlightDialog();
                    }
                    if (code == 21 || code == 22) {
                        return activity.moveSpotlightEpisode(code == 22 ? 1 : -1);
                    }
                    if (code == 19) {
                        activity.scrollEpisodeToPosition(activity.spotlightEpisodeIndex);
                        return true;
                    }
                }
                return false;
            case 2:
                Pattern suffixPattern3 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                activity.getClass();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (code == 23 || code == 66) {
                        return activity.showEpisodeSpotlightDialog();
                    }
                    if (code == 21 || code == 22) {
                        return activity.moveSpotlightEpisode(code == 22 ? 1 : -1);
                    }
                    if (code == 19) {
                        activity.scrollEpisodeToPosition(activity.spotlightEpisodeIndex);
                        return true;
                    }
                }
                return false;
            default:
                Pattern suffixPattern4 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Code 20 is DPAD_DOWN. While detailsScrolling is set, both vertical keys are
                    // consumed and do nothing.
                    if (activity.detailsScrolling && (code == 19 || code == 20)) {
                        return true;
                    }
                    if (code == 19) {
                        ViewGroup scrollView = activity.detailsScroll;
                        // If the scroll container is missing or has no children, the key is left
                        // unhandled.
                        if (scrollView != null && scrollView.getChildCount() != 0) {
                            int scrollRange = activity.getMaxDetailsScroll();
                            int scrollY = activity.detailsScroll.getScrollY();
                            // Up counts as being at the bottom when scrollY is within 3 pixels of
                            // getMaxDetailsScroll(). For example, with a maximum of 800, a scrollY
                            // from 797 to 803 scrolls to the top, while 500 leaves the key to
                            // normal focus handling.
                            if (Math.abs(scrollY - scrollRange) <= 3) {
                                activity.pendingScrollState = -1;
                                activity.pendingScrollAttempts = 0;
                                activity.smoothScrollDetailsTo(0, view);
                                return true;
                            }
                        }
                    }
                }
                return false;
        }
    }
    public final int kind;
    public final SerieDetailsActivity activity;
}
