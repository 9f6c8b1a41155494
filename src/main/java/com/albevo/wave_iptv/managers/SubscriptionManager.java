/*
 * Decides whether the user gets premium features from five sources, persisted in one
 * SharedPreferences file and exposed through LiveData: a device-level override, a remotely
 * verified access code, a lifetime purchase, a store subscription or its trial, and a one-time
 * 14-day free window. Purchases passed to processNewPurchase or processExistingPurchase are
 * scanned by substring heuristics to derive trial state and an expiry, then written through
 * updateSubscriptionState. isUserPremium checks the sources in a fixed order and also writes: it
 * revokes an expired subscription and, through hasFreeAccess, can revoke the free window. The free
 * window depends on a stored reference clock that validateTimeConsistency advances on each passing
 * check and that rejects a backward jump of more than 24 hours. Access codes are redeemed and
 * re-verified through PremiumAccessRepository, with a persisted failure counter and cooldown.
 */
package com.albevo.wave_iptv.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.repository.PremiumAccessRepository;
import com.albevo.wave_iptv.utils.DeviceCapabilities;
import com.albevo.wave_iptv.utils.DeviceIdentityProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Gestionnaire d'abonnement: test gratuit de 2 semaines, abonnements Google Play
 * (mensuel et à vie) et codes d'accès premium vérifiés à distance.
 */
public class SubscriptionManager {

    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile SubscriptionManager INSTANCE;
    private final Context context;
    private final SharedPreferences sharedPreferences;
    /**
     * Read once at construction; when true, loadSubscriptionState and isUserPremium report premium
     * whatever is stored, redeemPremiumCode answers with an error, and refreshRemotePremiumState
     * and restorePurchases return at once.
     */
    private final boolean premiumOverride;
    private final DeviceIdentityProvider deviceIdentityProvider;
    private final PremiumAccessRepository premiumRepository;
    /**
     * Filled on first use by getDeviceIdentity and reused afterwards; if the provider returned
     * null it stays null and is fetched again on the next call.
     */
    private DeviceIdentityProvider.DeviceIdentity cachedDeviceIdentity;

    // SharedPreferences Keys
    private static final String PREFS_NAME = "SubscriptionPrefs";
    /**
     * Stored true only for non-lifetime purchases (see updateSubscriptionState); isUserPremium
     * reads it with the trial flag to decide which expiry key applies.
     */
    private static final String KEY_IS_PREMIUM_USER = "isPremiumUser";
    private static final String KEY_ACTIVE_SUBSCRIPTION_SKU = "activeSubscriptionSku";
    private static final String KEY_SUBSCRIPTION_PURCHASE_TOKEN = "subscriptionPurchaseToken";
    private static final String KEY_ACTIVE_OFFER_TOKEN = "activeOfferToken";
    /**
     * Holds -1 when the subscription auto-renews, is lifetime or was cleared; isUserPremium
     * ignores values of zero or less, so -1 means no expiry is enforced locally.
     */
    private static final String KEY_SUBSCRIPTION_EXPIRY_DATE_MILLIS = "subscriptionExpiryDateMillis";

    // Clés pour les essais gratuits
    private static final String KEY_IS_TRIAL_PERIOD = "isTrialPeriod";
    private static final String KEY_TRIAL_EXPIRY_DATE_MILLIS = "trialExpiryDateMillis";
    /**
     * Checked before the subscription flag in isUserPremium, so a lifetime purchase needs no
     * expiry date at all.
     */
    private static final String KEY_IS_LIFETIME_PREMIUM = "isLifetimePremium";

    // Clés pour le système d'accès gratuit de 2 semaines
    private static final String KEY_FREE_ACCESS_GRANTED = "freeAccessGranted";
    /**
     * Start and expiry are stored separately so hasFreeAccess and getFreeAccessRemainingTime can
     * cross-check them; validateFreeAccessConsistency expects expiry minus start to equal the
     * window length within one minute.
     */
    private static final String KEY_FREE_ACCESS_START_TIME = "freeAccessStartTime";
    private static final String KEY_FREE_ACCESS_EXPIRY_MILLIS = "freeAccessExpiryMillis";
    /**
     * One-way latch: markFreeAccessAsUsed sets it and nothing in this class clears it, so
     * canGrantFreeAccess refuses a second window even after revocation.
     */
    private static final String KEY_FREE_ACCESS_USED_ONCE = "freeAccessUsedOnce";

    /**
     * Remote-code entitlement cache written by persistRemotePremium and wiped by
     * clearRemotePremiumState; isUserPremium consults only the active flag, while
     * refreshRemotePremiumState reuses the stored code to re-verify.
     */
    private static final String KEY_REMOTE_PREMIUM_ACTIVE = "remotePremiumActive";
    private static final String KEY_REMOTE_STATUS = "remotePremiumStatus";
    private static final String KEY_REMOTE_ENTITLEMENT = "remotePremiumEntitlement";
    private static final String KEY_REMOTE_PLAN_ID = "remotePremiumPlanId";
    private static final String KEY_REMOTE_DEVICE_ID = "remotePremiumDeviceId";
    private static final String KEY_REMOTE_LAST_VERIFIED = "remotePremiumLastVerified";
    private static final String KEY_REMOTE_ACCESS_CODE = "remotePremiumAccessCode";

    /**
     * Redeem throttling state lives in preferences, so the failure count and the last attempt time
     * survive process restarts.
     */
    private static final String KEY_REDEEM_FAILURE_COUNT = "fireRedeemFailureCount";
    private static final String KEY_REDEEM_LAST_ATTEMPT = "fireRedeemLastAttempt";

    /**
     * 14 days x 24 h x 60 min x 60 s x 1000 = 1,209,600,000 ms; the long literals keep the
     * multiplication in long arithmetic.
     */
    private static final long FREE_ACCESS_DURATION_MILLIS = 14L * 24L * 60L * 60L * 1000L;
    /**
     * Once MAX_REDEEM_FAILURES is reached, redemption stays blocked until more than 60,000 ms have
     * passed since the last recorded attempt.
     */
    private static final long REDEEM_COOLDOWN_MS = 60L * 1000L;
    /**
     * Upper bound of the persisted failure counter: registerRedeemFailure clamps to it and
     * isRedeemOnCooldown starts blocking when it is reached.
     */
    private static final int MAX_REDEEM_FAILURES = 5;

    // Clés de sécurité pour détecter la manipulation de temps
    private static final String KEY_LAST_KNOWN_SYSTEM_TIME = "lastKnownSystemTime";
    /**
     * Count of backward clock jumps beyond the 24-hour tolerance, incremented by
     * validateTimeConsistency; performSecurityCheck fails once it reaches 3.
     */
    private static final String KEY_SUSPICIOUS_TIME_CHANGES = "suspiciousTimeChanges";
    /**
     * Last violation text, formatted as details@timestamp, read only by the diagnostic log and
     * security report.
     */
    private static final String KEY_TIME_CONSISTENCY_CHECK = "timeConsistencyCheck";

    // Constantes de validation
    private static final long MAX_ALLOWED_TIME_REGRESSION = 24 * 60 * 60 * 1000L; // 24h max de retour en arrière

    private static final String TAG = "SubscriptionManager";

    /**
     * Classe pour contenir les informations d'essai analysées.
     */
    public static class TrialInfo {
        /**
         * Defaults mean no trial: isInTrial false and a -1 expiry, which is what a purchase
         * without JSON, or an exception before any field was set, returns.
         */
        public boolean isInTrial = false;
        public long trialExpiryMillis = -1;
        public String trialOfferId = null;
    }

    // LiveData for Subscription State
    private final MutableLiveData<Boolean> _isPremiumUser = new MutableLiveData<>();
    /**
     * Each LiveData is exposed read-only while its private mutable twin is updated with postValue,
     * which lets updates come from any thread, such as the redeem callbacks.
     */
    public final LiveData<Boolean> isPremiumUser = _isPremiumUser;

    private final MutableLiveData<String> _activeProductId = new MutableLiveData<>();
    public final LiveData<String> activeProductId = _activeProductId;

    /**
     * Replaced by setAvailableProducts, extended by addAvailableProducts, and set to an empty list
     * by loadSubscriptionState when the premium override is on.
     */
    private final MutableLiveData<List<ProductDetails>> _availableProducts = new MutableLiveData<>();
    public final LiveData<List<ProductDetails>> availableProducts = _availableProducts;

    // LiveData for UI feedback messages
    private final MutableLiveData<String> _billingMessages = new MutableLiveData<>();
    /**
     * User-facing texts; postValue delivers only the latest value when several are posted before
     * the main thread runs, so back-to-back messages can collapse into the last one.
     */
    public final LiveData<String> billingMessages = _billingMessages;

    /**
     * Immutable snapshot of a code redemption for the UI; the private constructor and four
     * factories tie each status to its payload: only SUCCESS carries a result and only ERROR
     * carries an error, which may itself be null.
     */
    public static final class RedeemUiState {

        private final Status status;
        private final PremiumAccessRepository.RedeemResult result;
        private final PremiumAccessRepository.PremiumAccessError error;

        private RedeemUiState(Status status, PremiumAccessRepository.RedeemResult result, PremiumAccessRepository.PremiumAccessError error) {
            this.status = status;
            this.result = result;
            this.error = error;
        }

        public static RedeemUiState error(PremiumAccessRepository.PremiumAccessError error) {
            return new RedeemUiState(Status.ERROR, null, error);
        }

        public static RedeemUiState idle() {
            return new RedeemUiState(Status.IDLE, null, null);
        }

        public static RedeemUiState loading() {
            return new RedeemUiState(Status.LOADING, null, null);
        }

        public static RedeemUiState success(PremiumAccessRepository.RedeemResult result) {
            return new RedeemUiState(Status.SUCCESS, result, null);
        }

        public PremiumAccessRepository.PremiumAccessError getError() {
            return error;
        }

        public PremiumAccessRepository.RedeemResult getResult() {
            return result;
        }

        public Status getStatus() {
            return status;
        }

        public enum Status {
            IDLE,
            LOADING,
            SUCCESS,
            ERROR
        }
    }

    /**
     * Starts as IDLE so observers have a state before any redemption; the constructor with a value
     * sets it at once rather than posting it.
     */
    private final MutableLiveData<RedeemUiState> _redeemUiState = new MutableLiveData<>(RedeemUiState.idle());
    public final LiveData<RedeemUiState> redeemUiState = _redeemUiState;

    /**
     * Surcharge sans offerToken.
     */
    private void updateSubscriptionState(boolean isPremium, String sku, String purchaseToken,
                                         long expiryTime, boolean isTrialPeriod, long trialExpiry,
                                         boolean isLifetime) {
        // A null offer token makes the full version remove any stored offer token instead of
        // keeping the previous one.
        updateSubscriptionState(isPremium, sku, purchaseToken, expiryTime, isTrialPeriod, trialExpiry, isLifetime, null);
    }

    /**
     * Enregistre l'état d'abonnement et met à jour les LiveData.
     */
    private void updateSubscriptionState(boolean isPremiumNow, String sku, String purchaseToken,
                                         long expiryTime, boolean isTrialPeriod, long trialExpiry,
                                         boolean isLifetime, String offerToken) {

        // All fields go into one editor and a single apply, so readers of the preferences see
        // either the previous or the new subscription record, not a mix.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stocker les informations d'abonnement
            editor.putBoolean(KEY_IS_LIFETIME_PREMIUM, isLifetime);

        // Le flag premium n'est stocké que pour les abonnements non à vie
        boolean shouldBePremium = !isLifetime && isPremiumNow;

            // Lifetime purchases store false here, so the expiry checks in isUserPremium never run
            // for them; their access comes from the lifetime flag instead.
            editor.putBoolean(KEY_IS_PREMIUM_USER, shouldBePremium);
            editor.putString(KEY_ACTIVE_SUBSCRIPTION_SKU, sku);
            editor.putString(KEY_SUBSCRIPTION_PURCHASE_TOKEN, purchaseToken);

            // Sauvegarder l'offerToken si fourni
            if (offerToken != null) {
                editor.putString(KEY_ACTIVE_OFFER_TOKEN, offerToken);
            } else {
                // Keeps a stale token from an earlier purchase from influencing
                // getCurrentSubscriptionType.
                editor.remove(KEY_ACTIVE_OFFER_TOKEN); // Nettoyer si null
            }

            // Both expiry keys are overwritten on every call, with -1 meaning none, so a
            // revocation call passing -1 erases any earlier date.
            editor.putLong(KEY_SUBSCRIPTION_EXPIRY_DATE_MILLIS, expiryTime);
            editor.putBoolean(KEY_IS_TRIAL_PERIOD, isTrialPeriod);
            editor.putLong(KEY_TRIAL_EXPIRY_DATE_MILLIS, trialExpiry);

            editor.apply();

        // Mise à jour immédiate des LiveData
        boolean actualPremiumStatus = premiumOverride || isLifetime || isPremiumNow;
        Log.d(TAG, "📱 Mise à jour état: isLifetime=" + isLifetime + ", isPremiumNow=" + isPremiumNow +
              ", userIsPremium=" + actualPremiumStatus);
        // The posted value differs from the stored flag: it also counts the override and lifetime,
        // e.g. a lifetime purchase stores false above but posts true here; remote-code and
        // free-window access are not part of this value.
        _isPremiumUser.postValue(actualPremiumStatus);
            _activeProductId.postValue(sku);
        }

