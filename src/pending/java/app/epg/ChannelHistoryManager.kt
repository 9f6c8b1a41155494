package app.epg

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.leanback.app.BrowseSupportFragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.gson.Gson
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupManagementFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity

import accessibility.ViewCommand
import async.ResultSink
import async.SinkFactory
import async.SinkHandle
import cancellation.CancelListener
import compat.ContextColors
import crypto.EngineFactory
import crypto.EngineProvider
import delegate.ActivityDelegate
import display.ScaleController
import encoding.TextEncoder
import flow.StateHolder
import flow.StateHolders
import handles.HandleWrapper
import headers.HeaderSet
import imaging.ByteReader
import imaging.EndOfDataException
import imaging.LazyDrawableResource
import mapping.EntityKeyFunction
import options.LoadOptions
import pagerwidget.CancellableOperation
import pagerwidget.PageAccessibilityProvider
import player.PlayerController
import player.ToggleListener
import prefs.PlaylistPrefs
import requestopts.RequestDefaults
import resource.CachedResource
import snackbar.DismissCallback
import storestate.CacheState
import storestate.DataState
import storestate.EmptyState
import storestate.FinalState
import storestate.ReadErrorState
import swipe.DismissListener
import tracing.Tracer
import transcode.DrawableTranscoder
import transport.OutgoingStream
import transport.StreamState
import utils.DialogHelper
import utils.EpgClock
import utils.FramerateCallback
import viewcompat.InsetsListener
import viewcompat.RootInsets
import viewcompat.ViewInsets
import viewcompat.WindowInsetsWrapper
import widget.ActionCallback
import widget.FitWindowsHelper
import widget.QueryListener

import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.function.Function
import java.util.stream.Collectors

import kotlin.NoWhenBranchMatchedException

/**
 * Gère l'historique des chaînes regardées.
 * Les données sont persistées en JSON dans les SharedPreferences.
 */
class ChannelHistoryManager(@JvmField val payload: Any?, @JvmField val type: Int) : CancelListener, androidx.leanback.app.y_2, androidx.leanback.widget.t1_2, com.bumptech.glide.b_2, ByteReader, ViewCommand, EpgListener, DismissListener, FramerateCallback, ActionCallback, InsetsListener, QueryListener, EngineProvider, DrawableTranscoder, ToggleListener, SinkFactory {

    public constructor() : this(StateHolders.create(EmptyState.INSTANCE), 22)

    public constructor(context: Context, type: Int) : this(loadPayload(context, type), type)

    /**
     * Byte order only matters for multi-byte reads on the buffer itself. readUnsignedShort builds
     * its value byte by byte anyway.
     */
    public constructor(buffer: ByteBuffer) : this(buffer, 8) {
        buffer.order(ByteOrder.BIG_ENDIAN)
    }

