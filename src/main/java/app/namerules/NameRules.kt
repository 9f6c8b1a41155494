/*
 * Turns a source name into a display name by running a preset's steps in order, each step taking
 * the previous step's output. applyStep chooses by step type: add or strip prefixes and suffixes,
 * replace text, change case, turn a leading country code into a flag, or run child steps. Removal
 * steps repeat until no listed entry matches, so stacked tags are all stripped. Country codes are
 * checked against the JVM's ISO country lists, built once when the object is first used.
 */
package app.namerules

import java.util.Locale

object NameRules {
    /**
     * Upper-cased alpha-2 codes, so lookups can compare against upper-cased input.
     */
    val isoCountryCodes: Set<String> = Locale.getISOCountries()
        .map { it.uppercase(Locale.ROOT) }
        .toSet()
    private val iso3ToIso2: Map<String, String> = Locale.getISOCountries()
        .mapNotNull { code2 ->
            val code2Upper = code2.uppercase(Locale.ROOT)
            // A country whose alpha-3 lookup throws or comes back blank is left out, so that
            // alpha-3 code later normalizes to null.
            val code3 = runCatching { Locale("", code2Upper).isO3Country.uppercase(Locale.ROOT) }.getOrNull()
            if (code3.isNullOrBlank()) null else code3 to code2Upper
        }
        .toMap()

    /**
     * ignoreCaseForRemoval is passed to every step, so it also governs text replacement and the
     * contains test, not only removal.
     */
    fun applyPreset(
        baseName: String,
        preset: NameRulePreset
    ): String {
        var result = baseName
        preset.steps.forEach { step ->
            result = applyStep(
                baseName = result,
                rule = step,
                ignoreCase = preset.ignoreCaseForRemoval
            )
        }
        // Collapsing runs once after all steps, so the steps themselves can still see doubled
        // spaces left behind by removals.
        return if (preset.trimWhitespace) collapseWhitespace(result) else result
    }

