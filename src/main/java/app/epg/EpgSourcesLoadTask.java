/*
 * Runs one of four steps for EpgSourcesAdvancedActivity, picked by the mode given at construction.
 * Mode 0 reads the activity's source specs. For a signed-in user it also walks all of that user's
 * playlists, groups their guide URLs into ConfigDraft summaries, and hands both lists to a
 * DispatchTask through runIfAlive. Mode 1 reports a failed save, mode 2 hides the loading overlay,
 * and any other mode loads per-source programme counts and swaps them into the activity's source
 * cache. All state lives on the activity; this class reads its fields and calls its helpers.
 */
package app.epg;

import android.view.View;
import app.util.AppUtils;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Background and UI steps of EpgSourcesAdvancedActivity, chosen by mode.
 */
public final class EpgSourcesLoadTask implements Runnable {
    /**
     * Selects the branch of run: 0, 1 and 2 each have their own branch, and every other value
     * takes the programme-count branch.
     */
    public final int mode;
    public final EpgSourcesAdvancedActivity activity;

    public EpgSourcesLoadTask(EpgSourcesAdvancedActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                EpgSourcesAdvancedActivity act = this.activity;
                // These rows come from the repository and are passed on unchanged; the code below
                // only builds the second list.
                ArrayList rows = act.epgRepository.getSourceSpecs(act.userId, act.playlistId, act.legacyEpgUrl);
                // Stays empty when there is no database, no positive user id or no playlists, and
                // is still dispatched in those cases.
                ArrayList loaded = new ArrayList();
                if (act.database != null && act.userId > 0L) {
                    // Maps playlist id to its display name, filled in a first pass so the grouping
                    // pass can look names up.
                    HashMap existingNames = new HashMap();
                    List playlists = null;
                    try {
                        // A failing query is treated the same as having no playlists.
                        playlists = act.database.playlistDao().listByUser(act.userId);
                    } catch (Exception e) {
                        playlists = null;
                    }

                    if (playlists != null && !playlists.isEmpty()) {
                        Iterator playlistIterator = playlists.iterator();

                        while(playlistIterator.hasNext()) {
                            PlaylistEntity playlist = (PlaylistEntity)playlistIterator.next();
                            // Null playlists and ids of zero or less are skipped here, and again
                            // in the grouping pass.
                            if (playlist != null && playlist.playlistId > 0L) {
                                // The name falls back to the cleaned username, then to a resource
                                // string formatted with the playlist id.
                                String display = EpgSourcesAdvancedActivity.clean(playlist.name);
                                if (!EpgSourcesAdvancedActivity.hasText(display)) {
                                    display = EpgSourcesAdvancedActivity.clean(playlist.username);
                                }

                                if (!EpgSourcesAdvancedActivity.hasText(display)) {
                                    display = act.getString(R.string.epg_sources_advanced_existing_playlist_fallback, new Object[]{playlist.playlistId});
                                }

                                existingNames.put(playlist.playlistId, display);
                            }
                        }

                        // Keys are normalized guide URLs. Insertion order keeps groups in the
                        // order their URL was first met, until the final sort.
                        LinkedHashMap groupedByKey = new LinkedHashMap();
                        Iterator entryIterator = playlists.iterator();

                        // The nested do-while loops skip null playlists and ids of zero or less.
                        // Once the playlist iterator runs out, the inner block builds the drafts,
                        // dispatches them and returns, so this loop ends only through that return.
                        while(true) {
                            PlaylistEntity playlist;
                            do {
                                do {
                                    if (!entryIterator.hasNext()) {
                                        loaded = new ArrayList(groupedByKey.size());
                                        Iterator groupIterator = groupedByKey.values().iterator();

                                        while(true) {
                                            EpgSourceGroup group;
                                            do {
                                                do {
                                                    if (!groupIterator.hasNext()) {
                                                        // Drafts are sorted with this comparator before
                                                        // dispatch, so the group insertion order does not
                                                        // decide the final order.
                                                        loaded.sort(new androidx.media3.datasource.cache.a_2(15));
                                                        // This is the same dispatch as at the end of mode 0;
                                                        // reaching it means the grouping pass ran.
                                                        act.runIfAlive(new DispatchTask(act, rows, loaded, 2));
                                                        return;
                                                    }

                                                    // Null groups and groups without a URL produce no
                                                    // draft.
                                                    group = (EpgSourceGroup)groupIterator.next();
                                                } while(group == null);
                                            } while(!EpgSourcesAdvancedActivity.hasText(group.query));

                                            // host carries the group's normalized URL.
                                            ConfigDraft config = new ConfigDraft();
                                            config.host = group.query;
                                            String title = null;
                                            if (!group.selectedIds.isEmpty()) {
                                                // When labels exist, the title is the first label
                                                // returned by the collection's iterator.
                                                title = (String)group.selectedIds.iterator().next();
                                            } else if (EpgSourcesAdvancedActivity.hasText(group.query)) {
                                                // Fall back to the URL's host name, without a leading "www."
                                                String trimmed = group.query != null ? group.query.trim() : "";
                                                if (!trimmed.isEmpty()) {
                                                    try {
                                                        title = EpgSourcesAdvancedActivity.clean(new URI(trimmed).getHost());
                                                    } catch (Exception e) {
                                                        title = null;
                                                    }

                                                    if (!EpgSourcesAdvancedActivity.hasText(title) && trimmed.indexOf("://") < 0) {
                                                        try {
                                                            title = EpgSourcesAdvancedActivity.clean(new URI("https://".concat(trimmed)).getHost());
                                                        } catch (Exception e) {
                                                            title = null;
                                                        }
                                                    }

                                                    if (EpgSourcesAdvancedActivity.hasText(title) && title != null && title.startsWith("www.") && title.length() > 4) {
                                                        title = title.substring(4);
                                                    }
                                                }
                                            }

                                            // Blank titles become null, so later checks see a
                                            // single empty state.
                                            if (!EpgSourcesAdvancedActivity.hasText(title)) {
                                                title = null;
                                            }

                                            config.title = title;
                                            // Without labels, the draft's username field shows the
                                            // title or the unknown-source string; with labels, it
                                            // shows a summary of those labels.
                                            if (group.selectedIds.isEmpty()) {
                                                config.username = EpgSourcesAdvancedActivity.hasText(config.title) ? config.title : act.getString(R.string.epg_sources_advanced_existing_unknown_source);
                                            } else {
                                                config.username = act.summarizeSources(group.selectedIds, R.string.epg_sources_advanced_existing_unknown_source);
                                            }

                                            // The password field holds a summary of the playlist
                                            // names that use this URL, with the unknown-playlist
                                            // string passed as the fallback resource.
                                            config.password = act.summarizeSources(group.pendingIds, R.string.epg_sources_advanced_existing_unknown_playlist);
                                            // entries receives all playlist names collected for
                                            // this group.
                                            config.entries.addAll(group.pendingIds);
                                            loaded.add(config);
                                        }
                                    }

                                    playlist = (PlaylistEntity)entryIterator.next();
                                } while(playlist == null);
                            } while(playlist.playlistId <= 0L);

                            // Names are reused from the first pass; the fallback string covers any
                            // id missing from the map.
                            String playlistName = (String)existingNames.get(playlist.playlistId);
                            if (!EpgSourcesAdvancedActivity.hasText(playlistName)) {
                                playlistName = act.getString(R.string.epg_sources_advanced_existing_playlist_fallback, new Object[]{playlist.playlistId});
                            }

                            List sources = null;

                            try {
                                // A failing source query counts as no extra sources; the
                                // playlist's own guide URL below is still grouped.
                                sources = act.database.playlistEpgSourceDao().listForUser(act.userId, playlist.playlistId);
                            } catch (Exception e) {
                                sources = null;
                            }

                            String normalized;
                            if (sources != null && !sources.isEmpty()) {
                                Iterator sourceIterator = sources.iterator();

                                while(sourceIterator.hasNext()) {
                                    PlaylistEpgSourceEntity source = (PlaylistEpgSourceEntity)sourceIterator.next();
                                    if (source != null) {
                                        // Normalizing the URL lets sources that differ only in
                                        // what normalizeUrl removes share one group.
                                        normalized = EpgSourcesAdvancedActivity.normalizeUrl(source.url);
                                        if (EpgSourcesAdvancedActivity.hasText(normalized)) {
                                            EpgSourceGroup group = (EpgSourceGroup)groupedByKey.get(normalized);
                                            if (group == null) {
                                                group = new EpgSourceGroup();
                                                group.query = normalized;
                                                groupedByKey.put(normalized, group);
                                            }

                                            // Only non-blank labels are kept, but the playlist
                                            // name is added whether or not the source has a label.
                                            String label = EpgSourcesAdvancedActivity.clean(source.label);
                                            if (EpgSourcesAdvancedActivity.hasText(label)) {
                                                group.selectedIds.add(label);
                                            }

                                            group.pendingIds.add(playlistName);
                                        }
                                    }
                                }
                            }

                            // The playlist's own guide URL is grouped too; when it is blank, one
                            // is built from the server URL and the credentials.
                            String selectedXmlTv = EpgSourcesAdvancedActivity.normalizeUrl(playlist.epgUrl);
                            if (!EpgSourcesAdvancedActivity.hasText(selectedXmlTv)) {
                                normalized = UrlValidationUtils.stripTrailingSlashes(playlist.serverUrl);
                                String username = EpgSourcesAdvancedActivity.clean(playlist.username);
                                String password = EpgSourcesAdvancedActivity.clean(playlist.password);
                                // All three parts must be non-blank, or the playlist adds no URL
                                // of its own. Trailing slashes are stripped from the server URL
                                // before xmltv.php, with username and password query values, is
                                // appended.
                                if (EpgSourcesAdvancedActivity.hasText(normalized) && EpgSourcesAdvancedActivity.hasText(username) && EpgSourcesAdvancedActivity.hasText(password)) {
                                    selectedXmlTv = EpgSourcesAdvancedActivity.normalizeUrl(normalized + "/xmltv.php?username=" + username + "&password=" + password);
                                } else {
                                    selectedXmlTv = null;
                                }
                            }

                            if (EpgSourcesAdvancedActivity.hasText(selectedXmlTv)) {
                                EpgSourceGroup group = (EpgSourceGroup)groupedByKey.get(selectedXmlTv);
                                if (group == null) {
                                    group = new EpgSourceGroup();
                                    group.query = selectedXmlTv;
                                    groupedByKey.put(selectedXmlTv, group);
                                }

                                // Only the playlist name is added here, so a group reached only
                                // this way has no labels and takes its title from the URL host.
                                group.pendingIds.add(playlistName);
                            }
                        }
                    }
                }

                // Reached when there is no database, no positive user id, or no playlists; loaded
                // is then an empty list.
                act.runIfAlive(new DispatchTask(act, rows, loaded, 2));
                return;
            case 1:
                EpgSourcesAdvancedActivity activity = this.activity;
                // On the save failure path, the saving state is cleared before the error toast is
                // shown.
                activity.setSavingState(false);
                AppUtils.makeCustomToast(activity, activity.getString(R.string.epg_sources_advanced_save_error), 1).show();
                return;
            case 2:
                // GONE hides the overlay and also frees its layout space.
                this.activity.loadingOverlay.setVisibility(View.GONE);
                return;
            default:
                // Any other mode collects programme counts per guide source. Rows with no source
                // id, or an id of zero or less, are dropped, and negative counts become 0.
                EpgSourcesAdvancedActivity target = this.activity;
                HashMap counts = new HashMap();

                try {
                    List<UpdateInfo> rows1 = target.database.epgDao().findActiveByPlaylist(target.playlistId);
                    Iterator infoIterator = rows1.iterator();

                    while(infoIterator.hasNext()) {
                        UpdateInfo row = (UpdateInfo)infoIterator.next();
                        if (row != null && row.sourceId != null && row.sourceId > 0L) {
                            // A later row with the same source id overwrites the earlier count.
                            counts.put(row.sourceId, Math.max(0, row.programCount));
                        }
                    }
                } catch (Exception e) {
                }
                // The swap runs through runIfAlive. The cache is cleared and then refilled, so
                // sources without a row lose their old count. The loading flag is cleared before
                // the adapter redraws. If the query fails, counts holds whatever was read before
                // the failure, possibly nothing.
                target.runIfAlive(() -> { target.sourceCache.clear(); target.sourceCache.putAll(counts); target.loadingFromDatabase = false; target.adapter.notifyDataSetChanged(); });
        }

    }

}
