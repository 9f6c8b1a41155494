/*
 * Keeps the user's choice of time zone for program times as either "follow the device zone" or a
 * fixed UTC offset in minutes. The choice is stored in shared preferences and mirrored in two
 * cached fields. Every reader calls ensurePreferences first. On first use that method opens the
 * preferences, registers a change listener and fills the cache through refreshCache, which also
 * converts older stored formats. Setters update the cache and preferences together, then call
 * DateUtils.onTimeZoneChanged and notify listeners with the effective offset. Outside edits to the
 * same keys trigger the same rebuild and notification. Offsets are clamped to ±720 minutes. The
 * conversion helpers shift epoch millis by the gap between the chosen offset and the device
 * offset.
 */
package com.albevo.wave_iptv.utils

import android.content.Context
import android.content.SharedPreferences
import com.albevo.wave_iptv.R
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs
import org.threeten.bp.ZoneId as ThreeTenZoneId

object UserTimeZoneManager {

    private const val PREFS_NAME = "IPTVPrefs"
    private const val KEY_FOLLOW_SYSTEM = "epg_timezone_follow_system"
    private const val KEY_SELECTED_OFFSET = "epg_timezone_offset_minutes"
    private const val LEGACY_KEY_SELECTED_ZONE = "epg_timezone_id"
    private const val LEGACY_VALUE_SYSTEM = "system"
    /**
     * Every path that stores or caches a manual offset clamps it to -720..720, which is UTC-12:00
     * to UTC+12:00.
     */
    private const val MAX_ABSOLUTE_OFFSET_MINUTES = 720

    /**
     * A copy-on-write set lets notifyListeners iterate while listeners are added or removed, and
     * adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<TimeZoneChangeListener>()
    /**
     * Reacts to edits of the three time-zone keys, including edits made by this object's own
     * setters, by rebuilding the cache and notifying listeners. A null key, which Android can pass
     * when preferences are cleared, is ignored.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == null) return@OnSharedPreferenceChangeListener
        if (key == KEY_SELECTED_OFFSET || key == LEGACY_KEY_SELECTED_ZONE || key == KEY_FOLLOW_SYSTEM) {
            refreshCache(prefs)
            notifyListeners()
        }
    }

    /**
     * Null until the first ensurePreferences call; after that it is reused and never replaced.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Only meaningful when cachedFollowSystem is false; while following the system, refreshCache
     * may fill it with the device offset as a placeholder.
     */
    private var cachedManualOffsetMinutes: Int = 0
    private var cachedFollowSystem: Boolean = true

    @JvmStatic
    fun getSelectedZone(context: Context): ZoneId {
        ensurePreferences(context)
        // Following the system yields the device's region zone with its daylight-saving rules. A
        // manual choice yields a fixed offset, e.g. 330 minutes gives +05:30.
        return if (cachedFollowSystem) {
            ZoneId.systemDefault()
        } else {
            ZoneOffset.ofTotalSeconds(cachedManualOffsetMinutes * 60)
        }
    }

    @JvmStatic
    fun getSelectedTimeZone(context: Context): TimeZone {
        return TimeZone.getTimeZone(getSelectedZone(context))
    }

    @JvmStatic
    fun getSelectedZoneId(context: Context): String {
        return getSelectedZone(context).id
    }

    @JvmStatic
    fun getThreeTenZone(context: Context): ThreeTenZoneId {
        // Converts through the zone id string, so both a fixed offset such as "+05:30" and a
        // region id map to the matching ThreeTen zone.
        return ThreeTenZoneId.of(getSelectedZone(context).id)
    }

    @JvmStatic
    fun getDisplayName(context: Context): String {
        ensurePreferences(context)
        return if (cachedFollowSystem) {
            val offset = currentSystemOffsetMinutes()
            context.getString(
                R.string.prefs_timezone_system_default_label,
                formatOffsetLabel(context, offset)
            )
        } else {
            buildDisplayName(context, cachedManualOffsetMinutes)
        }
    }