    companion object {
        @JvmField
        var instance: ChannelHistoryManager? = null

        @JvmField
        var appContext: Context? = null

        @JvmStatic
        @Synchronized
        public fun getInstance(): ChannelHistoryManager {
            // This throws until getInstance(Context) has run once. It never builds the instance
            // itself, because loading the history needs a Context.
            return instance ?: throw IllegalStateException("ChannelHistoryManager n'a pas été initialisé. Appelez getInstance(Context) d'abord.")
        }

        @JvmStatic
        @Synchronized
        public fun getInstance(context: Context?): ChannelHistoryManager {
            if (instance == null) {
                // The first call needs a non-null context, because the instance is built from it
                // by loadPayload; later calls only fill in appContext if it is still unset.
                instance = ChannelHistoryManager(context!!, 0)
            } else if (appContext == null && context != null) {
                appContext = context.applicationContext
            }
            return instance!!
        }

        @JvmStatic
        public fun getMaxHistoryCount(context: Context?): Int {
            return try {
                val prefs = context?.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val count = prefs?.getInt("history_max_count", 10) ?: 10
                // The stored limit is clamped to the range 1..50, so 0 becomes 1 and 80 becomes
                // 50. A missing preference or a read failure gives 10.
                if (count < 1) 1 else if (count > 50) 50 else count
            } catch (_: Exception) {
                10
            }
        }

        private fun loadPayload(context: Context, type: Int): Any? {
            // Type 25 makes the payload the sync-mapping DAO instead of a history list. In that
            // case appContext is left untouched.
            if (type == 25) {
                return AppDatabase.getInstance(context).playlistSyncMappingDao()
            }

            // This is set before the history is read, because saveHistory and addEntry later rely
            // on appContext to reach the preferences.
            appContext = context.applicationContext
            val ctx = appContext

            var history: MutableList<ChaineTVEntity?>? = if (ctx == null) {
                Log.e("ChannelHistoryManager", "Impossible de charger l'historique : contexte d'application null")
                mutableListOf()
            } else {
                val prefs = ctx.getSharedPreferences("channel_history_prefs", Context.MODE_PRIVATE)
                val json = prefs.getString("channel_history", null)
                if (json == null) {
                    mutableListOf()
                } else {
                    try {
                        val gson = Gson()
                        val listType = ChannelHistoryTypeToken().type
                        // Gson can return null here, for example when the stored JSON is the
                        // literal "null". That null passes through the check below and becomes the
                        // payload as it is.
                        gson.fromJson<MutableList<ChaineTVEntity?>?>(json, listType)
                    } catch (e: Exception) {
                        Log.e("ChannelHistoryManager", "Erreur lors du chargement de l'historique", e)
                        mutableListOf()
                    }
                }
            }

            if (history != null && history.isNotEmpty()) {
                val initialSize = history.size
                val validatedHistory = mutableListOf<ChaineTVEntity?>()
                for (entry in history) {
                    // Entries with no tvgId are dropped, because buildHistoryItems looks up
                    // current programmes by tvgId.
                    if (entry == null || entry.tvgId.isNullOrEmpty()) {
                        Log.w("ChannelHistoryManager", "Suppression entrée historique invalide: ${if (entry != null) "${entry.name} (tvgId manquant)" else "entrée null"}")
                        continue
                    }
                    validatedHistory.add(entry)
                }

                // The list is written back only when at least one entry was removed. For example,
                // 5 loaded entries with 2 invalid ones saves a 3-entry list.
                if (initialSize - validatedHistory.size > 0) {
                    history = validatedHistory
                    // ctx is non-null here, because a null ctx gives an empty list, and an empty
                    // list never reaches this block.
                    saveHistoryTo(ctx!!, history)
                }
            }

            return history
        }

        private fun saveHistoryTo(context: Context, history: MutableList<ChaineTVEntity?>) {
            val prefs = context.getSharedPreferences("channel_history_prefs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            try {
                val gson = Gson()
                editor.putString("channel_history", gson.toJson(history))
                // apply() writes to disk in the background, so a write error is not seen by this
                // catch.
                editor.apply()
            } catch (e: Exception) {
                Log.e("ChannelHistoryManager", "Erreur lors de la sauvegarde de l'historique", e)
            }
        }
    }

    private fun reserved() {}

    private fun reservedAlt() {}

    public fun dismissView(view: View) {
        if (view.parent != null) {
            view.visibility = View.GONE
        }
        val listener = payload as DismissCallback
        listener.onDismissed(0)
    }

    public fun openGroupMenu(entity: GroupEntity?) {
        val activity = payload as FilmsActivity
        if (entity != null) {
            if (!activity.isFinishing && !activity.isDestroyed && activity.isReady && !activity.isBusy && entity.getId() > 0L) {
                val id = entity.getId()
                val now = SystemClock.uptimeMillis()
                // This debounces repeated menu opens. A second open for the same group within 450
                // ms is ignored, and an open for a different group passes at once.
                if (activity.openDialogCount <= 0 && !activity.isMenuShowing && (id != activity.lastMenuGroupId || now - activity.lastMenuTime >= 450L)) {
                    activity.lastMenuGroupId = id
                    activity.lastMenuTime = now
                    DialogHelper.showMenu(activity, activity.getString(R.string.menu_gestion_des_groupes), MenuAction(activity, entity, false, 10))
                }
            }
        }
    }

