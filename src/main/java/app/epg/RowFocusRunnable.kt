/*
 * A posted runnable that moves focus to targetView only if the fragment still expects the same
 * target. Actions 0 and 1 compare lastFocusedId with expectedId as text. Action 2 uses
 * lastFocusedViewId, and any other value uses lastFocusedListId. When requestFocus succeeds, the
 * matching marker is cleared (set to null or -1), so any later runnable for it does nothing.
 */
package app.epg

import android.view.View

import com.albevo.wave_iptv.EpgFragment

class RowFocusRunnable (
    val fragment: EpgFragment,
    val expectedId: Int,
    val targetView: View,
    val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                if (fragment.lastFocusedId == expectedId.toString()) {
                    if (targetView.requestFocus()) {
                        fragment.lastFocusedId = null
                    }
                }
            }
            1 -> {
                if (fragment.lastFocusedId == expectedId.toString()) {
                    if (targetView.requestFocus()) {
                        fragment.lastFocusedId = null
                    } else {
                        // Action 1 retries once after 140 ms as action 0, which does not retry
                        // again.
                        targetView.postDelayed(
                            RowFocusRunnable(fragment, expectedId, targetView, 0),
                            140L
                        )
                    }
                }
            }
            2 -> {
                if (fragment.lastFocusedViewId == expectedId) {
                    if (targetView.requestFocus()) {
                        fragment.lastFocusedViewId = -1
                    }
                }
            }
            else -> {
                if (fragment.lastFocusedListId == expectedId) {
                    if (targetView.requestFocus()) {
                        fragment.lastFocusedListId = -1
                    }
                }
            }
        }
    }


}
