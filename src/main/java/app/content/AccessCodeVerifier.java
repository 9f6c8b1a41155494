/*
 * Sends a user-entered activation code, with the device id and a copy of its info map, to the
 * verifyAccessCodeDevice callable in the europe-west1 region, and reports the outcome through a
 * RowCallback. verify normalizes the code first and rejects an empty result locally, with no
 * network call. On success, parseResult unpacks the response into a c0_2 value that goes to
 * onRowUpdated. Every failure, local or remote, becomes an AppPrefs carrying an AccessCodeError
 * and goes to onDataLoaded. mapError classifies backend errors by their code, message text and
 * details.
 */
package app.content;

import android.text.TextUtils;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;

import app.device.DeviceRegistration;
import app.epg.AppPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Client-side wrapper around the {@code verifyAccessCodeDevice} Cloud Function.
 *
 * <p>It forwards the user-entered activation code together with the device
 * identity and maps failures to {@link AccessCodeError} values.
 */
public final class AccessCodeVerifier {
    /**
     * Shared slot for a verifier; volatile so a value written by one thread is visible to readers
     * on other threads.
     */
    public static volatile AccessCodeVerifier instance;

    public final FirebaseFunctions functions;

    public AccessCodeVerifier() {
        // Binds the client to the europe-west1 region, so the callable is resolved there rather
        // than in the default region.
        functions = FirebaseFunctions.getInstance("europe-west1");
    }

    /**
     * Normalizes user input, invokes the backend activation function and
     * reports the outcome to the callback.
     */
    public final void verify(String accessCode, DeviceRegistration registration, RowCallback callback) {
        // A null code, or one holding only hyphens and whitespace, normalizes to null or empty and
        // ends here as INVALID_FORMAT.
        String normalizedCode = normalizeCode(accessCode);
        if (TextUtils.isEmpty(normalizedCode)) {
            callback.onDataLoaded(new AppPrefs(AccessCodeError.INVALID_FORMAT, null, 18));
            return;
        }

        Map<String, Object> payload = new HashMap<>();
        payload.put("code", normalizedCode);
        // registration must be non-null; deviceInfo is copied into a fresh HashMap, so the payload
        // holds its own map instance.
        payload.put("deviceId", registration.deviceId);
        payload.put("deviceInfo", new HashMap<>(registration.deviceInfo));

        // The call is asynchronous: verify returns at once, and the result arrives later through
        // onRowUpdated on success or onDataLoaded on failure.
        functions.getHttpsCallable("verifyAccessCodeDevice")
                .call(payload)
                .addOnSuccessListener(result -> callback.onRowUpdated(parseResult(result, normalizedCode)))
                .addOnFailureListener(error -> callback.onDataLoaded(mapError(error)));
    }

    /**
     * Each nested value is kept only when it is a Map. Missing or non-Map data becomes null
     * instead of throwing, so a malformed response still yields a result with null fields.
     */
    public static androidx.leanback.widget.c0_2 parseResult(HttpsCallableResult result, String normalizedCode) {
        Object value = result.getData();
        Map<String, Object> root = value instanceof Map ? (Map<String, Object>) value : null;
        Object premiumValue = root == null ? null : root.get("premiumSummary");
        Map<String, Object> premiumSummary = premiumValue instanceof Map ? (Map<String, Object>) premiumValue : null;
        Object deviceValue = root == null ? null : root.get("device");
        Map<String, Object> device = deviceValue instanceof Map ? (Map<String, Object>) deviceValue : null;

        Object statusValue = root == null ? null : root.get("status");
        String status = statusValue == null ? null : String.valueOf(statusValue);
        if (root != null) {
            Object remainingActivations = root.get("remainingActivations");
            if (remainingActivations instanceof Number) {
                ((Number) remainingActivations).longValue();
            }
        }
        Object uidValue = root == null ? null : root.get("uid");
        String uid = uidValue == null ? null : String.valueOf(uidValue);

        // The uid comes from the top level first, then premiumSummary, then device; e.g. no
        // top-level uid and premiumSummary {uid: 42} gives "42". An empty top-level string also
        // falls through to the next source.
        if (TextUtils.isEmpty(uid) && premiumSummary != null) {
            Object premiumUid = premiumSummary.get("uid");
            if (premiumUid != null) {
                uid = String.valueOf(premiumUid);
            }
        }
        if (TextUtils.isEmpty(uid) && device != null) {
            Object deviceUid = device.get("uid");
            if (deviceUid != null) {
                uid = String.valueOf(deviceUid);
            }
        }

        return new androidx.leanback.widget.c0_2(status, uid, premiumSummary, device, normalizedCode);
    }

