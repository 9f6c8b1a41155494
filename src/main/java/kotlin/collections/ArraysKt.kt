/*
 * Exposes Kotlin standard-library array helpers as static methods on a holder class that cannot be
 * instantiated. The helpers cover range copies between primitive and object arrays, in-place
 * fills, dropping a leading slice and rendering arrays as text. Each method forwards its arguments
 * to one library call and keeps no state, so calls are independent and can come in any order. A
 * few methods take a defaultMask whose bits swap library defaults in for the passed arguments, so
 * callers may pass placeholder values for those arguments.
 */
@file:Suppress("MISSING_DEPENDENCY_SUPERCLASS", "MISSING_DEPENDENCY_CLASS")

package kotlin.collections

class ArraysKt private constructor() : ArraysKtParts() {
    companion object {
        @JvmStatic
        fun a(destinationOffset: Int, startIndex: Int, endIndex: Int, source: IntArray, destination: IntArray) {
            // Copies source[startIndex until endIndex] into destination from destinationOffset on,
            // e.g. range 3..7 at offset 2 fills destination[2..5]; an index out of range or a
            // destination too short throws.
            source.copyInto(destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun b(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            source.copyInto(destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun c(source: Array<Any?>, destinationOffset: Int, destination: Array<Any?>, startIndex: Int, endIndex: Int) {
            source.copyInto(destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun d(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            source.copyInto(destination, destinationOffset, startIndex, endIndex)
        }

        @JvmStatic
        fun e(source: ByteArray, startIndex: Int, endIndex: Int, destination: ByteArray) {
            // The named arguments leave destinationOffset at its default of 0, so the slice always
            // lands at the front of destination.
            source.copyInto(destination, startIndex = startIndex, endIndex = endIndex)
        }

        @JvmStatic
        fun f(source: IntArray, destination: IntArray, endIndex: Int) {
            // Both offsets default to 0, so this copies the first endIndex elements onto the front
            // of destination.
            source.copyInto(destination, endIndex = endIndex)
        }

        // defaultMask bit 8 lets endIndex fall back to the size of the source
        @JvmStatic
        fun g(source: Array<Any?>, destination: Array<Any?>, endIndex: Int, defaultMask: Int) {
            // With bit 8 set the whole source is copied whatever endIndex holds; with mask 0 and
            // endIndex 3 only elements 0..2 are copied.
            source.copyInto(destination, 0, 0, if ((defaultMask and 8) != 0) source.size else endIndex)
        }

        @JvmStatic
        fun h(source: Array<Any?>): List<Any?> {
            // Returns a new list without the first two elements; an array of two or fewer elements
            // gives an empty list.
            return source.drop(2)
        }

        @JvmStatic
        fun i(array: Array<Any?>, element: Any?, fromIndex: Int, toIndex: Int) {
            array.fill(element, fromIndex, toIndex)
        }

        @JvmStatic
        fun j(array: IntArray) {
            // Overwrites every element with -1 in place.
            array.fill(-1)
        }

        @JvmStatic
        fun k(array: Array<Any?>, element: Any?) {
            array.fill(element)
        }

        @JvmStatic
        fun l(source: Array<Any?>, builder: StringBuilder, transform: ((Any?) -> CharSequence)?) {
            // Appends into the given builder with ", " separators between angle brackets; a null
            // transform falls back to each element's toString.
            source.joinTo(builder, prefix = "<", postfix = ">", transform = transform)
        }

        @JvmStatic
        fun m(source: ByteArray): String {
            // Separates with ", " while the other primitive renderers use a bare comma, giving [1,
            // 2] here against [1,2] there.
            return source.joinToString(", ", "[", "]")
        }

        @JvmStatic
        fun n(source: DoubleArray): String {
            return source.joinToString(",", "[", "]")
        }

        @JvmStatic
        fun o(source: FloatArray): String {
            return source.joinToString(",", "[", "]")
        }

        @JvmStatic
        fun p(source: IntArray): String {
            return source.joinToString(",", "[", "]")
        }

        @JvmStatic
        fun q(source: LongArray): String {
            return source.joinToString(",", "[", "]")
        }

        // defaultMask marks the arguments that fall back to joinToString's defaults
        @JvmStatic
        fun r(source: Array<Any?>, separator: String?, prefix: String?, postfix: String?, defaultMask: Int): String {
            // A limit of -1 turns truncation off, so every element is joined; with mask 7 the
            // array [a, b] renders as "a, b".
            return source.joinToString(
                if ((defaultMask and 1) != 0) ", " else separator!!,
                if ((defaultMask and 2) != 0) "" else prefix!!,
                if ((defaultMask and 4) != 0) "" else postfix!!,
                -1
            )
        }

        @JvmStatic
        fun s(source: ShortArray): String {
            return source.joinToString(",", "[", "]")
        }
    }
}
