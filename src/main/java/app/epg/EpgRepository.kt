/*
 * Builds the program guide for one channel as EPGEntity rows, reusing EpgCache when possible. Two
 * cache layers are consulted: the schedule map keyed by date range, group and offset, and a
 * per-request entity list keyed by a composite string. When the schedule map lacks a channel,
 * fetchMissingEpg runs ChannelListSaver on the IO dispatcher for the missing channels and reads
 * the cache again. Schedules are then sorted and mapped to entities, with times formatted in UTC.
 * parseEpgTimestamp reads those strings back into epoch milliseconds.
 */
package app.epg

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList

internal object EpgRepository {
        // Output times are written in a fixed zone; parsing keeps the offset found in the text.
        val formatter: org.threeten.bp.format.DateTimeFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(org.threeten.bp.ZoneOffset.UTC)
        val parseFormatter: org.threeten.bp.format.DateTimeFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")

        suspend fun loadEpgForChannel(
            context: Context,
            dateStart: Long,
            dateEnd: Long,
            channel: ChaineTVEntity,
            group: org.threeten.bp.LocalDate,
            playlistId: Int
        ): List<EPGEntity> {
            // Falls back to offset 0 if the lookup throws; the offset is part of both cache keys,
            // so changing it misses the cache.
            val offset = try {
                com.albevo.wave_iptv.utils.UserTimeZoneManager.getProgramOffsetMinutes(context)
            } catch (e: Exception) {
                0
            }
            val normalizedGroup = EpgCache.DATE_FORMATTER.format(group)
            val key = channelKey(channel)
            // Every input that affects the result goes into this key, so a change in any of them
            // starts a fresh load.
            val cacheKey = "channel_epg|$dateStart|$dateEnd|$normalizedGroup|$offset|$playlistId|$key"
            val cached = EpgCache.getCachedEpg(dateStart, dateEnd, group, offset)
            // Both layers must hit: the schedule map must hold this channel, and an entity list
            // must be stored under cacheKey; otherwise the data is fetched and mapped again.
            if (cached != null && hasEpgForChannel(cached, channel)) {
                val data = EpgCache.cachedData(cacheKey)
                if (data != null) {
                    // Hands out copies so callers that change entities do not alter the cached
                    // list.
                    return copyEpgEntities(data)
                }
            }
            val filled = fetchMissingEpg(context, dateStart, dateEnd, listOf(channel), group, playlistId)
            // Looks up by the position key first, then by tvgId if it is non-blank, else yields no
            // programs.
            val programs = filled[key]
                ?: channel.tvgId?.takeIf { it.isNotBlank() }?.let { filled[it] }
                ?: emptyList()
            // Orders programs by ascending start time before mapping.
            val mapped = programs.sortedWith(compareBy<ProgramGuideSchedule> { it.startsAtMillis }).map { epg ->
                EPGEntity().apply {
                    rowId = epg.programId
                    this.dbId = dateStart
                    // A null or blank tvgId trims to empty, so the position key, for example
                    // "3_42", is used instead.
                    channelKey = channel.tvgId?.trim().orEmpty().ifEmpty { key }
                    // program must be null or a SimpleProgram; null leaves description and image
                    // empty and the title falls back to "".
                    val simple = epg.program as SimpleProgram?
                    title = epg.displayTitle ?: simple?.channelName ?: ""
                    description = simple?.description ?: ""
                    imageUrl = simple?.iconUrl ?: ""
                    val original = epg.originalTimes
                    // Provider UTC times take precedence over the original schedule times when
                    // present.
                    val start = epg.providerStartUtcMillis ?: original.startsAtMillis
                    val end = epg.providerEndUtcMillis ?: original.endsAtMillis
                    startTime = formatter.format(org.threeten.bp.Instant.ofEpochMilli(start))
                    stopTime = formatter.format(org.threeten.bp.Instant.ofEpochMilli(end))
                    // reminderSet carries the gap flag of the schedule entry.
                    reminderSet = epg.isGap
                }
            }
            // The cache gets a copy and the caller gets the mapped list, so neither shares objects
            // with the other.
            val copied = copyEpgEntities(mapped)
            EpgCache.storeResult(cacheKey, copied)
            return mapped
        }

        /**
         * Position and channel ID joined by an underscore, e.g. position 3 and ID 42 give "3_42".
         */
        fun channelKey(channel: ChaineTVEntity): String =
            "${channel.position}_${channel.channelId}"

        /**
         * Builds a new EPGEntity for each item with the listed fields copied over.
         */
        fun copyEpgEntities(items: List<EPGEntity>): List<EPGEntity> = items.map { item ->
            EPGEntity().apply {
                rowId = item.rowId
                dbId = item.dbId
                serverId = item.serverId
                channelKey = item.channelKey
                channelName = item.channelName
                title = item.title
                description = item.description
                imageUrl = item.imageUrl
                startTime = item.startTime
                stopTime = item.stopTime
                reminderSet = item.reminderSet
                channelNumber = item.channelNumber
                progressPercent = item.progressPercent
            }
        }

        /**
         * A channel counts as cached under either its position key or its non-blank tvgId.
         */
        fun hasEpgForChannel(cached: Map<String, List<ProgramGuideSchedule>>, channel: ChaineTVEntity): Boolean {
            val key = channelKey(channel)
            if (cached.containsKey(key)) return true
            val tvgId = channel.tvgId
            return !tvgId.isNullOrBlank() && cached.containsKey(tvgId)
        }

        /**
         * Null, blank or unparsable input yields 0L rather than throwing.
         */
        fun parseEpgTimestamp(value: String?): Long = value
            ?.takeIf { it.isNotBlank() }
            ?.let { raw ->
                try {
                    val parsed = parseFormatter.parse(raw.trim(), org.threeten.bp.OffsetDateTime.FROM) as org.threeten.bp.OffsetDateTime
                    // The offset read from the text is applied, so the result is an absolute
                    // instant in epoch milliseconds.
                    parsed.toLocalDateTime().toInstant(parsed.offset).toEpochMilli()
                } catch (e: Exception) {
                    0L
                }
            }
            ?: 0L

        suspend fun fetchMissingEpg(
            context: Context,
            dateStart: Long,
            dateEnd: Long,
            channels: List<ChaineTVEntity>,
            group: org.threeten.bp.LocalDate,
            playlistId: Int
        ): Map<String, List<ProgramGuideSchedule>> {
            // An empty request returns at once without reading the offset or the cache.
            if (channels.isEmpty()) return emptyMap()
            val offset = try {
                com.albevo.wave_iptv.utils.UserTimeZoneManager.getProgramOffsetMinutes(context)
            } catch (e: Exception) {
                0
            }
            // A null cache marks every requested channel as missing.
            var cache: Map<String, List<ProgramGuideSchedule>>? = EpgCache.getCachedEpg(dateStart, dateEnd, group, offset)
            val missing = ArrayList<ChaineTVEntity>()
            if (cache == null) {
                missing.addAll(channels)
            } else {
                for (ch in channels) {
                    if (!hasEpgForChannel(cache, ch)) {
                        missing.add(ch)
                    }
                }
            }
            if (missing.isNotEmpty()) {
                withContext(Dispatchers.IO) {
                    // Only channels absent from the cache are passed on, and the work runs on the
                    // IO dispatcher.
                    ChannelListSaver(missing, context, dateStart, dateEnd, group, offset, playlistId)
                }
                // Re-reads the cache after saving; if it is still null, an empty map is returned.
                cache = EpgCache.getCachedEpg(dateStart, dateEnd, group, offset)
            }
            return cache.orEmpty()
        }
    }
