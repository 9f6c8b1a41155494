/*
 * Decides whether the user may use a premium feature and, when they may not, shows either a modal
 * paywall dialog or an overlay view placed inside a container the activity provides. Access is the
 * override flag or the premium status from SubscriptionManager; section checks use premium status
 * alone. When access is granted the callback fires at once; otherwise the paywall buttons open the
 * subscription or trial screen and then report denial. State is static, with one dialog slot and
 * one overlay slot, so each new paywall first closes the previous one in its slot. Focus is set
 * with posted and delayed requests so D-pad navigation lands on a visible button. isPremium gives
 * a synchronous yes or no.
 */
package com.albevo.wave_iptv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.managers.SubscriptionManager;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Gestionnaire pour l'accès aux fonctionnalités premium
 * Fournit des méthodes utilitaires pour vérifier l'accès et afficher les paywalls
 */
public class PremiumManager {
    
    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "PremiumManager";
    
    // Variables statiques pour gérer les dialogues premium
    private static Dialog currentPremiumDialog = null;
    /**
     * Activity that showed the current paywall dialog. It is set just before the dialog is built
     * and cleared by dismissCurrentDialog and restoreFocusToActivity. The focus-restoring helpers
     * read it. Because the field is static, the activity stays referenced until one of those
     * methods clears it.
     */
    private static Activity dialogOwnerActivity = null;
    
    // Variables pour la gestion des overlays premium
    private static View currentPremiumOverlay = null;
    /**
     * Activity that hosts the current overlay. It is notified through PremiumOverlaySupport when
     * dismissCurrentOverlay removes the view. dismissCurrentOverlay does nothing unless both this
     * field and the overlay view are set.
     */
    private static Activity overlayOwnerActivity = null;
    /**
     * Set to true just before the overlay is added and to false on both exit paths of
     * dismissCurrentOverlay. The delayed focus requests check it, so a request that fires after
     * the overlay has closed does nothing.
     */
    private static boolean isOverlayVisible = false;
    
    /**
     * Interface pour gérer les callbacks de vérification premium
     */
    public interface PremiumAccessCallback {
        /**
         * Called synchronously from the check methods when the override flag or premium status
         * already allows access.
         */
        void onPremiumAccessGranted();
        /**
         * Called on every other path, including after the user picks subscribe or trial. This
         * class never grants access once a paywall has been shown, so any purchase result must
         * reach the caller some other way.
         */
        void onPremiumAccessDenied();
    }
    
    /**
     * Interface pour les activités qui supportent les overlays premium
     */
    public interface PremiumOverlaySupport {
        /**
         * The overlay view is added to the returned container. A null return makes
         * showPremiumOverlay fall back to the dialog paywall.
         */
        ViewGroup getPremiumOverlayContainer();
        /**
         * Called once the overlay view has been added to the container, before focus is moved into
         * it.
         */
        void onPremiumOverlayShown();
        /**
         * Called by dismissCurrentOverlay after the view is removed, and only on its success path,
         * just before restoreFocusAfterOverlay.
         */
        void onPremiumOverlayHidden();
        void restoreFocusAfterOverlay();
    }
    
    /**
     * Vérifie si l'utilisateur a accès à une fonctionnalité premium
     * @param context Le contexte de l'application
     * @param featureName Le nom de la fonctionnalité (pour les messages)
     * @param callback Le callback de résultat
     */
    public static void checkPremiumAccess(Context context, String featureName, PremiumAccessCallback callback) {
        // The manager is looked up with the caller's context on every check. No result is cached
        // here.
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context);
        
        // The override flag is checked first, so an enabled override grants access whatever
        // isUserPremium returns.
        boolean hasAccess = subscriptionManager.isPremiumOverrideEnabled() || subscriptionManager.isUserPremium();
        
