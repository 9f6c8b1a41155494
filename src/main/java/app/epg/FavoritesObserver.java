/*
 * Applies each favourite-status change to a FilmsAdapter's list, with kind 0 handling films and
 * any other kind handling series. A change is first turned into a key and checked against
 * pendingIds under stateLock; a new key is added and a KeyRemovalTask for it is posted on the main
 * handler 150 ms later. Then, under itemsLock, the item's position is found. In the activity's
 * favourites mode, an item that is no longer a favourite is removed when the entity still matches
 * the change. Every other found item has its row refreshed with an isFavorite payload. When
 * removal empties the list, the activity shows its no-favourites message.
 */
package app.epg;

import android.os.Bundle;

public final class FavoritesObserver implements androidx.lifecycle.Observer {
    /**
     * 0 selects the film path, and every other value selects the series path. The two paths differ
     * in key prefix, the boolean passed to findPositionById, the entity type checked, and which id
     * and time fields are compared.
     */
    public final int kind;
    public final FilmsAdapter adapter;

    public FavoritesObserver(FilmsAdapter adapter, int kind) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(java.lang.Object obj) {
        switch (kind) {
            case 0:
                FilmsAdapter adapter7 = adapter;
                FavoriteChange status7 = (FavoriteChange) obj;
                // A null change only reaches the getClass call and otherwise does nothing.
                if (status7 != null) {
                    adapter7.getClass();
                    // The "film" prefix keeps film keys apart from "serie" keys in the shared
                    // pendingIds set.
                    String id7 = FilmsAdapter.buildEntityKey("film", status7);
                    // Ignore repeated notifications for the same key within a short window
                    synchronized (adapter7.stateLock) {
                        // The contains check and the add run under one lock, so two threads cannot
                        // both pass the check for the same key.
                        if (adapter7.pendingIds.contains(id7)) return;
                        adapter7.pendingIds.add(id7);
                        adapter7.mainHandler.postDelayed(new KeyRemovalTask(adapter7, id7, 1), 150L);
                    }
                    synchronized (adapter7.itemsLock) {
                        // An empty list returns before any lookup, log or notification.
                        if (adapter7.items.isEmpty()) return;
                        // The series path passes true here. A result of -1 means the change has no
                        // row in items.
                        int idx7 = adapter7.findPositionById(status7, false);
                        boolean isFav7 = status7.flagged;
                        // With no row there is nothing to notify. The empty-list message is only
                        // re-checked in favourites mode for an unfavourited item.
                        if (idx7 == -1) {
                            android.util.Log.w("FilmsAdapter", "[ADAPTER OBSERVE FILM] ID " + status7.kind + " non trouvÃ© dans mediaList.");
                            android.content.Context ctxt7 = adapter7.context;
                            if (ctxt7 instanceof com.albevo.wave_iptv.FilmsActivity) {
                                boolean favMode7 = ((com.albevo.wave_iptv.FilmsActivity) ctxt7).favoritesMode;
                                if (favMode7 && !isFav7) {
                                    if (adapter7.items.isEmpty()) ((com.albevo.wave_iptv.FilmsActivity) adapter7.context).showNoFavoritesMessage();
                                }
                            }
                        } else {
                            android.content.Context ctxt_1_7 = adapter7.context;
                            if (ctxt_1_7 instanceof com.albevo.wave_iptv.FilmsActivity) {
                                boolean fav1_7 = ((com.albevo.wave_iptv.FilmsActivity) ctxt_1_7).favoritesMode;
                                if (fav1_7 && !isFav7) {
                                    // A position past the end cannot be removed, so the row is
                                    // only refreshed with the new flag and a warning is logged.
                                    if (idx7 >= adapter7.items.size()) {
                                        android.util.Log.w("FilmsAdapter", "[ADAPTER OBSERVE FILM] IncohÃ©rence lors de la suppression (Favoris) Ã  pos: " + idx7);
                                        Bundle payload7 = new Bundle();
                                        payload7.putBoolean("isFavorite", status7.flagged);
                                        adapter7.notifyItemChanged(idx7, payload7);
                                    } else {
                                        java.lang.Object obj7 = adapter7.items.get(idx7);
                                        boolean invalid7 = false;
                                        // Removal needs the entity at that position to still match
                                        // the change. For example, a film with id 42 is removed
                                        // only if matches(42, startTime, endTime) returns true, so
                                        // a position now holding another film is not removed. The
                                        // id is narrowed to int for the comparison.
                                        if (obj7 instanceof com.albevo.wave_iptv.FilmEntity) {
                                            com.albevo.wave_iptv.FilmEntity film7 = (com.albevo.wave_iptv.FilmEntity) obj7;
                                            long id2_7 = film7.id;
                                            long startTime7 = film7.startTime;
                                            long endTime7 = film7.endTime;
                                            invalid7 = status7.matches((int) id2_7, startTime7, endTime7);
                                        }
                                        if (invalid7) {
                                            adapter7.items.size();
                                            // The item leaves the list before notifyItemRemoved,
                                            // so the adapter's count already reflects the removal
                                            // when RecyclerView asks for it.
                                            adapter7.items.remove(idx7);
                                            adapter7.items.size();
                                            adapter7.notifyItemRemoved(idx7);
                                            adapter7.getItemCount();
                                            // Removing the last favourite switches the screen to
                                            // the no-favourites message.
                                            if (adapter7.items.isEmpty()) ((com.albevo.wave_iptv.FilmsActivity) adapter7.context).showNoFavoritesMessage();
                                        } else {
                                            android.util.Log.w("FilmsAdapter", "[ADAPTER OBSERVE FILM] IncohÃ©rence lors de la suppression (Favoris) Ã  pos: " + idx7);
                                            Bundle payload7 = new Bundle();
                                            payload7.putBoolean("isFavorite", status7.flagged);
                                            adapter7.notifyItemChanged(idx7, payload7);
                                        }
                                    }
                                } else {
                                    // Outside favourites mode, or when the item is still a
                                    // favourite, the row stays. It is rebound with a partial
                                    // payload carrying only the new flag.
                                    Bundle payload7 = new Bundle();
                                    payload7.putBoolean("isFavorite", status7.flagged);
                                    adapter7.notifyItemChanged(idx7, payload7);
                                }
                            } else {
                                // A context that is not a FilmsActivity has no favourites mode, so
                                // a found row is only ever refreshed.
                                Bundle payload7 = new Bundle();
                                payload7.putBoolean("isFavorite", status7.flagged);
                                adapter7.notifyItemChanged(idx7, payload7);
                            }
                        }
                    }
                } else adapter7.getClass();
                return;
            default:
                FilmsAdapter adapter8 = adapter;
                FavoriteChange status8 = (FavoriteChange) obj;
                if (status8 != null) {
                    adapter8.getClass();
                    // Series keys use the "serie" prefix, and their KeyRemovalTask is built with
                    // code 0 instead of 1.
                    String id8 = FilmsAdapter.buildEntityKey("serie", status8);
                    synchronized (adapter8.stateLock) {
                        if (adapter8.pendingIds.contains(id8)) return;
                        adapter8.pendingIds.add(id8);
                        adapter8.mainHandler.postDelayed(new KeyRemovalTask(adapter8, id8, 0), 150L);
                    }
                    synchronized (adapter8.itemsLock) {
                        if (adapter8.items.isEmpty()) return;
                        // true makes the lookup search series entries, matching the SerieEntity
                        // check below.
                        int idx8 = adapter8.findPositionById(status8, true);
                        boolean isFav8 = status8.flagged;
                        if (idx8 == -1) {
                            android.util.Log.w("FilmsAdapter", "[ADAPTER OBSERVE SERIE] ID " + status8.kind + " non trouvÃ© dans mediaList.");
                            android.content.Context ctxt8 = adapter8.context;
                            if (ctxt8 instanceof com.albevo.wave_iptv.FilmsActivity) {
                                boolean fav8 = ((com.albevo.wave_iptv.FilmsActivity) ctxt8).favoritesMode;
                                if (fav8 && !isFav8) {
                                    if (adapter8.items.isEmpty()) ((com.albevo.wave_iptv.FilmsActivity) adapter8.context).showNoFavoritesMessage();
                                }
                            }
                        } else {
                            android.content.Context ctxt_1_8 = adapter8.context;
                            if (ctxt_1_8 instanceof com.albevo.wave_iptv.FilmsActivity) {
                                boolean fav1_8 = ((com.albevo.wave_iptv.FilmsActivity) ctxt_1_8).favoritesMode;
                                if (fav1_8 && !isFav8) {
                                    if (idx8 >= adapter8.items.size()) {
                                        android.util.Log.w("FilmsAdapter", "[ADAPTER OBSERVE SERIE] IncohÃ©rence lors de la suppression (Favoris) Ã  pos: " + idx8);
                                        Bundle payload8 = new Bundle();
                                        payload8.putBoolean("isFavorite", status8.flagged);
                                        adapter8.notifyItemChanged(idx8, payload8);
                                    } else {
                                        java.lang.Object obj8 = adapter8.items.get(idx8);
                                        boolean invalid8 = false;
                                        // Series match on localId, createdAt and updatedAt instead
                                        // of the film id, startTime and endTime.
                                        if (obj8 instanceof com.albevo.wave_iptv.SerieEntity) {
                                            com.albevo.wave_iptv.SerieEntity serie8 = (com.albevo.wave_iptv.SerieEntity) obj8;
                                            long id3_8 = serie8.localId;
                                            long createdAt8 = serie8.createdAt;
                                            long updated8 = serie8.updatedAt;
                                            invalid8 = status8.matches((int) id3_8, createdAt8, updated8);
                                        }
                                        if (invalid8) {
                                            adapter8.items.size();
                                            adapter8.items.remove(idx8);
                                            adapter8.items.size();
                                            adapter8.notifyItemRemoved(idx8);
                                            adapter8.getItemCount();
                                            // As on the film path, the message appears only once
                                            // the removal leaves items empty.
                                            if (adapter8.items.isEmpty()) ((com.albevo.wave_iptv.FilmsActivity) adapter8.context).showNoFavoritesMessage();
                                        } else {
                                            android.util.Log.w("FilmsAdapter", "[ADAPTER OBSERVE SERIE] IncohÃ©rence lors de la suppression (Favoris) Ã  pos: " + idx8);
                                            Bundle payload8 = new Bundle();
                                            payload8.putBoolean("isFavorite", status8.flagged);
                                            adapter8.notifyItemChanged(idx8, payload8);
                                        }
                                    }
                                } else {
                                    Bundle payload8 = new Bundle();
                                    payload8.putBoolean("isFavorite", status8.flagged);
                                    adapter8.notifyItemChanged(idx8, payload8);
                                }
                            } else {
                                Bundle payload8 = new Bundle();
                                payload8.putBoolean("isFavorite", status8.flagged);
                                adapter8.notifyItemChanged(idx8, payload8);
                            }
                        }
                    }
                } else adapter8.getClass();
        }
    }
}
