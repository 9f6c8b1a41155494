/*
 * An immutable program record where metadata defaults to empty, and channel and iconUrl may be
 * null.
 */
package app.epg

data class SimpleProgram(
        val id: String,
        val description: String,
        val metadata: String = "",
        val channelName: String,
        val channel: SimpleChannel?,
        val iconUrl: String?
        )
