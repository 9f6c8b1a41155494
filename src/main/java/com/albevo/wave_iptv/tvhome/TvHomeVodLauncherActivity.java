/*
 * Trampoline activity opened from a TV home entry. It parses a ChannelItem from its intent and
 * forwards to SplashActivity with that item's fields as "tv_home_" extras, then finishes without
 * animation. An absent or incomplete item still opens the splash screen, but with no destination
 * extras. If the item's user is not loaded in ContentRepository, a TaskRunnable is run
 * asynchronously with this activity and the item instead of launching directly.
 */
package com.albevo.wave_iptv.tvhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.albevo.wave_iptv.SplashActivity;

import app.epg.TaskRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

import app.deeplink.ChannelItem;

import app.session.ContentRepository;



public class TvHomeVodLauncherActivity extends Activity {
    /**
     * Set on the first launch attempt; getAndSet checks and sets in one atomic step, so each
     * instance starts at most one of the direct launch or the async task.
     */
    public final AtomicBoolean launchHandled = new AtomicBoolean(false);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChannelItem channelItem = ChannelItem.fromIntent(getIntent());
        // Falls back to a plain splash launch, so the user lands on the normal startup path.
        if (channelItem == null || !channelItem.isComplete()) {
            launchDestination(null);
            return;
        }

        if (!launchHandled.getAndSet(true)) {
            if (ContentRepository.getInstance(getApplicationContext()).isUserLoaded(channelItem.userId)) {
                launchDestination(channelItem);
            } else {
                // Runs on the common ForkJoinPool because no executor is passed, and this method
                // does not finish the activity on this path.
                java.util.concurrent.CompletableFuture.runAsync(new TaskRunnable(this, channelItem, 12));
            }
        }
    }

    /**
     * With a null item, only the launch flags are set before the splash screen starts.
     */
    public final void launchDestination(@Nullable ChannelItem channelItem) {
        Intent splashIntent = new Intent(this, SplashActivity.class);
        if (channelItem != null) {
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splashIntent.putExtra("tv_home_destination", channelItem.action);
            splashIntent.putExtra("tv_home_user_id", channelItem.userId);
            splashIntent.putExtra("tv_home_playlist_id", channelItem.playlistId);
            splashIntent.putExtra("tv_home_preferred_group_id", channelItem.groupId);
            splashIntent.putExtra("tv_home_prefer_favorites_group", channelItem.favoritesOnly);
            splashIntent.putExtra("tv_home_resume_position_ms", channelItem.resumePositionMs);
            splashIntent.putExtra("tv_home_should_resume", channelItem.shouldResume);
            // The content id extra is added only when the item carries a channel id.
            if (channelItem.channelId != null) {
                splashIntent.putExtra("tv_home_content_id", channelItem.channelId);
            } else {
                splashIntent.removeExtra("tv_home_content_id");
            }
        }
        // NEW_TASK with CLEAR_TOP brings the splash activity forward in its task and clears
        // activities above it, while NO_ANIMATION suppresses the start transition.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(splashIntent);
        // Called both before and after finish() so that neither the opening nor the closing
        // transition animates; failures are ignored because the launch has already been requested.
        try {
            overridePendingTransition(0, 0);
        } catch (Exception ignored) {
        }
        finish();
        try {
            overridePendingTransition(0, 0);
        } catch (Exception ignored) {
        }
    }
}
