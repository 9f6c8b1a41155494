/*
 * Compares two list snapshots for DiffUtil in one of two modes, fixed by the public constructor
 * used: 0 for episodes with one shared string extra, and 1 for channel rows with program maps
 * keyed by channel id. Every override branches on the mode and casts items and extras back to that
 * constructor's types, so in mode 1 the items must be SimpleChannel instances.
 */
package app.epg

import android.text.TextUtils
import android.util.Log
import androidx.recyclerview.widget.DiffUtil
import com.albevo.wave_iptv.EpisodeEntity

class ChannelDiffCallback private constructor(
    private val mode: Int,
    private val oldItems: List<Any>,
    private val newItems: List<Any>,
    private val oldExtra: Any?,
    private val newExtra: Any?,
) : DiffUtil.Callback() {

    /**
     * Episode mode. The single extra string covers the whole snapshot, so if it differs between
     * snapshots, every compared pair counts as changed.
     */
    constructor(
        oldItems: List<EpisodeEntity>,
        oldExtra: String?,
        newItems: List<EpisodeEntity>,
        newExtra: String?,
    ) : this(
        0,
        oldItems as List<Any>,
        newItems as List<Any>,
        oldExtra as Any?,
        newExtra as Any?
    )

    /**
     * Channel mode. Each map gives a channel's current schedule entry, looked up by the item's
     * channelId.
     */
    constructor(
        oldChannels: List<ListItem>,
        newChannels: List<ListItem>,
        oldPrograms: HashMap<String, ProgramGuideSchedule>,
        newPrograms: Map<String, ProgramGuideSchedule>,
    ) : this(
        1,
        oldChannels as List<Any>,
        newChannels as List<Any>,
        oldPrograms as Any?,
        newPrograms as Any?
    )

    /**
     * DiffUtil calls this only for pairs that areItemsTheSame has already matched.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (mode) {
            0 -> {
                val oldItem = oldItems[oldItemPosition] as EpisodeEntity
                val newItem = newItems[newItemPosition] as EpisodeEntity
                TextUtils.equals(oldItem.title, newItem.title) &&
                    TextUtils.equals(oldItem.notes, newItem.notes) &&
                    TextUtils.equals(oldExtra as String?, newExtra as String?)
            }
            else -> {
                val oldItem = oldItems[oldItemPosition]
                val newItem = newItems[newItemPosition]
                // Channels compare with their own equals. Programs compare field by field, so an
                // entry rebuilt with the same id, title, start and end counts as unchanged. Two
                // missing entries match, but one missing entry does not.
                val sameChannel = oldItem == newItem
                val oldProgram =
                    (oldExtra as HashMap<*, *>)[(oldItem as SimpleChannel).channelId] as ProgramGuideSchedule?
                val newProgram =
                    (newExtra as Map<*, *>)[(newItem as SimpleChannel).channelId] as ProgramGuideSchedule?
                val sameProgram = oldProgram == null && newProgram == null ||
                    oldProgram != null && newProgram != null &&
                    oldProgram.programId == newProgram.programId &&
                    oldProgram.displayTitle == newProgram.displayTitle &&
                    oldProgram.startsAtMillis == newProgram.startsAtMillis &&
                    oldProgram.endsAtMillis == newProgram.endsAtMillis
                sameChannel && sameProgram
            }
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (mode) {
            0 -> {
                val oldItem = oldItems[oldItemPosition] as EpisodeEntity
                val newItem = newItems[newItemPosition] as EpisodeEntity
                // TextUtils.equals treats two null remote ids as equal, so such episodes pair up
                // as the same item.
                TextUtils.equals(oldItem.remoteId, newItem.remoteId)
            }
            else -> (oldItems[oldItemPosition] as SimpleChannel).channelId ==
                (newItems[newItemPosition] as SimpleChannel).channelId
        }
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        if (mode != 0) {
            var payload: ChannelUpdatePayload? = null
            // Positions are bounds-checked only in channel mode; an out-of-range pair gives no
            // payload rather than an exception.
            if (oldItemPosition >= 0 &&
                oldItemPosition < oldItems.size &&
                newItemPosition >= 0 &&
                newItemPosition < newItems.size
            ) {
                val oldItem = oldItems[oldItemPosition]
                val newItem = newItems[newItemPosition]
                // Unlike areContentsTheSame, the payload test below uses ProgramGuideSchedule's
                // own equality. For the same channel id, a program that appears or disappears
                // gives a payload.
                val oldProgram =
                    (oldExtra as HashMap<*, *>)[(oldItem as SimpleChannel).channelId] as ProgramGuideSchedule?
                val newProgram =
                    (newExtra as Map<*, *>)[(newItem as SimpleChannel).channelId] as ProgramGuideSchedule?
                if (oldItem.channelId == newItem.channelId && oldProgram != newProgram) {
                    Log.v("DiffUtil", "getChangePayload: Program changed for pos $oldItemPosition")
                    payload = ChannelUpdatePayload()
                }
            }
            return payload
        }

        // Title changes set the content flag, and notes or extra changes set the image flag. Both
        // give CONTENT_AND_IMAGE, title alone gives CONTENT_ONLY, notes or extra alone give
        // IMAGE_ONLY, and no change gives null.
        val oldItem = oldItems[oldItemPosition] as EpisodeEntity
        val newItem = newItems[newItemPosition] as EpisodeEntity
        val samePath = TextUtils.equals(oldItem.title, newItem.title)
        val samePayload = TextUtils.equals(oldItem.notes, newItem.notes) &&
            TextUtils.equals(oldExtra as String?, newExtra as String?)

        return when {
            !samePath && !samePayload -> "CONTENT_AND_IMAGE"
            !samePath -> "CONTENT_ONLY"
            !samePayload -> "IMAGE_ONLY"
            else -> null
        }
    }

    override fun getNewListSize(): Int {
        if (mode != 0) {
            return newItems.size
        }
        return newItems.size
    }

    override fun getOldListSize(): Int {
        if (mode != 0) {
            return oldItems.size
        }
        return oldItems.size
    }
}
