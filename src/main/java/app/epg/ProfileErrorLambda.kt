/*
 * Puts the error text in the title and the profile placeholder in the arrow icon, returning null
 * when that icon is null.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

class ProfileErrorLambda(private val fragment: EpgFragment) {
    suspend operator fun invoke(): Unit? {
        fragment.titleView?.text = fragment.getString(R.string.text_erreur)
        return fragment.arrowIcon?.setImageResource(R.drawable.ic_profile_placeholder)
    }
}
