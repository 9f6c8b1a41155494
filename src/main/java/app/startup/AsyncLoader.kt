/*
 * Runs one background task picked by type and returns its result from call: type 5 counts the
 * current items of a FilmsActivity, type 7 finds or creates the active user id, and type 6 and
 * every other value open an encrypted shared preferences file. The owner is cast to the class that
 * branch needs, so a mismatched owner and type throw ClassCastException from call.
 */
package app.startup

import android.content.Context
import android.util.Log

import androidx.leanback.widget.c0_2
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import app.session.SessionManager
import app.util.DeviceIdentityProvider

import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.entity.UserEntity

import java.util.Date
import java.util.concurrent.Callable


class AsyncLoader(private val owner: Any, private val type: Int) : Callable<Any> {

    override fun call(): Any? {
        return when (type) {
            5 -> FilmsActivity.countCurrentItems(owner as FilmsActivity)
            7 -> {
                val appRepository = owner as c0_2
                val repository = appRepository.d as UserDao
                val sessionManager = appRepository.a_3 as SessionManager
                var id = sessionManager.getActiveUserId()

                // A value of -1L means no active user. The fallbacks run in order: the
                // repository's active user, then the first listed user, then a newly inserted
                // default user. Whichever id is found is saved to the session manager, so later
                // calls skip this block.
                if (id == -1L) {
                    try {
                        val realUser = repository.findActiveUser()
                        if (realUser != null) {
                            sessionManager.setActiveUserId(realUser.userId)
                            id = realUser.userId
                        } else {
                            val all = repository.listAll()
                            if (all.isNotEmpty()) {
                                val firstUser = all[0]
                                sessionManager.setActiveUserId(firstUser.userId)
                                id = firstUser.userId
                            } else {
                                val defaultUser = UserEntity()
                                defaultUser.name = "User"
                                defaultUser.avatar = "profil1"
                                defaultUser.createdAt = Date()
                                defaultUser.lastActiveAt = Date()
                                // The id comes from insertUser's return value and is then recorded
                                // as the active user.
                                id = repository.insertUser(defaultUser)
                                sessionManager.setActiveUserId(id)
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception during recovery is logged rather than thrown, and the
                        // result is -1L, the same value callers get when there is no user.
                        Log.w("CloudPlaylistSyncCoord", "ensureActiveUser() failed to recover/create user", e)
                        id = -1L // Ensure it's -1 if it failed
                    }
                }
                id
            }

            6 -> {
                val context = owner as Context
                // getOrCreate reuses the AES-256-GCM master key alias if it already exists,
                // otherwise it creates it, so both preferences branches share one key.
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                EncryptedSharedPreferences.create(
                    "recording_smb_preferences",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            }
            else -> {
                // Every type other than 5, 6 and 7 lands here, so the owner must be a
                // DeviceIdentityProvider.
                val provider = owner as DeviceIdentityProvider
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                EncryptedSharedPreferences.create(
                    "device_identity_prefs",
                    masterKeyAlias,
                    provider.appContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            }
        }
    }
}