    public fun syncSelectedPosition() {
        val browseSupportFragment = payload as BrowseSupportFragment
        val position = browseSupportFragment.O.e
        if (browseSupportFragment.V) {
            val selectionRunnable = browseSupportFragment.e0
            // The selection is only rewritten when no earlier request with a positive b is
            // pending. The runnable is removed before it is posted again, so at most one copy is
            // queued.
            if (selectionRunnable.b <= 0) {
                selectionRunnable.a = position
                selectionRunnable.b = 0
                selectionRunnable.c = true
                val host = selectionRunnable.d
                com.albevo.wave_iptv.R.removeCallbacks(selectionRunnable)
                if (!host.d0) {
                    com.albevo.wave_iptv.R.post(selectionRunnable)
                }
            }
        }
    }

    public fun removeEntry(item: ChaineTVEntity): Boolean {
        val list = payload as MutableList<ChaineTVEntity>
        for (i in list.indices) {
            // Entries are matched on id, not by object identity, and only the first match is
            // removed.
            if (list[i].id == item.id) {
                list.removeAt(i)
                return true
            }
        }
        return false
    }

    public fun saveHistory() {
        val context = appContext
        if (context == null) {
            Log.e("ChannelHistoryManager", "Impossible de sauvegarder l'historique : contexte d'application null")
            return
        }

        val prefs = context.getSharedPreferences("channel_history_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        try {
            val gson = Gson()
            // The whole payload list is serialised every time. The list is assumed to already hold
            // at most the maximum count.
            val json: String = gson.toJson(payload as List<*>?)
            editor.putString("channel_history", json)
            editor.apply()
        } catch (e: Exception) {
            Log.e("ChannelHistoryManager", "Erreur lors de la sauvegarde de l'historique", e)
        }
    }

    public fun setEnabled(enabled: Boolean) {
        val controller = payload as PlayerController
        controller.settings.putBoolean(controller.settingKey, enabled)
    }

    public fun updateState(newState: CacheState) {
        val holder = payload as StateHolder
        // This is a compare-and-set retry loop. If another thread changes the holder between the
        // read and the write, the merge is computed again from the fresh value.
        while (true) {
            val currentValue = holder.getValue()
            val currentState = currentValue as CacheState
            // Un état de données n'est remplacé que par une version plus récente ; un état final est conservé
            val newValue = if (currentState !is ReadErrorState && currentState != EmptyState.INSTANCE) {
                if (currentState !is DataState) {
                    // Any other CacheState subtype is outside the handled cases and fails loudly
                    // instead of being silently overwritten.
                    if (currentState !is FinalState) throw NoWhenBranchMatchedException()
                    currentState
                } else {
                    if (newState.version > currentState.version) newState else currentState
                }
            } else {
                newState
            }

            if (holder.compareAndSet(currentValue, newValue)) break
        }
    }

    override fun onCancel() {
        val operation = payload as CancellableOperation
        operation.cancel()
    }

    override fun getType(): Type? {
        return payload as Type?
    }

    override fun suspendOn(sink: ResultSink): Any {
        val handle = SinkHandle(sink)
        sink.attach(HandleWrapper(handle))
        return handle
    }

    override fun onStatus(s: String?) {
        Log.w("AutoFramerateCtrl", "Erreur auto-framerate: $s")
    }

    override fun onMessage(s: String) {
        Log.w("AutoFramerateCtrl", "Avertissement auto-framerate: $s")
    }

    @Throws(EndOfDataException::class)
    override fun readUnsignedByte(): Short {
        val buffer = payload as ByteBuffer
        if (buffer.remaining() < 1) {
            throw EndOfDataException()
        }
        // Masking with 255 turns a signed byte into 0..255; for example, the byte -1 becomes 255.
        return (buffer.get().toInt() and 255).toShort()
    }

    override fun build(): RequestDefaults {
        val builder = payload as RequestDefaults?
        return builder ?: RequestDefaults()
    }

    override fun wrapResource(resource: CachedResource?, options: LoadOptions?): CachedResource? {
        return if (resource == null) {
            null
        } else {
            LazyDrawableResource(payload as Resources, resource)
        }
    }

    override fun getCipher(algorithm: String): Any? {
        val factory = payload as EngineFactory
        return factory.getInstance(algorithm, null)
    }

