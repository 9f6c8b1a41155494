/*
 * StateListener for the TV player's side panels. pause only logs a refusal. resume opens the
 * programme guide: it sets programGuideShown and resets the selected day to today in the
 * activity's zone. It then reloads programmes for the current channel or clears the list, and
 * shows the panel with its animation. Finally it fills the guide header, or shows the placeholder
 * when there is no channel.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import app.util.StateListener;
import app.util.ThreeTenZoneGuard;

import java.time.LocalDate;

import java.util.ArrayList;

/**
 * Callback d'accès aux panneaux latéraux de {@code VideoPlayerActivity_TV} : refus journalisé, ou
 * affichage du guide des programmes remis à aujourd'hui.
 */
public final class SidePanelCallback implements StateListener {

    public final VideoPlayerActivity_TV activity;

    public SidePanelCallback(VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }

    @Override
    public void pause() {
        Log.d("VideoPlayerActivity_TV", "Acc\u00c3\u00a8s aux panneaux lat\u00c3\u00a9raux refus\u00c3\u00a9 - utilisateur non premium");
    }

    @Override
    public void resume() {
        VideoPlayerActivity_TV a = activity;
        // Does nothing when the panel is missing or already marked shown; the flag is set before
        // any other work.
        if (a.programGuidePanel != null && !a.programGuideShown) {
            Log.d("VideoPlayerActivity_TV", "Affichage de la liste des programmes - R\u00c3\u00a9initialisation \u00c3\u00a0 aujourd'hui");

            a.programGuideShown = true;

            // Réinitialiser à aujourd'hui
            LocalDate instance = LocalDate.now(ThreeTenZoneGuard.zoneOf(a));

            a.selectedDay = instance;

            DaySelectorAdapter daySelectorAdapter = a.daySelectorAdapter;
            if (daySelectorAdapter != null) {
                daySelectorAdapter.setSelectedDate(instance);
            }

            // Mettre à jour les données si la chaîne actuelle est déjà définie
            if (a.currentChannel != null) {
                // With a current channel, both loadChannelPrograms here and updateProgramGuide
                // below run for it.
                a.loadChannelPrograms(a.currentChannel);
            } else {
                if (a.programAdapter != null) {
                    // An empty list clears programmes left over from a previous channel.
                    a.programAdapter.setPrograms(new ArrayList<>(), null);
                }
            }

            // The panel is made visible before its animation starts.
            a.programGuidePanel.setVisibility(View.VISIBLE);
            a.programGuidePanel.startAnimation(a.programGuideAnimation);

            // Mettre à jour les informations du guide si une chaîne est sélectionnée
            if (a.currentChannel != null) {
                if (a.guideChannelName != null) {
                    a.guideChannelName.setText(VideoPlayerActivity_TV.channelDisplayName(a.currentChannel));
                }
                // The logo loads only when both the view and the URL exist; on a load error Glide
                // shows ic_channels.
                if (a.guideChannelLogo != null && a.currentChannel.logoUrl != null) {
                    com.bumptech.glide.Glide.with((android.widget.ImageView) a.guideChannelLogo).load(a.currentChannel.logoUrl).error(R.drawable.ic_channels)
                            .into((android.widget.ImageView) a.guideChannelLogo);
                }

                // Uses a.selectedDay, which was just reset to today.
                a.updateProgramGuide(a.currentChannel, a.selectedDay);
            } else {
                // Aucune chaîne sélectionnée - afficher le placeholder
                if (a.guidePlaceholder != null) a.guidePlaceholder.setVisibility(View.VISIBLE);
                // With no channel, the placeholder replaces both the content and the details
                // views.
                if (a.guideContent != null) a.guideContent.setVisibility(View.GONE);
                if (a.guideDetails != null) a.guideDetails.setVisibility(View.GONE);

                // Vider l'adaptateur du guide
                if (a.programAdapter != null) {
                    a.programAdapter.setPrograms(new ArrayList<>(), null);
                }
            }
        }
    }
}
