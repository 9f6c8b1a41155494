/*
 * A value holding a minute offset, its label and a system flag.
 */
package app.util

data class OffsetEntry(val offsetMinutes: Int, val label: String, val isSystem: Boolean)
