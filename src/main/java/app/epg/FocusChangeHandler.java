/*
 * Handles focus changes for several screens, with the behaviour chosen by the mode set in the
 * constructor. Mode 0 selects a tab on a more-info activity when its button gains focus. Mode 1
 * scales a card poster and records the focused section and item on the owning fragment. Modes 13
 * to 15 serve the custom group screen fields. target, extra and position hold whatever the chosen
 * mode needs, so their runtime types are known only per mode.
 */
package app.epg;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.ZalriRixFragment;
import app.zalririx.ZalriRixCardHolder;
import app.zalririx.SectionSource;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final Object extra;
    public final Object target;
    public final int position;

    /**
     * Tab button focus (mode 0): position is the tab index passed to selectTab.
     */
    public FocusChangeHandler(ContentMoreInfoActivity moreInfoActivity, Button button, int i) {
        this.mode = 0;
        this.target = moreInfoActivity;
        this.extra = button;
        this.position = i;
    }

    /**
     * Card focus (mode 1): position is the section index, and extra is the forwarder whose
     * fragment records the focus.
     */
    public FocusChangeHandler(ZalriRixCardHolder zalriRixCardHolder, FragmentResultForwarder fragmentResultForwarder, int i, SectionSource sectionSource) {
        this.mode = 1;
        this.target = zalriRixCardHolder;
        this.extra = fragmentResultForwarder;
        this.position = i;
    }

    /** Custom group screen fields (kinds 13, 14, 15): target is the activity or the field. */
    public FocusChangeHandler(Object target, Object extra, int kind) {
        this.mode = kind;
        this.target = target;
        this.extra = extra;
        this.position = 0;
    }

	@Override
	public final void onFocusChange(View view, boolean z) {
        final int position = this.position;
        final Object extra = this.extra;
        final Object target = this.target;
        switch (this.mode) {
            case 13:
                // The search box passes its focus on to its text field.
                if (z && extra != null) ((View) extra).requestFocus();
                return;
            case 14: {
                // Rename dialog field: the keyboard opens with focus and closes without it.
                com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity activity =
                        (com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity) extra;
                if (z) activity.requestKeyboard(view);
                else activity.hideKeyboard(false, false, view);
                return;
            }
            case 15:
                // Search text field: remembered while it holds focus, cursor shown only then.
                ((kotlin.jvm.internal.Ref.ObjectRef<Object>) extra).element = z ? view : null;
                if (view instanceof android.widget.TextView) ((android.widget.TextView) view).setCursorVisible(z);
                return;
            // In mode 0, gaining focus marks the button selected and switches to tab position. It
            // then posts ActionRunnable mode 9 on tabScroll, but only when that view exists.
            // Losing focus does nothing.
            case 0:
                int i = ContentMoreInfoActivity.NO_TAB;
                ContentMoreInfoActivity moreInfoActivity = (ContentMoreInfoActivity) target;
                if (z) {
                    Button button = (Button) extra;
                    moreInfoActivity.updateTabSelection(button);
                    moreInfoActivity.selectTab(position, button);
                    View view2 = moreInfoActivity.tabScroll;
                    if (view2 != null) view2.post(new ActionRunnable(moreInfoActivity, button, 9));
                    return;
                } else {
                moreInfoActivity.getClass();
                }
                break;
            // Default (mode 1): over 200 ms the poster scales to 110% when focus is gained and
            // back to 100% when it is lost.
            default:
                ZalriRixCardHolder holder = (ZalriRixCardHolder) target;
                holder.getClass();
                float f = z ? 1.1f : 1.0f;
                holder.poster.animate().scaleX(f).scaleY(f).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                // Only a focus gain with a forwarder updates the fragment. A -1 from
                // getBindingAdapterPosition means the holder has no bound position, and then
                // nothing is recorded.
                if (z && extra != null) {
                    int bindingAdapterPosition = holder.getBindingAdapterPosition();
                    if (bindingAdapterPosition == -1 || position == -1) return;
                    ZalriRixFragment fragment = ((FragmentResultForwarder) extra).fragment;
                    fragment.getClass();
                    if (position >= 0 && bindingAdapterPosition >= 0) {
                        fragment.focusedSectionIndex = position;
                        fragment.focusedItemIndex = bindingAdapterPosition;
                    }
                    return;
                }
        }
	}
}
