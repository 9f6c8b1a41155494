/*
 * Shows Google Play Billing products in a RecyclerView as cards with a title, description, price
 * and purchase button, and reports purchase clicks to a listener. Data enters through
 * updateProducts, which swaps the list and redraws every row. onBindViewHolder passes each
 * ProductDetails to the holder's bind, which picks a lifetime, subscription or fallback layout by
 * product id. For the subscription product, findBestOffer chooses an offer by offer id and
 * displayOfferDetails decides how to render it. An OfferClickListener on the button routes back
 * into the holder, which calls onPurchaseSubscription with the product id and that offer's token;
 * the lifetime button calls onPurchaseProduct with the product id alone.
 */
package com.albevo.wave_iptv.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.albevo.wave_iptv.R;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private static final String TAG = "ProductAdapter";
    
    /**
     * Used both to inflate row layouts and, from the inner holder, to resolve string resources.
     */
    private final Context context;
    /**
     * May be null; every click path checks it before calling, so with a null listener the buttons
     * do nothing.
     */
    private final OnProductPurchaseListener listener;
    /**
     * Not final because updateProducts replaces the reference. It starts empty, so getItemCount
     * returns 0 before the first update.
     */
    private List<ProductDetails> productDetailsList;

    /**
     * One-time purchases need only a product id, while subscriptions also need the token of the
     * offer picked for the row.
     */
    public interface OnProductPurchaseListener {
        void onPurchaseProduct(String productId);
        void onPurchaseSubscription(String productId, String offerToken);
    }

    public ProductAdapter(Context context, OnProductPurchaseListener listener) {
        this.context = context;
        this.listener = listener;
        this.productDetailsList = new ArrayList<>();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the view itself; passing parent
        // still applies the root's layout params.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_subscription_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // RecyclerView supplies a position in 0..size-1 as long as the list is never changed
        // without a notify call.
        ProductDetails productDetails = productDetailsList.get(position);
        holder.bind(productDetails);
    }

    @Override
    public int getItemCount() {
        return productDetailsList.size();
    }

    /**
     * Null becomes an empty list, so getItemCount and onBindViewHolder never dereference null. A
     * non-null list is kept by reference, so later changes made by the caller show up only when a
     * notify call follows.
     */
    public void updateProducts(List<ProductDetails> newProductDetailsList) {
        this.productDetailsList = newProductDetailsList != null ? newProductDetailsList : new ArrayList<>();
        // Full refresh: every visible row is rebound, with no per-item animations.
        notifyDataSetChanged();
    }
    
    /**
     * An inner, non-static class, so holders can reach the adapter's context and listener. Holders
     * are recycled between rows, and views keep whatever the previous bind left unless the current
     * bind sets them again.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewTitle;
        private final TextView textViewDescription;
        private final TextView textViewPrice;
        private final Button buttonPurchase;

        public ProductViewHolder(View itemView) {
            super(itemView);
            
            // Views are looked up once per holder and cached in fields, so binding a recycled row
            // does no tree search.
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewDescription = itemView.findViewById(R.id.textViewDescription);
            textViewPrice = itemView.findViewById(R.id.textViewPrice);
            buttonPurchase = itemView.findViewById(R.id.buttonPurchase);
        }
        
        // Gestion du produit à vie (inapp)
        private void bindLifetimeProduct(ProductDetails productDetails) {
            textViewTitle.setText("context.getString(R.string.btn_premium_\u00e0_vie)");
            textViewDescription.setText("context.getString(R.string.btn_acc\u00e8s_permanent_\u00e0_toutes_les_fonctionnalit\u00e9s_premi)");
            
            // Prix
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                // Shows the store's formatted one-time price. If Play returns no one-time offer
                // details, the fallback string is shown instead.
                String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                textViewPrice.setText(price);
            } else {
                textViewPrice.setText(context.getString(R.string.btn_prix_non_disponible));
            }
            
            // Bouton d'achat
            buttonPurchase.setText(context.getString(R.string.btn_acheter_maintenant));
            // The lambda captures this row's productDetails. Each bind installs a new listener,
            // which replaces the one left by an earlier row.
            buttonPurchase.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onPurchaseProduct(productDetails.getProductId());
                }
            });
        }
        
        // Gestion du produit d'abonnement (wave_iptv_monthly_25)
        private void bindSubscriptionProduct(ProductDetails productDetails) {
            // Titre et description par défaut
            textViewTitle.setText(context.getString(R.string.subscription_activity_title));
            textViewDescription.setText("context.getString(R.string.btn_acc\u00e8s_\u00e0_toutes_les_fonctionnalit\u00e9s_premium_avec_di)");
            
            // Si aucune offre d'abonnement, afficher un message par défaut
            if (productDetails.getSubscriptionOfferDetails() == null || 
                productDetails.getSubscriptionOfferDetails().isEmpty()) {
                // With a missing or empty offer list the button is disabled and the method returns
                // early, so findBestOffer never iterates a null list.
                textViewPrice.setText(context.getString(R.string.btn_aucune_offre_disponible));
                buttonPurchase.setText(context.getString(R.string.btn_non_disponible));
                buttonPurchase.setEnabled(false);
                return;
            }
            
            // Rechercher l'offre la plus appropriée (priorité: essai gratuit, puis basic)
            ProductDetails.SubscriptionOfferDetails bestOffer = findBestOffer(productDetails);
            
            // bestOffer is null when offers exist but none has one of the four ids findBestOffer
            // recognises.
            if (bestOffer != null) {
                displayOfferDetails(bestOffer, productDetails);
            } else {
                // Aucune offre valide trouvée
                textViewPrice.setText(context.getString(R.string.btn_prix_non_disponible));
                buttonPurchase.setText(context.getString(R.string.btn_non_disponible));
                buttonPurchase.setEnabled(false);
            }
        }
        
        // Gestion des autres produits
        private void bindUnknownProduct(ProductDetails productDetails) {
            // Uses the store's title and description as given. The button is disabled because this
            // list has no purchase path for unknown products.
            textViewTitle.setText(productDetails.getTitle());
            textViewDescription.setText(productDetails.getDescription());
            textViewPrice.setText(context.getString(R.string.btn_prix_inconnu));
            buttonPurchase.setText(context.getString(R.string.btn_non_disponible));
            buttonPurchase.setEnabled(false);
        }

        /**
         * Recherche l'offre d'abonnement la plus appropriée
         * Priorité: essai gratuit > basic (pricing phase)
         */
        private ProductDetails.SubscriptionOfferDetails findBestOffer(ProductDetails productDetails) {
            // Keeping two separate slots lets a free-trial offer win whatever its place in the
            // list. Example: offers [wave-iptv-monthly-basic, free-3-days] fill both slots and the
            // trial is returned. Offers with other ids are ignored.
            ProductDetails.SubscriptionOfferDetails lastFreeTrialOffer = null;
            ProductDetails.SubscriptionOfferDetails lastBasicOffer = null;
            // Parcourir toutes les offres disponibles
            for (ProductDetails.SubscriptionOfferDetails offer : productDetails.getSubscriptionOfferDetails()) {
                // Base plans can have a null offer id. Calling equals on the string literal
                // handles null without throwing.
                String offerId = offer.getOfferId();
                // Priorité 1: Offre d'essai gratuit (on prend la dernière trouvée)
                if ("1-week-free".equals(offerId) || "free-3-days".equals(offerId)) {
                    lastFreeTrialOffer = offer;
                } 
                // Priorité 2: Offre pricing phase (on prend la dernière trouvée)
                else if ("wave-iptv-monthly-basic".equals(offerId) || "wave-iptv-yearly-basic".equals(offerId)) {
                    lastBasicOffer = offer;
                }
            }
            // Retourner l'offre d'essai si trouvée, sinon l'offre basic (éventuellement null)
            return lastFreeTrialOffer == null ? lastBasicOffer : lastFreeTrialOffer;
        }

        /**
         * Affiche les détails de l'offre sélectionnée
         */
        private void displayOfferDetails(ProductDetails.SubscriptionOfferDetails offer, ProductDetails productDetails) {
            // The labels passed below are fixed per offer id, so the trial length and plan name
            // shown come from this mapping, not from the offer's pricing phases.
            String offerId = offer.getOfferId();
            
            if ("1-week-free".equals(offerId)) {
                displayFreeTrialOffer(offer, productDetails, "7 jours gratuits", "Annuel");
            } else if ("free-3-days".equals(offerId)) {
                displayFreeTrialOffer(offer, productDetails, "3 jours gratuits", "Mensuel");
            } else if ("wave-iptv-monthly-basic".equals(offerId)) {
                displayBasicOffer(offer, productDetails, "Premium Mensuel");
            } else if ("wave-iptv-yearly-basic".equals(offerId)) {
                displayBasicOffer(offer, productDetails, "Premium Annuel");
            } else {
                // Offre générique
                displayGenericOffer(offer, productDetails);
            }
        }

        /**
         * Affiche une offre d'essai gratuit
         */
        private void displayFreeTrialOffer(ProductDetails.SubscriptionOfferDetails offer, ProductDetails productDetails, 
                                         String trialText, String planText) {
            // For 1-week-free this gives "Annuel - 7 jours gratuits".
            textViewTitle.setText(planText + " - " + trialText);
            
            if (offer.getPricingPhases() != null && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                // Chercher la première phase avec un prix (pas gratuite)
                ProductDetails.PricingPhase paidPhase = null;
                // Phases are scanned in order, and the first whose formatted price is neither of
                // the two free spellings is taken as the paid phase. Example: ["Free" P1W, "9,99
                // €" P1Y] gives btn_gratuit_puis + "9,99 €/an".
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    String price = phase.getFormattedPrice();
                    if (!price.equals("0,00 €") && !price.equals("Free")) {
                        paidPhase = phase;
                        break;
                    }
                }
                
                // paidPhase stays null when every phase matched one of the exact free strings.
                if (paidPhase != null) {
                    String price = paidPhase.getFormattedPrice();
                    String recurrence = getRecurrenceText(paidPhase);
                    textViewPrice.setText(context.getString(R.string.btn_gratuit_puis) + price + "/" + recurrence);
                } else {
                    textViewPrice.setText(context.getString(R.string.text_gratuit_puis_prix_normal));
                }
            } else {
                textViewPrice.setText(context.getString(R.string.text_gratuit_puis_prix_normal));
            }
            
            buttonPurchase.setText(context.getString(R.string.btn_commencer_lessai));
            // Type 1 makes OfferClickListener.onClick go through purchaseFreeTrialOffer.
            buttonPurchase.setOnClickListener(new OfferClickListener(this, productDetails, offer, 1));
        }

        /**
         * Affiche une offre basic
         */
        private void displayBasicOffer(ProductDetails.SubscriptionOfferDetails offer, ProductDetails productDetails, String title) {
            textViewTitle.setText(title);
            
            if (offer.getPricingPhases() != null && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                // The first pricing phase gives both the price and the period. Example: "4,99 €"
                // with P1M gives "4,99 €/mois".
                ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                String price = phase.getFormattedPrice();
                String recurrence = getRecurrenceText(phase);
                textViewPrice.setText(price + "/" + recurrence);
            } else {
                textViewPrice.setText(context.getString(R.string.btn_prix_non_disponible));
            }
            
            buttonPurchase.setText(context.getString(R.string.btn_sabonner));
            // Type 2 makes onClick go through purchaseBasicOffer.
            buttonPurchase.setOnClickListener(new OfferClickListener(this, productDetails, offer, 2));
        }

        /**
         * Affiche une offre générique
         */
        private void displayGenericOffer(ProductDetails.SubscriptionOfferDetails offer, ProductDetails productDetails) {
            textViewTitle.setText(context.getString(R.string.subscription_activity_title));
            
            if (offer.getPricingPhases() != null && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                // Same first-phase rule as displayBasicOffer, under the generic subscription
                // title.
                ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                String price = phase.getFormattedPrice();
                String recurrence = getRecurrenceText(phase);
                textViewPrice.setText(price + "/" + recurrence);
            } else {
                textViewPrice.setText(context.getString(R.string.btn_prix_non_disponible));
            }
            
            buttonPurchase.setText(context.getString(R.string.btn_sabonner));
            // Type 0 falls into the default branch of onClick, as any other unrecognised value
            // would.
            buttonPurchase.setOnClickListener(new OfferClickListener(this, productDetails, offer, 0));
        }

        /**
         * Retourne la récurrence lisible selon le billingPeriod
         */
        private String getRecurrenceText(ProductDetails.PricingPhase phase) {
            // The billing period is an ISO 8601 duration, and only single-unit month, year and
            // week are matched. "P3M" or "P6M" gives "période".
            String billingPeriod = phase.getBillingPeriod();
            if ("P1M".equals(billingPeriod)) {
                return "mois";
            } else if ("P1Y".equals(billingPeriod)) {
                return "an";
            } else if ("P1W".equals(billingPeriod)) {
                return "semaine";
            } else {
                return "période";
            }
        }

        // Listener pour les clics sur les offres
        private static class OfferClickListener implements View.OnClickListener {
            /**
             * A static nested class cannot use an implicit outer instance, so it holds the holder
             * explicitly.
             */
            private final ProductViewHolder holder;
            private final ProductDetails productDetails;
            /**
             * The offer chosen at bind time, so a click buys exactly the offer the row displayed.
             */
            private final ProductDetails.SubscriptionOfferDetails offer;
            /**
             * The type is fixed when the listener is created, in the display method that built the
             * row.
             */
            private final int offerType; // 0=generic, 1=freeTrial, 2=basic
            
            OfferClickListener(ProductViewHolder holder, ProductDetails productDetails, 
                             ProductDetails.SubscriptionOfferDetails offer, int offerType) {
                this.holder = holder;
                this.productDetails = productDetails;
                this.offer = offer;
                this.offerType = offerType;
            }
            
            @Override
            public void onClick(View view) {
                // All three paths end in the same onPurchaseSubscription call. The type only
                // selects which handler runs.
                switch (offerType) {
                    case 1:
                        purchaseFreeTrialOffer(holder, productDetails, offer, view);
                        break;
                    case 2:
                        purchaseBasicOffer(holder, productDetails, offer, view);
                        break;
                    default:
                        purchaseGenericOffer(holder, productDetails, offer, view);
                        break;
                }
            }
        }

        // Méthodes statiques appelées par OfferClickListener
        public static void purchaseFreeTrialOffer(ProductViewHolder holder, ProductDetails productDetails, 
                                         ProductDetails.SubscriptionOfferDetails offer, View view) {
            // Static entry points take the holder as an argument because OfferClickListener has no
            // outer instance to call through.
            holder.handleFreeTrialOfferClick(productDetails, offer, view);
        }
        
        public static void purchaseBasicOffer(ProductViewHolder holder, ProductDetails productDetails, 
                                     ProductDetails.SubscriptionOfferDetails offer, View view) {
            // Forwards to the holder's basic-offer handler.
            holder.handleBasicOfferClick(productDetails, offer, view);
        }
        
        public static void purchaseGenericOffer(ProductViewHolder holder, ProductDetails productDetails, 
                                       ProductDetails.SubscriptionOfferDetails offer, View view) {
            // Forwards to the holder's generic-offer handler.
            holder.handleGenericOfferClick(productDetails, offer, view);
        }

        // Gestionnaires de clic privés
        private void handleFreeTrialOfferClick(ProductDetails productDetails, 
                                             ProductDetails.SubscriptionOfferDetails offer, View view) {
            if (listener != null) {
                // Passes the product id with the offer token captured at bind time; the billing
                // flow needs that token to start this offer.
                listener.onPurchaseSubscription(productDetails.getProductId(), offer.getOfferToken());
            }
        }

        private void handleBasicOfferClick(ProductDetails productDetails, 
                                         ProductDetails.SubscriptionOfferDetails offer, View view) {
            if (listener != null) {
                // Same callback and arguments as the free-trial handler.
                listener.onPurchaseSubscription(productDetails.getProductId(), offer.getOfferToken());
            }
        }

        private void handleGenericOfferClick(ProductDetails productDetails, 
                                           ProductDetails.SubscriptionOfferDetails offer, View view) {
            if (listener != null) {
                // Same callback and arguments as the other two handlers.
                listener.onPurchaseSubscription(productDetails.getProductId(), offer.getOfferToken());
            }
        }
        
        // Associe le produit à la vue selon son identifiant
        public void bind(ProductDetails productDetails) {
            // Dispatch uses an exact, case-sensitive match on the product id. Any other id,
            // including null, goes to bindUnknownProduct.
            String productId = productDetails.getProductId();
            
            // Utilisez des méthodes spécifiques selon le type de produit
            if ("wave_iptv_lifetime_premium".equals(productId)) {
                bindLifetimeProduct(productDetails);
            } else if ("wave_iptv_monthly_25".equals(productId)) {
                bindSubscriptionProduct(productDetails);
            } else {
                // Pour tout autre produit inconnu
                bindUnknownProduct(productDetails);
            }
        }
    }
}
