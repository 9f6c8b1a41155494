/*
 * Feeds a RecyclerView with subscription plan cards. Each SubscriptionPlan is bound to a card
 * whose badge, price, stroke, alpha and clickability depend on whether it is the current plan, is
 * still loading or is a best offer. Loading is detected from the price text. A wasLoading flag
 * stored on the plan survives between binds, so a later bind can spot the switch from loading to
 * loaded and play fade and scale animations. The pulsing animator started on entering loading is
 * kept as a tag on the card so that transition can cancel it. Clicks on selectable cards go to an
 * optional OnPlanClickListener.
 */
package com.albevo.wave_iptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.albevo.wave_iptv.R;

import java.util.List;

public class SubscriptionPlansAdapter extends RecyclerView.Adapter<SubscriptionPlansAdapter.PlanViewHolder> {
    
    /**
     * Kept by reference, not copied, so the caller's list and this adapter share one instance
     * until updatePlans replaces it.
     */
    private List<SubscriptionPlan> plans;
    /**
     * Used to inflate rows and to resolve every string, color and drawable in bind, so it must
     * outlive the adapter's use.
     */
    private Context context;
    
    public interface OnPlanClickListener {
        void onPlanClick(SubscriptionPlan plan);
    }
    
    /**
     * May stay null; onPlanClicked checks it before forwarding, so clicks are silently dropped
     * until a listener is set.
     */
    private OnPlanClickListener listener;
    
    /**
     * Holds the display values for one card; after construction only the current-plan flag, offer
     * token, comparative price and wasLoading can change.
     */
    public static class SubscriptionPlan {
        private String planId;
        private String title;
        private String subtitle;
        private String price;
        private String comparativePrice;
        private String buttonText;
        private boolean isBestOffer;
        private boolean isRecommended;
        private boolean isCurrentPlan;
        private String offerToken;
        /**
         * Written by bind: set to true on the first bind that sees a loading price and reset after
         * the loaded animation runs, so the transition is only detected when the same instance is
         * rebound.
         */
        public boolean wasLoading = false; // Pour suivre l'état de chargement
        
        public SubscriptionPlan(String planId, String title, String subtitle, 
                              String price, String buttonText, boolean isBestOffer) {
            this.planId = planId;
            this.title = title;
            this.subtitle = subtitle;
            this.price = price;
            this.buttonText = buttonText;
            this.isBestOffer = isBestOffer;
            // Recommended always mirrors the best-offer flag, because no setter changes it
            // afterwards.
            this.isRecommended = isBestOffer;
        }
        
        // Getters
        public String getPlanId() { return planId; }
        public String getTitle() { return title; }
        public String getSubtitle() { return subtitle; }
        public String getPrice() { return price; }
        public String getButtonText() { return buttonText; }
        public boolean isBestOffer() { return isBestOffer; }
        public boolean isRecommended() { return isRecommended; }
        public boolean isCurrentPlan() { return isCurrentPlan; }
        public String getOfferToken() { return offerToken; }
        public String getComparativePrice() { return comparativePrice; }
        /**
         * Loading is inferred from placeholder text in the price, e.g. "Loading..." gives true, a
         * real amount gives false, and a null price gives false.
         */
        public boolean isLoading() { 
            return price != null && (price.contains("Chargement") || price.contains("Loading")); 
        }
        
        // Setters
        public void setCurrentPlan(boolean currentPlan) { isCurrentPlan = currentPlan; }
        public void setOfferToken(String offerToken) { this.offerToken = offerToken; }
        public void setComparativePrice(String comparativePrice) { this.comparativePrice = comparativePrice; }
    }
    
    public class PlanViewHolder extends RecyclerView.ViewHolder {
        private MaterialCardView cardPlan;
        private TextView textViewBestOffer;
        private TextView textViewPlanLabel;
        private TextView textViewPlanTitle;
        private TextView textViewPlanSubtitle;
        private TextView textViewPrice;
        private TextView textViewComparativePrice;
        
        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);
            