    override fun onViewSwiped(swipeDirArea: View): Boolean {
        when (type) {
            9 -> {
                val sdb = payload as SwipeDismissBehavior<*>
                if (sdb.w(swipeDirArea)) {
                    val isRtl = swipeDirArea.layoutDirection == View.LAYOUT_DIRECTION_RTL
                    val dismissDirection = sdb.e
                    val translate = when (dismissDirection) {
                        0 -> isRtl
                        1 -> !isRtl
                        else -> false
                    }
                    // The view is pushed off by its own width in the dismiss direction. Direction
                    // 0 goes left in RTL layouts, direction 1 goes left in LTR layouts, and any
                    // other direction goes right.
                    val targetX = if (translate) -swipeDirArea.width else swipeDirArea.width
                    swipeDirArea.offsetLeftAndRight(targetX)
                    swipeDirArea.alpha = 0f
                    val listener = sdb.b
                    if (listener != null) {
                        val h = listener as ChannelHistoryManager
                        h.dismissView(swipeDirArea)
                    }
                    return true
                }
                return false
            }
            else -> {
                val pager = swipeDirArea as ViewPager2
                // This moves to the previous page. The move is applied only when the target
                // pager's C flag is set, but true is returned either way.
                val newItem = pager.getCurrentItem() - 1
                val provider = payload as PageAccessibilityProvider
                val target = provider.viewPager as ViewPager2
                if (target.C) {
                    target.c(newItem)
                }
                return true
            }
        }
    }

    override fun onQueryTextChange(newText: String?) {
        if (newText == null) {
            Log.w("GlobalSearchActivity", "onQueryTextChange: newText null reÃ§ue")
        }
        val activity = payload as GlobalSearchActivity
        val sanitizedNewText = GlobalSearchActivity.sanitizeQuery(newText)

        val pendingSearch = activity.pendingSearch
        val handler = activity.searchHandler
        if (pendingSearch != null) {
            // Each keystroke cancels the search scheduled for the previous text, so only the last
            // text typed within one second is actually searched.
            handler.removeCallbacks(pendingSearch)
            activity.pendingSearch = null
        }

        // Si le texte change, invalider les résultats en cache
        if (sanitizedNewText != activity.lastQuery) {
            activity.cancelSearch()
            if (activity.tvGroupMode) {
                activity.showGroupView()
            } else {
                // Réinitialiser l'adaptateur des résultats
                activity.resultsAdapter?.let {
                    it.setLoading(false)
                    it.hasMore = false
                    it.currentPage = 0
                    it.setQuery(sanitizedNewText)
                    it.refresh()
                    activity.groupResults.update(Collections.emptyList())
                }
            }
            activity.hasResults = false
            activity.showResults(false)
            activity.resultsContainer.visibility = View.GONE
            activity.emptyStateView.visibility = View.GONE
        }

        // Planifier une recherche si le texte est suffisant (3 caractères min)
        if (sanitizedNewText.length >= 3) {
            // Planifier la recherche après 1 seconde
            val searchRunnable = DeferredTask(this, sanitizedNewText, 13)
            activity.pendingSearch = searchRunnable
            activity.showProgress() // Afficher le ProgressBar avant la recherche
            handler.postDelayed(searchRunnable, 1000L)
        } else if (sanitizedNewText.isEmpty()) {
            // Réinitialiser
            activity.currentQuery = ""
            activity.lastQuery = ""
            activity.searchCompleted = false
            activity.showStatus(activity.getString(R.string.ui_commencez_a_taper_pour_rechercher))
            activity.resultsAdapter?.setQuery("")
            if (activity.tvGroupMode) {
                activity.showGroupView()
            }
        }
    }

    override fun skip(count: Long): Long {
        val buffer = payload as ByteBuffer
        // The skip is limited to the bytes left in the buffer, so a count larger than remaining()
        // skips only what is left and returns that smaller number.
        val skipped = minOf(buffer.remaining().toLong(), count).toInt()
        buffer.position(buffer.position() + skipped)
        return skipped.toLong()
    }

