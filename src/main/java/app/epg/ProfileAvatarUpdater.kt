/*
 * Fills the header title and avatar image from the user profile, and shows the title only when
 * drawerWidthSet is true. A known avatar drawable is loaded through Glide with circle cropping. If
 * the avatar is unknown, or there is no user, the placeholder is used instead.
 */
package app.epg

import android.view.View

/**
 * Shows the current user's name and avatar in the fragment header, or the default profile label and
 * placeholder when no user is set.
 */
internal class ProfileAvatarUpdater(
    private val user: com.albevo.wave_iptv.entity.UserEntity?,
    private val fragment: com.albevo.wave_iptv.EpgFragment
) {
    /**
     * Returns the Glide target when the avatar loads, otherwise the result of the placeholder
     * call.
     */
    fun update(): Any? {
        val profile = user
        if (profile != null) {
            fragment.titleView?.text = profile.name
            fragment.titleView?.visibility = if (fragment.drawerWidthSet) View.VISIBLE else View.GONE
            val resId = try {
                // An unknown drawable name gives 0, and any exception during the lookup is also
                // turned into 0.
                fragment.resources.getIdentifier(profile.avatar, "drawable", fragment.requireContext().packageName)
            } catch (e: Exception) {
                0
            }
            val arrowIcon = fragment.arrowIcon
            return if (resId != 0 && arrowIcon != null) {
                com.bumptech.glide.Glide.with(fragment.requireContext())
                    .load(resId)
                    .placeholder(com.albevo.wave_iptv.R.drawable.ic_profile_placeholder)
                    .error(com.albevo.wave_iptv.R.drawable.ic_profile_placeholder)
                    .circleCrop()
                    .into(arrowIcon)
            } else {
                arrowIcon?.setImageResource(com.albevo.wave_iptv.R.drawable.ic_profile_placeholder)
            }
        }
        // Reached only for a null user, because both branches above return.
        fragment.titleView?.text = fragment.getString(com.albevo.wave_iptv.R.string.text_profil)
        fragment.titleView?.visibility = if (fragment.drawerWidthSet) View.VISIBLE else View.GONE
        return fragment.arrowIcon?.setImageResource(com.albevo.wave_iptv.R.drawable.ic_profile_placeholder)
    }
}