    @JvmStatic
    fun getProgramOffsetMillis(context: Context): Long {
        return getDisplayOffsetMinutes(context) * 60_000L
    }

    @JvmStatic
    fun getProgramOffsetMinutes(context: Context): Int {
        ensurePreferences(context)
        return if (cachedFollowSystem) {
            currentSystemOffsetMinutes()
        } else {
            cachedManualOffsetMinutes
        }
    }

    @JvmStatic
    fun getDisplayOffsetMinutes(context: Context): Int {
        ensurePreferences(context)
        val systemOffset = currentSystemOffsetMinutes()
        val target = if (cachedFollowSystem) {
            systemOffset
        } else {
            cachedManualOffsetMinutes
        }
        // For example, a device at +60 with a manual +180 gives 120. Following the system always
        // gives 0, because the target equals systemOffset.
        return target - systemOffset
    }

    @JvmStatic
    fun adjustToProgramTimeline(epochMillis: Long, context: Context): Long {
        // Subtracts the same gap that adjustWithOffset adds; a 120-minute gap moves the time back
        // by 7,200,000 ms.
        return epochMillis - getProgramOffsetMillis(context)
    }

    @JvmStatic
    fun adjustWithOffset(epochMillis: Long, context: Context): Long {
        return getProgramOffsetMillis(context) + epochMillis
    }

    @JvmStatic
    fun getProgramTimelineNowMillis(context: Context): Long {
        return ProgramTimeResolver.systemNow()
    }

    @JvmStatic
    fun getRecentZoneIds(context: Context): List<String> {
        return emptyList()
    }

    @JvmStatic
    fun isFollowSystem(context: Context): Boolean {
        ensurePreferences(context)
        return cachedFollowSystem
    }

    @JvmStatic
    fun setFollowSystem(context: Context) {
        val prefs = ensurePreferences(context)
        // Returns early when already following the system, so nothing is written or notified; the
        // stored manual offset stays in place.
        if (cachedFollowSystem) {
            return
        }
        cachedFollowSystem = true
        prefs.edit()
            .putBoolean(KEY_FOLLOW_SYSTEM, true)
            .remove(LEGACY_KEY_SELECTED_ZONE)
            .apply()
        // Re-reading after the write keeps the cache in line with preferences, whose in-memory
        // values apply() has already updated.
        refreshCache(prefs)
        DateUtils.onTimeZoneChanged()
        notifyListeners()
    }

    @JvmStatic
    fun resetToSystem(context: Context) {
        setFollowSystem(context)
    }

    @JvmStatic
    fun setProgramOffsetMinutes(context: Context, offsetMinutes: Int) {
        val prefs = ensurePreferences(context)
        // Clamping happens first, so 900 is stored as 720. Repeating the current manual value is
        // then a no-op.
        val sanitized = offsetMinutes.coerceIn(-MAX_ABSOLUTE_OFFSET_MINUTES, MAX_ABSOLUTE_OFFSET_MINUTES)
        if (!cachedFollowSystem && sanitized == cachedManualOffsetMinutes) {
            return
        }
        cachedManualOffsetMinutes = sanitized
        cachedFollowSystem = false
        prefs.edit()
            .putInt(KEY_SELECTED_OFFSET, sanitized)
            .putBoolean(KEY_FOLLOW_SYSTEM, false)
            .remove(LEGACY_KEY_SELECTED_ZONE)
            .apply()
        refreshCache(prefs)
        DateUtils.onTimeZoneChanged()
        notifyListeners()
    }

    @JvmStatic
    fun registerListener(context: Context, listener: TimeZoneChangeListener) {
        ensurePreferences(context)
        listeners.add(listener)
    }

    @JvmStatic
    fun unregisterListener(listener: TimeZoneChangeListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        // Listeners get the absolute effective offset, which is the device offset while following
        // the system. This differs from getDisplayOffsetMinutes, which is relative to the device.
        val offset = if (cachedFollowSystem) currentSystemOffsetMinutes() else cachedManualOffsetMinutes
        for (listener in listeners) {
            // An exception from one listener is swallowed so the remaining listeners are still
            // called.
            try {
                listener.onTimeZoneChanged(offset)
            } catch (_: Exception) {
            }
        }
    }

