/*
 * Drives the splash animation frame by frame from one ValueAnimator. On every update it reads the
 * animated fraction and passes it, shifted by a fixed phase, to a helper on SplashActivity for the
 * logo, up to three rings, the title and a tail view. The start, end, alpha, scale and radius
 * values are fixed when the listener is built and passed through unchanged on every frame.
 */
package app.epg;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.SplashActivity;

public final class SplashAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final SplashActivity splashActivity;
    public final ImageView logoView;
    /**
     * Bounds passed to bounceImage together with the current fraction.
     */
    public final float logoStart;
    public final float logoEnd;
    /**
     * Each ring view may be null; a null ring is skipped while the rest keep animating.
     */
    public final View ring1View;
    public final float ring1Alpha;
    public final float ring1Scale;
    public final float ring1Radius;
    public final View ring2View;
    public final float ring2Alpha;
    public final float ring2Scale;
    public final float ring2Radius;
    public final View ring3View;
    public final float ring3Alpha;
    public final float ring3Scale;
    public final float ring3Radius;
    /**
     * Sixth argument for pulseScaleAlphaRotation, used only by the third ring.
     */
    public final float ring3Extra;
    public final TextView titleView;
    public final float titleStart;
    public final float titleEnd;
    public final float titleExtra;
    public final View tailView;

    public SplashAnimationListener(SplashActivity splashActivity, ImageView logoView, float logoStart, float logoEnd, View ring1View, float ring1Alpha, float ring1Scale, float ring1Radius, View ring2View, float ring2Alpha, float ring2Scale, float ring2Radius, View ring3View, float ring3Alpha, float ring3Scale, float ring3Radius, float ring3Extra, TextView titleView, float titleStart, float titleEnd, float titleExtra, View tailView) {
        this.splashActivity = splashActivity;
        this.logoView = logoView;
        this.logoStart = logoStart;
        this.logoEnd = logoEnd;
        this.ring1View = ring1View;
        this.ring1Alpha = ring1Alpha;
        this.ring1Scale = ring1Scale;
        this.ring1Radius = ring1Radius;
        this.ring2View = ring2View;
        this.ring2Alpha = ring2Alpha;
        this.ring2Scale = ring2Scale;
        this.ring2Radius = ring2Radius;
        this.ring3View = ring3View;
        this.ring3Alpha = ring3Alpha;
        this.ring3Scale = ring3Scale;
        this.ring3Radius = ring3Radius;
        this.ring3Extra = ring3Extra;
        this.titleView = titleView;
        this.titleStart = titleStart;
        this.titleEnd = titleEnd;
        this.titleExtra = titleExtra;
        this.tailView = tailView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animation) {
        int i = SplashActivity.INITIAL_STATE;
        SplashActivity splashActivity = this.splashActivity;
        // A fraction in 0 to 1 for the current frame; it is the only value that changes between
        // calls.
        float animatedFraction = animation.getAnimatedFraction();
        // The logo uses the raw fraction with no phase offset.
        SplashActivity.bounceImage(this.logoView, animatedFraction, this.logoStart, this.logoEnd);
        if (this.ring1View != null) {
            // Adding an offset and taking it modulo 1 keeps each element within 0 to 1 but shifts
            // its cycle. For example, a fraction of 0.9 becomes (0.9 + 0.18) % 1 = 0.08 for the
            // first ring. The offsets of 0.18, 0.36, 0.54, 0.72 and 0.88 stagger the elements in
            // that order.
            SplashActivity.pulseAlphaScale(this.ring1View, (animatedFraction + 0.18f) % 1.0f, this.ring1Alpha, this.ring1Scale, this.ring1Radius);
        }
        if (this.ring2View != null) {
            SplashActivity.pulseScaleRotation(this.ring2View, (animatedFraction + 0.36f) % 1.0f, this.ring2Alpha, this.ring2Scale, this.ring2Radius);
        }
        if (this.ring3View != null) {
            SplashActivity.pulseScaleAlphaRotation(this.ring3View, (animatedFraction + 0.54f) % 1.0f, this.ring3Alpha, this.ring3Scale, this.ring3Radius, this.ring3Extra);
        }
        SplashActivity.fadeTextWave(this.titleView, (animatedFraction + 0.72f) % 1.0f, this.titleStart, this.titleEnd, this.titleExtra);
        // Unlike the static helpers, fadeLogo is called on the activity instance.
        splashActivity.fadeLogo(this.tailView, (0.88f + animatedFraction) % 1.0f);
    }
}
