/*
 * Reacts to the outcome of a premium access check for the favorites panel, reaching all panel
 * state through the static access* methods of the ChannelFavoritesManager it holds. A denial only
 * logs. A grant first hides the other side panels and the player controls, then shows the panel
 * along one of two paths: preloaded adapter contents are displayed at once and refreshed
 * afterwards, or a first full load runs.
 */
package com.albevo.wave_iptv;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android.view.View;
import androidx.media3.ui.PlayerView;

import com.albevo.wave_iptv.utils.PremiumManager;

import java.util.List;

class ChannelFavoritesManagerClosure3 implements PremiumManager.PremiumAccessCallback {
   final ChannelFavoritesManager manager;

   public ChannelFavoritesManagerClosure3(ChannelFavoritesManager manager) {
      this.manager = manager;
   }

   @Override
   public void onPremiumAccessDenied() {
      Log.d("ChannelFavManager", "Accès aux favoris refusé - utilisateur non premium");
   }

   @Override
   public void onPremiumAccessGranted() {
      Log.d("ChannelFavManager", "Accès aux favoris accordé - affichage du panneau");
      // Other side panels are closed before this one slides in.
      ChannelFavoritesManager.accessPlayerManagerCallback(this.manager).hideAllSidePanelsExceptFavorites();
      PlayerView playerView = ChannelFavoritesManager.accessPlayerManagerCallback(this.manager).getPlayerView();
      if (playerView != null) {
         // setUseController(false) also stops the controller from reappearing on later input while
         // the panel is open.
         playerView.hideController();
         playerView.setUseController(false);
      }

      // The fast path needs all three conditions: data already submitted, an adapter, and a
      // non-empty current list. If any fails, the full load below runs instead.
      if (ChannelFavoritesManager.accessInitialFavoritesDataSubmitted(this.manager) && ChannelFavoritesManager.accessFavoritesAdapter(this.manager) != null && !ChannelFavoritesManager.accessFavoritesAdapter(this.manager).getCurrentList().isEmpty()) {
         Log.d("ChannelFavManager", "[PERF] Affichage immédiat des favoris préchargés");
         if (ChannelFavoritesManager.accessFavoritesLoadingIndicator(this.manager) != null) {
            ChannelFavoritesManager.accessFavoritesLoadingIndicator(this.manager).setVisibility(View.GONE);
         }

         if (ChannelFavoritesManager.accessFavoritesEmptyMessage(this.manager) != null) {
            ChannelFavoritesManager.accessFavoritesEmptyMessage(this.manager).setVisibility(View.GONE);
         }

         ChannelFavoritesManager.accessFavoritesRecyclerView(this.manager).setVisibility(View.VISIBLE);
         ChannelFavoritesManager.accessFavoritesPanelLayout(this.manager).startAnimation(ChannelFavoritesManager.accessSlideInBottomFavorites(this.manager));
         ChannelFavoritesManager favoritesManager = this.manager;
         // EPG is loaded silently for the items the adapter already shows.
         List entries = ChannelFavoritesManager.accessExtractFavoriteItems(favoritesManager, ChannelFavoritesManager.accessFavoritesAdapter(favoritesManager).getCurrentList());
         ChannelFavoritesManager.accessLoadEpgForFavoriteItemsSilent(this.manager, entries);
         Handler handler = new Handler(Looper.getMainLooper());
         // Rafraîchit les éléments visibles une fois le panneau affiché
         handler.postDelayed(() -> {
            // Visibility is checked again because the panel may be closed during the 120 ms delay.
            if (ChannelFavoritesManager.accessIsFavoritesPanelVisible(this.manager)) {
               ChannelFavoritesManager.accessUpdateVisibleItemsEpgAndProgress(this.manager);
            }
         }, 120L);
         ChannelFavoritesManager.accessRefreshFavoritesInBackground(this.manager);
      } else {
         Log.d("ChannelFavManager", "[PERF] Premier chargement des favoris");
         // The slide-in animation starts right after the load request, without waiting for data.
         ChannelFavoritesManager.accessLoadFavoritesData(this.manager);
         ChannelFavoritesManager.accessFavoritesPanelLayout(this.manager).startAnimation(ChannelFavoritesManager.accessSlideInBottomFavorites(this.manager));
      }

   }
}
