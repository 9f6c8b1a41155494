package app.epg

import android.content.Context
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * La base de données est interrogée pour savoir si un rappel existe déjà pour ce créneau.
 *   1. Aucun rappel → on enregistre immédiatement, puis on confirme sur le thread principal.
 *   2. Rappel trouvé → la suite est traitée sur le thread principal avec le rappel existant.
 * En cas d'erreur, l'utilisateur est averti sur le thread principal.
 */
class ReminderCheckTask(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val startTime: Long,
    private val reminder: ReminderEntity,
    private val programRef: ProgramGuideSchedule,
    private val context: Context,
    private val title: String,
) {
    suspend fun run() {
        try {
            // Both DAO calls run on the caller's dispatcher; only the UI steps switch to the main
            // thread.
            val existing = fragment.database.reminderDao().findReminder(channelId, startTime)
            // A null result means no reminder exists for this channel and start time, so insertion
            // happens only then and a taken slot goes to the conflict dialog instead of adding a
            // second row.
            if (existing == null) {
                fragment.database.reminderDao().insert(reminder)
                withContext(Dispatchers.Main) {
                    ReminderSetJob(context = context, owner = fragment)
                }
            } else {
                withContext(Dispatchers.Main) {
                    ReminderConflictDialogAction(
                        owner = fragment,
                        context = context,
                        startTime = startTime,
                        existing = existing,
                        title = title,
                        reminder = reminder,
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception from the lookup, the insert or either main-thread step ends here, so
            // an error toast can follow a successful insert.
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur DAO rappel pour programId=${programRef.programId}", e)
            withContext(Dispatchers.Main) {
                ErrorToastAction(context = context, fragment = fragment)()
            }
        }
    }
}
