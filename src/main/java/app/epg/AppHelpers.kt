/*
 * Stateless helpers used by the EPG, films and player screens: small arithmetic and string
 * routines, null-checked accessors, map-of-list creators, and toast or log shortcuts. Each
 * function works only on its arguments. The toast helpers resolve text through one screen and show
 * it in the context the caller passes.
 */
package app.epg

import android.content.Context
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import app.util.AppUtils
import app.enums.EnumHelper
import kotlin.jvm.internal.Intrinsics

/** Small shared helper functions. */
object AppHelpers {
    /**
     * Cases come from EnumHelper.ordinal(style): ordinal 0 is false only when sign and strict are
     * both true, ordinals 1 and 4 are always true, and any other ordinal is true only when strict
     * and fixed are both false.
     */
    fun resolveFlag(style: Int, sign: Boolean, strict: Boolean, fixed: Boolean): Boolean {
        return when (EnumHelper.ordinal(style)) {
            0 -> !sign || !strict
            1, 4 -> true
            else -> !strict && !fixed
        }
    }

    /**
     * A linear map: value 5, min 2, step 3 and base 1 give (5 - 2) * 3 + 1 = 10.
     */
    fun scaleValue(value: Float, min: Float, step: Float, base: Float): Float = (value - min) * step + base

    /**
     * Boolean.hashCode is 1231 for true and 1237 for false, so base 0, multiplier 31 and true give
     * 38161; Int overflow wraps silently.
     */
    @JvmStatic fun hashWithFlag(base: Int, multiplier: Int, flag: Boolean): Int = (base + flag.hashCode()) * multiplier

    /**
     * Both arguments throw when null, reported under the names message and selector; transform is
     * never invoked, and only the length comes back.
     */
    fun <R> lengthChecked(charSequence: CharSequence?, message: String, transform: ((Char) -> R)?, selector: String): Int {
        Intrinsics.checkNotNullParameter(charSequence, message)
        Intrinsics.checkNotNullParameter(transform, selector)
        return charSequence!!.length
    }

    /**
     * UInt addition wraps modulo 2^32, and a negative value converts to a large UInt, so adding -1
     * acts as subtracting one.
     */
    fun addUInt(uInt: UInt, value: Int): UInt = (uInt + value.toUInt())

    /**
     * Uses range.last as stored: 1..10 with 3 gives 13, and an empty range such as 5..1 still
     * yields 1 + value.
     */
    fun endPlus(range: IntRange, value: Int): Int = range.last + value

