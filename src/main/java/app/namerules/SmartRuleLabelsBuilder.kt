/*
 * Suggests cleanup rule steps by scanning the current names of the channels or groups in the
 * context. Each name is tallied for a country code, a leading token, a trailing token and whether
 * it contains a double space. The prefix and suffix tallies go to the repository's ranked helper,
 * and country codes become flag candidates. The double-space rule is stored directly under its
 * dedup key. All suggestions share one map of step and count, and the final list is sorted by
 * count and capped.
 */
package app.namerules

import com.albevo.wave_iptv.R

class SmartRuleLabelsBuilder(
    private val repository: ChannelNameRules,
    private val sourceKind: NameRuleContext,
) {
    /**
     * Sets of at most 12 names accept country codes and double spaces seen once, while larger sets
     * need at least two occurrences.
     */
    private companion object {
        private const val MIN_FREQUENCY_SMALL_DATASET = 1
        private const val MIN_FREQUENCY_LARGE_DATASET = 2
        private const val SMART_DATASET_LARGE_THRESHOLD = 12
        private const val MAX_SMART_SUGGESTIONS = 32
        /**
         * When fewer than 10 suggestions exist after the filtered country pass, every country code
         * is offered again, whatever its frequency.
         */
        private const val FLAG_FALLBACK_MIN_RESULTS = 10
    }

    suspend fun build(): List<NameRuleStep> {
        val names = when (sourceKind.targetMode) {
            RuleTarget.CHANNELS -> repository.loadRules(sourceKind).map { channel ->
                channel.customName?.takeIf(String::isNotBlank) ?: channel.name ?: ""
            }
            RuleTarget.GROUPS -> repository.loadGroupRules(sourceKind).map { group ->
                group.customName?.takeIf(String::isNotBlank) ?: group.originalName ?: ""
            }
        }
        val validNames = names.filter { it.isNotBlank() }
        if (validNames.isEmpty()) return emptyList()

        // Maps a key to a pair of a step and its count, and that count decides the final order.
        val suggestions = linkedMapOf<String, Pair<NameRuleStep, Int>>()
        val prefixCandidates = linkedMapOf<String, Int>()
        val suffixCandidates = linkedMapOf<String, Int>()
        val countryCandidates = linkedMapOf<String, Int>()
        var doubleSpaceCount = 0

        validNames.forEach { item ->
            val trimmedLeft = item.trimStart { it.isWhitespace() || it == '-' || it == '_' || it == '.' || it == ':' || it == '|' || it == '/' }
            // Detection tries a bracketed code, then a parenthesised one, then a bare run of 2 to
            // 3 letters.
            val country = ChannelNameRules.parseCountryPrefix(trimmedLeft, '[', ']')
                ?: ChannelNameRules.parseCountryPrefix(trimmedLeft, '(', ')')
                ?: trimmedLeft.takeWhile(Char::isLetter).takeIf { it.length in 2..3 }?.let { token ->
                    // A bare country code must be followed by a separator or end the name
                    ChannelNameRules.normalizeCountryCode(token)?.takeIf {
                        // The letter run stops at the first non-letter, so "TF1" gives the token
                        // "TF" followed by '1', which is rejected. "FR News" is accepted because a
                        // space follows the code.
                        token.length >= trimmedLeft.length || trimmedLeft[token.length].let { next ->
                            next.isWhitespace() || next == '-' || next == '_' || next == '.' || next == ':' || next == '|' || next == '/'
                        }
                    }
                }
            country?.let { value ->
                countryCandidates[value] = (countryCandidates[value] ?: 0) + 1
            }

            val trimmedStart = item.trim()
            val leadingToken = when {
                trimmedStart.isEmpty() -> null
                // The closing bracket must sit past index 1, so something must lie between the
                // brackets: "[UK] BBC" gives "UK". "[]x" falls through to the else branch and
                // yields null.
                trimmedStart.startsWith("[") && trimmedStart.indexOf(']') > 1 -> trimmedStart.substring(1, trimmedStart.indexOf(']')).uppercase()
                trimmedStart.startsWith("(") && trimmedStart.indexOf(')') > 1 -> trimmedStart.substring(1, trimmedStart.indexOf(')')).uppercase()
                else -> trimmedStart.takeWhile(Char::isLetterOrDigit).takeIf(String::isNotEmpty)?.uppercase()
            }
            leadingToken?.takeIf { ChannelNameRules.isRuleToken(it) }?.let { token ->
                prefixCandidates[token] = (prefixCandidates[token] ?: 0) + 1
            }

            val trimmedEnd = item.trimEnd()
            val trailingToken = when {
                trimmedEnd.isEmpty() -> null
                // The opening bracket must exist and come before the last character: "BBC (HD)"
                // gives "HD".
                trimmedEnd.endsWith("]") && trimmedEnd.lastIndexOf('[') in 0 until trimmedEnd.length - 1 ->
                    trimmedEnd.substring(trimmedEnd.lastIndexOf('[') + 1, trimmedEnd.length - 1).uppercase()
                trimmedEnd.endsWith(")") && trimmedEnd.lastIndexOf('(') in 0 until trimmedEnd.length - 1 ->
                    trimmedEnd.substring(trimmedEnd.lastIndexOf('(') + 1, trimmedEnd.length - 1).uppercase()
                else -> trimmedEnd.takeLastWhile(Char::isLetterOrDigit).takeIf(String::isNotEmpty)?.uppercase()
            }
            trailingToken?.takeIf { ChannelNameRules.isRuleToken(it) }?.let { token ->
                suffixCandidates[token] = (suffixCandidates[token] ?: 0) + 1
            }

            // Each name counts once, however many double spaces it contains.
            if (item.contains("  ")) doubleSpaceCount++
        }

        repository.addRankedCandidates(suggestions, prefixCandidates, validNames.size, RuleType.REMOVE_PREFIX, R.string.name_rules_smart_remove_prefix_format, true)
        repository.addRankedCandidates(suggestions, suffixCandidates, validNames.size, RuleType.REMOVE_SUFFIX, R.string.name_rules_smart_remove_suffix_format, false)

        val minCountryFrequency = if (validNames.size <= SMART_DATASET_LARGE_THRESHOLD) {
            MIN_FREQUENCY_SMALL_DATASET
        } else {
            MIN_FREQUENCY_LARGE_DATASET
        }

        // Ties are broken by the longer code first and then alphabetical order, so the order is
        // the same on every run.
        countryCandidates.entries
            .filter { it.value >= minCountryFrequency }
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenByDescending { it.key.length }.thenBy { it.key })
            .forEach { (code, count) -> repository.addFlagCandidate(suggestions, code, count) }

        if (suggestions.size < FLAG_FALLBACK_MIN_RESULTS) {
            countryCandidates.entries
                .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenByDescending { it.key.length }.thenBy { it.key })
                .forEach { (code, count) -> repository.addFlagCandidate(suggestions, code, count) }
        }

        val minDoubleSpace = if (validNames.size <= SMART_DATASET_LARGE_THRESHOLD) {
            MIN_FREQUENCY_SMALL_DATASET
        } else {
            MIN_FREQUENCY_LARGE_DATASET
        }
        if (doubleSpaceCount >= minDoubleSpace) {
            // The label is filled with the search text, the replacement and the number of names
            // affected.
            val label = repository.context.getString(R.string.name_rules_smart_replace_format, "  ", " ", doubleSpaceCount)
            val candidate = NameRuleStep(
                type = RuleType.REPLACE_TEXT,
                value = "  ",
                replacementValue = " ",
                displayLabel = label,
            )
            // The count is stored as the rank, so a double space found in 5 names sorts among
            // candidates with count 5.
            suggestions[ChannelNameRules.buildDedupKey(candidate)] = candidate to doubleSpaceCount
        }

        // Candidates are ordered by count, highest first, with ties ordered by label, and only the
        // first 32 are returned.
        return suggestions.values
            .sortedWith(compareByDescending<Pair<NameRuleStep, Int>> { it.second }.thenBy { it.first.displayLabel })
            .map { it.first }
            .take(MAX_SMART_SUGGESTIONS)
    }
}
