/*
 * Checks a pending program focus request. It succeeds when the child at positionRef or view holds
 * focus. Once autoHideDelay has passed since holder.startedAt, it reports the fallback as passed
 * or failed depending on whether view or gridView is focused. Otherwise it schedules another
 * check.
 */
package app.epg

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import kotlin.jvm.internal.Ref

internal class FocusFallbackLambda(private val layoutManager: LinearLayoutManager, private val positionRef: Ref.IntRef, private val fragment: EpgFragment, private val view: View, private val holder: PendingFocusRequest, private val gridView: ProgramGuideGridView) : () -> Unit {
    override fun invoke() {
        // positionRef is read at each invoke, so a position updated after construction is used.
        val childAt = layoutManager.findViewByPosition(positionRef.element)

        when {
            fragment.isAnyViewFocused(childAt, view) -> {
                fragment.onFocusResult("program-focus", true)
            }

            SystemClock.uptimeMillis() - holder.startedAt > fragment.autoHideDelay -> {
                if (fragment.isAnyViewFocused(view, gridView) == false) {
                    fragment.onFocusResult("program-fallback-failed", false)
                    return
                }
                fragment.onFocusResult("program-fallback", true)
            }

            else -> {
                fragment.scheduleTimeoutCheck()
            }
        }
    }
}
