/*
 * Loads programme guide data for one playlist and day in batches of eight channels. Each batch is
 * turned into per-channel schedule lists that are handed to a callback as soon as they are ready.
 * start orders the channels with visible ones first, works out the day window and the UTC query
 * bounds, and launches continueBatchLoad on an IO coroutine. For each batch, continueBatchLoad
 * reuses EpgCache when every channel already has entries; otherwise startBatchJob queries the
 * database by tvg-id. buildSchedules then applies the source policy, clamps and splits programmes,
 * and mergeEntries writes the result back to the cache. A new start first cancels the job it
 * tracked before.
 */
package app.epg

import android.util.Log
import app.util.ThreeTenZoneGuard
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder

/**
 * Keeps at most one tracked job in currentJob. Every ListItem it receives is cast to
 * SimpleChannel, so callers must pass only SimpleChannel instances or a ClassCastException is
 * thrown.
 */
class EpgBatchLoader(internal val database: AppDatabase) {

    internal val tag = "EPGBatchLoader"
    /**
     * Launched jobs run on the IO dispatcher, so the database reads and both callbacks,
     * onBatchLoaded and onComplete, run on an IO thread rather than the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private var currentJob: Job? = null
    private val running = AtomicBoolean(false)

    /**
     * Parses the 14-digit local form used by parseLocalEpgTime when a timestamp carries no usable
     * offset.
     */
    private val localFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")
    /**
     * Formats the query bounds as the 14-digit time, a space and a +HHmm offset; in UTC the offset
     * is written as +0000.
     */
    private val offsetFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")
    /**
     * Reads the form that parseEpgInstantWithOffset normalises every value into: 14 digits, one
     * space, then a signed four-digit offset.
     */
    private val offsetParser = DateTimeFormatterBuilder()
        .appendPattern("yyyyMMddHHmmss")
        .appendLiteral(' ')
        .appendOffset("+HHmm", "+0000")
        .toFormatter()

    /**
     * Channels per database query and per callback; for example, 20 channels are processed as
     * batches of 8, 8 and 4.
     */
    private val batchSize = 8
    private val pollIntervalSeconds = 300L
    /**
     * Two hours, which is 7,200,000 ms. Programmes without a reminder that are longer than this
     * are cut into pieces of this length.
     */
    private val blockMillis = 2L * 60 * 60 * 1000
    /**
     * Same two-hour length, used for cutting programmes that have a reminder set.
     */
    private val sliceMillis = 2L * 60 * 60 * 1000
    /**
     * Matches a hyphen, a localized word for "part" and trailing digits at the end of a title, in
     * any letter case. For example, "Movie - Part 2" becomes "Movie".
     */
    private val partSuffixRegex = Regex("\\s*-\\s*(Partie|Part|Parte|Teil|Dio|Bölüm|Sección|Seccion|Sezione|Часть|Parça)\\s*\\d+$", RegexOption.IGNORE_CASE)

