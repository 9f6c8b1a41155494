/*
 * Serves two player actions through the StateListener interface, picked by kind. pause() only logs
 * a refusal message, while resume() carries out the action. Kind 0 toggles the channel favourites
 * panel: it hides the panel when visible, and otherwise shows a paywall dialog. Any other kind
 * shows the program information panel with an animation.
 */
package app.epg;

import android.content.Context;
import android.util.Log;
import android.view.View;

import favorites.FavoriteCallback;
import app.util.AppUtils;
import app.util.StateListener;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class VideoPlayerActionCallback implements StateListener {

    /**
     * 0 selects the favourites action, and any other value selects the program-information action.
     */
    public final int kind;
    public final VideoPlayerActivity_TV activity;

    public VideoPlayerActionCallback(VideoPlayerActivity_TV activity2, int kind2) {
        this.kind = kind2;
        this.activity = activity2;
    }

    @Override
    public final void pause() {
        switch (this.kind) {
            case 0:
                Log.d("VideoPlayerActivity_TV", "AccÃ¨s aux favoris refusÃ© depuis le bouton - utilisateur non premium");
                return;
            default:
                Log.d("VideoPlayerActivity_TV", "AccÃ¨s aux panneaux latÃ©raux refusÃ© - utilisateur non premium");
                return;
        }
    }

    @Override
    public final void resume() {
        switch (this.kind) {
            case 0:
                FavoritesPanelManager channelFavoritesManager = this.activity.channelFavoritesManager;
                if (channelFavoritesManager != null) {
                    // When the panel is visible it is hidden. Otherwise a paywall dialog titled
                    // with the favourites string opens, with a FavoriteCallback of kind 14 as its
                    // callback.
                    boolean panelVisible = channelFavoritesManager.panelVisible;
                    if (panelVisible) {
                        channelFavoritesManager.hide();
                        return;
                    }
                    if (!panelVisible) {
                        android.app.Activity activity2 = channelFavoritesManager.activity;
                        AppUtils.showPaywallDialog(activity2, activity2.getString(R.string.favoris), new FavoriteCallback(channelFavoritesManager, 14));
                        return;
                    }
                    return;
                }
                // A missing favourites manager is only logged, and nothing is shown.
                Log.e("VideoPlayerActivity_TV", "btnFavorites cliquÃ©, mais channelFavoritesManager est null !");
                return;
            default:
                VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
                // Returning when the panel is missing or already visible keeps a repeated call
                // from restarting the animation.
                if (videoPlayerActivity_TV.programInfoPanel == null || videoPlayerActivity_TV.programInfoVisible) {
                    return;
                }
                Log.d("VideoPlayerActivity_TV", videoPlayerActivity_TV.getString(R.string.log_affichage_des_informations_du_programme));
                ChaineTVEntity chaineTVEntity = videoPlayerActivity_TV.currentChannel;
                // With no current channel, the panel is shown without refreshing its contents.
                if (chaineTVEntity != null) {
                    // If the program info fails to update, the error is logged and the panel is
                    // not shown, so it never displays content from an earlier channel.
                    try {
                        videoPlayerActivity_TV.updateProgramInfo(chaineTVEntity);
                    } catch (Exception e) {
                        Log.e("VideoPlayerActivity_TV", "Echec de la mise a jour des informations du programme", e);
                        return;
                    }
                }
                // The panel is made visible before its animation starts, and the visible flag is
                // set last.
                videoPlayerActivity_TV.programInfoPanel.setVisibility(View.VISIBLE);
                videoPlayerActivity_TV.programInfoPanel.startAnimation(videoPlayerActivity_TV.programInfoAnimation);
                videoPlayerActivity_TV.programInfoVisible = true;
                return;
        }
    }

}
