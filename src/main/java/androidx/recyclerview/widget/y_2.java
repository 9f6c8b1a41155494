package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Merged animator-end listener of the app (shrunk name); kind picks the role.
 * 1: runs a Runnable once the animation ends (FilmsActivity details fade).
 * 2: the SerieDetailsActivity details scroll ended: the view waiting for focus gets it.
 * A cancelled animation does nothing at its end.
 */
public final class y_2 extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;
    private boolean cancelled;

    public y_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (cancelled) return;
        switch (kind) {
            case 1:
                ((Runnable) target).run();
                return;
            case 2: {
                SerieDetailsActivity activity = (SerieDetailsActivity) target;
                activity.detailsScrolling = false;
                activity.scrollAnimator = null;
                View focus = activity.pendingFocusView;
                activity.pendingFocusView = null;
                if (focus != null) focus.requestFocus();
                return;
            }
            default:
                throw new IllegalStateException("y_2 kind " + kind + " is not an animator listener");
        }
    }
}
