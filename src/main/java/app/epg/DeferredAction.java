package app.epg;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;
import java.util.List;

public final class DeferredAction implements Runnable {
    public final PremiumActionTask holder; public final int mode;

    public DeferredAction(PremiumActionTask holder, int mode) { this.mode = mode; this.holder = holder; }

    @Override public final void run() {
        switch (mode) {
            case 0: {
                // Mode 0 only shows and animates the panel if it is still meant to be visible when
                // this runs, then schedules mode 1 after the animation.
                if (holder.activity.panelVisible) {
                    holder.activity.panelView.setVisibility(View.VISIBLE);
                    holder.activity.panelView.startAnimation(holder.activity.slideInAnimation);
                    holder.activity.postAnimationEnd(new DeferredAction(holder, 1)); }
                break;
            }
            default: {
                final List<ChaineTVEntity> resolvedChannels = new ArrayList<>();
                final List<ChaineTVEntity> channels = holder.activity.channelCache.getChannels();
                // Channels with a null or empty tvgId are logged and left out of the list handed
                // on.
                for (final ChaineTVEntity channel : channels) {
                    if (channel != null && channel.tvgId != null && !channel.tvgId.isEmpty()) {
                        resolvedChannels.add(channel);
                    } else Log.w("VideoPlayerActivity_TV", "Cha\u00c3\u00aene trouv\u00c3\u00a9e par ID mais sans tvgId valide: " + (channel != null ? channel.name + " (missing tvgId)" : "null entity"));
                }
                // The filtered list is applied on the UI thread, so this loop may run on a
                // background thread.
                holder.activity.runOnUiThread(new TaskRunnable(holder, resolvedChannels, 8));
                break;
            }
        }
    }

}
