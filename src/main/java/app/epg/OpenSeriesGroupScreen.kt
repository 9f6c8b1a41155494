/*
 * Starts the films screen from the fragment; with a group set it also passes the group's original
 * name and a series content type. Nothing starts if the fragment has no context.
 */
package app.epg

import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

class OpenSeriesGroupScreen(private val fragment: EpgFragment, var group: GroupEntity?) {

    suspend fun run() {
        val targetContext = fragment.context ?: return
        val intent = Intent(targetContext, FilmsActivity::class.java)
        group?.let { 
            intent.putExtra("initialGroup", it.originalName)
            intent.putExtra("initialContentType", "series")
        }
        fragment.startActivity(intent)
    }
}
