package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Listener d'ouverture/fermeture du drawer EPG.
 */
class DrawerFocusListener(
    private val views: List<View>,
    private val fragment: EpgFragment,
) : androidx.drawerlayout.widget.DrawerLayout.DrawerListener {
    // Drawer ouvert : le focus à droite va vers la liste des groupes
    override fun onDrawerOpened(drawerView: View) {
        // While the drawer is open, moving right from each of these views goes to the group list.
        for (view in views) {
            view.nextFocusRightId = R.id.recyclerViewChannelGroups
        }
    }

    // Drawer fermé
    override fun onDrawerClosed(drawerView: View) {
        // When the drawer closes, the fragment recomputes the right-focus targets and replaces the
        // override set on opening.
        fragment.updateNextFocusRight()
    }

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
}
