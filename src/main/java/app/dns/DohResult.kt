/*
 * Carries the addresses from one DNS-over-HTTPS resolution and their TTL in seconds.
 */
package app.dns

import java.net.InetAddress

data class DohResult(
    val addresses: List<InetAddress>,
    val ttlSeconds: Long
)
