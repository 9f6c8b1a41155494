/*
 * UI callbacks for the playlist screen, chosen by action. Action 0 shows the not-configured state,
 * 1 shows the expiration-date error with an unknown status, 2 hides the last-update view, 3 marks
 * the server check as failed, and any other value hides the stats progress bar. The static flags
 * loadingSubscription and loadingStats are cleared whether or not the fragment is still attached,
 * while views are touched only when it is.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.R;

public final class PlaylistUpdateRunnable implements Runnable {
    public final int action;
    public final PlaylistGeneralFragment fragment;

    public PlaylistUpdateRunnable(PlaylistGeneralFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int action = this.action;
        if (action == 0) {
            PlaylistGeneralFragment fragment = this.fragment;
            if (fragment.isAdded()) {
                fragment.showPlaylistNotConfigured();
            }
            // Reset outside the isAdded check, so the flag does not stay set after the fragment is
            // detached.
            PlaylistGeneralFragment.loadingSubscription = false;
        } else if (action == 1) {
            PlaylistGeneralFragment fragment = this.fragment;
            if (fragment.isAdded()) {
                TextView expirationDateView = fragment.expirationDateView;
                if (expirationDateView != null) {
                    expirationDateView.setText(fragment.getString(R.string.btn_erreur_lors_du_chargement_de_la_date_dexpiration));
                    fragment.expirationDateView.setVisibility(View.VISIBLE);
                }
                View remainingDaysView = fragment.remainingDaysView;
                if (remainingDaysView != null) {
                    remainingDaysView.setVisibility(View.GONE);
                }
                String statusUnknownStr = fragment.getString(R.string.ui_statut_inconnu);
                fragment.setPlaylistStatus(statusUnknownStr);
            }
            PlaylistGeneralFragment.loadingSubscription = false;
        } else if (action == 2) {
            PlaylistGeneralFragment fragment = this.fragment;
            if (fragment.isAdded()) {
                View lastUpdateView = fragment.lastUpdateView;
                if (lastUpdateView != null) {
                    lastUpdateView.setVisibility(View.GONE);
                }
            }
        } else if (action == 3) {
            PlaylistGeneralFragment fragment = this.fragment;
            if (fragment.isAdded()) {
                String errorStr = fragment.getString(R.string.text_erreur);
                fragment.setServerStatus(errorStr, "#F44336");
                fragment.serverSpeedView.setText(fragment.getString(R.string.text_na));
                fragment.authStatusView.setText(fragment.getString(R.string.text_echec));
                // The current network name is shown even on this failure path.
                String networkName = fragment.currentNetworkName();
                fragment.networkStatusView.setText(networkName);
            }
        } else {
            PlaylistGeneralFragment fragment = this.fragment;
            // Cleared before the attached check, so a detached fragment does not leave
            // loadingStats set.
            PlaylistGeneralFragment.loadingStats = false;
            if (fragment.statsProgressBar != null && fragment.isAdded()) {
                fragment.statsProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
