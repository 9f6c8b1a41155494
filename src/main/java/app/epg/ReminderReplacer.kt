package app.epg

import android.content.Context
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Remplace un rappel existant (suppression de [oldReminder] puis insertion de [newReminder]),
 * puis notifie le résultat sur le thread principal ; en cas d'erreur, la journalise et la signale.
 */
suspend fun replaceReminder(
    fragment: EpgFragment,
    oldReminder: ReminderEntity,
    newReminder: ReminderEntity,
    context: Context
) {
    try {
        // The delete and the insert are not atomic: if insert fails, the old reminder is already
        // gone and the error path runs.
        fragment.database.reminderDao().deleteReminder(oldReminder.userId, oldReminder.id)
        fragment.database.reminderDao().insertReminder(newReminder)

        // The notifier touches the UI, so it runs on Main.
        withContext(Dispatchers.Main) {
            ReminderSetNotifier(context, fragment)
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du remplacement du rappel", e)
        withContext(Dispatchers.Main) {
            EpgErrorToastAction(context, fragment)
        }
    }
}

/**
 * Starts [replaceReminder] on the IO dispatcher in the fragment's view lifecycle scope (cancelled
 * with the view); the form Java callers (DialogClickListener kind 0) use.
 */
fun launchReplaceReminder(
    fragment: EpgFragment,
    oldReminder: ReminderEntity,
    newReminder: ReminderEntity,
    context: Context
) {
    fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
        replaceReminder(fragment, oldReminder, newReminder, context)
    }
}
