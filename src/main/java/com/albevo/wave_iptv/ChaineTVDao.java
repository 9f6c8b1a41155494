package com.albevo.wave_iptv;

import app.epg.ChannelNameRow;
import app.epg.ChannelRecord2;
import app.epg.NameIdPair;
import app.epg.StateHolder2;
import app.epg.TitleEntry;
import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Data access object for live TV channels.
 */
public interface ChaineTVDao {

    void updateByKey(String key, long firstId, int value, long secondId);

    void deleteByIds(long firstId, long secondId, long thirdId);

    ArrayList<ChaineTVEntity> listByIds(long firstId, long secondId, long thirdId);

    ArrayList<ChaineTVEntity> listByKey(String key);

    ArrayList<ChaineTVEntity> listByPair(long firstId, long secondId);

    ArrayList<ChaineTVEntity> listByValueAndKey(int value, String key, long id);

    void deleteByPair(long firstId, long secondId);

    ArrayList<ChaineTVEntity> listByKeyAndValue(String key, long firstId, int value, long secondId);

    ChaineTVEntity findByKey(String key);

    void updateByIds(long firstId, long secondId, long thirdId);

    ChaineTVEntity findByIdsAndKey(long firstId, long secondId, String key);

    int countByIds(long firstId, long secondId, long thirdId);

    /**
     * Splits the list into chunks of 900 entries and passes each one to deleteChunk.
     */
    default void deleteInBatches(long firstId, long secondId, ArrayList<Integer> ids) {
        // An empty list makes no deleteChunk call at all.
        if (ids.isEmpty()) return;
        // Each chunk holds 900 ids. For example, 2000 ids give chunks of 900, 900 and 200, which
        // keeps each call's id list bounded.
        final int chunkSize = 900;
        for (int i = 0; i < ids.size(); i += chunkSize) {
            int j = Math.min(i + chunkSize, ids.size());
            // subList is a view of ids, so the list must not change until every chunk has been
            // deleted.
            deleteChunk(ids.subList(i, j), firstId, secondId);
        }
    }

    ArrayList<ChaineTVEntity> listById(long id);

    ChaineTVEntity findByNumberAndIds(int number, long firstId, long secondId);

    ArrayList<String> listFilteredById(long id);

    ArrayList<ChaineTVEntity> listFilteredByValueAndKey(int value, String key, long id);

    void insertAll(List<ChaineTVEntity> entities);

    ArrayList<ChaineTVEntity> listFilteredByIds(long firstId, long secondId, long thirdId);

    int countByPair(long firstId, long secondId);

    void deleteChunk(List<Integer> ids, long firstId, long secondId);

    ArrayList<ChannelNameRow> listOrderedByIds(long firstId, long secondId, long thirdId);

    ArrayList<ChaineTVEntity> listFilteredByPair(long firstId, long secondId);

    ArrayList<ChaineTVEntity> listByIdList(List<Integer> ids, long firstId, long secondId);

    ArrayList<ChaineTVEntity> listOrderedByPair(long firstId, long secondId);

    ChaineTVEntity findFilteredByNumberAndIds(int number, long firstId, long secondId);

    ArrayList<NameIdPair> listByEntryList(List<String> entries, long firstId, long secondId);

    int getCount();

    /** Number of visible channels of one user's playlist (the onboarding and playlist summaries). */
    int countForPlaylist(long userId, long playlistId);

    ChaineTVEntity findFilteredByIdsAndKey(long firstId, long secondId, String key);

    void updateFlag(long firstId, int value, long secondId, boolean flag);

    ArrayList<Integer> listRangeByPair(long firstId, long secondId);

    ChaineTVEntity findMatchingKey(String key);

    void insertOne(ChaineTVEntity entity);

    ChaineTVEntity findByNumber(int number);

    void updateNumbers(int firstNumber, int secondNumber, long firstId, long secondId);

    ArrayList<ChannelRecord2> listRangeByIds(long firstId, long secondId, long thirdId);

    ArrayList<StateHolder2> listMatchingPair(long firstId, long secondId);

    ArrayList<ChannelNameRow> listOrderedById(long id);

    int countByKeyAndValue(String key, long firstId, int value, long secondId);

    ArrayList<ChannelNameRow> listMatchingIds(long firstId, long secondId, long thirdId);

    ArrayList<ChaineTVEntity> listAll();

    void setFavorite(long firstId, long secondId, long thirdId, boolean flag);

    ArrayList<ChannelNameRow> listSelectedByPair(long firstId, long secondId);

    ArrayList<ChaineTVEntity> findByQuery(SupportSQLiteQuery query);

    ArrayList<GroupCountTuple> listGroupedById(long id);

    int countFilteredByPair(long firstId, long secondId);

    ArrayList<ChannelNameRow> listGroupedByPair(long firstId, long secondId);

    int countByKeys(String firstKey, String secondKey, long firstId, long secondId);

    ChaineTVEntity findMatchingIdsAndKey(long firstId, long secondId, String key);

    void updateOne(ChaineTVEntity entity);

    ArrayList<TitleEntry> listSelectedById(long id);

    List<GroupCountTuple> getLiveGroupCountsForPlaylist(long playlistId);

    /**
     * Number of visible channels in one live group.
     */
    class GroupCountTuple {
        public long groupId;
        public int channelCount;
    }

    /**
     * Visible channels (isHidden = 0) of one group in one user's playlist, ordered by
     * displayOrder, originalOrder, then nom.
     */
    List<ChaineTVEntity> getChannelsByGroupId(long userId, long playlistId, long groupId);

    /** The first channel of one user's playlist whose name, custom name or stream URL is this text. */
    ChaineTVEntity findByTitle(long userId, long playlistId, String nameOrUrl);

    /** Number of guide programmes of one channel (matched by tvg id) starting in [from, to). */
    int countPrograms(Integer channelId, long from, long to);
}
