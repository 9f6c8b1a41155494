/*
 * Rebuilds the activity's channel key set from the given list, then either publishes the group
 * name, list, index and group id to the shared ChannelCache singleton and mirrors them into the
 * activity, or, when no group name was given, clears the cache and resets the activity's group
 * fields. The current channel is chosen by list index first, with a search by id as the fallback.
 * channelCacheReady is written at the end of each branch, so it reflects the outcome of the most
 * recent run.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChannelCacheUpdater implements Runnable {
    public final VideoPlayerActivity_TV activity;
    /**
     * Raw list whose elements are cast to ChaineTVEntity; null elements are tolerated, but any
     * other element type throws ClassCastException.
     */
    public final ArrayList channels;
    public final String groupName;
    public final int channelIndex;
    public final long groupId;
    /**
     * A value of -1 means there is no channel to select, and the current channel is then left
     * untouched in the non-null branch.
     */
    public final int channelId;

    public ChannelCacheUpdater(VideoPlayerActivity_TV activity,
                        ArrayList channels,
                        String groupName,
                        int channelIndex,
                        long groupId,
                        int channelId) {
        this.activity = activity;
        this.channels = channels;
        this.groupName = groupName;
        this.channelIndex = channelIndex;
        this.groupId = groupId;
        this.channelId = channelId;
    }

    @Override
    public final void run() {
        // The key set is cleared and rebuilt on every run, even when groupName is null, so it
        // always matches the list passed in and never holds keys from an earlier list.
        activity.channelKeySet.clear();
        Iterator iterator = channels.iterator();
        while (iterator.hasNext()) {
            ChaineTVEntity channel = (ChaineTVEntity) iterator.next();
            if (channel != null) {
                activity.channelKeySet.add(VideoPlayerActivity_TV.channelKeyOf(channel));
            }
        }
        // A null group name is what selects the full reset branch below.
        if (groupName != null) {
            ChannelCache.INSTANCE.setCurrentGroup(groupName);
            ChannelCache.INSTANCE.setChannels(channels);
            ChannelCache.INSTANCE.setCurrentChannelIndex(channelIndex);
            ChannelCache.INSTANCE.setLastSelectedGroupId(groupId);
            
            // Mettre à jour les variables d'instance du groupe
            activity.lastGroupId = groupId;
            activity.groupName = groupName;
            activity.channelId = channelId;
            
            // Initialiser currentChannelEntity avec la chaîne correcte si l'index est valide et la liste non vide.
            if (channelId != -1 && !channels.isEmpty() && channelIndex >= 0 && channelIndex < channels.size()) {
                // Example: channelIndex 2 with five channels selects channels.get(2); a negative
                // index or one of 5 or more falls through to the id search.
                activity.setCurrentChannel((ChaineTVEntity) channels.get(channelIndex));
                Log.d("VideoPlayerActivity_TV", "initializeChannelCache (UI): currentChannelEntity initialis\u00c3\u00a9 avec la cha\u00c3\u00aene: " + VideoPlayerActivity_TV.describeChannel(activity.currentChannel) + " (ID: " + activity.currentChannel.channelId + ", PlaylistId: " + activity.currentChannel.position + ")");
            } else if (channelId != -1 && !channels.isEmpty()) {
                // Fallback: essayer de trouver la chaîne par ID si l'index est invalide mais les autres infos sont présentes.
                for (Object item : channels) {
                    // Like the loop above, null entries in the list are skipped.
                    ChaineTVEntity cheianveEntity = (ChaineTVEntity) item;
                    // The first channel whose id matches wins. If none matches, the current
                    // channel keeps whatever value it had before this run.
                    if (cheianveEntity != null && cheianveEntity.channelId == channelId) {
                        activity.setCurrentChannel(cheianveEntity);
                        Log.d("VideoPlayerActivity_TV", "initializeChannelCache (UI): currentChannelEntity trouv\u00c3\u00a9 par ID: " + VideoPlayerActivity_TV.describeChannel(activity.currentChannel) + " (ID: " + activity.currentChannel.channelId + ", PlaylistId: " + activity.currentChannel.position + ")");
                        break;
                    }
                }
            }

            Log.d("VideoPlayerActivity_TV", "initializeChannelCache (UI): Variables groupe jou\u00c3\u00a9 initialis\u00c3\u00a9es - GroupId: " + activity.lastGroupId + ", GroupName: '" + activity.groupName + "', ChannelId: " + activity.channelId);
            // Set only after every cache and activity field above has been written.
            activity.channelCacheReady = true;
        } else {
            Log.e("VideoPlayerActivity_TV", "initializeChannelCache (UI): groupNameToCache est null, cache non mis \u00c3\u00a0 jour.");
            activity.channelCacheReady = false;
            ChannelCache.INSTANCE.clear();
            
            // Réinitialiser les variables d'instance du groupe
            activity.lastGroupId = -1;
            activity.groupName = null;
            activity.channelId = -1;
            activity.setCurrentChannel(null);
        }
    }
}