    /**
     * Returns the launched job. showProgress is passed on as forceReload, which makes every batch
     * query the database even when the cache already holds data.
     */
    fun start(
        userId: Long,
        playlistId: Long,
        date: LocalDate,
        visibleChannels: List<ListItem>,
        allChannels: List<ListItem>,
        marginMinutes: Int,
        targetTimezoneOffsetHours: Int,
        showProgress: Boolean,
        onBatchLoaded: (Map<String, List<ProgramGuideSchedule>>) -> Unit,
        onComplete: () -> Unit
    ): Job {
        // Cancels first so that currentJob and the running flag refer only to the job launched
        // below.
        cancel() // Cancel any previous job

        // Create the prioritized list of channels for this batch job.
        val prioritizedChannels = mutableListOf<ListItem>()
        // Visible channels come first, in their given order and without deduplication among
        // themselves. The remaining channels follow in their original order, and any channel whose
        // channelId is already present is skipped.
        prioritizedChannels.addAll(visibleChannels)
        allChannels.forEach { channel ->
            if (prioritizedChannels.none { (it as SimpleChannel).channelId == (channel as SimpleChannel).channelId }) {
                prioritizedChannels.add(channel)
            }
        }

        running.set(true)

        // Timezone system
        val sourceZone = ThreeTenZoneGuard.systemZone(null)

        // Find the start/end of day window
        val startOfDay = date.atStartOfDay(sourceZone).toInstant()
        // The end of the window is the start of the next day in the system zone, moved by the
        // target offset. With an offset of 2, the window ends at 02:00 on the next day; with a
        // negative offset, it ends before midnight.
        val endOfDay = date.plusDays(1).atStartOfDay(sourceZone)
            .plusHours(targetTimezoneOffsetHours.toLong())
            .toInstant()

        // Apply the marginMinutes to get the visible window
        val marginSeconds = marginMinutes * 60L
        // Both ends are shifted back by the margin, matching the window that buildSchedules
        // clamps programmes to.
        val visibleStartInstant = startOfDay.minusSeconds(marginSeconds)
        // With a margin of 30 minutes and an offset of 0, the query window runs from 23:30 on the
        // previous day to 23:30 on the given day.
        val visibleEndInstant = endOfDay.minusSeconds(marginSeconds)

        // Convert to UTC for querying
        val startTimestamp = visibleStartInstant.atZone(ZoneOffset.UTC).format(offsetFormatter)
        // The end bound is one second past the window end, and both bounds are written as UTC
        // strings for the DAO query.
        val endTimestamp = visibleEndInstant.plusSeconds(1).atZone(ZoneOffset.UTC).format(offsetFormatter)

        // The day bounds passed on here are the unshifted startOfDay and endOfDay; buildSchedules
        // subtracts the margin from them itself.
        val newJob = scope.launch {
            continueBatchLoad(
                userId,
                prioritizedChannels,
                playlistId,
                date,
                marginMinutes,
                startTimestamp,
                endTimestamp,
                sourceZone,
                startOfDay,
                endOfDay,
                forceReload = showProgress,
                onBatchLoaded,
                onComplete
            )
        }
        currentJob = newJob
        return newJob
    }

    /**
     * Cancels the tracked job, if there is one, and clears the reference. When nothing is running,
     * it only resets the flag.
     */
    fun cancel() {
        currentJob?.cancel()
        currentJob = null
        running.set(false)
    }

    /**
     * The source policy is loaded once per run and applied to every batch. Batches are handled
     * strictly in order, and onComplete is called once after the last batch, whether or not any
     * data was found.
     */
    private suspend fun continueBatchLoad(
        userId: Long,
        prioritizedChannels: List<ListItem>,
        currentPlaylistId: Long,
        date: LocalDate,
        marginMinutes: Int,
        startTimestamp: String,
        endTimestamp: String,
        sourceZone: ZoneId,
        startOfDay: Instant,
        endOfDay: Instant,
        forceReload: Boolean,
        onBatchLoaded: (Map<String, List<ProgramGuideSchedule>>) -> Unit,
        onComplete: () -> Unit
    ) {
        val policy = loadSourceSelectionPolicy(currentPlaylistId)

        prioritizedChannels.chunked(batchSize).forEach { batchChannels ->
            val channelIds = batchChannels.map { (it as SimpleChannel).channelId }

            // The cache is read again for each batch, so entries written by mergeEntries for
            // earlier batches are seen here.
            val cachedEpg = EpgCache.getCachedEpg(userId, currentPlaylistId, date, marginMinutes)
            // A channel counts as missing when the cache has no list for it or an empty list. As a
            // result, channels without programmes are queried again on every run.
            val missingIds = if (forceReload) {
                channelIds
            } else {
                channelIds.filter { id ->
                    cachedEpg == null || cachedEpg[id].isNullOrEmpty()
                }
            }

            // When every channel in the batch is cached, cachedEntriesFor builds the result and
            // the callback is skipped if all lists are empty.
            if (missingIds.isEmpty()) {
                // Build the schedules map from cached entities even if all are cached and show immediately
                val schedulesMap = cachedEntriesFor(userId, currentPlaylistId, date, marginMinutes, batchChannels)
                if (schedulesMap.values.any { it.isNotEmpty() }) {
                    onBatchLoaded(schedulesMap)
                }
                return@forEach
            }

            // As soon as even one channel is missing, the whole batch is queried and rebuilt, not
            // only the missing channels.
            val loadedMap = startBatchJob(
                userId = userId,
                batchChannels = batchChannels,
                playlistId = currentPlaylistId,
                startTimestamp = startTimestamp,
                endTimestamp = endTimestamp
            )

            // loadedMap is empty only when the query threw or the batch had no channels. Otherwise
            // it holds a key for every channel, even channels with no rows.
            if (loadedMap.isNotEmpty()) {
                // Rows are flattened here and regrouped by channelKey inside buildSchedules.
                val schedulesMap = buildSchedules(
                    loadedMap.values.flatten(),
                    batchChannels,
                    sourceZone,
                    startOfDay,
                    endOfDay,
                    marginMinutes,
                    policy
                )
                // The cache is updated before the callback runs, so a later cache read already
                // includes this batch.
                mergeEntries(userId, currentPlaylistId, date, marginMinutes, schedulesMap)
                onBatchLoaded(schedulesMap)
            }
        }
        onComplete()
    }

