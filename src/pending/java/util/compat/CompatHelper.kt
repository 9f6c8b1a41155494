/*
 * Bundles unrelated factory and adapter operations whose per-call behaviour is picked by the
 * integer mode: JCA instance lookup, media data-source binding, Gson collection construction, and
 * credential request JSON validation. Each method that branches on mode treats every unmatched
 * value as its last case. The companion object holds stateless helpers: a binary search over a
 * newline-separated rule table, protocol filtering and encoding, navigation entry creation, and
 * hex and UTF-8 byte-string builders.
 */
package util.compat

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.ParcelFileDescriptor
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavControllerViewModel
import androidx.navigation.NavDestination
import com.bumptech.glide.manager.n_2
import com.google.gson.internal.ObjectConstructor
import e5.d0
import e5.e0_2
import e5.q_2
import gi.h_2
import gi.r_2
import je.g_2
import ki.k_2
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.Provider
import java.security.Signature
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.Mac
import kotlin.text.Charsets
import okhttp3.internal.publicsuffix.PublicSuffixDatabase
import org.json.JSONObject
import org.slf4j.ILoggerFactory
import wd.b0_2

// The mode value selects which of the implemented behaviours an instance provides.
open class CompatHelper(var mode:Int): n_2, ObjectConstructor<Any>, q_2, e0_2, ILoggerFactory, ki.q_2, i9.m_2 {

    constructor() : this(5) {
        HashMap<Object, Object>()
    }

    /**
     * Sets mode 4. requestJson is stored in the bundle only if it is non-empty and JSONObject
     * parses it; otherwise IllegalArgumentException is thrown and the bundle stays untouched.
     */
    constructor(requestJson: String, bundle: Bundle) : this(4) {
        var valid = requestJson.length != 0
        if (valid) {
            try {
                JSONObject(requestJson)
            } catch (e: Exception) {
                valid = false
            }
        }
        if (valid) {
            bundle.putString("androidx.credentials.BUNDLE_KEY_REQUEST_JSON", requestJson)
        } else {
            throw IllegalArgumentException("requestJson must not be empty, and must be a valid JSON")
        }
    }

    /**
     * Mode 24 yields a Cipher, 25 a KeyFactory, 26 a Mac, and any other mode a Signature. A null
     * provider uses the platform's provider search order. Unknown algorithms raise the standard
     * getInstance exceptions.
     */
    override fun a(algorithm: String, provider: Provider?): Any {
        when (this.mode) {
            24 -> {
                return if(provider == null) {
                    Cipher.getInstance(algorithm)
                } else {
                    Cipher.getInstance(algorithm, provider)
                }
            }
            25 -> {
                return if(provider == null) {
                    KeyFactory.getInstance(algorithm)
                } else {
                    KeyFactory.getInstance(algorithm, provider)
                }
            }
            26 -> {
                return if(provider == null) {
                    Mac.getInstance(algorithm)
                } else {
                    Mac.getInstance(algorithm, provider)
                }
            }
            else -> {
                return if(provider == null) {
                    Signature.getInstance(algorithm)
                } else {
                    Signature.getInstance(algorithm, provider)
                }
            }
        }
    }

    /**
     * Ignores the input and always returns fi.b_2.a.
     */
    override fun b(input: String): di.a_2 {
        return fi.b_2.a
    }

    override fun g() {
        return
    }

    /**
     * Mode 16 expects o to be a ByteBuffer and passes d0(o); any other mode expects a
     * ParcelFileDescriptor and passes its FileDescriptor. A wrong type throws ClassCastException,
     * and a null extractor throws NullPointerException.
     */
    override fun h(extractor: MediaExtractor?, o: Any?) {
        when (this.mode) {
            16 -> {
                extractor!!.setDataSource(d0(o as ByteBuffer))
                return
            }
            else -> {
                extractor!!.setDataSource((o as ParcelFileDescriptor).fileDescriptor)
                return
            }
        }
    }

