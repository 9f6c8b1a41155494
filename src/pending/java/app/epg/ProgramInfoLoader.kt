package app.epg

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Affiche l'en-tête du panneau d'infos programme (titre composé de [title], [subtitle] et
 * [detail]), charge le logo de la chaîne [channelId] puis met à jour la barre de progression
 * de la chaîne courante.
 */
suspend fun loadProgramInfo(
    title: String,
    subtitle: String?,
    detail: String?,
    titleView: TextView?,
    channelRef: Ref.ObjectRef<ChaineTVEntity?>,
    channelId: String,
    fragment: EpgFragment,
    progressBar: ProgressBar,
    anchorView: View,
    timeView: TextView
) {
    val parts = mutableListOf<String>()
    if (title.isNotBlank()) {
        parts.add(title)
    }
    if (!subtitle.isNullOrEmpty()) {
        parts.add(subtitle)
    }
    // For example, "News" and "Live" give "News • Live"; blank parts are dropped, so no separator
    // is left dangling.
    var composedTitle = parts.joinToString(separator = " • ")

    // The detail goes on its own line under the title, or stands alone when the title parts are
    // empty.
    if (!detail.isNullOrEmpty() && composedTitle.isNotEmpty()) {
        composedTitle = "$composedTitle\n$detail"
    } else if (composedTitle.isEmpty() && !detail.isNullOrEmpty()) {
        composedTitle = detail
    }

    titleView?.text = composedTitle
    // Visibility follows the composed text, so a subtitle-only or detail-only header is shown.
    titleView?.visibility = if (composedTitle.isNotEmpty()) View.VISIBLE else View.GONE

    // Charger le logo de la chaîne
    val channelEntity = channelRef.element
    var logoUrl = channelEntity?.logoUrl
    if (logoUrl.isNullOrEmpty()) {
        // The cache is the first fallback when the entity has no logo; only a null result moves on
        // to the current channel.
        logoUrl = EpgCache.getChannelName(channelId)

        if (logoUrl == null) {
            // Fallback: utiliser la chaîne actuellement sélectionnée
            logoUrl = fragment.currentChannel?.channelLogoUrl
        }
    }

    // This copy is a val, so the smart cast to non-null holds inside the coroutine block below.
    val resolvedLogoUrl = logoUrl
    if (resolvedLogoUrl != null) {
        // Charger le logo
        fragment.loadChannelLogo(resolvedLogoUrl)

        // Mettre en cache si la chaîne n'y est pas encore
        if (EpgCache.channelCache[channelId] == null) {
            // The cache write runs on the IO dispatcher, only when channelId is not cached yet.
            withContext(Dispatchers.IO) {
                ChannelLogoCacheWriter(channelId, resolvedLogoUrl)
            }
        }
    } else {
        // Aucun logo disponible
        fragment.loadChannelLogo(null)
    }

    // Mettre à jour la barre de progression avec le nouveau programme
    val programGuideSchedule = fragment.currentChannel!!
    // This throws if currentChannel is null, even after the logo has been shown.
    fragment.updateProgressBar(
        channelInfo = programGuideSchedule,
        progressBar = progressBar,
        programLayout = anchorView,
        programTextView = timeView
    )
}
