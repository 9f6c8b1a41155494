/*
 * Wraps Firebase Functions for the europe-west1 region as a lazily created singleton, along with a
 * UTC ISO-8601 formatter for timestamps in responses. Static helpers coerce the loosely typed
 * values a function returns into int, String or Map. attachAuthContext adds the stored access code
 * and owner uid to a request map. mapError and mapError2 turn Firebase, Play services and wrapped
 * task exceptions into CloudSyncFailure codes. parseTimestamp accepts either epoch numbers or ISO
 * strings.
 */
package app.content;

import android.text.TextUtils;
import android.util.Log;

import app.session.SubscriptionManager;

import com.google.android.gms.common.api.ApiException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.albevo.wave_iptv.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class CloudSyncRepository {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    public static volatile CloudSyncRepository instance;

    public final FirebaseFunctions functions;
    public final SimpleDateFormat isoFormat;

    public CloudSyncRepository() {
        this.functions = FirebaseFunctions.getInstance("europe-west1");
        // 'Z' is a quoted literal, and the zone is set to UTC so the wall-clock fields are read as
        // UTC.
        this.isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        this.isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Each key is added only when its stored value is non-empty; a null repository returns early,
     * and any exception is logged and swallowed, leaving whatever keys were already put.
     */
    public static void attachAuthContext(HashMap hashMap) {
        try {
            SubscriptionManager premiumAccessRepo = SubscriptionManager.getInstance(MyApplication.appContext());
            if (premiumAccessRepo == null) return;

            String str = premiumAccessRepo.getRemotePremiumAccessCode();
            if (!TextUtils.isEmpty(str)) {
                hashMap.put("accessCode", str);
            }

            String ownerUid = premiumAccessRepo.prefs.getString("remotePremiumOwnerUid", null);
            if (!TextUtils.isEmpty(ownerUid)) {
                hashMap.put("ownerUid", ownerUid);
            }
        } catch (Exception e) {
            Log.w("CloudSyncRepository", "Unable to attach auth context", e);
        }
    }

    /**
     * Numbers are truncated by intValue, so 3.9 gives 3; other objects go through parseInt, so
     * "42" gives 42 while "4.2" or null give 0.
     */
    public static int toInt(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        if (obj != null) {
            try {
                return Integer.parseInt(String.valueOf(obj));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * null stays null rather than becoming the text "null".
     */
    public static String toStr(Object obj) {
        if (obj == null) {
            return null;
        }
        return String.valueOf(obj);
    }

    /**
     * Anything that is not a Map yields null, so callers must check before reading keys.
     */
    public static Map asMap(Object obj) {
        if (obj instanceof Map) {
            return (Map) obj;
        }
        return null;
    }

    public static app.content.CloudSyncRepository getInstance() {
        if (instance == null) {
            synchronized (CloudSyncRepository.class) {
                if (instance == null) {
                    instance = new CloudSyncRepository();
                }
            }
        }
        return instance;
    }

    /**
     * A null exception maps to CloudSyncFailure.unknown(); network and ApiException failures
     * share one code.
     */
    public static CloudSyncFailure mapError(Exception exc) {
        Exception exc2 = exc;
        if (exc2 != null) {
            Log.w("CloudSyncRepository", "mapError() from exception", exc2);
        }
        if (exc2 == null) {
            return CloudSyncFailure.unknown();
        }
        if (exc2 instanceof FirebaseNetworkException) {
            exc2.getMessage();
            return new CloudSyncFailure(6, 1);
        }
        if (exc2 instanceof FirebaseFunctionsException) {
            FirebaseFunctionsException firebaseFunctionsException = (FirebaseFunctionsException) exc2;
            FirebaseFunctionsException.Code code = firebaseFunctionsException.getCode();
            String message = firebaseFunctionsException.getMessage();
            // Lower-casing with Locale.US makes the keyword checks below case-insensitive whatever
            // the device locale is.
            String lowerCase = message != null ? message.toLowerCase(Locale.US) : "";
            switch (code) {
                case UNAUTHENTICATED:
                case PERMISSION_DENIED:
                    // A "premium" mention separates a premium-gated denial, code 5, from a plain
                    // auth failure, code 4.
                    if (lowerCase.contains("premium")) {
                        return new CloudSyncFailure(5, 1);
                    }
                    return new CloudSyncFailure(4, 1);
                case NOT_FOUND:
                    return new CloudSyncFailure(1, 1);
                case RESOURCE_EXHAUSTED:
                    return new CloudSyncFailure(3, 1);
                case FAILED_PRECONDITION:
                    // "expired" is checked first, so a message containing both words maps to 2.
                    if (lowerCase.contains("expired")) {
                        return new CloudSyncFailure(2, 1);
                    }
                    if (lowerCase.contains("premium")) {
                        return new CloudSyncFailure(5, 1);
                    }
                    return CloudSyncFailure.unknown();
                case INVALID_ARGUMENT:
                    return new CloudSyncFailure(1, 1);
                default:
                    return CloudSyncFailure.unknown();
            }
        }
        if (exc2 instanceof ApiException) {
            exc2.getMessage();
            return new CloudSyncFailure(6, 1);
        }
        exc2.getMessage();
        return CloudSyncFailure.unknown();
    }

    /**
     * Like mapError, for the failures of task chains: a wrapping exception (such as the one
     * Tasks throw for a failed step) is unwrapped to the Firebase error it carries.
     */
    public static CloudSyncFailure mapError2(Exception exc) {
        Throwable cause = exc;
        // The walk stops at the first Firebase Functions, network or ApiException error, at the
        // end of the chain, or at a cause that points to itself; for a wrapper whose cause is a
        // FirebaseFunctionsException, the inner exception is mapped.
        while (cause != null && !(cause instanceof FirebaseFunctionsException)
                && !(cause instanceof FirebaseNetworkException) && !(cause instanceof ApiException)
                && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        // If the walk ends on a Throwable that is not an Exception, the original exception is
        // mapped instead.
        return mapError(cause instanceof Exception ? (Exception) cause : exc);
    }

    /**
     * A Number is taken as epoch milliseconds as it stands; a null or empty value, or text that
     * fails to parse, gives 0.
     */
    public final long parseTimestamp(Object bias) {
        if (bias == null) return 0L;
        if (bias instanceof Number) return ((Number) bias).longValue();
        String text = String.valueOf(bias);
        if (TextUtils.isEmpty(text)) return 0L;
        try {
            Date parsed = this.isoFormat.parse(text);
            return parsed != null ? parsed.getTime() : 0L;
        } catch (ParseException e) {
            Log.w("CloudSyncRepository", "Unable to parse ISO timestamp: " + text, e);
            return 0L;
        }
    }
}