    private fun refreshCache(prefs: SharedPreferences?) {
        if (prefs == null) {
            return
        }
        val systemOffset = currentSystemOffsetMinutes()
        // A legacy zone id takes priority. It is converted to an offset and removed, and the
        // follow flag written by that conversion is read back.
        if (prefs.contains(LEGACY_KEY_SELECTED_ZONE)) {
            val migratedOffset = migrateLegacyZone(prefs)
            cachedManualOffsetMinutes = migratedOffset.coerceIn(-MAX_ABSOLUTE_OFFSET_MINUTES, MAX_ABSOLUTE_OFFSET_MINUTES)
            cachedFollowSystem = prefs.getBoolean(KEY_FOLLOW_SYSTEM, true)
            return
        }
        // Nothing stored yet: default to following the system, with the device offset as the
        // manual placeholder.
        if (!prefs.contains(KEY_SELECTED_OFFSET) && !prefs.contains(KEY_FOLLOW_SYSTEM)) {
            cachedFollowSystem = true
            cachedManualOffsetMinutes = systemOffset
            return
        }
        if (!prefs.contains(KEY_FOLLOW_SYSTEM) && prefs.contains(KEY_SELECTED_OFFSET)) {
            // An offset stored without the follow flag is taken as relative to the system offset
            val storedOffset = prefs.getInt(KEY_SELECTED_OFFSET, 0)
            // For example, a stored 0 becomes follow-system. A stored 60 with the device at +120
            // becomes a manual +180. Both keys are rewritten, so this branch runs at most once.
            val storedFollow = storedOffset == 0
            val normalizedOffset = if (storedFollow) {
                systemOffset
            } else {
                (storedOffset + systemOffset).coerceIn(-MAX_ABSOLUTE_OFFSET_MINUTES, MAX_ABSOLUTE_OFFSET_MINUTES)
            }
            prefs.edit()
                .putBoolean(KEY_FOLLOW_SYSTEM, storedFollow)
                .putInt(KEY_SELECTED_OFFSET, normalizedOffset)
                .apply()
            cachedFollowSystem = storedFollow
            cachedManualOffsetMinutes = normalizedOffset
            return
        }
        // Normal case with the flag present. A missing offset falls back to the device offset
        // before clamping.
        cachedFollowSystem = prefs.getBoolean(KEY_FOLLOW_SYSTEM, true)
        cachedManualOffsetMinutes = prefs.getInt(KEY_SELECTED_OFFSET, systemOffset)
            .coerceIn(-MAX_ABSOLUTE_OFFSET_MINUTES, MAX_ABSOLUTE_OFFSET_MINUTES)
        // While following the system with no stored offset, the placeholder is reset to the
        // current device offset.
        if (cachedFollowSystem && !prefs.contains(KEY_SELECTED_OFFSET)) {
            cachedManualOffsetMinutes = systemOffset
        }
    }

