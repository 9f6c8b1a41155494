/*
 * Drives cloud-sync sign-in and pairing-code creation with Firebase Auth and callable Cloud
 * Functions, publishing each step as LiveData state. Sign-in state comes from buildSyncStatus,
 * which is run once in the constructor and kept current by an auth listener that is added there
 * and removed in onCleared. generatePairingCode checks the device, the sign-in state and a
 * persisted rate-limit timestamp. It then either resolves the access code's owner first, leaving
 * the next step to the lookup's success callback, or calls createPairingCode directly. Network
 * results are delivered to callback objects that receive this view model.
 */
package com.albevo.wave_iptv.viewmodels;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.exoplayer.hls.a_2;

import app.async.callbacks.AuthStateWatcher;
import app.async.callbacks.CloudSyncCallbacks;
import app.async.callbacks.SignInState;
import app.async.callbacks.PairingState;
import app.async.callbacks.PairingCodeState;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.albevo.wave_iptv.MyApplication;

import java.util.HashMap;
import java.util.Locale;

import app.content.SyncOptions;
import app.content.CloudSyncRepository;
import app.content.CloudTaskContinuation;

import app.session.SessionManager;
import app.session.SubscriptionManager;

import app.device.DeviceRegistration;

import app.logging.DebugLogger;

public class CloudSyncViewModel extends ViewModel {
    /**
     * The listener is built with a reference to this view model. It must be removed in onCleared,
     * or the FirebaseAuth singleton would keep the view model reachable.
     */
    public final AuthStateWatcher authStateListener = new AuthStateWatcher(this);
    public final MutableLiveData pairingState = new MutableLiveData(new PairingCodeState(1, null, null));
    public final MutableLiveData profilesSyncState = new MutableLiveData(new PairingState(1, null, null));
    /** State of confirming a pairing code typed on this device (see PairingState). */
    public final MutableLiveData generationState = new MutableLiveData(new PairingState(1, null, null));
    /**
     * Epoch milliseconds until which pairing-code generation is refused; 0 means no limit. It
     * mirrors the "cloud_sync_rate_limit_until" preference.
     */
    public final MutableLiveData rateLimitUntil;
    public final CloudSyncRepository syncRepository;
    public final FirebaseAuth firebaseAuth;
    public final SubscriptionManager sessionStore;
    public final SessionManager appPreferences;
    public final MutableLiveData signInState;

    public CloudSyncViewModel() {
        this.rateLimitUntil = new MutableLiveData(Long.valueOf(0L));
        this.syncRepository = CloudSyncRepository.getInstance();
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.sessionStore = SubscriptionManager.getInstance(MyApplication.appContext());
        this.appPreferences = SessionManager.getInstance(MyApplication.appContext());
        // This must follow the sessionStore assignment, because buildSyncStatus reads it; with
        // sessionStore still null, a stored access code would be reported as SIGNED_OUT.
        this.signInState = new MutableLiveData(buildSyncStatus(firebaseAuth.getCurrentUser()));
        this.firebaseAuth.addAuthStateListener(authStateListener);
        // Without preferences the limit starts at 0, meaning unlimited.
        long persistedRateLimit = appPreferences == null
                ? 0L
                : SessionManager.readLongPref(
                        appPreferences.prefs, "cloud_sync_rate_limit_until", 0L);
        long now = System.currentTimeMillis();
        // An expired limit is cleared in storage and in memory. For example, a stored 1000 with
        // now at 2000 becomes 0, while a stored 5000 with now at 2000 stays 5000.
        if (persistedRateLimit > 0L && persistedRateLimit <= now) {
            persistedRateLimit = 0L;
            if (appPreferences != null) {
                appPreferences.setCloudSyncRateLimitUntil(0L);
            }
        }
        // setValue must run on the main thread, so this view model has to be constructed there.
        rateLimitUntil.setValue(persistedRateLimit);
    }

    @Override
    protected final void onCleared() {
        firebaseAuth.removeAuthStateListener(authStateListener);
    }

    /**
     * Clears both the stored preference and the in-memory value, so the two stay in step.
     */
    public final void resetRateLimit() {
        if (appPreferences != null) {
            appPreferences.setCloudSyncRateLimitUntil(0L);
        }
        rateLimitUntil.setValue(0L);
    }

