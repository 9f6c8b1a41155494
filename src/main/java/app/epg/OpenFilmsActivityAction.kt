package app.epg

import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Lance l'écran Films, ouvert sur le groupe donné s'il est renseigné.
 */
internal fun openFilmsActivityAction(fragment: EpgFragment, groupEntity: GroupEntity?) {
    // Returns silently when the fragment is detached.
    val context = fragment.context ?: return
    val intent = Intent(context, FilmsActivity::class.java).apply {
        // Without a group no extras are added, so the screen opens on its default view.
        if (groupEntity != null) {
            putExtra("initialGroup", groupEntity.originalName)
            // The content type is only forced together with an initial group.
            putExtra("initialContentType", "films") // On force films
        }
    }
    fragment.startActivity(intent)
}
