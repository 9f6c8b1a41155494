/*
 * Writes one batch of channel changes to the database. It first inserts the new channels. It then
 * copies fields from each update source onto the stored row found for it and writes that row back.
 * Last, it deletes the listed content-hash rows. Both switch branches do the same database work in
 * that order; they differ only in log tag, and the default branch also logs how many hashes it
 * deleted.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.HashSet;
import java.util.List;

public final class ChannelSaveRunnable implements Runnable {
    /**
     * Chooses the branch in run(): 0 logs under "UpdateService", and any other value logs under
     * "UpdateServiceLogic" plus a hash count.
     */
    public final int mode;
    public final List newChannels;
    public final AppDatabase database;
    public final List channelsToUpdate;
    /**
     * Channel ids whose stored tvgId must not be replaced during an update.
     */
    public final HashSet lockedIds;
    /**
     * Ids handed to ContentHashDao.deleteByIds once the channel writes are done.
     */
    public final List hashesToUpdate;
    public final ContentHashDao contentHashDao;

    public ChannelSaveRunnable(List newChannels, AppDatabase appDatabase, List channelsToUpdate, HashSet lockedIds, List hashesToUpdate, ContentHashDao contentHashDao, int mode) {
        this.mode = mode;
        this.newChannels = newChannels;
        this.database = appDatabase;
        this.channelsToUpdate = channelsToUpdate;
        this.lockedIds = lockedIds;
        this.hashesToUpdate = hashesToUpdate;
        this.contentHashDao = contentHashDao;
    }

    @Override
    public final void run() {
        final ContentHashDao contentHashDao = this.contentHashDao;
        final List hashesToUpdate = this.hashesToUpdate;
        final HashSet lockedIds = this.lockedIds;
        final List channelsToUpdate = this.channelsToUpdate;
        final AppDatabase appDatabase = this.database;
        List newChannels = this.newChannels;
        // Both branches do the same work; when changing the merge rules, edit them together or
        // they will drift apart.
        switch (this.mode) {
            case 0:
                // An empty batch skips insertAll and its log line.
                if (!newChannels.isEmpty()) {
                    appDatabase.chaineTVDao().insertAll(newChannels);
                    Log.v("UpdateService", "[Chaînes] Lot sauvegardé: " + newChannels.size() + " nouvelles chaînes");
                }
                for (ChaineTVEntity source : (List<ChaineTVEntity>) channelsToUpdate) {
                    // Updates are matched by the row key (id, user id, playlist id: channelId,
                    // playlistId and position on the entity); a source with no match is dropped.
                    ChaineTVEntity existing = appDatabase.chaineTVDao().findByNumberAndIds(source.channelId, source.playlistId, source.position);
                    // When no stored row matches a source, nothing is written for it.
                    if (existing != null) {
                        existing.setName(source.name);
                        String tvgLogo = source.tvgLogo;
                        // A null logo is stored as an empty string, so the row never keeps a null
                        // tvgLogo after an update.
                        if (tvgLogo == null) {
                            tvgLogo = "";
                        }
                        existing.tvgLogo = tvgLogo;
                        existing.setLogoUrl(source.logoUrl);
                        // Candidates are passed in this order: the source tvgId, a null slot, the
                        // name, then the channel id as text.
                        String tvgId = AppUtils.firstNonEmpty(source.tvgId, null, source.name, Integer.toString(source.channelId));
                        // A locked channel keeps its tvgId. Otherwise the new value replaces the
                        // old one when it is non-empty, or when the stored one is empty. For
                        // example, stored "abc" with new "" stays "abc", while stored "" with new
                        // "" is set to "".
                        if (!lockedIds.contains(existing.channelId) && (!TextUtils.isEmpty(tvgId) || TextUtils.isEmpty(existing.tvgId))) {
                            existing.setTvgId(tvgId);
                        }
                        existing.setStreamUrl(source.getStreamUrl());
                        existing.dbId = source.dbId;
                        existing.state = source.state;
                        existing.sortOrder = source.getSortOrder();
                        existing.setDateAjout(source.getDateAjout());
                        existing.sourceOrder = source.sourceOrder;
                        existing.originalOrder = source.originalOrder;
                        existing.setEpgName(source.getEpgName());
                        existing.visible = source.visible;
                        String groupTitle = source.groupTitle;
                        // A null group title keeps the stored group instead of clearing it.
                        if (groupTitle == null) {
                            groupTitle = existing.groupTitle;
                        }
                        existing.groupTitle = groupTitle;
                        // The merged row is written back through insertOne, one database call per
                        // matched channel.
                        appDatabase.chaineTVDao().insertOne(existing);
                    }
                }
                // Hash rows are deleted only after all inserts and updates have run, and only when
                // there are ids to delete.
                if (!hashesToUpdate.isEmpty()) {
                    contentHashDao.deleteByIds(hashesToUpdate);
                    break;
                }
                break;
            default:
                if (!newChannels.isEmpty()) {
                    appDatabase.chaineTVDao().insertAll(newChannels);
                    Log.v("UpdateServiceLogic", "[Chaînes] Lot sauvegardé: " + newChannels.size() + " nouvelles chaînes");
                }
                for (ChaineTVEntity source2 : (List<ChaineTVEntity>) channelsToUpdate) {
                    ChaineTVEntity existing2 = appDatabase.chaineTVDao().findByNumberAndIds(source2.channelId, source2.playlistId, source2.position);
                    if (existing2 != null) {
                        existing2.setName(source2.name);
                        String tvgLogo2 = source2.tvgLogo;
                        if (tvgLogo2 == null) {
                            tvgLogo2 = "";
                        }
                        existing2.tvgLogo = tvgLogo2;
                        existing2.setLogoUrl(source2.logoUrl);
                        String tvgId2 = AppUtils.firstNonEmpty(source2.tvgId, null, source2.name, Integer.toString(source2.channelId));
                        if (!lockedIds.contains(existing2.channelId) && (!TextUtils.isEmpty(tvgId2) || TextUtils.isEmpty(existing2.tvgId))) {
                            existing2.setTvgId(tvgId2);
                        }
                        existing2.setStreamUrl(source2.getStreamUrl());
                        existing2.dbId = source2.dbId;
                        existing2.state = source2.state;
                        existing2.sortOrder = source2.getSortOrder();
                        existing2.setDateAjout(source2.getDateAjout());
                        existing2.sourceOrder = source2.sourceOrder;
                        existing2.originalOrder = source2.originalOrder;
                        existing2.setEpgName(source2.getEpgName());
                        existing2.visible = source2.visible;
                        String groupTitle2 = source2.groupTitle;
                        if (groupTitle2 == null) {
                            groupTitle2 = existing2.groupTitle;
                        }
                        existing2.groupTitle = groupTitle2;
                        appDatabase.chaineTVDao().insertOne(existing2);
                    }
                }
                if (!hashesToUpdate.isEmpty()) {
                    contentHashDao.deleteByIds(hashesToUpdate);
                    // Logs the number of hash ids passed to deletion.
                    Log.v("UpdateServiceLogic", "[Chaînes] " + hashesToUpdate.size() + " hashes mis à jour");
                    break;
                }
                break;
        }
    }
}