    /**
     * Drops every remote-entitlement key but writes the active flag as explicit false; when asked,
     * recomputes the LiveData through isUserPremium so other active sources still show as premium.
     */
    private void clearRemotePremiumState(boolean updateLiveData) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_REMOTE_PREMIUM_ACTIVE, false);
        editor.remove(KEY_REMOTE_STATUS);
        editor.remove(KEY_REMOTE_ENTITLEMENT);
        editor.remove(KEY_REMOTE_PLAN_ID);
        editor.remove(KEY_REMOTE_DEVICE_ID);
        editor.remove(KEY_REMOTE_LAST_VERIFIED);
        editor.remove(KEY_REMOTE_ACCESS_CODE);
        editor.apply();

        if (updateLiveData) {
            _isPremiumUser.postValue(isUserPremium());
        }
    }

    /**
     * Callers must handle a null result: both redeem paths stop early when no identity is
     * available.
     */
    private DeviceIdentityProvider.DeviceIdentity getDeviceIdentity() {
        if (cachedDeviceIdentity == null) {
            cachedDeviceIdentity = deviceIdentityProvider.getIdentity();
        }
        return cachedDeviceIdentity;
    }

    /**
     * Shared by user redemption and background re-verification; updateLiveMessages controls only
     * the success text, the premium LiveData is set to true either way.
     */
    private void handleRedeemSuccess(PremiumAccessRepository.RedeemResult result,
                                     DeviceIdentityProvider.DeviceIdentity identity,
                                     String accessCode,
                                     boolean updateLiveMessages) {
        // A success callback without a result is treated as loss of the entitlement, not as a
        // grant.
        if (result == null) {
            clearRemotePremiumState(true);
            return;
        }

        // Prefers the code the caller sent (sanitised input or the stored code) and falls back to
        // the code reported by the server, so something is persisted when either side has a
        // non-empty code.
        String codeToPersist = !TextUtils.isEmpty(accessCode) ? accessCode : result.getRedeemedCode();
        Log.d(TAG, "Redeem success received. status=" + result.getStatus());
        persistRemotePremium(result.getPremiumSummary(), identity, codeToPersist, updateLiveMessages);
        _isPremiumUser.postValue(Boolean.TRUE);
    }

    /**
     * Pushes stored state to observers without re-reading purchases; isUserPremium can still write
     * while computing, for example revoking an expired subscription or free window.
     */
    private void loadSubscriptionState() {
        // With the override on, observers see premium, no active product and an empty product
        // list, and no stored data is read.
        if (premiumOverride) {
            _isPremiumUser.postValue(Boolean.TRUE);
            _activeProductId.postValue(null);
            _availableProducts.postValue(Collections.emptyList());
            return;
        }

        _isPremiumUser.postValue(isUserPremium());
        _activeProductId.postValue(sharedPreferences.getString(KEY_ACTIVE_SUBSCRIPTION_SKU, null));
    }

    /**
     * Estimates an end date as purchase time plus a fixed 30 or 365 days from substrings of the
     * purchase JSON; returns -1 if anything throws, which isUserPremium treats as no expiry.
     */
    private long extractExpiryTimeFromPurchase(Purchase purchase) {
        try {
            long purchaseTime = purchase.getPurchaseTime();
            // Durées dynamiques basées sur l'offer ID
            long oneMonthMillis = 30L * 24 * 60 * 60 * 1000L; // ~30 jours en millisecondes
            // 30 days = 2,592,000,000 ms and 365 days = 31,536,000,000 ms; both exceed int range,
            // hence the long arithmetic.
            long oneYearMillis = 365L * 24 * 60 * 60 * 1000L; // 365 jours en millisecondes

            // Essayer d'extraire l'offerId depuis le JSON
            String originalJson = purchase.getOriginalJson();
            String offerId = null;

            if (originalJson != null && originalJson.contains("\"offerId\"")) {
                // The 11 skips the quoted key, colon and opening quote; if that exact sequence is
                // missing (e.g. a space after the colon), indexOf gives -1, startIndex becomes 10
                // and the guard below rejects it.
                int startIndex = originalJson.indexOf("\"offerId\":\"") + 11;
                int endIndex = originalJson.indexOf("\"", startIndex);
                if (startIndex > 10 && endIndex > startIndex) {
                    offerId = originalJson.substring(startIndex, endIndex);
                }
            }

            // Déterminer la durée basée sur l'offer ID ou le product ID
            if (offerId != null) {
                // Matching is case-insensitive except for the two exact offer ids; e.g. an offer
                // id containing annual yields purchaseTime + 31,536,000,000.
                String lowerOfferId = offerId.toLowerCase(Locale.ROOT);
                boolean isYearly = lowerOfferId.contains("year") ||
                                 "wave-iptv-yearly-basic".equals(offerId) ||
                                 lowerOfferId.contains("annual") ||
                                 lowerOfferId.contains("yearly-1-month-free") ||
                                 lowerOfferId.contains("1-week-free");  // Offre annuelle avec 1 semaine d'essai
                boolean isMonthly = lowerOfferId.contains("month") ||
                                  "wave-iptv-monthly-basic".equals(offerId) ||
                                  lowerOfferId.contains("free-3-days");  // Offre mensuelle avec 3 jours d'essai

                // Only isYearly selects the term; any other offer id gets 30 days.
                return isYearly ? (purchaseTime + oneYearMillis) : (purchaseTime + oneMonthMillis);
            } else {
                // Fallback sur l'analyse du product ID
                List<String> products = purchase.getProducts();
                // Only the first product of the purchase is considered, as in the other purchase
                // handlers.
                String productId = products.isEmpty() ? null : products.get(0);

                boolean isYearly = false;
                // Without an offer id, a product id containing yearly, or yearly, annual or
                // 1-week-free anywhere in the lower-cased JSON, selects the one-year term.
                if (productId != null && productId.contains("yearly")) {
                    isYearly = true;
                } else if (originalJson != null) {
                    String lowerJson = originalJson.toLowerCase(Locale.ROOT);
                    isYearly = lowerJson.contains("yearly") || lowerJson.contains("annual") || lowerJson.contains("1-week-free");
                }

                return isYearly ? (purchaseTime + oneYearMillis) : (purchaseTime + oneMonthMillis);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'extraction de la date d'expiration", e);
            return -1;
        }
    }

    /**
     * Extrait l'offerToken de l'achat pour identifier l'offre spécifique utilisée
     */
    private String extractOfferTokenFromPurchase(Purchase purchase) {
        // Same substring scan as for the offer id: 14 is the length of the quoted key plus colon
        // and opening quote, and a missing key gives 13, which the guard rejects; returns null
        // when no token is found or parsing throws.
        try {
            // Essayer d'extraire l'offerToken depuis le JSON de l'achat
            String originalJson = purchase.getOriginalJson();

            if (originalJson != null && originalJson.contains("\"offerToken\"")) {
                int startIndex = originalJson.indexOf("\"offerToken\":\"") + 14;
                int endIndex = originalJson.indexOf("\"", startIndex);
                if (startIndex > 13 && endIndex > startIndex) {
                    String token = originalJson.substring(startIndex, endIndex);
                    return token;
                }
            }

            return null;

        } catch (Exception e) {
            Log.w(TAG, "Erreur lors de l'extraction de l'offerToken", e);
            return null;
        }
    }

    /**
     * Analyse un achat pour déterminer s'il s'agit d'un essai gratuit.
     *
     * - Détection des IDs d'offres d'essai (free-3-days, 1-week-free)
     * - Détection générique par indicateurs de prix ou de période d'essai
     * - Heuristique temporelle pour les annulations rapides
     */
    private TrialInfo extractTrialInfoFromPurchase(Purchase purchase) {
        // Fills one TrialInfo in stages: marker ids, then generic price or period markers, then
        // age-based heuristics only if nothing matched, and finally a check that turns a detected
        // trial back off once its end has passed. The logging does not affect the result.
        TrialInfo info = new TrialInfo();

        try {
            String originalJson = purchase.getOriginalJson();
            long purchaseTime = purchase.getPurchaseTime();
            // Wall-clock time, so the hour-based heuristics depend on the device clock; a purchase
            // time in the future gives a negative age, which counts as under 6 and under 24 hours.
            long currentTime = System.currentTimeMillis();

            // Informations de debug détaillées
            boolean isAutoRenewing = purchase.isAutoRenewing();
            Log.d(TAG, "🔍 ANALYSE ESSAI GRATUIT DÉTAILLÉE:");
            Log.d(TAG, "  - JSON présent: " + (originalJson != null));
            Log.d(TAG, "  - Purchase time: " + new java.util.Date(purchaseTime));
            Log.d(TAG, "  - Current time: " + new java.util.Date(currentTime));
            Log.d(TAG, "  - Hours since purchase: " + ((currentTime - purchaseTime) / (60 * 60 * 1000)));
            Log.d(TAG, "  - Auto-renewing: " + isAutoRenewing);

            if (originalJson != null) {
                // Log complet du JSON pour debugging
                Log.d(TAG, "🔍 JSON Purchase complet: " + originalJson.replaceAll("\"purchaseToken\":\"[^\"]+\"", "\"purchaseToken\":\"***\"")
                     .replaceAll("\"signature\":\"[^\"]+\"", "\"signature\":\"***\"")
                     .replaceAll("\"obfuscatedAccountId\":\"[^\"]+\"", "\"obfuscatedAccountId\":\"***\"")
                     .replaceAll("\"obfuscatedProfileId\":\"[^\"]+\"", "\"obfuscatedProfileId\":\"***\""));

                // The flags below are computed up front for logging; containsNotAcknowledged,
                // containsZeroPrice, containsIntroPriceZero and containsFreePeriod are reused by
                // the 24-to-72-hour and under-6-hour heuristics.
                Log.d(TAG, "🕵️ RECHERCHE D'INDICATEURS D'ESSAI:");

                // Vérifier spécifiquement les indicateurs d'essai
                boolean containsFreeThreeDays = originalJson.contains("free-3-days") || originalJson.contains("free3days");
                boolean contains1WeekFree = originalJson.contains("1-week-free") || originalJson.contains("free1week");
                boolean containsOfferId = originalJson.contains("\"offerId\"") && (originalJson.contains("free") || originalJson.contains("trial"));
                boolean containsIntroPriceZero = originalJson.contains("\"introductoryPrice\":\"0\"") || originalJson.contains("\"introductoryPriceAmountMicros\":0");
                boolean containsFreePeriod = originalJson.contains("\"freeTrialPeriod\"") || originalJson.contains("\"trialPeriod\"");
                boolean containsZeroPrice = originalJson.contains("\"priceAmountMicros\":0");
                boolean containsNotAcknowledged = originalJson.contains("\"acknowledged\":false");

                Log.d(TAG, "  - contains 'free-3-days': " + containsFreeThreeDays);
                Log.d(TAG, "  - contains '1-week-free': " + contains1WeekFree);
                Log.d(TAG, "  - contains offerId+trial: " + containsOfferId);
                Log.d(TAG, "  - contains intro price 0: " + containsIntroPriceZero);
                Log.d(TAG, "  - contains trial period: " + containsFreePeriod);
                Log.d(TAG, "  - contains price 0: " + containsZeroPrice);
                Log.d(TAG, "  - not acknowledged: " + containsNotAcknowledged);

                // MÉTHODE 1: Détection basée sur les IDs d'offres d'essai

                // Essai 3 jours pour abonnement mensuel
                if (originalJson.contains("free-3-days") ||
                         originalJson.contains("\"offerId\":\"free-3-days\"") ||
                         originalJson.contains("free3days") ||
                         originalJson.contains("\"offerTags\":[\"free3days\"]")) {
                    // Matching is on raw substrings anywhere in the JSON, so the marker in any
                    // field selects this branch; the end is purchaseTime + 259,200,000 ms (3
                    // days).
                    info.isInTrial = true;
                    info.trialOfferId = "free-3-days";
                    info.trialExpiryMillis = purchaseTime + (3 * 24 * 60 * 60 * 1000L); // 3 jours
                    Log.d(TAG, "🆓 ESSAI 3 JOURS DÉTECTÉ (mensuel)");
                }
                // Essai 1 semaine pour abonnement annuel
                else if (originalJson.contains("1-week-free") ||
                              originalJson.contains("\"offerId\":\"1-week-free\"") ||
                              originalJson.contains("free1week") ||
                              originalJson.contains("\"offerTags\":[\"free1week\"]")) {
                    // Reached only when no 3-day marker is present; the end is purchaseTime +
                    // 604,800,000 ms (7 days).
                    info.isInTrial = true;
                    info.trialOfferId = "1-week-free";
                    info.trialExpiryMillis = purchaseTime + (7 * 24 * 60 * 60 * 1000L); // 1 semaine
                    Log.d(TAG, "🆓 ESSAI 1 SEMAINE DÉTECTÉ (annuel)");
                }

                // MÉTHODE 2: Détection générique par indicateurs de prix ou de période d'essai
                else if (originalJson.contains("\"introductoryPrice\":\"0\"") ||
                              originalJson.contains("\"freeTrialPeriod\"") ||
                              originalJson.contains("\"trialPeriod\"") ||
                              originalJson.contains("\"introductoryPriceAmountMicros\":0") ||
                              originalJson.contains("\"priceAmountMicros\":0")) {

                    // Generic price or period markers mark a trial; its length is guessed from
                    // ISO-8601 period strings such as P3D or P1W, or from the offer markers, and
                    // defaults to 3 days.
                    info.isInTrial = true;

                    // Détecter la durée généralement basée sur les indices
                    if (originalJson.contains("P3D") || originalJson.contains("\"P3D\"") ||
                        originalJson.contains("free3days") || originalJson.contains("free-3-days")) {
                        info.trialOfferId = "3-days-trial";
                        info.trialExpiryMillis = purchaseTime + (3 * 24 * 60 * 60 * 1000L);
                    } else if (originalJson.contains("P1W") || originalJson.contains("\"P7D\"") ||
                             originalJson.contains("free1week") || originalJson.contains("1-week-free")) {
                        info.trialOfferId = "week-trial";
                        info.trialExpiryMillis = purchaseTime + (7 * 24 * 60 * 60 * 1000L);
                    } else {
                        // Par défaut, considérer comme essai 3 jours
                        info.trialOfferId = "trial-detected";
                        info.trialExpiryMillis = purchaseTime + (3 * 24 * 60 * 60 * 1000L);
                    }

                    Log.d(TAG, "🆓 ESSAI GRATUIT GÉNÉRIQUE DÉTECTÉ - Durée estimée: " + info.trialOfferId);
                }

                // MÉTHODE 3: Heuristique temporelle pour annulations rapides
                if (!info.isInTrial) {
                    // Runs only when no marker matched; the age is in whole hours, truncated, so
                    // 71 h 59 min counts as 71 and still falls under the 72-hour limit.
                    long timeSincePurchase = currentTime - purchaseTime;
                    long hoursSincePurchase = timeSincePurchase / (60 * 60 * 1000L);

                    Log.d(TAG, "🕐 HEURISTIQUE TEMPORELLE:");
                    Log.d(TAG, "  - Temps depuis achat: " + hoursSincePurchase + " heures");
                    Log.d(TAG, "  - Auto-renewing: " + isAutoRenewing);

                    // Marquer comme essai gratuit suspect si annulé rapidement
                    if (!isAutoRenewing && hoursSincePurchase < (3 * 24)) { // Moins de 3 jours
                        Log.w(TAG, "🔴 ABONNEMENT ANNULÉ RAPIDEMENT DÉTECTÉ (" + hoursSincePurchase + "h)");

                        // Non-renewing and under 24 hours old counts as a cancelled trial.
                        // Example: bought 10 h ago, auto-renew off, no markers: trial
                        // quick-cancel-trial ending at purchaseTime + 72 h, still in the future,
                        // so isInTrial stays true.
                        if (hoursSincePurchase < 24) { // Moins de 24h = essai gratuit probable
                            Log.w(TAG, "🆓 ESSAI GRATUIT PROBABLE (annulé en <24h)");
                            info.isInTrial = true;
                            info.trialOfferId = "quick-cancel-trial";
                            info.trialExpiryMillis = purchaseTime + (3 * 24 * 60 * 60 * 1000L); // 3 jours
                        } else {
                            // 24-72h: Chercher indicateurs plus précis
                            boolean hasPaymentIndicators = originalJson.contains("\"priceAmountMicros\":1990000") ||
                                                         originalJson.contains("\"priceAmountMicros\":9990000") ||
                                                         originalJson.contains("\"priceAmountMicros\":19990000");

                            // Between 24 and 72 hours, a trial is assumed only if the JSON holds
                            // none of three fixed priceAmountMicros values and reports
                            // acknowledged false; that trial is given 7 days.
                            boolean hasTrialSignals = !hasPaymentIndicators && containsNotAcknowledged;

                            Log.d(TAG, "  - Pas d'indicateurs de paiement réel: " + hasTrialSignals);

                            if (hasTrialSignals) {
                                Log.w(TAG, "🆓 ESSAI GRATUIT PROBABLE (annulé sans paiement réel)");
                                info.isInTrial = true;
                                info.trialOfferId = "no-payment-trial";
                                info.trialExpiryMillis = purchaseTime + (7 * 24 * 60 * 60 * 1000L); // 7 jours par défaut
                            }
                        }
                    }

                    // Pour achats récents (<6h), chercher des indicateurs supplémentaires
                    if (!info.isInTrial && hoursSincePurchase < 6) {
                        Log.d(TAG, "🕐 ACHAT TRÈS RÉCENT (<6h) - Vérification intensive");

                        // A single one of the four indicators is enough; this path does not look
                        // at the renewal flag, so auto-renewing purchases under 6 hours old can
                        // match too.
                        boolean hasMultipleTrialIndicators =
                            containsNotAcknowledged || containsZeroPrice || containsIntroPriceZero || containsFreePeriod;

                        Log.d(TAG, "  - Indicateurs d'essai présents: " + hasMultipleTrialIndicators);

                        if (hasMultipleTrialIndicators) {
                            Log.w(TAG, "🆓 ESSAI GRATUIT TRÈS RÉCENT DÉTECTÉ");
                            info.isInTrial = true;
                            info.trialOfferId = "recent-trial";
                            info.trialExpiryMillis = purchaseTime + (3 * 24 * 60 * 60 * 1000L);
                        }
                    }
                }

                // MÉTHODE 4: Vérification d'expiration
                if (info.isInTrial && info.trialExpiryMillis > 0 && currentTime > info.trialExpiryMillis) {
                    Log.d(TAG, "🔴 Essai gratuit expiré détecté - Marquage comme non-essai");
                    // Only the flag is reset: trialExpiryMillis and trialOfferId keep the detected
                    // values. Example: bought 80 h ago with a free-3-days marker, so the end at
                    // purchaseTime + 72 h has passed and isInTrial becomes false.
                    info.isInTrial = false;
                }

                // RÉSUMÉ FINAL
                Log.d(TAG, "🏁 RÉSULTAT FINAL DE L'ANALYSE:");
                // Summary logs only; the warning about immediate revocation is informational and
                // nothing is revoked here.
                if (info.isInTrial) {
                    Log.i(TAG, "✅ ESSAI GRATUIT CONFIRMÉ");
                    Log.i(TAG, "  - Type: " + info.trialOfferId);
                    Log.i(TAG, "  - Expiration: " + new java.util.Date(info.trialExpiryMillis));
                    Log.i(TAG, "  - Temps restant: " + ((info.trialExpiryMillis - currentTime) / (1000 * 60 * 60 * 24)) + " jours");
                    Log.i(TAG, "  - Auto-renewing: " + isAutoRenewing);

                    if (!isAutoRenewing) {
                        Log.w(TAG, "🚨 ESSAI GRATUIT ANNULÉ DÉTECTÉ - SERA RÉVOQUÉ IMMÉDIATEMENT");
                    }
                } else {
                    Log.w(TAG, "❌ AUCUN ESSAI GRATUIT DÉTECTÉ");
                    Log.w(TAG, "  - Traité comme: ABONNEMENT PAYANT");
                    Log.w(TAG, "  - Auto-renewing: " + isAutoRenewing);
                    Log.w(TAG, "  - Heures depuis achat: " + ((currentTime - purchaseTime) / (60 * 60 * 1000)));

                    if (!isAutoRenewing) {
                        Log.i(TAG, "🟡 ABONNEMENT PAYANT ANNULÉ - ACCÈS MAINTENU JUSQU'À EXPIRATION");
                    }
                }
                Log.d(TAG, "=== FIN ANALYSE ESSAI GRATUIT ===");
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'extraction des informations d'essai", e);
        }

        // Exceptions inside the analysis are logged and whatever had been set by then is returned.
        return info;
    }

    private SubscriptionManager(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to the
        // context it was created from.
        this.context = context.getApplicationContext();
        this.sharedPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.premiumOverride = DeviceCapabilities.shouldDefaultPremiumUnlocked();
        this.deviceIdentityProvider = DeviceIdentityProvider.getInstance(this.context);
        this.premiumRepository = PremiumAccessRepository.getInstance(this.context);

        // Local state is posted first so observers get a value at once; the remote access-code
        // check then runs through the repository callback.
        loadSubscriptionState();
        refreshRemotePremiumState();
    }

    /**
     * Double-checked locking: the unsynchronised first check avoids locking once the instance
     * exists; the context argument matters only to the call that creates it.
     */
    public static SubscriptionManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (SubscriptionManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SubscriptionManager(context);
                }
            }
        }
        return INSTANCE;
    }

    // --- Gestion des achats ---

    public void processNewPurchase(Purchase purchase) {
        // Only the first product id is examined and only two exact SKU strings are recognised; any
        // other id posts a message and stores nothing.
        List<String> products = purchase.getProducts();
        String sku = products.isEmpty() ? null : products.get(0);

        boolean isLifetime = "wave_iptv_lifetime_premium".equals(sku);
        boolean isMonthly = "wave_iptv_monthly_25".equals(sku);

        if (!isLifetime && !isMonthly) {
            _billingMessages.postValue("Purchase processed for unknown product: " + sku);
            return;
        }

        if (isLifetime) {
            // Lifetime: no expiry, no trial, no offer token; updateSubscriptionState stores the
            // subscription flag false and the lifetime flag true.
            updateSubscriptionState(true, sku, purchase.getPurchaseToken(), -1, false, -1, true, null);
            _billingMessages.postValue("Purchase successful: " + sku);
        } else if (isMonthly) {
            TrialInfo trialInfo = extractTrialInfoFromPurchase(purchase);
            // Date d'expiration seulement si pas auto-renouvelé
            long expiryTime;
            // Expiry stays -1 while the purchase auto-renews, so isUserPremium keeps access until
            // this record is rewritten; a non-renewing purchase gets the trial end or the
            // estimated term end, e.g. a detected 3-day trial ends access at purchaseTime + 72 h.
            if (trialInfo.isInTrial) {
                // Pour essai gratuit: utiliser la date d'expiration de l'essai
                expiryTime = purchase.isAutoRenewing() ? -1 : trialInfo.trialExpiryMillis;
            } else {
                // Pour abonnement payant: utiliser la date d'expiration normale
                expiryTime = purchase.isAutoRenewing() ? -1 : extractExpiryTimeFromPurchase(purchase);
            }
            String offerToken = extractOfferTokenFromPurchase(purchase);
            boolean isTrialPeriod = trialInfo.isInTrial;
            long trialExpiry = trialInfo.trialExpiryMillis;

            Log.d(TAG, "Nouvel abonnement - IsTrialPeriod: " + isTrialPeriod + ", TrialExpiry: " + trialExpiry + ", OfferToken: " + offerToken + ", AutoRenewing=" + purchase.isAutoRenewing());

            // A null offer token here removes any previously stored one.
            updateSubscriptionState(true, sku, purchase.getPurchaseToken(), expiryTime, isTrialPeriod, trialExpiry, false, offerToken);

            // The two known trial ids get their own strings; other trial ids append the raw id to
            // the generic trial text, and non-trials get an untranslated literal.
            String message = isTrialPeriod ?
                ("free-3-days".equals(trialInfo.trialOfferId) ? context.getString(R.string.message_essai_3_jours_commence) :
                 "1-week-free".equals(trialInfo.trialOfferId) ? context.getString(R.string.message_essai_1_semaine_commence) :
                 context.getString(R.string.message_essai_gratuit_commence) + " " + trialInfo.trialOfferId) :
                "Purchase successful: " + sku;
            _billingMessages.postValue(message);

            // Démarrer la vérification périodique si c'est un essai gratuit
            if (isTrialPeriod) {
                // The hourly re-query keeps running only while the stored trial flag stays true;
                // see startPeriodicSubscriptionCheck.
                startPeriodicSubscriptionCheck();
                Log.d(TAG, "Vérification périodique démarrée pour l'essai gratuit");
            }
        }
    }

    public void redeemPremiumCode(String rawCode) {
        // Checks run in order: override, cooldown, format and identity all fail before the attempt
        // is recorded, so none of them count as a failed redemption; only errors returned by the
        // repository call registerRedeemFailure.
        if (premiumOverride) {
            _redeemUiState.postValue(RedeemUiState.error(
                    PremiumAccessRepository.PremiumAccessError.unknown(null)));
            return;
        }

        if (isRedeemOnCooldown()) {
            _redeemUiState.postValue(RedeemUiState.error(
                    PremiumAccessRepository.PremiumAccessError.tooManyAttempts()));
            return;
        }

        // Example: " ab-12 cd " becomes AB12CD; null, or a code made only of spaces and hyphens,
        // ends up empty and is rejected as invalid format.
        String sanitizedCode = sanitizeAccessCode(rawCode);
        if (TextUtils.isEmpty(sanitizedCode)) {
            _redeemUiState.postValue(RedeemUiState.error(
                    PremiumAccessRepository.PremiumAccessError.invalidFormat()));
            return;
        }

        Log.d(TAG, "Redeem request (sanitized) received");

        DeviceIdentityProvider.DeviceIdentity identity = getDeviceIdentity();
        if (identity == null) {
            _redeemUiState.postValue(RedeemUiState.error(
                    PremiumAccessRepository.PremiumAccessError.unknown("identity_unavailable")));
            return;
        }

        // The attempt time is stamped before the request, and LOADING is posted so the UI shows
        // progress until a callback posts SUCCESS or ERROR.
        markRedeemAttempt();
        _redeemUiState.postValue(RedeemUiState.loading());

        premiumRepository.redeemAccessCode(sanitizedCode, identity, new PremiumAccessRepository.RedeemCallback() {
            @Override
            public void onSuccess(PremiumAccessRepository.RedeemResult result) {
                // A success clears the failure counter, persists the entitlement, and posts
                // SUCCESS last.
                resetRedeemFailures();
                handleRedeemSuccess(result, identity, sanitizedCode, true);
                _redeemUiState.postValue(RedeemUiState.success(result));
            }

            @Override
            public void onError(PremiumAccessRepository.PremiumAccessError error) {
                // Each error from the repository adds one failure, capped at 5; the error may be
                // null, in which case it is logged as UNKNOWN and posted as is.
                registerRedeemFailure();
                String codeLabel = error != null ? String.valueOf(error.getCode()) : "UNKNOWN";
                Log.w(TAG, "Redeem failed: " + codeLabel);
                _redeemUiState.postValue(RedeemUiState.error(error));
            }
        });
    }

    /**
     * Returns the UI state to IDLE, e.g. after a result has been shown.
     */
    public void resetRedeemUiState() {
        _redeemUiState.postValue(RedeemUiState.idle());
    }

    public String getLastRedeemedAccessCode() {
        return sharedPreferences.getString(KEY_REMOTE_ACCESS_CODE, null);
    }

    /**
     * Re-validates the stored access code by redeeming it again with the current device identity.
     * Without an identity nothing changes; with no stored code the remote keys are wiped so a
     * stale active flag cannot remain.
     */
    public void refreshRemotePremiumState() {
        if (premiumOverride) {
            return;
        }

        DeviceIdentityProvider.DeviceIdentity identity = getDeviceIdentity();
        if (identity == null) {
            return;
        }

        String storedCode = sharedPreferences.getString(KEY_REMOTE_ACCESS_CODE, null);
        if (TextUtils.isEmpty(storedCode)) {
            clearRemotePremiumState(true);
            return;
        }

        premiumRepository.redeemAccessCode(storedCode, identity, new PremiumAccessRepository.RedeemCallback() {
            @Override
            public void onSuccess(PremiumAccessRepository.RedeemResult result) {
                // Background success refreshes the stored fields and posts premium, but shows no
                // success message.
                handleRedeemSuccess(result, identity, storedCode, false);
            }

            @Override
            public void onError(PremiumAccessRepository.PremiumAccessError error) {
                PremiumAccessRepository.PremiumAccessError.ErrorCode code = error != null ? error.getCode() : PremiumAccessRepository.PremiumAccessError.ErrorCode.UNKNOWN;
                Log.w(TAG, "Remote premium verification failed: " + code);
                // Definitive rejections clear remote premium, and only expired, denied and
                // not-found also tell the user access was revoked; throttling keeps the
                // entitlement and shows the cooldown text; any other code leaves the cached
                // entitlement in place.
                switch (code) {
                    case EXPIRED:
                    case PERMISSION_DENIED:
                    case NOT_FOUND:
                    case INVALID_FORMAT:
                    case QUOTA_REACHED:
                        clearRemotePremiumState(true);
                        if (code == PremiumAccessRepository.PremiumAccessError.ErrorCode.PERMISSION_DENIED
                                || code == PremiumAccessRepository.PremiumAccessError.ErrorCode.NOT_FOUND
                                || code == PremiumAccessRepository.PremiumAccessError.ErrorCode.EXPIRED) {
                            _billingMessages.postValue(context.getString(R.string.fire_redeem_status_error_revoked));
                        }
                        break;
                    case TOO_MANY_ATTEMPTS:
                        _billingMessages.postValue(context.getString(R.string.fire_redeem_status_error_cooldown));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Blocks only at 5 recorded failures and within 60 s of the last attempt; once that window has
     * passed the counter is reset here, as a side effect of checking. Example: fifth failure at t,
     * a check at t+30 s blocks, a check at t+61 s resets and allows.
     */
    private boolean isRedeemOnCooldown() {
        int failures = sharedPreferences.getInt(KEY_REDEEM_FAILURE_COUNT, 0);
        if (failures < MAX_REDEEM_FAILURES) {
            return false;
        }
        long lastAttempt = sharedPreferences.getLong(KEY_REDEEM_LAST_ATTEMPT, 0L);
        long now = System.currentTimeMillis();
        if (lastAttempt == 0L || (now - lastAttempt) > REDEEM_COOLDOWN_MS) {
            sharedPreferences.edit().putInt(KEY_REDEEM_FAILURE_COUNT, 0).apply();
            return false;
        }
        return true;
    }

    /**
     * Stamps the attempt time without touching the failure counter.
     */
    private void markRedeemAttempt() {
        sharedPreferences.edit().putLong(KEY_REDEEM_LAST_ATTEMPT, System.currentTimeMillis()).apply();
    }

    /**
     * Increments and caps the counter and restarts the cooldown window in the same apply; with 5
     * already stored the count stays 5 but the 60 s window starts again.
     */
    private void registerRedeemFailure() {
        long now = System.currentTimeMillis();
        int failures = sharedPreferences.getInt(KEY_REDEEM_FAILURE_COUNT, 0);
        failures = Math.min(failures + 1, MAX_REDEEM_FAILURES);
        sharedPreferences.edit()
                .putInt(KEY_REDEEM_FAILURE_COUNT, failures)
                .putLong(KEY_REDEEM_LAST_ATTEMPT, now)
                .apply();
    }

    /**
     * Zeroes the counter on success; the timestamp is refreshed too, but it matters only once the
     * count reaches the limit again.
     */
    private void resetRedeemFailures() {
        sharedPreferences.edit()
                .putInt(KEY_REDEEM_FAILURE_COUNT, 0)
                .putLong(KEY_REDEEM_LAST_ATTEMPT, System.currentTimeMillis())
                .apply();
    }

    /**
     * Trims, deletes every hyphen and whitespace character, and upper-cases with a fixed locale so
     * the result does not depend on the device language.
     */
    private String sanitizeAccessCode(String rawCode) {
        if (rawCode == null) {
            return null;
        }
        String sanitized = rawCode.trim();
        sanitized = sanitized.replaceAll("[-\\s]", "");
        return sanitized.toUpperCase(Locale.US);
    }

    /**
     * Marks remote premium active and merges whatever the summary provides: a missing status,
     * entitlementId or planId keeps the previously stored value rather than clearing it. identity
     * must be non-null, which both callers ensure before redeeming.
     */
    private void persistRemotePremium(Map<String, Object> premiumSummary,
                                      DeviceIdentityProvider.DeviceIdentity identity,
                                      String accessCode,
                                      boolean updateLiveMessages) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_REMOTE_PREMIUM_ACTIVE, true);

        if (!TextUtils.isEmpty(accessCode)) {
            editor.putString(KEY_REMOTE_ACCESS_CODE, accessCode);
        }

        if (premiumSummary != null) {
            Object status = premiumSummary.get("status");
            Object entitlementId = premiumSummary.get("entitlementId");
            Object planId = premiumSummary.get("planId");
            if (status != null) {
                editor.putString(KEY_REMOTE_STATUS, String.valueOf(status));
            }
            if (entitlementId != null) {
                editor.putString(KEY_REMOTE_ENTITLEMENT, String.valueOf(entitlementId));
            }
            if (planId != null) {
                editor.putString(KEY_REMOTE_PLAN_ID, String.valueOf(planId));
            }
        }

        editor.putString(KEY_REMOTE_DEVICE_ID, identity.getDeviceId());
        editor.putLong(KEY_REMOTE_LAST_VERIFIED, System.currentTimeMillis());
        editor.apply();

        // Only user-initiated redemptions show the success text; background refreshes stay silent.
        if (updateLiveMessages) {
            _billingMessages.postValue(context.getString(R.string.fire_redeem_status_success));
        }
    }

    /**
     * Indique si l'utilisateur a un accès premium: forçage, code distant, achat à vie,
     * abonnement non expiré ou test gratuit de 2 semaines.
     */
    public boolean isUserPremium() {
        // Sources are checked in a fixed order and the first that grants access wins: override,
        // remote code, lifetime, subscription or store trial, then the 14-day window. The method
        // writes as well as reads.
        if (premiumOverride) {
            return true;
        }

        if (sharedPreferences.getBoolean(KEY_REMOTE_PREMIUM_ACTIVE, false)) {
            return true;
        }

        // Vérification/initialisation de la sécurité temporelle au premier lancement
        if (sharedPreferences.getLong(KEY_LAST_KNOWN_SYSTEM_TIME, 0) == 0) {
            // First-run seeding of the reference clock used by validateTimeConsistency; runs only
            // when no reference is stored, so an existing reference is not moved here.
            SharedPreferences.Editor securityEditor = sharedPreferences.edit();
            securityEditor.putLong(KEY_LAST_KNOWN_SYSTEM_TIME, System.currentTimeMillis());
            securityEditor.apply();
        }

        // 1. Accès à vie - priorité absolue
        if (sharedPreferences.getBoolean(KEY_IS_LIFETIME_PREMIUM, false)) {
            return true;
        }

        // 2. Vérification d'abonnement standard
        boolean isPremiumFlag = sharedPreferences.getBoolean(KEY_IS_PREMIUM_USER, false);
        // The trial flag picks which expiry key applies; both hold -1 when no local expiry is
        // enforced.
        boolean isTrialPeriod = sharedPreferences.getBoolean(KEY_IS_TRIAL_PERIOD, false);

        if (isPremiumFlag) {
            long currentTime = System.currentTimeMillis();
            long expiryTime;

            if (isTrialPeriod) {
                expiryTime = sharedPreferences.getLong(KEY_TRIAL_EXPIRY_DATE_MILLIS, -1);
                Log.d(TAG, "Vérification de l'état Premium: en période d'essai. Expire le: " + (expiryTime > 0 ? new Date(expiryTime) : "N/A"));
            } else {
                expiryTime = sharedPreferences.getLong(KEY_SUBSCRIPTION_EXPIRY_DATE_MILLIS, -1);
                Log.d(TAG, "Vérification de l'état Premium: abonnement standard. Expire le: " + (expiryTime > 0 ? new Date(expiryTime) : "N/A"));
            }

            // Only a positive date in the past revokes, so -1 (auto-renewing) keeps access.
            // Example: trial end at T, now T+1 ms: the subscription record is wiped, the LiveData
            // goes false and evaluation falls through to the free window.
            if (expiryTime > 0 && expiryTime < currentTime) {
                Log.i(TAG, "Abonnement/Essai expiré. Révocation de l'accès premium.");
                // Mettre à jour l'état de l'abonnement pour le marquer comme expiré
                updateSubscriptionState(false, null, null, -1, false, -1, false);
                isPremiumFlag = false;
            }
        }

        // Si l'abonnement est actif ou en essai
        if (isPremiumFlag) {
            return true;
        }

        // 3. Vérification du test gratuit de 2 semaines
        return hasFreeAccess();
    }

    /**
     * Vérifie si l'utilisateur est en période d'essai Google Play.
     */
    public boolean isInGooglePlayTrial() {
        // Reads the stored flag only; unlike isUserPremium it does not check whether the trial end
        // has passed.
        return sharedPreferences.getBoolean(KEY_IS_TRIAL_PERIOD, false);
    }

    // --- Système d'accès gratuit de 2 semaines ---
    public boolean canGrantFreeAccess() {
        // The one-time latch is checked first; both later calls validate the clock and move its
        // reference, and can revoke existing access as a side effect.
        return !hasFreeAccessBeenUsed() && !hasFreeAccess() && !isUserPremium();
    }

    public void grantFreeAccess() {
        if (!canGrantFreeAccess()) {
            Log.w(TAG, "Tentative d'accorder l'accès gratuit à un utilisateur non éligible");
            _billingMessages.postValue(context.getString(R.string.trial_already_used_message));
            return;
        }

        // VALIDATION CRITIQUE: Vérifier l'intégrité du temps avant d'accorder l'accès
        long securityTimestamp = getSecureCurrentTime();
        // Grants nothing if the clock moved back more than 24 h since the last reference; start
        // and expiry both come from this one validated reading.
        if (securityTimestamp == -1) {
            Log.e(TAG, context.getString(R.string.security_time_manipulation_detected));
            _billingMessages.postValue(context.getString(R.string.security_activation_impossible));
            return;
        }

        long currentTime = securityTimestamp;
        // Expiry is exactly start + 1,209,600,000 ms, the relation validateFreeAccessConsistency
        // later requires within one minute.
        long expiryTime = currentTime + FREE_ACCESS_DURATION_MILLIS;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_FREE_ACCESS_GRANTED, true);
        editor.putLong(KEY_FREE_ACCESS_START_TIME, currentTime);
        editor.putLong(KEY_FREE_ACCESS_EXPIRY_MILLIS, expiryTime);

        // IMPORTANT: Mettre à jour le temps de référence pour la cohérence temporelle
        editor.putLong(KEY_LAST_KNOWN_SYSTEM_TIME, currentTime);

        editor.apply();

        // Latched in a separate apply after the grant, so no later revocation makes the user
        // eligible again.
        markFreeAccessAsUsed();

        // Posted directly rather than through isUserPremium, since the window has just opened.
        _isPremiumUser.postValue(true);

        Log.d(TAG, context.getString(R.string.security_trial_granted_title));
        Log.d(TAG, context.getString(R.string.security_trial_granted_start, new Date(currentTime).toString()));
        Log.d(TAG, context.getString(R.string.security_trial_granted_expiry, new Date(expiryTime).toString()));
        Log.d(TAG, context.getString(R.string.security_trial_granted_duration, TimeUnit.MILLISECONDS.toHours(FREE_ACCESS_DURATION_MILLIS)));

        _billingMessages.postValue(context.getString(R.string.trial_activation_success));
    }

    public boolean hasFreeAccess() {
        // Any failure of the first three checks counts as tampering, which revokes the window,
        // latches it as used and posts the security message; plain expiry revokes without that
        // message. Each call moves the reference clock forward.
        if (!sharedPreferences.getBoolean(KEY_FREE_ACCESS_GRANTED, false)) {
            return false;
        }

        // VALIDATION CRITIQUE: Vérifier l'intégrité du système temporel PRIORITAIRE
        if (!validateTimeConsistency()) {
            Log.w(TAG, context.getString(R.string.security_manipulation_in_access_check));
            revokeAccessDueToTimeManipulation("TIME_MANIPULATION_IN_ACCESS_CHECK");
            return false;
        }

        // Vérifier la cohérence des données de test gratuit
        if (!validateFreeAccessConsistency()) {
            Log.w(TAG, context.getString(R.string.security_free_access_inconsistency));
            revokeAccessDueToTimeManipulation("FREE_ACCESS_DATA_INCONSISTENCY");
            return false;
        }

        // Obtenir un timestamp sécurisé
        long secureCurrentTime = getSecureCurrentTime();
        // getSecureCurrentTime validates the clock a second time; the check above has just moved
        // the reference, so this passes unless the clock went back more than 24 h in between.
        if (secureCurrentTime == -1) {
            Log.w(TAG, context.getString(R.string.security_invalid_secure_timestamp));
            revokeAccessDueToTimeManipulation("INVALID_SECURE_TIMESTAMP");
            return false;
        }

        // Both reads default to -1, but once the consistency check has passed they hold real
        // values.
        long expiryTime = sharedPreferences.getLong(KEY_FREE_ACCESS_EXPIRY_MILLIS, -1);
        long startTime = sharedPreferences.getLong(KEY_FREE_ACCESS_START_TIME, -1);

        // Vérifier si le test gratuit a expiré selon l'heure sécurisée
        if (secureCurrentTime >= expiryTime) {
            // At or after the stored expiry the window is revoked: with start S and now S +
            // 1,209,600,000 the values are equal and access ends.
            Log.i(TAG, "🔒 Test gratuit expiré selon timestamp d'expiration");
            revokeFreeAccess();
            return false;
        }

        // Calcul précis basé sur l'heure sécurisée
        if (startTime > 0) {
            // Second test from the start time, which agrees with the first while expiry equals
            // start plus the window; the logs show elapsed and remaining time as hours and
            // minutes.
            long elapsed = secureCurrentTime - startTime;
            long remaining = FREE_ACCESS_DURATION_MILLIS - elapsed;

            Log.d(TAG, context.getString(R.string.security_trial_verification));
            Log.d(TAG, context.getString(R.string.security_trial_elapsed, elapsed / 3600000, (elapsed % 3600000) / 60000));
            Log.d(TAG, context.getString(R.string.security_trial_remaining_calculated, remaining / 3600000, (remaining % 3600000) / 60000));

            // GARDE-FOU: Double vérification par calcul inverse
            if (elapsed >= FREE_ACCESS_DURATION_MILLIS) {
                Log.i(TAG, context.getString(R.string.security_trial_expired_calculation));
                revokeFreeAccess();
                return false;
            }
        }

        // Reaching here means granted, clock consistent, data consistent and not yet expired.
        return true;
    }

    public boolean hasFreeAccessBeenUsed() {
        return sharedPreferences.getBoolean(KEY_FREE_ACCESS_USED_ONCE, false);
    }

    public long getFreeAccessRemainingTime() {
        // Returns -1 when there is no active window or the clock check fails, otherwise the
        // milliseconds left; calling hasFreeAccess first may itself revoke the window.
        if (!hasFreeAccess()) {
            return -1;
        }

        // Utiliser l'heure sécurisée
        long secureCurrentTime = getSecureCurrentTime();
        if (secureCurrentTime == -1) {
            Log.w(TAG, context.getString(R.string.security_time_verification_failed));
            return -1;
        }

        long expiryTime = sharedPreferences.getLong(KEY_FREE_ACCESS_EXPIRY_MILLIS, -1);
        long startTime = sharedPreferences.getLong(KEY_FREE_ACCESS_START_TIME, -1);

        // Calcul principal basé sur l'expiration
        long remainingByExpiry = expiryTime - secureCurrentTime;

        // Calcul de sécurité basé sur le temps écoulé
        long remainingByElapsed = -1;
        // remainingByElapsed stays -1 without a start time, which skips the cross-check below.
        if (startTime > 0) {
            long elapsed = secureCurrentTime - startTime;
            remainingByElapsed = FREE_ACCESS_DURATION_MILLIS - elapsed;
        }

        // VALIDATION CROISÉE: Assurer la cohérence des deux calculs
        if (remainingByElapsed > 0) {
            // The smaller estimate is returned only when they differ by more than 60,000 ms.
            // Example: start S, expiry S + window + 30 s, now S + 1 day: the estimates differ by
            // 30 s, under the limit, so remainingByExpiry is returned.
            long difference = Math.abs(remainingByExpiry - remainingByElapsed);
            if (difference > 60000) { // Plus d'1 minute de différence
                Log.w(TAG, context.getString(R.string.security_inconsistency_detected));
                Log.w(TAG, context.getString(R.string.security_inconsistency_by_expiry, remainingByExpiry / 60000));
                Log.w(TAG, context.getString(R.string.security_inconsistency_by_elapsed, remainingByElapsed / 60000));
                Log.w(TAG, context.getString(R.string.security_inconsistency_difference, difference / 1000));

                // Utiliser le calcul le plus défavorable pour l'utilisateur
                return Math.min(remainingByExpiry, remainingByElapsed);
            }
        }

        // Logs the remaining time as whole hours plus leftover minutes.
        Log.d(TAG, "🔒 Temps restant sécurisé: " + (remainingByExpiry / (60 * 60 * 1000)) + "h " +
              ((remainingByExpiry % (60 * 60 * 1000)) / 60000) + "min");

        return remainingByExpiry;
    }

    public void markFreeAccessAsUsed() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_FREE_ACCESS_USED_ONCE, true);
        editor.apply();
        Log.d(TAG, "Accès gratuit marqué comme utilisé de manière définitive");
    }

    private void revokeFreeAccess() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears the grant and the expiry but keeps the start time and the used latch, so the
        // window cannot be granted again.
        editor.putBoolean(KEY_FREE_ACCESS_GRANTED, false);
        editor.putLong(KEY_FREE_ACCESS_EXPIRY_MILLIS, -1);
        editor.apply();

        // The premium LiveData is set false only when neither stored purchase flag is set;
        // otherwise its current value is left as it is.
        boolean isLifetime = sharedPreferences.getBoolean(KEY_IS_LIFETIME_PREMIUM, false);
        boolean isPremium = sharedPreferences.getBoolean(KEY_IS_PREMIUM_USER, false);

        if (!isLifetime && !isPremium) {
            _isPremiumUser.postValue(false);
        }

        Log.d(TAG, "Accès gratuit révoqué");
        // Posted on every revocation path; revokeAccessDueToTimeManipulation posts its own message
        // right after this one.
        _billingMessages.postValue(context.getString(R.string.message_acces_test_expire));
    }

    /**
     * Obtient l'heure sécurisée actuelle, avec validation de cohérence temporelle.
     * Retourne -1 si une manipulation de temps est détectée.
     */
    private long getSecureCurrentTime() {
        // Validates and advances the reference clock, then returns the raw wall-clock time; -1 is
        // the only failure value, which callers compare against.
        if (!validateTimeConsistency()) {
            return -1; // Retourner -1 pour signaler l'erreur
        }

        return System.currentTimeMillis();
    }

    /**
     * Valide la cohérence temporelle pour détecter les manipulations de temps.
     * Retourne false si une manipulation est détectée (plutôt que de lever une exception).
     */
    private boolean validateTimeConsistency() {
        // Forward jumps of any size pass; backward jumps up to 24 h pass and move the reference
        // back; larger backward jumps fail, raise the suspicious counter and leave the reference
        // where it was, so the check keeps failing until the clock is again within 24 h of that
        // reference.
        long currentSystemTime = System.currentTimeMillis();
        long lastKnownTime = sharedPreferences.getLong(KEY_LAST_KNOWN_SYSTEM_TIME, 0);

        // A zero reference means none was ever stored, so the comparison is skipped and the
        // current time is simply recorded.
        if (lastKnownTime > 0) {
            long timeDifference = currentSystemTime - lastKnownTime;

            if (timeDifference < 0) {
                long backwardHours = (-timeDifference) / (60 * 60 * 1000);
                // Example: reference R, clock set to R − 30 h: −timeDifference is 108,000,000 ms,
                // above 86,400,000, so this is a violation; at R − 2 h the move is tolerated.
                if (-timeDifference > MAX_ALLOWED_TIME_REGRESSION) {
                    String violationDetails = "TIME_MANIPULATION_REGRESSION: " + backwardHours + "h";
                    Log.w(TAG, "🚨 FRAUDE DÉTECTÉE: Recul temporel suspect de " + backwardHours + "h > 24h");

                    // Enregistrer la tentative sans mettre à jour le temps de référence
                    int suspiciousChanges = sharedPreferences.getInt(KEY_SUSPICIOUS_TIME_CHANGES, 0) + 1;
                    // Counter and last-violation text are written together; the reference time is
                    // not part of this edit, so R stays the comparison point.
                    SharedPreferences.Editor violationEditor = sharedPreferences.edit();
                    violationEditor.putInt(KEY_SUSPICIOUS_TIME_CHANGES, suspiciousChanges);
                    violationEditor.putString(KEY_TIME_CONSISTENCY_CHECK, violationDetails + "@" + currentSystemTime);
                    violationEditor.apply();
                    Log.e(TAG, context.getString(R.string.security_log_manipulation_attempt, suspiciousChanges, violationDetails));
                    return false; // Manipulation détectée
                } else {
                    Log.d(TAG, "⚠️ Recul temporel toléré: " + (-timeDifference / (60 * 1000)) + "min < 24h - AUTORISÉ");
                }
            } else {
                long elapsedHours = timeDifference / (60 * 60 * 1000);
                Log.d(TAG, "✅ Saut temporel en avant détecté: " + elapsedHours + "h - LÉGITIME");
            }
        }

        // Mettre à jour le temps de référence
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Reached for every passing case, including tolerated backward moves.
        editor.putLong(KEY_LAST_KNOWN_SYSTEM_TIME, currentSystemTime);
        editor.apply();

        return true; // Cohérence validée
    }

    // --- Utilitaires ---
    public String getFormattedExpiryDate() {
        // Null for lifetime, auto-renewing or cleared subscriptions, since each of those stores or
        // reports -1.
        long expiryDateMillis = getSubscriptionExpiryTimeMillis();
        if (expiryDateMillis <= 0) {
            return null;
        }

        try {
            Date date = new Date(expiryDateMillis);
            // A new formatter per call, day/month/year in the device locale.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            return formatter.format(date);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du formatage de la date d'expiration", e);
            return null;
        }
    }

    public String getCurrentSubscriptionType() {
        // Returns lifetime, yearly, monthly, free_trial or free, checked in that priority; the
        // empty-string defaults keep the contains calls below working when a key is absent.
        boolean isLifetime = sharedPreferences.getBoolean(KEY_IS_LIFETIME_PREMIUM, false);
        String activeProductId = sharedPreferences.getString(KEY_ACTIVE_SUBSCRIPTION_SKU, "");

        Log.d(TAG, "getCurrentSubscriptionType - isLifetime: " + isLifetime + ", activeProductId: " + activeProductId);

        // A lifetime SKU in the active-product key also counts, even when the lifetime flag is
        // false.
        if (isLifetime || "wave_iptv_lifetime_premium".equals(activeProductId)) {
            return "lifetime";
        } else if (sharedPreferences.getBoolean(KEY_IS_PREMIUM_USER, false)) {
            // The offer token is matched by substring first, then the product id; anything
            // unmatched is reported as monthly.
            String offerToken = sharedPreferences.getString(KEY_ACTIVE_OFFER_TOKEN, "");
            if (offerToken.contains("yearly") || offerToken.contains("annual")) {
                    return "yearly";
            } else if (offerToken.contains("monthly")) {
                return "monthly";
            } else {
                // Fallback selon product ID
                if (activeProductId.contains("monthly")) {
                    return "monthly";
                } else if (activeProductId.contains("yearly")) {
                    return "yearly";
                } else {
                    return "monthly"; // Par défaut
                }
            }
        } else if (hasFreeAccess()) {
            // hasFreeAccess may revoke an inconsistent or expired window while answering.
            return "free_trial";
        } else {
            return "free";
        }
    }

    public long getSubscriptionExpiryTimeMillis() {
        // -1 for lifetime, and also whenever no expiry was stored or it was cleared.
        if (sharedPreferences.getBoolean(KEY_IS_LIFETIME_PREMIUM, false)) {
            return -1;
        }
        return sharedPreferences.getLong(KEY_SUBSCRIPTION_EXPIRY_DATE_MILLIS, -1L);
    }

    /**
     * Notifie qu'un achat est en attente de confirmation.
     */
    public void notifyPurchasePending(String purchaseToken) {
        Log.i(TAG, "Purchase Pending for token: " + purchaseToken);
        _billingMessages.postValue("Purchase is pending. We'll notify you when it's complete.");
    }

    /**
     * Traite un achat existant trouvé lors de la restauration des achats.
     */
    public void processExistingPurchase(Purchase purchase) {
        // Restore path for the same two SKUs as processNewPurchase, but it rewrites stored state
        // only when the stored record differs; an unchanged purchase only refreshes the LiveData,
        // and no billing message is posted.
        List<String> products = purchase.getProducts();
        String sku = products.isEmpty() ? null : products.get(0);

        boolean isLifetime = "wave_iptv_lifetime_premium".equals(sku);
        boolean isMonthly = "wave_iptv_monthly_25".equals(sku);

        if (!isLifetime && !isMonthly) {
            Log.w(TAG, "Achat existant avec produit non reconnu: " + sku);
            return;
        }

        // Éviter les mises à jour répétées pour l'accès à vie
        boolean currentIsLifetime = sharedPreferences.getBoolean(KEY_IS_LIFETIME_PREMIUM, false);
        // Snapshot of the stored record, compared with the purchase below to decide whether a
        // rewrite is needed.
        boolean currentIsPremium = sharedPreferences.getBoolean(KEY_IS_PREMIUM_USER, false);
        String currentPurchaseToken = sharedPreferences.getString(KEY_SUBSCRIPTION_PURCHASE_TOKEN, null);

        if (isLifetime) {
            // Pour l'accès à vie, vérifier si on doit mettre à jour
            if (!currentIsLifetime) {
                Log.d(TAG, "🔄 Nouveau lifetime détecté, mise à jour de l'état");
                updateSubscriptionState(true, sku, purchase.getPurchaseToken(), -1, false, -1, true, null);
            } else {
                Log.d(TAG, "✅ Lifetime déjà enregistré, vérification de cohérence");
                // Vérifier que les données sont cohérentes et actualiser seulement si nécessaire
                String currentToken = sharedPreferences.getString(KEY_SUBSCRIPTION_PURCHASE_TOKEN, null);
                String currentSku = sharedPreferences.getString(KEY_ACTIVE_SUBSCRIPTION_SKU, null);

                // Both token and SKU must match the stored ones; a stored lifetime flag with a
                // different token or SKU is rewritten.
                if (purchase.getPurchaseToken().equals(currentToken) && sku.equals(currentSku)) {
                    Log.d(TAG, "✅ État lifetime cohérent, rafraîchissement LiveData");
                    loadSubscriptionState(); // Rafraîchir pour l'UI seulement
                } else {
                    Log.w(TAG, "⚠️ Incohérence détectée, mise à jour forcée");
                    updateSubscriptionState(true, sku, purchase.getPurchaseToken(), -1, false, -1, true, null);
                }
            }
        } else if (isMonthly) {
            // Pour l'abonnement mensuel, traiter normalement
            if (!currentIsPremium || !purchase.getPurchaseToken().equals(currentPurchaseToken)) {
                // Rewritten when the stored subscription flag is false or the token differs; the
                // derivation matches a new purchase, but no message is posted.
                TrialInfo trialInfo = extractTrialInfoFromPurchase(purchase);
                // Date d'expiration seulement si pas auto-renouvelé
                long expiryTime;
                if (trialInfo.isInTrial) {
                    // Pour essai gratuit: utiliser la date d'expiration de l'essai
                    expiryTime = purchase.isAutoRenewing() ? -1 : trialInfo.trialExpiryMillis;
                } else {
                    // Pour abonnement payant: utiliser la date d'expiration normale
                    expiryTime = purchase.isAutoRenewing() ? -1 : extractExpiryTimeFromPurchase(purchase);
                }
                String offerToken = extractOfferTokenFromPurchase(purchase);
                boolean isTrialPeriod = trialInfo.isInTrial;
                long trialExpiry = trialInfo.trialExpiryMillis;

                Log.d(TAG, "Abonnement existant - IsTrialPeriod: " + isTrialPeriod + ", TrialExpiry: " + trialExpiry + ", OfferToken: " + offerToken + ", AutoRenewing=" + purchase.isAutoRenewing());

                updateSubscriptionState(true, sku, purchase.getPurchaseToken(), expiryTime, isTrialPeriod, trialExpiry, false, offerToken);

                // Démarrer la vérification périodique si c'est un essai gratuit
                if (isTrialPeriod) {
                    startPeriodicSubscriptionCheck();
                }
            } else {
                // Same token already active: only the LiveData is refreshed, stored expiry and
                // trial flags are not derived again.
                loadSubscriptionState(); // Rafraîchir pour l'UI
            }
        }
    }

    /**
     * Vérifie le statut de l'abonnement avec Google Play pour les périodes d'essai.
     */
    public void verifySubscriptionStatusWithGoogle() {
        // Only asks BillingManager to query purchases again; the results are not handled in this
        // method, and nothing is retried if billing is not ready.
        BillingManager billingManager = BillingManager.getInstance(context);
        if (billingManager != null && billingManager.isReady()) {
            // Déclencher une nouvelle requête d'achats pour récupérer le statut à jour
            billingManager.queryPurchasesAsync();
            Log.d(TAG, "Vérification du statut d'abonnement avec Google Play");
        } else {
            Log.w(TAG, "BillingManager non prêt pour la vérification du statut");
        }
    }

    /**
     * Démarre une vérification périodique du statut de l'abonnement pour détecter
     * les changements de statut même sans interaction de l'utilisateur.
     */
    public void startPeriodicSubscriptionCheck() {
        // Programmer une vérification périodique (toutes les heures)
        Handler handler = new Handler(Looper.getMainLooper());
        // Self-rescheduling task on the main looper: first run after 300,000 ms (5 min), then
        // every 3,600,000 ms (1 h) while isInGooglePlayTrial stays true; once the flag is false
        // the chain ends by not rescheduling. Each call starts its own independent chain.
        Runnable periodicCheck = new Runnable() {
            @Override
            public void run() {
                if (isInGooglePlayTrial()) {
                    verifySubscriptionStatusWithGoogle();
                    handler.postDelayed(this, 60 * 60 * 1000); // Vérifier toutes les heures
                }
            }
        };
        handler.postDelayed(periodicCheck, 5 * 60 * 1000); // Première vérification après 5 minutes
        Log.d(TAG, "Vérification périodique d'abonnement démarrée");
    }

    // --- Gestion des erreurs de facturation ---

    /**
     * Notifie une erreur d'achat.
     */
    public void notifyPurchaseError(String errorMessage) {
        _billingMessages.postValue(errorMessage);
    }

    /**
     * Notifie une erreur d'acquittement.
     */
    public void notifyAcknowledgementError(String purchaseToken, String errorMessage) {
        Log.e(TAG, "Acknowledgement Error for token " + purchaseToken + ": " + errorMessage);
        _billingMessages.postValue("Acknowledgement Error: " + errorMessage);
    }

    /**
     * Confirme qu'un achat a été acquitté avec succès.
     */
    public void confirmPurchaseAcknowledged(String purchaseToken) {
        Log.i(TAG, "Purchase Acknowledged for token: " + purchaseToken);
        _billingMessages.postValue("Purchase successfully acknowledged.");
        // Re-reads stored state for observers; the acknowledgement itself changes nothing stored.
        loadSubscriptionState();
    }

    /**
     * Définit les produits disponibles envoyés par BillingManager.
     */
    public void setAvailableProducts(List<ProductDetails> products) {
        _availableProducts.postValue(products);
    }

    /**
     * Ajoute des produits à la liste existante.
     */
    public void addAvailableProducts(List<ProductDetails> products) {
        // Copies the current list before appending so the previously posted list object is not
        // modified; with no list yet, the new list is posted as is. Duplicates are not filtered.
        List<ProductDetails> currentProducts = _availableProducts.getValue();
        if (currentProducts == null) {
            _availableProducts.postValue(products);
        } else {
            List<ProductDetails> updatedList = new ArrayList<>(currentProducts);
            updatedList.addAll(products);
            _availableProducts.postValue(updatedList);
        }
    }

    /**
     * Efface l'état d'abonnement (local et distant) et notifie l'utilisateur.
     */
    public void clearSubscriptionState() {
        // Remote keys are cleared without posting, since updateSubscriptionState posts the
        // LiveData right after; the free window is left untouched.
        clearRemotePremiumState(false);

        // Nettoyer complètement l'état d'abonnement
        updateSubscriptionState(false, null, null, -1, false, -1, false);

        _billingMessages.postValue("Subscription status cleared.");
    }

    /**
     * Gère un abonnement annulé dont l'accès reste valide jusqu'à expiration.
     */
    public void handleCancelledButActiveSubscription(Purchase purchase) {
        // Accepts any product id; the cancelled subscription stays premium until the estimated
        // term end, e.g. purchase time plus 30 days, and the trial flag is cleared. If the
        // estimate fails with -1, no local expiry applies.
        Log.w(TAG, "🟡 ABONNEMENT ANNULÉ MAIS ACTIF: Traitement du statut spécial");

        List<String> products = purchase.getProducts();
        String sku = products.isEmpty() ? null : products.get(0);

        if (sku != null) {
            long expiryTime = extractExpiryTimeFromPurchase(purchase);
            String offerToken = extractOfferTokenFromPurchase(purchase);

            updateSubscriptionState(true, sku, purchase.getPurchaseToken(), expiryTime, false, -1, false, offerToken);

            _billingMessages.postValue(context.getString(R.string.info_abonnement_annule_mais_actif));
            Log.i(TAG, "🟡 Abonnement annulé mais accès maintenu jusqu'à expiration pour: " + sku);
        }
    }

    /**
     * Gère spécifiquement la fin d'un essai gratuit lors d'une annulation.
     * Dans ce cas, aucun paiement n'a été effectué et l'accès doit être révoqué immédiatement.
     */
    public void handleTrialCancelledDuringFreePeriod(Purchase purchase) {
        Log.w(TAG, "🔴 ESSAI GRATUIT ANNULÉ: Révocation immédiate - Rien n'a été payé");

        List<String> products = purchase.getProducts();
        String sku = products.isEmpty() ? null : products.get(0);

        // The trial analysis is used only for the message label; the record is wiped whatever the
        // analysis finds.
        TrialInfo trialInfo = extractTrialInfoFromPurchase(purchase);

        // RÉVOCATION IMMÉDIATE - Aucun paiement n'a été effectué
        updateSubscriptionState(false, null, null, -1, false, -1, false);

        // The label falls back to the SKU, which can itself be null.
        String trialOfferId = trialInfo.trialOfferId != null ? trialInfo.trialOfferId : sku;
        String messageKey = context.getString(R.string.message_essai_gratuit_annule_revoque, trialOfferId);
        _billingMessages.postValue(messageKey);
        Log.i(TAG, "🔴 Accès premium révoqué pour essai gratuit annulé: " + sku);
    }

    /**
     * Gère la fin de période d'essai et révoque l'accès premium.
     */
    public void handleTrialEnded(boolean wasUserCancelled) {
        Log.d(TAG, "Fin d'essai gratuit - Annulé: " + wasUserCancelled);

        // Révoquer l'accès premium à la fin de l'essai
        updateSubscriptionState(false, null, null, -1, false, -1, false);

        String message;
        // Only the user message depends on the flag; the stored record is wiped in both cases.
        if (wasUserCancelled) {
            // L'utilisateur a annulé l'essai gratuit = aucun paiement
            message = context.getString(R.string.message_essai_annule);
        } else {
            message = context.getString(R.string.message_essai_expire);
        }

        _billingMessages.postValue(message);
    }

    /**
     * Recharge l'état premium dans les LiveData.
     */
    public void refreshPremiumState() {
        loadSubscriptionState();
    }

    /**
     * Restaure les achats pour l'utilisateur.
     */
    public void restorePurchases() {
        // With the override on there is nothing to restore and no message is posted.
        if (premiumOverride) {
            return;
        }
        BillingManager billingManager = BillingManager.getInstance(context);
        if (billingManager != null && billingManager.isReady()) {
            billingManager.queryPurchasesAsync();
        } else {
            _billingMessages.postValue("Billing service not ready. Please try again later.");
        }
    }

    // --- Méthodes utilitaires supplémentaires ---

    /**
     * Permet de révoquer l'accès gratuit en cas d'annulation d'un achat premium.
     */
    public void revokeFreeAccessPublic() {
        // Acts only when hasFreeAccess reports an active window; that call may itself revoke an
        // expired window, in which case nothing more is posted here.
        if (hasFreeAccess()) {
            Log.d(TAG, "Révocation de l'accès gratuit temporaire suite à une annulation d'achat");
            revokeFreeAccess();

            // Informer l'utilisateur
            _billingMessages.postValue(context.getString(R.string.message_acces_test_revoque_suite_annulation));
        }
    }

    // === MÉTHODES DE DIAGNOSTIC ET DE DÉBOGAGE ===

    /**
     * Vérifie si le forçage premium est actif.
     */
    public boolean isPremiumOverrideEnabled() {
        return premiumOverride;
    }

    /**
     * Méthode pour forcer la révocation complète de l'abonnement actuel.
     */
    public void forceRevokeCurrentSubscription() {
        Log.w(TAG, "🔥 RÉVOCATION FORCÉE MANUELLE D'ABONNEMENT");

        // The branches are tried in order, so a paid subscription is revoked in preference to the
        // free window and at most one of them per call. A lifetime purchase stores the
        // subscription flag as false, so it reaches the free-window or nothing-active branch and
        // stays intact.
        boolean wasPremiumUser = sharedPreferences.getBoolean(KEY_IS_PREMIUM_USER, false);
        boolean wasLifetimePremium = sharedPreferences.getBoolean(KEY_IS_LIFETIME_PREMIUM, false);
        boolean wasFreeAccessGranted = sharedPreferences.getBoolean(KEY_FREE_ACCESS_GRANTED, false);
        String activeSku = sharedPreferences.getString(KEY_ACTIVE_SUBSCRIPTION_SKU, null);

        Log.d(TAG, "État actuel: premium=" + wasPremiumUser + ", lifetime=" + wasLifetimePremium +
              ", freeAccess=" + wasFreeAccessGranted + ", SKU=" + activeSku);

        // Ne pas toucher aux achats à vie
        if (wasPremiumUser && !wasLifetimePremium) {
            updateSubscriptionState(false, null, null, -1L, false, -1L, false);
            _billingMessages.postValue(context.getString(R.string.message_acces_revoque_manuellement));
            Log.i(TAG, "🔥 Révocation forcée terminée pour: " + activeSku);
        } else if (wasFreeAccessGranted) {
            // Si c'était un test gratuit, le révoquer aussi
            revokeFreeAccess();
            Log.i(TAG, "🔥 Accès gratuit temporaire révoqué");
        } else {
            Log.w(TAG, "🔥 Aucun abonnement actif à révoquer");
            _billingMessages.postValue(context.getString(R.string.message_aucun_abonnement_actif));
        }
    }

    /**
     * Méthode pour forcer la révocation d'un essai gratuit annulé.
     * Utilisée quand il est détecté qu'un essai gratuit a été annulé.
     */
    public void forceRevokeCancelledTrial() {
        Log.w(TAG, "🔴 RÉVOCATION FORCÉE D'ESSAI GRATUIT ANNULÉ");

        // Revokes only a non-lifetime subscription when no free window has been granted; otherwise
        // it logs and changes nothing.
        boolean wasPremiumUser = sharedPreferences.getBoolean(KEY_IS_PREMIUM_USER, false);
        boolean wasLifetimePremium = sharedPreferences.getBoolean(KEY_IS_LIFETIME_PREMIUM, false);
        boolean wasFreeAccessGranted = sharedPreferences.getBoolean(KEY_FREE_ACCESS_GRANTED, false);

        // UNIQUEMENT pour les abonnements non à vie sans test gratuit actif
        if (wasPremiumUser && !wasLifetimePremium && !wasFreeAccessGranted) {
            Log.i(TAG, "🔴 Révocation de l'accès premium pour essai gratuit annulé");
            updateSubscriptionState(false, null, null, -1L, false, -1L, false);
            _billingMessages.postValue(context.getString(R.string.message_acces_revoque_essai_annule));
        } else {
            Log.w(TAG, "⚠️ Révocation forcée ignorée - État: premium=" + wasPremiumUser +
                  ", lifetime=" + wasLifetimePremium + ", freeAccess=" + wasFreeAccessGranted);
        }
    }

    /**
     * Extrait les informations d'essai d'un achat.
     */
    public TrialInfo extractTrialInfoFromPurchasePublic(Purchase purchase) {
        return extractTrialInfoFromPurchase(purchase);
    }

    /**
     * Vérifie et révoque un essai gratuit annulé.
     */
    public void checkAndRevokeCancelledTrialPurchase(Purchase purchase) {
        // A null purchase is ignored.
        if (purchase == null) return;

        Log.d(TAG, "🔍 Vérification manuelle d'essai gratuit annulé");

        TrialInfo trialInfo = extractTrialInfoFromPurchase(purchase);
        boolean isAutoRenewing = purchase.isAutoRenewing();

        // Non-renewing purchases only: a detected live trial is revoked, and without a detected
        // trial a purchase under 24 hours old is revoked too; renewing purchases are left alone.
        if (!isAutoRenewing && trialInfo.isInTrial) {
            Log.w(TAG, "🔴 ESSAI GRATUIT ANNULÉ DÉTECTÉ MANUELLEMENT - Révocation immédiate");
            handleTrialCancelledDuringFreePeriod(purchase);
        } else if (!isAutoRenewing && !trialInfo.isInTrial) {
            // Heuristique temporelle pour détecter les essais gratuits même si non identifiés
            long purchaseTime = purchase.getPurchaseTime();
            long currentTime = System.currentTimeMillis();
            // Whole hours, truncated: 23 h 59 min counts as 23 and qualifies.
            long hoursSincePurchase = (currentTime - purchaseTime) / (60 * 60 * 1000);

            if (hoursSincePurchase < 24) { // Moins de 24h = probablement essai gratuit
                Log.w(TAG, "🔴 PROBABLE ESSAI GRATUIT ANNULÉ (heuristique manuelle) - Révocation");
                handleTrialCancelledDuringFreePeriod(purchase);
            }
        }
    }

    /**
     * Journalise un diagnostic complet de l'état de l'abonnement.
     */
    public void debugSubscriptionState() {
        // Diagnostics are not read-only: isUserPremium and hasFreeAccess below can revoke state
        // and move the reference clock.
        Log.d(TAG, "=== DIAGNOSTIC COMPLET DES ABONNEMENTS ===");

        // États principaux
        boolean isPremium = sharedPreferences.getBoolean(KEY_IS_PREMIUM_USER, false);
        boolean isLifetime = sharedPreferences.getBoolean(KEY_IS_LIFETIME_PREMIUM, false);
        boolean freeAccessGranted = sharedPreferences.getBoolean(KEY_FREE_ACCESS_GRANTED, false);
        boolean isTrialPeriod = sharedPreferences.getBoolean(KEY_IS_TRIAL_PERIOD, false);

        // Informations détaillées
        String activeSku = sharedPreferences.getString(KEY_ACTIVE_SUBSCRIPTION_SKU, "null");
        String purchaseToken = sharedPreferences.getString(KEY_SUBSCRIPTION_PURCHASE_TOKEN, null);
        long expiryTime = sharedPreferences.getLong(KEY_SUBSCRIPTION_EXPIRY_DATE_MILLIS, -1);
        long trialExpiry = sharedPreferences.getLong(KEY_TRIAL_EXPIRY_DATE_MILLIS, -1);
        long freeAccessExpiry = sharedPreferences.getLong(KEY_FREE_ACCESS_EXPIRY_MILLIS, -1);
        long freeAccessStart = sharedPreferences.getLong(KEY_FREE_ACCESS_START_TIME, -1);

        // Log détaillé
        Log.d(TAG, "📊 SharedPreferences:");
        Log.d(TAG, "  - isPremiumUser: " + isPremium);
        Log.d(TAG, "  - isLifetimePremium: " + isLifetime);
        Log.d(TAG, "  - freeAccessGranted: " + freeAccessGranted);
        Log.d(TAG, "  - isTrialPeriod: " + isTrialPeriod);
        Log.d(TAG, "  - activeSKU: " + activeSku);
        Log.d(TAG, "  - purchaseToken: " + (purchaseToken != null ? "présent" : "null"));

        Log.d(TAG, "📅 Dates d'expiration:");
        Log.d(TAG, "  - Abonnement: " + (expiryTime > 0 ? new Date(expiryTime) : "aucune"));
        Log.d(TAG, "  - Essai: " + (trialExpiry > 0 ? new Date(trialExpiry) : "aucune"));
        Log.d(TAG, "  - Accès gratuit début: " + (freeAccessStart > 0 ? new Date(freeAccessStart) : "aucune"));
        Log.d(TAG, "  - Accès gratuit fin: " + (freeAccessExpiry > 0 ? new Date(freeAccessExpiry) : "aucune"));

        // États calculés
        boolean userIsPremium = isUserPremium();
        boolean hasFreeAccess = hasFreeAccess();
        boolean inGooglePlayTrial = isInGooglePlayTrial();

        Log.d(TAG, "🔍 Méthodes d'évaluation:");
        Log.d(TAG, "  - isUserPremium(): " + userIsPremium);
        Log.d(TAG, "  - hasFreeAccess(): " + hasFreeAccess);
        Log.d(TAG, "  - isInGooglePlayTrial(): " + inGooglePlayTrial);

        // Sécurité temporelle
        long lastKnownTime = sharedPreferences.getLong(KEY_LAST_KNOWN_SYSTEM_TIME, 0);
        int suspiciousChanges = sharedPreferences.getInt(KEY_SUSPICIOUS_TIME_CHANGES, 0);
        String lastViolation = sharedPreferences.getString(KEY_TIME_CONSISTENCY_CHECK, "aucune");

        Log.d(TAG, "🔒 Sécurité temporelle:");
        Log.d(TAG, "  - Dernière référence: " + lastKnownTime);
        Log.d(TAG, "  - Tentatives suspectes: " + suspiciousChanges);
        Log.d(TAG, "  - Dernière violation: " + lastViolation);

        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "⏰ Temps actuel: " + new Date(currentTime));

        Log.d(TAG, "=== FIN DIAGNOSTIC ===");

        // Afficher aussi le rapport de sécurité
        Log.d(TAG, getSecurityReport());
    }

    /**
     * Retourne un rapport de sécurité temporelle pour diagnostic.
     */
    public String getSecurityReport() {
        // Reads stored values without validating the clock, so building the report changes
        // nothing.
        StringBuilder report = new StringBuilder();
        report.append(this.context.getString(R.string.security_report_title)).append("\n");

        // Obtenir les fonctions de temps
        long currentTime = System.currentTimeMillis();
        long lastKnownTime = sharedPreferences.getLong(KEY_LAST_KNOWN_SYSTEM_TIME, 0);
        int suspiciousChanges = sharedPreferences.getInt(KEY_SUSPICIOUS_TIME_CHANGES, 0);
        String lastViolation = sharedPreferences.getString(KEY_TIME_CONSISTENCY_CHECK, this.context.getString(R.string.security_report_none));


        report.append(this.context.getString(R.string.security_report_current_time, new Date(currentTime))).append("\n");
        report.append(this.context.getString(R.string.security_report_last_reference, lastKnownTime > 0 ? new Date(lastKnownTime) : this.context.getString(R.string.security_report_not_initialized))).append("\n");
        report.append(this.context.getString(R.string.security_report_attempts, suspiciousChanges)).append("\n");
        report.append(this.context.getString(R.string.security_report_last_violation, lastViolation)).append("\n");

        // Test gratuit spécifique
        if (sharedPreferences.getBoolean(KEY_FREE_ACCESS_GRANTED, false)) {
            long startTime = sharedPreferences.getLong(KEY_FREE_ACCESS_START_TIME, 0);
            long expiryTime = sharedPreferences.getLong(KEY_FREE_ACCESS_EXPIRY_MILLIS, 0);

            report.append("\n").append(this.context.getString(R.string.security_report_active_trial)).append("\n");
            report.append(this.context.getString(R.string.security_report_start_time, startTime > 0 ? new Date(startTime).toString() : this.context.getString(R.string.security_report_unknown))).append("\n");
            report.append(this.context.getString(R.string.security_report_expiry_time, expiryTime > 0 ? new Date(expiryTime).toString() : this.context.getString(R.string.security_report_unknown))).append("\n");

            if (startTime > 0) {
                long elapsed = currentTime - startTime;
                long remaining = FREE_ACCESS_DURATION_MILLIS - elapsed;
                report.append(this.context.getString(R.string.security_report_elapsed_time, elapsed / 3600000, (elapsed % 3600000) / 60000)).append("\n");
                // Remaining time is clamped at zero so an expired window shows 0 h 0 min rather
                // than negative values.
                report.append(this.context.getString(R.string.security_report_remaining_time, Math.max(0, remaining) / 3600000, (Math.max(0, remaining) % 3600000) / 60000)).append("\n");
            }
        }

        // Reported as secure only when the suspicious counter is zero, a stricter threshold than
        // the 3 used by performSecurityCheck.
        report.append("\n").append(this.context.getString(R.string.security_report_status, this.context.getString(suspiciousChanges == 0 ? R.string.security_status_secure : R.string.security_status_suspect))).append("\n");
        report.append(this.context.getString(R.string.security_report_separator));
        return report.toString();
    }

    /**
     * Effectue une vérification de sécurité complète et retourne true si tout est OK.
     */
    public boolean performSecurityCheck() {
        // Every check runs even after one fails, so all failures are logged; the clock check moves
        // the reference like any other call.
        Log.d(TAG, "🔒 === VÉRIFICATION DE SÉCURITÉ FORCÉE ===");

        boolean allSecurityChecksPass = true;

        // 1. Cohérence temporelle
        if (!validateTimeConsistency()) {
            Log.e(TAG, "🚨 ÉCHEC: Validation de cohérence temporelle");
            allSecurityChecksPass = false;
        }

        // 2. Cohérence des données de test gratuit
        if (!validateFreeAccessConsistency()) {
            Log.e(TAG, "🚨 ÉCHEC: Validation de cohérence du test gratuit");
            allSecurityChecksPass = false;
        }

        // 3. Vérification des tentatives suspectes
        int suspiciousChanges = sharedPreferences.getInt(KEY_SUSPICIOUS_TIME_CHANGES, 0);
        if (suspiciousChanges > 0) {
            Log.w(TAG, "⚠️ ATTENTION: " + suspiciousChanges + " tentatives de manipulation détectées");
            // One or two recorded violations only warn, three or more fail the check; nothing in
            // this class lowers the counter, so once reached this check keeps failing.
            if (suspiciousChanges >= 3) {
                Log.e(TAG, "🚨 SEUIL CRITIQUE: Trop de tentatives de manipulation");
                allSecurityChecksPass = false;
            }
        }

        // 4. Si tout n'est pas OK, révoquer l'accès gratuit
        if (!allSecurityChecksPass && sharedPreferences.getBoolean(KEY_FREE_ACCESS_GRANTED, false)) {
            // Only a granted free window is revoked; purchases and remote premium are not touched.
            Log.e(TAG, "🚨 RÉVOCATION AUTOMATIQUE suite aux violations de sécurité");
            revokeAccessDueToTimeManipulation("SECURITY_CHECK_FAILED");
        }

        Log.d(TAG, "🔒 === RÉSULTAT VÉRIFICATION: " + (allSecurityChecksPass ? "SÉCURISÉ" : "COMPROMIS") + " ===");
        return allSecurityChecksPass;
    }

    /**
     * Révoque l'accès pour manipulation temporelle détectée.
     */
    private void revokeAccessDueToTimeManipulation(String violationDetails) {
        // Revokes the window and re-latches it as used, so eligibility cannot be regained; the
        // violation is stored under a literal key for diagnostics.
        Log.w(TAG, this.context.getString(R.string.security_log_revocation, violationDetails));

        // Révoquer le test gratuit et le marquer comme utilisé
        revokeFreeAccess();
        markFreeAccessAsUsed();

        // Notifier l'utilisateur
        _billingMessages.postValue(this.context.getString(R.string.security_access_revoked));

        // Log dans les préférences pour diagnostic
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECURITY_VIOLATION", violationDetails + "@" + System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Valide la cohérence des données de test gratuit.
     */
    private boolean validateFreeAccessConsistency() {
        // No grant means nothing to validate. The checks, in order: start present, expiry present,
        // expiry minus start within 60,000 ms of 14 days, and the current time not more than 24 h
        // before the start.
        if (!sharedPreferences.getBoolean(KEY_FREE_ACCESS_GRANTED, false)) {
            return true; // Pas de test gratuit actif, donc pas de problème
        }

        long currentTime = System.currentTimeMillis();
        long startTime = sharedPreferences.getLong(KEY_FREE_ACCESS_START_TIME, 0);
        long expiryTime = sharedPreferences.getLong(KEY_FREE_ACCESS_EXPIRY_MILLIS, 0);

        String violation = null;

        // Vérifications de cohérence
        if (startTime == 0) {
            violation = "MISSING_START_TIME";
        } else if (expiryTime == 0) {
            violation = "MISSING_EXPIRY_TIME";
        } else {
            // Vérifier que la durée correspond à celle du test gratuit (avec une marge d'une minute)
            long expectedDuration = expiryTime - startTime;
            long tolerance = 60 * 1000; // 1 minute de tolérance

            // Marge large pour le temps actuel par rapport au début du test
            long lenientMargin = 24 * 60 * 60 * 1000; // 24h de marge

            // Example: an expiry at start + 15 days is 86,400,000 ms off the expected length,
            // beyond tolerance, and is reported as INCONSISTENT_DURATION: 360h.
            if (Math.abs(expectedDuration - FREE_ACCESS_DURATION_MILLIS) > tolerance) {
                violation = "INCONSISTENT_DURATION: " + (expectedDuration / (60 * 60 * 1000)) + "h";
            } else if (currentTime < (startTime - lenientMargin)) {
                // Le temps actuel ne peut pas être loin AVANT le début du test
                violation = "TIME_BEFORE_START: " + ((startTime - currentTime) / (60 * 1000)) + "min";
            }
        }

        // Le temps écoulé ne peut pas être négatif
        long calculatedElapsed = currentTime - startTime;
        // Runs after the chain above and overrides its message: a current time even one
        // millisecond before the start fails, which is stricter than the 24-hour margin.
        if (calculatedElapsed < 0) {
            violation = "NEGATIVE_ELAPSED_TIME: " + (calculatedElapsed / (60 * 1000)) + "min";
        }

        // Failures are logged with the raw times; hasFreeAccess and performSecurityCheck treat
        // false as tampering and revoke the window.
        if (violation != null) {
            Log.e(TAG, context.getString(R.string.security_free_access_inconsistency) + ": " + violation);
            Log.e(TAG, context.getString(R.string.security_report_start_time, new Date(startTime).toString()));
            Log.e(TAG, context.getString(R.string.security_report_expiry_time, new Date(expiryTime).toString()));
            Log.e(TAG, context.getString(R.string.security_report_current_time, new Date(currentTime)));
            Log.e(TAG, context.getString(R.string.security_trial_elapsed, calculatedElapsed / 3600000, (calculatedElapsed % 3600000) / 60000));
            return false;
        }

        return true;
    }

}
