/*
 * Reads the user with the given id from the database, then switches to the Main dispatcher to
 * refresh the profile avatar. An exception from either step is logged, and the profile error
 * handler runs on Main instead.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the user profile and hands the result, or the failure, to the Main dispatcher.
 */
class LoadProfileLambda(
    private val fragment: EpgFragment,
    private val userId: Long,
) {
    suspend operator fun invoke() {
        try {
            val user = fragment.database.userDao().findById(userId)
            fragment.apply {
                // Avatar views may only be touched on the main thread.
                withContext(Dispatchers.Main) {
                    ProfileAvatarUpdater(user, fragment).update()
                }
            }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement des infos profil", e)
            fragment.apply {
                withContext(Dispatchers.Main) {
                    ProfileErrorLambda(fragment).invoke()
                }
            }
        }
    }
}
