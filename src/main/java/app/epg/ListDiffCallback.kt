package app.epg

import androidx.recyclerview.widget.DiffUtil
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.entity.GroupEntity
import app.async.callbacks.PlaylistCacheEntry

/**
 * One DiffUtil callback for several list kinds, chosen by mode: 1 for groups, 2 for playlist
 * cache entries, and any other value for channels, where oldList must be a ContentAdapter.
 */
class ListDiffCallback : DiffUtil.Callback {
    @JvmField
    val mode: Int

    @JvmField
    val oldList: Any?

    @JvmField
    val newList: Any?

    constructor(mode: Int, oldData: Any?, newData: List<*>?) : super() {
        this.mode = mode
        this.oldList = oldData
        this.newList = newData
    }

    constructor(oldItems: ArrayList<GroupEntity?>?, newItems: ArrayList<GroupEntity?>?) : super() {
        this.mode = 1
        // A null old list becomes empty, so every new group is reported as inserted. A null new
        // list is not replaced and fails later on the cast.
        this.oldList = oldItems ?: ArrayList<GroupEntity?>()
        this.newList = newItems
    }

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        if (this.mode == 1) {
            val old = (this.oldList as List<*>)[oldPos] as GroupEntity?
            val new = (this.newList as List<*>)[newPos] as GroupEntity?
            return old != null && new != null && old.id == new.id
        } else if (this.mode == 2) {
            return ((this.oldList as ArrayList<*>)[oldPos] as PlaylistCacheEntry).playlist.playlistId == ((this.newList as List<*>)[newPos] as PlaylistCacheEntry).playlist.playlistId
        } else {
            val old = ((this.oldList as ContentAdapter).items as ArrayList<*>)[oldPos] as ChaineTVEntity
            val new = (this.newList as List<*>)[newPos] as ChaineTVEntity
            // Channels are matched by id alone, so a changed stream URL or favorite flag is
            // reported as a change of the same item.
            return old.channelId == new.channelId
        }
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        if (this.mode == 1) {
            val old = (this.oldList as List<*>)[oldPos] as GroupEntity?
            val new = (this.newList as List<*>)[newPos] as GroupEntity?
            if (old != null && new != null && old.order == new.order) {
                // The shown name is customName when set, otherwise originalName. A rename that
                // leaves that shown name the same is not a content change.
                return (if (old.customName != null) old.customName else old.originalName) == (if (new.customName != null) new.customName else new.originalName)
            }
            return false
        } else if (this.mode == 2) {
            val old = (this.oldList as ArrayList<*>)[oldPos] as PlaylistCacheEntry
            val new = (this.newList as List<*>)[newPos] as PlaylistCacheEntry
            // The user's name is compared null-safely, so two entries without a user count as
            // equal on that field.
            return old.playlist.name == new.playlist.name && old.user?.name == new.user?.name && old.playlist.serverUrl == new.playlist.serverUrl && old.playlist.username == new.playlist.username && old.active == new.active && old.synced == new.synced && old.loadingText == new.loadingText && old.fallbackUrl == new.fallbackUrl && old.expirationDate == new.expirationDate && old.isLoadingExpiration == new.isLoadingExpiration && old.hasErrorLoadingExpiration == new.hasErrorLoadingExpiration
        } else {
            // ChaineTVEntity.equals compares channelId only, so a changed stream URL or favorite
            // flag is compared here and reported as a change of the same item.
            val old = ((this.oldList as ContentAdapter).items as ArrayList<*>)[oldPos] as ChaineTVEntity
            val new = (this.newList as List<*>)[newPos] as ChaineTVEntity
            return old == new && old.streamUrl == new.streamUrl && old.isFavorite == new.isFavorite
        }
    }

    override fun getChangePayload(oldPos: Int, newPos: Int): Any? {
        return super.getChangePayload(oldPos, newPos)
    }

    override fun getNewListSize(): Int {
        // In both branches the size is that of newList as a list.
        return if (this.mode != 1 && this.mode != 2) (this.newList as List<*>).size else (this.newList as List<*>).size
    }

    override fun getOldListSize(): Int {
        return if (this.mode != 1 && this.mode != 2) ((this.oldList as ContentAdapter).items as ArrayList<*>).size else (this.oldList as List<*>).size
    }
}
