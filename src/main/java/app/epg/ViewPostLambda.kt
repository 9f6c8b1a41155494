package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Coroutine qui poste une tâche sur la vue du fragment, si elle existe.
 */
class ViewPostLambda(private val fragment: EpgFragment) {
    /**
     * Returns null when the fragment has no view; otherwise returns the result of post, which is
     * false if the task was not queued.
     */
    fun run(): Boolean? {
        return fragment.view?.post(EpgFragmentTask(fragment, 14))
    }
}