    private fun ensurePreferences(context: Context): SharedPreferences {
        val appContext = context.applicationContext
        val existing = preferences
        // Lazy one-time setup: the listener is registered and the cache filled only on first
        // access.
        if (existing != null) {
            return existing
        }
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        preferences = prefs
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener)
        refreshCache(prefs)
        return prefs
    }

    private fun migrateLegacyZone(prefs: SharedPreferences): Int {
        val legacyValue = prefs.getString(LEGACY_KEY_SELECTED_ZONE, null)
        // A missing, blank or "system" value means follow the system; any other string is parsed
        // as a zone id.
        val followSystem = legacyValue == null || legacyValue.isBlank() || legacyValue == LEGACY_VALUE_SYSTEM
        val offsetMinutes = if (followSystem) {
            currentSystemOffsetMinutes()
        } else {
            try {
                val zone = ZoneId.of(legacyValue!!)
                // Uses the offset in effect at this moment, so for a daylight-saving zone the
                // migrated value depends on the season, e.g. Europe/Berlin gives 60 in winter and
                // 120 in summer.
                val offset = zone.rules.getOffset(Instant.now()).totalSeconds / 60
                offset
            } catch (_: Exception) {
                currentSystemOffsetMinutes()
            }
        }
        prefs.edit()
            .putInt(KEY_SELECTED_OFFSET, offsetMinutes)
            .putBoolean(KEY_FOLLOW_SYSTEM, followSystem)
            .remove(LEGACY_KEY_SELECTED_ZONE)
            .apply()
        return offsetMinutes
    }

    private fun currentSystemOffsetMinutes(): Int {
        val now = Instant.now()
        val zone = ZoneId.systemDefault()
        val offsetSeconds = zone.rules.getOffset(now).totalSeconds
        // Integer division truncates toward zero, so any seconds beyond whole minutes are dropped.
        return offsetSeconds / 60
    }

    private fun buildDisplayName(context: Context, offsetMinutes: Int): String {
        val offsetLabel = formatOffsetLabel(context, offsetMinutes)
        return offsetLabel
    }

    @JvmStatic
    fun formatOffsetLabel(context: Context, offsetMinutes: Int): String {
        // ZoneOffset.ofTotalSeconds throws beyond ±18 hours; offsets coming from this object stay
        // within ±12 hours.
        val zoneOffset = ZoneOffset.ofTotalSeconds(offsetMinutes * 60)
        val offsetId = zoneOffset.id
        // java.time renders zero as "Z", so it is replaced to keep the ±hh:mm form; 330 gives
        // "+05:30".
        val displayOffset = if (offsetId == "Z") "+00:00" else offsetId
        return context.getString(R.string.prefs_timezone_offset_label_utc, displayOffset)
    }

    @JvmStatic
    fun formatOffsetDescription(context: Context, offsetMinutes: Int): String {
        // Zero has its own string. Otherwise the sign picks the forward or backward string, and
        // the absolute value supplies the magnitude: -90 passes 90, rendered as an hours part for
        // 1 and a minutes part for 30.
        if (offsetMinutes == 0) {
            return context.getString(R.string.prefs_timezone_description_zero)
        }
        val absoluteMinutes = abs(offsetMinutes)
        val magnitude = formatDurationParts(context, absoluteMinutes, false)
        return if (offsetMinutes > 0) {
            context.getString(R.string.prefs_timezone_description_forward, magnitude)
        } else {
            context.getString(R.string.prefs_timezone_description_backward, magnitude)
        }
    }

    /**
     * 90 gives an hours part for 1 and a minutes part for 30, joined by a space. 45 gives only
     * minutes. 0 with the flag false falls through to a single zero-minutes part.
     */
    private fun formatDurationParts(context: Context, absMinutes: Int, includeZeroWhenNoUnit: Boolean): String {
        val hours = absMinutes / 60
        val minutes = absMinutes % 60
        val components = mutableListOf<String>()
        if (hours > 0 || (includeZeroWhenNoUnit && absMinutes == 0)) {
            components.add(
                context.resources.getQuantityString(
                    R.plurals.prefs_timezone_hours_label,
                    hours,
                    hours
                )
            )
        }
        if (minutes > 0) {
            components.add(
                context.resources.getQuantityString(
                    R.plurals.prefs_timezone_minutes_label,
                    minutes,
                    minutes
                )
            )
        }
        if (components.isEmpty()) {
            components.add(
                context.resources.getQuantityString(R.plurals.prefs_timezone_minutes_label, 0, 0)
            )
        }
        return components.joinToString(" ")
    }

    /**
     * Receives the absolute effective offset in minutes; fired by the setters and by outside edits
     * to the stored keys.
     */
    interface TimeZoneChangeListener {
        fun onTimeZoneChanged(offsetMinutes: Int)
    }
}
