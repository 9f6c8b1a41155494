package app.content

import androidx.leanback.widget.i2_2
import androidx.media3.exoplayer.video.k_2
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.dao.GroupDao

suspend fun i2_2.deleteGroup(groupId: Long) {
        // An unknown id returns without opening a transaction.
        val group = (b as GroupDao).findById(groupId) ?: return
        (a_3 as AppDatabase).runInTransaction(k_2(this, groupId, group, 12))
    }
