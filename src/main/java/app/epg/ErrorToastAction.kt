package app.epg

import android.content.Context
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Zeigt einen Fehlerhinweis zur Erinnerungsaktion, solange das Fragment angehaengt ist.
 * @param context Context fuer Ressourcen-, Dienst- oder UI-Zugriff.
 * @param fragment Fragment fuer UI- oder Lifecycle-Zugriff.
 */
internal class ErrorToastAction(
    private val context: Context,
    private val fragment: EpgFragment
) {
    /**
     * Nothing is shown once the fragment is detached, because a toast is only useful while the
     * screen is visible.
     */
    internal suspend operator fun invoke() {
        if (fragment.isAdded) {
            // The final 0 is passed as the toast duration flag together with the reminder error
            // text.
            AppUtils.makeToast(
                context,
                R.string.error_reminder_action,
                0
            ).show()
        }
    }
}
