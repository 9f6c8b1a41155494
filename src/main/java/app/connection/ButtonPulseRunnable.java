/*
 * Runs one step of a scale pulse on a ready-slide button. Mode 0 grows the button to 110% over 800
 * ms. When that ends, a new mode-1 instance shrinks it back to 100% over another 800 ms, so one
 * pulse lasts 1600 ms. Both steps first check that the fragment still has a view and is added.
 */
package app.connection;

import com.albevo.wave_iptv.onboarding.slides.ReadySlideFragment;

public final class ButtonPulseRunnable implements java.lang.Runnable {
    public final int mode;

    public ButtonPulseRunnable(ReadySlideFragment fragment,
                               android.widget.Button button, int i) {
        this.mode = i;
        this.fragment = fragment;
        this.button = button;
    }

    public final ReadySlideFragment fragment;
    public final android.widget.Button button;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ReadySlideFragment fragment = this.fragment;
                // Returning here ends the chain, so neither step animates a button whose fragment
                // has lost its view or been removed.
                if (fragment.getView() == null || !fragment.isAdded()) {
                    return;
                }
                android.widget.Button button = this.button;
                button.animate().scaleX(1.1f).scaleY(1.1f).setDuration(800).withEndAction(new ButtonPulseRunnable(fragment, button, 1)).start();
                return;
            default:
                androidx.fragment.app.Fragment readyFragment = this.fragment;
                if (readyFragment.getView() == null || !readyFragment.isAdded()) {
                    return;
                }
                android.view.View pulseButton = this.button;
                if (pulseButton != null) {
                    pulseButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(800).start();
                    return;
                }
                return;
        }
    }
}
