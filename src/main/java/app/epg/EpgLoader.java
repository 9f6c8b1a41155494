/*
 * Looks up one EPG programme for a channel from the repository's EPG DAO, with the query chosen by
 * the constructor used. Kind 0 calls findNextProgram with the date and a second string. Kind 1
 * calls findByChannelAndTimes with the channel's tvgId and the date. Neither path returns null,
 * because a miss yields a blank EPGEntity.
 */
package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EPGEntity;

public final class EpgLoader implements java.util.concurrent.Callable {
    /**
     * Set only by the constructors: 0 for the string overload, 1 for the ChaineTVEntity overload.
     * Any other value would take the channel path.
     */
    public final int kind;
    public final SearchResultAdapter repository;
    public final long channelId;
    /**
     * Holds a String for kind 0 and a ChaineTVEntity for kind 1. call() casts it back by kind, so
     * a constructor and its cast must stay in step.
     */
    public final java.io.Serializable argument;
    public final java.lang.String date;
    public EpgLoader(SearchResultAdapter repository, long channelId, java.lang.String date, java.lang.String argument) {
        kind = 0;
        this.repository = repository;
        this.channelId = channelId;
        this.date = date;
        this.argument = argument;
    }
    public EpgLoader(SearchResultAdapter repository, long channelId, ChaineTVEntity channel, java.lang.String date) {
        kind = 1;
        this.repository = repository;
        this.channelId = channelId;
        argument = channel;
        this.date = date;
    }
    @Override
    public final java.lang.Object call() {
        switch (kind) {
            case 0:
                EPGDao dao12 = repository.database.epgDao();
                String date12 = date;
                String value12 = (String) argument;
                EPGEntity program12 = dao12.findNextProgram(channelId, date12, value12);
                // A kind 0 miss gives a blank entity with default fields.
                return program12 == null ? new EPGEntity() : program12;
            default:
                EPGDao dao11 = repository.database.epgDao();
                java.lang.String tvgId11 = ((com.albevo.wave_iptv.ChaineTVEntity) argument).tvgId;
                EPGEntity program11 = dao11.findByChannelAndTimes(channelId, tvgId11, date);
                // A kind 1 miss also gives a blank entity, but with reminderSet forced to true,
                // unlike the kind 0 miss.
                if (program11 == null) {
                    program11 = new EPGEntity();
                    program11.reminderSet = true;
                }
                return program11;
        }
    }
}
