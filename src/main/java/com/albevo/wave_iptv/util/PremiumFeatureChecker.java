package com.albevo.wave_iptv.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.managers.SubscriptionManager;
import app.customgroups.DismissDialogListener;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import app.epg.ClickListener;

import app.dialog.AlertBuilder;

/**
 * Vérificateur d'accès aux fonctionnalités premium
 */
public class PremiumFeatureChecker {
    private static final String TAG = "PremiumFeatureChecker";

    /**
     * Vérifie si l'utilisateur a accès à la gestion des favoris
     * @param activity L'activité appelante
     * @param callback Callback avec le résultat de la vérification
     */
    public static void checkFavoritesAccess(Activity activity, PremiumCheckCallback callback) {
        checkPremiumAccess(activity, "Gestion des favoris", callback);
    }

    /**
     * Vérifie si l'utilisateur a accès à la personnalisation des groupes
     * @param activity L'activité appelante
     * @param callback Callback avec le résultat de la vérification
     */
    public static void checkGroupCustomizationAccess(Activity activity, PremiumCheckCallback callback) {
        checkPremiumAccess(activity, "Personnalisation des groupes", callback);
    }

    /**
     * Vérifie si l'utilisateur a accès à l'historique de lecture
     * @param activity L'activité appelante
     * @param callback Callback avec le résultat de la vérification
     */
    public static void checkHistoryAccess(Activity activity, PremiumCheckCallback callback) {
        checkPremiumAccess(activity, "Historique de lecture", callback);
    }

    /**
     * Vérifie si l'utilisateur a accès à une fonctionnalité QR Code
     * @param activity L'activité appelante
     * @param callback Callback avec le résultat de la vérification
     */
    public static void checkQRCodePlaylistAccess(Activity activity, PremiumCheckCallback callback) {
        checkPremiumAccess(activity, "Ajout de playlist par QR Code", callback);
    }

    /**
     * Vérifie si l'utilisateur a accès aux panneaux latéraux du lecteur vidéo
     * @param activity L'activité appelante
     * @param callback Callback avec le résultat de la vérification
     */
    public static void checkVideoSidePanelAccess(Activity activity, PremiumCheckCallback callback) {
        checkPremiumAccess(activity, "Panneaux latéraux vidéo", callback);
    }

    
    /**
     * Vérification silencieuse
     * N'affiche aucun dialogue, appelle uniquement le callback correspondant
     * @param context Le contexte
     * @param featureName Nom de la fonctionnalité
     * @param callback Callback avec PremiumCheckCallback
     */
    public static void checkPremiumAccessSilent(Context context, String featureName, PremiumCheckCallback callback) {
        // Never shows a dialog, so it can run from any Context, including non-Activity ones.
        if (isUserPremium(context)) {
            Log.d(TAG, "Accès premium accordé pour " + featureName);
            callback.onPremiumAccessGranted();
        } else {
            Log.d(TAG, "Accès premium refusé pour " + featureName);
            callback.onPremiumAccessDenied();
        }
    }

    /**
     * Vérifie l'accès premium et affiche le dialogue premium si nécessaire
     * @param activity L'activité appelante
     * @param featureName Nom de la fonctionnalité
     * @param callback Callback avec PremiumCheckCallback (sans redirection auto)
     */
    public static void checkPremiumAccess(Activity activity, String featureName, PremiumCheckCallback callback) {
        // On refusal the dialog is shown before onPremiumAccessDenied runs, so the callback must
        // not open its own upsell dialog.
        if (isUserPremium(activity)) {
            Log.d(TAG, "Accès premium accordé pour " + featureName);
            callback.onPremiumAccessGranted();
        } else {
            Log.d(TAG, "Accès premium refusé pour " + featureName);
            // Afficher le dialogue premium
            showPremiumRequiredDialog(activity, featureName);
            // The callback always runs, even if showing the dialog failed and was only logged.
            callback.onPremiumAccessDenied();
        }
    }

