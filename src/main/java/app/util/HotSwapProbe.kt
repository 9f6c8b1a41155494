/*
 * Tests on the device whether a running H.264 decoder accepts a change of output surface, and
 * remembers the answer for the current device signature. startProbe starts a thread only when
 * nothing is cached yet. That thread calls probeHotSwapSync, which checks the cache again under
 * PROBE_LOCK, runs probeHotSwapSupport, then stores the result in two volatile fields and in
 * SharedPreferences. getCachedSupportsSwap reads memory first, then the preferences. A stored
 * answer stops counting once deviceSignature changes or the schema number is not 1.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tests on-device whether a video decoder can switch its output surface while running, and
 * caches the result per device signature ({@link Build#BRAND}/{@link Build#DEVICE}/...).
 */
object HotSwapProbe {
    /**
     * A single worker thread, marked daemon so it cannot keep the process alive.
     */
    val PROBE_EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "HotSwapProbe").apply { isDaemon = true } }
    val probeStarted = AtomicBoolean(false)
    /**
     * Serializes probeHotSwapSync, so callers that arrive at the same time run the decoder test
     * only once.
     */
    val PROBE_LOCK = Any()

    /**
     * Holds the signature that cachedSupportsSwap was recorded for; a value in memory is used only
     * while this matches deviceSignature().
     */
    @Volatile
    var cachedSignature: String? = null

    @Volatile
    var cachedSupportsSwap: Boolean? = null

    /** Runs the probe on a background thread when this device has no stored result yet. */
    @JvmStatic
    fun startProbe(context: Context) {
        val app = context.applicationContext
        // This check is made without the lock, so two quick calls can both start threads; the
        // second check inside probeHotSwapSync stops the second thread from probing again.
        if (getCachedSupportsSwap(app) != null) return
        Thread({ probeHotSwapSync(app) }, "HotSwapProbe").start()
    }

    /**
     * Returns the cached result, or runs the probe synchronously under [PROBE_LOCK] and
     * persists its result.
     */
    @JvmStatic
    fun probeHotSwapSync(context: Context): Boolean {
        val app = context.applicationContext
        synchronized(PROBE_LOCK) {
            // Checked again inside the lock: a thread that waited here finds the result the first
            // thread stored.
            getCachedSupportsSwap(app)?.let { return it }
            val result = probeHotSwapSupport()
            storeProbeResult(app, result)
            return result
        }
    }

    /**
     * `true`/`false` = probe result for the current device signature (from memory or preferences);
     * `null` = not tested yet.
     */
    @JvmStatic
    fun getCachedSupportsSwap(context: Context): Boolean? {
        val sig = deviceSignature()
        // A value in memory is a hit only when it was recorded for the same signature.
        cachedSupportsSwap?.let { if (cachedSignature == sig) return it }
        val app = context.applicationContext
        // Null means untested; memory stays empty, so later calls read the preferences again.
        val persisted = loadPersistedProbe(app) ?: return null
        cachedSignature = sig
        cachedSupportsSwap = persisted
        return persisted
    }

    /**
     * Joins brand, device, model, hardware id, SDK level and build incremental with "|", for
     * example "brand|dev|model|hw|34|incr". An OS update that changes the SDK or incremental gives
     * a new signature and so a new probe.
     */
    fun deviceSignature(): String {
        val brand = Build.BRAND ?: "unknown"
        val device = Build.DEVICE ?: "unknown"
        val model = Build.MODEL ?: "unknown"
        // On API 31 and above the id is the SoC manufacturer and model joined by "_"; older levels
        // use Build.HARDWARE.
        val hw = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            "${Build.SOC_MANUFACTURER}_${Build.SOC_MODEL}"
        } else {
            Build.HARDWARE ?: "unknown"
        }
        val display = Build.VERSION.INCREMENTAL ?: Build.DISPLAY ?: "unknown"
        return "$brand|$device|$model|$hw|${Build.VERSION.SDK_INT}|$display"
    }

    fun loadPersistedProbe(ctx: Context): Boolean? {
        val prefs: SharedPreferences = ctx.getSharedPreferences("output_surface_hot_swap_probe", Context.MODE_PRIVATE)
        val sig = prefs.getString("device_signature", null) ?: return null
        // Schema 1 is the only version that storeProbeResult writes; any other value, including a
        // missing one (read as 0), counts as untested.
        if (prefs.getInt("schema_version", 0) != 1) {
            return null
        }
        if (sig != deviceSignature()) {
            return null
        }
        // Needed because getBoolean with a default of false cannot tell a stored false from a
        // missing key.
        if (!prefs.contains("supports_swap")) {
            return null
        }
        return prefs.getBoolean("supports_swap", false)
    }

    /**
     * Fills the memory cache first, so readers on other threads see the result before the
     * asynchronous apply() reaches disk.
     */
    private fun storeProbeResult(ctx: Context, supportsSwap: Boolean) {
        val signature = deviceSignature()
        cachedSignature = signature
        cachedSupportsSwap = supportsSwap
        ctx.getSharedPreferences("output_surface_hot_swap_probe", Context.MODE_PRIVATE)
            .edit()
            .putString("device_signature", signature)
            .putInt("schema_version", 1)
            .putBoolean("supports_swap", supportsSwap)
            .apply()
        Log.i("HotSwapProbe", "Hot-swap probe (sync) finished: ${if (supportsSwap) "supported" else "unsupported"} for $signature")
    }

    /**
     * Builds a 128x72 AVC decoder that outputs into one ImageReader, starts it, switches to a
     * second reader and then back. No input is ever queued, so only the surface switch itself is
     * tested. Any Throwable, including a missing decoder, gives false.
     */
    fun probeHotSwapSupport(): Boolean {
        var device: MediaCodec? = null
        var imageReader1: ImageReader? = null
        var imageReader2: ImageReader? = null
        return try {
            val width = 128
            val height = 72
            val fmt = MediaFormat.createVideoFormat("video/avc", width, height).apply {
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            }
            // Prefers the name of a regular decoder that supports this format; when there is none,
            // it falls back to the default decoder for the type.
            val codecName = MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(fmt)
            device = if (codecName != null) MediaCodec.createByCodecName(codecName) else MediaCodec.createDecoderByType("video/avc")
            imageReader1 = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
            imageReader2 = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
            device.configure(fmt, imageReader1.surface, null, 0)
            device.start()
            // Swapping out and then back checks that the switch works in both directions on the
            // live codec.
            device.setOutputSurface(imageReader2.surface)
            device.setOutputSurface(imageReader1.surface)
            Log.i("HotSwapProbe", "Hot-swap probe succeeded on ${Build.MODEL}")
            true
        } catch (t: Throwable) {
            Log.w("HotSwapProbe", "Hot-swap probe failed on ${Build.MODEL}", t)
            false
        } finally {
            // Each release step has its own try, so a failure in one (such as stop on a codec that
            // never started) does not skip the others.
            try { device?.stop() } catch (_: Exception) {}
            try { device?.release() } catch (_: Exception) {}
            try { imageReader1?.close() } catch (_: Exception) {}
            try { imageReader2?.close() } catch (_: Exception) {}
        }
    }
}
