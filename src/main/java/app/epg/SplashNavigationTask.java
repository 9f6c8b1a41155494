/*
 * Finishes leaving the splash screen after loading. Unless the SplashActivity is finishing or
 * destroyed, it launches either the intents of a LoadResult or a deep-link intent built from a
 * ChannelItem, and passes flag through to the launch call.
 */
package app.epg;

import app.deeplink.ChannelItem;
import app.loading.LoadResult;

import com.albevo.wave_iptv.SplashActivity;

/**
 * Poursuit la navigation depuis le splash si l'activité est toujours active.
 */
public final class SplashNavigationTask implements Runnable {

    public final int mode;
    public final SplashActivity activity;
    public final LoadResult result;
    public final ChannelItem channel;
    /**
     * Passed unchanged to launchActivity or launchIntents.
     */
    public final boolean flag;

    public SplashNavigationTask(SplashActivity activity, LoadResult result, ChannelItem channel, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.result = result;
        this.channel = channel;
        this.flag = flag;
    }

    @Override
    public final void run() {
        ChannelItem item = this.channel;
        boolean flag = this.flag;
        LoadResult result = this.result;
        SplashActivity splash = this.activity;

        // Mode 0 and every other mode run the same steps.
        switch (this.mode) {
            default: {
                int ignored = SplashActivity.INITIAL_STATE;
                // A delayed post can arrive after the splash closes; this check stops it from
                // launching anything.
                if (splash.isFinishing() || splash.isDestroyed()) {
                    return;
                }

                // A null result selects the deep-link path built from channel; otherwise the
                // result's intents take priority and channel is not used.
                if (result == null) {
                    splash.launchActivity(splash.createDeepLinkIntent(item), flag);
                } else {
                    splash.launchIntents(result.getIntents(), flag);
                }
                break;
            }
            case 0: {
                int ignored = SplashActivity.INITIAL_STATE;
                if (splash.isFinishing() || splash.isDestroyed()) {
                    return;
                }

                if (result == null) {
                    splash.launchActivity(splash.createDeepLinkIntent(item), flag);
                } else {
                    splash.launchIntents(result.getIntents(), flag);
                }
                break;
            }
        }
    }
}
