package app.epg

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─── Coroutine qui applique les infos d'une chaine au panneau detail ─────────

/**
 * Remplit le panneau detail :
 *   - texte = titre et sous-titre joints par " • ", puis les details sur une nouvelle ligne
 *   - le texte n'est visible que si le titre n'est pas vide
 *   - logo : celui de la chaine, sinon celui du cache, sinon celui du programme ;
 *     s'il manque dans le cache, ChannelLogoFetcher est lance sur IO
 *   - met a jour la barre de progression
 */
class ApplyChannelCoroutine(
    private val title: String,
    private val subtitle: String?,
    private val details: String?,
    private val textView: TextView?,
    private val channelRef: Ref.ObjectRef<ChaineTVEntity?>,
    private val channelId: String,
    private val source: ProgramEntry,
    private val fragment: EpgFragment,
    private val progressBar: android.widget.ProgressBar,
    private val container: View,
    private val logoView: TextView
) {
    suspend fun run() {
        val parts = kotlin.collections.ArrayList<String>()
        // A blank title is dropped, but a blank non-empty subtitle is kept.
        if (title.isNotBlank()) parts.add(title)
        subtitle?.takeIf { it.isNotEmpty() }?.let { parts.add(it) }
        // For example, "News" and "Live" give "News • Live".
        var fullText = parts.joinToString(" \u2022 ")

        val detail = details?.takeIf { it.isNotEmpty() }
        fullText = when {
            fullText.isNotEmpty() && !detail.isNullOrEmpty() ->
                fullText + "\n" + detail
            fullText.isNotEmpty() -> fullText
            else -> detail ?: ""
        }
        textView?.text = fullText
        // Visibility depends only on the title, so subtitle or detail text stays hidden when the
        // title is blank.
        textView?.visibility =
            if (title.isNotBlank()) View.VISIBLE else View.GONE

        // An empty channel logo falls through to the cache, then to the programme's logo.
        val channelName = channelRef.element?.logoUrl?.takeIf { it.isNotEmpty() }
            ?: EpgCache.getChannelName(channelId)
            ?: source.channelLogoUrl
        if (channelName != null) {
            fragment.loadChannelLogo(channelName)
            // Fetch only on a cache miss, so repeated calls for a cached channel do no IO.
            if (EpgCache.channelCache[channelId] == null) {
                val url = channelName
                // The fetch runs on IO and this coroutine waits for it before updating the
                // progress bar.
                withContext(Dispatchers.IO) {
                    ChannelLogoFetcher(channelId, url).run()
                }
            }
        } else {
            fragment.loadChannelLogo(null)
        }
        fragment.updateProgressBar(source, progressBar, container, logoView)
    }
}
