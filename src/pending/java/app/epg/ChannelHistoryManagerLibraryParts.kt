/*
 * One class serves many unrelated interfaces by casting `payload` to whatever type each method
 * needs; a method called on an instance whose payload has another type fails with
 * ClassCastException. `type` is read only by onViewSwiped, where 9 selects swipe-dismiss handling
 * and any other value selects pager handling. Instances built with the ByteBuffer constructor
 * share that buffer's position across readUnsignedByte, readUnsignedShort, skip and read.
 * Instances built with the no-argument constructor keep a cache state that updateState changes by
 * compare-and-set and getState reads.
 */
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
 * Library fragments that the shrunk build merged into [ChannelHistoryManager]: a Glide byte-buffer
 * reader, appcompat window-insets handling, a material swipe-dismiss and a ViewPager2 page
 * callback, a leanback selection sync, a gRPC request writer, a Tink engine provider, a Glide
 * drawable transcoder, a cache-state holder and a player scale controller. Nothing in the app
 * builds ChannelHistoryManager for these kinds (8, 9, 22 and the others below); their library
 * types exist nowhere, so this file stays out of the build (see README).
 */
internal class ChannelHistoryManagerLibraryParts(@JvmField val payload: Any?, @JvmField val type: Int) : CancelListener, androidx.leanback.app.y_2, androidx.leanback.widget.t1_2, ByteReader, ViewCommand, EpgListener, DismissListener, InsetsListener, EngineProvider, DrawableTranscoder, ToggleListener, SinkFactory {

    /**
     * Seeds the holder with EmptyState, so the first updateState call always installs the state it
     * is given.
     */
    constructor() : this(StateHolders.create(EmptyState.INSTANCE), 22)

