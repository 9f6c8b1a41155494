/*
 * Bundles a timeshift start parameter string with a duration in minutes.
 */
package app.epg

data class TimeshiftUtcPayload(
    val startParameter: String,
    val durationMinutes: Long
)
