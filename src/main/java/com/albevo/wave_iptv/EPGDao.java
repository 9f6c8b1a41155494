/*
 * Declares the data-access operations on stored programme guide rows. The operations are counts,
 * paged window reads, current and next lookups by channel, channel and time-range reads, searches
 * by title, description or group, and deletions by playlist, channel or start threshold. Callers
 * pass ranges either as long values or as text times, depending on the method. Paging arguments
 * come in two orders, so each call site must follow the order of the method it uses.
 */
package com.albevo.wave_iptv;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;
import app.epg.CachedValueRecord;
import app.epg.CredentialRecord;
import app.epg.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

public interface EPGDao {

    /**
     * Takes the range as long values, unlike the text-time lookups further down.
     */
    int countProgramsInRange(long start, long end);

    /**
     * The findWindowPage variants take limit before offset, whereas searchProgramsFiltered,
     * searchProgramsAll and the searchAll* methods take offset first. Passing them in the wrong
     * order pages silently wrong.
     */
    ArrayList<EPGEntity> findWindowPage(int limit, int offset, long pid, String name);

    LiveData<Integer> findSummary(String channelKey, String channelName, long start, long end);

    ArrayList<EPGEntity> findWindowPageSorted(int limit, int offset, long pid, String name);

    ArrayList<EPGEntity> findWindowPageByTitle(int limit, int offset, long pid, String name);

    /**
     * Runs a caller-built query. Its result columns must match what EPGEntity holds.
     */
    ArrayList<EPGEntity> findByQuery(SupportSQLiteQuery query);

    ArrayList<CredentialRecord> findAllByPlaylist(long playlistId);

    ArrayList<UpdateInfo> findActiveByPlaylist(long playlistId);

    EPGEntity findCurrentProgram(long playlistId, String name, String nowStr);

    EPGEntity findNextProgram(long playlistId, String name, String nowStr);

    EPGEntity findByChannelAndTimes(long playlistId, String name, String start);

    void deleteByPlaylistId(long playlistId);

    int countByPlaylist(long pid);

    int countEntries(long playlistId);

    /**
     * Like the window reads, limit comes before offset here.
     */
    ArrayList<EPGEntity> searchPrograms(long playlistId, long ignoredInt, List<String> ignoredList, String q, int limit, int offset);

    EPGEntity findById2(long id);

    ArrayList<EPGEntity> findByChannelIds(long playlistId, String textParts, List<String> channelKeys);

    ArrayList<CachedValueRecord> findInRange(long playlistId, long afterId);

    ArrayList<EPGEntity> findByTitleRange(long playlistId, String name, String start, String end);

    ArrayList<EPGEntity> findByChannel(long playlistId, String name);

    /**
     * Offset comes before limit here and in the other group and searchAll methods below.
     */
    ArrayList<EPGEntity> searchProgramsFiltered(long userId, long playlistId, List<Long> categoryIds, String q, int offset, int limit);

    ArrayList<EPGEntity> searchProgramsAll(long userId, long playlistId, List<Long> groupIds, String q, int offset, int limit);

    ArrayList<EPGEntity> findByChannelAndRange(long playlistId, String name, String start, String end);

    /**
     * Takes an ArrayList of channel ids and the range as strings, unlike the List parameters
     * elsewhere.
     */
    ArrayList<EPGEntity> findByChannelsAndRange(long playlistId, ArrayList<String> channelIds, String startMs, String endMs);

    void deleteByChannel(long playlistId, String name);

    /**
     * Programmes airing at currentTime (start <= currentTime < stop, "yyyyMMddHHmmss Z" strings)
     * on the given channels of a playlist; at most 50 rows.
     */
    List<EPGEntity> getCurrentProgramsForChannelIdsFast(long playlistId, List<String> channelIds, String currentTime);

    // Added for EpgChannelMatcher (leaf-app): the distinct XMLTV channels (source id, channel id,
    // display name) of a playlist's guide.
    ArrayList<common.EpgChannelRow> getEpgChannels(long playlistId);

    // ---- app-services: EPG cleanup (UpdateServiceLogic) and search pages (SearchOptimizer)

    /** Removes the playlist's programmes that start before threshold (same text layout as start). */
    void deleteOldPrograms(long playlistId, String threshold);

    /**
     * The paged title, description and combined searches all take offset, then limit.
     */
    ArrayList<EPGEntity> searchAllProgramsByTitle(long playlistId, String searchTerm, int offset, int limit);

    ArrayList<EPGEntity> searchAllProgramsByDescription(long playlistId, String searchTerm, int offset, int limit);

    /** Title or description. */
    ArrayList<EPGEntity> searchAllProgramsWithPagination(long playlistId, String searchTerm, int offset, int limit);

    ArrayList<EPGEntity> searchByDescriptionInGroups(long userId, long playlistId, List<Long> groupIds, String q, int offset, int limit);
}