    override fun i(bitmap: Bitmap?, listener: y4.a_2?) {

    }

    /**
     * Passes the flag value 64 and returns the signatures array, which may be null; getPackageInfo
     * throws NameNotFoundException for a package that is not installed.
     */
    public fun getSigningSignatures(packageManager: PackageManager, str: String): Array<android.content.pm.Signature>? {
        var signatures: Array<android.content.pm.Signature>? = packageManager.getPackageInfo(str, 64).signatures
        return signatures
    }

    /**
     * Same dispatch as h, applied to a MediaMetadataRetriever.
     */
    override fun m(retriever: MediaMetadataRetriever?, o: Any?) {
        when (this.mode) {
            16 -> {
                retriever!!.setDataSource(d0(o as ByteBuffer))
                return
            }
            else -> {
                retriever!!.setDataSource((o as ParcelFileDescriptor).fileDescriptor)
                return
            }
        }
    }

    /**
     * Mode 20 hands item to h_2.o; other modes call item.i with this helper and cast the result to
     * r_2?.
     */
    override fun n(item: k_2): Any?{
        when (this.mode) {
            20 -> {
                return h_2.o(item)
            }
            else -> {
                return item.i(this) as r_2?
            }
        }
    }

    /**
     * Each call returns a new empty collection: mode 11 a LinkedHashSet, 12 an ArrayList, 13 a
     * ConcurrentHashMap (no null keys or values), and any other mode a LinkedHashMap.
     */
    override fun construct(): Any {
        when (this.mode) {
            11 -> {
                return LinkedHashSet<Any?>()
            }

            13 -> {
                return ConcurrentHashMap<Object,Object>()
            }

            12 -> {
                return ArrayList<Any?>()
            }

            else -> {
                return LinkedHashMap<Object,Object>()
            }
        }
    }

