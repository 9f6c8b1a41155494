/*
 * Holds one cached set of resolved addresses and its expiry time.
 */
package app.dns

import java.net.InetAddress

data class CacheEntry(
    val addresses: ArrayList<InetAddress>,
    val expiresAtMs: Long
)