    /**
     * Runs a single query for the distinct tvg-ids of the batch, then splits the rows per
     * channelId by matching channelKey against each channel's tvgId. Channels that share a tvgId
     * receive the same rows. Any exception is logged and turned into an empty map.
     */
    private suspend fun startBatchJob(
        userId: Long,
        batchChannels: List<ListItem>,
        playlistId: Long,
        startTimestamp: String,
        endTimestamp: String
    ): LinkedHashMap<String, MutableList<EPGEntity>> {
        return if (batchChannels.isNotEmpty()) {
            try {
                // The guide's rows are keyed by the EPG channel (tvg-id) of each channel.
                val batchEntries = database.epgDao().findByChannelsAndRange(
                    playlistId,
                    ArrayList(batchChannels.map { (it as SimpleChannel).tvgId }.distinct()),
                    startTimestamp,
                    endTimestamp
                )

                // A LinkedHashMap keeps the batch's channel order.
                val updatedMap = LinkedHashMap<String, MutableList<EPGEntity>>()
                batchChannels.forEach { channel ->
                    val channelId = (channel as SimpleChannel).channelId
                    updatedMap[channelId] = batchEntries.filter { it.channelKey == channel.tvgId }.toMutableList()
                }

                updatedMap
            } catch (e: Exception) {
                android.util.Log.e(tag, "Erreur lors du chargement EPG pour le batch", e)
                LinkedHashMap()
            }
        } else {
            LinkedHashMap()
        }
    }

    /**
     * Replaces the cached lists only for the channels in newEntries. Other channels already cached
     * under the same user, playlist, date and margin are kept, and the whole map is written back.
     */
    private suspend fun mergeEntries(
        userId: Long,
        playlistId: Long,
        date: LocalDate,
        marginMinutes: Int,
        newEntries: Map<String, List<ProgramGuideSchedule>>
    ) {
        val cached: MutableMap<String, List<ProgramGuideSchedule>> =
            EpgCache.getCachedEpg(userId, playlistId, date, marginMinutes)?.toMutableMap()
                ?: LinkedHashMap()
        cached.putAll(newEntries)
        EpgCache.refreshEntries(userId, playlistId, date, marginMinutes, cached)
    }

