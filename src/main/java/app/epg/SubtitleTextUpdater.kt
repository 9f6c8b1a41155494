/*
 * Writes the given text into the fragment's active playlist label, shows an empty string for null,
 * and does nothing when there is no label.
 */
package app.epg

import android.widget.TextView
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class SubtitleTextUpdater(private val fragment: EpgFragment, private val text: String?) {
   operator fun invoke(scope: CoroutineScope?) {
      val label: TextView? = fragment.activePlaylistLabel
      if (label != null) {
         label.text = this.text ?: ""
      }

   }
}
