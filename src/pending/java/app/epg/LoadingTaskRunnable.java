package app.epg;

import com.albevo.wave_iptv.M3ULoadingActivity;

public final class LoadingTaskRunnable implements Runnable {
    public final int mode;
    public final androidx.viewpager2.adapter.b_2 holder;

    public LoadingTaskRunnable(androidx.viewpager2.adapter.b_2 holder, int i) {
        this.mode = i;
        this.holder = holder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ((M3ULoadingActivity) this.holder.b).qrConnectionFragment.refresh();
                break;
            default:
                ((M3ULoadingActivity) this.holder.b).directUrlFragment.reset();
                break;
        }
    }
}
