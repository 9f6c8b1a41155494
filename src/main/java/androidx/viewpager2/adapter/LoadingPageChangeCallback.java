package androidx.viewpager2.adapter;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;

import app.epg.LoadingTaskRunnable;

/**
 * Follows the playlist-loading pager (0 QR, 1 ID, 2 direct URL): the selected page relabels the
 * load button, and coming back to the QR page regenerates a QR code that is not shown.
 */
public final class LoadingPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final M3ULoadingActivity activity;
    public final int kind;

    public LoadingPageChangeCallback(M3ULoadingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateLoadButton(position);
        QRConnectionFragment qr = activity.qrConnectionFragment;
        if (position == 0 && qr != null && qr.isAdded() && qr.qrCodeCard != null
                && qr.qrCodeCard.getVisibility() == View.GONE) {
            activity.viewPager.post(new LoadingTaskRunnable(this, 0));
        }
    }

    /** Regenerates the QR code of the first page (after a failed login, for a fresh session). */
    public void refresh() {
        activity.viewPager.post(new LoadingTaskRunnable(this, 0));
    }
}
