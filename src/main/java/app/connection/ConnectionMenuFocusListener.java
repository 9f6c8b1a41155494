/*
 * Switches the connection menu's visible method when a method card gains focus: mode 0 for QR, 1
 * for Xtream (ID) and any other value for URL. On focus it records the choice with the flow
 * tracker, switches the form, then sets the three cards so that only the focused one is passed
 * true. Losing focus does nothing. It repeats the click listener's method cases 2 to 4 and adds
 * the card state updates.
 */
package app.connection;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

public final class ConnectionMenuFocusListener implements android.view.View.OnFocusChangeListener {
    public final int mode;

    public ConnectionMenuFocusListener(ConnectionMenuSlideFragment connectionMenuSlideFragment,
                                       int i) {
        this.mode = i;
        this.fragment = connectionMenuSlideFragment;
    }

    public final ConnectionMenuSlideFragment fragment;

    @Override
    public final void onFocusChange(android.view.View view, boolean z) {
        switch (this.mode) {
            case 0:
                ConnectionMenuSlideFragment qrFragment = this.fragment;
                if (z) {
                    qrFragment.flowTracker.trackConnectionMethodSelected("qr");
                    qrFragment.showQrMethod();
                    // All three cards are updated on each focus gain, so a card left active by an
                    // earlier focus is turned back off; the last argument is false in every call.
                    qrFragment.updateCardState(qrFragment.qrMethodCard, true, false);
                    qrFragment.updateCardState(qrFragment.idMethodCard, false, false);
                    qrFragment.updateCardState(qrFragment.urlMethodCard, false, false);
                    return;
                }
                return;
            case 1:
                ConnectionMenuSlideFragment idFragment = this.fragment;
                if (z) {
                    idFragment.flowTracker.trackConnectionMethodSelected("xtream");
                    idFragment.switchToIdMethod();
                    idFragment.updateCardState(idFragment.qrMethodCard, false, false);
                    idFragment.updateCardState(idFragment.idMethodCard, true, false);
                    idFragment.updateCardState(idFragment.urlMethodCard, false, false);
                    return;
                }
                return;
            default:
                ConnectionMenuSlideFragment urlFragment = this.fragment;
                if (z) {
                    urlFragment.flowTracker.trackConnectionMethodSelected("url");
                    urlFragment.switchToUrlMethod();
                    urlFragment.updateCardState(urlFragment.qrMethodCard, false, false);
                    urlFragment.updateCardState(urlFragment.idMethodCard, false, false);
                    urlFragment.updateCardState(urlFragment.urlMethodCard, true, false);
                    return;
                }
                return;
        }
    }
}
