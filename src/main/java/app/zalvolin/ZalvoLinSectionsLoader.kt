/*
 * Builds the hub's six sections for one user and playlist, always in the same order: favorite
 * channels, watch history, upcoming reminders, then planned, active and finished recordings. load
 * reads each source from the repository's database, resolves channels and current guide programs,
 * and turns every record into a ZalvoLinItem through the private ContentRepository extensions
 * below. Every section is added even when it is empty, and the planned section always holds at
 * least its create card. Nothing is kept between calls, so each load rereads everything.
 */
package app.zalvolin

import app.session.ContentRepository
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.entity.WatchHistoryEntity
import java.util.Date

class ZalvoLinSectionsLoader(
    private val repository: ContentRepository,
    private val userId: Long,
    private val playlistId: Long
) {
    /**
     * Runs blocking database queries, so callers keep it off the main thread, as
     * ZalvoLinStateLoader does on Dispatchers.IO.
     */
    fun load(): List<ZalvoLinSection> {
        val sections = mutableListOf<ZalvoLinSection>()

        // At most 18 favorite channels are shown
        val favoriteEntities = repository.database.chaineFavoriteDao().listFavoriteChannels(userId, playlistId).take(18)
        // The current programs come back as a map, and each card looks its program up under the
        // normalized tvg id; a channel with no match gets a card without program details.
        val favoritePrograms = repository.getCurrentProgramsByName(
            playlistId = playlistId,
            channels = favoriteEntities
        )
        val favoriteItems = favoriteEntities.map { entity ->
            repository.buildChannelItem(
                id = ZalvoLinSectionId.FAVORITES,
                entity = entity,
                historyEntry = null,
                currentProgram = favoritePrograms[ContentRepository.normalizeKey(entity.tvgId)]
            )
        }
        sections += ZalvoLinSection(
            id = ZalvoLinSectionId.FAVORITES,
            titleResId = R.string.tv_my_wave_section_favorites,
            items = favoriteItems
        )

        val watchHistory = repository.database.watchHistoryDao().getRecentHistory(userId, playlistId)
        // Entries whose content id is null or not an integer are skipped, and distinct keeps one
        // lookup per channel even when a channel was watched several times.
        val channelIds = watchHistory.mapNotNull { it.contentId?.toIntOrNull() }.distinct()
        // The channels of all history entries are loaded in one query and matched by channel id
        val channelsById: Map<Int, ChaineTVEntity> = if (channelIds.isEmpty()) {
            emptyMap()
        } else {
            // Each id is looked up with findByNumberAndIds; an id that finds no channel is simply
            // absent from the map.
            channelIds.mapNotNull { repository.database.chaineTVDao().findByNumberAndIds(it, userId, playlistId) }
                .associateBy { it.channelId }
        }
        // History keeps the order of getRecentHistory; an entry is dropped when its content id
        // doesn't parse or its channel wasn't found, so the section can be shorter than the
        // history.
        val historyEntities = watchHistory.mapNotNull { entry ->
            val channelId = entry.contentId?.toIntOrNull() ?: return@mapNotNull null
            val channel = channelsById[channelId]
            channel?.to(entry)
        }
        val programMap = repository.getCurrentProgramsByName(
            playlistId = playlistId,
            channels = historyEntities.map { it.first }
        )
        val historyItems = historyEntities.map { (entity, entry) ->
            repository.buildChannelItem(
                id = ZalvoLinSectionId.HISTORY,
                entity = entity,
                historyEntry = entry,
                currentProgram = programMap[ContentRepository.normalizeKey(entity.tvgId)]
            )
        }
        sections += ZalvoLinSection(
            id = ZalvoLinSectionId.HISTORY,
            titleResId = R.string.tv_my_wave_section_history,
            items = historyItems
        )

        val now = System.currentTimeMillis()
        // Only active reminders of this playlist whose program hasn't ended are kept, so a program
        // already running still shows; the earliest start comes first and at most 18 remain.
        val reminders = repository.database.reminderDao().listForUser(userId)
            .filter { it.isActive && it.playlistId == playlistId && it.programEndUtcMillis > now }
            .sortedBy { it.programStartUtcMillis }
            .take(18)
        val reminderItems = reminders.mapNotNull { entity ->
            // Falls back to the content id when the reminder has no usable channel id
            val channel = when {
                // The content id is tried not only when channelId is zero or negative but also
                // when a positive channelId finds no channel; a reminder that resolves through
                // neither is left out of the section.
                entity.channelId > 0 -> repository.database.chaineTVDao()
                    .findByNumberAndIds(entity.channelId, userId, playlistId)
                else -> null
            } ?: entity.contentId?.toIntOrNull()
                ?.takeIf { it > 0 }
                ?.let { repository.database.chaineTVDao().findByNumberAndIds(it, userId, playlistId) }
                ?: return@mapNotNull null

            // The guide entry is matched by the channel's playlist, its tvg id and the reminder's
            // start formatted with the repository's formatter; a channel with a blank tvg id gets
            // no program.
            val program = if (channel.tvgId.isNullOrBlank()) {
                null
            } else {
                repository.database.epgDao().findByChannelAndTimes(
                    channel.playlistId,
                    channel.tvgId,
                    repository.formatter.value.format(Date(entity.programStartUtcMillis))
                )
            }

            // Falls back from the channel's display name to the name stored on the reminder, then
            // to the channel's raw name, and finally to an empty string.
            val channelName = channel.displayName?.takeIf { it.isNotBlank() }
                ?: entity.channelName?.takeIf { it.isNotBlank() }
                ?: channel.name.orEmpty()
            // The live guide title wins over the one saved with the reminder, and the channel name
            // is the last resort.
            val title = program?.title?.takeIf { it.isNotBlank() }
                ?: entity.title?.takeIf { it.isNotBlank() }
                ?: channelName

            // The stable id uses the reminder's own id, so two reminders on one channel stay
            // distinct; the reminder's stored logo wins over the channel's, and the program's
            // description over the reminder's note.
            ZalvoLinItem(
                stableId = "REMINDER_" + entity.id,
                sectionId = ZalvoLinSectionId.REMINDERS,
                kind = EpgEntryType.REMINDER,
                userId = userId,
                playlistId = channel.playlistId,
                channelId = channel.channelId,
                channelTvgId = channel.tvgId,
                groupId = entity.groupId,
                isCustomGroupContext = entity.isCustomGroupContext,
                channelName = channelName,
                channelLogoUrl = entity.channelLogoUrl ?: channel.logoUrl,
                liveStreamUrl = channel.streamUrl,
                playbackUri = null,
                cardTitle = title,
                cardSubtitle = channelName,
                cardMeta = repository.formatTimeRange(entity.programStartUtcMillis, entity.programEndUtcMillis),
                detailTitle = title,
                detailDescription = program?.description?.takeIf { it.isNotBlank() } ?: entity.note,
                detailStartUtcMillis = entity.programStartUtcMillis,
                detailEndUtcMillis = entity.programEndUtcMillis,
                detailProgramIconUrl = program?.imageUrl,
                progressPercent = null,
                badgeText = repository.context.getString(R.string.tv_my_wave_badge_reminder),
                badgeKind = ZalvoLinBadgeKind.SCHEDULED,
                reminderId = entity.id,
                recordingId = 0L
            )
        }
        sections += ZalvoLinSection(
            id = ZalvoLinSectionId.REMINDERS,
            titleResId = R.string.tv_my_wave_section_reminders,
            items = reminderItems
        )

        // Recordings are split by their status string; a status other than PLANNED, STARTING,
        // RECORDING, COMPLETED or FAILED lands in none of the three sections.
        val recordings = repository.database.recordingDao().listForUser(userId, playlistId)
        sections += repository.buildRecordingPage(recordings.filter { it.status == "PLANNED" }, ZalvoLinSectionId.RECORDINGS_PLANNED, R.string.tv_my_wave_section_recordings_planned, EpgEntryType.RECORDING_PLANNED)
        sections += repository.buildRecordingPage(recordings.filter { it.status == "STARTING" || it.status == "RECORDING" }, ZalvoLinSectionId.RECORDINGS_ACTIVE, R.string.tv_my_wave_section_recordings_active, EpgEntryType.RECORDING_ACTIVE)
        sections += repository.buildRecordingPage(recordings.filter { it.status == "COMPLETED" || it.status == "FAILED" }, ZalvoLinSectionId.RECORDINGS_COMPLETED, R.string.tv_my_wave_section_recordings_completed, EpgEntryType.RECORDING_COMPLETED)

        return sections
    }
    /** A channel card; history cards carry the watch entry, and the current program fills the detail. */
    private fun ContentRepository.buildChannelItem(
        id: ZalvoLinSectionId,
        entity: ChaineTVEntity,
        historyEntry: WatchHistoryEntity?,
        currentProgram: EPGEntity?
    ): ZalvoLinItem {
        // Display name when it isn't blank, else the raw name, else an empty string.
        val channelName = entity.displayName?.takeIf { it.isNotBlank() } ?: entity.name.orEmpty()
        // A missing program or an unreadable time gives 0, which hasTimes treats as no times.
        val start = currentProgram?.startTime?.let { parseGuideTime(it) } ?: 0L
        val end = currentProgram?.stopTime?.let { parseGuideTime(it) } ?: 0L
        // Both times must be readable and the end strictly after the start, which also keeps the
        // progress division from dividing by zero.
        val hasTimes = start > 0L && end > start
        val now = System.currentTimeMillis()
        val programTitle = currentProgram?.title?.takeIf { it.isNotBlank() }
        // The stable id joins section name and channel id, for example FAVORITES_42, so one
        // channel can sit in favorites and history under different ids. Progress is the floored
        // elapsed share: a program from 10:00 to 11:00 seen at 10:15 gives 15 * 100 / 60 = 25, and
        // outside that window it is null. Without times the detail start falls back to a history
        // entry's watch time, or 0.
        return ZalvoLinItem(
            stableId = id.name + "_" + entity.channelId,
            sectionId = id,
            kind = EpgEntryType.CHANNEL,
            userId = userId,
            playlistId = entity.playlistId,
            channelId = entity.channelId,
            channelTvgId = entity.tvgId,
            groupId = entity.groupId ?: 0L,
            isCustomGroupContext = false,
            channelName = channelName,
            channelLogoUrl = entity.logoUrl?.takeIf { it.isNotBlank() } ?: entity.tvgLogo,
            liveStreamUrl = entity.streamUrl,
            playbackUri = null,
            cardTitle = channelName,
            cardSubtitle = programTitle,
            cardMeta = if (hasTimes) formatTimeRange(start, end) else null,
            detailTitle = programTitle ?: channelName,
            detailDescription = currentProgram?.description?.takeIf { it.isNotBlank() },
            detailStartUtcMillis = if (hasTimes) start else historyEntry?.watchedAt?.time ?: 0L,
            detailEndUtcMillis = if (hasTimes) end else 0L,
            detailProgramIconUrl = currentProgram?.imageUrl?.takeIf { it.isNotBlank() },
            progressPercent = if (hasTimes && now in start..end) ((now - start) * 100 / (end - start)).toInt() else null,
            badgeText = null,
            badgeKind = ZalvoLinBadgeKind.NEUTRAL
        )
    }

    /**
     * Guide times are "yyyyMMddHHmmss Z" strings; unreadable ones give 0. A format of its own: the
     * hub's loads run at once on IO threads (its view's and its resume's), and a shared one throws.
     */
    private fun ContentRepository.parseGuideTime(value: String): Long =
        try {
            (UtcDateFormatProvider.UTC_TIMESTAMP_FORMAT.invoke() as java.text.SimpleDateFormat).parse(value)?.time ?: 0L
        } catch (e: java.text.ParseException) {
            // Only ParseException is caught; any other exception from the format escapes to load.
            0L
        }

    /**
     * One recordings section. The planned section starts with the card that opens the recording
     * editor, so a recording can be created from the hub.
     */
    private fun ContentRepository.buildRecordingPage(
        recordings: List<RecordingEntity>,
        id: ZalvoLinSectionId,
        titleResId: Int,
        kind: ZalvoLinItemKind
    ): ZalvoLinSection {
        val items = ArrayList<ZalvoLinItem>()
        // Only the planned section gets the create card, and it comes before every recording.
        if (id == ZalvoLinSectionId.RECORDINGS_PLANNED) {
            val label = context.getString(R.string.tv_my_wave_action_create_recording)
            items += ZalvoLinItem(
                stableId = "CREATE_RECORDING", sectionId = id, kind = EpgEntryType.ACTION_CREATE_RECORDING,
                userId = userId, playlistId = playlistId, channelId = 0, channelTvgId = null, groupId = 0L,
                isCustomGroupContext = false, channelName = "", channelLogoUrl = null, liveStreamUrl = null,
                playbackUri = null, cardTitle = label,
                cardSubtitle = context.getString(R.string.tv_my_wave_create_recording_subtitle), cardMeta = null,
                detailTitle = label, detailDescription = null, detailStartUtcMillis = 0L, detailEndUtcMillis = 0L,
                detailProgramIconUrl = null, progressPercent = null, badgeText = null,
                badgeKind = ZalvoLinBadgeKind.NEUTRAL
            )
        }
        val now = System.currentTimeMillis()
        for (rec in recordings) {
            // Any status not named here gets the failed badge.
            val (badgeRes, badgeKind) = when (rec.status) {
                "PLANNED" -> R.string.tv_my_wave_badge_planned to ZalvoLinBadgeKind.SCHEDULED
                "STARTING", "RECORDING" -> R.string.tv_my_wave_badge_recording to ZalvoLinBadgeKind.LIVE
                "COMPLETED" -> R.string.tv_my_wave_badge_completed to ZalvoLinBadgeKind.SUCCESS
                else -> R.string.tv_my_wave_badge_failed to ZalvoLinBadgeKind.FAILED
            }
            // The effective times are used once set above zero; until then the scheduled program
            // times are used.
            val start = rec.effectiveStartUtcMillis.takeIf { it > 0L } ?: rec.programStartUtcMillis
            val end = rec.effectiveEndUtcMillis.takeIf { it > 0L } ?: rec.programEndUtcMillis
            val title = rec.title?.takeIf { it.isNotBlank() } ?: rec.channelName.orEmpty()
            // Only the active section shows progress, and only for a positive span; it is clamped,
            // so a recording from 20:00 to 21:00 seen at 21:30 computes 150 and shows 100, and
            // before 20:00 a negative value shows 0.
            val running = kind == EpgEntryType.RECORDING_ACTIVE && end > start
            // Playback prefers the recording's URI over its output path; the recorded duration is
            // completedAt minus startedAt, given only when both are above zero.
            items += ZalvoLinItem(
                stableId = "RECORDING_" + rec.id,
                sectionId = id,
                kind = kind,
                userId = userId,
                playlistId = rec.playlistId,
                channelId = rec.channelId,
                channelTvgId = rec.channelTvgId,
                groupId = rec.groupId,
                isCustomGroupContext = rec.isCustomGroupContext,
                channelName = rec.channelName.orEmpty(),
                channelLogoUrl = rec.channelLogoUrl,
                liveStreamUrl = rec.sourceUrl,
                playbackUri = rec.playbackUri ?: rec.outputPath,
                cardTitle = title,
                cardSubtitle = rec.channelName,
                cardMeta = formatTimeRange(start, end),
                detailTitle = title,
                detailDescription = rec.description?.takeIf { it.isNotBlank() } ?: rec.note,
                detailStartUtcMillis = start,
                detailEndUtcMillis = end,
                detailProgramIconUrl = rec.programIconUrl,
                progressPercent = if (running) (((now - start) * 100 / (end - start)).coerceIn(0L, 100L)).toInt() else null,
                badgeText = context.getString(badgeRes),
                badgeKind = badgeKind,
                recordingId = rec.id,
                recordingStatus = rec.status,
                bytesRecorded = rec.bytesRecorded,
                failureReason = rec.failureReason,
                recordedDurationMillis = if (rec.completedAt > 0L && rec.startedAt > 0L) rec.completedAt - rec.startedAt else null
            )
        }
        return ZalvoLinSection(id = id, titleResId = titleResId, items = items)
    }
}
