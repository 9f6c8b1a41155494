/*
 * Exposes Kotlin standard-library collection helpers as static methods on a holder class that
 * cannot be instantiated. The helpers cover bulk adds and removals, binary search, set
 * intersection, joining into text, conversion to arrays and sets, chunking and zipping. Each
 * method makes one library call and keeps no state of its own. Methods handed a mutable collection
 * change it in place, and the rest return new objects.
 */
@file:Suppress("MISSING_DEPENDENCY_SUPERCLASS", "MISSING_DEPENDENCY_CLASS")

package kotlin.collections

import kotlin.ranges.IntRange
import kotlin.sequences.Sequence
import kotlin.text.MatchGroupCollection

class CollectionsKt private constructor() : CollectionsKtParts() {
    companion object {
        @JvmStatic
        fun a(elements: Iterable<Any?>, collection: MutableCollection<Any?>) {
            // Adds the elements in iteration order; the Boolean that tells whether the collection
            // changed is dropped.
            collection.addAll(elements)
        }

        @JvmStatic
        fun b(collection: MutableCollection<Any?>, elements: Sequence<Any?>) {
            collection.addAll(elements)
        }

        @JvmStatic
        fun c(collection: MutableCollection<Any?>, elements: Array<Any?>) {
            collection.addAll(elements)
        }

        @JvmStatic
        fun d(vararg elements: Any?) {
            arrayListOf(*elements)
        }

        @JvmStatic
        fun e(list: List<Comparable<Any?>?>, element: Comparable<Any?>?): Int {
            // The list must already be sorted ascending. The result is the match index, or
            // -(insertion point) - 1 when the element is absent: searching 4 in [1, 3, 5] gives
            // -3.
            return list.binarySearch(element)
        }

        @JvmStatic
        fun f(iterable: Iterable<Any?>): Int {
            // Gives the exact size of any Collection without iterating, and the constant 10 for
            // every other iterable.
            return if (iterable is Collection<*>) iterable.size else 10
        }

        @JvmStatic
        fun g(list: List<Any?>): List<Any?> {
            // Returns a new list without the last element; an empty list gives an empty list.
            return list.dropLast(1)
        }

        @JvmStatic
        fun h(groups: MatchGroupCollection): IntRange {
            return groups.indices
        }

        @JvmStatic
        fun i(iterable: Iterable<Any?>, other: Collection<Any?>): Set<Any?> {
            // The result keeps the receiver's iteration order with duplicates removed: [3, 1, 3,
            // 2] with [2, 3] gives {3, 2}.
            return iterable.intersect(other)
        }

        @JvmStatic
        fun j(iterable: Iterable<Any?>, builder: StringBuilder, separator: String): Appendable {
            return iterable.joinTo(builder, separator)
        }

        // defaultMask marks the arguments that fall back to joinToString's defaults
        @JvmStatic
        fun k(
            iterable: Iterable<Any?>,
            separator: String?,
            prefix: String?,
            postfix: String?,
            transform: ((Any?) -> CharSequence)?,
            defaultMask: Int
        ): String {
            // Bit 32 drops the transform so elements render through toString, and limit -1 joins
            // every element; mask 39 turns [1, 2] into "1, 2".
            return iterable.joinToString(
                if ((defaultMask and 1) != 0) ", " else separator!!,
                if ((defaultMask and 2) != 0) "" else prefix!!,
                if ((defaultMask and 4) != 0) "" else postfix!!,
                -1,
                transform = if ((defaultMask and 32) != 0) null else transform
            )
        }

        @JvmStatic
        fun l(iterable: MutableIterable<Any?>, predicate: (Any?) -> Boolean) {
            // Removes in place, through the collection's iterator, each element the predicate
            // accepts.
            iterable.removeAll(predicate)
        }

        @JvmStatic
        fun m(set: java.util.AbstractSet<Any?>, predicate: (Any?) -> Boolean) {
            set.retainAll(predicate)
        }

        @JvmStatic
        fun n(list: ArrayList<Any?>): List<Any?> {
            return list.shuffled()
        }

        @JvmStatic
        fun o(collection: Collection<Any?>): Any? {
            // Throws if the collection is empty or holds more than one element.
            return collection.single()
        }

        @JvmStatic
        fun p(list: ArrayList<Byte>): ByteArray {
            return list.toByteArray()
        }

        @JvmStatic
        fun q(set: Set<Any?>, destination: LinkedHashSet<Any?>): MutableCollection<Any?> {
            // Adds into destination and returns that same instance, so an element already present
            // there is still held once.
            return set.toCollection(destination)
        }

        @JvmStatic
        fun r(list: ArrayList<Any?>): HashSet<Any?> {
            return list.toHashSet()
        }

        @JvmStatic
        fun s(list: ArrayList<Int>): IntArray {
            return list.toIntArray()
        }

        @JvmStatic
        fun t(list: List<Long>): LongArray {
            return list.toLongArray()
        }

        @JvmStatic
        fun u(set: Set<Any?>): Set<Any?> {
            return set.toMutableSet()
        }

        @JvmStatic
        fun v(list: List<Any?>): List<List<Any?>> {
            // Cuts the list into consecutive chunks of 20 and keeps a shorter final chunk: 45
            // elements give chunks of 20, 20 and 5.
            return list.windowed(20, 20, true)
        }

        @JvmStatic
        fun w(iterable: Iterable<Any?>, other: ArrayList<Any?>): List<Pair<Any?, Any?>> {
            // Pairs elements by position and stops at the shorter input, so inputs of 3 and 5
            // elements give 3 pairs.
            return iterable.zip(other)
        }
    }
}