        if (hasAccess) {
            callback.onPremiumAccessGranted();
        } else {
            // Afficher le paywall premium
            if (context instanceof Activity) {
                // A dialog needs an Activity window. Any other Context, such as an application
                // context, goes to the else branch and is denied without a paywall.
                showPremiumPaywall((Activity) context, featureName, callback);
            } else {
                callback.onPremiumAccessDenied();
            }
        }
    }
    
    /**
     * Vérifie si l'utilisateur a accès à une fonctionnalité premium avec overlay intégré
     * @param activity L'activité qui supporte les overlays premium
     * @param featureName Le nom de la fonctionnalité (pour les messages)
     * @param callback Le callback de résultat
     */
    public static void checkPremiumAccessWithOverlay(Activity activity, String featureName, PremiumAccessCallback callback) {
        // Same access rule as checkPremiumAccess: the override flag or premium status.
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(activity);
        
        boolean hasAccess = subscriptionManager.isPremiumOverrideEnabled() || subscriptionManager.isUserPremium();
        
        if (hasAccess) {
            callback.onPremiumAccessGranted();
        } else {
            // Afficher l'overlay premium intégré si l'activité le supporte
            if (activity instanceof PremiumOverlaySupport) {
                // Activities that implement PremiumOverlaySupport get the overlay. Others go
                // through checkPremiumAccess, which re-reads the access state and then shows the
                // dialog paywall.
                showPremiumOverlay(activity, featureName, callback);
            } else {
                // Fallback vers le paywall standard
                checkPremiumAccess(activity, featureName, callback);
            }
        }
    }
    
    /**
     * Affiche le paywall premium pour une fonctionnalité spécifique
     * @param activity L'activité courante
     * @param featureName Le nom de la fonctionnalité
     * @param callback Le callback de résultat
     */
    private static void showPremiumPaywall(Activity activity, String featureName, PremiumAccessCallback callback) {
        // No dialog is shown for a null, finishing or destroyed activity. The caller is denied
        // straight away and neither static slot is touched.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            callback.onPremiumAccessDenied();
            return;
        }
        
        // Fermer tout dialogue existant
        dismissCurrentDialog();
        
        // Configurer l'activité propriétaire
        dialogOwnerActivity = activity;
        
        // Créer le dialogue personnalisé
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PremiumDialogStyle);
        // The view is inflated without a parent because the AlertDialog builder attaches it with
        // setView below.
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The dialog paywall and the section paywall share this layout and differ only in title,
        // message and handlers.
        View dialogView = inflater.inflate(R.layout.dialog_premium_paywall, null);
        
        // Éléments du dialogue
        TextView tvTitle = dialogView.findViewById(R.id.tvPaywallTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvPaywallMessage);
        Button btnSubscribe = dialogView.findViewById(R.id.btnSubscribe);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnFreeAccess = dialogView.findViewById(R.id.btnFreeAccess);
        
        // Configurer le titre et le message
        tvTitle.setText(activity.getString(R.string.text_fonctionnalit_premium));
        
        // featureName is inserted through String.format into the localized format resource. A
        // resource that expects more than one argument would throw here.
        String message = String.format(activity.getString(R.string.premium_access_message_format_wave), featureName);
        tvMessage.setText(message);
        
        // Configurer les boutons selon le statut d'utilisation du test
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(activity);
        // Read once when the dialog is built. It decides whether the free-access button is
        // offered. The click handler checks again, because the answer can change while the dialog
        // is open.
        boolean canGrantFreeAccess = subscriptionManager.canGrantFreeAccess();
        
        // With a trial available, Subscribe and Free access are both visible and Cancel is hidden.
        // Their left and right focus ids point at each other, so either horizontal D-pad key
        // toggles between the two buttons.
        if (canGrantFreeAccess) {
            btnFreeAccess.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            
            btnSubscribe.setNextFocusLeftId(R.id.btnFreeAccess);
            btnSubscribe.setNextFocusRightId(R.id.btnFreeAccess);
            btnFreeAccess.setNextFocusLeftId(R.id.btnSubscribe);
            btnFreeAccess.setNextFocusRightId(R.id.btnSubscribe);
        } else {
            // With no trial available, only Subscribe is visible. Its left and right focus ids
            // point at itself, so horizontal D-pad presses keep focus on it.
            btnFreeAccess.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            
            btnSubscribe.setNextFocusLeftId(R.id.btnSubscribe);
            btnSubscribe.setNextFocusRightId(R.id.btnSubscribe);
        }
        
        builder.setView(dialogView);
        // A cancelable dialog closes on Back. That still goes through the dismiss listener set
        // below, so the callback is told access was denied.
        builder.setCancelable(true); // Permettre la fermeture avec le bouton retour
        // The new dialog is stored in the static slot before its listeners are attached, so
        // dismissCurrentDialog and isPremiumDialogShowing can see it from the handlers onward.
        currentPremiumDialog = builder.create();
        
        // Actions des boutons
        btnSubscribe.setOnClickListener(v -> onPaywallSubscribeClick(activity, callback, v));
        
        // The trial handler receives the owner activity so it can start the next screen from it.
        btnFreeAccess.setOnClickListener(v -> onPaywallTrialClick(activity, callback, v));
        
        // Cancel is hidden in both branches above, so this handler runs only if the button is made
        // visible somewhere else.
        btnCancel.setOnClickListener(v -> onPaywallCancelClick(callback, v));
        
        // Gestion de la fermeture
        currentPremiumDialog.setOnDismissListener(dialog -> onPaywallDismissed(callback, dialog));
        
        // Configuration de la fenêtre
        Window window = currentPremiumDialog.getWindow();
        // getWindow may return null, and then the dialog is shown with its default window
        // settings.
        if (window != null) {
            // A transparent window background lets the layout's own background define the dialog's
            // shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The mask argument equals the flags, so both keep-screen-on and dim-behind are
            // switched on and no other flag is changed.
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
                           WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM makes the dialog window take key focus,
            // so remote and keyboard events reach its buttons.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // No text input exists in this dialog, so the soft keyboard is kept hidden.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        
        // The dialog must be shown before focus is requested, because a view that is not yet
        // attached cannot take focus.
        currentPremiumDialog.show();
        // post defers the focus request until after the dialog view has been attached and laid
        // out.
        btnSubscribe.post(() -> requestPaywallFocus(btnSubscribe, btnFreeAccess));
    }

    /**
     * Starts SubscriptionActivity on top of the owner, then closes the paywall and reports denial.
     * The purchase result never comes back through this callback.
     */
    private static void onPaywallSubscribeClick(Activity ownerActivity, PremiumAccessCallback callback, View view) {
        // Rediriger vers la page d'abonnement
        Intent intent = new Intent(ownerActivity, SubscriptionActivity.class);
        ownerActivity.startActivity(intent);
        dismissCurrentDialog();
        callback.onPremiumAccessDenied();
    }

    /**
     * Eligibility is checked again at click time. If the trial was used after the dialog opened,
     * the "trial already used" dialog is shown instead of the trial screen.
     */
    private static void onPaywallTrialClick(Activity ownerActivity, PremiumAccessCallback callback, View view) {
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(ownerActivity);
        if (subscriptionManager.canGrantFreeAccess()) {
            Intent trialIntent = new Intent(ownerActivity, PremiumTrialPresentationActivity.class);
            ownerActivity.startActivity(trialIntent);
            dismissCurrentDialog();
            callback.onPremiumAccessDenied();
        } else {
            // The information dialog is created before the paywall is dismissed. It is a separate
            // dialog, so closing the paywall does not close it.
            showTrialAlreadyUsedDialog(ownerActivity);
            dismissCurrentDialog();
            callback.onPremiumAccessDenied();
        }
    }

    /**
     * Closes the dialog through the shared slot and reports denial.
     */
    private static void onPaywallCancelClick(PremiumAccessCallback callback, View view) {
        dismissCurrentDialog();
        callback.onPremiumAccessDenied();
    }

    /**
     * Runs on every dismissal, whether from the buttons, dismissCurrentDialog or Back. Clearing
     * the slot makes isPremiumDialogShowing return false after the dialog closes by any route.
     */
    private static void onPaywallDismissed(PremiumAccessCallback callback, DialogInterface dialog) {
        currentPremiumDialog = null; // Effacer la référence à l'état
        callback.onPremiumAccessDenied();
    }

    /**
     * Focus goes to Subscribe first, which this class never hides. A second attempt 100 ms later
     * covers the case where the first request did not stick while the window was still settling.
     * The free-access branch runs only if Subscribe is not visible.
     */
    private static void requestPaywallFocus(Button btnSubscribe, Button btnFreeAccess) {
        if (btnSubscribe.getVisibility() == View.VISIBLE) {
            btnSubscribe.requestFocus();
            btnSubscribe.postDelayed(() -> requestPaywallSecondaryFocus(btnSubscribe), 100);
        } else if (btnFreeAccess != null && btnFreeAccess.getVisibility() == View.VISIBLE) {
            btnFreeAccess.requestFocus();
            btnFreeAccess.postDelayed(() -> requestPaywallButtonFocus(btnFreeAccess), 100);
        }
    }

    /**
     * Retry helper. It does nothing if the button already has focus or has been hidden since the
     * first attempt.
     */
    private static void requestPaywallButtonFocus(Button btnFreeAccess) {
        if (!btnFreeAccess.hasFocus() && btnFreeAccess.getVisibility() == View.VISIBLE) {
            btnFreeAccess.requestFocus();
        }
    }

    /**
     * Same retry rule as above, applied to the Subscribe button.
     */
    private static void requestPaywallSecondaryFocus(Button btnSubscribe) {
        if (!btnSubscribe.hasFocus() && btnSubscribe.getVisibility() == View.VISIBLE) {
            btnSubscribe.requestFocus();
        }
    }

    /**
     * Vérifie l'accès premium à une section et affiche le paywall de section si nécessaire
     * @param context Le contexte de l'application
     * @param featureName Le nom de la section
     * @param callback Le callback de résultat
     */
    public static void checkSectionAccess(Context context, String featureName, PremiumAccessCallback callback) {
        // Only isUserPremium is consulted here. Unlike checkPremiumAccess and isPremium, the
        // override flag does not open sections.
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context);
        
        // Vérifier l'accès premium
        boolean hasAccess = subscriptionManager.isUserPremium();
        
        if (hasAccess) {
            callback.onPremiumAccessGranted();
        } else {
            // Afficher le paywall premium
            if (context instanceof Activity) {
                // As with features, a non-Activity context is denied without any paywall.
                showSectionPaywall((Activity) context, featureName, callback);
            } else {
                callback.onPremiumAccessDenied();
            }
        }
    }
    
    
    /**
     * Affiche le paywall premium pour l'accès aux sections (non intégré)
     * @param activity L'activité courante
     * @param sectionName Le nom de la section
     * @param callback Le callback de résultat
     */
    private static void showSectionPaywall(Activity activity, String sectionName, PremiumAccessCallback callback) {
        // Same guard as the feature paywall: an unusable activity means immediate denial with no
        // dialog.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            callback.onPremiumAccessDenied();
            return;
        }
        
        // Fermer tout dialogue existant
        dismissCurrentDialog();
        
        // Configurer l'activité propriétaire
        dialogOwnerActivity = activity;
        
        // Créer le dialogue personnalisé
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PremiumDialogStyle);
        // Builds the same layout as the feature paywall, with section-specific text and handlers.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_premium_paywall, null);
        
        // Éléments du dialogue
        TextView tvTitle = dialogView.findViewById(R.id.tvPaywallTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvPaywallMessage);
        Button btnSubscribe = dialogView.findViewById(R.id.btnSubscribe);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnFreeAccess = dialogView.findViewById(R.id.btnFreeAccess);
        
        // Configurer le titre et le message
        tvTitle.setText(activity.getString(R.string.btn_section_premium));
        
        // Messages dédiés pour Favoris et Historique, sinon le message générique de section
        String message;
        // The section name is compared, ignoring case, with the localized favorites label. On a
        // match, a dedicated message is used and sectionName is not inserted into it.
        if (activity.getString(R.string.favoris).equalsIgnoreCase(sectionName)) {
            message = activity.getString(R.string.premium_favoris_message);
        } else if (activity.getString(R.string.historique).equalsIgnoreCase(sectionName)) {
            message = activity.getString(R.string.premium_historique_message);
        } else {
            // Any other name, including one that differs only in spelling from the two labels,
            // goes into the generic section format.
            message = String.format(activity.getString(R.string.premium_section_access_format), sectionName);
        }
        tvMessage.setText(message);
        
        // Configurer les boutons selon le statut d'utilisation du test
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(activity);
        // Button layout and focus wiring repeat the feature paywall: two buttons that toggle when
        // a trial is available, otherwise Subscribe alone, focus-locked to itself.
        boolean canGrantFreeAccess = subscriptionManager.canGrantFreeAccess();
        
        if (canGrantFreeAccess) {
            btnFreeAccess.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            
            btnSubscribe.setNextFocusLeftId(R.id.btnFreeAccess);
            btnSubscribe.setNextFocusRightId(R.id.btnFreeAccess);
            btnFreeAccess.setNextFocusLeftId(R.id.btnSubscribe);
            btnFreeAccess.setNextFocusRightId(R.id.btnSubscribe);
        } else {
            btnFreeAccess.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            
            btnSubscribe.setNextFocusLeftId(R.id.btnSubscribe);
            btnSubscribe.setNextFocusRightId(R.id.btnSubscribe);
        }
        
        builder.setView(dialogView);
        builder.setCancelable(true); // Permettre la fermeture avec le bouton retour
        // The dialog again replaces the shared static slot, so a section paywall and a feature
        // paywall never show at the same time.
        currentPremiumDialog = builder.create();
        
        // Actions des boutons
        btnSubscribe.setOnClickListener(v -> onSectionSubscribeClick(activity, callback, v));
        
        // The trial handler re-checks eligibility at click time, as in the feature paywall.
        btnFreeAccess.setOnClickListener(v -> onSectionTrialClick(activity, callback, v));
        
        btnCancel.setOnClickListener(v -> onSectionPaywallCancelClick(callback, v));
        
        // Gestion de la fermeture
        currentPremiumDialog.setOnDismissListener(dialog -> onSectionPaywallDismissed(callback, dialog));
        
        // Configuration de la fenêtre
        Window window = currentPremiumDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
                           WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        
        // Shown before focus is posted, for the same reason as in the feature paywall.
        currentPremiumDialog.show();
        // Defers the first focus request until the dialog is laid out.
        btnSubscribe.post(() -> requestSectionFocus(btnSubscribe, btnFreeAccess));
    }

    /**
     * Opens SubscriptionActivity, closes the paywall and reports denial. No purchase result is
     * awaited.
     */
    private static void onSectionSubscribeClick(Activity ownerActivity, PremiumAccessCallback callback, View view) {
        Intent intent = new Intent(ownerActivity, SubscriptionActivity.class);
        ownerActivity.startActivity(intent);
        dismissCurrentDialog();
        callback.onPremiumAccessDenied();
    }

    /**
     * If eligibility has been lost since the dialog opened, the "already used" dialog replaces the
     * trial screen. Denial is reported either way.
     */
    private static void onSectionTrialClick(Activity ownerActivity, PremiumAccessCallback callback, View view) {
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(ownerActivity);
        if (subscriptionManager.canGrantFreeAccess()) {
            Intent trialIntent = new Intent(ownerActivity, PremiumTrialPresentationActivity.class);
            ownerActivity.startActivity(trialIntent);
            dismissCurrentDialog();
            callback.onPremiumAccessDenied();
        } else {
            showTrialAlreadyUsedDialog(ownerActivity);
            dismissCurrentDialog();
            callback.onPremiumAccessDenied();
        }
    }

    /**
     * Cancel handler for the section paywall. Cancel is hidden by both branches of the setup
     * above.
     */
    private static void onSectionPaywallCancelClick(PremiumAccessCallback callback, View view) {
        dismissCurrentDialog();
        callback.onPremiumAccessDenied();
    }

    /**
     * Dismiss listener for the section paywall. It frees the shared slot and reports denial,
     * whatever closed the dialog.
     */
    private static void onSectionPaywallDismissed(PremiumAccessCallback callback, DialogInterface dialog) {
        currentPremiumDialog = null; // Effacer la référence à l'état
        callback.onPremiumAccessDenied();
    }

    /**
     * Same focus order as the feature paywall: Subscribe immediately, then one retry 100 ms later
     * if the first request did not stick.
     */
    private static void requestSectionFocus(Button btnSubscribe, Button btnFreeAccess) {
        if (btnSubscribe.getVisibility() == View.VISIBLE) {
            btnSubscribe.requestFocus();
            btnSubscribe.postDelayed(() -> requestSectionSubscribeFocus(btnSubscribe), 100);
        } else if (btnFreeAccess != null && btnFreeAccess.getVisibility() == View.VISIBLE) {
            btnFreeAccess.requestFocus();
            btnFreeAccess.postDelayed(() -> requestSectionButtonFocus(btnFreeAccess), 100);
        }
    }

    /**
     * Does nothing if Subscribe already holds focus or has been hidden.
     */
    private static void requestSectionSubscribeFocus(Button btnSubscribe) {
        if (!btnSubscribe.hasFocus() && btnSubscribe.getVisibility() == View.VISIBLE) {
            btnSubscribe.requestFocus();
        }
    }

    /**
     * Does nothing if Free access already holds focus or has been hidden.
     */
    private static void requestSectionButtonFocus(Button btnFreeAccess) {
        if (!btnFreeAccess.hasFocus() && btnFreeAccess.getVisibility() == View.VISIBLE) {
            btnFreeAccess.requestFocus();
        }
    }

    /**
     * Affiche un dialogue informant que l'utilisateur a déjà utilisé son test
     * @param activity L'activité courante
     */
    private static void showTrialAlreadyUsedDialog(Activity activity) {
        // Returns silently for an unusable activity. The paywall handlers that call this still
        // dismiss their paywall and report denial afterwards.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        
        // Any exception while building or showing this dialog is logged and swallowed, so the
        // calling handler still goes on to close its paywall.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PremiumDialogStyle);
            builder.setTitle(activity.getString(R.string.trial_already_used_title));
            builder.setMessage(activity.getString(R.string.trial_already_used_message));
            // AlertDialog buttons dismiss the dialog themselves after their handler runs, so this
            // handler only starts SubscriptionActivity.
            builder.setPositiveButton(activity.getString(R.string.ui_sabonner), (dialog, which) -> {
                // Rediriger vers la page d'abonnement
                Intent intent = new Intent(activity, SubscriptionActivity.class);
                activity.startActivity(intent);
            });
            // The explicit dismiss has the same effect as the automatic dismissal after a button
            // click.
            builder.setNegativeButton(activity.getString(R.string.trial_cancel_button), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setIcon(R.drawable.ic_premium);
            
            // This dialog is not stored in currentPremiumDialog, so dismissCurrentDialog and
            // isPremiumDialogShowing do not see it.
            builder.create().show();
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'affichage du dialogue 'test déjà utilisé'", e);
        }
    }
    
    /**
     * Ferme le dialogue premium s'il est ouvert
     */
    public static boolean dismissCurrentDialog() {
        // Acts only on a dialog that is showing. If a stored dialog is not showing, both
        // references are left as they are and false is returned.
        if (currentPremiumDialog != null && currentPremiumDialog.isShowing()) {
            // dismiss fires that dialog's dismiss listener, which also clears the slot and sends
            // denial to the callback it was built with.
            currentPremiumDialog.dismiss();
            currentPremiumDialog = null;
            dialogOwnerActivity = null;
            return true;
        }
        return false;
    }
    
    /**
     * Vérifie si un dialogue premium est ouvert
     */
    public static boolean isPremiumDialogShowing() {
        // True only while the stored dialog is actually on screen.
        return currentPremiumDialog != null && currentPremiumDialog.isShowing();
    }
    
    /**
     * Affiche l'overlay premium intégré dans l'activité
     * @param activity L'activité courante
     * @param featureName Le nom de la fonctionnalité
     * @param callback Le callback de résultat
     */
    private static void showPremiumOverlay(Activity activity, String featureName, PremiumAccessCallback callback) {
        // Repeats the caller's interface check so the cast below always succeeds.
        if (!(activity instanceof PremiumOverlaySupport)) {
            callback.onPremiumAccessDenied();
            return;
        }
        
        // A finishing or destroyed activity gets denial and no overlay, and the overlay slot is
        // left untouched.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            callback.onPremiumAccessDenied();
            return;
        }
        
        // Fermer tout overlay existant
        dismissCurrentOverlay();
        
        // Obtenir le conteneur d'overlay premium
        PremiumOverlaySupport overlaySupport = (PremiumOverlaySupport) activity;
        // The activity decides where the overlay goes. Returning null hands control to the dialog
        // paywall.
        ViewGroup overlayContainer = overlaySupport.getPremiumOverlayContainer();
        
        if (overlayContainer == null) {
            // Fallback vers le paywall standard
            showPremiumPaywall(activity, featureName, callback);
            return;
        }
        
        // Créer l'overlay intégré
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The container is passed so the root layout params are resolved for it, but attachToRoot
        // is false. The view is added only after all of its wiring is done.
        View overlayView = inflater.inflate(R.layout.premium_overlay_integrated, overlayContainer, false);
        
        // Éléments de l'overlay
        TextView tvTitle = overlayView.findViewById(R.id.tvPremiumTitle);
        TextView tvMessage = overlayView.findViewById(R.id.tvPremiumMessage);
        Button btnUpgrade = overlayView.findViewById(R.id.btnUpgrade);
        Button btnCancel = overlayView.findViewById(R.id.btnCancel);
        Button btnFreeAccess = overlayView.findViewById(R.id.btnFreeAccess);
        // The close control is looked up as a plain View and is optional: its handler is set only
        // if the layout contains it.
        View btnClose = overlayView.findViewById(R.id.btnClose);
        
        // Configurer le titre et le message
        tvTitle.setText(activity.getString(R.string.text_fonctionnalit_premium));
        
        // This format resource is different from the one the dialog paywall uses, so the two
        // wordings can differ.
        String message = String.format(activity.getString(R.string.premium_access_message_format), featureName);
        tvMessage.setText(message);
        
        // Configurer les boutons selon le statut d'utilisation du test
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(activity);
        // As in the dialogs, this value decides button visibility and focus wiring. The trial
        // handler checks again at click time.
        boolean canGrantFreeAccess = subscriptionManager.canGrantFreeAccess();
        
        if (canGrantFreeAccess) {
            btnFreeAccess.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            
            btnUpgrade.setNextFocusLeftId(R.id.btnFreeAccess);
            btnUpgrade.setNextFocusRightId(R.id.btnFreeAccess);
            btnFreeAccess.setNextFocusLeftId(R.id.btnUpgrade);
            btnFreeAccess.setNextFocusRightId(R.id.btnUpgrade);
        } else {
            btnFreeAccess.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            
            btnUpgrade.setNextFocusLeftId(R.id.btnUpgrade);
            btnUpgrade.setNextFocusRightId(R.id.btnUpgrade);
        }
        
        // Actions des boutons
        btnUpgrade.setOnClickListener(v -> onOverlaySubscribeClick(activity, callback, v));
        
        btnFreeAccess.setOnClickListener(v -> onOverlayTrialClick(activity, callback, v));
        
        btnCancel.setOnClickListener(v -> onOverlayCancelClick(callback, v));
        
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> onOverlayCloseClick(callback, v));
        }
        
        // Gestion des touches du clavier
        overlayView.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events are handled. Key-up events return false and continue through
            // normal dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Visibility is read on every key event rather than captured once, so later
                // visibility changes are taken into account.
                boolean btnUpgradeVisible = btnUpgrade != null && btnUpgrade.getVisibility() == View.VISIBLE;
                boolean btnFreeAccessVisible = btnFreeAccess != null && btnFreeAccess.getVisibility() == View.VISIBLE;
                switch (keyCode) {
                    // Center and Enter are left unconsumed, so the focused button handles them as
                    // a click.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        return false;
                    // Fermer la popup avec BACK
                    case KeyEvent.KEYCODE_BACK:
                        // Back closes the overlay and denies. Returning true consumes the key, so
                        // the activity beneath does not also handle Back.
                        dismissCurrentOverlay();
                        callback.onPremiumAccessDenied();
                        return true;
                    // Navigation entre les boutons avec flèches
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // With no visible button, arrow keys are swallowed so focus cannot escape
                        // into the activity behind the overlay.
                        if (!btnUpgradeVisible && !btnFreeAccessVisible) {
                            return true;
                        }
                        // When a visible button already has focus, the arrow is left unconsumed so
                        // the nextFocus ids set above decide where focus moves.
                        if ((btnFreeAccessVisible && btnFreeAccess.hasFocus()) ||
                                (btnUpgradeVisible && btnUpgrade.hasFocus())) {
                            return false;
                        }
                        // Otherwise focus is pulled back into the overlay: to Upgrade if it is
                        // visible, else to Free access. The key is then consumed.
                        if (btnUpgradeVisible) {
                            btnUpgrade.requestFocus();
                        } else if (btnFreeAccessVisible) {
                            btnFreeAccess.requestFocus();
                        }
                        return true;
                    default:
                        // Every other key is consumed while this listener handles it, keeping
                        // input away from the activity underneath.
                        return true;
                }
            }
            return false;
        });
        
        // Ajouter l'overlay au conteneur
        currentPremiumOverlay = overlayView;
        isOverlayVisible = true;
        overlayOwnerActivity = activity;
        overlayContainer.addView(overlayView);
        
        // The activity is told the overlay is up before any focus request runs.
        overlaySupport.onPremiumOverlayShown();
        
        // Donner le focus au premier bouton visible
        overlayView.post(() -> {
            // Focusability is switched on only after the first layout pass. A further 50 ms delay
            // then moves focus to the first visible button.
            overlayView.setFocusable(true);
            overlayView.setFocusableInTouchMode(true);
            overlayView.postDelayed(() -> requestOverlayPairFocus(btnUpgrade, btnFreeAccess), 50);
        });
    }

    /**
     * Opens SubscriptionActivity from the owner, removes the overlay and reports denial. No
     * purchase result is awaited.
     */
    private static void onOverlaySubscribeClick(Activity ownerActivity, PremiumAccessCallback callback, View view) {
        Intent intent = new Intent(ownerActivity, SubscriptionActivity.class);
        ownerActivity.startActivity(intent);
        dismissCurrentOverlay();
        callback.onPremiumAccessDenied();
    }

    /**
     * Either branch removes the overlay, and denial is then reported once after the branch.
     */
    private static void onOverlayTrialClick(Activity ownerActivity, PremiumAccessCallback callback, View view) {
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(ownerActivity);
        if (subscriptionManager.canGrantFreeAccess()) {
            Intent trialIntent = new Intent(ownerActivity, PremiumTrialPresentationActivity.class);
            ownerActivity.startActivity(trialIntent);
            dismissCurrentOverlay();
        } else {
            showTrialAlreadyUsedDialog(ownerActivity);
            dismissCurrentOverlay();
        }
        callback.onPremiumAccessDenied();
    }

    /**
     * Cancel is hidden by both branches of the overlay setup, so this handler runs only if the
     * button becomes visible another way.
     */
    private static void onOverlayCancelClick(PremiumAccessCallback callback, View view) {
        dismissCurrentOverlay();
        callback.onPremiumAccessDenied();
    }

    /**
     * The optional close control behaves exactly like Back: it removes the overlay and denies.
     */
    private static void onOverlayCloseClick(PremiumAccessCallback callback, View view) {
        dismissCurrentOverlay();
        callback.onPremiumAccessDenied();
    }

    /**
     * If the overlay closed during the 50 ms delay, isOverlayVisible is false and nothing is
     * focused. Upgrade is preferred, and the chosen button gets one retry 100 ms later.
     */
    private static void requestOverlayPairFocus(Button btnUpgrade, Button btnFreeAccess) {
        if (isOverlayVisible) {
            if (btnUpgrade != null && btnUpgrade.getVisibility() == View.VISIBLE) {
                btnUpgrade.requestFocus();
                btnUpgrade.postDelayed(() -> requestOverlayButtonFocus(btnUpgrade), 100);
            } else if (btnFreeAccess != null && btnFreeAccess.getVisibility() == View.VISIBLE) {
                btnFreeAccess.requestFocus();
                btnFreeAccess.postDelayed(() -> requestOverlayFocus(btnFreeAccess), 100);
            }
        }
    }

    /**
     * Retry that also checks isOverlayVisible, so a closed overlay is never refocused.
     */
    private static void requestOverlayButtonFocus(Button btnUpgrade) {
        if (!btnUpgrade.hasFocus() && isOverlayVisible && btnUpgrade.getVisibility() == View.VISIBLE) {
            btnUpgrade.requestFocus();
        }
    }

    /**
     * Same retry rule for Free access: it skips if the button is focused, hidden, or the overlay
     * has closed.
     */
    private static void requestOverlayFocus(Button btnFreeAccess) {
        if (!btnFreeAccess.hasFocus() && isOverlayVisible && btnFreeAccess.getVisibility() == View.VISIBLE) {
            btnFreeAccess.requestFocus();
        }
    }
    
    /**
     * Ferme l'overlay premium s'il est ouvert
     */
    public static boolean dismissCurrentOverlay() {
        // Both the view and its owner must be set. Otherwise nothing is open and false is returned
        // with no notification.
        if (currentPremiumOverlay != null && overlayOwnerActivity != null) {
            try {
                // Retirer l'overlay du conteneur
                ViewGroup parent = (ViewGroup) currentPremiumOverlay.getParent();
                if (parent != null) {
                    parent.removeView(currentPremiumOverlay);
                }
                
                // Notifier l'activité
                if (overlayOwnerActivity instanceof PremiumOverlaySupport) {
                    PremiumOverlaySupport overlaySupport = (PremiumOverlaySupport) overlayOwnerActivity;
                    overlaySupport.onPremiumOverlayHidden();
                    overlaySupport.restoreFocusAfterOverlay();
                }
                
                // Nettoyer les références
                currentPremiumOverlay = null;
                overlayOwnerActivity = null;
                isOverlayVisible = false;
                
                Log.d(TAG, "Overlay premium fermé avec succès");
                return true;
            } catch (Exception e) {
                // On failure the slot is still cleared so later overlays are not blocked. The
                // owner's hidden and focus callbacks may not have run, and false is returned.
                if (overlayOwnerActivity != null) {
                    Log.e(TAG, overlayOwnerActivity.getString(R.string.error_erreur_lors_de_la_fermeture_de_loverlay_premium), e);
                } else {
                    Log.e(TAG, "Erreur lors de la fermeture de l'overlay premium", e);
                }
                // Nettoyer les références en cas d'erreur
                currentPremiumOverlay = null;
                overlayOwnerActivity = null;
                isOverlayVisible = false;
                return false;
            }
        }
        return false;
    }
    
    /**
     * Vérifie si un overlay premium est ouvert
     */
    public static boolean isPremiumOverlayShowing() {
        // Both the flag and the stored view must be set. The two are set and cleared together in
        // this class.
        return isOverlayVisible && currentPremiumOverlay != null;
    }
    
    /**
     * Restaure le focus sur l'activité propriétaire du dialogue puis oublie cette activité
     */
    private static void restoreFocusToActivity() {
        // Focus restoration runs through runOnUiThread only while the owner is still alive.
        if (dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing() && !dialogOwnerActivity.isDestroyed()) {
            try {
                dialogOwnerActivity.runOnUiThread(() -> restoreMainFocus());
            } catch (Exception e) {
                if (dialogOwnerActivity != null) {
                    Log.w(TAG, dialogOwnerActivity.getString(R.string.error_erreur_lors_du_runonuithread_pour_restauration_foc), e);
                } else {
                    Log.w(TAG, "Erreur lors du runOnUiThread pour restauration focus", e);
                }
            }
        }
        // The owner reference is cleared on every path, whether or not restoration was attempted.
        dialogOwnerActivity = null;
    }
    
    /**
     * Restaure le focus sur l'activité player
     */
    private static void restoreFocusToPlayer(View contentView) {
        // Any exception from the focus calls is logged as a warning and not rethrown.
        try {
            // Vérifier que l'activité existe et n'est pas en cours de destruction
            if (dialogOwnerActivity == null || dialogOwnerActivity.isFinishing() || dialogOwnerActivity.isDestroyed()) {
                return;
            }
            
            // Donner d'abord le focus au conteneur principal
            contentView.requestFocus();
            
            // Redonner le focus à l'activité player
            View playerView = dialogOwnerActivity.findViewById(R.id.player_view);
            // The player_view id is looked up in the owner. If it is absent, focus stays on the
            // content view that was focused just above.
            if (playerView != null) {
                playerView.requestFocus();
            }
        } catch (Exception e) {
            if (dialogOwnerActivity != null) {
                Log.w(TAG, dialogOwnerActivity.getString(R.string.error_erreur_lors_de_la_restauration_du_focus_sur_player), e);
            } else {
                Log.w(TAG, "Erreur lors de la restauration du focus sur player", e);
            }
        }
    }
    
    /**
     * Restaure le focus sur l'activité principale
     */
    private static void restoreMainFocus() {
        // Focus moves in three steps: the window's decor view now, then the content view and the
        // player view in a later posted task, once pending layout has run.
        try {
            // Vérifier que l'activité existe et n'est pas en cours de destruction
            if (dialogOwnerActivity == null || dialogOwnerActivity.isFinishing() || dialogOwnerActivity.isDestroyed()) {
                return;
            }
            
            // Forcer le focus sur l'activité principale
            Window window = dialogOwnerActivity.getWindow();
            // Without a window there is nothing to focus, and the method returns without posting
            // anything.
            if (window != null) {
                // Donner le focus à la fenêtre principale
                window.getDecorView().requestFocus();
                
                // Chercher et donner le focus à un élément approprié
                View contentView = dialogOwnerActivity.findViewById(android.R.id.content);
                // restoreFocusToPlayer checks the owner's state again when the posted task runs,
                // since the activity may have finished in between.
                if (contentView != null) {
                    // Donner le focus au conteneur principal puis au player
                    contentView.post(() -> restoreFocusToPlayer(contentView));
                }
                
            }
        } catch (Exception e) {
            if (dialogOwnerActivity != null) {
                Log.w(TAG, dialogOwnerActivity.getString(R.string.error_erreur_lors_de_la_restauration_du_focus_principal), e);
            } else {
                Log.w(TAG, "Erreur lors de la restauration du focus principal", e);
            }
        }
    }
    
    /**
     * Vérifie si l'utilisateur est premium
     * @param context Le contexte de l'application
     * @return true si l'utilisateur a accès premium
     */
    public static boolean isPremium(Context context) {
        // Any exception, or a null manager, counts as not premium, so callers never see an error
        // from this method.
        try {
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context);
            if (subscriptionManager == null) {
                return false;
            }
            
            // Vérifier le mode override premium
            if (subscriptionManager.isPremiumOverrideEnabled()) {
                return true;
            }
            
            // Vérifier le statut premium
            return subscriptionManager.isUserPremium();
            
        } catch (Exception e) {
            // En cas d'erreur, considérer comme non premium
            return false;
        }
    }
}
