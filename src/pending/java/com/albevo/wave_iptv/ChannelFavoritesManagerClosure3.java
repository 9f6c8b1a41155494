package com.albevo.wave_iptv;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.ui.PlayerView;

import com.albevo.wave_iptv.utils.PremiumManager;

import java.util.List;

/**
 * Runs after the premium check for opening the favorites panel; denial only logs and leaves the
 * panel closed.
 */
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
      this.manager.getPlayerManagerCallback().hideAllSidePanelsExceptFavorites();
      PlayerView playerView = this.manager.getPlayerManagerCallback().getPlayerView();
      if (playerView != null) {
         // The controller is hidden and disabled so it does not overlay the favorites panel or
         // take remote-control focus.
         playerView.hideController();
         playerView.setUseController(false);
      }

      // Preloaded favorites are shown at once; otherwise a full first load runs and the panel
      // slides in while it loads.
      if (this.manager.isInitialDataSubmitted && this.manager.getFavoritesAdapter() != null && !this.manager.getFavoritesAdapter().getCurrentList().isEmpty()) {
         Log.d("ChannelFavManager", "[PERF] Affichage immédiat des favoris préchargés");
         if (this.manager.getFavoritesLoadingIndicator() != null) {
            // 8 is View.GONE and 0 below is View.VISIBLE.
            this.manager.getFavoritesLoadingIndicator().setVisibility(8);
         }

         if (this.manager.getFavoritesEmptyMessage() != null) {
            this.manager.getFavoritesEmptyMessage().setVisibility(8);
         }

         this.manager.getFavoritesRecyclerView().setVisibility(0);
         this.manager.getFavoritesPanelLayout().startAnimation(this.manager.getSlideInBottomFavorites());
         ChannelFavoritesManager favoritesManager = this.manager;
         List entries = favoritesManager.toChannelEntries(favoritesManager.getFavoritesAdapter().getCurrentList());
         this.manager.invokeLoadEpgSilent(entries);
         Handler handler = new Handler(Looper.getMainLooper());
         // Rafraîchit les éléments visibles une fois le panneau affiché
         handler.postDelayed(() -> {
            if (this.manager.isFavoritesPanelShowing()) {
               this.manager.invokeUpdateVisibleItems();
            }
         }, 120L);
         this.manager.invokeRefreshInBackground();
      } else {
         Log.d("ChannelFavManager", "[PERF] Premier chargement des favoris");
         this.manager.invokeLoadFavoritesData();
         this.manager.getFavoritesPanelLayout().startAnimation(this.manager.getSlideInBottomFavorites());
      }

   }
}