    @Synchronized
    public fun addEntry(entry: ChaineTVEntity?) {
        if (entry == null) return
        // Vérifier si la chaîne existe déjà dans l'historique, si oui, l'enlever et la remettre en haut
        removeEntry(entry)

        // Vérifier si l'historique est désactivé
        val context = appContext
        if (context != null) {
            try {
                val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val isDisabled = prefs.getBoolean("history_disabled", false)
                if (isDisabled) {
                    Log.d("ChannelHistoryManager", "Historique désactivé par préférences - la chaîne ne sera pas ajoutée")
                    return
                }
            } catch (e: Exception) {
                // En cas d'erreur, continuer normalement (historique activé par défaut)
            }
        }

        (payload as MutableList<ChaineTVEntity>).add(0, entry)
        // After inserting at position 0, the oldest entries are removed from the end. For example,
        // with a limit of 10 and 10 entries, adding one removes the last entry.
        val maxCount = getMaxHistoryCount(appContext)
        val history = payload as MutableList<ChaineTVEntity>
        while (history.size > maxCount) {
            history.removeAt(history.size - 1)
        }
        saveHistory()
    }

    public fun buildHistoryItems(context: Context): java.util.ArrayList<Any> {
        System.currentTimeMillis()
        // This method reads the database, so it refuses to run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Cette méthode ne doit pas être appelée depuis le thread principal")
        }

        val history: MutableList<ChaineTVEntity>

        // The list is copied under the same lock as addEntry and getRecentEntries, so the database
        // work below runs without holding that lock.
        synchronized(this) {
            val payloadList = payload as MutableList<ChaineTVEntity>
            history = java.util.ArrayList(payloadList)
        }

        val result = java.util.ArrayList<Any>()

