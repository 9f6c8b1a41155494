/*
 * Runs one of several small actions on the TV player activity, chosen by actionId. These include
 * hiding the loading view, reporting playlist or channel errors, and finding other channels with
 * the same tvgId. Others set initial focus, defer a player action, handle the OK key, confirm the
 * focused channel and reset the fade overlay; any other id refreshes the UI. Case 3 alone queries
 * the database and posts its outcome back with runOnUiThread, while the other cases act on the
 * activity directly.
 */
package app.epg;

import android.view.View;

import app.remote.RemoteAction;
import app.remote.RemoteKey;
import app.remote.RemoteMappings;
import app.util.AppUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;

public final class PlayerActionTask implements Runnable {
    /**
     * Values 0 to 8 each select a case; every other value calls refreshUi.
     */
    public final int actionId;
    public final VideoPlayerActivity_TV activity;

    public PlayerActionTask(VideoPlayerActivity_TV tv, int i) { this.actionId = i; this.activity = tv; }

    public void run() {
        switch (actionId) {
            case 0: {
                if (this.activity.channelLoadingView != null) {
                    this.activity.channelLoadingView.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                // Cases 1 and 2 differ only in their message. Both show it with type 2, end the
                // loading state and clear the channel adapter by submitting null.
                this.activity.showMessage(2, this.activity.getString(R.string.error_erreur_interne_playlist));
                this.activity.setLoading(false);
                if (this.activity.channelAdapter != null) {
                    this.activity.channelAdapter.submitList(null);
                }
                break;
            }
            case 2: {
                this.activity.showMessage(2, this.activity.getString(R.string.text_erreur_interne_chane_invalide));
                this.activity.setLoading(false);
                if (this.activity.channelAdapter != null) {
                    this.activity.channelAdapter.submitList(null);
                }
                break;
            }
            case 3: {
                // Recherche des autres chaines partageant le tvgId de la chaine courante
                try {
                    AppDatabase database = AppDatabase.getInstance(this.activity);
                    long playlistId = this.activity.getCurrentPlaylistId();
                    String tvgId = this.activity.currentChannel.tvgId;
                    // The lookup needs a tvgId that is not blank and a known playlist, where -1
                    // means none; otherwise UI task 23 runs.
                    if (tvgId != null && !tvgId.trim().isEmpty() && playlistId != -1L) {
                        ArrayList<ChaineTVEntity> channels = database.chaineTVDao().listByValueAndKey(20, tvgId, playlistId);
                        Iterator<ChaineTVEntity> iterator = channels.iterator();
                        // Only non-null channels whose tvgId equals the current one exactly are
                        // kept; the rest are removed in place through the iterator.
                        while (iterator.hasNext()) {
                            ChaineTVEntity channel = iterator.next();
                            if (channel != null) {
                                String channelTvgId = channel.tvgId;
                                if (channelTvgId != null && tvgId.equals(channelTvgId)) {
                                    continue;
                                }
                            }
                            iterator.remove();
                        }
                        // One or fewer matches gives UI task 24. Two or more pass the filtered
                        // list to ChannelResultRunnable with kind 29.
                        if (channels.size() <= 1) {
                            this.activity.runOnUiThread(new TvUiRunnable(this.activity, 24));
                        } else {
                            this.activity.runOnUiThread(new ChannelResultRunnable(this.activity, channels, 29));
                        }
                    } else {
                        this.activity.runOnUiThread(new TvUiRunnable(this.activity, 23));
                    }
                } catch (Exception e) {}
                break;
            }
            case 4: {
                // Focus is requested only when the activity has none yet, and
                // initialFocusRequested records that the request was made.
                if (!this.activity.hasInitialFocus()) {
                    this.activity.requestInitialFocus();
                    this.activity.initialFocusRequested = true;
                }
                break;
            }
            case 5: {
                if (this.activity.playerController != null) {
                    // VideoPlayerRunnable3 with kind 1 is deferred until the player is ready; with
                    // no controller, nothing happens.
                    this.activity.runWhenPlayerReady(new VideoPlayerRunnable3(this.activity, 1));
                    break;
                }
                break;
            }
            case 6: {
                // Touche OK : action principale (appui simple) ou secondaire selon le nombre d'appuis
                EnumMap actionKeys = this.activity.actionKeyMap;
                EnumMap keyActions = this.activity.keyActionMap;
                // Both EnumMaps are cleared and refilled from RemoteMappings, and
                // remoteMappingsLoaded then skips the reload on later presses.
                if (!this.activity.remoteMappingsLoaded) {
                    keyActions.clear();
                    keyActions.putAll(RemoteMappings.loadKeyActionMap(this.activity));
                    actionKeys.clear();
                    actionKeys.putAll(RemoteMappings.loadActionKeyMap(this.activity));
                    this.activity.remoteMappingsLoaded = true;
                }
                // The OK key's primary and secondary entries are dispatched only while they map to an
                // action.
                RemoteKey primaryKey = keyActions.containsKey(RemoteKey.ENTER_PRIMARY) ? RemoteKey.ENTER_PRIMARY : null;
                if (!this.activity.remoteMappingsLoaded) {
                    keyActions.clear();
                    keyActions.putAll(RemoteMappings.loadKeyActionMap(this.activity));
                    actionKeys.clear();
                    actionKeys.putAll(RemoteMappings.loadActionKeyMap(this.activity));
                    this.activity.remoteMappingsLoaded = true;
                }
                RemoteKey secondaryKey = keyActions.containsKey(RemoteKey.ENTER_SECONDARY) ? RemoteKey.ENTER_SECONDARY : null;
                // A single press tries the primary mapped action. If none is mapped or the
                // dispatch returns false, it opens the focused channel when the list is visible,
                // and shows the list otherwise. Example: enterPressCount 1, no ENTER_PRIMARY
                // mapping and a hidden list leads to showChannelList.
                if (this.activity.enterPressCount == 1) {
                    if (primaryKey == null || !this.activity.dispatchMappedKey(primaryKey)) {
                        if (this.activity.channelListVisible) {
                            PreviewDotsHolder holder = this.activity.findChannelHolder(this.activity.focusedPosition);
                            if (holder != null) {
                                this.activity.openChannel(holder);
                            }
                        } else {
                            this.activity.showChannelList();
                        }
                    }
                } else if (secondaryKey != null && !this.activity.dispatchMappedKey(secondaryKey)) {
                    // This is reached for any press count other than 1, but only when a secondary
                    // action is mapped and its dispatch returns false. With the list hidden,
                    // non-premium users get the premium overlay. With no secondary mapping,
                    // nothing happens.
                    if (this.activity.channelListVisible) {
                        PreviewDotsHolder holder = this.activity.findChannelHolder(this.activity.focusedPosition);
                        if (holder != null) {
                            this.activity.openChannel(holder);
                        }
                    } else if (!this.activity.isPremium) {
                        AppUtils.showPremiumOverlay(this.activity,
                                this.activity.getString(R.string.premium_channel_navigator),
                                new androidx.leanback.app.l_2(this.activity, false));
                    }
                }
                // The press state is reset on every path, so the next OK press starts counting
                // from zero.
                this.activity.enterPressCount = 0;
                this.activity.lastEnterTime = 0L;
                this.activity.lastEnterEvent = null;
                break;
            }
            case 7: {
                // The confirmation flag is set even when no holder exists at the focused position.
                this.activity.selectionConfirmed = true;
                PreviewDotsHolder holder = this.activity.findChannelHolder(this.activity.focusedPosition);
                if (holder != null) {
                    this.activity.confirmChannel(holder);
                    break;
                }
                break;
            }
            case 8: {
                // Full opacity is restored before hiding, so the overlay is opaque when next made
                // visible unless its alpha changes again.
                this.activity.fadeOverlayView.setAlpha(1.0f);
                this.activity.fadeOverlayView.setVisibility(View.GONE);
                break;
            }
            default:
                this.activity.refreshUi();
                break;
        }
    }
}
