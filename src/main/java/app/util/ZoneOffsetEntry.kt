package app.util

/** One row of the time zone offset list: its offset from UTC, its label, and whether it stands for the device's own zone. */
data class ZoneOffsetEntry(
    val offsetMinutes: Int,
    val label: String,
    val isSystem: Boolean,
)
