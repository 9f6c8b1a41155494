/*
 * Handles clicks on a channel history row, with the type choosing between removing the entry and
 * playing it. Removal searches the adapter's displayed list for a row with the same channelId and,
 * if one is found, submits a copy without it, shows a toast and deletes the entry from the
 * ChannelHistoryManager singleton under its lock. If no row is found, it deletes the entry and
 * then rebuilds the whole list. Playing closes the player's menus, may install the filtered
 * history as ChannelCache's channel list, sets the player's group, favorites and forced-selection
 * fields, stores the last group and channel in ChannelCache and SessionManager, and finally calls
 * playChannel.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.session.SessionManager;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Une classe, plusieurs types de clic pour l'historique des chaînes.
 */
public final class ChannelHistoryClickListener implements View.OnClickListener {
    public static final int TYPE_ONCLICK = 0;
    public static final int TYPE_ONCLICK_DELETE = 1;

    /**
     * The adapter supplies the displayed list, popup, activity and click callback used by both
     * branches.
     */
    public final ChannelHistoryAdapter owner;
    /**
     * Wrapper of the clicked row; its channel field is what gets removed or played.
     */
    public final ChannelProgress item;
    public final int type;

    public ChannelHistoryClickListener(ChannelHistoryAdapter owner, ChannelProgress item, int type) {
        this.owner = owner;
        this.item = item;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {

            case TYPE_ONCLICK_DELETE:
            // Because default shares this block, any type other than TYPE_ONCLICK is treated as a
            // delete.
            default: {
                // The popup is dismissed first, whatever the outcome of the search.
                owner.dismissPopup();
                // Suppression in-place pour éviter un reload complet
                // 1. Chercher l'item dans la liste affichée
                List<ValueSource> currentList = owner.getCurrentList();
                // Stays -1 when no row matches, which selects the full-reload fallback below.
                int removedIndex = -1;

                for (int j = 0; j < currentList.size(); j++) {
                    ValueSource lItem = currentList.get(j);
                    // Rows of another ValueSource kind, and entries without a channel reference,
                    // are skipped.
                    if (!(lItem instanceof ChannelKey)) continue;
                    ChannelProgress cWrapper = ((ChannelKey) lItem).channelRef;
                    if (cWrapper == null) continue;

                    // Rows match by channelId rather than object identity, so a rebuilt wrapper
                    // for the same channel still matches; the first match wins.
                    if (cWrapper.channel.channelId == item.channel.channelId) {
                        removedIndex = j;
                        break;
                    }
                }

                if (removedIndex != -1) {
                    // 2. Supprimer de la liste
                    List<ValueSource> newList = new ArrayList<>(currentList);
                    newList.remove(removedIndex);
                    owner.submitList(newList);

                    // Afficher un feedback (utiliser les ressources traduites)
                    String message = owner.activity.getString(R.string.toast_item_removed_from_history, item.channel.getDisplayName());
                    AppUtils.makeCustomToast(owner.activity, message, Toast.LENGTH_SHORT).show();


                    // 3. Supprimer de la source de données (ChannelHistoryManager)
                    ChannelHistoryManager activityRef = ChannelHistoryManager.getInstance();
                    // Removal and save happen under the manager's own monitor, so they stay
                    // together against other code locking the same instance; saveHistory runs only
                    // when removeEntry reports a removal.
                    synchronized (activityRef) {
                        ChaineTVEntity entity = item.channel;
                        if (entity != null && activityRef.removeEntry(entity)) {
                            activityRef.saveHistory();
                        }
                    }
                } else {
                    // Fallback: si l'item n'est pas trouvé, faire un reload complet
                    Log.w("ChannelHistoryAdapter", "Item non trouv\u00e9 pour suppression in-place, fallback sur reload complet");
                    // The entry is still deleted from the manager even though no row was found, so
                    // the rebuilt list no longer contains it.
                    ChannelHistoryManager activityRef = ChannelHistoryManager.getInstance();
                    synchronized (activityRef) {
                        ChaineTVEntity entity = item.channel;
                        if (entity != null && activityRef.removeEntry(entity)) {
                            activityRef.saveHistory();
                        }
                    }

                    // Enfin, rafraîchir la vue de l'historique
                    try {
                        // The built items are passed through a raw ArrayList cast; if building or
                        // casting throws, the history is replaced by an empty list instead of
                        // being left stale.
                        owner.submitHistory((ArrayList) ChannelHistoryManager.getInstance().buildHistoryItems(owner.activity));
                    } catch (Exception e) {
                        Log.e("ChannelHistoryAdapter", "Erreur lors de la recr\u00e9ation de l'historique", e);
                        owner.submitHistory(new ArrayList<>());
                    }
                }
                break;
            }


            case TYPE_ONCLICK: {
                // With no click callback set on the adapter, a play click does nothing.
                Marker4 cb = owner.clickListener;
                if (cb != null) {
                    // The callback must be a TvPlayerCallbacks, whose activity field gives the
                    // player; any other Marker4 implementation throws ClassCastException.
                    TvPlayerCallbacks rl = (TvPlayerCallbacks) cb;
                    VideoPlayerActivity_TV vp =  rl.activity;
                    // Menus close before validation, so even an invalid entry leaves them closed.
                    vp.closeMenus();
                    ChaineTVEntity entityToPlay = item.channel; // 'this.item' est de type ChannelWrapper
                    boolean isSelectedHistoryChannelFavoris = false;

                    // Vérifier si l'objet entityToPlay est valide (non null)
                    if (entityToPlay == null) {
                        Toast.makeText(vp, vp.getString(R.string.toast_erreur_chane_slectionne_invalide), Toast.LENGTH_SHORT).show();
                    } else {
                        // Mettre à jour le ChannelCache avec la liste de l'historique des chaînes.
                        // Cette liste sera la source pour la navigation suivante/précédente.
                        if (vp.channelHistory != null) {
                            ArrayList<ChaineTVEntity> historyEntities = new ArrayList<>(vp.channelHistory.getRecentEntries());
                            // Ne garder que les chaînes non nulles avec un tvgId
                            ArrayList<ChaineTVEntity> filteredHistory = new ArrayList<>();
                            // Example: history [A with tvgId, B with null tvgId, C with tvgId]
                            // filters to [A, C], so C's index becomes 1, not 2.
                            for (ChaineTVEntity entity : historyEntities) {
                                if (entity != null && entity.tvgId != null) {
                                    filteredHistory.add(entity);
                                } else {
                                    Log.w("VideoPlayerActivity_TV", "ChannelHistory Click: Filtrage Cache - Cha\u00c3\u00aene historique ignor\u00c3\u00a9e car null ou tvgId null: " + (entity != null ? VideoPlayerActivity_TV.describeChannel(entity) + " (ID: " + entity.channelId + ")" : "Objet ChaineTVEntity null"));
                                }
                            }

                            // Vérifier que l'objet entityToPlay a un tvgId et un dbId valides
                            // avant de tenter la recherche d'index et la mise à jour du cache.
                            if (entityToPlay.tvgId != null && entityToPlay.dbId != null && entityToPlay.dbId > 0) {
                                // Trouver l'index de entityToPlay dans filteredHistory en utilisant channelId comme clé unique.
                                int indexInHistoryList = -1;
                                for (int i = 0; i < filteredHistory.size(); i++) {
                                    if (filteredHistory.get(i).channelId == entityToPlay.channelId) {
                                        indexInHistoryList = i;
                                        break;
                                    }
                                }
                                // ChannelCache is replaced only when the channel is present in the
                                // filtered history, and the index is set after the list so that it
                                // points into the list just installed.
                                if (indexInHistoryList != -1) {
                                    ChannelCache.setCurrentGroup("Historique");
                                    ChannelCache.setChannels(new ArrayList<>(filteredHistory));
                                    ChannelCache.setCurrentChannelIndex(indexInHistoryList);
                                }
                            } else {
                                Log.w("VideoPlayerActivity_TV", "ChannelHistory Click: Cha\u00c3\u00aene s\u00c3\u00a9lectionn\u00c3\u00a9e ('" + VideoPlayerActivity_TV.describeChannel(entityToPlay) + "') a un tvgId ou groupId invalide. ChannelCache NON mis \u00c3\u00a0 jour avec la liste historique.");
                            }
                        }

                        // The entity's position is used below as the playlist id for session
                        // saves; a value of -1 skips both of them.
                        long savedPosition = entityToPlay.position;

                        long groupId = vp.resolveGroupId(entityToPlay);
                        // Example: resolveGroupId returning 42 gives group mode, with pending and
                        // forced group 42 and a background group task; -1 or -999 gives favorites
                        // with -999; 0 gives neither, with pending and forced group -1 and no
                        // task.
                        if (groupId == -999L || groupId == -1) { // Favoris : utiliser la sentinelle
                            isSelectedHistoryChannelFavoris = true;
                        } else {
                            isSelectedHistoryChannelFavoris = false;
                        }
                        // Marquer qu'on est en navigation de l'historique
                        vp.historyNavigation = true;

                        if (isSelectedHistoryChannelFavoris) {
                            vp.favoritesMode = true;
                            vp.favoritesMenuMode = true;
                            vp.pendingGroupId = -999L;
                        } else {
                            vp.favoritesMode = false;
                            vp.favoritesMenuMode = false;
                            vp.pendingGroupId = groupId > 0 ? groupId : -1;
                        }
                        // Cleared so that the pending group set just above counts as not yet
                        // applied.
                        vp.pendingGroupApplied = false;

// Remplir le contexte previous_intent
                        Set<String> contextSet = vp.previousIntentContext;
                        // The set is cleared first so it holds only this channel's key.
                        contextSet.clear();

                        contextSet.add(VideoPlayerActivity_TV.channelKey(entityToPlay));

                        // Same rule as pendingGroupId: -999 for favorites, the group id when
                        // positive, otherwise -1.
                        long forcedGroupId = isSelectedHistoryChannelFavoris ? -999L : (groupId > 0 ? groupId : -1);

                        vp.forcedGroupId = forcedGroupId;
                        vp.forcedChannelId = entityToPlay.channelId;

                        if (isSelectedHistoryChannelFavoris) {
                            vp.navigationTitle = vp.getString(R.string.favoris);
                        } else if (groupId > 0) {
                            vp.navigationTitle = null;
                            // Only a positive group id starts the background group task, with the
                            // title left null.
                            vp.runInBackground(new PlayerGroupTask(vp, groupId, 3));
                        } else {
                            vp.navigationTitle = null;
                        }

                        // Sauvegarder le nouveau channel dans la session de l'utilisateur
                        // et ses détails dans ChannelCache
                        SessionManager sessionManager = SessionManager.getInstance(vp);
                        long activeUserId = sessionManager.getActiveUserId();
                        // Saves only with an active user (not -1) and a position other than -1;
                        // exceptions are swallowed so playback still starts.
                        if (activeUserId != -1L && savedPosition != -1) {
                            try {
                                ChannelCache.setActiveSession(activeUserId, savedPosition);

                            } catch (Exception e) {
                                // Log d'erreur optionnel
                            }
                        }

                        // Sauvegarder également les clés de ChannelCache pour restauration ultérieure
                        long groupIdToStore = isSelectedHistoryChannelFavoris ? -999L : groupId;
                        long playlistIdForSession = savedPosition;

                        try {
                            // The last group is stored only for a real group or favorites, while
                            // the last channel id is always stored, as a string.
                            if (groupIdToStore > 0 || isSelectedHistoryChannelFavoris) {
                                ChannelCache.setLastSelectedGroupId(groupIdToStore);
                            }
                            ChannelCache.setLastSelectedChannelId(String.valueOf(entityToPlay.channelId));


                            // In favorites mode this replaces the "Historique" group name set
                            // above with the localized favorites label; every other case calls
                            // exitFavoritesMode.
                            if (isSelectedHistoryChannelFavoris) {
                                ChannelCache.setCurrentGroup(vp.getString(R.string.favoris));
                            } else {
                                ChannelCache.exitFavoritesMode();
                            }
                        } catch (Exception e) {
                            // Log d'erreur optionnel
                        }

                        // Sauvegarder le groupe et la chaîne live pour SessionManager
                        if (playlistIdForSession != -1) {
                            try {
                                // Same guards as above: the group is saved only for favorites or a
                                // positive id, and the channel only for a positive channelId.
                                if (isSelectedHistoryChannelFavoris || groupId > 0) {
                                    sessionManager.saveLastLiveGroupId(playlistIdForSession, isSelectedHistoryChannelFavoris ? -999L : groupId);
                                }
                                if (entityToPlay.channelId > 0) {
                                    sessionManager.saveLastLiveChannelId(entityToPlay.channelId, playlistIdForSession);
                                }
                            } catch (Exception e) {
                                // Log d'erreur optionnel
                            }
                        }

                        // Playback starts last, once all player flags, caches and session values
                        // have been updated.
                        vp.playChannel(entityToPlay);
                    }


                }
                break;
            }

        }
    }
}