            cardPlan = itemView.findViewById(R.id.cardSubscriptionPlan);
            textViewBestOffer = itemView.findViewById(R.id.textViewBestOffer);
            textViewPlanLabel = itemView.findViewById(R.id.textViewPlanLabel);
            textViewPlanTitle = itemView.findViewById(R.id.textViewPlanTitle);
            textViewPlanSubtitle = itemView.findViewById(R.id.textViewPlanSubtitle);
            textViewPrice = itemView.findViewById(R.id.textViewPrice);
            textViewComparativePrice = itemView.findViewById(R.id.textViewComparativePrice);
        }
        
        public void bind(SubscriptionPlan plan) {
            boolean wasLoading = plan.wasLoading;
            boolean isNowLoading = plan.isLoading();
            boolean transitioningToLoaded = wasLoading && !isNowLoading;
            
            // Set plan-specific labels
            String planLabel = getPlanLabel(plan);
            // An empty label, which getPlanLabel returns for most plans, hides the label view
            // instead of leaving blank space.
            if (planLabel.isEmpty()) {
                textViewPlanLabel.setVisibility(View.GONE);
            } else {
                textViewPlanLabel.setText(planLabel);
                textViewPlanLabel.setVisibility(View.VISIBLE);
            }

            // Configure visibility of elements
            if (plan.isCurrentPlan()) {
                // Plan actuel - carte estompée, ni cliquable ni focusable
                cardPlan.setAlpha(0.6f);
                // The owned plan cannot be clicked or focused, and its click listener is also
                // cleared further down.
                cardPlan.setClickable(false);
                cardPlan.setFocusable(false);

                // The best-offer badge is reused as an ownership notice with a neutral background,
                // and both prices are hidden.
                textViewBestOffer.setText(context.getString(R.string.ui_vous_possedez_cette_offre));
                textViewBestOffer.setVisibility(View.VISIBLE);
                textViewBestOffer.setBackgroundColor(context.getColor(R.color.text_secondary));
                textViewPrice.setVisibility(View.GONE);
                textViewComparativePrice.setVisibility(View.GONE);
            } else if (isNowLoading) {
                // État de chargement avec animations
                if (!plan.wasLoading) {
                    // Première fois qu'on entre en loading - animer l'apparition
                    animateToLoadingState();
                    // Setting the flag here sends later loading binds to the branch that keeps
                    // alpha at 0.8 instead of starting another pulse.
                    plan.wasLoading = true;
                } else {
                    // Déjà en loading, maintenir l'état
                    cardPlan.setAlpha(0.8f);
                }
                // Loading cards stay inert until a real price arrives, which matches the click
                // listener being removed below.
                cardPlan.setClickable(false);
                cardPlan.setFocusable(false);
                textViewBestOffer.setVisibility(View.GONE);
                
                // Style de carte neutre pendant le loading
                cardPlan.setBackground(context.getDrawable(R.drawable.selector_subscription_card));
                // Loading cards get the neutral background with a thin stroke of 1, whatever their
                // best-offer status.
                cardPlan.setStrokeColor(context.getColor(R.color.halo_light));
                cardPlan.setStrokeWidth(1);
            } else {
                // Plan normal - gérer la transition loading -> loaded
                if (transitioningToLoaded) {
                    // Transition du loading vers l'état chargé
                    animateLoadingToLoaded();
                    // Cleared right after the animation starts, so the next bind of a loaded plan
                    // takes neither transition nor reset path and keeps the animated alpha.
                    plan.wasLoading = false;
                } else if (!plan.wasLoading) {
                    // Jamais été en loading, état normal
                    cardPlan.setAlpha(1.0f);
                }
                // Restores interactivity, which the loading or current branch may have turned off
                // on this recycled view.
                cardPlan.setClickable(true);
                cardPlan.setFocusable(true);
                textViewPrice.setVisibility(View.VISIBLE);
                
                // Best offers get the premium background and accent stroke, other plans the
                // neutral one; both use a stroke width of 2.
                if (plan.isBestOffer()) {
                    textViewBestOffer.setVisibility(View.VISIBLE);
                    textViewBestOffer.setText(context.getString(R.string.ui_meilleure_offre));
                    textViewBestOffer.setBackgroundResource(R.drawable.badge_best_offer_background);
                    
                    // Style premium pour les meilleures offres
                    cardPlan.setBackground(context.getDrawable(R.drawable.selector_subscription_card_premium));
                    cardPlan.setStrokeColor(context.getColor(R.color.accent_color));
                    cardPlan.setStrokeWidth(2);
                } else {
                    textViewBestOffer.setVisibility(View.GONE);
                    
                    // Style normal
                    cardPlan.setBackground(context.getDrawable(R.drawable.selector_subscription_card));
                    cardPlan.setStrokeColor(context.getColor(R.color.halo_light));
                    cardPlan.setStrokeWidth(2);
                }
            }
            
            // Set text content with animations if needed
            textViewPlanTitle.setText(plan.getTitle());
            // Title and subtitle are set on every bind whatever the state, because holders are
            // recycled across plans.
            textViewPlanSubtitle.setText(plan.getSubtitle());
            
            // Animer les changements de texte si on vient de finir de charger
            if (transitioningToLoaded) {
                // Animer le changement de prix en fondu
                animateTextChange(textViewPrice, plan.getPrice());
            } else {
                // Without a transition the price is set at once, including placeholder text while
                // loading.
                textViewPrice.setText(plan.getPrice());
            }
            
            // Handle comparative/strikethrough price
            if (plan.getComparativePrice() != null && !plan.getComparativePrice().isEmpty()) {
                // Animer le changement de prix comparatif aussi
                if (transitioningToLoaded) {
                    // Uses the same fade as the main price so both change together after loading
                    // ends.
                    animateTextChange(textViewComparativePrice, plan.getComparativePrice());
                } else {
                    textViewComparativePrice.setText(plan.getComparativePrice());
                }
                textViewComparativePrice.setVisibility(View.VISIBLE);
            } else {
                // Both null and empty comparative prices hide the view.
                textViewComparativePrice.setVisibility(View.GONE);
            }
            
            // Configuration du click - pas de click pour le plan actuel ou en chargement
            if (!plan.isCurrentPlan() && !plan.isLoading()) {
                // Configure click listeners
                cardPlan.setOnClickListener(v -> onPlanClicked(plan));
            } else {
                // Remove click listener for current or loading plan
                cardPlan.setOnClickListener(null);
            }

            // Configure focus behavior
            cardPlan.setOnFocusChangeListener((v, hasFocus) -> {
                // Focus lifts the card to elevation 12, scales it by 2% and sets stroke 3. Losing
                // focus sets elevation 6, scale 1 and stroke 2 for every card.
                if (hasFocus) {
                    cardPlan.setCardElevation(12f);
                    cardPlan.setScaleX(1.02f);
                    cardPlan.setScaleY(1.02f);
                    if (plan.isBestOffer()) {
                        cardPlan.setStrokeWidth(3);
                    } else {
                        cardPlan.setStrokeWidth(3);
                    }
                } else {
                    cardPlan.setCardElevation(6f);
                    cardPlan.setScaleX(1.0f);
                    cardPlan.setScaleY(1.0f);
                    cardPlan.setStrokeWidth(2);
                }
            });
        }
        
        /**
         * Maps plan ids to labels: any id containing "lifetime" gets the unlimited label, and the
         * monthly id with offer token "finabo" gets the economical label. A null planId throws at
         * the first contains call.
         */
        private String getPlanLabel(SubscriptionPlan plan) {
            String planId = plan.getPlanId();
            
            if (planId.contains("lifetime")) {
                return context.getString(R.string.ui_label_sans_limite);
            } else if (planId.contains("wave_iptv_monthly_25") && plan.getOfferToken() != null) {
                if ("finabo".equals(plan.getOfferToken())) {
                    return context.getString(R.string.ui_label_economique);
                }
                "yearly".equals(plan.getOfferToken());
            }
            
            // Reached for every other id or token, and also for the monthly id with a null token.
            return "";
        }
        
        /**
         * Animation de transition entre les états loading et loaded
         */
        private void animateLoadingToLoaded() {
            // Arrêter l'animation de pulsation en cours pour cette carte
            android.animation.Animator existingAnimator = (android.animation.ObjectAnimator) cardPlan.getTag(R.id.tag_pulse_animator);
            // The pulse animator is found through the tag that animateToLoadingState stored.
            // Cancelling it and clearing the tag stops the endless repeat from overriding the
            // alpha animated below.
            if (existingAnimator != null) {
                existingAnimator.cancel();
                cardPlan.setTag(R.id.tag_pulse_animator, null);
            }
            
            // Animation de transition douce
            android.animation.ObjectAnimator alphaIn = android.animation.ObjectAnimator.ofFloat(itemView, "alpha", 0.8f, 1.0f);
            // Undoes the 0.8 dim that animateToLoadingState applied to the whole item view, over
            // 500 ms.
            alphaIn.setDuration(500);
            alphaIn.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            
            // S'assurer que la carte interne reste cohérente
            android.animation.ObjectAnimator cardAlphaIn = android.animation.ObjectAnimator.ofFloat(cardPlan, "alpha", cardPlan.getAlpha(), 1.0f);
            // Starts from the card's current alpha, wherever the cancelled pulse left it between
            // 0.6 and 0.8, so the fade to 1.0 has no jump.
            cardAlphaIn.setDuration(500);
            cardAlphaIn.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            
            // Animation de "reveal" avec scale très léger pour attirer l'attention
            android.animation.ObjectAnimator scaleUpX = android.animation.ObjectAnimator.ofFloat(cardPlan, "scaleX", 1.0f, 1.03f, 1.0f);
            // Three keyframes give a quick swell to 103% and back over 600 ms, ending at the
            // resting scale.
            android.animation.ObjectAnimator scaleUpY = android.animation.ObjectAnimator.ofFloat(cardPlan, "scaleY", 1.0f, 1.03f, 1.0f);
            scaleUpX.setDuration(600);
            scaleUpY.setDuration(600);
            scaleUpX.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            scaleUpY.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            
            // Démarrer l'animation
            alphaIn.start();
            // The four animators start independently and run in parallel; the scale ones run 100
            // ms longer than the alpha ones.
            cardAlphaIn.start();
            scaleUpX.start();
            scaleUpY.start();
        }
        
        /**
         * Animation de changement de texte en fondu
         */
        private void animateTextChange(android.widget.TextView textView, String newText) {
            // Fade out rapide
            android.animation.ObjectAnimator fadeOut = android.animation.ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f);
            // The fade-out takes 200 ms, matching the fade-in's start delay, so the two run back
            // to back.
            fadeOut.setDuration(200);
            fadeOut.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            
            // Changer le texte une seule fois pendant le fade out
            fadeOut.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                // Guards against setting the text on every frame once the alpha has passed the
                // threshold.
                private boolean textChanged = false;

                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    // The accelerate-decelerate curve crosses 0.5 at half its duration, so the
                    // text swaps about 100 ms in, while the view is half transparent.
                    if ((Float) animation.getAnimatedValue() <= 0.5f && !textChanged) {
                        textView.setText(newText);
                        textChanged = true;
                    }
                }
            });
            
            // Fade in
            android.animation.ObjectAnimator fadeIn = android.animation.ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
            fadeIn.setDuration(300);
            // Both animators are started immediately, and this delay alone makes the fade-in
            // follow the fade-out.
            fadeIn.setStartDelay(200);
            fadeIn.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            
            fadeOut.start();
            fadeIn.start();
        }
        
        /**
         * Animation d'entrée dans l'état de chargement
         */
        private void animateToLoadingState() {
            // Démarrer une animation de "fondu" léger
            android.animation.ObjectAnimator alphaOut = android.animation.ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0.8f);
            // Dims the whole item view from 1.0 to 0.8 over 300 ms, which animateLoadingToLoaded
            // later reverses.
            alphaOut.setDuration(300);
            alphaOut.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            alphaOut.start();
            
            // Puis une animation de "pulsation" pour indiquer le chargement
            android.animation.ObjectAnimator pulseAnimator = android.animation.ObjectAnimator.ofFloat(cardPlan, "alpha", 0.8f, 0.6f, 0.8f);
            // Swings the card's alpha 0.8 to 0.6 to 0.8 over 1.5 s, repeating forever, so it runs
            // until cancelled through the tag.
            pulseAnimator.setDuration(1500);
            pulseAnimator.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
            pulseAnimator.setRepeatMode(android.animation.ObjectAnimator.REVERSE);
            pulseAnimator.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
            pulseAnimator.setStartDelay(300); // Commencer après l'animation d'entrée
            // Started before being tagged; the 300 ms delay lets it begin only after the
            // item-level dim above has finished.
            pulseAnimator.start();
            
            // Stocker l'animator pour pouvoir l'arrêter plus tard
            cardPlan.setTag(R.id.tag_pulse_animator, pulseAnimator);
        }
        
        private void onPlanClicked(SubscriptionPlan plan) {
            // Called only from the listener set on clickable cards, so owned and loading plans
            // never reach it.
            if (listener != null) {
                listener.onPlanClick(plan);
            }
        }
    }
    
    /**
     * Position 0 still comes back when there are no plans, so callers must check the count before
     * focusing it.
     */
    public SubscriptionPlansAdapter(Context context, List<SubscriptionPlan> plans) {
        this.context = context;
        this.plans = plans;
    }
    
    /**
     * Prefers the second position, then the first plan that is not owned, then 0. For example,
     * with the first two plans owned and the third not, index 1 is rejected and the loop returns
     * 2.
     */
    public int getInitialFocusPosition() {
        // Focus par défaut sur la 2ème position si ce n'est pas le plan actuel
        if (plans.size() >= 2 && !plans.get(1).isCurrentPlan()) {
            return 1;
        }
        // Sinon, trouver le premier plan qui n'est pas actuel
        for (int i = 0; i < plans.size(); i++) {
            if (!plans.get(i).isCurrentPlan()) {
                return i;
            }
        }
        // Reached for an empty list or when every plan is owned.
        return 0;
    }
    
    public void setOnPlanClickListener(OnPlanClickListener listener) {
        this.listener = listener;
    }
    
    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_subscription_plan, parent, false);
        return new PlanViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull PlanViewHolder holder, int position) {
        // The position comes from RecyclerView and stays within getItemCount, which reads the same
        // list.
        SubscriptionPlan plan = plans.get(position);
        holder.bind(plan);
        
        // Animation d'apparition pour les nouveaux éléments
        if (holder.itemView.getAlpha() == 0) {
            holder.itemView.setAlpha(0f);
            // Staggers the fade-in by 100 ms per position, so the row at position 3 waits 300 ms
            // before its 400 ms fade.
            holder.itemView.animate()
                .alpha(1f)
                .setDuration(400)
                .setStartDelay(position * 100) // Décaler l'apparition
                .setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator())
                .start();
        }
    }
    
    @Override
    public int getItemCount() {
        // Counts the shared list directly, so changes made through getPlans count only after a
        // notify call.
        return plans.size();
    }
    
    /**
     * New instances start with wasLoading false, so replacing the list instead of updating the
     * same objects skips the loading-to-loaded animation. notifyDataSetChanged rebinds every
     * visible row.
     */
    public void updatePlans(List<SubscriptionPlan> newPlans) {
        this.plans = newPlans;
        notifyDataSetChanged();
    }
    
    /**
     * Returns the live list, not a copy; changing it changes what the adapter shows once it is
     * notified.
     */
    public List<SubscriptionPlan> getPlans() {
        return plans;
    }
}
