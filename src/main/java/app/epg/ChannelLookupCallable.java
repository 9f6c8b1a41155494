/*
 * Looks up, on whichever thread calls it, the group whose id equals the channel's dbId, using the
 * owning adapter's database group DAO, and returns it as the Callable result.
 */
package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.concurrent.Callable;

public final class ChannelLookupCallable implements Callable
{
    public final int kind;
    public final SearchResultAdapter owner;
    public final ChaineTVEntity channel;
    public ChannelLookupCallable(SearchResultAdapter owner, ChaineTVEntity channel, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.channel = channel;
    }

    @Override
    public final Object call()
    {
        switch (kind)
        {
            case 0: return owner.database.groupDao().findById(channel.dbId);
        }
        return owner.database.groupDao().findById(channel.dbId);
    }
}
