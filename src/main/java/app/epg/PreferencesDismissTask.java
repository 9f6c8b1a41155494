/*
 * Cancels a pending preferences action and then either runs the supplied callback or shows the
 * premium-required screen. Mode 0 only hops onto the UI thread, and only while the fragment is
 * added. Any other mode clears fragment.pendingRunnable from mainHandler, dismisses the active
 * dialog, and branches on isRemotePremiumActive.
 */
package app.epg;

import app.session.SubscriptionManager;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferencesDismissTask implements Runnable {
    public final int mode;
    public final PreferencesFragment fragment;
    public final SubscriptionManager session;
    public final PreferencesFragmentTask callback;

    public PreferencesDismissTask(PreferencesFragment fragment, SubscriptionManager session, PreferencesFragmentTask callback, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                PreferencesFragment fragment = this.fragment;
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new PreferencesDismissTask(fragment, session, callback, 1));
                }
                return;
            }
            default: {
                PreferencesFragment fragment = this.fragment;
                // This local is the fragment's pending runnable, not this.callback. Removing it
                // from mainHandler stops it from firing after the dialog closes.
                PreferencesFragmentTask callback = fragment.pendingRunnable;
                if (callback != null) {
                    fragment.mainHandler.removeCallbacks(callback);
                    fragment.pendingRunnable = null;
                }
                fragment.dismissActiveDialog();
                if (this.session.isRemotePremiumActive()) {
                    this.callback.run();
                } else {
                    fragment.showPremiumRequired();
                }
                return;
            }
        }
    }


}
