/*
 * Each run makes one focus attempt and, on failure, reposts itself after 60 ms. The attempt
 * counter lives in an IntRef that the caller creates and shares.
 */
package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

/**
 * Retries requesting focus on a view a limited number of times, logging the outcome.
 */
class FocusRetryRunnable(
    private val view: View,
    private val tag: String,
    private val retryCount: Ref.IntRef,
    private val fragment: EpgFragment,
) : Runnable {

    override fun run() {
        val focused = view.requestFocus()
        if (focused) {
            Log.d(
                FOCUS_LOG_TAG,
                tag + ": requestFocus OK (retry " + (retryCount.element + 1) + ") -> " +
                    EpgFragment.getViewResourceName(view)
            )
            return
        }

        // With a limit of 2 and the counter starting at 0, a first failure reposts once and a
        // second failure logs the warning. A counter handed in at 1 allows only one attempt.
        retryCount.element = retryCount.element + 1
        if (retryCount.element < FOCUS_MAX_RETRIES) {
            view.postDelayed(this, FOCUS_RETRY_DELAY_MS)
            return
        }

        Log.w(
            FOCUS_LOG_TAG,
            tag + ": requestFocus FAILED after " + FOCUS_MAX_RETRIES +
                " attempts; currentFocus=" +
                EpgFragment.getViewResourceName(fragment.activity?.currentFocus)
        )
    }

    companion object {
        private const val FOCUS_LOG_TAG = "EpgFocus"
        private const val FOCUS_MAX_RETRIES = 2
        private const val FOCUS_RETRY_DELAY_MS = 60L
    }
}
