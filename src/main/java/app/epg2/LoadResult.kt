/*
 * Gathers several unrelated callbacks and helpers in one class, and each one reads the shared
 * `target` field by casting it to the type that role needs. The roles are a search-query listener
 * for CustomGroupManagementActivity, a Firebase value listener for EpgSourceQrDialogFragment, a
 * revoke-result handler for SubscriptionManager, an Intent-array copier and a BigDecimal parser
 * over a CharArray. A method called while `target` holds another type, or null, fails at its cast.
 * For numbers of 500 characters or more, parseBigDecimal wraps the characters in a new LoadResult
 * and calls parseDigits, which finds sign, point and exponent and then hands digit ranges to the
 * recursive parseRange.
 */
package app.epg2

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.widget.EditText

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment

import app.content.AccessCodeError
import app.epg.AppPrefs
import app.epg.BackgroundTask
import app.remotesync.ItemKeyHandler
import app.session.SubscriptionManager

import androidx.appcompat.widget.SearchView

import java.math.BigDecimal

/**
 * The object each method casts to its own type; it is a public mutable field, so it can be
 * assigned after construction.
 */
open class LoadResult(@JvmField var target: Any?) : SearchView.OnQueryTextListener, ValueEventListener {

    /**
     * Leaves `target` null, so it must be set before any method that casts it is called.
     */
    constructor() : this(null)

