/*
 * Hands out a device identity from one process-wide instance. getIdentity hashes a fingerprint
 * from the Android ID, build data, serial and SDK level, compares it with the fingerprint saved
 * last time, and stores a new device id whenever the id is missing or the fingerprint differs. The
 * id is the SHA-256 of that fingerprint, so the same inputs reproduce the same id even after the
 * stored values are cleared. buildIdentity then wraps the id with readable device data and a
 * metadata map.
 */
package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Provides a stable identifier and some contextual metadata about the current device.
 * The identifier is derived from a fingerprint of the device (android id, manufacturer,
 * model, serial, SDK level) and is regenerated whenever that fingerprint changes. The
 * identifier and fingerprint are stored in encrypted shared preferences when available,
 * falling back to regular shared preferences otherwise.
 */
public final class DeviceIdentityProvider {

    private static final String TAG = "DeviceIdentityProvider";
    private static final String PREFS_NAME = "device_identity_prefs";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_FINGERPRINT = "fingerprint";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DeviceIdentityProvider instance;

    private final Context context;
    private final SharedPreferences sharedPreferences;

    private DeviceIdentityProvider(@NonNull Context context) {
        // Holding the application context keeps this singleton from pinning an Activity.
        this.context = context.getApplicationContext();
        SharedPreferences prefs;
        try {
            // Creates the keystore master key on first use or fetches the existing one.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            prefs = EncryptedSharedPreferences.create(
                    PREFS_NAME,
                    masterKeyAlias,
                    this.context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            // Key or file setup failures fall back to a plain private preference file, so
            // identities still work, only without encryption at rest.
            Log.w(TAG, "Falling back to regular SharedPreferences", e);
            prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        this.sharedPreferences = prefs;
    }

    /**
     * Only the first call's context is used; once instance exists, later arguments are ignored.
     */
    public static DeviceIdentityProvider getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (DeviceIdentityProvider.class) {
                if (instance == null) {
                    instance = new DeviceIdentityProvider(context);
                }
            }
        }
        return instance;
    }

    @NonNull
    public DeviceIdentity getIdentity() {
        // Recomputed on every call, so a changed Android ID, build or SDK level is noticed the
        // next time an identity is requested.
        String fingerprint = computeFingerprint();
        String storedFingerprint = sharedPreferences.getString(KEY_FINGERPRINT, null);
        String storedDeviceId = sharedPreferences.getString(KEY_DEVICE_ID, null);

        // Objects.equals treats a missing stored fingerprint as different, so the first call
        // always writes both values.
        if (TextUtils.isEmpty(storedDeviceId) || !Objects.equals(fingerprint, storedFingerprint)) {
            String regeneratedId = hash(TextUtils.isEmpty(fingerprint) ? UUID.randomUUID().toString() : fingerprint);
            // apply() writes asynchronously; the returned id comes from memory, not from a
            // read-back.
            sharedPreferences.edit()
                    .putString(KEY_DEVICE_ID, regeneratedId)
                    .putString(KEY_FINGERPRINT, fingerprint)
                    .apply();
            storedDeviceId = regeneratedId;
        }

        return buildIdentity(storedDeviceId, fingerprint);
    }

    /**
     * Values are read fresh on each call. The metadata map is a new mutable HashMap, and
     * appVersion is a fixed literal rather than a value read from the package.
     */
    private DeviceIdentity buildIdentity(@NonNull String deviceId, @NonNull String fingerprint) {
        String androidId = safeAndroidId();
        String manufacturer = safeString(Build.MANUFACTURER);
        String model = safeString(Build.MODEL);
        String osVersion = safeString(Build.VERSION.RELEASE);
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("platform", resolvePlatform());
        metadata.put("manufacturer", manufacturer);
        metadata.put("model", model);
        metadata.put("osVersion", osVersion);
        metadata.put("sdkInt", Build.VERSION.SDK_INT);
        metadata.put("appVersion", "1.0.8");
        return new DeviceIdentity(deviceId, fingerprint, androidId, manufacturer, model, osVersion, metadata);
    }

    @NonNull
    private String computeFingerprint() {
        String androidId = safeAndroidId();
        String manufacturer = safeString(Build.MANUFACTURER);
        String model = safeString(Build.MODEL);
        String serial = safeSerial();
        // Example: with the serial unreadable, the raw text is "<android
        // id>|<manufacturer>|<model>|unknown|<sdk>". An OS update that raises SDK_INT therefore
        // yields a new fingerprint and so a new device id.
        String raw = androidId + "|" + manufacturer + "|" + model + "|" + serial + "|" + Build.VERSION.SDK_INT;
        return hash(raw);
    }

    @NonNull
    private String hash(@NonNull String value) {
        try {
            // Every Java platform must provide SHA-256, so a missing algorithm is rethrown
            // unchecked instead of being handled.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // %02X gives two uppercase hex digits per byte, so the result is always 64
                // characters.
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    @NonNull
    private String resolvePlatform() {
        try {
            // Fire TV detection is checked first and any exception from it is swallowed; the
            // Play-stack check that follows is not guarded.
            if (DeviceCapabilities.INSTANCE.isFireTvDevice()) return "fire_tv";
        } catch (Exception ignored) {
            // fall back to default platforms if capability probing fails
        }

        if (DeviceCapabilities.canUseGooglePlayStack()) return "android_play";
        return "android";
    }

    @NonNull
    private String safeAndroidId() {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty Android ID becomes "unknown", which is then hashed like any other
            // value.
            return TextUtils.isEmpty(id) ? "unknown" : id;
        } catch (Exception e) {
            Log.w(TAG, "Unable to read ANDROID_ID", e);
            return "unknown";
        }
    }

    @NonNull
    private String safeSerial() {
        try {
            // The "unknown" fallback is constant, so a denied serial still gives a stable
            // fingerprint.
            return Build.getSerial();
        } catch (SecurityException e) {
            // Reading the hardware serial may be denied to the app
            return "unknown";
        }
    }

    @NonNull
    private String safeString(@Nullable String value) {
        return value == null ? "unknown" : value;
    }

    /**
     * Read-only holder for getIdentity's result. The string fields are final, but getDeviceInfoMap
     * returns the same map instance that buildIdentity filled, so a caller's changes to it show
     * through this object.
     */
    public static final class DeviceIdentity {
        @NonNull private final String deviceId;
        @NonNull private final String fingerprint;
        @NonNull private final String androidId;
        @NonNull private final String manufacturer;
        @NonNull private final String model;
        @NonNull private final String osVersion;
        @NonNull private final Map<String, Object> deviceInfo;

        private DeviceIdentity(@NonNull String deviceId,
                               @NonNull String fingerprint,
                               @NonNull String androidId,
                               @NonNull String manufacturer,
                               @NonNull String model,
                               @NonNull String osVersion,
                               @NonNull Map<String, Object> deviceInfo) {
            this.deviceId = deviceId;
            this.fingerprint = fingerprint;
            this.androidId = androidId;
            this.manufacturer = manufacturer;
            this.model = model;
            this.osVersion = osVersion;
            this.deviceInfo = deviceInfo;
        }

        @NonNull
        public String getDeviceId() {
            return deviceId;
        }

        @NonNull
        public String getFingerprint() {
            return fingerprint;
        }

        @NonNull
        public String getAndroidId() {
            return androidId;
        }

        @NonNull
        public String getManufacturer() {
            return manufacturer;
        }

        @NonNull
        public String getModel() {
            return model;
        }

        @NonNull
        public String getOsVersion() {
            return osVersion;
        }

        @NonNull
        public Map<String, Object> getDeviceInfoMap() {
            return deviceInfo;
        }
    }
}
