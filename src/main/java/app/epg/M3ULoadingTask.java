/*
 * Runs one deferred action against M3ULoadingActivity, chosen by the step fixed at construction.
 * It reads the activity's tab layout, view pager, stop button and the three page fragments, so it
 * must run after these exist. Each branch returns on its own, so only one action runs per run()
 * call.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;
import com.albevo.wave_iptv.R;

/**
 * Deferred UI step picked by step: 2 ends the activity on a missing
 * playlist, 3 to 6 move focus, and any other value focuses the current tab's page.
 */
public final class M3ULoadingTask implements Runnable {
    public final int step;
    public final M3ULoadingActivity activity;

    public M3ULoadingTask(final M3ULoadingActivity activity, final int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        M3ULoadingActivity activity = this.activity;
        switch (this.step) {
            case 2:
                // The toast is shown before finish, so the message stays on screen after the
                // activity closes.
                AppUtils.makeToast(activity, activity.getString(R.string.toast_erreur_playlist_active_introuvable), 1).show();
                activity.finish();
                return;
            case 3: {
                Fragment fragment = activity.idFragment;
                // A fragment object can sit in the field before it is attached. isAdded keeps the
                // focus request away from a fragment in that state; otherwise the first tab takes
                // focus.
                if (fragment != null && fragment.isAdded()) {
                    activity.idFragment.requestUrlFocus();
                } else {
                    // Donner le focus à la vue du premier onglet
                    TabLayout.Tab tab = activity.tabLayout.getTabAt(0);
                    View tabView = null;
                    if (tab != null) {
                        // This assumes the tab layout's first child holds one view per tab, in
                        // order. The position check keeps getChildAt in range.
                        ViewGroup tabStrip = (ViewGroup) activity.tabLayout.getChildAt(0);
                        if (tabStrip != null && tab.getPosition() < tabStrip.getChildCount()) {
                            tabView = tabStrip.getChildAt(tab.getPosition());
                        }
                    }
                    if (tabView != null) {
                        tabView.requestFocus();
                    }
                }
                return;
            }
            case 4:
                activity.stopButton.requestFocus();
                return;
            case 5:
                activity.stopButton.requestFocus();
                return;
            case 6:
                activity.stopButton.requestFocus();
                return;
            default: {
                // Focuses the control of the page now shown. For example, on page 1 it focuses the
                // id fragment's URL field.
                int currentItem = activity.viewPager.getCurrentItem();
                if (currentItem == 0) {
                    QRConnectionFragment fragment = activity.qrConnectionFragment;
                    if (fragment != null) {
                        if (fragment.getActivity() != null) {
                            // The button is looked up in the host activity's view tree. It is made
                            // visible, enabled and opaque before the focus request, because a
                            // hidden view cannot take focus.
                            View loadButton = (Button) fragment.getActivity().findViewById(R.id.btnLoad);
                            if (loadButton != null) {
                                loadButton.setVisibility(View.VISIBLE);
                                loadButton.setEnabled(true);
                                loadButton.setAlpha(1.0F);
                                loadButton.requestFocus();
                            }
                        }
                        // On a TV device the QR code is generated only while its card is GONE.
                        if (AppUtils.isTvDevice(fragment.getContext()) && fragment.qrCodeCard.getVisibility() == View.GONE) {
                            fragment.generateQrCode();
                        }
                        // Returns whenever the QR fragment exists, even if its activity was null.
                        // A null fragment falls through to the later checks, which cannot match
                        // page 0.
                        return;
                    }
                }
                if (currentItem == 1) {
                    IdFragment fragment = activity.idFragment;
                    if (fragment != null) {
                        fragment.requestUrlFocus();
                        return;
                    }
                }
                if (currentItem == 2) {
                    DirectUrlFragment fragment = activity.directUrlFragment;
                    if (fragment != null) {
                        fragment.requestUrlFocus();
                    }
                }
                return;
            }
        }
    }
}