    /**
     * Vérifie si l'utilisateur est premium
     * @param context Le contexte
     * @return true si l'utilisateur est premium, false sinon
     */
    public static boolean isUserPremium(Context context) {
        // Any error from the subscription manager counts as non-premium, so faults lock features
        // rather than open them.
        try {
            // The application context is passed so the manager never holds a reference to an
            // Activity.
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context.getApplicationContext());
            return subscriptionManager.isUserPremium();
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la vérification du statut premium", e);
            return false;
        }
    }

    /**
     * Affiche un dialogue demandant un abonnement premium
     * @param activity L'activité appelante
     * @param featureName Nom de la fonctionnalité nécessitant un abonnement premium
     */
    public static void showPremiumRequiredDialog(Activity activity, String featureName) {
        try {
            // The feature name is appended after the localized prefix with a closing quote, then
            // put into the message template.
            String message = activity.getString(R.string.dialog_la_fonctionnalit) + featureName + "'";

            // Every dialog error is logged and swallowed, so a finishing Activity does not crash
            // the caller.
            new AlertBuilder(activity)
                    .setTitle(activity.getString(R.string.text_fonctionnalit_premium))
                    .setMessage(activity.getString(R.string.dialog_premium_feature_message, message))
                    .setPositiveButton(activity.getString(R.string.dialog_voir_les_abonnements), new ClickListener(activity, 10))
                    .setNegativeButton(activity.getString(R.string.dialog_plus_tard), new DismissDialogListener(6))
                    .setIcon(R.drawable.ic_premium)
                    .show();

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'affichage du dialogue premium", e);
        }
    }

    /**
     * Affiche un dialogue générique pour l'accès premium requis
     * @param activity L'activité appelante
     */
    public static void showPremiumRequiredDialog(Activity activity) {
        // Uses the localized generic name in place of a specific feature.
        showPremiumRequiredDialog(activity, activity.getString(R.string.dialog_cette_fonctionnalite));
    }

    /**
     * Affiche un message simple expliquant la limitation
     * @param context Le contexte
     * @param featureName Nom de la fonctionnalité
     * @param reason Raison de la limitation
     */
    public static void showPremiumRequiredDialog(Context context, String featureName, String reason) {
        // Dialogs need an Activity window; other contexts return silently with only a warning.
        if (!(context instanceof Activity)) {
            Log.w(TAG, "Contexte n'est pas une activité, impossible d'afficher le dialogue");
            return;
        }

        Activity activity = (Activity) context;

        try {
            // Title and message take featureName and reason as format arguments of the string
            // resources.
            new AlertBuilder(activity)
                    .setTitle(context.getString(R.string.dialog_fonctionnalite_premium_title, featureName))
                    .setMessage(context.getString(R.string.dialog_voulez_vous_decouvrir_offres, reason))
                    .setPositiveButton(context.getString(R.string.dialog_voir_les_offres), new ClickListener(activity, 10))
                    .setNegativeButton(context.getString(R.string.dialog_plus_tard), new DismissDialogListener(7))
                    .setIcon(R.drawable.ic_premium)
                    .create()
                    .show();

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'affichage du dialogue premium personnalisé", e);
        }
    }

    /**
     * Redirige vers l'écran d'abonnement
     * @param activity L'activité appelante
     */
    public static void redirectToSubscription(Activity activity) {
        // Launch errors are logged, not thrown.
        try {
            Intent intent = new Intent(activity, SubscriptionActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la redirection vers SubscriptionActivity", e);
        }
    }

    /**
     * Interface de callback pour les vérifications premium
     */
    public interface PremiumCheckCallback {
        /**
         * Appelé si l'utilisateur a accès à la fonctionnalité
         */
        void onPremiumAccessGranted();

        /**
         * Appelé si l'utilisateur n'a pas accès
         */
        void onPremiumAccessDenied();
    }
    /**
     * Fermer le dialogue
     * @param dialog Le dialogue à fermer
     * @param which Le type de bouton cliqué
     */
    public static void dismissPremiumDialog(DialogInterface dialog, int which) {
        // The button index is ignored; any button dismisses.
        dialog.dismiss();
    }

    /**
     * Ouvrir l'écran des abonnements
     * @param activity L'activité appelante
     * @param dialog Le dialogue
     * @param which Le type de bouton cliqué
     */
    public static void openSubscriptionOffers(Activity activity, DialogInterface dialog, int which) {
        // Unlike redirectToSubscription, a launch failure here is not caught, and the dialog is
        // left to close itself.
        activity.startActivity(new Intent(activity, SubscriptionActivity.class));
    }

    /**
     * Fermer le dialogue
     * @param dialog Le dialogue à fermer
     * @param which Le type de bouton cliqué
     */
    public static void dismissPremiumDialogLater(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Ouvrir l'écran des abonnements
     * @param activity L'activité appelante
     * @param dialog Le dialogue
     * @param which Le type de bouton cliqué
     */
    public static void openSubscription(Activity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, SubscriptionActivity.class);

        activity.startActivity(intent);
    }

}