    /**
     * visibleStartInstant and visibleEndInstant receive the unshifted day bounds from start. For
     * each channel, the method filters rows by source, keeps one row per time slot, parses and
     * clamps the times, strips part suffixes, splits programmes longer than two hours, sorts the
     * pieces and passes them through ProgramListUtils.mergeSchedules.
     */
    private fun buildSchedules(
        entries: List<EPGEntity>,
        channels: List<ListItem>,
        sourceZone: ZoneId,
        visibleStartInstant: Instant,
        visibleEndInstant: Instant,
        marginMinutes: Int,
        policy: EpgSourceSelectionPolicy
    ): LinkedHashMap<String, MutableList<ProgramGuideSchedule>> {
        val schedulesMap = LinkedHashMap<String, MutableList<ProgramGuideSchedule>>()
        // Rows are matched to channels by tvgId, the same key used in the query.
        val programsByTvgId = entries.groupBy { it.channelKey }
        channels.forEach { channel ->
            val tvgId = (channel as SimpleChannel).tvgId
            var channelEntries = programsByTvgId[tvgId] ?: emptyList()
            val channelId = channel.channelId
            // Source filtering applies only when a policy with enabled sources exists. Without
            // one, every row is kept, including several rows for the same slot.
            if (channelEntries.isNotEmpty() && policy.enabledSourceOrderById.isNotEmpty()) {
                // Overrides are keyed by numeric local channel id, so a channelId that does not
                // parse as a Long gets no override.
                val override = channelId.toLongOrNull()?.let { policy.overrideByLocalChannelId[it] }
                val hasSourcedEntries = channelEntries.any { (it.sourceId ?: 0L) > 0L }
                // Keep entries of enabled sources only, honouring the channel's preferred source.
                val allowed = channelEntries.filter { entity ->
                    val sourceId = entity.sourceId ?: 0L
                    // Worked example with the order {10→1, 20→2, 30→3} and an override preferring
                    // source 20. If the override is not strict, 20 and 30 are kept and 10 is
                    // dropped because its rank 1 is better than 2. If the override is strict, only
                    // 20 is kept.
                    when {
                        // Rows from a source that is disabled or not listed are dropped.
                        sourceId > 0L && !policy.enabledSourceOrderById.containsKey(sourceId) -> false
                        sourceId > 0L -> {
                            if (override == null) {
                                true
                            } else if (sourceId == override.preferredSourceId) {
                                true
                            } else if (override.strictMode) {
                                false
                            } else {
                                val preferredRank = policy.enabledSourceOrderById[override.preferredSourceId]
                                val rank = policy.enabledSourceOrderById[sourceId]
                                // A non-strict override keeps the preferred source and any
                                // lower-priority source as fallback, and drops sources ranked
                                // above the preferred one.
                                preferredRank != null && rank != null && rank >= preferredRank
                            }
                        }
                        // Rows without a source are dropped when any row of the channel has one.
                        // Otherwise they are kept unless the override is strict.
                        hasSourcedEntries -> false
                        else -> override == null || !override.strictMode
                    }
                }
                channelEntries = if (allowed.size <= 1) {
                    allowed
                } else {
                    // Keep a single entry per time slot, taking the best ranked source.
                    val bestBySlot = LinkedHashMap<String, EPGEntity>()
                    for (entity in allowed) {
                        // The slot key uses the raw start and stop strings, so the same instant
                        // written with different offsets counts as two separate slots.
                        val slot = "${entity.start ?: ""}|${entity.stop ?: ""}"
                        val existing = bestBySlot[slot]
                        if (existing != null) {
                            val rank = sourceRank(entity.sourceId, override, policy)
                            val existingRank = sourceRank(existing.sourceId, override, policy)
                            // A lower rank wins. Ranks run from 1 to Int.MAX_VALUE, so the
                            // subtraction stays in range; for example, 1 - Int.MAX_VALUE =
                            // -2147483646. On equal ranks, the smaller sourceId wins, with null
                            // treated as Long.MAX_VALUE.
                            val comparison = if (rank != existingRank) {
                                rank - existingRank
                            } else {
                                (entity.sourceId ?: Long.MAX_VALUE).compareTo(existing.sourceId ?: Long.MAX_VALUE)
                            }
                            // A tie or a worse rank keeps the existing row, so the first row seen
                            // wins a full tie.
                            if (comparison >= 0) continue
                        }
                        bestBySlot[slot] = entity
                    }
                    // Sorting compares the raw strings, not instants; the pieces are sorted again
                    // by startsAtMillis further down.
                    bestBySlot.values.sortedWith(compareBy<EPGEntity> { it.start }.thenBy { it.stop })
                }
            }
            val channelSchedules = channelEntries.mapNotNull { entity ->
                try {
                    // The offset-aware parse comes first. The local fallback runs only when it
                    // returns null, such as for a blank value or an offset that cannot be read. A
                    // failure in the fallback throws and is caught below.
                    val providerStartInstant = parseEpgInstantWithOffset(entity.start)
                    // Provider times stay null whenever the offset-aware parse failed.
                    val providerStartUtcMillis = providerStartInstant?.toEpochMilli()
                    val providerEndUtcMillis = parseEpgInstantWithOffset(entity.stop)?.toEpochMilli()

                    val programStart = providerStartInstant ?: parseLocalEpgTime(entity.start, sourceZone)
                    val programEnd = providerEndUtcMillis?.let { Instant.ofEpochMilli(it) } ?: parseLocalEpgTime(entity.stop, sourceZone)

                    // Clamp program to the visible window, adjusted by the user margin.
                    val marginMillis = marginMinutes * 60_000L
                    // Clamps to a window shifted earlier by the margin. With a 30-minute margin
                    // and a programme running from 23:00 the day before to 01:00, the clamped
                    // start is 23:30 the day before. The UI start after the shift below is 00:00,
                    // and the UI end is 01:30.
                    val clampedStartMillis = maxOf(programStart.toEpochMilli(), visibleStartInstant.toEpochMilli() - marginMillis)
                    val clampedEndMillis = minOf(programEnd.toEpochMilli(), visibleEndInstant.toEpochMilli() - marginMillis)

                    // Drops programmes that fall outside the window or have zero length.
                    if (clampedEndMillis <= clampedStartMillis) return@mapNotNull null

                    // startsAtMillis and endsAtMillis are the clamped times moved later by the
                    // margin. originalTimes keeps the clamped times before that shift.
                    val uiClampedStart = Instant.ofEpochMilli(clampedStartMillis + marginMillis)
                    val uiClampedEnd = Instant.ofEpochMilli(clampedEndMillis + marginMillis)

                    ProgramGuideSchedule(
                        programId = entity.rowId,
                        startsAtMillis = uiClampedStart.toEpochMilli(),
                        endsAtMillis = uiClampedEnd.toEpochMilli(),
                        originalTimes = OriginalTimes(clampedStartMillis, clampedEndMillis),
                        isClickable = true,
                        displayTitle = entity.title,
                        program = SimpleProgram(entity.rowId.toString(), entity.description ?: "", entity.title, channel.name.toString(), channel, entity.imageUrl),
                        channelLogoUrl = channel.logoUrl,
                        videoUrl = channel.videoUrl ?: "",
                        reminderSet = entity.reminderSet,
                        providerStartUtcMillis = providerStartUtcMillis,
                        providerEndUtcMillis = providerEndUtcMillis
                    )
                } catch (e: Exception) {
                    // A row that fails to parse is logged and dropped, and the rest of the channel
                    // is still processed.
                    android.util.Log.e(tag, "Erreur lors de la conversion d'une entité EPG pour la chaîne $channelId (tvgId: $tvgId)", e)
                    null
                }
            }
            // Channels with no schedules still get an empty list, so the callback and the cache
            // see them as loaded.
            schedulesMap[channelId] =
                if (channelSchedules.isNotEmpty()) {
                    val expanded = ArrayList<ProgramGuideSchedule>()
                    for (schedule in channelSchedules) {
                        val rawTitle = schedule.displayTitle
                        // Strip a trailing numeric part suffix ("Part 2", "Partie 2", ...) from the title.
                        var baseTitle = if (rawTitle != null && !rawTitle.isBlank()) {
                            // If stripping leaves nothing, the trimmed raw title is kept. For
                            // example, "- Part 2" stays "- Part 2".
                            partSuffixRegex.replace(rawTitle, "").trim().ifEmpty { rawTitle.trim() }
                        } else {
                            ""
                        }
                        // A blank base title falls back to the raw title, and when that is null,
                        // to the program's metadata.
                        if (baseTitle.isBlank()) {
                            baseTitle = rawTitle ?: (schedule.program as SimpleProgram?)?.metadata ?: ""
                        }
                        val start = schedule.startsAtMillis
                        val end = schedule.endsAtMillis
                        // Programmes longer than the limit are split into consecutive pieces.
                        val pieces: List<ProgramGuideSchedule> = if (schedule.reminderSet) {
                            // A programme of exactly two hours is not split, because the
                            // comparison uses <=.
                            if (end - start <= sliceMillis) {
                                if (baseTitle != schedule.displayTitle) listOf(schedule.copy(displayTitle = baseTitle)) else listOf(schedule)
                            } else {
                                val slices = ArrayList<ProgramGuideSchedule>()
                                var part = 1
                                var sliceStart = start
                                while (sliceStart < end) {
                                    val sliceEnd = minOf(sliceStart + sliceMillis, end)
                                    // The first piece keeps its id and later pieces use 1000 * id
                                    // + part. For example, a five-hour programme with id 7 becomes
                                    // 7 (2 h), 7002 (2 h) and 7003 (1 h).
                                    val sliceId = if (part == 1) schedule.programId else 1000 * schedule.programId + part
                                    // Provider times are clipped to the piece bounds. When they
                                    // are missing, this branch uses the piece bounds instead.
                                    val providerStart = schedule.providerStartUtcMillis?.let { maxOf(it, sliceStart) } ?: sliceStart
                                    val providerEnd = schedule.providerEndUtcMillis?.let { minOf(it, sliceEnd) } ?: sliceEnd
                                    slices.add(
                                        schedule.copy(
                                            programId = sliceId,
                                            startsAtMillis = sliceStart,
                                            endsAtMillis = sliceEnd,
                                            originalTimes = OriginalTimes(sliceStart, sliceEnd),
                                            displayTitle = baseTitle,
                                            providerStartUtcMillis = providerStart,
                                            providerEndUtcMillis = providerEnd
                                        )
                                    )
                                    part++
                                    sliceStart = sliceEnd
                                }
                                slices
                            }
                        } else {
                            if (end - start <= blockMillis) {
                                if (baseTitle != schedule.displayTitle) listOf(schedule.copy(displayTitle = baseTitle)) else listOf(schedule)
                            } else {
                                val blocks = ArrayList<ProgramGuideSchedule>()
                                // When a SimpleProgram is present, a new schedule is built with
                                // reminderSet false; otherwise the schedule is copied.
                                val program = schedule.program as SimpleProgram?
                                var part = 1
                                var blockStart = start
                                while (blockStart < end) {
                                    val blockEnd = minOf(blockStart + blockMillis, end)
                                    // Unlike the reminder branch, missing provider times stay null
                                    // here.
                                    val providerStart = schedule.providerStartUtcMillis?.let { maxOf(it, blockStart) }
                                    val providerEnd = schedule.providerEndUtcMillis?.let { minOf(it, blockEnd) }
                                    val blockId = if (part == 1) schedule.programId else 1000 * schedule.programId + part
                                    val block = if (program != null) {
                                        val startsAt = Instant.ofEpochMilli(blockStart)
                                        val endsAt = Instant.ofEpochMilli(blockEnd)
                                        ProgramGuideSchedule(
                                            programId = blockId,
                                            startsAtMillis = startsAt.toEpochMilli(),
                                            endsAtMillis = endsAt.toEpochMilli(),
                                            originalTimes = OriginalTimes(startsAt.toEpochMilli(), endsAt.toEpochMilli()),
                                            isClickable = schedule.isClickable,
                                            displayTitle = baseTitle,
                                            program = program,
                                            channelLogoUrl = schedule.channelLogoUrl,
                                            videoUrl = schedule.videoUrl ?: "",
                                            reminderSet = false,
                                            providerStartUtcMillis = providerStart,
                                            providerEndUtcMillis = providerEnd
                                        )
                                    } else {
                                        schedule.copy(
                                            programId = blockId,
                                            startsAtMillis = blockStart,
                                            endsAtMillis = blockEnd,
                                            originalTimes = OriginalTimes(blockStart, blockEnd),
                                            displayTitle = baseTitle,
                                            providerStartUtcMillis = providerStart,
                                            providerEndUtcMillis = providerEnd
                                        )
                                    }
                                    blocks.add(block)
                                    part++
                                    blockStart = blockEnd
                                }
                                blocks
                            }
                        }
                        expanded.addAll(pieces)
                    }
                    // Pieces of all programmes are sorted by start before mergeSchedules receives
                    // them, and its result becomes the channel's list.
                    expanded.sortBy { it.startsAtMillis }
                    ProgramListUtils.mergeSchedules(expanded).toMutableList()
                } else {
                    emptyList<ProgramGuideSchedule>().toMutableList()
                }
        }
        return schedulesMap
    }

