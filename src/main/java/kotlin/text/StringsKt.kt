/*
 * Exposes Kotlin standard-library string helpers as static methods on a holder class that cannot
 * be instantiated. The helpers cover prefix, suffix and substring tests, slicing around
 * delimiters, trimming, padding, searching, splitting, replacing and picking a random character.
 * Each method forwards to one library call and holds no state, so they can be called in any order.
 * Upper- and lowercase letters name separate methods. Several pairs differ only in whether a
 * missing delimiter yields an empty string or the whole input, and a few methods take a
 * defaultMask whose bits swap in library defaults.
 */
@file:Suppress("MISSING_DEPENDENCY_SUPERCLASS", "MISSING_DEPENDENCY_CLASS")

package kotlin.text

import kotlin.random.Random

class StringsKt private constructor() : StringsKtParts() {
    companion object {
        @JvmStatic
        fun A(sequence: CharSequence, delimiters: Array<String>): List<String> {
            // Splits on any of the delimiter strings with no limit and keeps empty pieces, so
            // "a,,b" split on "," gives a, an empty string and b.
            return sequence.split(*delimiters)
        }

        @JvmStatic
        fun B(startIndex: Int, text: String, prefix: String): Boolean {
            // Compares from startIndex ignoring case, so text "xABc" with prefix "ab" at index 1
            // gives true.
            return text.startsWith(prefix, startIndex, true)
        }

        @JvmStatic
        fun C(text: String, prefix: String): Boolean {
            return text.startsWith(prefix, true)
        }

        @JvmStatic
        fun D(prefix: Char, text: String): Boolean {
            return text.startsWith(prefix)
        }

        @JvmStatic
        fun E(startIndex: Int, text: String, prefix: String): Boolean {
            return text.startsWith(prefix, startIndex)
        }

        @JvmStatic
        fun F(text: String, prefix: String): Boolean {
            return text.startsWith(prefix)
        }

        @JvmStatic
        fun G(text: String): String {
            // Returns the part after the first colon, or an empty string when there is none:
            // "k:v:w" gives "v:w".
            return text.substringAfter(':', "")
        }

        @JvmStatic
        fun H(delimiter: Char, text: String): String {
            // Unlike G, a missing delimiter returns the whole text.
            return text.substringAfter(delimiter)
        }

        @JvmStatic
        fun I(text: String, delimiter: String): String {
            return text.substringAfter(delimiter)
        }

        @JvmStatic
        fun J(delimiter: Char, text: String): String {
            // Returns the part after the last delimiter, or an empty string when the delimiter is
            // absent; K returns the whole text in that case.
            return text.substringAfterLast(delimiter, "")
        }

        @JvmStatic
        fun K(delimiter: Char, text: String): String {
            return text.substringAfterLast(delimiter)
        }

        @JvmStatic
        fun L(text: String): String {
            // Returns the part before the first colon, or an empty string when there is no colon.
            return text.substringBefore(':', "")
        }

        @JvmStatic
        fun M(delimiter: Char, text: String): String {
            return text.substringBefore(delimiter)
        }

        @JvmStatic
        fun N(text: String): String {
            // Cuts at the last slash: "a/b/c" gives "a/b", and text without a slash comes back
            // whole.
            return text.substringBeforeLast('/')
        }

        @JvmStatic
        fun O(text: String): String {
            // Cuts at the last dot: "x.tar.gz" gives "x.tar".
            return text.substringBeforeLast(".")
        }

        @JvmStatic
        fun P(text: String): CharSequence {
            return text.trimEnd()
        }

        @JvmStatic
        fun Q(text: String): String {
            // Strips leading whitespace plus the default "|" margin from each line and drops a
            // blank first or last line.
            return text.trimMargin()
        }

        @JvmStatic
        fun R(text: String): CharSequence {
            return text.trimStart()
        }

        @JvmStatic
        fun a(builder: StringBuilder) {
            builder.clear()
        }

        @JvmStatic
        fun b(chars: CharArray, startIndex: Int): String {
            // Builds a string from chars[startIndex until 8]; it throws if startIndex exceeds 8 or
            // the array holds fewer than 8 chars.
            return chars.concatToString(startIndex, 8)
        }

        @JvmStatic
        fun c(sequence: CharSequence, other: String): Boolean {
            return sequence.contains(other, true)
        }

        @JvmStatic
        fun d(sequence: CharSequence, char: Char): Boolean {
            return sequence.contains(char)
        }

        @JvmStatic
        fun e(sequence: CharSequence, other: String): Boolean {
            return sequence.contains(other)
        }

        @JvmStatic
        fun f(text: String): String {
            return text.drop(1)
        }

        @JvmStatic
        fun g(suffix: Char, text: String): Boolean {
            return text.endsWith(suffix)
        }

        @JvmStatic
        fun h(text: String, suffix: String): Boolean {
            return text.endsWith(suffix)
        }

        @JvmStatic
        fun i(text: String?, other: String?): Boolean {
            // Either argument may be null: two nulls count as equal, and one null against a string
            // does not.
            return text.equals(other, true)
        }

        @JvmStatic
        fun j(text: String): Int {
            // Equals length - 1, so an empty string gives -1.
            return text.lastIndex
        }

        @JvmStatic
        fun k(startIndex: Int, text: String, string: String): Int {
            // Searches from startIndex ignoring case and returns -1 when there is no match.
            return text.indexOf(string, startIndex, true)
        }

        // defaultMask bit 2 lets startIndex fall back to 0
        @JvmStatic
        fun l(sequence: CharSequence, char: Char, startIndex: Int, defaultMask: Int): Int {
            return sequence.indexOf(char, if ((defaultMask and 2) != 0) 0 else startIndex)
        }

        @JvmStatic
        fun m(text: String, string: String): Int {
            return text.indexOf(string)
        }

        // defaultMask bit 2 lets startIndex fall back to the last index
        @JvmStatic
        fun n(text: String, char: Char, startIndex: Int, defaultMask: Int): Int {
            // Searches backward from the chosen index toward 0, so with bit 2 set the whole text
            // is scanned.
            return text.lastIndexOf(char, if ((defaultMask and 2) != 0) text.lastIndex else startIndex)
        }

        @JvmStatic
        fun o(text: String): List<String> {
            // Treats \r\n, \n and \r alike as line breaks.
            return text.lines()
        }

        @JvmStatic
        fun p(text: String): String {
            // Fills with '0' on the right up to 5 characters: "12" gives "12000", and longer text
            // is returned unchanged.
            return text.padEnd(5, '0')
        }

        @JvmStatic
        fun q(length: Int, text: String): String {
            // Pads with spaces, and a negative length throws.
            return text.padEnd(length)
        }

        @JvmStatic
        fun r(length: Int, text: String): String {
            // Pads with zeros on the left: "7" with length 3 gives "007".
            return text.padStart(length, '0')
        }

        @JvmStatic
        fun s(random: Random): Char {
            // Draws one of the 30 characters of this fixed alphabet, uniformly, from the supplied
            // Random, so a seeded Random gives a repeatable sequence.
            return "23456789abcdefghjkmnpqrstvwxyz".random(random)
        }

        @JvmStatic
        fun t(text: String, thisOffset: Int, other: String, length: Int, ignoreCase: Boolean): Boolean {
            // Compares length characters of text from thisOffset with the start of other; a region
            // out of range gives false instead of throwing.
            return text.regionMatches(thisOffset, other, 0, length, ignoreCase)
        }

        @JvmStatic
        fun u(text: String, prefix: String): String {
            return text.removePrefix(prefix)
        }

        @JvmStatic
        fun v(text: String, suffix: String): String {
            return text.removeSuffix(suffix)
        }

        @JvmStatic
        fun w(n: Int, text: String): String {
            // An n of 0 gives an empty string, and a negative n throws.
            return text.repeat(n)
        }

        @JvmStatic
        fun x(text: String, oldChar: Char, newChar: Char): String {
            return text.replace(oldChar, newChar)
        }

        @JvmStatic
        fun y(text: String, oldValue: String, newValue: String): String {
            // Replaces every non-overlapping occurrence, scanning from left to right.
            return text.replace(oldValue, newValue)
        }

        // defaultMask bit 4 lets limit fall back to 0
        @JvmStatic
        fun z(sequence: CharSequence, delimiters: CharArray, limit: Int, defaultMask: Int): List<String> {
            // A limit of 0 leaves the number of pieces unbounded, so "a b,c" split on space and
            // comma gives three pieces.
            return sequence.split(*delimiters, limit = if ((defaultMask and 4) != 0) 0 else limit)
        }
    }
}