        if (history.isNotEmpty()) {
            try {
                val db = AppDatabase.getInstance(context)
                // The pattern and time zone follow the timestamp form stored in the programme
                // start and stop fields. The same formatter turns the current time into the query
                // key and parses the results.
                val edtf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                edtf.setTimeZone(TimeZone.getTimeZone("UTC"))

                val currentTimeMillis = EpgClock.adjustedTime(context, System.currentTimeMillis())
                val currentTime = edtf.format(Date(currentTimeMillis))

                val tvgIds = history.mapNotNull { if (!it.tvgId.isNullOrEmpty()) it.tvgId else null }

                if (tvgIds.isEmpty()) {
                    for (entry in history) {
                        result.add(HistoryItem(entry))
                    }
                } else {
                    val playlistId = PlaylistPrefs.getInstance(context).getCurrentPlaylistId()
                    // An invalid playlist returns an empty list, not items without programme
                    // information.
                    if (playlistId == -1L) {
                        Log.e("ChannelHistoryManager", "Erreur : PlaylistID invalide dans updateCurrentPrograms")
                        return result
                    }

                    System.currentTimeMillis()
                    val allPrograms = db.epgDao().getCurrentPrograms(playlistId, currentTime, tvgIds)

                    val programMap = allPrograms.stream()
                        .collect(Collectors.toMap(
                            EntityKeyFunction(6),
                            Function.identity(),
                            ProgramMerger()
                        ))

                    for (entry in history) {
                        val histItem = HistoryItem(entry)
                        val tvgId = entry.tvgId

                        if (!tvgId.isNullOrEmpty()) {
                            val program = programMap[tvgId]

                            if (program != null) {
                                try {
                                    val startProgram = edtf.parse(program.start)
                                    val endProgram = edtf.parse(program.stop)
                                    // If parsing fails, the item keeps no programme title and is
                                    // still added.
                                    if (startProgram != null && endProgram != null) {
                                        histItem.programTitle = program.title
                                        histItem.startTime = startProgram.time
                                        histItem.endTime = endProgram.time
                                        histItem.timeRange = histItem.formatTimeRange(context)
                                    }
                                } catch (e: Exception) {
                                    Log.e("ChannelHistoryManager", "Erreur lors de la conversion des dates du programme", e)
                                }
                            } else {
                                histItem.programTitle = context.getString(R.string.text_information_non_disponible)
                            }
                        } else {
                            histItem.programTitle = context.getString(R.string.text_information_non_disponible)
                        }
                        result.add(histItem)
                    }
                }
            } catch (e: Exception) {
                Log.e("ChannelHistoryManager", "Erreur createHistoryItemsWithPrograms", e)
            }
        }
        return result
    }

    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsWrapper): WindowInsetsWrapper {
        val insets = windowInsets
        val top = insets.getTopInset()
        val fragment = payload as ActivityDelegate
        var newTop = insets.getTopInset()
        val showStatusGuard: Boolean
        if (fragment.modeView != null && fragment.modeView.layoutParams is ViewGroup.MarginLayoutParams) {
            val mlp = fragment.modeView.layoutParams as ViewGroup.MarginLayoutParams
            var layoutChanged = true
            if (fragment.modeView.isShown) {
                if (fragment.tempRect1 == null) {
                    fragment.tempRect1 = Rect()
                    fragment.tempRect2 = Rect()
                }
                val insetsRect = fragment.tempRect1
                val contentInsets = fragment.tempRect2
                insetsRect.set(insets.getLeftInset(), insets.getTopInset(), insets.getRightInset(), insets.getBottomInset())
                val decorContent = fragment.decorContent
                val fitMethod = FitWindowsHelper.computeFitSystemWindows
                if (fitMethod != null) {
                    try {
                        fitMethod.invoke(decorContent, insetsRect, contentInsets)
                    } catch (e: Exception) {
                        Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                    }
                }
                val newTopMargin = insetsRect.top
                val newLeftMargin = insetsRect.left
                val newRightMargin = insetsRect.right
                val rootInsets = RootInsets.get(fragment.decorContent)
                val leftInset = if (rootInsets == null) 0 else rootInsets.getLeftInset()
                val rightInset = if (rootInsets == null) 0 else rootInsets.getRightInset()
                // The layout is requested only when a margin actually changed, which avoids a
                // layout pass on every insets dispatch.
                val marginsChanged = mlp.topMargin != newTopMargin || mlp.leftMargin != newLeftMargin || mlp.rightMargin != newRightMargin
                if (marginsChanged) {
                    mlp.topMargin = newTopMargin
                    mlp.leftMargin = newLeftMargin
                    mlp.rightMargin = newRightMargin
                }
                val context = fragment.context
                // The status guard view is created once, when there is a top inset, and is resized
                // on later passes instead of being added again.
                if (newTopMargin > 0 && fragment.statusGuard == null) {
                    fragment.statusGuard = View(context)
                    fragment.statusGuard.visibility = View.GONE
                    val lp = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        mlp.topMargin,
                        Gravity.TOP or Gravity.LEFT
                    )
                    lp.leftMargin = leftInset
                    lp.rightMargin = rightInset
                    fragment.decorContent.addView(fragment.statusGuard, -1, lp)
                } else if (fragment.statusGuard != null) {
                    val lp = fragment.statusGuard.layoutParams as ViewGroup.MarginLayoutParams
                    if (lp.height != mlp.topMargin || lp.leftMargin != leftInset || lp.rightMargin != rightInset) {
                        lp.height = mlp.topMargin
                        lp.leftMargin = leftInset
                        lp.rightMargin = rightInset
                        fragment.statusGuard.layoutParams = lp
                    }
                }

                val useStatusGuard = fragment.statusGuard != null
                if (useStatusGuard && fragment.statusGuard.visibility != View.VISIBLE) {
                    fragment.statusGuard.setBackgroundColor(
                        if ((fragment.statusGuard.windowSystemUiVisibility and 8192) != 0) {
                            ContextColors.getColor(context, R.color.abc_decor_view_status_guard_light)
                        } else {
                            ContextColors.getColor(context, R.color.abc_decor_view_status_guard)
                        }
                    )
                }

                // Outside overlay mode, the guard view covers the top inset, so the top inset is
                // consumed before it is dispatched to children.
                if (!fragment.overlayMode && useStatusGuard) {
                    newTop = 0
                }
                showStatusGuard = useStatusGuard
                layoutChanged = marginsChanged
            } else if (mlp.topMargin != 0) {
                mlp.topMargin = 0
                showStatusGuard = false
            } else {
                showStatusGuard = false
                layoutChanged = false
            }

            if (layoutChanged) {
                fragment.modeView.layoutParams = mlp
            }
        } else {
            showStatusGuard = false
        }

        if (fragment.statusGuard != null) {
            fragment.statusGuard.visibility = if (showStatusGuard) View.VISIBLE else View.GONE
        }

        // A new insets object is made only when the top value changed. Otherwise the original is
        // passed on unchanged.
        val finalInsets = if (top != newTop) {
            insets.replaceInsets(insets.getLeftInset(), newTop, insets.getRightInset(), insets.getBottomInset())
        } else {
            insets
        }

        return ViewInsets.dispatchApplyInsets(view, finalInsets)
    }

    override fun resume() {
        when (type) {
            14 -> (payload as ChannelVisibilityManagementFragment).reloadTabs()
            17 -> (payload as GroupManagementFragment).reloadGroups()
            else -> {}
        }
    }

    override fun pause() {
        when (type) {
            14 -> {
                val fragment = payload as ChannelVisibilityManagementFragment
                fragment.openedNameRules = true
                val intent = Intent(fragment.requireContext(), NameRulesManagementActivity::class.java)
                intent.putExtra("extra_target_mode", "CHANNELS")
                intent.putExtra("extra_initial_content_type", "LIVE")
                intent.putExtra("extra_initial_scope_kind", "CHANNEL_CURRENT_PLAYLIST")
                intent.putExtra("extra_initial_playlist_id", fragment.playlistId)
                intent.putExtra("extra_initial_group_id", fragment.groupId)
                fragment.nameRulesLauncher.launch(intent)
            }
            17 -> {
                val fragment = payload as GroupManagementFragment
                fragment.openedNameRules = true
                fragment.persistState()
                val intent = Intent(fragment.requireContext(), NameRulesManagementActivity::class.java)
                intent.putExtra("extra_target_mode", "GROUPS")
                val currentTab = fragment.contentType
                val contentType = when (currentTab) {
                    0 -> "VOD"
                    1 -> "SERIE"
                    else -> "LIVE"
                }
                intent.putExtra("extra_initial_content_type", contentType)
                intent.putExtra("extra_initial_scope_kind", "GROUP_CURRENT_PLAYLIST")
                intent.putExtra("extra_initial_playlist_id", PlaylistPrefs.getInstance(fragment.requireContext()).getCurrentPlaylistId())
                intent.putExtra("extra_initial_group_id", -1L)
                fragment.nameRulesLauncher.launch(intent)
            }
            18 -> {
                val fragment = payload as RemoteControlMappingFragment
                fragment.resetRequested = true
                fragment.clearBindings()
                fragment.loadDefaultBindings()
                fragment.saveBindings()
                fragment.refreshList()
                fragment.showResetMessage()
            }
            else -> {
                val activity = payload as VideoPlayerActivity
                activity.pausePlayback()
                activity.setSubtitleLoading(true)
                Toast.makeText(activity, activity.getString(R.string.opensubtitles_searching), Toast.LENGTH_SHORT).show()
                activity.searchSubtitles(activity.currentMediaTitle, true)
            }
        }
    }

    @Throws(EndOfDataException::class)
    override fun readUnsignedShort(): Int {
        // The high byte is read first, which gives a big-endian value. For example, 0x12 followed
        // by 0x34 gives 0x1234. If the second read fails, the first byte has already been
        // consumed.
        return (readUnsignedByte().toInt() shl 8) or readUnsignedByte().toInt()
    }

    override fun read(count: Int, bytes: ByteArray): Int {
        val buffer = payload as ByteBuffer
        val available = minOf(count, buffer.remaining())
        // This returns -1, like a stream at end of input, only when nothing can be copied. That
        // happens when the buffer is empty or when count is 0.
        if (available == 0) {
            return -1
        }
        buffer.get(bytes, 0, available)
        return available
    }

    override fun onProgress(progress: Float) {
        val resourceObj = payload as ScaleController
        if (progress <= 0.0f) {
            resourceObj.applyMode("reset")
        } else {
            resourceObj.isCustom = true
            resourceObj.ratio = progress

            val progressMsg = resourceObj.pendingLabel
            if (progressMsg != null) {
                resourceObj.label = progressMsg
            } else if (!TextUtils.isEmpty(resourceObj.defaultLabel)) {
                resourceObj.label = resourceObj.defaultLabel
            } else {
                resourceObj.label = ""
            }

            resourceObj.pendingLabel = null
            resourceObj.pendingRatio = 0.0f
        }
        val msg = resourceObj.label
    }

    @Synchronized
    public fun getRecentEntries(): MutableList<ChaineTVEntity> {
        val list = payload as MutableList<ChaineTVEntity>
        // The result is trimmed to the current limit in case the preference was lowered since the
        // last addEntry. It is a copy, so callers cannot change the stored list.
        val maxCount = minOf(list.size, getMaxHistoryCount(appContext))
        return list.subList(0, maxCount).toMutableList()
    }

    override fun onBufferUpdate(newCache: Float, flags: Int) {
        val resourceObj = payload as ScaleController
        val host = resourceObj.host
        host.activity.getRenderer().update(newCache, flags)
    }

    public fun getState(): CacheState {
        val holder = payload as StateHolder
        return holder.getValue() as CacheState
    }

    public fun sendRequest(headers: HeaderSet, body: ByteArray?) {
        Tracer.startTask()
        try {
            val stream = payload as OutgoingStream
            var path = "/" + stream.method.fullName
            if (body != null) {
                // When a body is present, it is sent encoded in the query string of the path, and
                // the stream is marked as using GET.
                stream.usesGet = true
                val encoded = TextEncoder.INSTANCE.encode(body)
                path += "?$encoded"
            }
            val state = stream.state
            // Headers are written under the stream state's lock so that they do not interleave
            // with other writes on the same state.
            synchronized(state.lock) {
                StreamState.writeHeaders(state, headers, path)
            }
        } catch (e: Throwable) {
            // Fermeture de la tâche de trace, une erreur éventuelle est attachée à l'exception d'origine
            try {
                Tracer.DEFAULT.javaClass
            } catch (e1: Throwable) {
                // A failure while closing the trace is attached to the original error, so that the
                // original error is still the one thrown.
                e.addSuppressed(e1)
            }
            throw e
        }
        Tracer.DEFAULT.javaClass
    }

    public fun removeSyncMappings(sourceId: Long) {
        val dao = payload as PlaylistSyncMappingDao
        val mappings = dao.getMappingsForSource(sourceId)
        // Each mapping for the source deletes every mapping of its playlist, which can include
        // mappings from other sources.
        if (mappings.isEmpty()) {
            return
        }
        for (mapping in mappings) {
            if (mapping == null) {
                continue
            }

            dao.deleteByPlaylistId(mapping.playlistId)
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        if (query == null) {
            Log.w("GlobalSearchActivity", "onQueryTextSubmit: query null reÃ§ue")
        }
        val activity = payload as GlobalSearchActivity
        val sanitizedQuery = GlobalSearchActivity.sanitizeQuery(query)

        // Lancer la recherche immédiatement au submit sans attendre le délai
        if (sanitizedQuery.length >= 3) {
            activity.onSearchSubmitted()

            // Ensure focus is cleared
            activity.searchView.clearFocus()
            GlobalSearchActivity.findSearchField(activity.searchView)?.clearFocus()

            // Notifier l'analytics de la recherche
            activity.analytics.logSearch(sanitizedQuery)

            // Lancer la recherche seulement si nécessaire
            if (!(sanitizedQuery == activity.lastQuery && activity.searchCompleted)) {
                // Annuler toute recherche planifiée et lancer immédiatement
                activity.pendingSearch?.let { runnable ->
                    activity.searchHandler.removeCallbacks(runnable)
                    activity.pendingSearch = null
                }
                activity.performSearch(sanitizedQuery)
            }

            val delayMs = 1000L
            // This task is posted after one second every time a valid query is submitted, whether
            // or not a new search started.
            activity.searchHandler.postDelayed(ActivityTask(activity, 5), delayMs)
        }
        // Returning false leaves the default submit handling of the search view in place.
        return false
    }
}
