/*
 * Runnable with three behaviours picked by the variant passed in. Variant 0 writes the
 * backup-error string into the status view. Variant 1 writes the failure string when a view exists
 * and shows a toast. Any other variant loads the saved backup selection, builds a one-line summary
 * and posts it to the UI thread. When that summary path fails, it posts a variant-0 instance of
 * this same class, so the error text is also set on the UI thread.
 */
package app.epg;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class BackupStatusTask implements Runnable {
    public final PreferencesFragment fragment;
    public final TextView statusView;
    public final int variant;

    public BackupStatusTask(PreferencesFragment preferencesFragment, TextView textView, int i) {
        this.variant = i;
        this.fragment = preferencesFragment;
        this.statusView = textView;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                String string = preferencesFragment.getString(R.string.prefs_backup_error);
                this.statusView.setText(string);
                return;
            case 1:
                Fragment fragment2 = this.fragment;
                TextView textView2 = this.statusView;
                // Only the text update is skipped on a null view; the toast is still shown, and
                // requireContext throws if the fragment is not attached.
                if (textView2 != null) {
                    fragment2.getClass();
                    textView2.setText(R.string.prefs_backup_failure);
                }
                AppUtils.makeToast(fragment2.requireContext(), R.string.prefs_backup_failure, 1).show();
                return;
            default:
                PreferencesFragment preferencesFragment2 = this.fragment;
                TextView textView3 = this.statusView;
                try {
                    androidx.leanback.app.l_2 loadBackupSelection = AppUtils.loadBackupSelection(preferencesFragment2.requireContext());
                    HashMap hashMap = (HashMap) loadBackupSelection.b;
                    // The first count is the number of distinct keys in the selection map, e.g.
                    // keys {a, b} give 2.
                    int size = new HashSet(hashMap.keySet()).size();
                    HashSet hashSet = new HashSet();
                    // The second count merges every value set, so an item listed under two keys
                    // counts once: {a=[1,2], b=[2,3]} gives 3.
                    for (Set set : (Collection<Set>) hashMap.values()) {
                        hashSet.addAll(set);
                    }
                    int size2 = hashSet.size();
                    String string2 = loadBackupSelection.a ? preferencesFragment2.getString(R.string.prefs_backup_yes) : preferencesFragment2.getString(R.string.prefs_backup_no);
                    String string3 = preferencesFragment2.getString(R.string.prefs_backup_tables_value_v2, Integer.valueOf(size), Integer.valueOf(size2), string2);
                    // The summary is posted only while the fragment is attached, because
                    // requireActivity would throw otherwise; a detached fragment silently drops
                    // the update.
                    if (preferencesFragment2.isAdded()) {
                        preferencesFragment2.requireActivity().runOnUiThread(new TextViewUpdater(textView3, string3, 0));
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    if (preferencesFragment2.isAdded()) {
                        preferencesFragment2.requireActivity().runOnUiThread(new BackupStatusTask(preferencesFragment2, textView3, 0));
                        return;
                    }
                    return;
                }
        }
    }
}
