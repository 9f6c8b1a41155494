/*
 * Shows playlist dates and subscription state on a PlaylistGeneralFragment, with kind picking one
 * of two jobs and the long field changing meaning with it. Kind 0 reads the playlist by id from
 * the database and formats its last update date. It then posts a UiTask through the fragment's
 * uiHandler, or a PlaylistUpdateRunnable when no date exists. Any other kind treats the long as a
 * day difference, fills the expiry, remaining-days and status views, and then clears the static
 * loadingSubscription flag.
 */
package app.epg;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Met à jour la date de mise à jour et l'état d'expiration de la playlist.
 */
public final class ExpiryTextUpdater implements Runnable {
    public final int kind;
    public final PlaylistGeneralFragment fragment;
    public final long daysLeft;

    public ExpiryTextUpdater(PlaylistGeneralFragment fragment, long daysLeft, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.daysLeft = daysLeft;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlaylistGeneralFragment fragment = this.fragment;
                // For kind 0 the long field holds the playlist id, not a day count.
                PlaylistEntity playlist = fragment.appDatabase.playlistDao().getById(this.daysLeft);
                if (playlist != null && playlist.getLastUpdateDate() != null) {
                    Date date = playlist.getLastUpdateDate();
                    // Uses a medium date with a short time in the default locale. The formatted
                    // text reaches the views through uiHandler rather than being set here.
                    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
                    final String formatted = formatter.format(date);
                    fragment.uiHandler.post(new UiTask(fragment, formatted, 27));
                } else {
                    fragment.uiHandler.post(new PlaylistUpdateRunnable(fragment, 2));
                }
                break;
            default:
                PlaylistGeneralFragment fragment_2 = this.fragment;
                if (!fragment_2.isAdded()) {
                    // The static flag is cleared on this early exit as well as after the update,
                    // so both paths end the load.
                    PlaylistGeneralFragment.loadingSubscription = false;
                    break;
                } else {
                    long diff = this.daysLeft;
                    String expiryText;

                    // For example, 5 gives "5 " plus the days-remaining string, 0 gives the
                    // expires-today string, and -3 gives the expired string.
                    if (diff > 0) {
                        expiryText = diff + " " + fragment_2.getString(R.string.ui_jours_restants);
                    } else if (diff == 0) {
                        expiryText = fragment_2.getString(R.string.ui_expire_aujourd_hui);
                    } else {
                        expiryText = fragment_2.getString(R.string.ui_expire);
                    }

                    // The expiry date line needs both the view and the static expirationText; if
                    // either is null, that view keeps its current state.
                    if (fragment_2.expirationDateView != null && PlaylistGeneralFragment.expirationText != null) {
                        fragment_2.expirationDateView.setText(fragment_2.getString(R.string.ui_date_dexpiration_playlist) + " " + PlaylistGeneralFragment.expirationText);
                        fragment_2.expirationDateView.setVisibility(View.VISIBLE);
                    }

                    if (fragment_2.remainingDaysView != null) {
                        fragment_2.remainingDaysView.setText(expiryText);
                        fragment_2.remainingDaysView.setVisibility(View.VISIBLE);

                        // Colour bands are red for zero or below, orange for 1 to 7, and the theme
                        // accent above 7. For example, 7 is orange and 8 uses the accent.
                        if (diff <= 0) {
                            fragment_2.remainingDaysView.setTextColor(ContextCompat.getColor(fragment_2.requireContext(), android.R.color.holo_red_dark));
                        } else if (diff <= 7) {
                            fragment_2.remainingDaysView.setTextColor(ContextCompat.getColor(fragment_2.requireContext(), android.R.color.holo_orange_dark));
                        } else {
                            fragment_2.remainingDaysView.setTextColor(fragment_2.getThemeColor(R.color.Settings_accent_color));
                        }
                    }

                    String statusText;
                    // Zero counts as expired for the status even though its text reads as expiring
                    // today.
                    if (diff > 0) {
                        statusText = fragment_2.getString(R.string.ui_playlist_active);
                    } else {
                        statusText = fragment_2.getString(R.string.ui_playlist_expiree);
                    }
                    fragment_2.setPlaylistStatus(statusText);

                    PlaylistGeneralFragment.loadingSubscription = false;
                }
                break;
        }
    }
}
