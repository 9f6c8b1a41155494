/*
 * Shows what the active playlist stores and lets the user delete it, using views looked up once in
 * onViewCreated. Every delete or clean-up button calls PlaylistActionLambda with a numeric index,
 * and the change-playlist button calls the view model directly. State and events are passed to
 * ContentManagementCollector through render and handleEvent, each in a coroutine tied to the
 * view's lifecycle. A row's delete request goes through handleRowAction, which builds a
 * confirmation for that one content type and sends it down the same event path.
 */
package com.albevo.wave_iptv

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.contentmanagement.state.ConfirmationRequest
import app.contentmanagement.state.ContentSelection
import app.contentmanagement.state.ContentType
import app.contentmanagement.state.ShowConfirmation
import app.epg.ContentManagementCollector
import app.epg.LifecycleCollector
import app.epg.PlaylistActionLambda
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import kotlinx.coroutines.launch

/**
 * Settings page that shows what the active playlist stores (database, cache, temporary files,
 * channels, movies, series, EPG) and runs the clean-up actions; [ContentManagementCollector]
 * renders the view model's state and events into the views held here.
 */
class PlaylistContentManagementFragment : Fragment() {

    /** The views of one content row: its title, count, size and delete button. */
    class ContentRow(
        val title: TextView,
        val countText: TextView,
        val sizeText: TextView,
        val deleteButton: Button
    )

    /** A size card (cache or temporary files): the value and the label under it. */
    class MetricCard(val valueText: TextView, val labelText: TextView)

    /**
     * ViewModelProvider(this) scopes the view model to this fragment. The lazy delegate creates it
     * on first access and returns that same instance afterwards.
     */
    val viewModel: PlaylistContentManagementViewModel by lazy {
        ViewModelProvider(this)[PlaylistContentManagementViewModel::class.java]
    }

    lateinit var tvTarget: TextView
    lateinit var tvMeta: TextView
    lateinit var tvDbValue: TextView
    lateinit var tvDbLabel: TextView
    lateinit var btnChangePlaylist: Button
    /**
     * These two buttons are nullable and wired with safe calls, so a layout without them leaves
     * them null instead of failing.
     */
    var cacheActionButton: Button? = null
    var smartCleanupButton: Button? = null
    lateinit var overlay: View
    lateinit var overlayTitle: TextView
    lateinit var overlayMessage: TextView
    lateinit var overlayProgress: ProgressBar
    lateinit var overlayPercent: TextView
    lateinit var overlaySteps: LinearLayout
    /**
     * Insertion order is what matters here: CHANNELS, MOVIES, SERIES, EPG gives each row's delete
     * button its action index in onViewCreated.
     */
    val contentRows = LinkedHashMap<ContentType, ContentRow>()
    /**
     * Keyed by the literal strings "cache" and "temp", which are set in onViewCreated.
     */
    val metricCards = LinkedHashMap<String, MetricCard>()
    /**
     * Held in a field so code outside onViewCreated can enable or disable back-press swallowing.
     */
    var onBackPressedCallback: OnBackPressedCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_playlist_content_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTarget = view.findViewById(R.id.tvContentTarget)
        tvMeta = view.findViewById(R.id.tvContentMeta)
        tvDbValue = view.findViewById(R.id.tvContentDbValue)
        tvDbLabel = view.findViewById(R.id.tvContentDbLabel)
        btnChangePlaylist = view.findViewById(R.id.btnContentChangePlaylist)
        cacheActionButton = view.findViewById(R.id.btnContentClearCache)
        smartCleanupButton = view.findViewById(R.id.btnContentSmartCleanup)
        overlay = view.findViewById(R.id.contentOperationOverlay)
        overlayTitle = view.findViewById(R.id.tvContentOperationTitle)
        overlayMessage = view.findViewById(R.id.tvContentOperationMessage)
        overlayProgress = view.findViewById(R.id.pbContentOperation)
        overlayPercent = view.findViewById(R.id.tvContentOperationPercent)
        overlaySteps = view.findViewById(R.id.llContentOperationSteps)
        metricCards["cache"] = MetricCard(view.findViewById(R.id.tvContentCacheValue), view.findViewById(R.id.tvContentCacheLabel))
        metricCards["temp"] = MetricCard(view.findViewById(R.id.tvContentTempValue), view.findViewById(R.id.tvContentTempLabel))
        contentRows[ContentType.CHANNELS] = row(view, R.id.rowContentChannels, R.string.content_management_row_channels)
        contentRows[ContentType.MOVIES] = row(view, R.id.rowContentMovies, R.string.content_management_row_movies)
        contentRows[ContentType.SERIES] = row(view, R.id.rowContentSeries, R.string.content_management_row_series)
        contentRows[ContentType.EPG] = row(view, R.id.rowContentEpg, R.string.content_management_row_epg)

