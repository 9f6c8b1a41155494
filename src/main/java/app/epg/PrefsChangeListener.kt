/*
 * Handles SharedPreferences changes for one of two targets, chosen by kind. When kind is 0, the
 * target is a VideoPlayerActivity_TV, and a change to any of the nine navigator appearance keys
 * posts a VideoPlayerRunnable3 to its UI thread. Any other kind treats the target as an
 * UpdateRepository and routes the changed key to one of four branches: scoped content keys,
 * running-flag keys, status or progress keys, or the fixed content keys. Each branch re-reads its
 * state from the repository's prefs rather than from the changed value.
 */
package app.epg

import android.util.Log
import app.update2.UpdateRepository
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import java.util.Locale

/**
 * Listener des changements de SharedPreferences.
 *  - 0 : VideoPlayerActivity_TV → rafraîchit le navigateur
 *        quand un réglage d'apparence change (tailles, styles, couleurs…).
 *  - autre : UpdateRepository → suit l'état de la
 *            mise à jour (progression, complétion, contenu…).
 */
class PrefsChangeListener(
    val target: Any,
    val kind: Int
) : android.content.SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(
        sharedPreferences: android.content.SharedPreferences?,
        key: String?
    ) {
        if (kind == 0) {
            // The target must match kind. A mismatch throws ClassCastException before the key is
            // examined.
            val activity = target as VideoPlayerActivity_TV
            if (key == null) return
            val relevant = key == "navigator_channel_title_size" ||
                key == "navigator_group_title_size" ||
                key == "navigator_program_title_size" ||
                key == "navigator_text_style" ||
                key == "navigator_panel_style" ||
                key == "navigator_panel_bg_color" ||
                key == "navigator_panel_bg_alpha" ||
                key == "navigator_focus_style" ||
                key == "navigator_focus_color"
            if (relevant) {
                // runOnUiThread runs the runnable at once when called on the UI thread and posts
                // it otherwise. Either way, the refresh touches views only on the main thread.
                activity.runOnUiThread(VideoPlayerRunnable3(activity, 29))
            }
            return
        }
        val repo = target as UpdateRepository
        if (key == null) return
        Log.d("UpdateRepository", "🔍 PREFS LISTENER DÉCLENCHÉ - Clé: $key, Thread: ${Thread.currentThread().name}")
        // Scoped content keys are checked first and return early, so such a key never reaches the
        // running-state or content-key branches below.
        if (repo.contentKeyFromPrefKey(key) != null) {
            Log.d("UpdateRepository", "Contenu specifique (cle scopee) mis a jour - synchronisation des statistiques")
            // A failure while saving content progress is logged and swallowed, so the listener
            // never throws from this branch.
            try {
                repo.contentKeyFromPrefKey(key)?.let { contentKey ->
                    repo.contentTypeFromLabel(contentKey)
                        ?.let { repo.saveContentProgress(it, contentKey) }
                }
            } catch (e: Exception) {
                Log.w("UpdateRepository", "Erreur lors de la mise a jour de la progression scopee du contenu", e)
            }
            return
        }
        val isUpdatingKey = key == "is_updating"
        // Both running flags lead to the same handling. Running state, status and progress are
        // read back from prefs, so the outcome does not depend on which of the two keys fired.
        if (isUpdatingKey || key == "is_auto_update_in_progress") {
            val prefs = repo.prefs
            val isUpdating = repo.isUpdatingPrefs(prefs)
            val status = repo.readStatus(prefs, isUpdating)
            val progress = repo.readProgress(prefs)
            Log.d("UpdateRepository", "🔍 is_updating changé: isRunning=$isUpdating, status='$status', progress=$progress")
            if (isUpdating) {
                Log.d("UpdateRepository", "🔍 Mise à jour en cours - appel handleProgressUpdate")
                repo.handleProgressUpdate(progress, status)
            } else {
                Log.d("UpdateRepository", "🔍 Mise à jour terminée - appel handleUpdateComplete")
                // Success needs progress of at least 100 and a non-blank status that contains none
                // of the failure texts. For example, progress 100 with an empty status gives
                // false, and progress 99 gives false whatever the status says.
                val isSuccess = if (progress >= 100 && status.isNotBlank()) {
                    // Normaliser le statut en minuscules pour comparaison insensible à la casse
                    val locale = Locale.getDefault()
                    // Both the status and every keyword are trimmed and lowercased with the same
                    // default locale, so the match ignores case and surrounding spaces.
                    val normalizedStatus = status.trim().lowercase(locale)
                    val failedKeywords = listOf(
                        repo.context.getString(R.string.update_completed_failed).trim().lowercase(locale),
                        repo.context.getString(R.string.text_erreur_lowercase).trim().lowercase(locale),
                        repo.context.getString(R.string.text_erreur_uppercase).trim().lowercase(locale),
                        repo.context.getString(R.string.text_echec).trim().lowercase(locale)
                    )
                    // This is a substring test, so a failure text found anywhere inside a longer
                    // status marks the update as failed.
                    !failedKeywords.any { normalizedStatus.contains(it) }
                } else {
                    false // Si progress < 100 ou status vide, c'est un échec
                }
                // Completion is reported with the status string exactly as read, not the
                // lowercased copy.
                repo.launchUpdateJob(status, isSuccess)
            }
        } else if (key == "last_update_status" || key == "last_update_progress") {
            // A status or progress change is forwarded only while an update is running. Once the
            // flag is off, completion is handled only through the running-flag branch.
            val prefs = repo.prefs
            val isUpdating = repo.isUpdatingPrefs(prefs)
            val status = repo.readStatus(prefs, isUpdating)
            val progress = repo.readProgress(prefs)
            Log.d("UpdateRepository", "🔍 Status/Progress changé: isRunning=$isUpdating, status='$status', progress=$progress")
            if (isUpdating) {
                Log.d("UpdateRepository", "🔍 Mise à jour active - appel handleProgressUpdate")
                repo.handleProgressUpdate(progress, status)
            } else {
                Log.d("UpdateRepository", "🔍 Mise à jour inactive - pas d'action")
            }
        } else if (UpdateRepository.CONTENT_PREF_KEYS.contains(key)) {
            Log.d("UpdateRepository", "🔍 Contenu spécifique mis à jour - synchronisation des statistiques")
            try {
                // The content type comes from the stored last_update_content_type value, not from
                // the changed key. A missing value or an unrecognized label is skipped without any
                // action.
                val contentKey = repo.prefs.getString("last_update_content_type", null)
                if (contentKey != null) {
                    val contentType = repo.contentTypeFromLabel(contentKey)
                    if (contentType != null) {
                        repo.saveContentProgress(contentType, contentKey)
                    }
                }
            } catch (e: Exception) {
                Log.w("UpdateRepository", "Erreur lors de la mise à jour de la progression spécifique au contenu", e)
            }
        }
    }
}
