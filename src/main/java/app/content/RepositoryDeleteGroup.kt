/*
 * Deletes a custom group inside a database transaction.
 */
package app.content

import app.customgroups.CustomGroupRepository
import androidx.media3.exoplayer.video.k_2
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.dao.GroupDao

suspend fun CustomGroupRepository.deleteGroup(groupId: Long) {
        // An unknown id returns before any transaction is opened.
        val group = (groupDao as GroupDao).findById(groupId) ?: return
        (database as AppDatabase).runInTransaction(k_2(this, groupId, group, 12))
    }
