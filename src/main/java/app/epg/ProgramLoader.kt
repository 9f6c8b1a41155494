/*
 * Holds one program's details and, when run is called from a coroutine, hands them to the
 * fragment's watchProgram in a single call.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class ProgramLoader(
    private val fragment: EpgFragment,
    private val title: String,
    private val groupKey: String,
    private val startMillis: Long,
    private val endMillis: Long,
    private val channelName: String,
    private val channelUrl: String,
    private val description: String,
    private val imageUrl: String,
    private val flagOne: Boolean,
    private val flagTwo: Boolean,
    private val flagThree: Boolean,
    private val flagFour: Boolean,
) {

    suspend fun run() {
        // watchProgram receives flagOne, flagTwo and flagFour in that order after the image URL.
        fragment.watchProgram(title, groupKey, startMillis, endMillis, channelName, channelUrl, description, imageUrl, flagOne, flagTwo, flagFour)
    }
}
