package app.recording

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import android.util.Log
import app.startup.AsyncLoader
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal object SmbPreferences {
    private const val PREFS_NAME = "recording_smb_preferences"
    private const val PREF_ADDRESS = "address"
    private const val PREF_USERNAME = "username"
    private const val PREF_PASSWORD = "password"
    private const val PREF_ENABLED = "enabled"

    @Volatile
    private var cachedPreferences: SharedPreferences? = null

    private fun createPreferences(appContext: Context): SharedPreferences {
        val fallback = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The main thread never waits on the worker, so the plain preferences are returned at
        // once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("RecordingSmbPrefs", "Creating encrypted SMB preferences on main thread, falling back to regular preferences")
            return fallback
        }
        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit<SharedPreferences> {
            AsyncLoader(appContext, 6).call() as SharedPreferences
        }
        return try {
            future.get(900, TimeUnit.MILLISECONDS)
        } catch (error: TimeoutException) {
            Log.w("RecordingSmbPrefs", "Timed out creating encrypted SMB preferences, using regular preferences", error)
            fallback
        } catch (error: InterruptedException) {
            Thread.currentThread().interrupt()
            Log.w("RecordingSmbPrefs", "Interrupted while creating encrypted SMB preferences, using regular preferences", error)
            fallback
        } catch (error: ExecutionException) {
            val cause = error.cause
            if (cause is GeneralSecurityException || cause is IOException) {
                Log.w("RecordingSmbPrefs", "Failed to create encrypted SMB preferences, using regular preferences", cause)
            } else {
                Log.w("RecordingSmbPrefs", "Unexpected SMB preferences error, using regular preferences", error)
            }
            fallback
        } finally {
            // After a timeout or interrupt, a worker that is still running is cancelled with
            // interruption, and the executor is shut down either way.
            if (!future.isDone) {
                future.cancel(true)
            }
            executor.shutdownNow()
        }
    }

    internal fun normalizeSmbUrl(raw: String?): String? {
        val value = raw?.trim()?.replace('\\', '/')?.trim('/')?.takeIf { it.isNotBlank() } ?: return null
        val uri = Uri.parse(if (value.startsWith("smb://")) value else "smb://$value")
        if (!uri.scheme.equals("smb", ignoreCase = true)) return null
        val host = uri.encodedAuthority?.trim().orEmpty()
        val segments = uri.pathSegments.filter { it.isNotBlank() }

        // A bare host with no share segment is rejected, so every result names at least one
        // segment and ends with a slash.
        if (host.isBlank() || segments.isEmpty()) return null
        return "smb://$host/${segments.joinToString("/") { UriSegmentEncoder.invoke(it) }}/"
    }

    internal fun getShareKey(raw: String?): String? {
        val normalized = normalizeSmbUrl(raw) ?: return null
        val uri = Uri.parse(normalized)
        val host = uri.encodedAuthority?.trim().orEmpty()
        val shareSegments = uri.pathSegments.filter { it.isNotBlank() }
        if (host.isBlank() || shareSegments.isEmpty()) return null
        return "smb://$host/${shareSegments.joinToString("/")}/"
    }

    internal fun loadConfig(context: Context): SmbConfig? {
        val prefs = getPreferences(context)
        // An address that does not normalize yields no config at all; the username is trimmed, but
        // the password is kept as stored.
        val address = normalizeSmbUrl(prefs.getString(PREF_ADDRESS, null)) ?: return null
        return SmbConfig(
            address = address,
            username = prefs.getString(PREF_USERNAME, null)?.trim().orEmpty(),
            password = prefs.getString(PREF_PASSWORD, null).orEmpty(),
            enabled = prefs.getBoolean(PREF_ENABLED, false)
        )
    }

    /** Stores the share address (normalized when it can be), the credentials, and enables the share. */
    internal fun saveConfig(context: Context, address: String, username: String, password: String) {
        // An address that does not normalize is still stored raw, and loadConfig will then return
        // null for it.
        getPreferences(context).edit()
            .putString(PREF_ADDRESS, normalizeSmbUrl(address) ?: address)
            .putString(PREF_USERNAME, username)
            .putString(PREF_PASSWORD, password)
            .putBoolean(PREF_ENABLED, true)
            .apply()
    }

    internal fun getEnabledConfig(context: Context): SmbConfig? {
        val config = loadConfig(context) ?: return null
        if (!config.enabled) return null
        return config
    }

    /**
     * Reads without the lock when the cache is set. Under the lock, encrypted preferences are created
     * at most once; a plain fallback is not cached, so creation is tried again on a later call.
     */
    internal fun getPreferences(context: Context): SharedPreferences {
        cachedPreferences?.let { return it }
        synchronized(this) {
            cachedPreferences?.let { return it }
            val appContext = context.applicationContext
            val created = createPreferences(appContext)
            // Android returns one shared instance per preferences name, so a different reference
            // means the loader's preferences were created rather than the fallback.
            if (created !== appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)) {
                cachedPreferences = created
            }
            return created
        }
    }
}
