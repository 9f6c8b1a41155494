/*
 * Feeds a RecyclerView of film and series groups on the films screen, binding each GroupEntity to
 * a drawer row with its name, an accent bar for custom groups and an item count read from
 * MediaGroupCountCache. The selection is kept as a group id in selectedGroupId rather than as a
 * position, so it survives a list replacement only while a group with that id is still present.
 * setHighlightedGroup and setSelectedGroupById change it and notify just the old and new rows.
 * syncSuppressedUntil lets the activity block programmatic reselection for a while after a click.
 * Row click, long-click, focus and key events go to listener objects that receive this adapter and
 * the holder.
 */
package app.epg;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ChannelKeyListener;
import app.util.AppUtils;
import app.util.TextScaleConfig;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class FilmsGroupsAdapter extends RecyclerView.Adapter {

    /**
     * arrayList must not be null, because sanitizeGroups calls isEmpty on it. The log reports the
     * raw size, so with null entries the logged count can be larger than getItemCount.
     */
    public FilmsGroupsAdapter(FilmsActivity filmsActivity, FilmsActivity secondaryActivity, ArrayList
                              arrayList, ChannelHistoryManager channelHistoryManager) {
        this.filmsActivity = filmsActivity;
        this.secondaryActivity = secondaryActivity;
        // A new list is stored in every case, so later edits to the caller's list do not reach the
        // adapter.
        this.groups = sanitizeGroups(arrayList);
        this.callback = channelHistoryManager;

        this.integratedMode = true;
        this.focusSelection = true;
        Log.d("FilmsGroupsAdapter", "FilmsGroupsAdapter créé - Mode intégré: " + integratedMode +
               ", Focus selection: " + focusSelection + ", Nombre de groupes: " + arrayList.size());
    }

    // Nettoie la liste de groupes en entrée pour éliminer les entrées null potentielles.
    public static ArrayList sanitizeGroups(ArrayList arrayList) {
        // An empty input still gives a new list, never the argument itself.
        if (arrayList.isEmpty()) {
            return new ArrayList();
        }
        // The new list is presized to the input, and the non-null entries keep their order. For
        // example, [A, null, B] becomes [A, B] and logs one ignored entry.
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        int i = 0;
        for (Object obj : arrayList) {
            if (obj != null) {
                arrayList2.add(obj);
            } else {
                i++;
            }
        }
        if (i > 0) {
            Log.w("FilmsGroupsAdapter", "sanitizeGroupsList: " + i + " entrées null détectées et ignorées.");
        }
        return arrayList2;
    }

    // Trouve l'index d'un groupe par son ID.

    public Integer indexOfGroup(Long l) {
        // A linear scan that returns the first match as a boxed index. A null id or a null list
        // gives null, which the notify callers read as no row to refresh.
        if (l == null || this.groups == null) return null;
        for (int i = 0; i < this.groups.size(); i++) {
            if (((GroupEntity) this.groups.get(i)).getId() == l) {
                return Integer.valueOf(i);
            }
        }
        return null;
    }


    // Version primitive de indexOfGroup.

    public int indexOfGroupId(long j) {
        // The same scan, with -1 as the not-found value. setSelectedGroupById uses it to check
        // that an id is in the current list.
        if (this.groups == null) return -1;
        for (int i = 0; i < this.groups.size(); i++) {
            if (((GroupEntity) this.groups.get(i)).getId() == j) {
                return i;
            }
        }
        return -1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        ArrayList arrayList = this.groups;
        // A null list counts as zero rows.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        // Positions out of range give -1 instead of throwing.
        if (i >= 0 && i < this.groups.size()) {
            return ((GroupEntity) this.groups.get(i)).getId();
        }
        return -1L;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        if (i >= 0 && i < this.groups.size()) {
            // The group id is folded into an int view type by taking it modulo Integer.MAX_VALUE.
            // For example, id 2147483650 gives type 3. Different ids can share a type, and
            // onCreateViewHolder inflates the same layout for every type.
            return (int) (((GroupEntity) this.groups.get(i)).getId() % 2147483647L);
        }
        return 0;
    }

    // Méthode pour définir le groupe sélectionné par son ID.

    public void setSelectedGroupById(long targetGroupId) {
        // Right after a click on a group the activity suppresses programmatic reselection.
        if (android.os.SystemClock.uptimeMillis() < syncSuppressedUntil) return;
        // An unknown id only logs a warning and leaves the current selection as it is. During the
        // suppression window even that warning is skipped.
        if (indexOfGroupId(targetGroupId) != -1) {
            Long newSelectedId = Long.valueOf(targetGroupId);
            if (!newSelectedId.equals(selectedGroupId)) {
                // The old and new indexes are looked up before selectedGroupId changes, so both
                // rows are rebound: the old row loses its selected look and the new one gains it.
                // Selecting the id that is already selected notifies nothing.
                Integer oldIndex = indexOfGroup(selectedGroupId);
                Integer newIndex = indexOfGroup(newSelectedId);
                selectedGroupId = newSelectedId;

                if (oldIndex != null) notifyItemChanged(oldIndex);
                if (newIndex != null) notifyItemChanged(newIndex);
                Log.d("FilmsGroupsAdapter", "Groupe sélectionné mis à jour programmatiquement: " + newSelectedId);
            }
        } else {
            Log.w("FilmsGroupsAdapter", "setSelectedGroupById: Groupe avec ID " + targetGroupId + " non trouvé dans la liste actuelle.");
        }
    }

    /**
     * The two maps are read only for their sizes in the log. The numbers shown come from
     * MediaGroupCountCache when rows are rebound, so this call's effect is to rebind every row.
     */
    public void updateCounts(ConcurrentHashMap filmCounts, ConcurrentHashMap seriesCounts) {
        // Log pour le débogage
        Log.d("FilmsGroupsAdapter", "updateCounts appelé - Films: " + (filmCounts != null ? filmCounts.size() : 0) + 
               ", Séries: " + (seriesCounts != null ? seriesCounts.size() : 0));
        
        // Forcer la mise à jour de l'affichage
        if (this.getItemCount() > 0) {
            notifyItemRangeChanged(0, this.getItemCount());
        }
        Log.d("FilmsGroupsAdapter", "Compteurs du menu intégré rafraîchis - Films: " + 
              (filmCounts != null ? filmCounts.size() : 0) + ", Séries: " + 
              (seriesCounts != null ? seriesCounts.size() : 0));
    }

    public void updateGroups(List newGroups) {
        // newGroups is cast to ArrayList, so any other List type throws ClassCastException, and a
        // null argument fails inside sanitizeGroups.
        ArrayList sanitizedNewGroups = sanitizeGroups((ArrayList) newGroups);
        this.groups = sanitizedNewGroups;

        // The selection is dropped when its id is missing from the new list. For example, selected
        // id 7 with new ids [3, 5] leaves selectedGroupId null.
        if (selectedGroupId != null && (sanitizedNewGroups.isEmpty() ||
                sanitizedNewGroups.stream().noneMatch(g -> g != null && ((GroupEntity) g).getId() == selectedGroupId))) {
            if (selectedGroupId != null) {
                Log.d("FilmsGroupsAdapter", "Le groupe sélectionné (" + selectedGroupId + ") n'est plus dans la liste. Déselection.");
            }
            selectedGroupId = null;
        }
        // A full refresh, because the whole list object is replaced and any position may have
        // shifted.
        notifyDataSetChanged();
        Log.d("FilmsGroupsAdapter", "Groupes mis à jour : " + this.groups.size() + " groupes (brut: " + newGroups.size() + ").");
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders always come from onCreateViewHolder, so this cast holds.
        GroupViewHolder3 holder = (GroupViewHolder3) viewHolder;
        if (position >= 0 && position < groups.size()) {
            GroupEntity group = (GroupEntity) this.groups.get(position);
            long groupId = group.getId();
            // The custom name wins whenever it is non-null, even when it is empty.
            String displayName = (group.getCustomName() != null) ? group.getCustomName() : group.getOriginalName();
            
            // Nettoyer les listeners de l'itemView
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnFocusChangeListener(null);
            holder.itemView.setOnKeyListener(null);
            
            // Arrêter les animations et réinitialiser l'itemView
            holder.itemView.setSelected(false);
            // A recycled row may still carry a running animation or a transform left by its
            // previous group. The cancel comes before the resets so that a running animation
            // cannot overwrite them afterwards.
            holder.itemView.animate().cancel();
            holder.itemView.setAlpha(1f);
            holder.itemView.setTranslationX(0f);
            holder.itemView.setTranslationY(0f);
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
            holder.itemView.setRotation(0f);
            
            // Arrêter les animations et réinitialiser nameView
            TextView nameView = holder.nameView;
            nameView.animate().cancel();
            nameView.setAlpha(1f);
            nameView.setTranslationX(0f);
            nameView.setTranslationY(0f);
            nameView.setScaleX(1f);
            nameView.setScaleY(1f);
            nameView.setRotation(0f);
            
            // Arrêter les animations et réinitialiser countView
            TextView countView = holder.countView;
            if (countView != null) {
                countView.animate().cancel();
                countView.setAlpha(1f);
                countView.setTranslationX(0f);
                countView.setTranslationY(0f);
                countView.setScaleX(1f);
                countView.setScaleY(1f);
                countView.setRotation(0f);
            }
            
            nameView.setText(displayName);
            
            // Appliquer le zoom de texte paramétré pour le nom du groupe
            TextScaleConfig textScale = AppUtils.getUiTextSize(holder.itemView.getContext());
            // The text scale is read from the context on every bind, so a changed setting shows on
            // the next rebind. The same config is reused for the count further down.
            AppUtils.applyScaledTextSizeFromConfig(nameView, textScale, 3);

            // Gérer la barre de couleur pour les groupes personnalisés
            View accentView = holder.accentView;
            if (accentView != null) {
                if (group.isCustom()) {
                    accentView.setVisibility(View.VISIBLE);
                    int colorInt;
                    final String accentColor = group.getAccentColor();
                    // A blank colour and an unparsable colour both fall back to the same default
                    // colour.
                    if (accentColor != null && !accentColor.trim().isEmpty()) {
                        try {
                            // The trim lets a value with surrounding spaces, such as " #FF0000 ",
                            // parse.
                            colorInt = Color.parseColor(accentColor.trim());
                        } catch (IllegalArgumentException e) {
                            android.util.Log.w("FilmsGroupsAdapter", "parseAccentColor: couleur invalide '" + accentColor + "', utilisation de la couleur par défaut.", e);
                            colorInt = Color.parseColor("#FFB300");
                        }
                    } else {
                        colorInt = Color.parseColor("#FFB300");
                    }
                    accentView.setBackgroundColor(colorInt);
                } else {
                    // GONE rather than INVISIBLE, so rows that are not custom do not reserve the
                    // bar's space.
                    accentView.setVisibility(View.GONE);
                }
            }

            // Gérer l'affichage du compteur d'éléments
            String groupType = group.getType();
            // -1 means no count. A group whose type is neither VOD nor SERIE keeps -1 with
            // groupCached still true, so its count ends up hidden.
            int cachedSize = -1;
            boolean groupCached = true; // Par défaut, si pas de cache, on assume que c'est prêt (ou pas concerné)

            // Type matching ignores case, so "vod" and "Serie" are recognised.
            if ("VOD".equalsIgnoreCase(groupType)) {
                groupCached = MediaGroupCountCache.filmsCached;
                if (groupCached) {
                    cachedSize = MediaGroupCountCache.getFilmCount(groupId);
                }
            } else if ("SERIE".equalsIgnoreCase(groupType)) {
                groupCached = MediaGroupCountCache.seriesCached;
                if (groupCached) {
                    cachedSize = MediaGroupCountCache.getSerieCount(groupId);
                }
            }
            // Log de test pour vérifier la valeur de groupCached
            Log.d("FilmsGroupsAdapter", "onBindViewHolder - groupId: " + groupId + ", type: " + groupType + ", count: " + cachedSize + ", cacheInitialized: " + groupCached);

            // There are three outcomes. With the cache ready and a count of zero or more, the
            // number is shown. With the cache for this type not ready, the count is blank but
            // visible. With the cache ready and no count, the count is INVISIBLE and keeps its
            // width. For example, a VOD group while filmsCached is false shows a blank count.
            if (groupCached && cachedSize >= 0) {
                countView.setText(String.valueOf(cachedSize));
                countView.setVisibility(View.VISIBLE);
            } else {
                if (!groupCached) {
                    countView.setText(""); // Espace réservé si la mise en cache pour ce type n'est pas prête
                    countView.setVisibility(View.VISIBLE); // Afficher l'espace réservé
                } else {
                    // Aucun compteur disponible pour ce groupe
                    countView.setVisibility(View.INVISIBLE); // Conserver l'espace mais masquer visuellement
                }
            }
            // Appliquer la taille de texte globale aux compteurs de groupes
            AppUtils.applyScaledTextSizeFromConfig(countView, textScale, 4);
            
            // Selected and activated states are set from selectedGroupId on every bind, so a reused
            // holder does not carry over another group's look.
            boolean selected = selectedGroupId != null && selectedGroupId.longValue() == groupId;
            holder.itemView.setSelected(selected);
            holder.itemView.setActivated(selected);
            // The child views are deselected explicitly, so only the row itself shows the
            // selection.
            holder.nameView.setSelected(false);
            if (countView != null) {
                countView.setSelected(false);
            }
            
            // Listeners are replaced on every bind with new objects tied to this adapter and this
            // holder. The long-click listener is not cleared at the top of the bind; it is simply
            // overwritten here.
            holder.itemView.setOnClickListener(new ClickDispatcher(this, holder, 16));
            holder.itemView.setOnLongClickListener(new LongClickHandler(this, holder, 3));
             
            // Ajouter un listener de focus pour le suivi de l'état de focus
            holder.itemView.setOnFocusChangeListener(new FocusChangeListener(this, holder, groupId));

            // --- Capture des touches sur la cellule groupe ---
            holder.itemView.setOnKeyListener(new ChannelKeyListener(this, holder, 5));
        } else {
            // An out-of-range position only logs, and the row keeps whatever it showed before.
            Log.e("FilmsGroupsAdapter", text.StringFormatter.buildMessage(position, "Position invalide: ", ", taille: ").append(this.groups.size()).toString());
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated with the activity as context. The view type argument is ignored,
        // so every group uses the same layout.
        LayoutInflater from = LayoutInflater.from(this.filmsActivity);
        View view = from.inflate(R.layout.drawer_group_item_tv, viewGroup, false);
        return new GroupViewHolder3(view);
    }

    public final FilmsActivity filmsActivity;
    public final FilmsActivity secondaryActivity;
    /**
     * Always a null-free list built by sanitizeGroups, whether set in the constructor or in
     * updateGroups.
     */
    public ArrayList groups;
    public final ChannelHistoryManager callback;
    public final boolean integratedMode;
    public final boolean focusSelection;
    /**
     * Id of the highlighted group, or null for none. It is compared with each group's id when rows
     * are bound.
     */
    public Long selectedGroupId = null;
    public long pendingGroupId = 0;

    /** Marks the group of that id as selected (by id; the name is for the log); null clears it. */
    public void setHighlightedGroup(Long groupId, String groupName) {
        // Clearing notifies only the previously selected row, and only while that row is still in
        // the list.
        if (groupId == null) {
            Integer oldIndex = indexOfGroup(selectedGroupId);
            selectedGroupId = null;
            if (oldIndex != null) notifyItemChanged(oldIndex);
            return;
        }
        Log.d("FilmsGroupsAdapter", "setHighlightedGroup: " + groupName);
        // This goes through setSelectedGroupById, so a highlight is ignored during the suppression
        // window and for unknown ids. The clearing branch above is not subject to either check.
        setSelectedGroupById(groupId);
    }

    /** Uptime until which programmatic selection is ignored (set by FilmsActivity on a click). */
    public long syncSuppressedUntil;
}
