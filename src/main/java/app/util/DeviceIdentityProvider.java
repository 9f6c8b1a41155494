/*
 * Produces a device identifier that stays the same across calls, together with the registration
 * record sent with it. The constructor chooses the preference store once. Off the main thread it
 * tries to build encrypted preferences on a helper thread with a 900 ms limit; on the main thread,
 * or after any failure, it uses the plain "device_identity_prefs" file. getDeviceIdentity hashes
 * device properties into a fingerprint and reuses the stored id while that fingerprint is
 * unchanged; otherwise it derives and stores a new id. createDeviceInfo wraps the id with platform
 * and build metadata.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import app.device.DeviceRegistration;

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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DeviceIdentityProvider {
    private static final String PREFS_FILE = "device_identity_prefs";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_FINGERPRINT = "fingerprint";
    private static final String TAG = "DeviceIdentityProvider";
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile DeviceIdentityProvider instance;

    public final Context appContext;
    public final SharedPreferences prefs;

    public DeviceIdentityProvider(Context context) {
        this.appContext = context.getApplicationContext();
        SharedPreferences fallbackPrefs = appContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences securePrefs = fallbackPrefs;

        // Construction on the main thread skips encryption entirely, so such instances keep their
        // data in the plain file.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.util.Log.w(TAG, "Creating encrypted preferences on main thread, using fallback to avoid ANR");
            securePrefs = fallbackPrefs;
        } else {
            app.startup.AsyncLoader loader = new app.startup.AsyncLoader(this, 10);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future future = executor.submit(loader);

            try {
                // Waits at most 900 ms. Every exception path below leaves securePrefs as the plain
                // file.
                securePrefs = (SharedPreferences) future.get(900, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the calling code.
                Thread.currentThread().interrupt();
                android.util.Log.w(TAG, "Interrupted while creating encrypted preferences, falling back to regular", e);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof GeneralSecurityException || cause instanceof IOException) {
                    android.util.Log.w(TAG, "Failed to create encrypted preferences, falling back to regular", cause);
                } else {
                    android.util.Log.w(TAG, "Unexpected error creating encrypted preferences, falling back to regular", e);
                }
            } catch (TimeoutException e) {
                android.util.Log.w(TAG, "Timeout while creating encrypted preferences, falling back to regular", e);
            } finally {
                // Cancels a still-running task with interruption, which is the timeout case, and
                // stops the executor so its thread does not linger.
                if (!future.isDone()) {
                    future.cancel(true);
                }
                executor.shutdownNow();
            }
        }

        this.prefs = securePrefs;
    }

    /**
     * Only the first caller's context is used to build the instance.
     */
    public static DeviceIdentityProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdentityProvider.class) {
                if (instance == null)
                    instance = new DeviceIdentityProvider(context);
            }
        }
        return instance;
    }

    /**
     * The fingerprint hashes "androidId|manufacturer|model|serial|sdk" into 64 uppercase hex
     * characters. A stored id is reused only when it exists and the fingerprint matches. Otherwise
     * the new id is the SHA-256 of the fingerprint, so unchanged hardware regenerates the same id.
     * A change such as a new SDK level yields a new id, which overwrites both stored values.
     */
    public final DeviceRegistration getDeviceIdentity() {
        String androidId = getAndroidId();
        String manufacturer = Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "unknown" : Build.MODEL;
        String serial;
        try {
            // getSerial needs a permission; without it, SecurityException gives "unknown".
            serial = Build.getSerial();
        } catch (SecurityException e) {
            serial = "unknown";
        }

        String dataForFingerprint = androidId + "|" + manufacturer + "|" + model + "|" + serial + "|" + Build.VERSION.SDK_INT;
        String newFingerprint = sha256Hex(dataForFingerprint);

        String storedFp = prefs.getString(KEY_FINGERPRINT, null);
        String storedId = prefs.getString(KEY_DEVICE_ID, null);

        if (!TextUtils.isEmpty(storedId) && Objects.equals(newFingerprint, storedFp)) {
            return createDeviceInfo(storedId);
        }

        String base = TextUtils.isEmpty(newFingerprint) ? UUID.randomUUID().toString() : newFingerprint;
        String deviceId = sha256Hex(base);

        prefs.edit()
                .putString(KEY_DEVICE_ID, deviceId)
                .putString(KEY_FINGERPRINT, newFingerprint)
                .apply();

        return createDeviceInfo(deviceId);
    }

    public final String getAndroidId() {
        try {
            String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(id) ? "unknown" : id;
        } catch (Exception e) {
            android.util.Log.w(TAG, "Unable to read ANDROID_ID", e);
            return "unknown";
        }
    }

    /**
     * %02X prints each signed byte as its unsigned two-digit value, so a 32-byte digest becomes 64
     * uppercase hex characters.
     */
    public static String sha256Hex(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hashBytes.length * 2);
            for (byte b : hashBytes) {
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    /**
     * The id is passed through unchanged. platform is "fire_tv" when AppUtils.isFireTv is set, and
     * "android" otherwise or if reading the flag throws.
     */
    public final DeviceRegistration createDeviceInfo(String deviceId) {
        getAndroidId();
        String manufacturer = Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "unknown" : Build.MODEL;
        String osVersion = Build.VERSION.RELEASE == null ? "unknown" : Build.VERSION.RELEASE;

        Map<String, Object> metadata = new HashMap<>();
        String platform;
        try {
            platform = app.util.AppUtils.isFireTv ? "fire_tv" : "android";
        } catch (Exception ignore) {
            platform = "android";
        }
        metadata.put("platform", platform);
        metadata.put("manufacturer", manufacturer);
        metadata.put("model", model);
        metadata.put("osVersion", osVersion);
        metadata.put("sdkInt", Build.VERSION.SDK_INT);
        metadata.put("appVersion", "2.0.3");

        return new DeviceRegistration(deviceId, metadata, 14);
    }
}
