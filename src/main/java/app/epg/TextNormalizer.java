package app.epg;

import android.view.View;
import android.view.animation.Animation;

import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * Animation end actions of the global search screen (shrunk merged name). Kind 2: once the recent
 * keywords list has slid out, it is hidden and the results are laid out again.
 */
public final class TextNormalizer implements Animation.AnimationListener {
    public final Object owner;
    public final int kind;

    public TextNormalizer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (kind) {
            case 2: {
                GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                activity.recentKeywordsList.setVisibility(View.GONE);
                activity.refreshResultsLayout();
                return;
            }
            default:
                throw new IllegalStateException("TextNormalizer kind " + kind);
        }
    }
}