    /**
     * Returns the input unchanged when a step has nothing to do; child steps recurse through this
     * method with the same ignoreCase.
     */
    private fun applyStep(
        baseName: String,
        rule: NameRuleStep,
        ignoreCase: Boolean
    ): String {
        var result = baseName
        val value = rule.value
        when (rule.type) {
            RuleType.ADD_PREFIX -> {
                if (value.isNotEmpty()) {
                    result = value + result
                }
            }
            RuleType.ADD_SUFFIX -> {
                if (value.isNotEmpty()) {
                    result = result + value
                }
            }
            RuleType.REMOVE_PREFIX_LIST, RuleType.REMOVE_PREFIX -> {
                val prefixes = splitCommaList(value)
                if (prefixes.isNotEmpty()) {
                    var changed = true
                    // Each pass strips at most one entry and then restarts from the longest entry.
                    // The loop ends after a pass that changes nothing, and it always ends because
                    // every change shortens the name. Example: 'UK | UK News' with 'UK' becomes
                    // 'UK News', then 'News'.
                    while (changed) {
                        changed = false
                        for (prefix in prefixes) {
                            val updated = if (prefix.isEmpty()) {
                                result
                            } else if (isAlphanumeric(prefix)) {
                                // A plain word matches only when a separator or the end of the
                                // name follows it, so 'UK' does not cut 'UKRAINE'. Its [ ] and ( )
                                // wrapped forms match with no such boundary.
                                val stripped = bracketVariants(prefix).firstNotNullOfOrNull { variant ->
                                    if (result.length >= variant.length &&
                                        result.startsWith(variant, ignoreCase = ignoreCase) &&
                                        (variant.startsWith("[") ||
                                            variant.startsWith("(") ||
                                            result.length == variant.length ||
                                            isSeparator(result[variant.length]))
                                    ) {
                                        result.substring(variant.length)
                                    } else {
                                        null
                                    }
                                }
                                // Separators left after the removed tag go with it; if no form
                                // matched, the name is kept.
                                stripped?.trimLeadingSeparators() ?: result
                            } else {
                                // Entries containing spaces or punctuation match literally, with
                                // no boundary check and no trimming of separators.
                                if (result.length >= prefix.length &&
                                    result.startsWith(prefix, ignoreCase = ignoreCase)
                                ) {
                                    result.substring(prefix.length)
                                } else {
                                    result
                                }
                            }
                            if (updated != result) {
                                result = updated
                                changed = true
                                break
                            }
                        }
                    }
                }
            }
            // Mirrors prefix removal from the end: a plain word must start the name or follow a
            // separator.
            RuleType.REMOVE_SUFFIX_LIST, RuleType.REMOVE_SUFFIX -> {
                val suffixes = splitCommaList(value)
                if (suffixes.isNotEmpty()) {
                    var changed = true
                    while (changed) {
                        changed = false
                        for (suffix in suffixes) {
                            val updated = if (suffix.isEmpty()) {
                                result
                            } else if (isAlphanumeric(suffix)) {
                                val stripped = bracketVariants(suffix).firstNotNullOfOrNull { variant ->
                                    if (result.length >= variant.length &&
                                        result.regionMatches(
                                            result.length - variant.length,
                                            variant,
                                            0,
                                            variant.length,
                                            ignoreCase = ignoreCase
                                        ) &&
                                        (variant.startsWith("[") ||
                                            variant.startsWith("(") ||
                                            result.length == variant.length ||
                                            isSeparator(result[result.length - variant.length - 1]))
                                    ) {
                                        val base = result.substring(0, result.length - variant.length)
                                        // Example: 'News - HD' with 'HD' leaves 'News - ', and
                                        // this loop cuts it back to 'News'.
                                        var end = base.length
                                        while (end > 0 && isSeparator(base[end - 1])) {
                                            end--
                                        }
                                        base.substring(0, end)
                                    } else {
                                        null
                                    }
                                }
                                stripped ?: result
                            } else {
                                if (result.length >= suffix.length &&
                                    result.regionMatches(
                                        result.length - suffix.length,
                                        suffix,
                                        0,
                                        suffix.length,
                                        ignoreCase = ignoreCase
                                    )
                                ) {
                                    // As with prefixes, a literal entry leaves any separators
                                    // before it in place.
                                    result.substring(0, result.length - suffix.length)
                                } else {
                                    result
                                }
                            }
                            if (updated != result) {
                                result = updated
                                changed = true
                                break
                            }
                        }
                    }
                }
            }
            RuleType.REPLACE_ALL, RuleType.REPLACE_TEXT -> {
                if (value.isNotEmpty()) {
                    val replacement = rule.replacementValue
                    result = if (!ignoreCase) {
                        result.replace(value, replacement)
                    } else {
                        val sb = StringBuilder(result.length)
                        var index = 0
                        // Matches are found left to right and the scan resumes after each one, so
                        // replaced text is never searched again. 'aAa' with 'a' replaced by 'b'
                        // gives 'bbb'.
                        while (index < result.length) {
                            val foundAt = result.indexOf(value, index, ignoreCase = true)
                            if (foundAt == -1) {
                                sb.append(result.substring(index))
                                break
                            }
                            sb.append(result, index, foundAt)
                            sb.append(replacement)
                            index = foundAt + value.length
                        }
                        sb.toString()
                    }
                }
            }
            RuleType.TO_UPPER_CASE -> {
                // Locale.ROOT keeps case mapping the same whatever the device locale is.
                result = result.uppercase(Locale.ROOT)
            }
            RuleType.TO_LOWER_CASE -> {
                result = result.lowercase(Locale.ROOT)
            }
            RuleType.UPPER_FIRST_CHARS -> {
                if (result.isNotEmpty()) {
                    val sb = StringBuilder(result.length)
                    // A letter is title-cased at the start of the name or after whitespace, '-',
                    // '_', '/' or '.', and lowered everywhere else. 'BBC one/HD' becomes 'Bbc
                    // One/Hd'. A digit clears the flag, so '4k' stays '4k'.
                    var newWord = true
                    for (c in result) {
                        if (c.isLetter() && newWord) {
                            sb.append(c.titlecaseChar())
                            newWord = false
                        } else if (c.isLetter()) {
                            sb.append(c.lowercaseChar())
                            newWord = false
                        } else {
                            sb.append(c)
                            newWord = c.isWhitespace() || c == '-' || c == '_' || c == '/' || c == '.'
                        }
                    }
                    result = sb.toString()
                }
            }
            RuleType.MOVE_COUNTRY_CODE_FRONT, RuleType.COUNTRY_PREFIX_TO_FLAG -> {
                // A blank value allows any known code. Listed entries may be alpha-2 or alpha-3
                // and are reduced to alpha-2, so they compare with the detected code; unknown
                // entries are dropped.
                val allowed = if (value.isBlank()) {
                    emptySet()
                } else {
                    value.split(',')
                        .mapNotNull { normalizeCountryCode(it) }
                        .toSet()
                }
                // Both types take this same path: only a code at the start of the name is found,
                // and it is replaced by its flag. For example, 'GBR: BBC One' gives code GB and
                // remainder 'BBC One', and the result is the GB flag, a space, then 'BBC One'.
                val detected = parseCountryPrefixRegex(result)
                if (detected != null) {
                    val allowedAll = allowed.isEmpty()
                    val codeAllowed = allowedAll || allowed.contains(detected.code)
                    if (codeAllowed) {
                        val code = detected.code
                        if (isoCountryCodes.contains(code)) {
                            val out = StringBuilder()
                            var label = code
                            val normalized = normalizeCountryCode(code)
                            if (normalized != null && normalized.length == 2) {
                                // Shift 'A'..'Z' onto the regional indicator symbols to form a flag emoji
                                val first = Character.codePointAt(normalized, 0) + 127397
                                val second = Character.codePointAt(normalized, 1) + 127397
                                label = String(Character.toChars(first)) + String(Character.toChars(second))
                            }
                            out.append(label)
                            // With no remainder the result is only the flag, with no trailing
                            // space.
                            if (detected.remainder.isNotEmpty()) {
                                out.append(' ').append(detected.remainder)
                            }
                            result = out.toString()
                        }
                    }
                }
            }
            RuleType.APPLY_RULES_IF_CONTAINS, RuleType.SMART_CLEANUP, RuleType.SMART_BRACKETS -> {
                // APPLY_RULES_IF_CONTAINS runs its child steps only when the name contains value;
                // an empty value is contained in every name. The two smart grouping types run
                // their child steps every time.
                if (rule.type != RuleType.APPLY_RULES_IF_CONTAINS || result.contains(value, ignoreCase = ignoreCase)) rule.nestedRules.forEach { nestedRule ->
                    result = applyStep(
                        baseName = result,
                        rule = nestedRule,
                        ignoreCase = ignoreCase
                    )
                }
            }
            // These smart kinds carry no value and leave the name as it is.
            RuleType.SMART_INSTALLERS, RuleType.SMART_DEINSTALLERS, RuleType.SMART_APK_IGNORE, RuleType.SMART_APK_REQUIRED -> Unit
        }
        return result
    }