    /**
     * viewLifecycleOwner throws while the fragment has no view, so this only works between
     * onCreateView and onDestroyView.
     */
    fun lifecycleScopeOf(epgFragment: EpgFragment, methodName: String): LifecycleCoroutineScope {
        val viewLifecycleOwner = epgFragment.viewLifecycleOwner
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, methodName)
        return viewLifecycleOwner.lifecycleScope
    }

    /**
     * Each invoke...At function reads one element and passes it to transform; an index out of
     * bounds throws before transform runs.
     */
    fun <R : Any> invokeCharAt(charSequence: CharSequence, index: Int, transform: (Char) -> R): R = transform(charSequence[index])

    fun <R : Any> invokeUByteAt(ubyteArray: UByteArray, index: Int, transform: (UByte) -> R): R = transform(ubyteArray[index])

    fun <R : Any> invokeUIntAt(uintArray: UIntArray, index: Int, transform: (UInt) -> R): R = transform(uintArray[index])

    fun <R : Any> invokeULongAt(ulongArray: ULongArray, index: Int, transform: (ULong) -> R): R = transform(ulongArray[index])

    fun <R : Any> invokeUShortAt(ushortArray: UShortArray, index: Int, transform: (UShort) -> R): R = transform(ushortArray[index])

    /**
     * Cuts prefixLength characters from the front and suffixLength from the end: "abcdef" with
     * prefix 1 and suffix 2 gives "bcd"; if the two lengths exceed the string length, substring
     * throws.
     */
    @JvmStatic
    fun dropSuffix(suffixLength: Int, prefixLength: Int, base: String): String = base.substring(prefixLength, base.length - suffixLength)

    /**
     * Strips every leading and trailing character up to and including the space, so tabs and line
     * breaks go too.
     */
    @JvmStatic
    fun getTrimmedText(editText: EditText): String = editText.text.toString().trim { it <= ' ' }

    @JvmStatic
    fun concat3(prefix: String, middle: String, suffix: String): String = "$prefix$middle$suffix"

    /**
     * The builder is changed in place: the Boolean is appended as true or false, then text, and
     * the whole content is returned.
     */
    @JvmStatic fun appendBoolAndString(stringBuilder: StringBuilder, value: Boolean, text: String): String {
        stringBuilder.append(value).append(text)
        return stringBuilder.toString()
    }

    /**
     * Both putNewList functions replace any list already under key with a new empty one and return
     * it for the caller to fill; a LinkedHashMap keeps the key's original position when
     * overwritten.
     */
    fun <K : Any, V : Any> putNewList(linkedHashMap: LinkedHashMap<K, MutableList<V>>, key: K): ArrayList<V> {
        val list = ArrayList<V>()
        linkedHashMap[key] = list
        return list
    }

    fun <K : Any, V : Any> putNewListInMap(map: MutableMap<K, MutableList<V>>, key: K): ArrayList<V> {
        val list = ArrayList<V>()
        map[key] = list
        return list
    }

    /**
     * As in lengthChecked, transform is only null-checked; the iterator comes straight from the
     * argument.
     */
    fun <T, R> iteratorOf(iterable: Iterable<T>?, selector: String, transform: ((T) -> R)?, collectionSizeOrDefault: String): Iterator<T> {
        Intrinsics.checkNotNullParameter(iterable, selector)
        Intrinsics.checkNotNullParameter(transform, collectionSizeOrDefault)
        return iterable!!.iterator()
    }

    fun <T, R> sequenceIterator(sequence: Sequence<T>?, selector: String, transform: ((T) -> R)?, methodName: String): Iterator<T> {
        Intrinsics.checkNotNullParameter(sequence, selector)
        Intrinsics.checkNotNullParameter(transform, methodName)
        return sequence!!.iterator()
    }

    /**
     * requireContext throws if the fragment is detached; duration is passed through unchanged.
     */
    fun showLongToast(epgFragment: EpgFragment, resId: Int, duration: Int) {
        AppUtils.makeToast(epgFragment.requireContext(), resId, duration).show()
    }

    /**
     * The text is resolved through the fragment but shown in the supplied context.
     */
    fun showToastRes(epgFragment: EpgFragment, resId: Int, context: Context, duration: Int) {
        AppUtils.makeCustomToast(context, epgFragment.getString(resId), duration).show()
    }

    @JvmStatic fun showActivityToast(filmsActivity: FilmsActivity, resId: Int, context: FilmsActivity, duration: Int) {
        AppUtils.makeCustomToast(context, filmsActivity.getString(resId), duration).show()
    }

    /**
     * Uses the platform Toast directly, not the AppUtils toast the other helpers use.
     */
    @JvmStatic fun showPlayerToast(activity: VideoPlayerActivity, messageRes: Int, context: VideoPlayerActivity, duration: Int) {
        Toast.makeText(context, activity.getString(messageRes), duration).show()
    }

    /**
     * The caller's builder keeps the appended value; the whole content is then logged at debug
     * level.
     */
    @JvmStatic fun logAppended(stringBuilder: StringBuilder, value: Boolean, tag: String) {
        stringBuilder.append(value)
        Log.d(tag, stringBuilder.toString())
    }

    /**
     * Codes 1 to 5 map to fixed names; any other code returns the string "null", not a null
     * reference.
     */
    fun describeCode(code: Int): String = when (code) {
        1 -> "NORMAL"
        2 -> "ALWAYS"
        3 -> "NEVER"
        4 -> "NOT_NEGATIVE"
        5 -> "EXCEEDS_PAD"
        else -> null.toString()
    }
}
