/*
 * Runs one of three group actions on a FilmsActivity, chosen by mode: refresh the group's row in
 * the group list, open the group's content, or switch to the group with a cache check before
 * reloading. The display name is the custom name when one is set, otherwise the original name.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupActionRunnable implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final GroupEntity group;

    public GroupActionRunnable(FilmsActivity activity, GroupEntity group, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void run() {

        switch (mode) {
            case 0: {
                // Met à jour l'adapter des groupes
                int position = activity.groupAdapter.indexOfGroupId(group.getId());
                // A negative index means the group is not listed, so nothing is notified.
                if (position >= 0) activity.groupAdapter.notifyItemChanged(position);
                break;
            }
            case 1: {
                // Charger le contenu du groupe
                if (group != null) {
                    // Déterminer la catégorie selon le type du groupe
                    final String category = FilmsActivity.toSectionName(group.getType());

                    long groupId = group.getId();
                    String groupName = group.getCustomName() != null ?
                            group.getCustomName() : group.getOriginalName();

                    // Unlike the default branch, the category here comes from toSectionName rather
                    // than the fixed VOD-to-films mapping.
                    activity.loadGroup(groupId, groupName, category);

                } else {
                    // Aucun groupe disponible
                    activity.countView.setText(activity.getString(R.string.text_aucun_contenu_films_sries_disponible_pour_cette_p));
                    // With no group, the empty-content message takes the list's place: the count
                    // view is shown and the recycler is hidden.
                    activity.countView.setVisibility(View.VISIBLE);
                    activity.recyclerView.setVisibility(View.GONE);
                }
                break;
            }
            default:

                // Annule tout délai en cours
                if (activity.pendingActionHelper != null) {
                    // Removes any pending delayed action so it cannot run after this switch.
                    activity.delayedHandler.removeCallbacks(activity.pendingActionHelper);
                }

                // Préparer les paramètres pour l'appel
                final String nameToUse = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
                // Any type other than "VOD" maps to "series". For example, type "VOD" with a null
                // custom name and original name "Action" gives loadGroup(id, "Action", "films").
                final String typeToUse = group.getType().equals("VOD") ? "films" : "series";
                final long idToUse = group.getId();

                // Vérifie si un rechargement est nécessaire
                final String incomingKey = activity.buildCacheKey(idToUse, nameToUse, typeToUse);
                // The key is built from the same id, name and type that are passed to loadGroup;
                // if it equals activity.cacheKey, no reload happens.
                boolean sameAsCache = incomingKey.equals(activity.cacheKey);

                if (!sameAsCache) {
                    // pendingLoad stays false while loadGroup runs and becomes true only after
                    // it returns.
                    activity.pendingLoad = false;
                    activity.loadGroup(group.getId(), nameToUse, typeToUse);
                    activity.pendingLoad = true;
                }

                // A new group and an empty cached group both set backPressedOnce and exitPending.
                // A cached group that has items posts FilmsActivityTask 27 instead.
                if (!sameAsCache) {
                    activity.backPressedOnce = true;
                    activity.exitPending = true;
                } else if (!activity.hasItems()) {
                    // Aucun contenu
                    activity.backPressedOnce = true;
                    activity.exitPending = true;

                } else {
                    // Contenu déjà chargé
                    activity.mainHandler.post(new FilmsActivityTask(activity, 27));

                }
                break;
        }

    }
}
