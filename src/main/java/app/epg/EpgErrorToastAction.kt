/*
 * Coroutine body that shows a short reminder error toast from the given context.
 */
package app.epg

import android.content.Context
import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.CoroutineScope

class EpgErrorToastAction(
    private val localContext: Context,
    private val fragment: EpgFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Once the fragment is detached, no toast is shown.
        if (fragment.isAdded) {
            AppUtils.appMakeToast(
                localContext,
                R.string.error_reminder_action,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
