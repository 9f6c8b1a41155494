package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Data access object for live TV channels.
 */
public interface ChaineTVDao {

    void updateByKey(String key, long firstId, int value, long secondId);

    void deleteByIds(long firstId, long secondId, long thirdId);

    ArrayList listByIds(long firstId, long secondId, long thirdId);

    ArrayList listByKey(String key);

    ArrayList listByPair(long firstId, long secondId);

    ArrayList listByValueAndKey(int value, String key, long id);

    void deleteByPair(long firstId, long secondId);

    ArrayList listByKeyAndValue(String key, long firstId, int value, long secondId);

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

    ArrayList listById(long id);

    ChaineTVEntity findByNumberAndIds(int number, long firstId, long secondId);

    ArrayList listFilteredById(long id);

    ArrayList listFilteredByValueAndKey(int value, String key, long id);

    void insertAll(List<ChaineTVEntity> entities);

    ArrayList listFilteredByIds(long firstId, long secondId, long thirdId);

    int countByPair(long firstId, long secondId);

    void deleteChunk(List<Integer> ids, long firstId, long secondId);

    ArrayList listOrderedByIds(long firstId, long secondId, long thirdId);

    ArrayList listFilteredByPair(long firstId, long secondId);

    ArrayList listByIdList(List<Integer> ids, long firstId, long secondId);

    ArrayList listOrderedByPair(long firstId, long secondId);

    ChaineTVEntity findFilteredByNumberAndIds(int number, long firstId, long secondId);

    ArrayList listByEntryList(List<String> entries, long firstId, long secondId);

    int getCount();

    /** Number of visible channels of one user's playlist (the onboarding and playlist summaries). */
    int countForPlaylist(long userId, long playlistId);

    ChaineTVEntity findFilteredByIdsAndKey(long firstId, long secondId, String key);

    void updateFlag(long firstId, int value, long secondId, boolean flag);

    ArrayList listRangeByPair(long firstId, long secondId);

    ChaineTVEntity findMatchingKey(String key);

    void insertOne(ChaineTVEntity entity);

    ChaineTVEntity findByNumber(int number);

    void updateNumbers(int firstNumber, int secondNumber, long firstId, long secondId);

    ArrayList listRangeByIds(long firstId, long secondId, long thirdId);

    ArrayList listMatchingPair(long firstId, long secondId);

    ArrayList listOrderedById(long id);

    int countByKeyAndValue(String key, long firstId, int value, long secondId);

    ArrayList listMatchingIds(long firstId, long secondId, long thirdId);

    ArrayList listAll();

    void setFavorite(long firstId, long secondId, long thirdId, boolean flag);

    ArrayList listSelectedByPair(long firstId, long secondId);

    ArrayList findByQuery(SupportSQLiteQuery query);

    ArrayList listGroupedById(long id);

    int countFilteredByPair(long firstId, long secondId);

    ArrayList listGroupedByPair(long firstId, long secondId);

    int countByKeys(String firstKey, String secondKey, long firstId, long secondId);

    ChaineTVEntity findMatchingIdsAndKey(long firstId, long secondId, String key);

    void updateOne(ChaineTVEntity entity);

    ArrayList listSelectedById(long id);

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
}
