/*
 * Retries focusing a channel row in the guide grid until its view holder exists. Mode 0 tries to
 * focus the row and, on success, stores the position and its channel id on the fragment. On
 * failure it posts a mode 1 task 120 ms later. That task scrolls the list to the row and posts
 * mode 0 again with one more attempt. After six retries, focus falls back to the first child or
 * the list.
 */
package app.epg

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment

class FocusRetryTask : Runnable {

    /**
     * Set only by the chosen constructor: 0 tries focus, 1 scrolls and then hands back to mode 0.
     */
    private val mode: Int
    private val position: Int
    private val recyclerView: RecyclerView
    private val attempts: Int
    private val fragment: EpgFragment
    private val targetChannelId: String

    constructor(
        position: Int,
        recyclerView: RecyclerView,
        attempts: Int,
        fragment: EpgFragment,
        targetChannelId: String
    ) {
        this.mode = 1
        this.position = position
        this.recyclerView = recyclerView
        this.attempts = attempts
        this.fragment = fragment
        this.targetChannelId = targetChannelId
    }

    constructor(
        fragment: EpgFragment,
        recyclerView: RecyclerView,
        position: Int,
        attempts: Int,
        targetChannelId: String,
    ) {
        this.mode = 0
        this.fragment = fragment
        this.recyclerView = recyclerView
        this.position = position
        this.attempts = attempts
        this.targetChannelId = targetChannelId
    }

    override fun run() {
        if (mode == 0) {
            val fragment = fragment
            val position = position
            val recyclerView = recyclerView
            val attempts = attempts
            val targetChannelId = targetChannelId

            // A fragment that is not added, or a view mode other than GRID, ends the retry chain
            // without any fallback.
            if (fragment.isAdded && fragment.viewMode == ViewMode.GRID) {
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                if (holder != null && holder.itemView.requestFocus()) {
                    fragment.focusedColumn2 = position
                    fragment.currentFilterLabel = fragment.gridAdapter.getChannelIdAt(position)
                    return
                }
                // Counts 0 through 5 schedule another round, so at most six retries follow the
                // first try.
                if (attempts < 6) {
                    // In mode 1 the first argument is the attempt count and the third the position
                    recyclerView.postDelayed(
                        FocusRetryTask(
                            attempts,
                            recyclerView,
                            position,
                            fragment,
                            targetChannelId
                        ),
                        120L
                    )
                } else {
                    // Fallback focus: the first laid-out child if there is one, otherwise the list
                    // itself.
                    Log.w(
                        "com.albevo.wave_iptv.EpgFragment",
                        "Focus GRID (Cache): échec focus position=$position channel=${targetChannelId}"
                    )
                    if (recyclerView.childCount > 0) {
                        recyclerView.getChildAt(0)?.requestFocus()
                    } else {
                        recyclerView.requestFocus()
                    }
                }
                return
            }
            return
        } else {
            val fragment = fragment
            val position = position
            val recyclerView = recyclerView
            val attempts = attempts
            // Here attempts holds the row position, so the list scrolls to it. The new mode 0 task
            // gets the position back in place and the count raised by one. For example, position 5
            // at attempt 0 returns as position 5, attempt 1.
            recyclerView.scrollToPosition(attempts)
            recyclerView.post(FocusRetryTask(fragment, recyclerView, attempts, position + 1, targetChannelId))
        }
    }
}
