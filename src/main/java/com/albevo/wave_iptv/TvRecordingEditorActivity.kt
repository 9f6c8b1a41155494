/*
 * Edits one recording before it is stored. onCreate binds the views and gives each clickable one a
 * RecordingEditorClickListener with its own kind number, reads the recording id, then starts
 * loadInitialState. That method builds the draft and its playlist and group labels on the IO
 * dispatcher, then fills the fields on the main thread and locks the start and source while the
 * recording runs. The working state lives in draft, startMillis, endMillis, recordingFolder and
 * hasPendingChange, which the pickers update and saveDraft reads. Group and channel changes go
 * through loadGroupChoices, loadChannelsForGroup and resolvePlaylistTitleChecks, and
 * buildDraftFromEpg copies the chosen channel into a new draft.
 */
package com.albevo.wave_iptv

import android.app.DatePickerDialog
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.epg.GroupChoice
import app.epg.RecordingDatePickerListener
import app.epg.RecordingEditorClickListener
import app.recording.RecordingDraft
import app.recording.RecordingManager
import app.recording.RecordingScheduler
import app.recording.SaveResult
import app.recording.SmbPreferences
import com.bumptech.glide.Glide
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Editor of one recording: channel (playlist, group, channel), start and end, title, padding and
 * the target (a local folder, Downloads or the SMB share). Opened from the guide's programme
 * actions with the programme's extras, or with extra_recording_id for a stored recording. Saving
 * goes through [RecordingScheduler], which stores the row and sets the alarms.
 */
class TvRecordingEditorActivity : AppCompatActivity() {

    /**
     * Created on first use, which can be inside loadEditorState on the IO dispatcher; Kotlin's
     * default lazy is synchronized, so one instance is shared by every thread.
     */
    val database: AppDatabase by lazy { AppDatabase.getInstance(applicationContext)!! }
    /**
     * Only used by saveDraft, which hands it to RecordingScheduler.
     */
    val repository: RecordingManager by lazy { RecordingManager(this) }

    /** Id of the stored recording being edited, or -1 for a new one. */
    var recordingId: Long = -1L
    /**
     * Null until loadInitialState's background block sets it; applyDraftToViews sets it again
     * whenever the shown channel changes, so it always matches the fields on screen.
     */
    var draft: RecordingDraft? = null
    /** Set while the recording runs: its start and its source are then locked. */
    var hasPendingChange: Boolean = false
    /** Chosen target folder (a tree URI or a path); null means the default target. */
    var recordingFolder: String? = null
    /**
     * Recording window in epoch milliseconds, shown on the start and end buttons; loadInitialState
     * seeds it from the draft's programme times.
     */
    var startMillis: Long = 0L
    var endMillis: Long = 0L
    /**
     * Label of the group last shown, written by applyDraftToViews.
     */
    var selectedGroup: String? = null

