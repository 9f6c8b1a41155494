/*
 * Runnable that loads a channel item with DialogHelper using the application context. It then
 * hands the LoadResult, the item and the flag to a SplashNavigationTask on the UI thread. The
 * variant is inverted when passed on: variant 0 creates navigation mode 1, and any other variant
 * creates mode 0.
 */
package app.epg;

import android.content.Context;

import app.deeplink.ChannelItem;
import app.helper.DialogHelper;
import app.loading.LoadResult;
import com.albevo.wave_iptv.SplashActivity;

public final class SplashLoader implements Runnable {
    public final SplashActivity activity;
    public final ChannelItem item;
    public final boolean flag;
    public final int variant;

    public SplashLoader(SplashActivity splashActivity, ChannelItem channelItem, boolean z2, int i) {
        this.variant = i;
        this.activity = splashActivity;
        this.item = channelItem;
        this.flag = z2;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                int i = SplashActivity.INITIAL_STATE;
                SplashActivity splashActivity = this.activity;
                Context applicationContext = splashActivity.getApplicationContext();
                // The load runs on whatever thread executes this runnable; only the navigation
                // step moves to the UI thread through runOnUiThread.
                LoadResult result = DialogHelper.load(applicationContext, this.item);
                splashActivity.runOnUiThread(new SplashNavigationTask(splashActivity, result, this.item, this.flag, 1));
                return;
            default:
                int i10 = SplashActivity.INITIAL_STATE;
                SplashActivity splashActivity2 = this.activity;
                Context applicationContext2 = splashActivity2.getApplicationContext();
                LoadResult result2 = DialogHelper.load(applicationContext2, this.item);
                splashActivity2.runOnUiThread(new SplashNavigationTask(splashActivity2, result2, this.item, this.flag, 0));
                return;
        }
    }
}
