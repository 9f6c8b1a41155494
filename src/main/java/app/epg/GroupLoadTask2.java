/*
 * Runnable for group loading on the films screen, split by mode. Mode 0 reads the groups for
 * groupId, keeps the visible ones, orders them and picks one starting group, which it hands to
 * GroupActionRunnable mode 1 on the UI thread. An empty result instead runs FilmsActionRunnable
 * mode 27 there. Modes 1 and above report a loading failure, but only while isCurrentRequest still
 * matches this task's groupId, parentId and type. A failure for an older request therefore leaves
 * the screen unchanged.
 */
package app.epg;

import app.async.callbacks.ResultMapper;
import app.util.AppUtils;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

public final class GroupLoadTask2 implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long groupId;
    public final long parentId;
    public final String type;

    public GroupLoadTask2(FilmsActivity activity, long groupId, long parentId, String type, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.groupId = groupId;
        this.parentId = parentId;
        this.type = type;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                FilmsActivity activity = this.activity;
                ArrayList allGroups = activity.groupDao.listForPlaylist(this.groupId);
                if (allGroups.isEmpty()) {
                    Runnable groups = new FilmsActionRunnable(activity, 27);
                    activity.runOnUiThread(groups);
                } else {
                    // Visibility overrides are fetched once for parentId and looked up by group id
                    // in the filter below.
                    LinkedHashMap invisibleGroups = activity.groupVisibilityDao.getVisibilityMap(this.parentId);
                    List sortedGroups = (List) allGroups.stream().filter(g -> {
                        // A stored visibility wins; without one the group's own flag applies.
                        Boolean visible = (Boolean) invisibleGroups.get(((GroupEntity) g).getId());
                        return visible != null ? visible : ((GroupEntity) g).isVisible();
                    }).sorted(Comparator.comparingInt(new SortKeyExtractor(2)).thenComparing(new ResultMapper(10), String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());
                    String preferredType;
                    // Only "series", in any case, prefers SERIE groups; every other type,
                    // including null, prefers VOD.
                    if ("series".equalsIgnoreCase(this.type)) {
                        preferredType = "SERIE";
                    } else {
                        preferredType = "VOD";
                    }

                    GroupEntity finalGroup = null;
                    Iterator iterator = sortedGroups.iterator();
                    while (iterator.hasNext()) {
                        GroupEntity group = (GroupEntity) iterator.next();
                        if (preferredType.equalsIgnoreCase(group.getType())) {
                            finalGroup = group;
                            break;
                        }
                    }

                    // Types alternatifs : pour "films" chercher SERIE, sinon VOD
                    if (finalGroup == null) {
                        // Example: type "films" tries VOD, then SERIE. Type "series" tries SERIE,
                        // then VOD. Any other type tries VOD in both passes.
                        String altType = "films".equalsIgnoreCase(this.type) ? "SERIE" : "VOD";
                        iterator = sortedGroups.iterator();
                        while (iterator.hasNext()) {
                            GroupEntity group = (GroupEntity) iterator.next();
                            if (altType.equalsIgnoreCase(group.getType())) {
                                finalGroup = group;
                                break;
                            }
                        }
                    }

                    // Ultime fallback : premier groupe VOD ou SERIE
                    if (finalGroup == null && !sortedGroups.isEmpty()) {
                        // This pass can only add a result for types other than "films" and
                        // "series", where it yields the first SERIE group. If no group is VOD or
                        // SERIE, finalGroup stays null and GroupActionRunnable receives null.
                        iterator = sortedGroups.iterator();
                        while (iterator.hasNext()) {
                            GroupEntity group = (GroupEntity) iterator.next();
                            if ("VOD".equalsIgnoreCase(group.getType()) || "SERIE".equalsIgnoreCase(group.getType())) {
                                finalGroup = group;
                                break;
                            }
                        }
                    }

                    Runnable groups1 = new GroupActionRunnable(activity, finalGroup, 1);
                    activity.runOnUiThread(groups1);
                }
                break;
            case 1:
                // Unlike mode 0, this mode updates the activity's views and shows a toast
                // directly, without runOnUiThread.
                if (this.activity.isCurrentRequest(this.groupId, this.parentId, this.type)) {
                    this.activity.showEmptyMessage("Erreur chargement");
                    AppUtils.makeCustomToast(this.activity, this.activity.getString(R.string.toast_erreur_chargement_donnes_groupe), 0).show();
                }
                break;
            default:
                if (this.activity.isCurrentRequest(this.groupId, this.parentId, this.type)) {
                    this.activity.showEmptyMessage("Erreur chargement");
                    AppUtils.makeCustomToast(this.activity, this.activity.getString(R.string.toast_erreur_chargement_donnes_groupe), 0).show();
                }

                return;
        }

    }
}
