/*
 * Saves the order chosen in a section-order dialog when its positive button is clicked. It walks
 * the sources list in its current order and collects each item's order value: all items, or only
 * switched-on ones when enabledOnly is set. It writes that list to the fragment's preferences
 * under a key chosen by orderType, then refreshes the fragment and dismisses the dialog.
 * DialogShowListener creates it once the dialog is shown, so it reads the list as it stands at
 * click time.
 */
package app.zalririx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

import app.dialog.AppDialog;
import app.store.ChannelListStore;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class ConfirmClickListener implements View.OnClickListener {
    public final Context context;
    public final DialogInterface dialog;
    public final boolean enabledOnly;
    public final ZalriRixSettingsFragment fragment;
    public final int orderType;
    /**
     * Raw list whose elements are cast to WaveOrderItem in onClick, so any other element type
     * fails there with a ClassCastException.
     */
    public final ArrayList sources;

    public ConfirmClickListener(ZalriRixSettingsFragment fragment, ArrayList sources, boolean enabledOnly, Context context, int orderType, DialogInterface dialog) {
        this.fragment = fragment;
        this.sources = sources;
        this.enabledOnly = enabledOnly;
        this.context = context;
        this.orderType = orderType;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ZalriRixSettingsFragment fragment = this.fragment;
        // Acts as a null check: a null fragment throws NullPointerException here before anything
        // is read or saved.
        fragment.getClass();
        ArrayList arrayList = new ArrayList();
        Iterator it = sources.iterator();
        boolean z = enabledOnly;
        while (it.hasNext()) {
            WaveOrderItem sourceItem = (WaveOrderItem) it.next();
            // With enabledOnly false every item is kept. With it true, items [A on, B off, C on]
            // yield [A.order, C.order], still in list order.
            if (!z || sourceItem.enabled) {
                arrayList.add(sourceItem.order);
            }
        }
        // Applies only in enabledOnly mode. When nothing is switched on, a toast is shown and the
        // method returns, so the dialog stays open and preferences are untouched.
        if (z && arrayList.isEmpty()) {
            AppUtils.makeCustomToast(context, fragment.getString(R.string.prefs_my_wave_hero_sources_empty), 0).show();
            return;
        }
        // 2 = hero sources, 0 = movie sections, otherwise TV sections
        int i = orderType;
        // 2 selects the hero sources key and 0 the movie order key. Any other value, including the
        // 1 used for TV, falls to the TV order key.
        if (i == 2) {
            Context contextRequireContext = fragment.requireContext();
            SharedPreferences.Editor editorEdit = fragment.prefs.edit();
            ChannelListStore.putSourceList(contextRequireContext, editorEdit, "my_wave_hero_sources", arrayList);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editorEdit.apply();
        } else if (i == 0) {
            Context contextRequireContext2 = fragment.requireContext();
            SharedPreferences.Editor editorEdit2 = fragment.prefs.edit();
            ChannelListStore.putSourceList(contextRequireContext2, editorEdit2, "my_wave_movie_section_order", arrayList);
            editorEdit2.apply();
        } else {
            Context contextRequireContext3 = fragment.requireContext();
            SharedPreferences.Editor editorEdit3 = fragment.prefs.edit();
            ChannelListStore.putSourceList(contextRequireContext3, editorEdit3, "my_wave_tv_section_order", arrayList);
            editorEdit3.apply();
        }
        // The fragment is refreshed only after a successful save, and the dialog is dismissed
        // last.
        fragment.refresh();
        ((AppDialog) dialog).dismiss();
    }
}