    /**
     * Skips leading separators, then tries a code in [ ] or ( ), and after that a bare run of two
     * or three letters that must end the string or be followed by a separator. Returns the alpha-2
     * code and the rest of the name with leading separators dropped, or null.
     */
    private fun parseCountryPrefixRegex(value: String): CountryPrefixMatch? {
        val trimmed = value
        val first = trimmed.dropWhile { isSeparator(it) }
        parseBracketedCode(first, '[', ']')?.let { return it }
        parseBracketedCode(first, '(', ')')?.let { return it }
        var idx = 0
        // A longer word gives only its first three letters; if they form a known code, the
        // separator check below still rejects it because a letter follows.
        while (idx < first.length && first[idx].isLetter() && idx < 3) {
            idx += 1
        }
        // A single letter, or a name that starts with a digit or symbol, yields no code.
        if (idx !in 2..3) return null
        val code = normalizeCountryCode(first.substring(0, idx)) ?: return null
        if (idx < first.length && !isSeparator(first[idx])) {
            return null
        }
        val remainder = first.substring(idx).trimLeadingSeparators()
        return CountryPrefixMatch(code = code, remainder = remainder)
    }

    /**
     * Spaces inside the brackets are allowed, and no separator is needed after the closing
     * bracket: '[ fr ]News' gives FR with remainder 'News'. More than three letters fail, because
     * the fourth letter is not the closing bracket.
     */
    private fun parseBracketedCode(value: String, open: Char, close: Char): CountryPrefixMatch? {
        if (!value.startsWith(open)) return null
        var idx = 1
        while (idx < value.length && value[idx].isWhitespace()) {
            idx += 1
        }
        val codeStart = idx
        while (idx < value.length && value[idx].isLetter() && idx - codeStart < 3) {
            idx += 1
        }
        val code = normalizeCountryCode(value.substring(codeStart, idx)) ?: return null
        while (idx < value.length && value[idx].isWhitespace()) {
            idx += 1
        }
        if (idx >= value.length || value[idx] != close) return null
        val remainder = value.substring(idx + 1).trimLeadingSeparators()
        return CountryPrefixMatch(code = code, remainder = remainder)
    }