    /**
     * Looks up each channel by channelId first, then by tvgId, and stores any hit under channelId.
     * Channels with no cached list are left out of the result.
     */
    private fun cachedEntriesFor(
        userId: Long,
        playlistId: Long,
        date: LocalDate,
        marginMinutes: Int,
        channels: List<ListItem>
    ): LinkedHashMap<String, List<ProgramGuideSchedule>> {
        val result = LinkedHashMap<String, List<ProgramGuideSchedule>>()
        val cachedEpg = EpgCache.getCachedEpg(userId, playlistId, date, marginMinutes)
        if (cachedEpg != null) {
            channels.forEach { channel ->
                val ch = channel as SimpleChannel
                val list = cachedEpg[ch.channelId] ?: cachedEpg[ch.tvgId]
                if (list != null) {
                    result[ch.channelId] = list
                }
            }
        }
        return result
    }

    /**
     * Returns EMPTY when the playlist id is 0 or less, when the playlist or owner is missing, when
     * no sources are listed or none are enabled, or when a database call throws. With EMPTY,
     * buildSchedules keeps every row unfiltered.
     */
    private fun loadSourceSelectionPolicy(playlistId: Long): EpgSourceSelectionPolicy {
        if (playlistId <= 0L) return EpgSourceSelectionPolicy.EMPTY
        return try {
            val playlist: PlaylistEntity? = database.playlistDao().getPlaylistById(playlistId)
            val userOwnerId = playlist?.userOwnerId ?: -1L
            // An owner id of 0 passes this check; only -1 and below are rejected.
            if (userOwnerId <= -1L) return EpgSourceSelectionPolicy.EMPTY

            val sources = database.playlistEpgSourceDao().listForUser(userOwnerId, playlistId)
            if (sources.isEmpty()) return EpgSourceSelectionPolicy.EMPTY

            // Enabled sources ranked by their order, starting at 1.
            val sourcePriority = LinkedHashMap<Long, Int>()
            var priority = 1
            // Only enabled sources with a positive id receive a rank, and only at their first
            // occurrence. For example, the list [5 enabled, 9 disabled, 3 enabled, 5 enabled]
            // gives {5→1, 3→2}.
            for (source: PlaylistEpgSourceEntity? in sources) {
                if (source == null || !source.enabled) continue
                val sourceId = source.sourceId
                if (sourceId > 0L && !sourcePriority.containsKey(sourceId)) {
                    sourcePriority[source.sourceId] = priority
                    priority++
                }
            }
            if (sourcePriority.isEmpty()) return EpgSourceSelectionPolicy.EMPTY

            val channelOverrides = HashMap<Long, EpgChannelSourceOverrideEntity>()
            // An override is kept only when it has a positive local channel id and its preferred
            // source is ranked. If two overrides name the same channel, the later one replaces the
            // earlier.
            for (override: EpgChannelSourceOverrideEntity? in database.epgChannelSourceOverrideDao()
                .listOverrides(playlistId, userOwnerId)) {
                if (override == null || override.localChannelId <= 0) continue
                val preferredSourceId = override.preferredSourceId
                if (preferredSourceId <= 0L || !sourcePriority.containsKey(preferredSourceId)) continue
                channelOverrides[override.localChannelId.toLong()] = override
            }
            EpgSourceSelectionPolicy(sourcePriority, channelOverrides)
        } catch (e: Exception) {
            Log.w(tag, "loadSourceSelectionPolicy: fallback to empty policy", e)
            EpgSourceSelectionPolicy.EMPTY
        }
    }

