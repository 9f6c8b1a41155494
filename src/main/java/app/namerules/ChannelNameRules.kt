/*
 * Loads the channels or groups a NameRuleContext targets and turns counted name tokens into ranked
 * rule suggestions. Suggestions go into a caller-owned LinkedHashMap keyed by type, value and
 * replacement, so a repeated suggestion replaces the earlier one but keeps its first position. The
 * companion holds the ISO country tables and the token filters.
 */
package app.namerules

import android.content.Context
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Moteur principal du processeur de noms.
 * Il charge les lignes ciblées selon la portée et construit les suggestions de règles.
 */
class ChannelNameRules(
    internal val context: Context,
    internal val database: AppDatabase,
) {
    init {
        context.getSharedPreferences("name_rules_presets", Context.MODE_PRIVATE)
    }

    /**
     * Suggests turning a country prefix into its flag emoji, with a label that shows the raw
     * country, the flag and the score.
     */
    internal fun addFlagCandidate(
        output: LinkedHashMap<String, Pair<NameRuleStep, Int>>,
        country: String,
        score: Int,
    ) {
        val normalizedCountry = normalizeCountryCode(country)
        // Each letter maps to a Unicode regional indicator: F gives 0x1F1E6+5 = 0x1F1EB and R
        // gives 0x1F1E6+17 = 0x1F1F7, which together render the FR flag. FRA is first reduced to
        // FR, and any other text is shown as it is.
        val flag =
            if (normalizedCountry != null && normalizedCountry.length == 2) {
                val first = Character.codePointAt(normalizedCountry, 0) - 'A'.code + 0x1F1E6
                val second = Character.codePointAt(normalizedCountry, 1) - 'A'.code + 0x1F1E6
                String(Character.toChars(first)) + String(Character.toChars(second))
            } else {
                country
            }
        val step = NameRuleStep(
            type = RuleType.COUNTRY_PREFIX_TO_FLAG,
            value = country,
            displayLabel = context.getString(
                R.string.name_rules_smart_country_flag_format,
                country,
                flag,
                score,
            ),
        )
        // The value keeps the country as given, so FR and FRA produce separate keys.
        output[buildDedupKey(step)] = step to score
    }

    private fun addCandidate(
        output: LinkedHashMap<String, Pair<NameRuleStep, Int>>,
        type: RuleType,
        labelRes: Int,
        value: String,
        score: Int,
    ) {
        val step = NameRuleStep(
            type = type,
            value = value,
            displayLabel = context.getString(labelRes, value, score),
        )
        val key = buildDedupKey(step)
        output[key] = step to score
    }

    /**
     * Adds suggestions in two passes, highest count first, then alphabetical. The strict pass
     * needs minimumCount occurrences and recognized metadata. The relaxed pass also admits single
     * occurrences and tokens seen at least 3 times. With 20 rows, SPORTS counted 3 times fails the
     * strict pass but is added by the relaxed one.
     */
    internal fun addRankedCandidates(
        output: LinkedHashMap<String, Pair<NameRuleStep, Int>>,
        tokenCounts: LinkedHashMap<String, Int>,
        totalRows: Int,
        type: RuleType,
        labelRes: Int,
        excludeCountries: Boolean,
    ) {
        // Sur un petit échantillon, une seule occurrence suffit.
        val minimumCount = if (totalRows <= 12) 1 else 2
        // With excludeCountries, both passes drop tokens that read as country codes, including
        // tags such as FR or DE.
        tokenCounts.entries
            .filter { (token, count) ->
                count >= minimumCount &&
                    isCandidateWorthy(count, token, true) &&
                    (!excludeCountries || normalizeCountryCode(token) == null)
            }
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .forEach { (token, count) -> addCandidate(output, type, labelRes, token, count) }
        // The size includes entries already in output before this call.
        if (output.size >= 10) return
        // Pas assez de suggestions : on relâche les critères.
        tokenCounts.entries
            .filter { (token, count) ->
                count >= 1 &&
                    isCandidateWorthy(count, token, false) &&
                    (!excludeCountries || normalizeCountryCode(token) == null)
            }
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .forEach { (token, count) -> addCandidate(output, type, labelRes, token, count) }
    }

    /**
     * Charge les éléments cibles basiques selon le champ de portée courant (NameRuleContext).
     */
    fun loadRules(context: NameRuleContext): List<ChaineTVEntity> =
        when (context.scopeKind) {
            PlaylistScope.CHANNEL_CURRENT_GROUP -> {
                // Sentinel ids are checked before any lookup: -1 yields nothing and -999 lists the
                // favorites for the playlist.
                when (context.groupId) {
                    -1L -> emptyList()
                    -999L -> database.chaineFavoriteDao().listFavoriteChannels(
                        context.userId,
                        context.playlistId,
                    )
                    else -> {
                        val group = database.groupDao().findById(context.groupId)
                        when {
                            group == null -> emptyList()
                            // Only LIVE entries of the current playlist are kept. Each contentId
                            // is looked up as a channel number, and entries without a matching
                            // channel are dropped.
                            group.isCustom -> database.customGroupEntryDao().listForGroup(context.groupId)
                                .filter { it.contentType == "LIVE" && it.playlistId == context.playlistId }
                                .mapNotNull {
                                    database.chaineTVDao().findByNumberAndIds(it.contentId.toInt(), context.userId, context.playlistId)
                                }
                            else -> database.chaineTVDao().getChannelsByGroupId(
                                context.userId,
                                context.playlistId,
                                context.groupId,
                            )
                        }
                    }
                }
            }
            // Without a playlist (-1), nothing is loaded.
            PlaylistScope.CHANNEL_CURRENT_PLAYLIST -> {
                if (context.playlistId == -1L) {
                    emptyList()
                } else {
                    database.chaineTVDao().listByPair(
                        context.userId,
                        context.playlistId,
                    ).filterIsInstance<ChaineTVEntity>()
                }
            }
            // All channels are read, then filtered by user in memory. Group scopes fall to else
            // and give an empty list.
            PlaylistScope.CHANNEL_ALL_PLAYLISTS -> database.chaineTVDao().listAll().filterIsInstance<ChaineTVEntity>()
                .filter { it.userId == context.userId }
            else -> emptyList()
        }

    /** The preview candidates of the scope: each row's current name and the name [preset] gives it. */
    suspend fun loadRules(context: NameRuleContext, preset: NameRulePreset): List<NamePreviewCandidate> =
        withContext(Dispatchers.IO) { RuleItemsMapper(context, this@ChannelNameRules, preset).map() }

    /**
     * Returns groups of the selected content type, for one playlist or across all. Channel scopes
     * give an empty list.
     */
    fun loadGroupRules(context: NameRuleContext): List<GroupEntity> =
        when (context.scopeKind) {
            PlaylistScope.GROUP_CURRENT_PLAYLIST -> database.groupDao().listByUserAndType(
                context.userId,
                context.playlistId,
                context.selectedContentType.code,
            )
            PlaylistScope.GROUP_ALL_PLAYLISTS -> database.groupDao().listByUserType(
                context.userId,
                context.selectedContentType.code,
            )
            else -> emptyList()
        }

    companion object {
        private val countryCodes = Locale.getISOCountries()
            .map { it.uppercase(Locale.ROOT) }
            .toSet()

        /**
         * Maps three-letter codes to two-letter ones, such as FRA to FR. Regions whose
         * three-letter lookup throws or is blank are left out.
         */
        private val countryByIso3 = buildMap {
            Locale.getISOCountries().forEach { regionCode ->
                val upperCode = regionCode.uppercase(Locale.ROOT)
                val iso3 = runCatching {
                    Locale("", upperCode).isO3Country.uppercase(Locale.ROOT)
                }.getOrNull()
                if (!iso3.isNullOrBlank()) {
                    put(iso3, upperCode)
                }
            }
        }

        /**
         * Returns the country code read after the first character only when flag follows it. The
         * separator only has to appear somewhere in the text. With '|' for both, '|FR| TF1' and
         * '|FRA|' give FR, but '|FRANCE|' gives null: the scan stops after three letters, and N is
         * not flag.
         */
        internal fun parseCountryPrefix(trimmed: String, separator: Char, flag: Char): String? {
            if (!trimmed.contains(separator)) return null

            var index = 1
            while (index < trimmed.length && trimmed[index].isWhitespace()) {
                index++
            }
            val start = index
            while (index < trimmed.length && trimmed[index].isLetter() && index - start < 3) {
                index++
            }
            val token = trimmed.substring(start, index)
            val normalizedCountry = normalizeCountryCode(token) ?: return null
            while (index < trimmed.length && trimmed[index].isWhitespace()) {
                index++
            }
            return normalizedCountry.takeIf { index < trimmed.length && trimmed[index] == flag }
        }

        /**
         * Two-letter input must be in the ISO set, and three-letter input is mapped to two
         * letters. For example, 'fra' gives FR, and any other length gives null.
         */
        internal fun normalizeCountryCode(token: String): String? {
            val normalized = token.trim().uppercase(Locale.ROOT)
            return when (normalized.length) {
                2 -> normalized.takeIf { it in countryCodes }
                3 -> countryByIso3[normalized]
                else -> null
            }
        }

        /**
         * These tags are matched case-sensitively.
         */
        private val qualityTags = setOf(
            "SD", "HD", "FHD", "UHD", "4K",
            "HEVC", "H264", "H265", "HDR", "VIP",
            "VF", "VO", "VOSTFR",
            "FR", "EN", "DE", "ES", "IT", "PT", "NL", "PL", "TR", "AR", "EL", "MULTI",
            "1080P", "720P",
        )
        private val qualityAndFrameRateTags = qualityTags + setOf("50FPS", "60FPS")

        /**
         * A token needs 2 to 12 letters or digits and at least one letter. It must also be a tag
         * or country code, contain a digit, or have at most 8 characters. For example, 1080 fails,
         * DOCUMENTAIRE fails and H264 passes.
         */
        internal fun isRuleToken(token: String): Boolean {
            if (token.isBlank()) return false
            if (token.length !in 2..12) return false
            if (token.any { !it.isLetterOrDigit() }) return false
            if (token.any { it.isLetter() }) {
                if (token in qualityTags || token in qualityAndFrameRateTags) {
                    return true
                }
                return normalizeCountryCode(token) != null || token.any { it.isDigit() } || token.length <= 8
            }
            return false
        }

        /**
         * Recognized metadata means a tag, a digit or at most four characters. Without a strong
         * signal, a score of 3 or more also qualifies.
         */
        private fun isCandidateWorthy(
            score: Int,
            token: String,
            hasStrongSignal: Boolean,
        ): Boolean {
            if (!isRuleToken(token)) return false
            val hasRecognizedMetadata = token in qualityTags ||
                token in qualityAndFrameRateTags ||
                token.any(Char::isDigit) ||
                token.length <= 4
            return if (hasStrongSignal) hasRecognizedMetadata else hasRecognizedMetadata || score >= 3
        }

        /**
         * Two steps collide only when type, value and replacementValue all match.
         */
        internal fun buildDedupKey(step: NameRuleStep): String =
            listOf(step.type.name, step.value, step.replacementValue).joinToString("|")
    }
}
