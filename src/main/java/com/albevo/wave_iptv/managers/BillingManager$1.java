/*
 * Reacts to the billing client's connection result for its owning BillingManager. On success it
 * leaves development mode, starts the product-details and purchases queries, and two seconds
 * later, on the main thread, checks whether SubscriptionManager holds any products, querying again
 * if not. If billing is unavailable it switches the manager into development mode; any other
 * failure is passed to SubscriptionManager as a purchase error with a localized message.
 */
package com.albevo.wave_iptv.managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.albevo.wave_iptv.R;

import java.util.List;

class BillingManager$1 implements BillingClientStateListener {
   final BillingManager billingManager;

   public BillingManager$1(BillingManager billingManager) {
      this.billingManager = billingManager;
   }

   // Retries loading the products if none were available shortly after setup
   private void runProductCheck() {
      // Reads the current LiveData value, so a null value (nothing posted yet) is treated the same
      // as an empty list.
      List products = (List)SubscriptionManager.getInstance(BillingManager.getContext(this.billingManager)).availableProducts.getValue();
      if (products == null || products.isEmpty()) {
         Log.w("BillingManager", "Aucun produit chargé après setup, nouvelle tentative...");
         this.billingManager.queryProductDetailsAsync();
      }

   }

   @Override
   public void onBillingServiceDisconnected() {
      Log.w("BillingManager", "Service billing déconnecté, nouvelle tentative de connexion");
   }

   @Override
   public void onBillingSetupFinished(BillingResult result) {
      // In the Play Billing library, 0 is the OK response code and 3 is BILLING_UNAVAILABLE, which
      // gets its own branch below.
      if (result.getResponseCode() == 0) {
         Log.i("BillingManager", "BillingClient setup terminé avec succès");
         BillingManager.setDevelopmentMode(this.billingManager, false);
         this.billingManager.queryProductDetailsAsync();
         this.billingManager.queryPurchasesAsync();
         (new Handler(Looper.getMainLooper())).postDelayed(() -> {
            this.runProductCheck();
         }, 2000L);
      } else {
         Log.e("BillingManager", "Échec setup BillingClient: " + result.getDebugMessage());
         if (result.getResponseCode() == 3) {
            Log.w("BillingManager", "Service billing indisponible - Activation du mode développement");
            BillingManager.setDevelopmentMode(this.billingManager, true);
            BillingManager.activateDevelopmentMode(this.billingManager);
         } else {
            SubscriptionManager.getInstance(BillingManager.getContext(this.billingManager)).notifyPurchaseError(BillingManager.getContext(this.billingManager).getString(R.string.error_service_facturation_indisponible));
         }
      }

   }
}