    /**
     * All bound in onCreate right after setContentView; reading one earlier throws, since they are
     * lateinit.
     */
    lateinit var titleView: TextView
    lateinit var channelLogoView: ImageView
    lateinit var channelValueView: TextView
    lateinit var playlistValueView: TextView
    lateinit var groupValueView: TextView
    lateinit var recordingFolderValueView: TextView
    lateinit var recordingTitleInput: EditText
    lateinit var startPaddingInput: EditText
    lateinit var endPaddingInput: EditText
    lateinit var startButton: Button
    lateinit var endButton: Button
    lateinit var startLockedView: View
    lateinit var saveButton: Button
    lateinit var cancelButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_recording_editor)
        titleView = findViewById(R.id.recording_editor_title)
        channelLogoView = findViewById(R.id.recording_editor_channel_logo)
        channelValueView = findViewById(R.id.recording_editor_channel_value)
        playlistValueView = findViewById(R.id.recording_editor_playlist_value)
        groupValueView = findViewById(R.id.recording_editor_group_value)
        recordingFolderValueView = findViewById(R.id.recording_editor_folder_value)
        recordingTitleInput = findViewById(R.id.recording_editor_title_input)
        startPaddingInput = findViewById(R.id.recording_editor_start_padding)
        endPaddingInput = findViewById(R.id.recording_editor_end_padding)
        startButton = findViewById(R.id.recording_editor_start_button)
        endButton = findViewById(R.id.recording_editor_end_button)
        startLockedView = findViewById(R.id.recording_editor_start_locked)
        saveButton = findViewById(R.id.recording_editor_save)
        cancelButton = findViewById(R.id.recording_editor_cancel)

        // The number is all that tells the shared listener class which control was clicked, so
        // each view keeps its own kind, from 0 to 7.
        channelValueView.setOnClickListener(RecordingEditorClickListener(this, 0))
        recordingFolderValueView.setOnClickListener(RecordingEditorClickListener(this, 1))
        cancelButton.setOnClickListener(RecordingEditorClickListener(this, 2))
        startButton.setOnClickListener(RecordingEditorClickListener(this, 3))
        endButton.setOnClickListener(RecordingEditorClickListener(this, 4))
        saveButton.setOnClickListener(RecordingEditorClickListener(this, 5))
        playlistValueView.setOnClickListener(RecordingEditorClickListener(this, 6))
        groupValueView.setOnClickListener(RecordingEditorClickListener(this, 7))

        // Values above 0 mean a stored recording is edited; loadEditorState and loadInitialState
        // use the same test.
        recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
        // Runs in lifecycleScope, so the load is cancelled with the activity; until it finishes
        // the fields stay empty.
        lifecycleScope.launch { loadInitialState() }
    }

    private suspend fun loadInitialState() {
        // The block returns null when loadEditorState finds no channel, playlist or stored row,
        // and the database lookups for the labels are skipped.
        val loaded = withContext(Dispatchers.IO) {
            val seed = loadEditorState(this@TvRecordingEditorActivity) ?: return@withContext null
            // Set before the label lookups so getGroupDisplayName takes the draft's playlist id
            // instead of the intent extra.
            draft = seed
            val playlistLabel = playlistLabelOf(seed.playlistId)
            // A group that is not among the playlist's live groups with the same custom flag gets
            // the unknown-group string.
            val groupLabel = getGroupDisplayName(seed.groupId, seed.isCustomGroupContext)
                ?: getString(R.string.recording_editor_group_unknown)
            Triple(seed, playlistLabel, groupLabel)
        }
        // Without a draft there is nothing to edit: a short toast, then the activity closes.
        if (loaded == null) {
            android.widget.Toast.makeText(this, R.string.recording_editor_load_failed, android.widget.Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val seed = loaded.first
        // A recording already running keeps its start and its source; this flag drives the locks
        // set below.
        hasPendingChange = seed.existingStatus == "RECORDING"
        // Only a stored recording can have its own target folder, saved under a key built from its
        // id.
        if (recordingId > 0L) {
            // The marker "__app_default__" is treated like no entry, so updateFolderLabel falls
            // back to the SMB share or Downloads.
            recordingFolder = getSharedPreferences("recording_destination_preferences", MODE_PRIVATE)
                .getString("recording_tree_uri_$recordingId", null)
                ?.takeIf { it != "__app_default__" }
        }
        // A missing start (0 or less) means now. The end must come after the start, else it is one
        // hour later: start 1,000,000 with end 0 gives an end of 1,000,000 + 3,600,000 =
        // 4,600,000.
        startMillis = if (seed.programStartUtcMillis > 0L) seed.programStartUtcMillis else System.currentTimeMillis()
        endMillis = if (seed.programEndUtcMillis > startMillis) seed.programEndUtcMillis else startMillis + 3_600_000L
        titleView.setText(if (recordingId > 0L) R.string.recording_editor_title_edit else R.string.recording_editor_title_new)
        recordingTitleInput.setText(seed.title)
        startPaddingInput.setText(seed.startPaddingMinutes.toString())
        endPaddingInput.setText(seed.endPaddingMinutes.toString())
        // Also stores the draft and the group label, shows the channel and loads its logo.
        applyDraftToViews(this, seed, loaded.second, loaded.third)
        // While the recording runs the start button is disabled and a locked note shows.
        startButton.isEnabled = !hasPendingChange
        startLockedView.visibility = if (hasPendingChange) View.VISIBLE else View.GONE
        // Locked channel, playlist, group and folder fields are disabled and dimmed to 0.62 alpha.
        val alpha = if (hasPendingChange) 0.62f else 1.0f
        for (view in listOf(channelValueView, playlistValueView, groupValueView, recordingFolderValueView)) {
            view.isEnabled = !hasPendingChange
            view.alpha = alpha
        }
        // Both buttons and the folder label are filled only after the times and folder above are
        // set.
        updateTimeButtons()
        updateFolderLabel()
        (if (startButton.isEnabled) startButton else endButton).requestFocus()
    }

    /** Stores the draft through the scheduler, with the chosen target folder. */
    suspend fun saveDraft(updated: RecordingDraft): SaveResult = withContext(Dispatchers.IO) {
        // The copy carries this screen's id, -1 for a new recording, whatever id the draft held; a
        // null folder leaves the target to the default.
        RecordingScheduler(updated.copy(recordingId = recordingId), repository, recordingFolder).schedule()
    }

    fun updateTimeButtons() {
        // Called again by the pickers after startMillis or endMillis changes.
        startButton.text = formatDateTime(startMillis)
        endButton.text = formatDateTime(endMillis)
    }

    /**
     * Medium date, then the time in the device's 12 or 24 hour setting, joined by one space.
     */
    private fun formatDateTime(millis: Long): String =
        DateFormat.getMediumDateFormat(this).format(millis) + " " + DateFormat.getTimeFormat(this).format(millis)

    /** Shows the chosen folder, else the SMB share when it is on, else Downloads. */
    fun updateFolderLabel() {
        // A blank folder counts as none. Without one, the enabled SMB config shows its share key,
        // or its address when getShareKey gives null; with no SMB config the Downloads string
        // shows.
        val folder = recordingFolder
        recordingFolderValueView.text = when {
            !folder.isNullOrBlank() -> folder
            else -> SmbPreferences.getEnabledConfig(this)?.let { SmbPreferences.getShareKey(it.address) ?: it.address }
                ?: getString(R.string.recording_editor_folder_downloads)
        }
    }

    /**
     * A null or blank path clears the choice, so the default target is used again.
     */
    fun applyFolderSelection(path: String?) {
        recordingFolder = path?.takeIf { it.isNotBlank() }
        updateFolderLabel()
    }

    /** A date dialog, then a time dialog; the chosen moment goes to [onSelected] in milliseconds. */
    fun showDatePicker(initialValueMillis: Long, onSelected: (Long) -> Any?) {
        // The dialogs open on the current value; the listener gets this calendar and passes the
        // chosen moment on through the lambda.
        val calendar = Calendar.getInstance().apply { timeInMillis = initialValueMillis }
        // Calendar months start at 0, as DatePickerDialog expects, so the month is passed as read.
        DatePickerDialog(
            this,
            RecordingDatePickerListener(this, calendar) { chosen -> onSelected(chosen.timeInMillis) },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * A list dialog of [choices]; with [showSearch] a field above the list filters it through
     * [matcher] (or the label). The picked item goes to [onSelected].
     */
    fun <T> showPickerDialog(
        titleRes: Int,
        choices: List<T>,
        showSearch: Boolean,
        searchHintRes: Int = 0,
        emptyTextRes: Int = 0,
        labelSelector: (T) -> Any?,
        detailSelector: ((T) -> Any?)? = null,
        matcher: ((T, String) -> Boolean)? = null,
        onSelected: (T) -> Any?
    ) {
        // Label and detail share one row, split by a line break: label "News" with detail "HD"
        // gives "News\nHD"; a blank detail leaves the label alone.
        fun rowOf(item: T): String {
            val label = labelSelector(item)?.toString().orEmpty()
            val detail = detailSelector?.invoke(item)?.toString()
            return if (detail.isNullOrBlank()) label else "$label\n$detail"
        }
        // The items currently listed; the click handler indexes into it, so it has to change
        // together with the adapter.
        var shown: List<T> = choices
        // A mutable list, since the filter clears and refills the adapter.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, choices.map(::rowOf).toMutableList())
        val list = ListView(this).apply { this.adapter = adapter }
        // Without search the dialog holds the bare list.
        val content: View = if (showSearch) {
            val search = EditText(this).apply {
                if (searchHintRes != 0) setHint(searchHintRes)
                setSingleLine()
            }
            val empty = TextView(this).apply {
                if (emptyTextRes != 0) setText(emptyTextRes)
                visibility = View.GONE
            }
            search.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: android.text.Editable?) {
                    // The query is trimmed and an empty one shows every choice. A given matcher
                    // decides alone; otherwise the whole row text, detail included, is searched
                    // case-insensitively, so "hd" matches "News\nHD".
                    val query = s?.toString()?.trim().orEmpty()
                    shown = if (query.isEmpty()) choices else choices.filter { item ->
                        matcher?.invoke(item, query) ?: rowOf(item).contains(query, ignoreCase = true)
                    }
                    adapter.clear()
                    adapter.addAll(shown.map(::rowOf))
                    // The empty note shows only when the filter leaves nothing.
                    empty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
                }
            })
            // Search field on top, then the empty note, then the list.
            android.widget.LinearLayout(this).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                addView(search)
                addView(empty)
                addView(list)
            }
        } else list
        // Only a cancel button: a pick closes the dialog through the list's click handler.
        val dialog = AlertDialog.Builder(this).setTitle(titleRes).setView(content)
            .setNegativeButton(R.string.recording_editor_action_cancel, null).create()
        // The position is taken from the filtered list shown, not from choices.
        list.setOnItemClickListener { _, _, position, _ ->
            dialog.dismiss()
            onSelected(shown[position])
        }
        dialog.show()
    }

    /** Picker form without details or search field. */
    fun <T> showPickerDialog(
        titleRes: Int,
        items: List<T>,
        showAllChoice: Boolean,
        friendlyOf: (T) -> Any?,
        onSelected: (T) -> Any?
    ) = showPickerDialog(titleRes, items, showAllChoice, labelSelector = friendlyOf, onSelected = onSelected)

    /** Channels of a group; a custom group lists its live entries in their order. */
    fun loadChannelsForGroup(userId: Long, playlistId: Long, groupId: Long, isCustom: Boolean): List<ChaineTVEntity> {
        // Regular groups come straight from the channel DAO.
        val dao = database.chaineTVDao()
        if (!isCustom) return dao.getChannelsByGroupId(userId, playlistId, groupId)
        // A custom group's entries are sorted by position, and each contentId is looked up as a
        // channel number in the user's playlist; entries with no such channel are dropped, so
        // positions 2 and 1 list as 1 then 2.
        return database.customGroupEntryDao().listForGroup(groupId)
            .sortedBy { it.position }
            .mapNotNull { entry -> dao.findByNumberAndIds(entry.contentId.toInt(), userId, playlistId) }
    }

    /** The live groups of a playlist, user-made ones flagged custom. */
    fun loadGroupChoices(userId: Long, playlistId: Long): List<GroupChoice> =
        database.groupDao().listByType(playlistId, "LIVE")
            .filter { it.userId == null || it.userId == userId || it.isAllPlaylists }
            .map { GroupChoice(it.id, groupLabelOf(it), it.isCustom) }

    /**
     * Null when the playlist has no live group with both this id and this custom flag.
     */
    fun getGroupDisplayName(groupId: Long, isCustom: Boolean): String? {
        val draft = draft
        // Before a draft exists the playlist id comes from the intent, -1 when absent.
        val playlistId = draft?.playlistId ?: intent.getLongExtra(EXTRA_PLAYLIST_ID, -1L)
        return database.groupDao().listByType(playlistId, "LIVE")
            .firstOrNull { it.id == groupId && it.isCustom == isCustom }
            ?.let(::groupLabelOf)
    }

    /**
     * The custom name when not blank, else the original name, else an empty string.
     */
    private fun groupLabelOf(group: com.albevo.wave_iptv.entity.GroupEntity): String =
        group.customName?.takeIf { it.isNotBlank() } ?: group.originalName.orEmpty()

    /**
     * A missing playlist or a blank name shows the unknown-playlist string.
     */
    private fun playlistLabelOf(playlistId: Long): String =
        database.playlistDao().getPlaylistById(playlistId)?.name?.takeIf { it.isNotBlank() }
            ?: getString(R.string.recording_editor_playlist_unknown)

    /**
     * For a newly chosen group, the draft that keeps the current channel when the group holds it
     * (by tvg id, then by name), else takes the group's first channel; null for an empty group.
     */
    fun resolvePlaylistTitleChecks(draft: RecordingDraft, groupId: Long): RecordingDraft? {
        // Only a group from loadGroupChoices counts, so one hidden from this user or not live
        // gives null.
        val group = loadGroupChoices(draft.userId, draft.playlistId).firstOrNull { it.id == groupId } ?: return null
        val channels = loadChannelsForGroup(draft.userId, draft.playlistId, group.id, group.isCustom)
        // The current channel is kept when the group has its tvg id, and a blank tvg id is
        // skipped; next a channel with the same display name; else the group's first channel; an
        // empty group gives null.
        val channel = channels.firstOrNull { !draft.channelTvgId.isNullOrBlank() && it.tvgId == draft.channelTvgId }
            ?: channels.firstOrNull { it.getDisplayName() == draft.channelName }
            ?: channels.firstOrNull()
            ?: return null
        // The new draft takes the group and channel; title, times and padding carry over.
        return buildDraftFromEpg(draft, draft.playlistId, group, channel)
    }

    /**
     * Instance form of the companion helper, passing this activity.
     */
    fun buildDraftFromEpg(draft: RecordingDraft, playlistId: Long, group: GroupChoice, channel: ChaineTVEntity): RecordingDraft =
        Companion.buildDraftFromEpg(this, draft, playlistId, group, channel)

    /**
     * Static helpers that take the activity as a parameter, callable from the listener classes as
     * well as from this activity.
     */
    companion object {
        // Intent keys the opening screens use; the other programme extras are read under literal
        // keys in loadEditorState.
        const val EXTRA_RECORDING_ID = "extra_recording_id"
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_PLAYLIST_ID = "extra_playlist_id"

        /** The draft with the chosen playlist, group and channel (source, logo, tvg id). */
        @JvmStatic
        fun buildDraftFromEpg(
            activity: TvRecordingEditorActivity,
            draft: RecordingDraft,
            playlistId: Long,
            group: GroupChoice,
            channel: ChaineTVEntity
        ): RecordingDraft = draft.copy(
            playlistId = playlistId,
            groupId = group.id,
            isCustomGroupContext = group.isCustom,
            channelId = channel.id,
            channelTvgId = channel.tvgId.takeIf { it.isNotBlank() },
            channelName = channel.getDisplayName(),
            channelLogoUrl = channel.logoUrl.takeIf { it.isNotBlank() } ?: channel.tvgLogo.takeIf { it.isNotBlank() },
            sourceUrl = channel.getStreamUrl().takeIf { it.isNotBlank() }
        )

        /** Shows the draft's channel with the given playlist and group labels. */
        @JvmStatic
        fun applyDraftToViews(activity: TvRecordingEditorActivity, draft: RecordingDraft, playlistLabel: String, groupLabel: String) {
            // Storing the draft here keeps every later edit working from the channel shown.
            activity.draft = draft
            activity.selectedGroup = groupLabel
            activity.channelValueView.text = draft.channelName.orEmpty()
            activity.playlistValueView.text = playlistLabel
            activity.groupValueView.text = groupLabel
            // A null or failing logo URL shows the placeholder, since the error drawable is the
            // placeholder too.
            Glide.with(activity).load(draft.channelLogoUrl)
                .placeholder(R.drawable.programguide_icon_placeholder)
                .error(R.drawable.programguide_icon_placeholder)
                .into(activity.channelLogoView)
        }

        /** A file URI gives its path; any other URI (a document tree) is kept whole. */
        @JvmStatic
        fun uriToPath(uri: Uri): String =
            if (uri.scheme == "file") uri.path.orEmpty() else uri.toString()

        /**
         * The draft to edit: the stored recording named by extra_recording_id, else one built from
         * the programme extras (a playlist alone starts without a channel). Null when neither gives
         * a channel or a playlist. Reads the database.
         */
        @JvmStatic
        fun loadEditorState(activity: TvRecordingEditorActivity): RecordingDraft? {
            // Runs on the IO dispatcher, called from loadInitialState.
            val intent = activity.intent
            val id = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
            // A stored recording wins over any programme extras; an id with no row gives null.
            if (id > 0L) {
                val stored = activity.database.recordingDao().findById(id) ?: return null
                // The existing fields carry the row's status, output and timing into the draft
                // next to the editable values.
                return RecordingDraft(
                    recordingId = stored.id,
                    userId = stored.userId,
                    playlistId = stored.playlistId,
                    channelId = stored.channelId,
                    channelTvgId = stored.channelTvgId,
                    groupId = stored.groupId,
                    isCustomGroupContext = stored.isCustomGroupContext,
                    channelName = stored.channelName,
                    channelLogoUrl = stored.channelLogoUrl,
                    title = stored.title.orEmpty(),
                    description = stored.description,
                    note = stored.note,
                    programStartUtcMillis = stored.programStartUtcMillis,
                    programEndUtcMillis = stored.programEndUtcMillis,
                    startPaddingMinutes = stored.startPaddingMinutes,
                    endPaddingMinutes = stored.endPaddingMinutes,
                    epgProgramId = stored.epgProgramId,
                    sourceUrl = stored.sourceUrl,
                    programIconUrl = stored.programIconUrl,
                    existingStatus = stored.status,
                    existingPlaybackUri = stored.playbackUri,
                    existingOutputPath = stored.outputPath,
                    existingBytesRecorded = stored.bytesRecorded,
                    existingStartedAt = stored.startedAt,
                    existingCompletedAt = stored.completedAt
                )
            }
            // The channel id is an Int extra, -1 when absent.
            val channelId = intent.getIntExtra("extra_channel_id", -1)
            // The hub's "new recording" gives only the user and playlist: the channel is picked here.
            if (channelId <= 0 && !intent.hasExtra(EXTRA_PLAYLIST_ID)) return null
            // Missing ids become -1 and missing times 0, which loadInitialState turns into now and
            // one hour later; the note starts empty.
            return RecordingDraft(
                userId = intent.getLongExtra(EXTRA_USER_ID, -1L),
                playlistId = intent.getLongExtra(EXTRA_PLAYLIST_ID, -1L),
                channelId = channelId,
                channelTvgId = intent.getStringExtra("extra_channel_tvg_id"),
                groupId = intent.getLongExtra("extra_group_id", -1L),
                isCustomGroupContext = intent.getBooleanExtra("extra_is_custom_group_context", false),
                channelName = intent.getStringExtra("extra_channel_name"),
                channelLogoUrl = intent.getStringExtra("extra_channel_logo_url"),
                title = intent.getStringExtra("extra_program_title").orEmpty(),
                description = intent.getStringExtra("extra_program_description"),
                note = null,
                programStartUtcMillis = intent.getLongExtra("extra_program_start_utc_millis", 0L),
                programEndUtcMillis = intent.getLongExtra("extra_program_end_utc_millis", 0L),
                epgProgramId = intent.getLongExtra("extra_epg_program_id", -1L),
                sourceUrl = intent.getStringExtra("extra_source_url"),
                programIconUrl = intent.getStringExtra("extra_program_icon_url")
            )
        }
    }
}
