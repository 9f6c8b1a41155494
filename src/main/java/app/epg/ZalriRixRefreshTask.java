/*
 * Runnable for a popup action on a fragment item. It forwards the stored payload to the hosting
 * FilmsActivity and then closes the popup. Modes 0 and 1 play the item, and any other mode opens
 * its details.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ZalriRixFragment;

public final class ZalriRixRefreshTask implements Runnable {
    public final int mode;
    public final ZalriRixFragment fragment;
    public final Object payload;

    public ZalriRixRefreshTask(ZalriRixFragment fragment, Object payload, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                ZalriRixFragment f = fragment;
                FilmsActivity act = f.getFilmsActivity();
                // The fragment may no longer be attached to a FilmsActivity. The action is then
                // skipped, but the popup is still dismissed.
                if (act != null) {
                    act.showDetails(payload);
                }
                f.dismissPopup();
                break;
            case 0:
                ZalriRixFragment f2 = fragment;
                FilmsActivity act2 = f2.getFilmsActivity();
                if (act2 != null) {
                    act2.playItem(payload);
                }
                f2.dismissPopup();
                break;
            case 1:
                ZalriRixFragment f3 = fragment;
                FilmsActivity act3 = f3.getFilmsActivity();
                if (act3 != null) {
                    act3.playItem(payload);
                }
                f3.dismissPopup();
                break;
        }
    }
}
