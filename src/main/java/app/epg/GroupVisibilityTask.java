/*
 * Runs one of several actions, chosen by mode, for a fragment that edits group visibility and
 * locks. Mode 2 maps listType to a type key and merges the built-in and custom groups of that
 * type. It then joins stored visibility, lock state and item counts into RecordHolder rows, and
 * passes them with the lock map to DispatchTask on the UI thread. Modes 3, 4 and 5 handle a failed
 * load, each ending with updateToggleButton and setHelpState(6). The rest focus the first row,
 * refresh the adapter, report a save failure, or mark the parental lock as unlocked.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GroupVisibilityTask implements Runnable {
    /**
     * Selects the run branch. Mode 2 does the DAO work; the others change views and belong on the
     * UI thread.
     */
    public final int mode;
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityTask(GroupVisibilityListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // The help state switches to 4 only after the first row actually exists and takes
            // focus. If the layout manager or row 0 is missing, nothing changes.
            case 0: {
                GroupVisibilityListFragment fragment = this.fragment;
                RecyclerView.LayoutManager layoutManager = fragment.recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View child = layoutManager.findViewByPosition(0);
                    if (child != null) {
                        child.requestFocus();
                        fragment.setHelpState(4);
                    }
                }
                return;
            }
            case 1: {
                this.fragment.refreshAdapter();
                return;
            }
            case 2: {
                String str;
                GroupVisibilityListFragment fragment = this.fragment;


                int i = fragment.listType;
                // Only listType 0, 1 and 2 have a type key. Any other value posts mode 3 and skips
                // every query.
                if (i == 0) {
                    str = "VOD";
                } else if (i == 1) {
                    str = "SERIE";
                } else if (i == 2) {
                    str = "LIVE";
                } else {
                    // Type de contenu inconnu
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new GroupVisibilityTask(fragment, 3));
                    }
                    return;
                }
                try {
                    // 1. Charger les deux listes de groupes via le GroupDao (the playlist's groups of
                    // the type, then the user's custom groups of it: listForUserByType takes the user
                    // id first, as GroupDaoImpl binds it)
                    List<GroupEntity> builtInEntities = fragment.groupDao.listByType(fragment.lastRequestTime, str);
                    List<GroupEntity> customEntities = fragment.groupDao.listForUserByType(fragment.lastRequestId, fragment.lastRequestTime, str);
                    // 2. Fusionner les deux listes, en s'assurant qu'il n'y a pas de doublons
                    Map<Long, GroupEntity> allGroupsMap = new LinkedHashMap<>();
                    // The LinkedHashMap keeps built-in groups first, in DAO order, with custom
                    // groups after them. When an id appears in both lists, the built-in entity is
                    // the one kept. For example, id 12 returned by both queries maps to the
                    // listByType entity.
                    for (GroupEntity entity : builtInEntities) {
                        if (entity != null) allGroupsMap.put(entity.getId(), entity);
                    }
                    for (GroupEntity entity : customEntities) {
                        if (entity != null) allGroupsMap.putIfAbsent(entity.getId(), entity); // putIfAbsent évite les écrasements
                    }

                    // 3. Charger les états de visibilité et de verrouillage depuis les DAOs pour un accès rapide
                    Map<Long, Boolean> visibilityMap = fragment.visibilityDao.getVisibilityMap(fragment.lastRequestId);
                    // The same lockMap is also handed to DispatchTask, so the UI step sees exactly
                    // the lock state these rows were built from.
                    Map<Long, Boolean> lockMap = fragment.lockDao.mapLocks(fragment.lastRequestId, fragment.lastRequestTime);

                    // 4. Construire la liste finale de GroupVisibilityItem
                    ArrayList<RecordHolder> newItems = new ArrayList<>();
                    for (GroupEntity entity : allGroupsMap.values()) { // Utiliser allGroupsMap

                        // Déterminer l'état de visibilité
                        boolean isVisible;
                        // A stored visibility value overrides the entity's own flag. Groups with
                        // no stored row fall back to entity.isVisible().
                        Boolean visibilityStateFromDb = visibilityMap.get(entity.getId());

                        if (visibilityStateFromDb != null) {
                            isVisible = visibilityStateFromDb;
                        } else {
                            isVisible = entity.isVisible();
                        }

                        // Déterminer le nom à AFFICHER (CustomName s'il existe, sinon OriginalName)
                        String nameToDisplay;
                        // Unlike the group list, names are not trimmed here. A non-empty custom
                        // name is shown as is, and only an empty or null custom name falls back to
                        // the original name.
                        if (entity.getCustomName() != null && !entity.getCustomName().isEmpty()) {
                            nameToDisplay = entity.getCustomName();
                        } else {
                            nameToDisplay = entity.getOriginalName();
                        }

                        // listType was already limited to 0–2 above. The count therefore stays -1
                        // only for a custom group without customEntryDao, or when a count query
                        // throws.
                        int channelCount = -1;
                        try {
                            if (entity.isCustom()) {
                                // Pour les groupes personnalisés, on compte via CustomGroupEntryDao
                                if (fragment.customEntryDao != null) {
                                    channelCount = fragment.customEntryDao.countForGroup(entity.getId());
                                }
                            } else {
                                // Pour les groupes intégrés, on compte selon le type de contenu
                                if (fragment.listType == 0) { // VOD
                                    channelCount = fragment.database.filmDao().countByGroup(fragment.lastRequestId, fragment.lastRequestTime, entity.getId());
                                } else if (fragment.listType == 1) { // Séries
                                    channelCount = fragment.database.serieDao().getSerieCountByGroupId(fragment.lastRequestId, fragment.lastRequestTime, entity.getId());
                                } else if (fragment.listType == 2) { // Live
                                    channelCount = fragment.database.chaineTVDao().countByIds(fragment.lastRequestId, fragment.lastRequestTime, entity.getId());
                                }
                            }
                        } catch (Exception e) {
                            channelCount = -1; // Valeur d'erreur
                        }

                        // Déterminer l'état de verrouillage depuis sa Map
                        boolean isLocked = Boolean.TRUE.equals(lockMap.get(entity.getId()));

                        // Créer l'item final
                        // RecordHolder row: timestamp = group id, flagged = visible, active = locked.
                        RecordHolder item = new RecordHolder();
                        item.timestamp = entity.getId();
                        item.name = nameToDisplay; // On passe nameToDisplay
                        item.flagged = isVisible;
                        item.active = isLocked;
                        item.count = channelCount;
                        newItems.add(item);
                    }
                    Log.d("GroupVisibilityListFrag", "Nombre final d'\u00e9l\u00e9ments dans la liste temporaire 'newItems': " + newItems.size());
                    // 5. Mettre à jour l'UI sur le thread principal
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.requireActivity().runOnUiThread(new DispatchTask(fragment, lockMap, newItems, 14));
                    }

                } catch (Exception e) {
                    Log.e("GroupVisibilityListFrag", "Erreur pendant le chargement des groupes en arri\u00e8re-plan", e);
                    // En cas d'erreur, on affiche un message sur le thread UI
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new GroupVisibilityTask(fragment, 4));
                    } else {
                        if (fragment.toggleAllButton != null)
                            fragment.toggleAllButton.post(new GroupVisibilityTask(fragment, 5));
                    }
                }
                return;
            }
            case 3: {
                GroupVisibilityListFragment fragment = this.fragment;
                // The groups are cleared even without an adapter, so a later adapter starts from
                // an empty list.
                fragment.groups.clear();
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                AppUtils.makeCustomToast(fragment.getContext(), fragment.getString(R.string.toast_type_de_contenu_inconnu), 0).show();
                fragment.updateToggleButton();
                fragment.setHelpState(6);
                return;
            }
            case 4: {
                GroupVisibilityListFragment fragment = this.fragment;
                AppUtils.makeCustomToast(fragment.getContext(), fragment.getString(R.string.toast_erreur_chargement_groupes), 0).show();
                fragment.updateToggleButton();
                fragment.setHelpState(6);
                return;
            }
            case 5: {
                GroupVisibilityListFragment fragment = this.fragment;
                fragment.updateToggleButton();
                fragment.setHelpState(6);
                return;
            }
            case 6: {
                Fragment fragment = this.fragment;
                AppUtils.makeCustomToast(fragment.getContext(), fragment.getString(R.string.toast_erreur_sauvegarde_visibilit), 0).show();
                return;
            }
            // Reached by any mode outside 0–6. It sets parentalUnlocked before refreshing the
            // parental button so the button reads the new state.
            default: {
                GroupVisibilityListFragment fragment = this.fragment;
                fragment.parentalUnlocked = true;
                fragment.updateParentalButton();
                return;
            }
        }
    }

}