    companion object {
        /**
         * Parses a [BigDecimal] from the given characters; long inputs are parsed in chunks.
         * Any [NumberFormatException] is rethrown with the offending value in its message.
         */
        @JvmStatic
        fun parseBigDecimal(chars: CharArray): BigDecimal {
            val detectedLen = chars.size
            try {
                // Inputs under 500 chars go straight to the BigDecimal constructor; longer ones
                // use chunk limit length / 10, e.g. 1000 chars gives runs of at most 100 digits
                // per BigDecimal.
                return if (detectedLen < 500) {
                    BigDecimal(chars)
                } else LoadResult(chars).parseDigits(detectedLen / 10)
            } catch (nex: NumberFormatException) {
                // Falls back to a fixed text when the original exception carries no message.
                val ch = nex.message ?: "Not a valid number representation"
                val valueToReport: String
                // Let's try to indicate the value itself if sensible:
                if (chars.size <= 1000) { // within reason
                    valueToReport = String(chars)
                } else {
                    valueToReport = StringBuilder().append(String(chars.copyOfRange(0, 1000)))
                            .append("(truncated, full length is ").append(chars.size).append(" chars)").toString()
                }
                throw NumberFormatException(
                    ItemKeyHandler.concat(
                        "Value \"",
                        valueToReport,
                        "\" can not be represented as `java.math.BigDecimal`, reason: ",
                        ch
                    )
                )
            }
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Both query callbacks trim the text and map a null query to an empty string before
        // passing it on.
        val activity = target as CustomGroupManagementActivity
        activity.updateSearchQuery(newText?.trim() ?: "", true)
        return true
    }

    fun copyIntents(): Array<Intent> {
        val source = target as Array<Intent>
        // Fills a new array of the same size, with each element built by the Intent copy
        // constructor.
        return Array(source.size) { Intent(source[it]) }
    }

    fun onRevokeResult(result: AppPrefs) {
        val status = result.value as AccessCodeError
        val manager = target as SubscriptionManager
        // NOT_FOUND clears remote premium and free access and reports success.
        if (status == AccessCodeError.NOT_FOUND) {
            manager.clearRemotePremium(true)
            manager.clearFreeAccess()
            manager.message.value = manager.context.getString(R.string.fire_revoke_device_success)
        } else {
            val unavailable = R.string.fire_revoke_device_unavailable
            // PERMISSION_DENIED and EXPIRED also clear both grants; every other status leaves them
            // as they are. Both branches then pick the message the same way: ordinals 1, 2 and 4
            // get the unavailable text and all others the failed text.
            if (status != AccessCodeError.PERMISSION_DENIED && status != AccessCodeError.EXPIRED) {
                val ordinal = status.ordinal
                val messageId =
                    if (ordinal != 1 && ordinal != 2 && ordinal != 4) R.string.fire_revoke_device_failed else unavailable
                manager.message.value = manager.context.getString(messageId)
            } else {
                manager.clearRemotePremium(true)
                manager.clearFreeAccess()
                val ordinal = status.ordinal
                val messageId =
                    if (ordinal != 1 && ordinal != 2 && ordinal != 4) R.string.fire_revoke_device_failed else unavailable
                manager.message.value = manager.context.getString(messageId)
            }
        }
        // Runs for every status, so free access always reads false after a revoke result.
        manager.freeAccessLive.value = false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        val activity = target as CustomGroupManagementActivity
        activity.updateSearchQuery(query?.trim() ?: "", true)
        // Besides updating the query, submit hides the keyboard and drops focus from the view and
        // from its inner text field, so the search box no longer holds input.
        activity.hideKeyboard(true, false, activity.searchView.findFocus())
        activity.searchView.clearFocus()
        activity.searchView.findViewById<EditText>(R.id.search_src_text)?.clearFocus()
        activity.searchView.isActivated = false
        return true
    }

    /**
     * Parses the wrapped characters, splitting digit runs longer than [count] into halves.
     */
    fun parseDigits(count: Int): BigDecimal {
        // Scans once to record exponent, point and sign positions, then builds the value from
        // digit ranges; the sign is handled by negating at the end.
        val chars = target as CharArray
        var len = chars.size
        var expIndex = -1
        var scale = 0
        var dotIndex = -1
        var numberSigned = false
        var exponentSigned = false
        var start = 0
        var negative = false
        // Each sign or point may appear once in the mantissa and once in the exponent; a repeat
        // throws NumberFormatException.
        for (offset in chars.indices) {
            when (chars[offset]) {
                'E', 'e' -> {
                    if (expIndex >= 0) { // can not have multiple
                        throw NumberFormatException("Multiple exponent markers")
                    }
                    expIndex = offset
                }
                '-' -> {
                    if (expIndex < 0) {
                        if (numberSigned) {
                            throw NumberFormatException("Multiple signs in number")
                        }
                        start = offset + 1
                        numberSigned = true
                        negative = true
                    } else {
                        if (exponentSigned) {
                            throw NumberFormatException("Multiple signs in exponent")
                        }
                        exponentSigned = true
                    }
                }
                '+' -> {
                    if (expIndex < 0) {
                        if (numberSigned) {
                            throw NumberFormatException("Multiple signs in number")
                        }
                        start = offset + 1
                        numberSigned = true
                    } else {
                        if (exponentSigned) {
                            throw NumberFormatException("Multiple signs in exponent")
                        }
                        exponentSigned = true
                    }
                }
                '.' -> {
                    if (dotIndex >= 0) { // already got one
                        throw NumberFormatException("Multiple decimal points")
                    }
                    dotIndex = offset
                }
                else -> {
                    // Counts only characters after the point and before any exponent, so scale
                    // becomes the number of fraction digits.
                    if (dotIndex >= 0 && expIndex == -1) {
                        scale++
                    }
                }
            }
        }
        val exp: Int
        if (expIndex >= 0) {
            // The exponent text includes its own sign, e.g. "e-2" parses as -2.
            exp = String(chars, expIndex + 1, len - expIndex - 1).toInt()
            val expLong = exp.toLong()
            // Done in Long so that scale minus exponent can be checked against the Int range
            // before narrowing.
            val newScale = scale - expLong
            if (newScale > Int.MAX_VALUE || newScale < Int.MIN_VALUE) {
                throw NumberFormatException(
                    "Scale out of range: " + newScale + " while adjusting scale " + scale
                            + " to exponent " + expLong
                )
            }
            scale = newScale.toInt()
            // From here on, `len` marks the end of the mantissa, excluding the exponent.
            len = expIndex // truncate exponent
        } else {
            exp = 0
        }
        var result: BigDecimal
        if (dotIndex >= 0) {
            // Each side of the point is shifted on its own and the two are summed. For "12.345e2":
            // scale 3 - 2 = 1, the integer part 12 moves right 2 to 1200, the fraction 345 moves
            // right 2 - 3 = -1 to 34.5, and the sum is 1234.5.
            val intPart = parseRange(start, dotIndex - start, exp, count)
            val fracLen = len - dotIndex - 1
            result = intPart.add(parseRange(dotIndex + 1, fracLen, exp - fracLen, count))
        } else {
            result = parseRange(start, len - start, exp, count)
        }
        // and then optional scale adjustment
        if (scale != 0) {
            result = result.setScale(scale)
        }
        return if (negative) result.negate() else result
    }

    /**
     * Parses [len] digits starting at [offset], moving the decimal point right by [scale].
     */
    fun parseRange(
        offset: Int,
        len: Int,
        scale: Int,
        count: Int
    ): BigDecimal {
        // A run longer than `count` is split. The upper half is shifted further by the lower
        // half's length, e.g. len 5 gives 2 digits at scale + 3 plus 3 digits at scale. When
        // called from parseBigDecimal, `count` is at least 50.
        if (len > count) {
            val newScale = scale + len - (len / 2)
            return parseRange(offset, len / 2, newScale, count).add(
                parseRange(
                    offset + len / 2,
                    len - (len / 2),
                    scale, count
                )
            )
        }
        // Covers an empty side of the point, as in ".5" or "5.".
        if (len == 0) {
            return BigDecimal.ZERO
        }
        return BigDecimal((this.target as CharArray),
            offset,
            len
        ).movePointRight(scale)
    }

    /**
     * Stops the listener and shows the error status, so the dialog waits for no further data.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("EpgSourceQrDialog", "EPG QR listener cancelled: " + error.message)
        val dialog = target as EpgSourceQrDialogFragment
        dialog.stopListening()
        dialog.setStatus(R.string.qr_status_error)
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val value = snapshot.value
        val dialog = target as EpgSourceQrDialogFragment
        var url: String? = null
        // Accepts either a bare string or a map. In a map, "epgUrl" wins over "epg", and blank
        // values count as missing. The trim drops every character up to and including space.
        if (value is String) {
            val trimmed = value.trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                url = trimmed
            }
        } else if (value is Map<*, *>) {
            val epgUrl = value["epgUrl"]
            var fromEpgUrl: String? = null
            if (epgUrl is String) {
                val trimmed = epgUrl.trim { it <= ' ' }
                if (trimmed.isNotEmpty()) {
                    fromEpgUrl = trimmed
                }
            }
            if (fromEpgUrl != null) {
                url = fromEpgUrl
            } else {
                val epg = value["epg"]
                if (epg is String) {
                    val trimmed = epg.trim { it <= ' ' }
                    if (trimmed.isNotEmpty()) {
                        url = trimmed
                    }
                }
            }
        }
        // `delivered` is set before any further work, so only the first usable URL is handled and
        // later callbacks do nothing.
        if (url != null && url.trim { it <= ' ' }.isNotEmpty() && !dialog.delivered) {
            dialog.delivered = true
            dialog.setStatus(R.string.epg_sources_advanced_qr_received)
            dialog.stopListening()
            val reference = dialog.linksRef
            if (reference != null) {
                val key = dialog.uniqueId
                if (key != null) {
                    try {
                        // Removes this dialog's node under `linksRef`. An exception thrown here is
                        // only logged, and delivery continues.
                        reference.child(key).removeValue()
                    } catch (e: Exception) {
                        Log.w("EpgSourceQrDialog", "Unable to cleanup EPG QR node", e)
                    }
                }
            }
            val listener = dialog.epgUrlListener
            if (listener != null && dialog.activity != null) {
                val trimmedUrl = url.trim { it <= ' ' }
                // Hands the trimmed URL to the dialog's listener on the UI thread; if there is no
                // listener or no activity, the dialog is dismissed instead, but only while it is
                // added.
                dialog.activity!!.runOnUiThread(BackgroundTask(19, this, listener, trimmedUrl))
            } else if (dialog.isAdded) {
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
