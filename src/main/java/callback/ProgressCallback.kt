package callback

import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import android.view.View
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment

/**
 * Merged callback of the live-TV management screens; [kind] selects the role. Kinds not written
 * here throw, so a caller paired with a missing kind fails loudly.
 */
class ProgressCallback(@JvmField val target: Any?, @JvmField val kind: Int) :
    ActivityResultCallback<Any?>, OnApplyWindowInsetsListener, Runnable {

    override fun onActivityResult(result: Any?) {
        when (kind) {
            // Back from the name rules screen: the channel tabs show the renamed channels, and the guide is told.
            25 -> {
                val fragment = target as ChannelVisibilityManagementFragment
                if (fragment.openedNameRules) {
                    fragment.openedNameRules = false
                    if (fragment.isAdded) {
                        fragment.reloadTabs()
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.requireContext())
                            .sendBroadcast(android.content.Intent(com.albevo.wave_iptv.Constants.ACTION_CHANNEL_METADATA_CHANGED))
                    }
                }
            }
            else -> throw IllegalStateException("ProgressCallback kind $kind is not an activity result")
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            // The editor follows whether the soft keyboard is shown.
            27 -> (target as EpgChannelAssignmentEditorFragment).imeVisible =
                insets.isVisible(WindowInsetsCompat.Type.ime())
            else -> throw IllegalStateException("ProgressCallback kind $kind is not an insets listener")
        }
        return insets
    }

    override fun run() {
        when (kind) {
            // FilmsActivity's debounced poster load: runs the wrapped task when the delay ends.
            2 -> (target as Runnable).run()
            // FilmsActivity.runInBackground: a failing task is logged and does not end the worker.
            3 -> try {
                (target as Runnable).run()
            } catch (e: Exception) {
                android.util.Log.e("FilmsActivity", "Background task failed", e)
            }
            else -> throw IllegalStateException("ProgressCallback kind $kind is not a runnable")
        }
    }
}
