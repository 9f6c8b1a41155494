/*
 * Dispatches clicks on the channel visibility screen's actions for one fragment, with the type
 * choosing the action. Each action first checks premium access and shows the help screen if that
 * check fails. Resetting names or order opens a confirmation dialog whose buttons and dismissal
 * are routed to further listener instances bound to the same fragment. The sort action cycles the
 * group's sort state held in LiveData, and the toggle action marks the fragment busy and runs the
 * visibility change on the fragment's executor.
 */
package app.epg;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.R;

import obrafen.ui.DialogStyler;
import app.dialog.AlertBuilder;
import app.context.AppContext;

// Wrapper une classe, 4 types
public final class ChannelVisibilityClickListener2 implements View.OnClickListener {

    public static final int TYPE_TOGGLE_ALL = 0;
    public static final int TYPE_RESET_ORDER = 1;
    public static final int TYPE_RESET_NAMES = 2;
    public static final int TYPE_SHOW_SORT_MENU = 3;


    public final ChannelVisibilityListFragment fragment;
    public final int type;

    public ChannelVisibilityClickListener2(ChannelVisibilityListFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {

            case TYPE_RESET_NAMES:
                if (!fragment.checkPremium()) {
                    fragment.showPremiumHelp();
                } else if (!fragment.items.isEmpty()) {
                    AppContext ctx = DialogStyler.themedContext(fragment.requireContext());
                    AlertBuilder b = new AlertBuilder(ctx);
                    b.setTitle(R.string.dialog_reset_names_title);
                    b.setMessage(R.string.dialog_reset_names_message);
                    // The positive and negative buttons get separate
                    // ChannelVisibilityClickListener instances that differ only in their type
                    // code; the dismiss listener is attached to the built dialog before it is
                    // shown.
                    Dialog d = DialogStyler.build(
                            b.setPositiveButton(R.string.btn_confirmer,
                                    new ChannelVisibilityClickListener(fragment, 0))
                            .setNegativeButton(R.string.text_annuler,
                                    new ChannelVisibilityClickListener(fragment, 1)),
                            null);
                    DialogStyler.setOnDismiss(d, new DialogDismissListener(fragment, 0));
                    d.show();
                }
                break;

            case TYPE_RESET_ORDER:
                if (!fragment.checkPremium()) {
                    fragment.showPremiumHelp();
                } else if (!fragment.items.isEmpty()) {
                    AppContext ctx = DialogStyler.themedContext(fragment.requireContext());
                    AlertBuilder b = new AlertBuilder(ctx);
                    b.setTitle(R.string.dialog_reset_order_title);
                    b.setMessage(R.string.dialog_reset_order_message);
                    Dialog d = DialogStyler.build(
                            b.setPositiveButton(R.string.btn_confirmer,
                                    new ChannelVisibilityClickListener(fragment, 2))
                            .setNegativeButton(R.string.text_annuler,
                                    new ChannelVisibilityClickListener(fragment, 3)),
                            null);
                    DialogStyler.setOnDismiss(d, new DialogDismissListener(fragment, 1));
                    d.show();
                }
                break;

            case TYPE_SHOW_SORT_MENU:
            // Any type value other than 0, 1 or 2 also ends up here as the sort action.
            default: {
                if (!fragment.checkPremium()) {
                    fragment.showPremiumHelp();
                } else if (fragment.sortViewModel != null) {
                    androidx.lifecycle.MutableLiveData<SortOrder> sortLd =
                            fragment.sortViewModel.getSortState(fragment.groupId);
                    SortOrder cur = sortLd.getValue();

                    // ALPHA_ASC → ALPHA_DESC → NONE, tout autre état → ALPHA_ASC
                    SortOrder next = SortOrder.ALPHA_ASC;
                    if      (cur == SortOrder.ALPHA_ASC)  next = SortOrder.ALPHA_DESC;
                    else if (cur == SortOrder.ALPHA_DESC) next = SortOrder.NONE;

                    // setValue notifies this group's sort observers at once and must run on the
                    // main thread, which click callbacks do.
                    sortLd.setValue(next);
                }
                break;
            }

            case TYPE_TOGGLE_ALL:
                if (!fragment.checkPremium()) {
                    fragment.showPremiumHelp();
                } else if (!fragment.items.isEmpty() && !fragment.busy) {
                    boolean hasHidden = fragment.hasHiddenChannels();
                    fragment.busy = true;
                    fragment.updateToggleAllButton();
                    // Example: with at least one hidden channel the runnable receives false; with
                    // none it receives true.
                    fragment.executor.execute(
                            new ChannelVisibilityRunnable(fragment, !hasHidden,0));
                }
                break;
        }
    }
}
