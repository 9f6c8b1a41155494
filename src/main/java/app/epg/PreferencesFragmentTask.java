/*
 * Runnable for PreferencesFragment whose kind picks one action. Kind 0 chooses a backup file to
 * restore. Kinds 1 and 2 end a restore with success or failure, and kind 3 handles a pending
 * premium check. Kind 4 refreshes profile locks, and kind 5 and any unlisted kind refresh section
 * headers. Kind 6 reads the user table and the EPG store. It then posts an ActionRunnable (kind
 * 14) to the UI thread with the users and whether any user has stored EPG data.
 */
package app.epg;

import app.dialog.AlertBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.async.callbacks.ActionRunnable;
import app.dialog.DialogClickHandler;
import app.session.EpgStore;
import app.util.AppUtils;
import app.util.BackupEntry;

import java.util.ArrayList;
import java.util.Iterator;

public final class PreferencesFragmentTask implements Runnable {
    public final int kind;
    public final PreferencesFragment fragment;

    public PreferencesFragmentTask(PreferencesFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PreferencesFragment fragment = this.fragment;
                try {
                    // Fallbacks in order: the document picker with the backup MIME types, then a
                    // generic content picker for any type, then an in-app list of local backups,
                    // and last a toast naming the Downloads folder.
                    fragment.openDocumentLauncher.launch(PreferencesFragment.BACKUP_MIME_TYPES);
                    return;
                } catch (ActivityNotFoundException e) {
                    Log.w("PreferencesFragment", "Document picker unavailable", e);
                    try {
                        fragment.openFileLauncher.launch("*/*");
                        return;
                    } catch (ActivityNotFoundException e2) {
                        Log.w("PreferencesFragment", "GetContent picker unavailable", e2);
                        // The local list is built only while the fragment is attached, because
                        // requireContext throws on a detached fragment.
                        if (fragment.isAdded()) {
                            ArrayList<BackupEntry> backups = AppUtils.listBackupFiles(fragment.requireContext());
                            // With no local backups, or when detached, control falls through to
                            // the toast.
                            if (!backups.isEmpty()) {
                                String[] labels = new String[backups.size()];
                                for (int i = 0; i < backups.size(); i++) {
                                    labels[i] = backups.get(i).name;
                                }
                                AlertBuilder builder = fragment.createDialogBuilder();
                                builder.setTitle(R.string.restore_pick_local_backup_title);
                                // Label i names backups.get(i), so the index clicked maps straight
                                // to the BackupEntry that DialogClickHandler kind 12 receives.
                                builder.setItems(labels, new DialogClickHandler(fragment, backups, 12));
                                PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                                return;
                            }
                        }
                        // getContext is used here, not requireContext, because this point is also
                        // reached when the fragment is detached.
                        Context context = fragment.getContext();
                        if (context != null) {
                            AppUtils.makeCustomToast(context, fragment.getString(
                                    R.string.restore_no_picker_available,
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS
                                    ).getAbsolutePath()
                            ), 1).show();
                        }
                        return;
                    }
                }
            case 1:
                PreferencesFragment fragment2 = this.fragment;
                fragment2.dismissLoadingDialog();
                AppUtils.makeToast(fragment2.requireContext(), R.string.restore_success_simple, 1).show();
                // Restarting at SplashActivity in a new, cleared task and then calling
                // finishAffinity leaves no screen from before the restore on the back stack.
                Intent intent = new Intent(fragment2.requireContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragment2.startActivity(intent);
                fragment2.requireActivity().finishAffinity();
                return;
            case 2:
                PreferencesFragment fragment3 = this.fragment;
                fragment3.dismissLoadingDialog();
                AppUtils.makeToast(fragment3.requireContext(), R.string.restore_failed, 1).show();
                return;
            case 3:
                PreferencesFragment fragment4 = this.fragment;
                // pendingRunnable is cleared whether or not the fragment is attached; the premium
                // notice is shown only when attached.
                if (!fragment4.isAdded()) {
                    fragment4.pendingRunnable = null;
                    return;
                } else {
                    // Any open dialog is dismissed before the premium notice is shown.
                    fragment4.dismissActiveDialog();
                    fragment4.showPremiumRequired();
                    fragment4.pendingRunnable = null;
                    return;
                }
            case 4:
                this.fragment.refreshProfileLocks();
                return;
            case 5:
                this.fragment.refreshSectionHeaders();
                return;
            case 6:
                Fragment fragment5 = this.fragment;
                ArrayList arrayList = new ArrayList();
                boolean found = false;
                // Any failure while reading is swallowed and treated as an empty user list with
                // found still false, since found is set only just before the loop breaks.
                try {
                    arrayList = AppDatabase.getInstance(fragment5.requireContext()).userDao().listAll();
                    EpgStore epgStore = EpgStore.getInstance(fragment5.requireContext());
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        UserEntity userEntity = (UserEntity) it.next();
                        // Null entries are skipped, and the scan stops at the first user whose id
                        // the EPG store contains.
                        if (userEntity != null && epgStore.contains(userEntity.getUserId())) {
                            found = true;
                            break;
                        }
                    }
                } catch (Exception e3) {
                    arrayList = new ArrayList();
                }
                boolean anyFound = found;
                ArrayList users = arrayList;
                // The result is dropped if the fragment detached during the read, because
                // requireActivity would throw.
                if (fragment5.isAdded()) {
                    fragment5.requireActivity().runOnUiThread(new ActionRunnable(fragment5, users, anyFound, 14));
                    return;
                }
                return;
            default:
                this.fragment.refreshSectionHeaders();
                return;
        }
    }
}