    public final void generatePairingCode(DeviceRegistration deviceRegistration, SyncOptions options) {
        // A missing device fails at once with an unknown failure and makes no network call.
        if (deviceRegistration == null) {
            pairingState.setValue(PairingCodeState.fromError(
                    app.content.CloudSyncFailure.unknown()));
            return;
        }
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        // True when there is no Firebase user and also no stored access code (or no session
        // store), which is the case that gets failure (4, 1) below.
        boolean guestCanUseAccessCode = currentUser == null
                && (sessionStore == null
                || android.text.TextUtils.isEmpty(sessionStore.getRemotePremiumAccessCode()));
        if (guestCanUseAccessCode) {
            pairingState.setValue(PairingCodeState.fromError(
                    new app.content.CloudSyncFailure(4, 1)));
            return;
        }
        Long rawRateLimitUntil = (Long) rateLimitUntil.getValue();
        // rateLimitUntil is raw-typed, so the value is cast, and an unset null is treated as 0.
        long limitUntil = rawRateLimitUntil == null ? 0L : rawRateLimitUntil;
        // If the limit is 10000 and now is 9000, the request fails with (3, 1). If now is 11000,
        // the expired limit is reset and the request goes on.
        if (limitUntil > 0L) {
            if (System.currentTimeMillis() < limitUntil) {
                pairingState.setValue(PairingCodeState.fromError(new app.content.CloudSyncFailure(3, 1)));
                return;
            }
            resetRateLimit();
        }
        if (sessionStore != null) {
            sessionStore.syncUserProfile("cloud_sync_generate");
        }
        // State 2 is published before any async work starts, and the callbacks later replace it
        // with the outcome.
        pairingState.setValue(new PairingCodeState(2, null, null));
        String accessCode = sessionStore == null ? null : sessionStore.getRemotePremiumAccessCode();
        String remotePremiumOwnerUid = sessionStore == null
                ? null
                : sessionStore.prefs.getString(
                        "remotePremiumOwnerUid", null);
        // Guests signed in only by access code first resolve the code's owner
        boolean needsOwnerLookup = firebaseAuth.getCurrentUser() == null
                && !android.text.TextUtils.isEmpty(accessCode)
                && android.text.TextUtils.isEmpty(remotePremiumOwnerUid);
        DebugLogger.appendAndLog(new StringBuilder("generatePairingCode() options=").append(options)
                .append(" device="), (String) deviceRegistration.deviceId, "CloudSyncViewModel");
        // A lookup is needed only with no Firebase user, a non-empty access code and no stored
        // owner uid. Once an owner uid is stored, the flow goes straight to createPairingCode.
        if (needsOwnerLookup) {
            String normalizedCode;
            if (accessCode != null) {
                // For example, " ab12 " becomes "AB12". Locale.US keeps case mapping independent
                // of the device language, such as Turkish dotted and dotless i.
                normalizedCode = accessCode.trim().toUpperCase(Locale.US);
            } else {
                normalizedCode = "";
            }
            Task task;
            // A code made only of whitespace trims to "" and becomes an already-failed task, so it
            // reaches the same failure listener as a failed network call.
            if (TextUtils.isEmpty(normalizedCode)) {
                task = Tasks.forException(new IllegalArgumentException("accessCode is required"));
            } else {
                HashMap<String, Object> request = new HashMap<>();
                request.put("accessCode", normalizedCode);
                Log.d("CloudSyncRepository", "lookupAccessCodeOwner() request");
                task = syncRepository.functions.getHttpsCallable("lookupAccessCodeOwner").call(request)
                        .continueWith(new CloudTaskContinuation(syncRepository, 0));
            }
            // The device and options are handed to the success callback. This method returns
            // without calling createPairingCode on this path.
            task.addOnSuccessListener(new a_2(this, deviceRegistration, options, 4))
                    .addOnFailureListener(new CloudSyncCallbacks(this, 4));
            return;
        }
        createPairingCode(deviceRegistration, options);
    }

    /**
     * Sets the sign-in state, not the pairing state, to ERROR carrying the given device id.
     */
    public final void clearPairingError(String deviceId) {
        signInState.setValue(new SignInState(SignInState.ERROR, deviceId));
    }

    public final void signInWithGoogle(GoogleSignInAccount account) {
        // A missing account or an empty ID token gives ERROR without contacting Firebase.
        if (account == null) {
            signInState.setValue(new SignInState(SignInState.ERROR, null));
            return;
        }
        String idToken = account.getIdToken();
        if (idToken == null || idToken.isEmpty()) {
            signInState.setValue(new SignInState(SignInState.ERROR, null));
            return;
        }
        // SIGNING_IN is published before the credential call. Success and failure then go to
        // callbacks 0 and 1, and the auth listener also sees the user change.
        signInState.setValue(new SignInState(SignInState.SIGNING_IN, null));
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnSuccessListener(new CloudSyncCallbacks(this, 0))
                .addOnFailureListener(new CloudSyncCallbacks(this, 1));
    }

    /**
     * A Firebase user takes precedence over a stored access code, and an access code takes
     * precedence over SIGNED_OUT.
     */
    public final SignInState buildSyncStatus(FirebaseUser user) {
        if (user != null) {
            return new SignInState(SignInState.SIGNED_IN, user.getUid());
        }
        boolean guestAllowed = sessionStore != null
                && !android.text.TextUtils.isEmpty(sessionStore.getRemotePremiumAccessCode());
        if (guestAllowed) {
            return new SignInState(SignInState.ACCESS_CODE, null);
        }
        return new SignInState(SignInState.SIGNED_OUT, null);
    }

    public final void createPairingCode(DeviceRegistration deviceRegistration, SyncOptions options) {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("deviceId", (String) deviceRegistration.deviceId);
        // new HashMap copies the device info shallowly, so later changes to the registration's map
        // do not change this payload.
        payload.put("deviceInfo", new HashMap<>((HashMap) deviceRegistration.deviceInfo));
        HashMap<String, Object> syncOptions = new HashMap<>();
        syncOptions.put("playlists", options.playlists);
        syncOptions.put("favorites", options.favorites);
        syncOptions.put("progress", options.progress);
        syncOptions.put("history", options.history);
        // Preferences are always sent as false, whatever the options hold.
        syncOptions.put("preferences", Boolean.FALSE);
        payload.put("options", syncOptions);
        // This receives the finished payload before it is logged and sent.
        CloudSyncRepository.attachAuthContext(payload);
        Log.d("CloudSyncRepository", "createPairingCode() payload=" + payload);
        // The call result passes through CloudTaskContinuation, then to callbacks 5 (success) and
        // 6 (failure).
        syncRepository.functions.getHttpsCallable("createSyncPairingCode").call(payload)
                .continueWith(new CloudTaskContinuation(syncRepository, 2))
                .addOnSuccessListener(new CloudSyncCallbacks(this, 5))
                .addOnFailureListener(new CloudSyncCallbacks(this, 6));
    }
}