    public static AppPrefs mapError(Exception error) {
        if (error instanceof FirebaseFunctionsException) {
            FirebaseFunctionsException functionsError = (FirebaseFunctionsException) error;
            FirebaseFunctionsException.Code code = functionsError.getCode();
            String message = functionsError.getMessage();

            // Checked before the switch: an UNKNOWN code whose message mentions "missing data", in
            // any letter case, is reported as NOT_FOUND.
            if (code == FirebaseFunctionsException.Code.UNKNOWN
                    && message != null
                    && message.toLowerCase(Locale.US).contains("missing data")) {
                return new AppPrefs(AccessCodeError.NOT_FOUND, null, 18);
            }

            switch (code) {
                case INVALID_ARGUMENT:
                    return new AppPrefs(AccessCodeError.INVALID_FORMAT, null, 18);
                case NOT_FOUND:
                    return new AppPrefs(AccessCodeError.NOT_FOUND, null, 18);
                case FAILED_PRECONDITION:
                    return new AppPrefs(AccessCodeError.EXPIRED, null, 18);
                // Quota errors are split. A details map with reason "rate_limit", or a message
                // containing TOO_MANY_ATTEMPTS in any case, means too many attempts; anything else
                // is QUOTA_REACHED.
                case RESOURCE_EXHAUSTED:
                    Object details = functionsError.getDetails();
                    if (details instanceof Map<?, ?>) {
                        Object reason = ((Map<?, ?>) details).get("reason");
                        if (reason != null && "rate_limit".equals(String.valueOf(reason))) {
                            return new AppPrefs(AccessCodeError.TOO_MANY_ATTEMPTS, null, 18);
                        }
                    }
                    if (message != null && message.toUpperCase(Locale.US).contains("TOO_MANY_ATTEMPTS")) {
                        return new AppPrefs(AccessCodeError.TOO_MANY_ATTEMPTS, null, 18);
                    }
                    return new AppPrefs(AccessCodeError.QUOTA_REACHED, null, 18);
                case PERMISSION_DENIED:
                    // Only the sign-in case keeps the server message, reported under UNKNOWN;
                    // other permission denials drop the message.
                    if (message != null
                            && message.toLowerCase(Locale.US).contains("google account sign-in required")) {
                        return new AppPrefs(AccessCodeError.UNKNOWN, message, 18);
                    }
                    return new AppPrefs(AccessCodeError.PERMISSION_DENIED, null, 18);
                case UNAUTHENTICATED:
                    return new AppPrefs(AccessCodeError.UNKNOWN, message, 18);
                default:
                    return new AppPrefs(AccessCodeError.UNKNOWN, message, 18);
            }
        }

        // Exceptions that are not FirebaseFunctionsException become UNKNOWN with their own
        // message.
        return new AppPrefs(AccessCodeError.UNKNOWN, error.getMessage(), 18);
    }

    public static String normalizeCode(String accessCode) {
        if (accessCode == null) {
            return null;
        }
        // Removes every hyphen and whitespace character, not just those at the ends, then
        // upper-cases with Locale.US so the result does not depend on the device locale; e.g. "
        // ab-12 cd " becomes "AB12CD".
        return accessCode.trim().replaceAll("[-\\s]", "").toUpperCase(Locale.US);
    }

}
