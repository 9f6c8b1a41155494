/*
 * Acts on a fragment of the activity held by a page change callback, chosen by mode. Mode 0 has
 * the QR connection fragment generate its code, and any other mode resets the direct URL fragment.
 */
package app.epg;

import com.albevo.wave_iptv.M3ULoadingActivity;

public final class LoadingTaskRunnable implements Runnable {
    public final int mode;
    public final androidx.viewpager2.adapter.LoadingPageChangeCallback holder;

    public LoadingTaskRunnable(androidx.viewpager2.adapter.LoadingPageChangeCallback holder, int i) {
        this.mode = i;
        this.holder = holder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.holder.activity.qrConnectionFragment.generateQrCode();
                break;
            default:
                this.holder.activity.directUrlFragment.reset();
                break;
        }
    }
}
