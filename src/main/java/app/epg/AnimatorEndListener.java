/*
 * Handles the end of animations for two kinds of caller, picked by kind. Kind 0 clears the films
 * screen's focus animator when the animation ends or is cancelled, hides the menu labels after an
 * unsuccessful end, and then runs an optional follow-up task. Kind 1 swaps which of two views is
 * shown: the swap happens at start when flag is set and at end when it is not.
 */
package app.epg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Animator listener shared by several animations; kind picks how owner and target are cast: 0
 * FilmsActivity with FilmsGroupTask, 1 destination and source views. The kinds of a material
 * visibility animation (a host view with its callback) are created nowhere in the app and were
 * dropped.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter
{
    public final int kind;
    public final Object owner;
    public final boolean flag;
    public final Object target;
    public AnimatorEndListener(Object owner, boolean flag, Object target, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.flag = flag;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        boolean success = this.flag;
        Object target = this.target;
        Object owner = this.owner;
        switch (kind)
        {
            case 0:
                FilmsActivity activity = (FilmsActivity) owner;
                // A false flag hides the menu labels when the animation ends; a true flag leaves
                // them as they are.
                if (!success) activity.hideMenuLabels();
                // The field is cleared here and in onAnimationCancel, so it is null after the
                // animation stops either way.
                activity.focusAnimator = null;
                FilmsGroupTask callback = (FilmsGroupTask) target;
                // The follow-up task is optional, and null skips it.
                if (callback != null) callback.run();
                return;
            case 1:
                // With flag set, the views were already switched in onAnimationStart, so the end
                // has nothing to do.
                if (success)
                {
                    return;
                }
                ((View) target).setVisibility(View.INVISIBLE);
                // Owner is the view being shown, and its alpha is reset to 1 so it is fully opaque
                // when it becomes visible.
                View toView = (View) owner;
                toView.setAlpha(1f);
                toView.setVisibility(View.VISIBLE);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        switch (kind)
        {
            case 1:
                // With flag set, the target view is made visible and the owner view is hidden at
                // alpha 0 as the animation begins. With flag clear, the start does nothing.
                if (this.flag)
                {
                    ((View) target).setVisibility(View.VISIBLE);
                    ((View) owner).setAlpha(0f);
                    ((View) owner).setVisibility(View.INVISIBLE);
                }
                return;
            default:
                super.onAnimationStart(animation);
                return;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
        if (kind == 0)
        {
            ((FilmsActivity) owner).focusAnimator = null;
            return;
        }
        super.onAnimationCancel(animation);
    }

    /**
     * Constructor for kind 1. It stores from as target and to as owner, which is how the kind 1
     * callbacks cast them.
     */
    public AnimatorEndListener(boolean flag, View from, View to)
    {
        kind = 1;
        this.flag = flag;
        target = from;
        owner = to;
    }
}
