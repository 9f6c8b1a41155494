/*
 * Redeems an access code by calling the redeemAccessCode HTTPS callable function and reports the
 * outcome through a RedeemCallback. The code is normalized first and, if nothing remains, rejected
 * before any network call. Otherwise it is sent with the device id and device info. A successful
 * response is parsed leniently into a RedeemResult, and any failure is translated into a
 * PremiumAccessError code. One shared instance holds the regional FirebaseFunctions client.
 */
package com.albevo.wave_iptv.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wave_iptv.utils.DeviceIdentityProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PremiumAccessRepository {

  private static final String TAG = "PremiumAccessRepo";
  private static final String FUNCTIONS_REGION = "europe-west1";

  /**
   * volatile lets the double-checked creation in getInstance publish a fully constructed instance
   * to other threads.
   */
  private static volatile PremiumAccessRepository instance;

  private final FirebaseFunctions functions;

  private PremiumAccessRepository() {
    functions = FirebaseFunctions.getInstance(FUNCTIONS_REGION);
  }

  @NonNull
  public static PremiumAccessRepository getInstance(@NonNull Context context) {
    if (instance == null) {
      synchronized (PremiumAccessRepository.class) {
        if (instance == null) {
          instance = new PremiumAccessRepository();
        }
      }
    }
    return instance;
  }

  public void redeemAccessCode(
      @Nullable String rawCode,
      @NonNull DeviceIdentityProvider.DeviceIdentity identity,
      @NonNull RedeemCallback callback) {
    // With no callback there is nowhere to deliver a result, so nothing is sent.
    if (callback == null) {
      return;
    }

    String normalized = sanitizeCode(rawCode);
    // Null input, or input made only of hyphens and whitespace, fails as INVALID_FORMAT without
    // contacting the server.
    if (TextUtils.isEmpty(normalized)) {
      callback.onError(PremiumAccessError.invalidFormat());
      return;
    }

    // The device info is put into a new map, so the payload holds its own map instance.
    Map<String, Object> deviceInfo = new HashMap<>(identity.getDeviceInfoMap());
    Map<String, Object> payload = new HashMap<>();
    payload.put("code", normalized);
    payload.put("deviceId", identity.getDeviceId());
    payload.put("deviceInfo", deviceInfo);

    // Task listeners added without an executor run on the main thread, so both callback methods
    // are invoked there.
    functions
        .getHttpsCallable("redeemAccessCode")
        .call(payload)
        .addOnSuccessListener(result -> handleRedeemSuccess(normalized, callback, result))
        .addOnFailureListener(err -> handleRedeemFailure(callback, err));
  }

  @Nullable
  private String sanitizeCode(@Nullable String raw) {
    if (raw == null) {
      return null;
    }
    String trimmed = raw.trim();
    // Removes hyphens and all whitespace and upper-cases letters, e.g. " ab-cd 12 " becomes
    // "ABCD12".
    trimmed = trimmed.replaceAll("[-\\s]", "");
    trimmed = trimmed.toUpperCase(Locale.US);
    return trimmed;
  }

  private void handleRedeemSuccess(
      @Nullable String normalizedCode,
      @NonNull RedeemCallback callback,
      @NonNull HttpsCallableResult result) {
    RedeemResult parsed = parseRedeemResult(result, normalizedCode);
    callback.onSuccess(parsed);
  }

  private void handleRedeemFailure(
      @NonNull RedeemCallback callback,
      @NonNull Exception err) {
    PremiumAccessError error = mapError(err);
    Log.w(TAG, "redeemAccessCode failure", err);
    callback.onError(error);
  }

  @NonNull
  private PremiumAccessError mapError(@NonNull Exception err) {
    if (err instanceof FirebaseFunctionsException) {
      FirebaseFunctionsException functionsException = (FirebaseFunctionsException) err;
      FirebaseFunctionsException.Code code = functionsException.getCode();
      String message = functionsException.getMessage();

      // Checked before the switch: an UNKNOWN error whose message mentions missing data is
      // reported as not found.
      if (code == FirebaseFunctionsException.Code.UNKNOWN && message != null) {
        String lower = message.toLowerCase(Locale.US);
        if (lower.contains("missing data")) {
          return PremiumAccessError.notFound();
        }
      }

      switch (code) {
        case NOT_FOUND:
          return PremiumAccessError.notFound();
        case PERMISSION_DENIED:
          return PremiumAccessError.permissionDenied();
        case RESOURCE_EXHAUSTED:
          // A rate_limit reason in the details map, or TOO_MANY_ATTEMPTS in the message in any
          // case, means too many attempts; any other exhausted resource becomes QUOTA_REACHED.
          Object details = ((FirebaseFunctionsException) err).getDetails();
          if (details instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) details;
            Object reason = map.get("reason");
            if (reason != null && "rate_limit".equals(String.valueOf(reason))) {
              return PremiumAccessError.tooManyAttempts();
            }
          }
          if (message != null && message.toUpperCase(Locale.US).contains("TOO_MANY_ATTEMPTS")) {
            return PremiumAccessError.tooManyAttempts();
          }
          return PremiumAccessError.quotaReached();
        case FAILED_PRECONDITION:
          return PremiumAccessError.expired();
        case INVALID_ARGUMENT:
          return PremiumAccessError.invalidFormat();
        // Unauthenticated calls are reported the same way as an unknown code.
        case UNAUTHENTICATED:
          return PremiumAccessError.notFound();
        default:
          break;
      }
    }
    // Exceptions that are not Functions exceptions, and codes not matched above, keep the
    // exception message in an UNKNOWN error.
    return PremiumAccessError.unknown(err.getMessage());
  }

  @NonNull
  private RedeemResult parseRedeemResult(
      @NonNull HttpsCallableResult callableResult,
      @Nullable String normalizedCode) {
    // Each field becomes null when the response data or the nested value has an unexpected type,
    // so callers get a partly empty result instead of an exception.
    Map<String, Object> dataMap = castMap(callableResult.getData());
    Map<String, Object> premiumSummary =
        dataMap != null ? castMap(dataMap.get("premiumSummary")) : null;
    Map<String, Object> device =
        dataMap != null ? castMap(dataMap.get("device")) : null;
    String status = dataMap != null ? asString(dataMap.get("status")) : null;
    // Any Number is truncated to long, e.g. 3.0 gives 3; a numeric string such as "3" gives null.
    Long remaining = dataMap != null ? asLong(dataMap.get("remainingActivations")) : null;

    return new RedeemResult(status, premiumSummary, device, remaining, normalizedCode);
  }

  @Nullable
  @SuppressWarnings("unchecked")
  private Map<String, Object> castMap(@Nullable Object value) {
    // Only the outer type is checked; key and value types are not verified.
    if (value instanceof Map<?, ?>) {
      return (Map<String, Object>) value;
    }
    return null;
  }

  @Nullable
  private Long asLong(@Nullable Object value) {
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    return null;
  }

  @Nullable
  private String asString(@Nullable Object value) {
    // Non-string values are turned into text, e.g. the number 5 becomes "5".
    return value == null ? null : String.valueOf(value);
  }

  public interface RedeemCallback {
    void onSuccess(@NonNull RedeemResult result);

    void onError(@NonNull PremiumAccessError error);
  }

  /**
   * Holds the parsed response fields together with the normalized code that was sent.
   */
  public static final class RedeemResult {
    @Nullable private final String status;
    @Nullable private final Map<String, Object> premiumSummary;
    @Nullable private final Map<String, Object> device;
    @Nullable private final Long remainingActivations;
    @Nullable private final String redeemedCode;

    public RedeemResult(
        @Nullable String status,
        @Nullable Map<String, Object> premiumSummary,
        @Nullable Map<String, Object> device,
        @Nullable Long remainingActivations,
        @Nullable String redeemedCode) {
      this.status = status;
      this.premiumSummary = premiumSummary;
      this.device = device;
      this.remainingActivations = remainingActivations;
      this.redeemedCode = redeemedCode;
    }

    @Nullable
    public String getStatus() {
      return status;
    }

    @Nullable
    public Map<String, Object> getPremiumSummary() {
      return premiumSummary;
    }

    @Nullable
    public Map<String, Object> getDevice() {
      return device;
    }

    @Nullable
    public String getPlanId() {
      // Plan and entitlement ids are looked up in premiumSummary on each call and are null when
      // the summary or the key is absent.
      return premiumSummary != null ? asString(premiumSummary.get("planId")) : null;
    }

    @Nullable
    public String getEntitlementId() {
      return premiumSummary != null ? asString(premiumSummary.get("entitlementId")) : null;
    }

    @Nullable
    public Long getRemainingActivations() {
      return remainingActivations;
    }

    @Nullable
    public String getRedeemedCode() {
      return redeemedCode;
    }

    @Nullable
    private String asString(@Nullable Object value) {
      return value == null ? null : String.valueOf(value);
    }
  }

  /**
   * Instances come only from the static factories, and only unknown() carries a message.
   */
  public static final class PremiumAccessError {

    public enum ErrorCode {
      INVALID_FORMAT,
      NOT_FOUND,
      PERMISSION_DENIED,
      QUOTA_REACHED,
      EXPIRED,
      TOO_MANY_ATTEMPTS,
      /**
       * Used for exceptions that are not Functions exceptions and for any Functions code that
       * mapError does not match.
       */
      UNKNOWN
    }

    private final ErrorCode code;
    @Nullable private final String message;

    private PremiumAccessError(@NonNull ErrorCode code, @Nullable String message) {
      this.code = code;
      this.message = message;
    }

    @NonNull
    public static PremiumAccessError invalidFormat() {
      return new PremiumAccessError(ErrorCode.INVALID_FORMAT, null);
    }

    @NonNull
    public static PremiumAccessError notFound() {
      return new PremiumAccessError(ErrorCode.NOT_FOUND, null);
    }

    @NonNull
    public static PremiumAccessError permissionDenied() {
      return new PremiumAccessError(ErrorCode.PERMISSION_DENIED, null);
    }

    @NonNull
    public static PremiumAccessError quotaReached() {
      return new PremiumAccessError(ErrorCode.QUOTA_REACHED, null);
    }

    @NonNull
    public static PremiumAccessError expired() {
      return new PremiumAccessError(ErrorCode.EXPIRED, null);
    }

    @NonNull
    public static PremiumAccessError tooManyAttempts() {
      return new PremiumAccessError(ErrorCode.TOO_MANY_ATTEMPTS, null);
    }

    @NonNull
    public static PremiumAccessError unknown(@Nullable String message) {
      return new PremiumAccessError(ErrorCode.UNKNOWN, message);
    }

    @NonNull
    public ErrorCode getCode() {
      return code;
    }

    @Nullable
    public String getMessage() {
      return message;
    }
  }
}
