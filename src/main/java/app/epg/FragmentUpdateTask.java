/*
 * Applies a finished background result to a fragment's UI. The constructor fixes kind, and run()
 * branches on it. Kind 0 takes a group rename outcome for GroupListFragment: it updates the
 * matching ChannelGroup, re-sorts the list or redraws one row, shows a Snackbar and sends a local
 * name-change broadcast. Kind 1 refreshes CloudSyncFragment's status text, bucket label and
 * buttons from the link state. Both kinds share the same six fields, so success, alternate, name
 * and id mean different things depending on the constructor that filled them.
 */
package app.epg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.session.SubscriptionManager;
import com.google.android.material.snackbar.Snackbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import java.util.ArrayList;
import java.util.Collections;

public final class FragmentUpdateTask implements Runnable {
    public final int kind;
    public final Fragment fragment;
    public final boolean success;
    /**
     * For kind 0, the group id to look up. For kind 1, an owner id, where -1 keeps the manual pull
     * button disabled.
     */
    public final long id;
    public final String name;
    /**
     * For kind 0, picks the "original name restored" Snackbar over the rename one. For kind 1,
     * decides whether the bucket name is shown at all.
     */
    public final boolean alternate;

    public FragmentUpdateTask(GroupListFragment fragment, boolean success, long groupId, String newName, boolean restoreOriginal) {
        this.kind = 0;
        this.fragment = fragment;
        this.success = success;
        this.id = groupId;
        this.name = newName;
        this.alternate = restoreOriginal;
    }

