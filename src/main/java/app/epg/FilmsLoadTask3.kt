/*
 * Runs one of three jobs, fixed by the constructor used. Modes 0 and 1 push a finished film query
 * into a FilmsActivity, and mode 2 deletes a playlist's data step by step. Both activity modes
 * drop stale results, then show either an empty message or the sorted list. Mode 0 also handles
 * locked focus and posts a FilmsUpdateTask, while mode 1 selects the first film and may start a
 * background load. Mode 2 reports progress around each delete step and signals completion through
 * a shared BooleanRef.
 */
package app.epg

import androidx.sqlite.db.SupportSQLiteDatabase
import app.content.DeletePlan
import app.content.StorageManager
import app.contentmanagement.state.OperationState
import app.startup.AsyncLoader
import com.albevo.wave_iptv.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.Serializable
import kotlin.jvm.internal.Ref

// Tâche lancée après un chargement : affiche la liste des films (modes 0 et 1)
// ou supprime pas à pas les données d'une playlist (mode 2).
class FilmsLoadTask3 private constructor(
    val kind: Int,
    val target: Any,
    val playlistId: Long,
    val userId: Long,
    val extra: Any?,
    val callback: Any?,
    val items: ArrayList<Any?>,
    val payload: Serializable?,
) : Runnable {

    /**
     * Mode 0 differs from the next constructor only by taking the list before the map, which is
     * how the two are told apart.
     */
    constructor(
        activity: com.albevo.wave_iptv.FilmsActivity,
        playlistId: Long,
        userId: Long,
        requestTag: String,
        items: ArrayList<Any?>,
        itemMap: HashMap<*, *>,
        emptyMessage: String,
    ) : this(0, activity, playlistId, userId, requestTag, itemMap, items, emptyMessage)

    constructor(
        activity: com.albevo.wave_iptv.FilmsActivity,
        playlistId: Long,
        userId: Long,
        requestTag: String,
        itemMap: HashMap<*, *>,
        items: ArrayList<Any?>,
        emptyMessage: String,
    ) : this(1, activity, playlistId, userId, requestTag, itemMap, items, emptyMessage)

    /**
     * Mode 2 puts the plan in extra, the progress callback in callback and the completion flag in
     * payload, and run() casts each back from there.
     */
    constructor(
        storage: StorageManager,
        plan: DeletePlan,
        playlistId: Long,
        userId: Long,
        completed: Ref.BooleanRef,
        onProgress: Function1<*, *>,
        items: ArrayList<Any?>,
    ) : this(2, storage, playlistId, userId, plan, onProgress, items, completed)

    override fun run() {
        when (kind) {
            0 -> {
                val t = target as com.albevo.wave_iptv.FilmsActivity
                // If isCurrentRequest rejects this playlist, user and tag, the result is dropped
                // and the activity is left unchanged.
                if (!t.isCurrentRequest(playlistId, userId, extra as String)) return
                items.size
                t.updateClearButton()
                val isSeriesMode = callback as java.util.HashMap<Any?, Any?>
                t.applyItemMap(isSeriesMode)
                // On an empty result, the message from payload is shown, the list is hidden and
                // the adapter is emptied, and no sorting or focus work runs.
                if (items.isEmpty()) {
                    t.showEmptyMessage(payload as String)
                    t.recyclerView.visibility = android.view.View.GONE
                    t.adapter.replaceItems(arrayListOf<Any?>())
                    return
                }
                t.countView.visibility = android.view.View.GONE
                t.recyclerView.visibility = android.view.View.VISIBLE
                t.sortItems(items, isSeriesMode)
                t.allEntities.run {
                    clear()
                    addAll(items)
                }
                t.contentIndex = items.size
                t.adapter.javaClass
                t.adapter.javaClass
                t.updateClearButton()
                // When focus is locked or initial content is present, items are applied with false
                // and focus is cleared first. focusOnMenu then either resets both flags or, if
                // unset, refocuses the current item.
                if (t.focusLocked || t.hasInitialContent) {
                    t.applyItems(items, false)
                    t.recyclerView.clearFocus()
                    if (t.focusOnMenu) {
                        t.hasInitialContent = false
                        t.focusLocked = false
                    } else {
                        t.focusCurrentItem()
                    }
                } else {
                    t.applyItems(items, true)
                }
                t.adapter.setOnFocusChangeListener(t)
                // This is posted to the view's queue, so FilmsUpdateTask runs after this method
                // has returned.
                t.recyclerView.post(FilmsUpdateTask(t, items, 3))
            }
            1 -> {
                val t = target as com.albevo.wave_iptv.FilmsActivity
                if (!t.isCurrentRequest(playlistId, userId, extra as String)) return
                t.updateClearButton()
                val isSeriesMode = callback as java.util.HashMap<Any?, Any?>
                t.applyItemMap(isSeriesMode)
                if (items.isEmpty()) {
                    t.showEmptyMessage(payload as String)
                    t.recyclerView.visibility = android.view.View.GONE
                    t.adapter.replaceItems(arrayListOf<Any?>())
                    return
                }
                t.countView.visibility = android.view.View.GONE
                t.recyclerView.visibility = android.view.View.VISIBLE
                t.sortItems(items, isSeriesMode)
                t.allEntities.run {
                    clear()
                    addAll(items)
                }
                t.contentIndex = items.size
                t.adapter.javaClass
                t.adapter.javaClass
                t.updateClearButton()
                // Unlike mode 0, items are always applied with false, and the focus flags are
                // neither read nor reset.
                t.applyItems(items, false)
                t.adapter.setOnFocusChangeListener(t)
                if (items.isEmpty()) {
                    t.clearFilmDetails()
                } else {
                    // The first film is shown and selected straight away.
                    t.showDetails(items[0])
                    t.handleItemSelected(0, items[0])
                }
                // Outside favourites, AsyncLoader mode 5 runs on the io scheduler, and its result
                // or error reaches FilmsCallback 16 or 17 on the main thread. The subscription is
                // kept in disposables so it can be disposed later.
                if (!t.favoritesMode && !t.fromFavorites) {
                    val loader = AsyncLoader(t, 5)
                    val observer = Single.fromCallable(loader)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(FilmsCallback(t, 16), FilmsCallback(t, 17))
                    t.disposables.add(observer)
                } else {
                    // In favourites mode the count comes from the adapter's items, falling back to
                    // allEntities, and the failure flag is cleared before the indicator is reset
                    // to 0.
                    val length = if (t.adapter != null) t.adapter.items.size else t.allEntities.size
                    t.lastSearchLength = length
                    t.loadFailed = false
                    t.updateCountIndicator(0)
                }
            }
            else -> {
                val source = target as StorageManager
                // One writable database is opened and shared by every step and by the final
                // delete.
                val db = source.getDatabase().openHelper.writableDatabase
                // Steps run in plan order. Each reports its start text at 10 and its done text at
                // 100 for its stepIndex, with items passed as a List<String>.
                for (step in (extra as app.content.DeletePlan).steps) {
                    val ctx = source.appContext
                    (callback as Function1<OperationState, Unit>).invoke(
                        source.buildProgress(
                            ctx.getString(R.string.content_management_operation_delete_title),
                            ctx.getString(step.startRes),
                            items as List<String>,
                            step.stepIndex,
                            10
                        )
                    )
                    (step.action as Function3<SupportSQLiteDatabase, Long, Long, Unit>)
                        .invoke(db, playlistId, userId)
                    (callback as Function1<OperationState, Unit>).invoke(
                        source.buildProgress(
                            ctx.getString(R.string.content_management_operation_delete_title),
                            ctx.getString(step.doneRes),
                            items as List<String>,
                            step.stepIndex,
                            100
                        )
                    )
                }
                // The flag in payload is set only after this returns, so an exception in any step
                // leaves it false for the caller.
                source.deleteUserPlaylistData(db, playlistId, userId)
                (payload as kotlin.jvm.internal.Ref.BooleanRef).element = true
            }
        }
    }
}
