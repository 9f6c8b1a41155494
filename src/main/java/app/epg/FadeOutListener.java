/*
 * Animator listener that hides a label once its animation finishes. The mode is stored, but every
 * callback does the same thing in both branches: start, repeat and cancel do nothing, and the end
 * hides the label. Because Animator calls onAnimationEnd after onAnimationCancel, a cancelled
 * animation also leaves the label GONE.
 */
package app.epg;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

public final class FadeOutListener implements Animator.AnimatorListener {
    public final int mode;
    public final TextView label;

    /**
     * @param label TextView to hide when the animation ends
     */
    public FadeOutListener(TextView label, int mode) {
        this.mode = mode;
        this.label = label;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                // GONE also frees the label's space in the layout, unlike INVISIBLE.
                this.label.setVisibility(View.GONE);
                return;
            default:
                this.label.setVisibility(View.GONE);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