    /**
     * The byte order is set on the passed buffer itself, so it also stays big-endian for any other
     * user of that buffer.
     */
    public constructor(buffer: ByteBuffer) : this(buffer, 8) {
        buffer.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * The view is hidden only while it still has a parent, but the callback gets 0 in every case.
     * onViewSwiped calls this for the swipe-dismiss kind.
     */
    public fun dismissView(view: View) {
        if (view.parent != null) {
            view.visibility = View.GONE
        }
        val listener = payload as DismissCallback
        listener.onDismissed(0)
    }

    /**
     * Acts only when V is true and selectionRunnable.b is at most 0. The runnable is removed from
     * the host view before it is posted again, which leaves at most one pending copy. Nothing is
     * posted when host.view is null or host.d0 is true.
     */
    public fun syncSelectedPosition() {
        val browseSupportFragment = payload as BrowseSupportFragment
        val position = browseSupportFragment.O.e
        if (browseSupportFragment.V) {
            val selectionRunnable = browseSupportFragment.e0
            if (selectionRunnable.b <= 0) {
                selectionRunnable.a = position
                selectionRunnable.b = 0
                selectionRunnable.c = true
                val host = selectionRunnable.d
                host.view?.removeCallbacks(selectionRunnable)
                if (!host.d0) {
                    host.view?.post(selectionRunnable)
                }
            }
        }
    }

    /**
     * Stores the flag under the controller's own settingKey in its settings.
     */
    public fun setEnabled(enabled: Boolean) {
        val controller = payload as PlayerController
        controller.settings.putBoolean(controller.settingKey, enabled)
    }

    /**
     * Loops until compareAndSet succeeds. EmptyState or ReadErrorState gives way to any new state,
     * a DataState gives way only to a strictly higher version, a FinalState is kept, and any other
     * kind of state throws. For example, a current DataState of version 3 stays when a new version
     * 3 arrives and is replaced when version 4 arrives.
     */
    public fun updateState(newState: CacheState) {
        val holder = payload as StateHolder
        while (true) {
            val currentValue = holder.getValue()
            val currentState = currentValue as CacheState
            // Un état de données n'est remplacé que par une version plus récente ; un état final est conservé
            val newValue = if (currentState !is ReadErrorState && currentState != EmptyState.INSTANCE) {
                if (currentState !is DataState) {
                    if (currentState !is FinalState) throw NoWhenBranchMatchedException()
                    currentState
                } else {
                    if (newState.version > currentState.version) newState else currentState
                }
            } else {
                newState
            }

            // This fails when another thread changed the value after getValue; the loop then
            // re-reads the value and decides again, so neither update is lost.
            if (holder.compareAndSet(currentValue, newValue)) break
        }
    }

    override fun onCancel() {
        val operation = payload as CancellableOperation
        operation.cancel()
    }

    /**
     * A null payload gives a null Type.
     */
    override fun getType(): Type? {
        return payload as Type?
    }

    /**
     * The same handle is both wrapped into the sink and returned to the caller.
     */
    override fun suspendOn(sink: ResultSink): Any {
        val handle = SinkHandle(sink)
        sink.attach(HandleWrapper(handle))
        return handle
    }

    /**
     * Masking with 255 turns a signed byte such as -1 into 255. On an empty buffer the method
     * throws before reading, so the position does not move.
     */
    @Throws(EndOfDataException::class)
    override fun readUnsignedByte(): Short {
        val buffer = payload as ByteBuffer
        if (buffer.remaining() < 1) {
            throw EndOfDataException()
        }
        return (buffer.get().toInt() and 255).toShort()
    }

    /**
     * A null resource passes through unchanged; any other resource is wrapped with the payload's
     * Resources.
     */
    override fun wrapResource(resource: CachedResource?, options: LoadOptions?): CachedResource? {
        return if (resource == null) {
            null
        } else {
            LazyDrawableResource(payload as Resources, resource)
        }
    }

    /**
     * The factory gets null as its second argument for every algorithm.
     */
    override fun getCipher(algorithm: String): Any? {
        val factory = payload as EngineFactory
        return factory.getInstance(algorithm, null)
    }

    override fun onViewSwiped(swipeDirArea: View): Boolean {
        when (type) {
            // Acts only when sdb.w accepts the view. Direction 0 moves the view left in
            // right-to-left layouts, direction 1 moves it left in left-to-right layouts, and
            // anything else moves it right. For example, a 300-pixel-wide view with direction 1 in
            // a left-to-right layout is offset by -300. When sdb.b is set, it is cast to this
            // class and its dismissView gets the view.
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
                    val targetX = if (translate) -swipeDirArea.width else swipeDirArea.width
                    swipeDirArea.offsetLeftAndRight(targetX)
                    swipeDirArea.alpha = 0f
                    val listener = sdb.b
                    if (listener != null) {
                        val h = listener as ChannelHistoryManagerLibraryParts
                        h.dismissView(swipeDirArea)
                    }
                    return true
                }
                return false
            }
            else -> {
                // The swiped view must be a ViewPager2. Its current item minus one goes to the
                // provider's pager, and only when target.C is true: item 4 gives 3 and item 0
                // gives -1. The method returns true even when nothing changes.
                val pager = swipeDirArea as ViewPager2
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

    /**
     * Clamps the skip to the bytes left: with 10 remaining and a count of 25, the position moves
     * by 10 and the method returns 10; at the end of the buffer it returns 0.
     */
    override fun skip(count: Long): Long {
        val buffer = payload as ByteBuffer
        val skipped = minOf(buffer.remaining().toLong(), count).toInt()
        buffer.position(buffer.position() + skipped)
        return skipped.toLong()
    }

    /**
     * While modeView is shown, its margins follow the insets as adjusted by
     * computeFitSystemWindows, and a status guard view as tall as the top margin is created or
     * resized. Outside overlay mode the guard takes up the top inset, so the children get 0 there.
     */
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsWrapper): WindowInsetsWrapper {
        val insets = windowInsets
        // The original top inset is kept so that a new insets object is built only when the top
        // inset actually changes.
        val top = insets.getTopInset()
        val fragment = payload as ActivityDelegate
        var newTop = insets.getTopInset()
        val showStatusGuard: Boolean
        if (fragment.modeView != null && fragment.modeView.layoutParams is ViewGroup.MarginLayoutParams) {
            val mlp = fragment.modeView.layoutParams as ViewGroup.MarginLayoutParams
            var layoutChanged = true
            if (fragment.modeView.isShown) {
                // Both rects are created once and then reused on every later call.
                if (fragment.tempRect1 == null) {
                    fragment.tempRect1 = Rect()
                    fragment.tempRect2 = Rect()
                }
                val insetsRect = fragment.tempRect1
                val contentInsets = fragment.tempRect2
                insetsRect.set(insets.getLeftInset(), insets.getTopInset(), insets.getRightInset(), insets.getBottomInset())
                val decorContent = fragment.decorContent
                val fitMethod = FitWindowsHelper.computeFitSystemWindows
                // Without the reflective method, or when the call throws, the rect keeps the raw
                // insets; a failure is only logged.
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
                // Without root insets, the guard gets no side margins.
                val leftInset = if (rootInsets == null) 0 else rootInsets.getLeftInset()
                val rightInset = if (rootInsets == null) 0 else rootInsets.getRightInset()
                val marginsChanged = mlp.topMargin != newTopMargin || mlp.leftMargin != newLeftMargin || mlp.rightMargin != newRightMargin
                if (marginsChanged) {
                    mlp.topMargin = newTopMargin
                    mlp.leftMargin = newLeftMargin
                    mlp.rightMargin = newRightMargin
                }
                val context = fragment.context
                // The guard is created only once the top margin is positive. It starts as GONE, is
                // added at the end of decorContent and is made visible further down.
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
                    // The guard's parameters are reassigned only when its height or side margins
                    // differ, which avoids needless relayouts.
                    if (lp.height != mlp.topMargin || lp.leftMargin != leftInset || lp.rightMargin != rightInset) {
                        lp.height = mlp.topMargin
                        lp.leftMargin = leftInset
                        lp.rightMargin = rightInset
                        fragment.statusGuard.layoutParams = lp
                    }
                }

                val useStatusGuard = fragment.statusGuard != null
                // The colour is picked only while the guard is not yet visible; when bit 8192 of
                // the system UI flags is set, the light guard colour is used.
                if (useStatusGuard && fragment.statusGuard.visibility != View.VISIBLE) {
                    fragment.statusGuard.setBackgroundColor(
                        if ((fragment.statusGuard.windowSystemUiVisibility and 8192) != 0) {
                            ContextColors.getColor(context, R.color.abc_decor_view_status_guard_light)
                        } else {
                            ContextColors.getColor(context, R.color.abc_decor_view_status_guard)
                        }
                    )
                }

                if (!fragment.overlayMode && useStatusGuard) {
                    newTop = 0
                }
                showStatusGuard = useStatusGuard
                // The margin parameters are reassigned only when one of the three margins changed.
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

        // Visibility is set on every call, so the guard is hidden whenever modeView is hidden or
        // lacks margin parameters.
        if (fragment.statusGuard != null) {
            fragment.statusGuard.visibility = if (showStatusGuard) View.VISIBLE else View.GONE
        }

        val finalInsets = if (top != newTop) {
            insets.replaceInsets(insets.getLeftInset(), newTop, insets.getRightInset(), insets.getBottomInset())
        } else {
            insets
        }

        return ViewInsets.dispatchApplyInsets(view, finalInsets)
    }

    @Throws(EndOfDataException::class)
    override fun readUnsignedShort(): Int {
        // Big-endian: bytes 0x01 and 0x02 give (1 shl 8) or 2 = 258. If the second read throws,
        // the first byte has already been consumed.
        return (readUnsignedByte().toInt() shl 8) or readUnsignedByte().toInt()
    }

    /**
     * Returns -1 when nothing can be copied, which happens both on an empty buffer and when count
     * is 0; otherwise it copies the smaller of count and the bytes left, starting at index 0.
     */
    override fun read(count: Int, bytes: ByteArray): Int {
        val buffer = payload as ByteBuffer
        val available = minOf(count, buffer.remaining())
        if (available == 0) {
            return -1
        }
        buffer.get(bytes, 0, available)
        return available
    }

    override fun onProgress(progress: Float) {
        val resourceObj = payload as ScaleController
        // A progress of zero or less resets the controller through its "reset" mode instead of
        // storing a ratio.
        if (progress <= 0.0f) {
            resourceObj.applyMode("reset")
        } else {
            resourceObj.isCustom = true
            resourceObj.ratio = progress

            // The label comes from pendingLabel, otherwise from a non-empty defaultLabel,
            // otherwise it is empty. The pending values are then cleared, so the next call falls
            // back to defaultLabel. For example, progress 1.5 with no pending label sets ratio 1.5
            // and label defaultLabel.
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

    /**
     * Forwards the new value and flags unchanged to the host activity's renderer.
     */
    override fun onBufferUpdate(newCache: Float, flags: Int) {
        val resourceObj = payload as ScaleController
        val host = resourceObj.host
        host.activity.getRenderer().update(newCache, flags)
    }

    /**
     * Reads the current value without looping, so it shows the result of the last successful
     * compareAndSet in updateState.
     */
    public fun getState(): CacheState {
        val holder = payload as StateHolder
        return holder.getValue() as CacheState
    }

    /**
     * The path is "/" plus the method's fullName. With a body, the stream is marked as using GET
     * and the encoded body is appended as the query, giving "/" + fullName + "?" + the encoded
     * body.
     */
    public fun sendRequest(headers: HeaderSet, body: ByteArray?) {
        Tracer.startTask()
        try {
            val stream = payload as OutgoingStream
            var path = "/" + stream.method.fullName
            if (body != null) {
                stream.usesGet = true
                val encoded = TextEncoder.INSTANCE.encode(body)
                path += "?$encoded"
            }
            val state = stream.state
            // Headers are written while holding the state's lock, so they do not interleave with
            // other writers that take the same lock.
            synchronized(state.lock) {
                StreamState.writeHeaders(state, headers, path)
            }
        } catch (e: Throwable) {
            // Fermeture de la tâche de trace, une erreur éventuelle est attachée à l'exception d'origine
            try {
                Tracer.DEFAULT.javaClass
            } catch (e1: Throwable) {
                e.addSuppressed(e1)
            }
            throw e
        }
        Tracer.DEFAULT.javaClass
    }

}