        // Index 0 clears the cache, 1-4 act on a content row, any other asks for the smart cleanup.
        cacheActionButton?.setOnClickListener { PlaylistActionLambda(this, 0).invoke() }
        // The action index is the row's map position plus one. For example, EPG was inserted
        // fourth (index 3) and sends 4. Reordering the inserts above changes which action each
        // button triggers.
        contentRows.values.forEachIndexed { index, row ->
            row.deleteButton.setOnClickListener { PlaylistActionLambda(this, index + 1).invoke() }
        }
        smartCleanupButton?.setOnClickListener { PlaylistActionLambda(this, 5).invoke() }
        btnChangePlaylist.setOnClickListener { viewModel.refreshPlaylist() }

        // Back presses are swallowed while an operation runs; the collector enables this callback.
        val callback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() = Unit
        }
        onBackPressedCallback = callback
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed. A
        // recreated view then registers a fresh one instead of stacking duplicates.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        // Runs in the view's lifecycle scope and is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { LifecycleCollector(this@PlaylistContentManagementFragment).invoke() }
    }

    /**
     * Every row layout reuses the same child ids, so the lookups must be made inside rowView
     * rather than parent.
     */
    private fun row(parent: View, rowId: Int, titleRes: Int): ContentRow {
        val rowView = parent.findViewById<View>(rowId)
        val row = ContentRow(
            rowView.findViewById(R.id.tvContentRowTitle),
            rowView.findViewById(R.id.tvContentRowCount),
            rowView.findViewById(R.id.tvContentRowSize),
            rowView.findViewById(R.id.btnContentRowDelete)
        )
        row.title.setText(titleRes)
        return row
    }

    /** Shows a row's item count and size; its delete button works only when there is content. */
    fun bindContentRow(row: ContentRow, count: Number, size: Number, available: Boolean) {
        row.countText.text = count.toString()
        // The size is taken as bytes. toLong() drops any fraction, and the framework formats the
        // result as a short, locale-aware size string.
        row.sizeText.text = Formatter.formatShortFileSize(requireContext(), size.toLong())
        // For example, available with a count of 0 leaves the button disabled. handleRowAction
        // reads this same flag before asking for confirmation.
        row.deleteButton.isEnabled = available && count.toLong() > 0
    }

    fun render(state: Any?) {
        // Each call starts its own coroutine. The only difference from handleEvent is the second
        // argument, 0 here and 1 there.
        viewLifecycleOwner.lifecycleScope.launch { ContentManagementCollector(this@PlaylistContentManagementFragment, 0).emit(state) }
    }

    fun handleEvent(event: Any?) {
        viewLifecycleOwner.lifecycleScope.launch { ContentManagementCollector(this@PlaylistContentManagementFragment, 1).emit(event) }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 16 dp at density 2.75
     * gives 44.0 + 0.5, which becomes 44.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        /** A row's delete button asks to confirm deleting that content kind of the playlist. */
        @JvmStatic
        fun handleRowAction(fragment: PlaylistContentManagementFragment, type: ContentType) {
            // A type with no registered row is ignored silently.
            val row = fragment.contentRows[type] ?: return
            // A disabled row (no content, or not available) produces no confirmation.
            if (!row.deleteButton.isEnabled) return
            // The row's visible title serves as both the dialog title and the argument of the
            // formatted message.
            val title = row.title.text.toString()
            // Exactly one of the four selection flags is true: the one matching type.
            val request = ConfirmationRequest(
                title = title,
                message = fragment.getString(R.string.content_management_confirm_delete_type, title),
                deleteSelection = ContentSelection(
                    channels = type == ContentType.CHANNELS,
                    movies = type == ContentType.MOVIES,
                    series = type == ContentType.SERIES,
                    epg = type == ContentType.EPG
                ),
                // Deleting the channels may also take their EPG data with them.
                suggestDeleteEpg = type == ContentType.CHANNELS
            )
            // The request takes the same path as view model events, so the collector shows the
            // confirmation.
            fragment.handleEvent(ShowConfirmation(request))
        }
    }
}
