/*
 * Owns one Play BillingClient for the whole app and forwards every billing result to
 * SubscriptionManager. Product queries fill SubscriptionManager's product list, purchase queries
 * and purchase updates pass each purchased item to it and then acknowledge it, and acknowledgement
 * results are reported back with the purchase token. Every query returns early unless isReady,
 * which is false while development mode is set. Development mode is switched through the static
 * accessors, and activateDevelopmentMode empties the product list and reports an error to
 * SubscriptionManager.
 */
package com.albevo.wave_iptv.managers;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.R;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Play billing connection: loads the premium products, hands purchases to SubscriptionManager
 * and acknowledges them. Premium is only ever granted by SubscriptionManager from a purchase that
 * the store returns; when the store can't be reached (development mode) no purchase exists and
 * the user stays unpaid.
 */
public final class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    static final String PRODUCT_MONTHLY = "wave_iptv_monthly_25";
    static final String PRODUCT_LIFETIME = "wave_iptv_lifetime_premium";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile BillingManager INSTANCE;

    private final Context context;
    private final BillingClient billingClient;
    private volatile boolean developmentMode;

    private BillingManager(Context context) {
        // The singleton outlives any screen, so it keeps the application context when one exists.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.billingClient = BillingClient.newBuilder(this.context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        this.billingClient.startConnection(new BillingManager$1(this));
    }

    /**
     * Only the first caller's context is used; later calls return the same instance regardless of
     * the context passed.
     */
    public static BillingManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BillingManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Static accessors let other code in the package read the context and set the flag without
     * public instance methods.
     */
    static Context getContext(BillingManager manager) {
        return manager.context;
    }

    static void setDevelopmentMode(BillingManager manager, boolean enabled) {
        manager.developmentMode = enabled;
    }

    /**
     * The store is unavailable: no products can be offered and no purchase can be verified, so
     * the product list is emptied and the user is told. Nothing here grants premium.
     */
    static void activateDevelopmentMode(BillingManager manager) {
        Log.w(TAG, "Mode développement: aucun produit ni achat disponible");
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(manager.context);
        subscriptionManager.setAvailableProducts(new ArrayList<>());
        subscriptionManager.notifyPurchaseError(manager.context.getString(R.string.error_service_facturation_indisponible));
    }

    public boolean isDevelopmentMode() {
        return developmentMode;
    }

    public boolean isReady() {
        // Development mode makes this false even when the client itself is connected.
        return !developmentMode && billingClient.isReady();
    }

    public void queryProductDetailsAsync() {
        if (!isReady()) {
            return;
        }
        // The subscription query replaces the product list and the one-time product query appends
        // to it.
        queryProducts(BillingClient.ProductType.SUBS, PRODUCT_MONTHLY, true);
        queryProducts(BillingClient.ProductType.INAPP, PRODUCT_LIFETIME, false);
    }

    private void queryProducts(String type, String productId, boolean replace) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(type).build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Produits " + type + " indisponibles: " + result.getDebugMessage());
                return;
            }
            // A null result is treated as empty, so a replacing query with no details clears the
            // list.
            List<ProductDetails> list = details != null ? details : new ArrayList<>();
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context);
            if (replace) {
                subscriptionManager.setAvailableProducts(list);
            } else {
                subscriptionManager.addAvailableProducts(list);
            }
        });
    }

    public void queryPurchasesAsync() {
        if (!isReady()) {
            return;
        }
        // Subscriptions and one-time products are queried separately, each with its own callback.
        for (String type : new String[]{BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP}) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                    (result, purchases) -> {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                            return;
                        }
                        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context);
                        for (Purchase purchase : purchases) {
                            // Pending or other states are skipped here; only purchased items are
                            // processed and acknowledged.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                subscriptionManager.processExistingPurchase(purchase);
                                acknowledgeIfNeeded(purchase);
                            }
                        }
                    });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context);
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // A completed purchase is processed before acknowledgement is started, and a
                    // pending one is only reported by token.
                    subscriptionManager.processNewPurchase(purchase);
                    acknowledgeIfNeeded(purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    subscriptionManager.notifyPurchasePending(purchase.getPurchaseToken());
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already owned item is recovered by querying existing purchases, which processes
            // it as an existing purchase; a user cancel is silent and any other code reports an
            // error.
            queryPurchasesAsync();
        } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
            subscriptionManager.notifyPurchaseError(result.getDebugMessage());
        }
    }

    private void acknowledgeIfNeeded(Purchase purchase) {
        // Already acknowledged purchases are skipped, so processing an owned purchase again sends
        // no second acknowledgement.
        if (purchase.isAcknowledged()) {
            return;
        }
        // The token is kept so both the success and failure callbacks report which purchase they
        // concern.
        String token = purchase.getPurchaseToken();
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), result -> {
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                subscriptionManager.confirmPurchaseAcknowledged(token);
            } else {
                subscriptionManager.notifyAcknowledgementError(token, result.getDebugMessage());
            }
        });
    }
}