    companion object {
        // Binary search over the newline-separated rule list in data.
        public fun findMatchingRule(data: ByteArray,parts : Array<ByteArray>,startPart: Int): String? {
            var PUBLIC_SUFFIX_RESOURCE = PublicSuffixDatabase.e
            var dataSize = data.size
            // data must hold entries sorted by unsigned bytes, each ended by '\n'. The key is
            // parts[startPart..] joined with '.', and each part must be non-empty. lo and hi are
            // byte offsets.
            var lo = 0
            var hi = dataSize
            while (lo < hi) {
                var labelStart: Int = (lo + hi) / 2
                // The midpoint can fall inside an entry, so step back to the previous newline, or
                // to -1 at the start of data.
                while (labelStart > -1 && data.get(labelStart) != 10.toByte()) {
                    labelStart--
                }
                var j3: Int = labelStart + 1
                var labelLength: Int = 1
                while (data.get((j3 + labelLength)) != 10.toByte()) {
                    labelLength++
                }
                var charsToMatch: Int = labelLength
                var j2: Int = startPart
                var k: Int = 0
                var matched: Int = 0
                var needDot: Boolean = false
                var compareResult: Int = 0
                while (true) {
                    var dataByte = if (needDot) {
                        needDot = false
                        46
                    } else {
                        parts.get(j2).get(k).toInt() and 255
                    }

                    // Bytes are compared unsigned, and a positive result means the key sorts after
                    // this entry.
                    compareResult = dataByte - (data.get((j3 + matched)).toInt() and 255)
                    if (compareResult != 0) {
                        break
                    }
                    matched++
                    k++
                    if (matched == charsToMatch) {
                        break
                    }
                    if (parts.get(j2).size != k) {
                        continue
                    }
                    if (j2 == parts.size - 1) {
                        break
                    }
                    // Switch to the next part; the next step compares a '.', and its k++ turns -1
                    // into 0.
                    j2++
                    needDot = true
                    k = -1
                }
                // A positive result means the key is greater, so the search continues after this
                // entry. A zero result means the key and entry share a prefix, and their remaining
                // lengths decide the order.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        lo = j3 + labelLength + 1
                        continue
                    }
                    var remainingPartsSize = 0
                    for (i in j2 + 1 until parts.size) {
                        remainingPartsSize += parts.get(i).size
                    }
                    var totalRemainingSize = (parts.get(j2).size - k) + remainingPartsSize
                    // For example, key "co.uk" against entry "co.uk" leaves 0 key bytes and 0
                    // entry bytes, so the entry is returned. Against entry "co", 2 key bytes
                    // remain, so the key is greater and lo moves past the entry. A shorter key
                    // falls through below.
                    if (totalRemainingSize >= charsToMatch - matched) {
                        if (totalRemainingSize <= charsToMatch - matched) {
                            var result: String? = null
                            var charset = StandardCharsets.UTF_8

                            result = String(data, j3, charsToMatch, charset)
                            return result
                        }
                        lo = j3 + labelLength + 1
                        continue
                    }
                }
                // The key sorts before this entry, so only bytes before its start stay in range.
                hi = labelStart
            }
            return null
                    }
        public fun filterProtocols(protocols: List<b0_2>): ArrayList<String> {
            var outList = ArrayList<b0_2>()
            // Every HTTP_1_0 entry is dropped, the rest keep their order, and each one's a string
            // is collected.
            for (protocol in protocols) {
                if (protocol == b0_2.HTTP_1_0) {
                } else {
                    outList.add(protocol)
                }
            }
            var collectionSizeOrDefault = outList.size
            var arrayList = ArrayList<String>(collectionSizeOrDefault)
            for (item in outList) {
                arrayList.add(item.a)
            }
            return arrayList
                    }
        public fun encodeProtocols(protocols: List<b0_2>): ByteArray {
            var intTo = g_2()
            // For each kept protocol, in order, its String length goes to S and the String to Y;
            // the result is B applied to the buffer's b count.
            for (protocol in filterProtocols(protocols)) {
                intTo.S(protocol.length)
                intTo.Y(protocol)
            }
            return intTo.B(intTo.b.toLong())
                    }
        public fun createNavEntry(context: Context?, destination: NavDestination, args: Bundle?, hostLifecycleState: Lifecycle.State, viewModel: NavControllerViewModel?): NavBackStackEntry {
            // A fresh random UUID is the entry id, so identical arguments still yield distinct
            // entries; null is passed as the last argument.
            var uuid = UUID.randomUUID().toString()
            return NavBackStackEntry(context, destination, args, hostLifecycleState, viewModel, uuid, null)
        }
        fun String.decodeHex(): je.j {
            // An odd length throws IllegalArgumentException naming the input. Byte i is (d1 shl 4)
            // + d2 from characters 2i and 2i+1: for example, values 1 and 15 give 31, and 15 and
            // 15 give 255, which toByte stores as -1.
            if (this.length % 2==0) {
                var result = ByteArray(this.length/2)
                var i:Int = 0
                while (i<result.size) {
                    var d1 = ke.b_2.a(this.get(i*2))
                    var d2 = ke.b_2.a(this.get(((i*2).toInt()+1)))
                    result.set(i, ((d1 shl 4)+d2).toByte())
                    i++
                }
                return je.j(result)
                    } else {
                throw IllegalArgumentException("Unexpected hex string: ${this}")
                    }
                    }
        fun String.encodeUtf8(): je.j {
            // The result keeps the source String in its c field as well as the UTF-8 bytes.
            var byteString = je.j(this.toByteArray(Charsets.UTF_8))
            byteString.c = this
            return byteString
                    }
        val isAndroidRoot: Boolean
            get() {
                // Read again on each access; an unset java.vm.name gives false rather than an
                // exception.
                val equals = "Dalvik" == System.getProperty("java.vm.name")
                return equals
                }
            }
    }