    public FragmentUpdateTask(CloudSyncFragment fragment, boolean linked, boolean fallbackUsed, String bucketName, long ownerId) {
        this.kind = 1;
        this.fragment = fragment;
        this.success = linked;
        this.alternate = fallbackUsed;
        this.name = bucketName;
        this.id = ownerId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                GroupListFragment groupListFragment = (GroupListFragment) this.fragment;
                if (this.success) {
                    // Linear search by id. When no group matches, index stays -1 and the group
                    // update is skipped, but the success Snackbar and broadcast below still run.
                    int index = -1;
                    ArrayList groups = groupListFragment.groups;
                    for (int i = 0; i < groups.size(); ++i) {
                        if (((ChannelGroup) groups.get(i)).id != this.id) continue;
                        index = i;
                        break;
                    }
                    if (index != -1) {
                        ChannelGroup group = (ChannelGroup) groups.get(index);
                        String originalName = group.originalName;
                        String newName = this.name;
                        // Prefer the new name, then the original one, then a placeholder
                        String displayName = GroupListFragment.trimOrNull(newName);
                        if (displayName == null) {
                            displayName = GroupListFragment.trimOrNull(originalName);
                            if (displayName == null) {
                                displayName = groupListFragment.getString(R.string.text_groupe_sans_nom);
                            }
                        }
                        group.displayName = displayName;
                        // customName keeps newName as given, even if it trimmed to null, while
                        // displayName holds the fallback chosen above. renamed is computed against
                        // originalName.
                        group.customName = newName;
                        group.renamed = GroupListFragment.isNameChanged(group.originalName, newName);
                        // In sort modes 2 and 3 the list is sorted with
                        // createSortComparator(sortMode == 2), so a rename may move the group. The
                        // list is then reindexed, the whole adapter refreshed and the new order
                        // saved. Other modes keep positions, so only the changed row is redrawn.
                        int sortMode = groupListFragment.sortMode;
                        if (sortMode != 2 && sortMode != 3) {
                            if (groupListFragment.adapter != null) {
                                groupListFragment.adapter.notifyItemChanged(index);
                            }
                        } else {
                            Collections.sort(groups, GroupListFragment.createSortComparator(sortMode == 2));
                            GroupListFragment.reindexGroups(groups);
                            if (groupListFragment.adapter != null) {
                                groupListFragment.adapter.notifyDataSetChanged();
                            }
                            groupListFragment.saveGroupOrder();
                        }
                        groupListFragment.refreshButtons();
                    }
                    View view = groupListFragment.getView();
                    if (view != null) {
                        // -1 is Snackbar.LENGTH_SHORT; the error Snackbar below uses 0, which is
                        // LENGTH_LONG.
                        Snackbar.make(view, groupListFragment.getString(this.alternate
                                ? R.string.ui_group_original_name_restored
                                : R.string.ui_groupe_renomm_avec_succs), -1).show();
                    }
                    // A fragment with no context stops here after the Snackbar. Checking
                    // getContext() first keeps requireContext() from throwing.
                    if (groupListFragment.getContext() == null) {
                        return;
                    }
                    // Other components learn of the rename through an in-process broadcast that
                    // carries no extras.
                    Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED");
                    LocalBroadcastManager.getInstance(groupListFragment.requireContext()).sendBroadcast(intent);
                    return;
                }
                View view = groupListFragment.getView();
                if (view != null) {
                    Snackbar.make(view, groupListFragment.getString(R.string.error_erreur_lors_du_renommage), 0).show();
                }
                return;
            }
            default: {
                CloudSyncFragment cloudSyncFragment = (CloudSyncFragment) this.fragment;
                // ownerLabel stays null unless a non-empty uid is found.
                String ownerLabel = null;
                String uid;
                // Signed-in user first, then the stored premium owner
                resolveUid: {
                    // Any exception from FirebaseAuth is swallowed, so the lookup falls through to
                    // the stored preference.
                    try {
                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        if (firebaseUser != null && !TextUtils.isEmpty(firebaseUser.getUid())) {
                            uid = firebaseUser.getUid();
                            break resolveUid;
                        }
                    } catch (Exception exception) {
                    }
                    // Every path out of the labeled block assigns uid. It is null when there is no
                    // context, no SubscriptionManager, an empty stored value or an exception.
                    try {
                        Context context = cloudSyncFragment.getContext();
                        if (context != null) {
                            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context.getApplicationContext());
                            if (subscriptionManager != null) {
                                uid = subscriptionManager.prefs.getString("remotePremiumOwnerUid", null);
                            } else {
                                uid = null;
                            }
                            if (TextUtils.isEmpty(uid)) {
                                uid = null;
                            }
                        } else {
                            uid = null;
                        }
                    } catch (Exception exception) {
                        uid = null;
                    }
                }
                if (!TextUtils.isEmpty(uid)) {
                    ownerLabel = CloudSyncFragment.abbrev(uid);
                }
                boolean linked = this.success;
                if (cloudSyncFragment.syncStatusText != null) {
                    cloudSyncFragment.syncStatusText.setText(linked ? R.string.cloud_sync_status_linked : R.string.cloud_sync_status_not_linked);
                }
                if (cloudSyncFragment.syncBucketText != null) {
                    // The bucket name is shown only when alternate is set. It is combined with the
                    // owner through cloud_sync_bucket_with_user only if a uid was found; otherwise
                    // the bucket label appears alone.
                    if (this.alternate) {
                        String bucketLabel = CloudSyncFragment.abbrev(this.name);
                        if (!TextUtils.isEmpty(ownerLabel)) {
                            cloudSyncFragment.syncBucketText.setText(cloudSyncFragment.getString(R.string.cloud_sync_bucket_with_user, bucketLabel, ownerLabel));
                        } else {
                            cloudSyncFragment.syncBucketText.setText(bucketLabel);
                        }
                    } else {
                        cloudSyncFragment.syncBucketText.setText(R.string.cloud_sync_bucket_unknown);
                    }
                }
                if (cloudSyncFragment.manualPullButton != null) {
                    // Manual pull needs both a link and a known owner id. An id of -1 disables it
                    // even when linked.
                    cloudSyncFragment.manualPullButton.setEnabled(linked && this.id != -1L);
                }
                // 8 is View.GONE, so a hidden toggle button is left untouched.
                if (cloudSyncFragment.toggleSyncButton != null && cloudSyncFragment.toggleSyncButton.getVisibility() != 8) {
                    cloudSyncFragment.toggleSyncButton.setEnabled(linked);
                    cloudSyncFragment.toggleSyncButton.setText(linked ? R.string.cloud_sync_disable : R.string.cloud_sync_not_linked_button);
                }
                return;
            }
        }
    }
}
