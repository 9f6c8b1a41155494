package app.epg

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.PostedAction
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import java.io.Serializable
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class DeferredUiUpdate private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val host: Any?,
    private val view: Any?,
    private val key: Serializable?,
    private val payload: Serializable?
) : Runnable {
    /**
     * The refs travel in the Serializable fields and are cast back in run().
     */
    constructor(rect: Rect, recyclerView: RecyclerView, fragment: EpgFragment, focusedPosition: Ref.IntRef, focusedChannelId: Ref.ObjectRef<*>, flag: Boolean) : this(0, flag, fragment, recyclerView, focusedChannelId as Serializable, focusedPosition as Serializable)
    constructor(tv: VideoPlayerActivity_TV, entity: ChaineTVEntity, group: LocalDate?, list: ArrayList<*>, flag: Boolean) : this(1, flag, tv, entity, group as Serializable?, list as Serializable)

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = host as EpgFragment
                val recyclerView = view as RecyclerView
                val focusedChannelId = key as Ref.ObjectRef<*>
                val focusedPosition = payload as Ref.IntRef
                // No focus restore happens while focus sits on the ignored view, or when a restore
                // is no longer pending.
                val currentFocusId = fragment.activity?.currentFocus?.id
                if (currentFocusId != fragment.ignoredFocusViewId && fragment.pendingFocusRestore) {
                    // When flag is set the pending restore stays set for a later pass.
                    if (!flag) {
                        EpgFragment.restoreFocus(fragment, recyclerView, focusedChannelId.element as String, focusedPosition.element)
                        fragment.pendingFocusRestore = false
                    }
                }
                // Always cleared so that another restore can be scheduled.
                fragment.focusRestoreScheduled = false
            }
            else -> {
                val tv = host as VideoPlayerActivity_TV
                // A finishing activity only hides the loading view and updates nothing else.
                if (tv.isFinishing || tv.isDestroyed()) {
                    tv.epgLoadingView?.setVisibility(View.GONE)
                    return
                }
                val current = tv.currentChannel
                val entity = view as ChaineTVEntity
                val day = key as LocalDate?
                if (current == null || entity.channelId != current.channelId || day != tv.currentDay) {
                    val builder = StringBuilder()
                    builder.append("UI Update Aborted: Channel or Date changed while fetching. ")
                    builder.append("Current Channel: ")
                    val current2 = tv.currentChannel
                    builder.append(current2?.channelId ?: "null")
                    builder.append("/")
                    builder.append(tv.currentDay)
                    builder.append(", Fetched for: ")
                    builder.append(entity.channelId)
                    builder.append("/")
                    builder.append(day)
                    Log.w("VideoPlayerActivity_TV", builder.toString())
                    return
                }
                tv.epgLoadingView?.setVisibility(View.GONE)
                val programs = payload as ArrayList<*>
                // An empty list is still submitted so old programmes get cleared, and the list
                // becomes visible straight away.
                if (programs.isEmpty()) {
                    tv.epgMessageView?.setVisibility(View.GONE)
                    val adapter = tv.programAdapter
                    @Suppress("UNCHECKED_CAST")
                    adapter?.setPrograms(programs as ArrayList<EpgProgram>, entity)
                    val programsRv = tv.programsRecycler
                    if (programsRv != null) {
                        programsRv.setVisibility(View.VISIBLE)
                        tv.programsRecycler.post(PlayerUiTask(tv, 23))
                    }
                    // Focus moves to the list only when both flag and autoFocusPrograms are set.
                    if (flag && tv.autoFocusPrograms) {
                        tv.focusProgramList()
                    }
                } else {
                    tv.epgMessageView?.setVisibility(View.GONE)
                    val programsRv = tv.programsRecycler
                    if (programsRv != null) {
                        // The list stays hidden and its item animator is turned off while data is
                        // submitted, so the new rows do not animate in.
                        programsRv.setVisibility(View.INVISIBLE)
                        val animator = tv.programsRecycler.itemAnimator
                        tv.programsRecycler.itemAnimator = null
                        val adapter = tv.programAdapter
                        if (adapter != null) {
                            @Suppress("UNCHECKED_CAST")
                            adapter.setPrograms(programs as ArrayList<EpgProgram>, entity)
                            tv.updateProgramSelection(false)
                            // The saved animator and flag go to a posted action that runs after
                            // this layout pass.
                            tv.programsRecycler.post(PostedAction(tv, animator, flag, 16))
                        }
                    }
                }
            }
        }
    }
}
