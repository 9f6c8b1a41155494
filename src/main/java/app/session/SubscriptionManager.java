/*
 * Tracks whether the user has premium access from three sources: a one-time 14-day free trial
 * stored in SharedPreferences, a remote access code checked through AccessCodeVerifier, and a
 * store-side subscription manager from another package. The trial path guards its timestamps with
 * checkSystemTimeIntegrity, which keeps a last-known wall-clock reading in the same preferences
 * and is re-run, with writes, by the trial validity checks. Remote codes are refreshed through
 * premiumClient.verify with callbacks, and an accepted server answer is written back by
 * applyRedeemResponse. Results reach the UI through MutableLiveData fields updated with postValue,
 * so callers may run on any thread.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.leanback.widget.c0_2;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;
import com.albevo.wave_iptv.R;

import app.device.DeviceRegistration;
import app.util.DeviceIdentityProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import app.content.AccessCodeVerifier;

public final class SubscriptionManager {
    private static final String TAG = "SubscriptionManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads; it is public and non-final, so outside code can also replace it.
     */
    public static volatile SubscriptionManager instance;
    public final Context context;
    public final SharedPreferences prefs;
    public final AccessCodeVerifier premiumClient;
    public final DeviceIdentityProvider deviceIdentityProvider;
    public final FirebaseFunctions functions;
    /**
     * Starts as RedeemStatus(1, null) so observers get a value before any redeem; the constructor
     * points state at this same object.
     */
    public final MutableLiveData<RedeemStatus> redeemStatusLive = new MutableLiveData<>(new RedeemStatus(1, null));
    public final MutableLiveData<RedeemStatus> state;
    public final MutableLiveData<Boolean> premiumLive = new MutableLiveData<>();
    /**
     * premiumStatus, activeSku, message and freeAccess are aliases of the Live fields declared
     * just above them, not copies, so a post through either name reaches the same observers.
     */
    public final MutableLiveData<Boolean> premiumStatus = premiumLive;
    public final MutableLiveData<String> activeSkuLive = new MutableLiveData<>();
    public final MutableLiveData<String> activeSku = activeSkuLive;
    public final MutableLiveData<String> accessStateLive = new MutableLiveData<>();
    public final MutableLiveData<String> messageLive = new MutableLiveData<>();
    public final MutableLiveData<String> message = messageLive;
    public final MutableLiveData<Boolean> freeAccessLive = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> freeAccess = freeAccessLive;
    /**
     * Holds the result of deviceIdentityProvider.getDeviceIdentity(); getDeviceIdentity fills it
     * on demand, and it stays null until that provider returns a non-null registration.
     */
    public DeviceRegistration deviceProvider;

    /**
     * Résout le planType à partir d'un identifiant de plan (SKU/plan_id)
     */
    public static String resolvePlanType(String line) {
        // Matching is by substring after lowercasing with Locale.ROOT, so casing and surrounding
        // text do not matter; null or empty input returns null before any matching.
        if (TextUtils.isEmpty(line)) return null;
        String str = line.toLowerCase(Locale.ROOT);
        // Yearly keywords are tested first, so an id containing both a yearly and a monthly
        // keyword resolves to "yearly". For example, "Pro-Annual-2" lowercases to "pro-annual-2",
        // contains "annual" and yields "yearly"; an id containing "1-week-free" also counts as
        // yearly.
        if (str.contains("wave-iptv-yearly-basic") || str.contains("yearly") || str.contains("annual") || str.contains("yearly-1-month-free") || str.contains("1-week-free")) {
            return "yearly";
        }
        // Reached only when no yearly keyword matched; "basic-free3days" contains "free3days" and
        // returns "finabo", while an id such as "lifetime" matches nothing and falls through to
        // null.
        if (str.contains("wave-iptv-monthly-basic") || str.contains("monthly") || str.contains("finabo") || str.contains("free-3-days") || str.contains("free3days")) {
            return "finabo";
        }
        // Fallback très prudent: si incertain, ne pas déduire
        return null;
    }

    /**
     * Only the context from the first call matters; later calls return the existing instance
     * whatever they pass. The second null check inside the lock stops two threads that both saw
     * null from building two managers.
     */
    public static SubscriptionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SubscriptionManager.class) {
                if (instance == null) {
                    instance = new SubscriptionManager(context);
                }
            }
        }
        return instance;
    }

    public SubscriptionManager(Context context) {
        new AtomicBoolean(false);
        new Handler(Looper.getMainLooper());
        // The application context is kept instead of the caller's, so the process-wide singleton
        // holds no activity alive; prefs and every string lookup go through it.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("SubscriptionPrefs", Context.MODE_PRIVATE);
        deviceIdentityProvider = app.util.DeviceIdentityProvider.getInstance(this.context);
        // Same double-checked pattern as getInstance, applied to AccessCodeVerifier's static
        // instance, so managers share one verifier.
        if (AccessCodeVerifier.instance == null) {
            synchronized (AccessCodeVerifier.class) {
                if (AccessCodeVerifier.instance == null) {
                    AccessCodeVerifier.instance = new AccessCodeVerifier();
                }
            }
        }
        premiumClient = AccessCodeVerifier.instance;
        // Callable functions, such as syncUserProfile below, are addressed in the europe-west1
        // region.
        functions = FirebaseFunctions.getInstance("europe-west1");
        // Runs while the constructor is still executing, after prefs, premiumClient and functions
        // are set, so premiumLive and activeSkuLive get an initial post; state is assigned only
        // after this call returns.
        restoreActiveSku();
        state = redeemStatusLive;
    }

    /**
     * Accorde le test gratuit à un utilisateur éligible.
     * Mesure 1: Vérification d'éligibilité avant activation
     * Mesure 2: Marquage immédiat comme utilisé
     */
    public final void grantFreeTrial() {
        // MESURE 1: Vérification d'éligibilité
        if (!isEligibleForFreeTrial()) {
            // isEligibleForFreeTrial is not read-only: through isFreeAccessValid it can run the
            // clock check, revoke or expire an earlier trial, and update the stored reference time
            // before this branch is reached.
            Log.w("SubscriptionManager", "Tentative d'accorder l'acc\u00e8s gratuit \u00e0 un utilisateur non \u00e9ligible");
            messageLive.postValue(context.getString(R.string.trial_already_used_message));
            return;
        }
        
        // Vérifier l'intégrité du temps système avant de commencer
        if (!checkSystemTimeIntegrity()) {
            // A clock that moved back more than 24 hours from the stored reference blocks
            // activation here, and checkSystemTimeIntegrity has already counted the attempt.
            Log.e("SubscriptionManager", context.getString(R.string.security_time_manipulation_detected));
            messageLive.postValue(context.getString(R.string.security_activation_impossible));
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        // 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms, made long by the L suffix.
        // isFreeAccessValid expects exactly this gap between start and expiry, within one minute,
        // so changing it here alone would make new trials look inconsistent and get them revoked.
        long freeAccessDurationMillis = 14 * 24 * 60 * 60 * 1000L; // 14 jours en millisecondes (2 semaines)
        // Example: a start of 1,000,000,000,000 ms gives an expiry of 1,001,209,600,000 ms.
        long expirationTime = currentTime + freeAccessDurationMillis;
        
        // Enregistrer l'accès gratuit
        prefs.edit()
                .putBoolean(Keys.K_FREE_ACCESS_GRANTED, true)
                .putLong(Keys.K_FREE_ACCESS_START_TIME, currentTime)
                .putLong(Keys.K_FREE_ACCESS_EXPIRY_TIME, expirationTime)
                .putLong(Keys.K_LAST_KNOWN_SYSTEM_TIME, currentTime) // Pour la vérification d'intégrité
                .apply();
        
        // MESURE 2: Marquer IMMÉDIATEMENT l'utilisation pour éviter toute réactivation ultérieure
        prefs.edit().putBoolean(Keys.K_FREE_ACCESS_USED_ONCE, true).apply();
        // The used-once flag is only ever set to true in this class, so once written the trial can
        // never pass isEligibleForFreeTrial again, even after clearFreeAccess or expiry.
        Log.d("SubscriptionManager", "Accès gratuit marqué comme utilisé de manière définitive");
        
        // premiumLive is set straight to true rather than recomputed through
        // isSubscriptionAvailable.
        premiumLive.postValue(true);
        
        // Logs de sécurité
        Log.d("SubscriptionManager", context.getString(R.string.security_trial_granted_title));
        Log.d("SubscriptionManager", context.getString(R.string.security_trial_granted_start, new Date(currentTime).toString()));
        Log.d("SubscriptionManager", context.getString(R.string.security_trial_granted_expiry, new Date(expirationTime).toString()));
        // 14 × 24 = 336, the trial length in hours, passed as a long format argument.
        Log.d("SubscriptionManager", context.getString(R.string.security_trial_granted_duration, 14 * 24L)); // Logger en heures
        messageLive.postValue(context.getString(R.string.trial_activation_success));
    }

    /**
     * Vérifie si l'utilisateur est éligible pour profiter de l'essai gratuit
     */
    public final boolean isEligibleForFreeTrial() {
        // Éligible seulement si l'essai n'a jamais été utilisé, qu'aucun accès gratuit
        // n'est valide et qu'aucun achat n'est actif
        boolean hasUsedFreeTrial = prefs.getBoolean(Keys.K_FREE_ACCESS_USED_ONCE, false);
        // Short-circuit order matters: when the used-once flag is set, neither later call runs, so
        // no clock check or revocation happens. Otherwise isFreeAccessValid runs here, and it may
        // run a second time inside isSubscriptionAvailable when no remote premium flag is set.
        return !hasUsedFreeTrial && !isFreeAccessValid() && !isSubscriptionAvailable();
    }

    /**
     * Returns true only when the granted flag is set, the clock check passes, the stored start and
     * expiry are present and 14 days apart within one minute, and the current time is at or after
     * the start and before the expiry. After the granted check, every false result also clears the
     * trial: clock or data problems go through revokeFreeAccess, which also sets the used-once
     * flag, while plain expiry goes through expireFreeAccess.
     */
    public final boolean isFreeAccessValid() {
        // Vérifier d'abord si l'accès gratuit est marqué
        if (!prefs.getBoolean(Keys.K_FREE_ACCESS_GRANTED, false)) {
            return false;
        }
        
        // Vérifier l'intégrité du temps système AVANT toute autre vérification
        if (!checkSystemTimeIntegrity()) {
            // A failed clock check is treated as tampering, so the trial is revoked, not merely
            // reported invalid.
            Log.w("SubscriptionManager", context.getString(R.string.security_manipulation_in_access_check));
            revokeFreeAccess("TIME_MANIPULATION_IN_ACCESS_CHECK");
            return false;
        }
        
        // Vérifier la cohérence de la configuration d'accès gratuit
        if (prefs.getBoolean(Keys.K_FREE_ACCESS_GRANTED, false)) {
            long currentTime = System.currentTimeMillis();
            // Missing keys read as 0 here, which the checks below treat as absent data.
            // clearFreeAccess writes -1 instead, but it also clears the granted flag, so that
            // state returns false at the top before reaching this point.
            long startTime = prefs.getLong(Keys.K_FREE_ACCESS_START_TIME, 0);
            long expiryTime = prefs.getLong(Keys.K_FREE_ACCESS_EXPIRY_TIME, 0);
            boolean isConsistent = true;
            String inconsistencyReason = "";
            
            // Vérification 1: Tous les timestamps doivent être présents et logiques
            if (startTime == 0) {
                isConsistent = false;
                inconsistencyReason = "MISSING_START_TIME";
            } else if (expiryTime == 0) {
                isConsistent = false;
                inconsistencyReason = "MISSING_EXPIRY_TIME";
            } else {
                // Vérification 2: L'expiration doit être exactement 2 semaines après le début
                long expectedDuration = 14 * 24 * 60 * 60 * 1000L; // 2 semaines en millisecondes
                long actualDuration = expiryTime - startTime;
                
                // Tolérance de ±1 minute pour la précision
                if (Math.abs(actualDuration - expectedDuration) > 60000) {
                    isConsistent = false;
                    inconsistencyReason = "INCONSISTENT_DURATION: " + (actualDuration / (1000 * 60 * 60)) + "h";
                } else if (currentTime < startTime - (24 * 60 * 60 * 1000L)) { // Vérification 3: pas antérieur au début, 24h de tolérance
                    isConsistent = false;
                    inconsistencyReason = "TIME_BEFORE_START: " + (startTime - currentTime) / (60 * 1000) + "min";
                }
            }
            
            // Vérification 4: Le temps écoulé depuis le début ne doit pas être négatif
            long elapsedTime = currentTime - startTime;
            // Computed even when startTime is 0; elapsedTime then equals the current time and is
            // positive, so the earlier MISSING_START_TIME reason is kept. A start time later than
            // the current time by even one millisecond fails here.
            if (elapsedTime < 0) {
                isConsistent = false;
                inconsistencyReason = "NEGATIVE_ELAPSED_TIME: " + (elapsedTime / (60 * 1000)) + "min";
            }
            
            // Si une incohérence est détectée
            if (!isConsistent) {
                Log.e("SubscriptionManager", context.getString(R.string.security_free_access_inconsistency) + ": " + inconsistencyReason);
                Log.e("SubscriptionManager", context.getString(R.string.security_report_start_time, new Date(startTime).toString()));
                Log.e("SubscriptionManager", context.getString(R.string.security_report_expiry_time, new Date(expiryTime).toString()));
                Log.e("SubscriptionManager", context.getString(R.string.security_report_current_time, new Date(currentTime)));
                Log.e("SubscriptionManager", context.getString(R.string.security_trial_elapsed, elapsedTime / (60 * 60 * 1000), (elapsedTime % (60 * 60 * 1000)) / (60 * 1000)));
                
                Log.w("SubscriptionManager", context.getString(R.string.security_free_access_inconsistency));
                revokeFreeAccess("FREE_ACCESS_DATA_INCONSISTENCY");
                return false;
            }
        }
        
        // Timestamp sécurisé basé sur l'horloge système (-1 si l'horloge est incohérente)
        long secureTimestamp = checkSystemTimeIntegrity() ? System.currentTimeMillis() : -1L;
        
        // Vérifier si le timestamp sécurisé est valide
        if (secureTimestamp == -1L) {
            // The clock check runs a second time and writes the reference again; since the first
            // call just stored the current time, this one fails only if the clock stepped back
            // more than 24 hours in between.
            Log.w("SubscriptionManager", context.getString(R.string.security_invalid_secure_timestamp));
            revokeFreeAccess("INVALID_SECURE_TIMESTAMP");
            return false;
        }
        
        // The -1 default and the -1 written by expireFreeAccess are below any real timestamp, so
        // such a value is treated as expired.
        long expirationTime = prefs.getLong(Keys.K_FREE_ACCESS_EXPIRY_TIME, -1);
        
        // Equality counts as expired, so the trial ends at exactly start plus 1,209,600,000 ms.
        if (expirationTime <= secureTimestamp) {
            Log.i("SubscriptionManager", "🔒 Test gratuit expiré selon timestamp d'expiration");
            
            expireFreeAccess();
            return false;
        }
        
        // VÉRIFICATION SUPPLÉMENTAIRE DE COHÉRENCE: recalculer le temps écoulé
        long startTime = prefs.getLong(Keys.K_FREE_ACCESS_START_TIME, -1);
        // Recomputes expiry from the start time instead of trusting the stored expiry alone. With
        // a start of 1,000,000 ms and a current time of 1,210,600,000 ms, elapsed is 1,209,600,000
        // ms and the trial expires even if the stored expiry is up to a minute later.
        if (startTime > 0) {
            long durationMillis = 14 * 24 * 60 * 60 * 1000L;
            long elapsedTime = secureTimestamp - startTime;
            long recalculatedTimeLeft = durationMillis - elapsedTime;
            
            // Messages de sécurité pour détecter les manipulations d'horloge
            Log.d("SubscriptionManager", context.getString(R.string.security_trial_verification));
            Log.d("SubscriptionManager", context.getString(R.string.security_trial_elapsed, elapsedTime / (60 * 60 * 1000), (elapsedTime % (60 * 60 * 1000)) / (60 * 1000)));
            // Remaining time is logged as hours and leftover minutes; for example, 100,000,000 ms
            // left prints 27 h and 46 min.
            Log.d("SubscriptionManager", context.getString(R.string.security_trial_remaining_calculated, recalculatedTimeLeft / (60 * 60 * 1000), (recalculatedTimeLeft % (60 * 60 * 1000)) / (60 * 1000)));
            
            // Double vérification: si le temps écoulé > 2 semaines, l'accès doit être expiré
            if (elapsedTime >= durationMillis) {
                Log.i("SubscriptionManager", context.getString(R.string.security_trial_expired_calculation));
                
                expireFreeAccess();
                return false;
            }
        }

        
        // Reaching here means every check passed; nothing is written for the trial itself, though
        // the two clock checks above have refreshed the stored reference time.
        return true;
    }

    /**
     * Unlike expireFreeAccess alone, revocation also sets the used-once flag and stores the reason
     * with the current time under SECURITY_VIOLATION, overwriting any earlier record. Callers pass
     * a short code such as TIME_MANIPULATION_IN_ACCESS_CHECK.
     */
    public final void revokeFreeAccess(String reason) {
        Log.w("SubscriptionManager", context.getString(R.string.security_log_revocation, reason));
        
        // Effacer les données d'accès gratuit
        expireFreeAccess();
        
        // Marquer définitivement que l'utilisateur a utilisé son essai
        // Même s'il a manipulé l'horloge, le droit au test est définitivement perdu
        prefs.edit().putBoolean(Keys.K_FREE_ACCESS_USED_ONCE, true).apply();
        // expireFreeAccess has already posted the expiry message. postValue keeps only the latest
        // pending value, so if both posts are pending together, observers receive only the
        // revocation message posted next.
        Log.d("SubscriptionManager", "Accès gratuit marqué comme utilisé de manière définitive");
        
        // Informer l'utilisateur
        String violationMessage = context.getString(R.string.security_access_revoked);
        
        // Mise à jour UI via LiveData
        messageLive.postValue(violationMessage);

        
        // Enregistrer l'incident de sécurité
        prefs.edit()
                .putString("SECURITY_VIOLATION", reason + "@" + System.currentTimeMillis())
                .apply();
    }

    /**
     * Clears the granted flag and sets the expiry to -1 but leaves the start time and the
     * used-once flag untouched. Only the stored lifetime and premium-user flags are consulted
     * before forcing premiumLive to false; if either is set, premiumLive keeps its current value.
     */
    public final void expireFreeAccess() {
        // Désactiver l'accès gratuit et invalider son expiration
        prefs.edit()
                .putBoolean(Keys.K_FREE_ACCESS_GRANTED, false)
                .putLong(Keys.K_FREE_ACCESS_EXPIRY_TIME, -1)
                .apply();
        
        // Vérifier si l'utilisateur a un véritable premium (isLifetimePremium ou isPremiumUser)
        boolean hasRealPremium = prefs.getBoolean(Keys.K_LIFETIME_PREMIUM, false) || 
                                prefs.getBoolean(Keys.K_PREMIUM_USER, false);
        
        // Si l'utilisateur n'a pas de vrai premium, le forcer au statut gratuit
        if (!hasRealPremium) {
            premiumLive.postValue(false);

        }
        
        Log.d("SubscriptionManager", "Accès gratuit révoqué");
        String expiryMessage = context.getString(R.string.message_acces_test_expire);
        // The expiry message is posted on every call, including when revokeFreeAccess is the
        // caller.
        messageLive.postValue(expiryMessage);
    }

    /** Premium through an access code, a valid free access, or the store (purchase or trial). */
    public final boolean isSubscriptionAvailable() {
        // Checked cheapest first. The stored remote flag is a single read; isFreeAccessValid may
        // run clock checks and revoke or expire the trial; only when both are false is the
        // store-side manager from another package asked. The result is recomputed on each call and
        // never cached.
        return isRemotePremiumActive() || isFreeAccessValid()
                || com.albevo.wave_iptv.managers.SubscriptionManager.getInstance(context).isUserPremium();
    }

    /**
     * Publishes the combined premium state and the last stored SKU, which is null when none was
     * saved.
     */
    public final void restoreActiveSku() {
        MutableLiveData<String> liveData = activeSkuLive;
        premiumLive.postValue(isSubscriptionAvailable());
        liveData.postValue(prefs.getString(Keys.K_ACTIVE_SUBSCRIPTION_SKU, null));
    }


    public final void clearFreeAccess() {
        // Returns without writing or posting anything when no trial is marked.
        if (!prefs.getBoolean(Keys.K_FREE_ACCESS_GRANTED, false)) {
            return;
        }
        // Unlike expireFreeAccess, this also resets the start time and posts no message; the
        // used-once flag is kept, so the trial stays spent.
        prefs.edit()
                .putBoolean(Keys.K_FREE_ACCESS_GRANTED, false)
                .putLong(Keys.K_FREE_ACCESS_START_TIME, -1)
                .putLong(Keys.K_FREE_ACCESS_EXPIRY_TIME, -1)
                .apply();
        // Recomputed rather than set to false, so a remote code or a store purchase still keeps
        // premium on.
        premiumLive.postValue(isSubscriptionAvailable());
    }

    /**
     * Reads only the cached flag, which in this class is written by applyRedeemResponse and
     * clearRemotePremium; no network check happens here.
     */
    public final boolean isRemotePremiumActive() {
        if (prefs.getBoolean(Keys.K_REMOTE_PREMIUM_ACTIVE, false)) {
            return true;
        }
        return false;
    }

    public final String getRemotePremiumAccessCode() {
        return prefs.getString(Keys.K_REMOTE_PREMIUM_ACCESS_CODE, null);
    }

    /**
     * Throttled to one refresh per six hours, 21,600,000 ms, and skipped when no access code is
     * stored. With a last refresh of 0, the first resume with a code refreshes. After a refresh at
     * t, a resume at t + 5 h is skipped and one at t + 7 h runs. The comparison is strict, so
     * exactly six hours is not enough, and a clock set back before the last refresh also skips.
     */
    public final void refreshRemotePremiumOnResume() {
        long now = System.currentTimeMillis();
        String code = prefs.getString(Keys.K_REMOTE_PREMIUM_ACCESS_CODE, null);
        if (TextUtils.isEmpty(code)) {
            return;
        }
        long last = prefs.getLong(Keys.K_REMOTE_PREMIUM_LAST_REFRESH, 0L);
        long sixHours = 6L * 60L * 60L * 1000L;
        if (now - last > sixHours) {
            Log.d(TAG, "Refreshing remote premium (trigger=activity_resume)");
            // Stamped before the call, so another resume within six hours is skipped regardless of
            // how this verification turns out.
            prefs.edit().putLong(Keys.K_REMOTE_PREMIUM_LAST_REFRESH, now).apply();
            refreshRemotePremium();
        }
    }

    public final void refreshRemotePremium() {
        DeviceRegistration registration = getDeviceIdentity();
        // Without a device registration, nothing is verified and no stored state changes.
        if (registration == null) {
            return;
        }
        String accessCode = prefs.getString(Keys.K_REMOTE_PREMIUM_ACCESS_CODE, null);
        // An empty stored code clears all remote premium keys and reposts the premium state, since
        // there is nothing left to verify.
        if (TextUtils.isEmpty(accessCode)) {
            clearRemotePremium(true);
            return;
        }
        prefs.edit().putLong(Keys.K_REMOTE_PREMIUM_LAST_REFRESH, System.currentTimeMillis()).apply();
        // The outcome reaches the manager through the SubscriptionCallback given to verify, not
        // through a return value.
        SubscriptionCallback callback = new SubscriptionCallback(this, registration, accessCode, 1);
        premiumClient.verify(accessCode, registration, callback);
    }

    /**
     * Same flow as refreshRemotePremium with extra logging and a completion hook. onComplete is
     * run on the main thread on both early exits; otherwise it is handed to RefreshCallback along
     * with the verification.
     */
    public final void refreshRemotePremiumAndRun(Runnable onComplete) {
        DeviceRegistration registration = getDeviceIdentity();
        if (registration == null) {
            runOnMainThread(onComplete);
            return;
        }
        String accessCode = prefs.getString(Keys.K_REMOTE_PREMIUM_ACCESS_CODE, null);
        if (TextUtils.isEmpty(accessCode)) {
            Log.d(TAG, "Remote premium refresh skipped: no access code stored");
            clearRemotePremium(true);
            runOnMainThread(onComplete);
            return;
        }
        Log.d(TAG, "Refreshing remote premium (trigger=cloud_sync)");
        prefs.edit().putLong(Keys.K_REMOTE_PREMIUM_LAST_REFRESH, System.currentTimeMillis()).apply();
        RefreshCallback callback = new RefreshCallback(this, registration, accessCode, onComplete);
        premiumClient.verify(accessCode, registration, callback);
    }

    /**
     * The first non-null registration is cached for the manager's lifetime; while the provider
     * returns null, every call asks it again.
     */
    public final DeviceRegistration getDeviceIdentity() {
        if (deviceProvider == null) {
            deviceProvider = deviceIdentityProvider.getDeviceIdentity();
        }
        return deviceProvider;
    }

    public static String currentUserUid() {
        // Any exception from FirebaseAuth is logged and turned into null, the same result as
        // having no signed-in user.
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                return user.getUid();
            }
        } catch (Exception e) {
            Log.w(TAG, "Unable to resolve FirebaseAuth UID", e);
        }
        return null;
    }

    public final void clearRemotePremium(boolean notifyListeners) {
        // The active flag is written as false rather than removed, while the other keys, including
        // the stored access code, are removed; with no code left, later refreshes exit early. The
        // last-refresh time is kept.
        prefs.edit()
                .putBoolean(Keys.K_REMOTE_PREMIUM_ACTIVE, false)
                .remove(Keys.K_REMOTE_PREMIUM_STATUS)
                .remove(Keys.K_REMOTE_PREMIUM_ENTITLEMENT)
                .remove(Keys.K_REMOTE_PREMIUM_PLAN_ID)
                .remove(Keys.K_REMOTE_PREMIUM_OWNER_UID)
                .remove(Keys.K_REMOTE_PREMIUM_DEVICE_ID)
                .remove(Keys.K_REMOTE_PREMIUM_LAST_VERIFIED)
                .remove(Keys.K_REMOTE_PREMIUM_ACCESS_CODE)
                .apply();
        // Passing false lets a caller clear state without reposting premiumLive.
        if (notifyListeners) {
            premiumLive.postValue(isSubscriptionAvailable());
        }
    }

    /**
     * Runs only for a signed-in user, at most once per six hours measured from the stored
     * last-sync time, and only once a device registration exists. A stored value of 0 lets the
     * first call through; the comparison is strict, so a call exactly six hours later goes ahead.
     */
    public final void syncUserProfile(String trigger) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Log.d(TAG, "syncUserProfile skipped: unauthenticated (" + trigger + ")");
            return;
        }
        long now = System.currentTimeMillis();
        long lastSync = prefs.getLong(Keys.K_PROFILE_LAST_SYNC, 0L);
        long sixHours = 6L * 60L * 60L * 1000L;
        if (now - lastSync < sixHours) {
            Log.d(TAG, "syncUserProfile skipped: throttled (" + trigger + ")");
            return;
        }
        DeviceRegistration registration = getDeviceIdentity();
        if (registration == null) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        // deviceId is cast to String and deviceInfo is copied into a fresh HashMap, so the payload
        // does not share the registration's map.
        payload.put("deviceId", (String) registration.deviceId);
        payload.put("deviceInfo", new HashMap<Object, Object>((HashMap<?, ?>) registration.deviceInfo));
        payload.put("appVersion", "2.0.3");
        payload.put("appBuild", 101);
        payload.put("locale", Locale.getDefault().toLanguageTag());
        payload.put("timezone", TimeZone.getDefault().getID());
        // Optional profile fields are sent only when present, so the server receives no empty
        // email or name.
        if (!TextUtils.isEmpty(user.getEmail())) {
            payload.put("email", user.getEmail());
        }
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            payload.put("displayName", user.getDisplayName());
        }
        if (user.getPhotoUrl() != null) {
            payload.put("photoUrl", user.getPhotoUrl().toString());
        }
        Log.d(TAG, "syncUserProfile request (" + trigger + ")");
        // The call's result is only logged; success or failure changes no stored state here.
        functions.getHttpsCallable("syncUserProfile")
                .call(payload)
                .addOnSuccessListener(result -> Log.d(TAG, "syncUserProfile success (" + trigger + ")"))
                .addOnFailureListener(error -> Log.w(TAG, "syncUserProfile failure", error));
    }

    /**
     * On the main thread, the runnable runs synchronously before this returns. From any other
     * thread it is posted and runs later, so callers must not count on it having run.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Preference key names in the SubscriptionPrefs file; changing a string orphans values already
     * saved under the old name on existing installs.
     */
    private static final class Keys {
        static final String K_LIFETIME_PREMIUM = "isLifetimePremium";
        static final String K_PREMIUM_USER = "isPremiumUser";
        static final String K_FREE_ACCESS_GRANTED = "freeAccessGranted";
        static final String K_FREE_ACCESS_START_TIME = "freeAccessStartTime";
        static final String K_FREE_ACCESS_EXPIRY_TIME = "freeAccessExpiryMillis";
        static final String K_LAST_KNOWN_SYSTEM_TIME = "lastKnownSystemTime";
        static final String K_FREE_ACCESS_USED_ONCE = "freeAccessUsedOnce"; // Marque définitive d'utilisation
        static final String K_ACTIVE_SUBSCRIPTION_SKU = "activeSubscriptionSku";
        static final String K_REMOTE_PREMIUM_ACTIVE = "remotePremiumActive";
        static final String K_REMOTE_PREMIUM_STATUS = "remotePremiumStatus";
        static final String K_REMOTE_PREMIUM_ENTITLEMENT = "remotePremiumEntitlement";
        static final String K_REMOTE_PREMIUM_PLAN_ID = "remotePremiumPlanId";
        static final String K_REMOTE_PREMIUM_OWNER_UID = "remotePremiumOwnerUid";
        static final String K_REMOTE_PREMIUM_DEVICE_ID = "remotePremiumDeviceId";
        static final String K_REMOTE_PREMIUM_LAST_VERIFIED = "remotePremiumLastVerified";
        static final String K_REMOTE_PREMIUM_ACCESS_CODE = "remotePremiumAccessCode";
        static final String K_REMOTE_PREMIUM_LAST_REFRESH = "remotePremiumLastRefresh";
        static final String K_PROFILE_LAST_SYNC = "profileLastSync";

        private Keys() {}
    }

    /**
     * Writes an accepted redeem or refresh answer into prefs. A response is accepted when its
     * status, after trimming and lowercasing, is active, authorized or linked, or when the status
     * is missing but a non-empty summary map is present. The device status must be absent, empty
     * or one of the same three words. Any rejection returns early without touching stored remote
     * state, so an earlier active code stays active. registration must be non-null, since its
     * deviceId is read unconditionally.
     */
    public static void applyRedeemResponse(
            SubscriptionManager manager,
            c0_2 response,
            DeviceRegistration registration,
            String accessCode,
            boolean showToast) {
        SharedPreferences prefs = manager.prefs;
        MutableLiveData<String> messageLive = manager.messageLive;
        Context context = manager.context;
        String status = (String) response.a_3;
        // Locale.US keeps lowercasing stable whatever the device language; for example, " Active "
        // becomes "active", and a status of only spaces becomes null.
        String normalizedStatus = (status == null) ? null : status.trim().toLowerCase(Locale.US);
        if (normalizedStatus != null && normalizedStatus.isEmpty()) {
            normalizedStatus = null;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> summary = (Map<String, Object>) response.c;
        if (normalizedStatus == null) {
            boolean hasSummary = (summary != null && !summary.isEmpty());
            Log.w(TAG, "Remote premium response missing status; summary present=" + hasSummary);
            if (!hasSummary) {
                Log.w(TAG, "Remote premium response not active; preserving existing state");
                // An error message is posted only when the caller asked for feedback and no remote
                // premium is already active, so a failing background check posts nothing while
                // access is still active.
                if (showToast && !prefs.getBoolean(Keys.K_REMOTE_PREMIUM_ACTIVE, false)) {
                    messageLive.postValue(context.getString(R.string.fire_redeem_status_error_generic));
                }
                return;
            }
        }
        // Example: "expired" is rejected here, while a null status only reaches this point when a
        // summary was present, and it is let through.
        if (normalizedStatus != null
                && !"active".equals(normalizedStatus)
                && !"authorized".equals(normalizedStatus)
                && !"linked".equals(normalizedStatus)) {
            Log.w(TAG, "Remote premium response status not active: " + normalizedStatus);
            Log.w(TAG, "Remote premium response not active; preserving existing state");
            if (showToast && !prefs.getBoolean(Keys.K_REMOTE_PREMIUM_ACTIVE, false)) {
                messageLive.postValue(context.getString(R.string.fire_redeem_status_error_generic));
            }
            return;
        }

        // The device status is read from the "status" key of response.d cast to a map; a value
        // such as "Revoked" normalizes to "revoked" and is rejected, while a missing or blank
        // value passes.
        Map<?, ?> deviceStatus = (Map<?, ?>) response.d;
        Object rawDeviceStatus = (deviceStatus == null) ? null : deviceStatus.get("status");
        String normalizedDeviceStatus = rawDeviceStatus == null ? null : String.valueOf(rawDeviceStatus).trim().toLowerCase(Locale.US);
        if (normalizedDeviceStatus != null && !normalizedDeviceStatus.isEmpty()
                && !"authorized".equals(normalizedDeviceStatus)
                && !"active".equals(normalizedDeviceStatus)
                && !"linked".equals(normalizedDeviceStatus)) {
            Log.w(TAG, "Remote premium device status not authorized: " + normalizedDeviceStatus);
            Log.w(TAG, "Remote premium response not active; preserving existing state");
            if (showToast && !prefs.getBoolean(Keys.K_REMOTE_PREMIUM_ACTIVE, false)) {
                messageLive.postValue(context.getString(R.string.fire_redeem_status_error_generic));
            }
            return;
        }

        // The code passed by the caller wins. Only when it is empty is response.e used, and when
        // both are empty the previously stored code is left as it was.
        String resolvedAccessCode = accessCode;
        if (TextUtils.isEmpty(resolvedAccessCode)) {
            resolvedAccessCode = (String) response.e;
        }
        // Stamped with its own apply before the main editor; SharedPreferences.apply updates the
        // in-memory values at once, so later reads in this process see it immediately.
        prefs.edit().putLong(Keys.K_REMOTE_PREMIUM_LAST_REFRESH, System.currentTimeMillis()).apply();
        Log.d(TAG, "Redeem success received. status=" + status);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Keys.K_REMOTE_PREMIUM_ACTIVE, true);
        if (!TextUtils.isEmpty(resolvedAccessCode)) {
            editor.putString(Keys.K_REMOTE_PREMIUM_ACCESS_CODE, resolvedAccessCode);
        }
        // The owner uid comes from response.b, falling back to the signed-in Firebase user; if
        // both are empty, the old stored owner uid is kept.
        String uid = (String) response.b;
        if (TextUtils.isEmpty(uid)) {
            uid = currentUserUid();
        }
        if (!TextUtils.isEmpty(uid)) {
            editor.putString(Keys.K_REMOTE_PREMIUM_OWNER_UID, uid);
        }
        // Summary fields are stored as strings through String.valueOf and only when present, so
        // missing fields keep their earlier values rather than being cleared.
        if (summary != null) {
            Object statusValue = summary.get("status");
            Object entitlementValue = summary.get("entitlementId");
            Object planValue = summary.get("planId");
            if (statusValue != null) {
                editor.putString(Keys.K_REMOTE_PREMIUM_STATUS, String.valueOf(statusValue));
            }
            if (entitlementValue != null) {
                editor.putString(Keys.K_REMOTE_PREMIUM_ENTITLEMENT, String.valueOf(entitlementValue));
            }
            if (planValue != null) {
                editor.putString(Keys.K_REMOTE_PREMIUM_PLAN_ID, String.valueOf(planValue));
            }
        }

        // The device id is taken from the local registration, not from the response.
        editor.putString(Keys.K_REMOTE_PREMIUM_DEVICE_ID, (String) registration.deviceId);
        editor.putLong(Keys.K_REMOTE_PREMIUM_LAST_VERIFIED, System.currentTimeMillis());
        editor.apply();

        if (showToast) {
            messageLive.postValue(context.getString(R.string.fire_redeem_status_success));
        }

        // Posted last, after editor.apply, so observers reacting to premiumLive already read the
        // active flag as true from prefs.
        manager.premiumLive.postValue(true);
    }

    /**
     * Compares the wall clock with the last reading stored in prefs. Forward jumps of any size
     * pass, and a backward step passes when it is at most 24 hours, 86,400,000 ms. On a pass, the
     * current time becomes the new reference, even after a tolerated backward step. On a fail, the
     * reference is left as is, suspiciousTimeChanges is incremented, and the reason is stored with
     * the time. A stored 0 means no reference yet, so the first call passes and seeds it.
     */
    public final boolean checkSystemTimeIntegrity() {
        long currentTime = System.currentTimeMillis();
        long lastKnownTime = prefs.getLong(Keys.K_LAST_KNOWN_SYSTEM_TIME, 0);
        
        boolean isTimeConsistent = true;
        String inconsistencyReason = "";
        
        if (lastKnownTime > 0) {
            long timeDifference = currentTime - lastKnownTime;
            
            if (timeDifference < 0) {
                // Le temps s'est écoulé à l'envers - possiblement une manipulation
                long justifiedRegressionThreshold = 24 * 60 * 60 * 1000L; // 24 heures
                long actualRegression = -timeDifference;
                
                // Example: with a reference at hour 100, a current time at hour 70 is a 30 h
                // regression and fails, while hour 98 is 2 h back and passes. Because a failed
                // check keeps the old reference, checks keep failing until the clock reaches hour
                // 76.
                if (actualRegression > justifiedRegressionThreshold) {
                    // Recul de plus de 24 heures - clairement suspect
                    isTimeConsistent = false;
                    inconsistencyReason = "TIME_MANIPULATION_REGRESSION: " + (actualRegression / (60 * 60 * 1000)) + "h";
                    Log.w("SubscriptionManager", "🚨 FRAUDE DÉTECTÉE: Recul temporel suspect de " + (actualRegression / (60 * 60 * 1000)) + "h > 24h");
                } else {
                    // Recul de moins de 24 heures - justifiable (changement d'heure, etc.)
                    Log.d("SubscriptionManager", "⚠️ Recul temporel toléré: " + (actualRegression / (60 * 1000)) + "min < 24h - AUTORISÉ");
                }
            } else {
                // Ne pas considérer les sauts dans le futur comme suspects :
                // le temps peut légitimement avancer de plusieurs heures/jours
                long timeJumpHours = timeDifference / (60 * 60 * 1000);
                Log.d("SubscriptionManager", "✅ Saut temporel en avant détecté: " + timeJumpHours + "h - LÉGITIME");
            }
        }
        
        if (isTimeConsistent) {
            // Mettre à jour le timestamp de référence seulement si tout est cohérent
            prefs.edit().putLong(Keys.K_LAST_KNOWN_SYSTEM_TIME, currentTime).apply();
        } else {
            // Enregistrer la tentative de manipulation
            int suspiciousCount = prefs.getInt("suspiciousTimeChanges", 0) + 1;
            prefs.edit()
                    .putInt("suspiciousTimeChanges", suspiciousCount)
                    .putString("timeConsistencyCheck", inconsistencyReason + "@" + currentTime)
                    .apply();
                    
            Log.e("SubscriptionManager", context.getString(R.string.security_log_manipulation_attempt, suspiciousCount, inconsistencyReason));
        }
        
        return isTimeConsistent;
    }
}
