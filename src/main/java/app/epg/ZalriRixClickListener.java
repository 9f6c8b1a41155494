/*
 * Handles clicks on the buttons of ZalriRixFragment, with kind choosing the action. The actions
 * are a background load for the user, a page size switch, opening global search, acting on the
 * current card, or opening its menu.
 */
package app.epg;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.viewmodels.ZalriRixViewModel;

import app.zalririx.ChannelEntry;

/**
 * Gère les clics sur les boutons de ZalriRixFragment.
 */
public final class ZalriRixClickListener implements View.OnClickListener {
    public final int kind;
    public final ZalriRixFragment fragment;

    public ZalriRixClickListener(ZalriRixFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View unused) {
        switch (kind) {
            case 0:
                ZalriRixFragment fragment = this.fragment;
                long user_id = fragment.userPrefs.getUserId();
                // -1 means no user id, so no load is started; otherwise ZalriRixLoadTask runs on
                // backgroundExecutor.
                if (user_id != -1L) {
                    ZalriRixLoadTask syncTask = new ZalriRixLoadTask(fragment, user_id, 0);
                    fragment.backgroundExecutor.execute(syncTask);
                }
                break;
            case 1:
                ZalriRixViewModel viewModel = this.fragment.viewModel;
                int pageSize = 1;
                // The view model reloads only when the page size actually changes, so clicking the
                // active option again does nothing.
                if (pageSize != viewModel.pageSize) {
                    viewModel.pageSize = pageSize;
                    viewModel.loadWaves();
                }
                break;
            case 2:
                ZalriRixViewModel viewModel_2 = this.fragment.viewModel;
                int pageSize_2 = 2;
                if (pageSize_2 != viewModel_2.pageSize) {
                    viewModel_2.pageSize = pageSize_2;
                    viewModel_2.loadWaves();
                }
                break;
            case 3:
                Fragment fragment_3 = this.fragment;
                // requireContext would throw for a detached fragment, so the click is ignored
                // then.
                if (!fragment_3.isAdded()) {
                    return;
                } else {
                    fragment_3.startActivity(new Intent(fragment_3.requireContext(), GlobalSearchActivity.class));
                    if (fragment_3.getActivity() != null) {
                        // Replaces the default activity transition with a fade in and out.
                        fragment_3.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
                break;
            case 4:
                ZalriRixFragment fragment_4 = this.fragment;
                ChannelEntry channelEntry = fragment_4.currentCard;
                // With no card there is no action, and cardActionPending stays unchanged.
                if (channelEntry == null) return;

                // The pending flag is set before dispatching. Live is tested before locked, so
                // only non-live locked entries go through checkParentalLock, which gets a callback
                // for the same entry.
                fragment_4.cardActionPending = true;
                if (channelEntry.live) {
                    fragment_4.playLive(channelEntry);
                } else if (channelEntry.locked) {
                    fragment_4.checkParentalLock(channelEntry, new androidx.media3.exoplayer.analytics.a_2(fragment_4, channelEntry, 25));
                } else {
                    fragment_4.openEntry(channelEntry);
                }
                break;
            default:
                ZalriRixFragment fragment_6 = this.fragment;
                ChannelEntry channel_entry = fragment_6.currentCard;
                if (channel_entry == null) return;

                fragment_6.showEntryMenu(channel_entry);
                break;
        }
    }
}
