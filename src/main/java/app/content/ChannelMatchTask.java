/*
 * Wraps one channel's match in a Callable so an executor can run it and the EpgEntry can be
 * collected from the returned future. call() forwards the captured channel, manual mappings, hint
 * scores, index and limit to the static buildChannelMatch.
 */
package app.content;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.HashMap;
import java.util.concurrent.Callable;

import model.IndexMaps;

/** Matches one playlist channel against the EPG index on a worker thread (EpgChannelMatcher.matchChannels). */
public final class ChannelMatchTask implements Callable<EpgEntry> {
    public final EpgChannelMatcher owner;
    public final ChaineTVEntity channel;
    public final HashMap manualByChannel;
    public final HashMap hintScores;
    public final IndexMaps index;
    /**
     * Passed through as buildChannelMatch's last argument.
     */
    public final int limit;

    public ChannelMatchTask(EpgChannelMatcher owner, ChaineTVEntity channel, HashMap manualByChannel,
            HashMap hintScores, IndexMaps index, int limit) {
        this.owner = owner;
        this.channel = channel;
        this.manualByChannel = manualByChannel;
        this.hintScores = hintScores;
        this.index = index;
        this.limit = limit;
    }

    @Override
    public EpgEntry call() {
        return EpgChannelMatcher.buildChannelMatch(channel, manualByChannel, hintScores, index, limit);
    }
}
