/*
 * When a preferences dialog appears, scrolls its RecyclerView to bring the adapter's selected
 * entry into view through PreferencesFragment.revealItemAt. Every mode, including values outside 0
 * to 2, runs the same two calls.
 */
package app.epg;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferencesDialogShowListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final ContentAdapter adapter;
    public final RecyclerView recyclerView;

    public PreferencesDialogShowListener(final PreferencesFragment preferencesFragment, final RecyclerView recyclerView, final ContentAdapter adapter, final int n) {
        this.mode = n;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0: {
                // The position is read when the dialog shows, not at construction, so a selection
                // changed before the dialog opens is still the one revealed.
                int position = this.adapter.indexOfSelected();
                PreferencesFragment.revealItemAt(this.recyclerView, position);
                return;
            }
            case 1: {
                int position = this.adapter.indexOfSelected();
                PreferencesFragment.revealItemAt(this.recyclerView, position);
                return;
            }
            case 2: {
                int position = this.adapter.indexOfSelected();
                PreferencesFragment.revealItemAt(this.recyclerView, position);
                return;
            }
            default: {
                int position = this.adapter.indexOfSelected();
                PreferencesFragment.revealItemAt(this.recyclerView, position);
                return;
            }
        }
    }
}
