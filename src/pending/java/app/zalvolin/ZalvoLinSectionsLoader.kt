package app.zalvolin

import app.session.ContentRepository
import app.util.StringFormatter
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.R
import java.util.Date

/**
 * Builds the My Wave sections in a fixed order: favorites, history, reminders, then planned,
 * active and completed recordings. Each section is added even when it has no items.
 */
class ZalvoLinSectionsLoader(
    private val repository: ContentRepository,
    private val userId: Long,
    private val playlistId: Long
) {
    /**
     * Runs blocking database queries, so it is called off the main thread.
     */
    fun load(): List<ZalvoLinSection> {
        val sections = mutableListOf<ZalvoLinSection>()

        // At most 18 favorite channels are shown
        val favoriteEntities = repository.database.favoriteDao().getFavoriteChannels(18, userId, playlistId)
        // Current programs for all favorites are fetched in one call and looked up per channel by
        // the normalized tvg id.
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

        val watchHistory = repository.database.watchHistoryDao().getWatchHistory(userId, playlistId)
        // History entries whose content id is null or not an integer are dropped; distinct avoids
        // asking for the same channel twice.
        val channelIds = watchHistory.mapNotNull { it.contentId?.toIntOrNull() }.distinct()
        // The channels of all history entries are loaded in one query and matched by channel id
        val channelsById: Map<Int, ChaineTVEntity> = if (channelIds.isEmpty()) {
            emptyMap()
        } else {
            repository.database.channelDao().getChannelsByIds(channelIds, userId, playlistId)
                .associateBy { it.channelId }
        }
        // Keeps the history order; entries whose channel no longer exists in this playlist are
        // dropped.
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

        // Reminders whose program has already ended are hidden, and the 18 kept are the earliest
        // starting ones after filtering by playlist.
        val now = System.currentTimeMillis()
        val reminders = repository.database.reminderDao().getActiveReminders(userId)
            .filter { it.playlistId == playlistId && it.programEndUtcMillis > now }
            .sortedBy { it.programStartUtcMillis }
            .take(18)
        val reminderItems = reminders.mapNotNull { entity ->
            // Falls back to the content id when the reminder has no usable channel id
            val channel = when {
                entity.channelId.toInt() > 0 -> repository.database.channelDao()
                    .getChannelById(entity.channelId.toInt(), userId, playlistId)
                else -> null
            } ?: entity.contentId?.toIntOrNull()
                ?.takeIf { it > 0 }
                ?.let { repository.database.channelDao().getChannelById(it, userId, playlistId) }
                ?: return@mapNotNull null

            // Without a tvg id no guide lookup is made and the reminder's own title and note are
            // used.
            val program = if (channel.tvgId.isNullOrBlank()) {
                null
            } else {
                repository.database.epgDao().findProgram(
                    channel.position,
                    channel.tvgId,
                    repository.formatter.value.format(Date(entity.programStartUtcMillis))
                )
            }

            // Blank names fall through: channel display name, then the name saved in the reminder,
            // then the channel name or an empty string.
            val channelName = channel.displayName?.takeIf { it.isNotBlank() }
                ?: entity.channelName?.takeIf { it.isNotBlank() }
                ?: channel.name.orEmpty()
            // When neither the program nor the reminder has a title, the channel name is shown as
            // the title.
            val title = program?.title?.takeIf { it.isNotBlank() }
                ?: entity.title?.takeIf { it.isNotBlank() }
                ?: channelName

            ZalvoLinItem(
                stableId = StringFormatter.stableId(entity.id, "REMINDER_"),
                section = ZalvoLinSectionId.REMINDERS,
                type = EpgEntryType.REMINDER,
                playlistId = channel.playlistId,
                position = channel.position,
                channelId = channel.channelId,
                tvgId = channel.tvgId,
                groupId = entity.groupId,
                isCustomGroupContext = entity.isCustomGroupContext,
                channelName = channelName,
                channelLogo = entity.channelLogoUrl ?: channel.logoUrl,
                streamUrl = channel.streamUrl,
                groupName = null,
                contentTitle = title,
                subtitle = channelName,
                timeRange = repository.formatTimeRange(entity.programStartUtcMillis, entity.programEndUtcMillis),
                programTitle = title,
                description = program?.description?.takeIf { it.isNotBlank() } ?: entity.note,
                startMillis = entity.programStartUtcMillis,
                endMillis = entity.programEndUtcMillis,
                imageUrl = program?.imageUrl,
                plan = null,
                badgeLabel = repository.context.getString(R.string.tv_my_wave_badge_reminder),
                status = FramerateLock.REMINDER,
                reminderId = entity.id,
                recordingId = 0L
            )
        }
        sections += ZalvoLinSection(
            id = ZalvoLinSectionId.REMINDERS,
            titleResId = R.string.tv_my_wave_section_reminders,
            items = reminderItems
        )

        val recordings = repository.database.recordingDao().getRecordings(userId, playlistId)
        // Recordings are split by status string; any status not listed in these three filters
        // appears in no section.
        sections += repository.buildRecordingPage(recordings.filter { it.status == "PLANNED" }, ZalvoLinSectionId.RECORDINGS_PLANNED, R.string.tv_my_wave_section_recordings_planned, EpgEntryType.RECORDING_PLANNED)
        sections += repository.buildRecordingPage(recordings.filter { it.status == "STARTING" || it.status == "RECORDING" }, ZalvoLinSectionId.RECORDINGS_ACTIVE, R.string.tv_my_wave_section_recordings_active, EpgEntryType.RECORDING_ACTIVE)
        sections += repository.buildRecordingPage(recordings.filter { it.status == "COMPLETED" || it.status == "FAILED" }, ZalvoLinSectionId.RECORDINGS_COMPLETED, R.string.tv_my_wave_section_recordings_completed, EpgEntryType.RECORDING_COMPLETED)

        return sections
    }
}
