/*
 * Applies a loaded channel to the TV player screen. It fills the name, programme title and logo
 * views, updates the activity's channel state and list selection, schedules a delayed
 * watch-history task and may show a one-time premium prompt. Each displayed value comes either
 * from the values passed in or from the channel and EPG entities, depending on useCachedValues,
 * with a fallback to the other source when a value is empty. A null channel shows the not-found
 * view in place of the details and EPG panels, and skips both history and the prompt.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import app.util.AppUtils;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/** Mise a jour de l'interface pour la chaine chargee : nom, programme, logo, panneaux et historique. */
public final class ChannelLoadTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final ChaineTVEntity channel;
    /**
     * When true, the passed name, title and logo are used if non-empty. When false, they are
     * recomputed from channel and epg, and refreshChannelInfo also runs.
     */
    public final boolean useCachedValues;
    public final String channelName;
    public final String epgTitle;
    public final String fallbackTitle;
    public final EPGEntity epg;
    public final String logoUrl;
    public final String lookupId;

    public ChannelLoadTask(VideoPlayerActivity_TV activity, ChaineTVEntity channel, boolean useCachedValues,
            String channelName, String epgTitle, String fallbackTitle, EPGEntity epg, String logoUrl, String lookupId) {
        this.activity = activity;
        this.channel = channel;
        this.useCachedValues = useCachedValues;
        this.channelName = channelName;
        this.epgTitle = epgTitle;
        this.fallbackTitle = fallbackTitle;
        this.epg = epg;
        this.logoUrl = logoUrl;
        this.lookupId = lookupId;
    }

    public void run() {
        // Stops at once if the activity is finishing or destroyed, so no view or field is touched
        // after that.
        if (activity.isFinishing() || activity.isDestroyed()) return;


        activity.bindChannel(channel);

        String finalChannelName;
        if (useCachedValues) {
            // Example: with cached values and channelName "News", "News" is shown as is; with
            // channelName null, the name is resolved from the channel.
            finalChannelName = !android.text.TextUtils.isEmpty(channelName) ? channelName : activity.resolveChannelName(channel, channelName);
        } else {
            finalChannelName = activity.resolveChannelName(channel, channelName);
        }
        // An empty resolved name leaves the view's previous text in place instead of blanking it.
        if (activity.channelNameView != null && !android.text.TextUtils.isEmpty(finalChannelName)) {
            activity.channelNameView.setText(finalChannelName);
        }

        String finalProgramTitle;
        if (useCachedValues) {
            finalProgramTitle = !android.text.TextUtils.isEmpty(epgTitle) ? epgTitle : fallbackTitle;
        } else {
            // The uncached path uses the EPG entry's title and falls back to fallbackTitle only
            // when epg is null or its title is empty; epgTitle is ignored here.
            finalProgramTitle = (epg != null && !android.text.TextUtils.isEmpty(epg.title))
                    ? epg.title : fallbackTitle;
        }
        if (activity.programTitleView != null && finalProgramTitle != null && !finalProgramTitle.isEmpty()) {
            activity.programTitleView.setText(finalProgramTitle);
        }


        String finalLogoUrl;
        if (useCachedValues) {
            // With cached values, an empty logoUrl falls back to the channel's logo. Without them,
            // the channel's logo is used whenever a channel exists, even if that logo is empty.
            finalLogoUrl = !android.text.TextUtils.isEmpty(logoUrl) ? logoUrl : (channel != null ? channel.logoUrl : logoUrl);
        } else {
            finalLogoUrl = channel != null ? channel.logoUrl : logoUrl;
        }
        // The URL is stored even when empty. Glide loads it only when it is non-empty and the logo
        // view exists, showing ic_channels on error.
        activity.setLogoUrl(finalLogoUrl);
        if (activity.channelLogoView != null && !android.text.TextUtils.isEmpty(finalLogoUrl)) {
            com.bumptech.glide.Glide.with((android.widget.ImageView) activity.channelLogoView)
                    .load(finalLogoUrl)
                    .error(R.drawable.ic_channels)
                    .into((android.widget.ImageView) activity.channelLogoView);
        }

        if (channel != null) {
            if (!useCachedValues) {
                activity.refreshChannelInfo(channel);
            }
            activity.applyChannel(channel);
            activity.syncChannelList(channel, activity.channelList);
            // The channel panels read activity.currentChannel, which applyChannel has just set.

            activity.currentChannelId = channel.channelId;
            // A requestedPosition of -1 means no position was requested, so the channel's own
            // stored position is used instead.
            long finalPosition = (activity.requestedPosition == -1) ? channel.position : activity.requestedPosition;
            activity.selectChannelAt(channel, finalPosition);
        } else {
            Log.w("VideoPlayerActivity_TV", "Channel entity not found for initial load (lookupId: " + lookupId + "). Panels not fully updated.");
            if (activity.channelNotFoundView != null) activity.channelNotFoundView.setVisibility(View.VISIBLE);
            if (activity.channelDetailsView != null) activity.channelDetailsView.setVisibility(View.GONE);
            if (activity.epgContainer != null) activity.epgContainer.setVisibility(View.GONE);
        }

        if (channel != null) {
            // History restarts for this channel: the start time is set to now and the index and
            // position are reset to -1. An earlier pending history task is removed before a new
            // TvChannelRunnable of kind 2 is posted after getHistoryDelayMs.
            activity.historyChannel = channel;
            activity.historyStartMs = System.currentTimeMillis();
            activity.historyIndex = -1;
            activity.historyPosition = -1L;
            if (activity.historyChannel != null && activity.watchHistory != null) {
                String tvgId = activity.historyChannel.tvgId;
                // A channel without a non-empty tvgId gets no history task; only a warning is
                // logged.
                if (tvgId != null && !tvgId.isEmpty()) {
                    if (activity.historyTask != null) {
                        activity.historyHandler.removeCallbacks(activity.historyTask);
                    }
                    activity.historyTask = new TvChannelRunnable(activity, activity.historyChannel, 2);
                    activity.historyHandler.postDelayed(activity.historyTask, activity.getHistoryDelayMs());
                } else {
                    Log.w("VideoPlayerActivity_TV", "Cha\u00c3\u00aene '" + VideoPlayerActivity_TV.describeChannel(activity.currentChannel) + "' n'a pas de tvgId valide. Historique diff\u00c3\u00a9r\u00c3\u00a9 ignor\u00c3\u00a9.");
                }
            }
        }

        // Incitation premium affichée une seule fois, après le premier chargement d'une chaîne
        if (activity.premiumPromptEnabled && !activity.premiumPromptShown && channel != null) {
            // The flag is set before the premium check, so premium users also count as prompted,
            // and this task never offers the prompt again in this activity.
            activity.premiumPromptShown = true;
            if (!activity.isPremium) {
                AppUtils.showPremiumOverlay(
                    activity,
                    activity.getString(R.string.premium_channel_navigator),
                    new androidx.leanback.app.l_2(activity, true));
            }
        }

    }
}
