/*
 * Finishes setting up a section-order dialog once it is displayed. It attaches a
 * ConfirmClickListener to the positive button, handing over the same sources list, enabledOnly
 * flag, context and order type, plus the dialog itself. It also posts a runnable to the recycler
 * view. The button handler is attached at show time because the button is fetched from the dialog
 * here; ConfirmClickListener dismisses the dialog itself only after a save succeeds.
 */
package app.zalririx;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AppDialog;
import app.epg.RecyclerPostRunnable;

import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

import java.util.ArrayList;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Context context;
    public final ZalriRixSettingsFragment fragment;
    public final int orderType;
    public final RecyclerView recyclerView;
    public final boolean enabledOnly;
    public final ArrayList sources;

    public DialogShowListener(ZalriRixSettingsFragment fragment, ArrayList sources, boolean enabledOnly, Context context, int orderType, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.sources = sources;
        this.enabledOnly = enabledOnly;
        this.context = context;
        this.orderType = orderType;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ZalriRixSettingsFragment fragment = this.fragment;
        fragment.getClass();
        // -1 is DialogInterface.BUTTON_POSITIVE. If the dialog has no such button, no confirm
        // handler is attached.
        View viewF = ((AppDialog) dialogInterface).getButton(-1);
        if (viewF != null) {
            viewF.setOnClickListener(new ConfirmClickListener(fragment, sources, enabledOnly, context, orderType, dialogInterface));
        }
        RecyclerView recyclerView = this.recyclerView;
        // post() runs the runnable later on the UI thread, after the current pass, and is skipped
        // when no recycler view was supplied.
        if (recyclerView != null) {
            recyclerView.post(new RecyclerPostRunnable(recyclerView, 19));
        }
    }
}
