package com.albevo.wave_iptv;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.epg.SortOrder;

import java.util.HashMap;

/**
 * ViewModel partagé entre les ChannelVisibilityListFragment enfants (un par onglet),
 * scopé au fragment parent quand il existe.
 *
 * <p>Garde un état de tri par groupe de chaînes ({@code arg_group_id}).
 */
public class ChannelVisibilitySortViewModel extends ViewModel {

    // clé = groupId — cache par groupe de chaînes
    public final HashMap<Long, MutableLiveData<SortOrder>> sortStates = new HashMap<>();

    /**
     * Retourne (ou crée) l'état de tri persistant pour {@code groupId}.
     * Valeur initiale : {@link SortOrder#NONE}.
     */
    public final MutableLiveData<SortOrder> getSortState(long groupId) {
        // Lazily creates one LiveData per group; a later call with the same id returns the same
        // instance, so observers keep their state.
        MutableLiveData<SortOrder> state = sortStates.get(groupId);
        if (state == null) {
            state = new MutableLiveData<>(SortOrder.NONE);
            sortStates.put(groupId, state);
        }
        return state;
    }
}
