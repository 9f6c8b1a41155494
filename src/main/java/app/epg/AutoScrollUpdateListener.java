/*
 * Advances an AutoScrollTextView's scroll offset on each animation frame by how far the animator's
 * value has moved since the last applied frame, which is kept in the view's scrollCarry. When the
 * view loops, the offset is wrapped back inside the loop; otherwise it is capped at this
 * listener's loopLength.
 */
package app.epg;

import android.animation.ValueAnimator;

import com.albevo.wave_iptv.AutoScrollTextView;

/**
 * Listener for the ValueAnimator that drives {@link com.albevo.wave_iptv.AutoScrollTextView}'s
 * auto-scroll animation. Updates the vertical scroll position each frame.
 */
public final class AutoScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final AutoScrollTextView view;
    /**
     * Range of the animated value: it repairs the step when the value restarts and caps the offset
     * when the view is not looping.
     */
    public final float loopLength;

    public AutoScrollUpdateListener(AutoScrollTextView view, float loopLength) {
        this.view = view;
        this.loopLength = loopLength;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int loopSeparatorCount = AutoScrollTextView.loopSeparatorCount;
        AutoScrollTextView view = this.view;
        view.getClass();
        float animatedValue = ((Float) animator.getAnimatedValue()).floatValue();
        float delta = animatedValue - view.scrollCarry;
        float loopLength = this.loopLength;
        // A negative step means the animator started over. With loopLength 200, a carry of 190 and
        // a new value of 10, the step is -180 + 200 = 20.
        if (delta < 0.0f) {
            delta += loopLength;
        }
        if (delta != 0.0f) {
            view.scrollPosition += delta;
            if (view.looping) {
                float loopLen = view.loopLength;
                // Subtracting the view's loop length until the position drops below
                // loopTotalLength keeps the offset inside the repeated content. The loopLen > 0
                // guard keeps the while loop from running forever.
                if (loopLen > 0.0f && view.loopTotalLength > loopLen) {
                    while (true) {
                        float pos = view.scrollPosition;
                        if (!(pos >= view.loopTotalLength)) {
                            break;
                        }
                        view.scrollPosition = pos - view.loopLength;
                    }
                }
            }
            if (!view.looping && view.scrollPosition > loopLength) {
                view.scrollPosition = loopLength;
            }
            view.scrollTo(0, Math.round(view.scrollPosition));
            // The carry is updated only after a non-zero step, so a frame with no change leaves
            // both the carry and the scroll untouched.
            view.scrollCarry = animatedValue;
        }
    }
}