    /**
     * Rank of an entry's source; a lower value wins. Entries without a source rank just
     * before unknown sources, or last when the channel strictly requires its preferred source.
     */
    private fun sourceRank(sourceId: Long?, override: EpgChannelSourceOverrideEntity?, policy: EpgSourceSelectionPolicy): Int {
        // Sources that are not ranked get Int.MAX_VALUE. Because buildSchedules has already
        // dropped unranked sources before deduplication, sourceless rows only compete with other
        // sourceless rows there, and they tie.
        if (sourceId != null && sourceId > 0L) {
            return policy.enabledSourceOrderById[sourceId] ?: Int.MAX_VALUE
        }
        return if (override == null || !override.strictMode) Int.MAX_VALUE - 1 else Int.MAX_VALUE
    }

    /**
     * Convert timestamps from EPG into a concrete instant.
     * In general, the value includes an offset like "yyyyMMddHHmmss +0000".
     * A value without an explicit offset is read as "+0000".
     */
    private fun parseEpgInstantWithOffset(value: String?): Instant? {
        // Whitespace runs collapse to one space. With a space, the first 14 characters of the
        // first part form the base and the rest, with colons removed, is the offset. Without a
        // space, anything after the 14th character is the offset, and an empty remainder means
        // +0000.
        if (value.isNullOrBlank()) return null

        val trimmed = value.trim()
        val normalized = trimmed.replace("\\s+".toRegex(), " ")
        val base: String
        val offsetRaw: String
        if (normalized.contains(' ')) {
            val parts = normalized.split(' ', limit = 2)
            base = parts.getOrNull(0)?.take(14) ?: return null
            offsetRaw = parts.getOrNull(1)?.replace(":", "") ?: ""
        } else {
            base = normalized.take(14)
            offsetRaw = if (normalized.length > 14) normalized.substring(14).replace(":", "") else "+0000"
        }
        val offset = buildString {
            append(base)
            append(' ')
            when {
                // Five or more characters keep the sign and the next four; for example, "+02:00"
                // becomes "+0200". Four characters are appended unchanged, two get "00" added, and
                // any other length is left-padded with zeros to four.
                offsetRaw.length >= 5 -> {
                    append(offsetRaw.substring(0, 1)).append(offsetRaw.substring(1, 5))
                }
                offsetRaw.length == 4 -> append(offsetRaw)
                offsetRaw.isEmpty() -> append("+0000")
                offsetRaw.length == 2 -> append(offsetRaw).append("00")
                else -> append(offsetRaw.padStart(4, '0'))
            }
        }
        // A base shorter than 14 digits, or an offset that cannot be read, ends up here. The value
        // is logged and null is returned.
        return try { OffsetDateTime.parse(offset, offsetParser).toInstant() } catch (e: Exception) { android.util.Log.w(tag, "parseEpgInstantWithOffset: unable to parse value=${value} (normalized=${offset})", e); null }
    }

    /**
     * Fallback for raw EPG timestamps without explicit offset: interpret the
     * naive local value ("yyyyMMddHHmmss") in the provided source timezone.
     */
    private fun parseLocalEpgTime(value: String, zone: ZoneId): Instant {
        // Uses only the first 14 characters and throws on shorter or non-digit input;
        // buildSchedules catches the exception. In a daylight-saving gap, ZonedDateTime.of moves
        // the time forward by the gap's length; in an overlap, it uses the earlier offset.
        val base = value.take(14)
        val local = LocalDateTime.parse(base, localFormatter)
        return ZonedDateTime.of(local, zone).toInstant()
    }

}