    /**
     * Sets word boundaries for removal, the characters trimmed around removed tags, and where a
     * country code ends. Brackets do not count as separators.
     */
    private fun isSeparator(c: Char): Boolean {
        return c.isWhitespace() || when (c) {
            '-', '_', '.', ':', '|', '/' -> true
            else -> false
        }
    }

    /**
     * Chooses between the bracket-aware word match and the literal match. Any space or punctuation
     * in an entry selects the literal one.
     */
    private fun isAlphanumeric(value: String): Boolean {
        return value.isNotEmpty() && value.all { it.isLetterOrDigit() }
    }

    private fun bracketVariants(value: String): List<String> {
        val candidates = listOf(
            value,
            "[${value}]",
            "(${value})"
        )
        // The sort is stable, so the two wrapped forms, which have equal length, are tried before
        // the bare word, in [ ] then ( ) order.
        return candidates.distinct().sortedByDescending { it.length }
    }

    // Accepts ISO alpha-2 or alpha-3 codes and returns the alpha-2 form, or null if unknown
    private fun normalizeCountryCode(value: String): String? {
        // Input is trimmed and upper-cased first, so ' gbr ' and 'gb' both give GB.
        val code = value.trim().uppercase(Locale.ROOT)
        return when (code.length) {
            2 -> if (isoCountryCodes.contains(code)) code else null
            3 -> iso3ToIso2[code]
            else -> null
        }
    }

    fun collapseWhitespace(value: String): String {
        if (value.isEmpty()) return value
        val sb = StringBuilder(value.length)
        var inWhitespace = false
        for (c in value) {
            if (c.isWhitespace()) {
                // Nothing is appended while the builder is empty, so leading whitespace
                // disappears. Any run of whitespace, including tabs and newlines, becomes one
                // space.
                if (!inWhitespace && sb.isNotEmpty()) {
                    sb.append(' ')
                }
                inWhitespace = true
            } else {
                sb.append(c)
                inWhitespace = false
            }
        }
        // A trailing run still leaves one space, which trim removes: '  A \t B  ' becomes 'A B'.
        return sb.toString().trim()
    }

    private fun splitCommaList(value: String): List<String> {
        if (value.isEmpty()) return emptyList()
        // Without a comma, the value is used whole and untrimmed, so ' HD' matches only with its
        // leading space. With commas, entries are trimmed and blank ones are dropped, so an entry
        // can never contain a comma.
        val items = if (value.contains(',')) {
            value.split(',')
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        } else {
            listOf(value)
        }
        // Duplicates are removed and the longest entries come first, so 'UK,UKTV' tries 'UKTV'
        // before 'UK' can strip part of it.
        return items.distinct().sortedByDescending { it.length }
    }

    private fun String.trimLeadingSeparators(): String {
        return dropWhile { isSeparator(it) }
    }

}
