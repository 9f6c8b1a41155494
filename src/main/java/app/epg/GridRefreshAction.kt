/*
 * Applies a batch of program schedules to the guide grid, then decides whether focus handling
 * should follow. The item animator is taken off while the adapter is updated and handed to a
 * runnable posted 300 ms later. Focus work is deferred only when the current focus is outside the
 * menu and toolbar controls.
 */
package app.epg

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlin.jvm.internal.Ref

internal class GridRefreshAction(
    private val recyclerView: RecyclerView,
    private val pending: List<Pair<String, ProgramGuideSchedule>>,
    private val fragment: EpgFragment,
    private val focusedKey: Ref.ObjectRef<String>,
    private val focusedItemTop: Ref.IntRef,
    private val focusedItemRect: Rect
) : () -> Any {
    override fun invoke(): Any {
        val animator = recyclerView.itemAnimator
        // Taken off before the batch so the adapter updates below run with no item animator set;
        // the saved animator goes to the delayed runnable.
        recyclerView.itemAnimator = null
        pending.forEach { (str, program) ->
            fragment.gridAdapter.updateProgram(str, program)
            // Only the entry whose key matches the focused key gets an extra posted action, built
            // with that entry's schedule.
            if (focusedKey.element == str) {
                recyclerView.post(ActionRunnable(fragment, program, 22))
            }
        }
        recyclerView.postDelayed(
            ActionRunnable(recyclerView, animator, 23),
            300
        )
        // True when the activity's focused view is one of these menu or guide toolbar controls; a
        // null activity or focus gives a null id, which is not in the set, so the result is false.
        val z2 = setOf<Int>(
            R.id.menuFilmsClickable,
            R.id.menuSeriesClickable,
            R.id.menuZalriRixClickable,
            R.id.menuChainesClickable,
            R.id.menuSearchClickable,
            R.id.menuSettingsClickable,
            R.id.menuProfileClickableEpg,
            R.id.menuFavorisClickableEpg,
            R.id.programguide_toggle_view_mode,
            R.id.programguide_switch_playlist_button,
            R.id.programguide_day_filter
        ).contains(fragment.activity?.currentFocus?.id)
        // The result is post's Boolean when focus work is deferred, or Unit when focus stays on a
        // control and auto-focus is turned off.
        return if (!z2) {
            recyclerView.post(
                EpgDeferredAction(
                    focusedItemRect,
                    recyclerView,
                    fragment,
                    focusedItemTop,
                    focusedKey,
                    z2
                )
            )
        } else {
            fragment.autoFocusEnabled = false
            Unit
        }
    }
}
