/*
 * Holds one untyped target and routes calls to it, each method casting that target to the type it
 * needs, so an instance is only usable with methods that match its target. The methods cover
 * several separate jobs: switching settings-drawer pages, closing a drawer view, choosing between
 * two maps, starting a name-rules apply, and writing big-endian ints and raw bytes to a byte
 * stream. The constructors and the companion factory only decide what the target starts as. There
 * is no shared state beyond the target itself, and a wrong target type fails with a
 * ClassCastException on the first cast.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.namerules.ApplyNameRulesJob
import app.util.AppUtils
import app.util.StateListener
import com.google.android.material.navigation.NavigationView
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.ConnectionTestFragment
import com.albevo.wave_iptv.GroupManagementFragment
import com.albevo.wave_iptv.GroupVisibilityFragment
import com.albevo.wave_iptv.InfoHelpFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.fragments.PrivacyFragment
import com.albevo.wave_iptv.fragments.TermsFragment
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * target is a var, so it can be replaced after construction; each method reads it fresh and casts
 * it.
 */
class WrapperHolder(var target: Any?) : StateListener {

    /**
     * Starts with a fresh ByteArrayOutputStream, so writeInt and writeBytes work without further
     * setup.
     */
    constructor() : this(ByteArrayOutputStream())

    /** The settings drawer's navigation: target is the [SettingsActivity] whose drawer item was picked. */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        // This placeholder is always overwritten at least once, with the generic settings title,
        // before any branch picks a page title.
        var toolbarTitleText = ""
        val activity = target as SettingsActivity
        // While an operation is blocking back navigation, the selection is reverted to the item
        // that was checked, the drawer is closed and a toast explains why. Returning false leaves
        // the clicked item unchecked, and no fragment swap happens.
        if (activity.backBlocked) {
            // A result of -1 is treated as no checked item, so no re-check or highlight happens
            // then.
            val checkedId = activity.resolveCheckedNavId()
            if (checkedId != -1) {
                activity.setNavCheckedItem(checkedId)
                activity.highlightNavItem(checkedId)
            }
            activity.drawerLayout?.closeDrawers()
            AppUtils.makeCustomToast(activity, activity.getString(R.string.content_management_operation_in_progress), 0).show()
            return false
        }

        val container = R.id.settings_container
        toolbarTitleText = activity.getString(R.string.text_parametres)

        var theFragment: Fragment? = null
        val itemId = item.itemId
        // Read before any swap, so navigateTo and the subscription branch see the selection as it
        // was before this click.
        val currentSelectedItem = activity.navView.checkedItem
        // Garantir la persistance du fragment par tag avant remplacement
        when (itemId) {
            R.id.nav_playlist_general -> {
                // The tag lookup result replaces the cached field, and a new fragment is built
                // only when both are null, so one instance is reused across selections of this
                // item.
                activity.generalFragment = activity.findFragmentByTag(activity.generalFragment, "general", PlaylistGeneralFragment::class.java) as PlaylistGeneralFragment?
                if (activity.generalFragment == null) activity.generalFragment = PlaylistGeneralFragment()
                theFragment = activity.generalFragment
                activity.currentFragmentTag = "general"
                toolbarTitleText = activity.getString(R.string.text_playlist_informations)
            }
            R.id.nav_preferences -> {
                theFragment = PreferencesFragment()
                activity.currentFragmentTag = "preferences"
                toolbarTitleText = activity.getString(R.string.menu_preferences)
            }
            R.id.nav_my_wave_settings -> {
                // When navigateTo returns true, the click counts as handled: no fragment is built,
                // the drawer stays as it is and true is returned.
                if (activity.navigateTo(currentSelectedItem, activity.getString(R.string.prefs_my_wave_settings_title))) return true
                theFragment = ZalriRixSettingsFragment()
                activity.currentFragmentTag = "my_wave_settings"
                toolbarTitleText = activity.getString(R.string.prefs_my_wave_settings_title)
            }
            R.id.nav_subscription -> {
                // L'abonnement est géré par une Activity dédiée
                val intent = Intent(activity, SubscriptionActivity::class.java)
                // Résoudre l'ID de l'item actuellement coché
                var id = activity.resolveCheckedNavId()
                // Fallback chain: checked item, then the clicked-from item, then the remembered
                // id, then the first checkable one, each -1 meaning not found. For example, with
                // nothing checked, no current item and lastNavItemId 5, id becomes 5.
                if (id == -1 && currentSelectedItem != null) id = currentSelectedItem.itemId
                if (id == -1) id = activity.lastNavItemId
                if (id == -1) id = activity.findFirstCheckableId()
                // Remembered so the selection can be put back when the user returns from the
                // subscription screen.
                if (id != -1) activity.lastNavItemId = id
                // Flagged before startActivity, so the activity knows the coming pause is part of
                // a transition.
                activity.isTransitioning = true
                activity.startActivity(intent)
                activity.drawerLayout?.closeDrawers()
                // false keeps the subscription item from becoming checked, since no settings page
                // replaced the current one.
                return false
            }
            R.id.nav_cloud_sync -> {
                if (activity.navigateTo(currentSelectedItem, activity.getString(R.string.menu_cloud_sync))) return true
                theFragment = CloudSyncFragment()
                activity.currentFragmentTag = "cloud_sync"
                toolbarTitleText = activity.getString(R.string.menu_cloud_sync)
            }
            R.id.nav_playlist_settings -> {
                activity.settingsFragment = activity.findFragmentByTag(activity.settingsFragment, "settings", PlaylistSettingsFragment::class.java) as PlaylistSettingsFragment?
                if (activity.settingsFragment == null) activity.settingsFragment = PlaylistSettingsFragment()
                theFragment = activity.settingsFragment
                activity.currentFragmentTag = "settings"
                toolbarTitleText = activity.getString(R.string.text_playlist_configuration)
            }
            R.id.nav_remote_mapping -> {
                activity.remoteMappingFragment = activity.findFragmentByTag(activity.remoteMappingFragment, "remote_mapping", RemoteControlMappingFragment::class.java) as RemoteControlMappingFragment?
                if (activity.remoteMappingFragment == null) activity.remoteMappingFragment = RemoteControlMappingFragment()
                theFragment = activity.remoteMappingFragment
                activity.currentFragmentTag = "remote_mapping"
                toolbarTitleText = activity.getString(R.string.menu_remote_mapping)
            }
            R.id.nav_group_management -> {
                theFragment = GroupManagementFragment()
                activity.currentFragmentTag = "group_management"
                toolbarTitleText = activity.getString(R.string.menu_gestion_des_groupes)
            }
            R.id.nav_group_visibility -> {
                theFragment = GroupVisibilityFragment()
                activity.currentFragmentTag = "group_visibility"
                toolbarTitleText = activity.getString(R.string.menu_visibilit_des_groupes)
            }
            R.id.nav_channel_visibility_management -> {
                theFragment = ChannelVisibilityManagementFragment()
                activity.currentFragmentTag = "channel_visibility_management"
                toolbarTitleText = activity.getString(R.string.menu_gestion_des_chaines)
            }
            R.id.nav_connection_test -> {
                theFragment = ConnectionTestFragment()
                activity.currentFragmentTag = "connection_test"
                toolbarTitleText = activity.getString(R.string.menu_test_de_connexion)
            }
            R.id.nav_terms -> {
                theFragment = TermsFragment()
                activity.currentFragmentTag = "terms"
                toolbarTitleText = activity.getString(R.string.menu_conditions_dutilisation)
            }
            R.id.nav_privacy -> {
                theFragment = PrivacyFragment()
                activity.currentFragmentTag = "privacy"
                toolbarTitleText = activity.getString(R.string.menu_politique_de_confidentialit)
            }
            R.id.nav_app_version -> {
                activity.appVersionFragment = activity.findFragmentByTag(activity.appVersionFragment, "app_version", AppVersionFragment::class.java) as AppVersionFragment?
                if (activity.appVersionFragment == null) activity.appVersionFragment = AppVersionFragment()
                theFragment = activity.appVersionFragment
                activity.currentFragmentTag = "app_version"
                toolbarTitleText = activity.getString(R.string.menu_app_version)
            }
            R.id.nav_version -> {
                theFragment = InfoHelpFragment()
                activity.currentFragmentTag = "info_help"
                toolbarTitleText = activity.getString(R.string.menu_info_aide)
            }
        }

        // Item ids not matched above leave theFragment null, so only the drawer closes and true is
        // still returned.
        if (theFragment != null) {
            val transaction = activity.supportFragmentManager.beginTransaction()
            // The fragment is added under currentFragmentTag, the same tag the findFragmentByTag
            // calls above look up later.
            transaction.replace(container, theFragment!!, activity.currentFragmentTag)
            transaction.commit()
            activity.toolbarTitle.setText(toolbarTitleText)
            val tag = activity.currentFragmentTag
            // Any exception from theming or insets is swallowed, so the menu check and highlight
            // below still run after the swap.
            try {
                activity.applySettingsThemeColors()
                activity.applyEdgeToEdgeInsets()
                Log.d("FadeMove", "Fragment actif changé pour : $tag")
            } catch (_: Exception) {}

            // Restaurer la sélection du menu
            activity.setNavCheckedItem(itemId)
            // Marquer une mise à jour récente de la navigation
            activity.isNavPending = true
            activity.highlightNavItem(itemId)
        }
        // Reached for every handled click, whether a fragment was swapped or not.
        activity.drawerLayout?.closeDrawers()
        return true
    }

    /**
     * Closes a drawer view with animation. Views without DrawerLayout gravity, such as the content
     * view, and views whose lock mode is 2 (DrawerLayout's locked-open mode) are left alone and
     * give false.
     */
    fun perform(view: View): Boolean {
        val layout = target as DrawerLayout
        val gravity = (view.layoutParams as? DrawerLayout.LayoutParams)?.gravity ?: android.view.Gravity.NO_GRAVITY
        if (gravity != android.view.Gravity.NO_GRAVITY && layout.getDrawerLockMode(view) != 2) {
            layout.closeDrawer(view, true)
            return true
        }
        return false
    }

    fun selectResult(input: Any?): Any? {
        val result: Any?
        val response = input as Array<Any?>
        // For example, an array of three maps throws here before any cast; wrong element types
        // fail with a ClassCastException on the next two lines.
        if (response.size != 2) throw IllegalArgumentException("Array of size 2 expected but got " + response.size)
        val map = response[0] as ConcurrentHashMap<*, *>
        val map2 = response[1] as ConcurrentHashMap<*, *>
        // When the target's a equals 7, the maps are ignored and true is returned; any other value
        // returns both maps as an android.util.Pair, first then second.
        when ((target as com.google.firebase.firestore.remote.g_2).a) {
            7 -> result = true
            else -> result = Pair.create(map, map2)
        }
        return result
    }

    /**
     * Intentionally empty: pausing needs no work for this listener.
     */
    override fun pause() {
    }

    override fun resume() {
        // The state is read once and the same snapshot is handed to the job, so the job runs
        // against the state that was checked.
        val viewModel = (target as NameRulesManagementActivity).viewModel
        val currentState = viewModel.currentState()
        // Applying starts only when no apply is running. isApplying is published
        // before the job launches, so observers see the busy state before any work runs.
        if (!currentState.isApplying) {
            viewModel.stateLiveData.setValue(currentState.copy(isApplying = true))
            viewModel.viewModelScope.launch { ApplyNameRulesJob(viewModel, currentState).run() }
        }
    }

    /**
     * Writes v as four bytes, most significant first. For example 0x01020304 gives 01 02 03 04,
     * and -1 gives FF FF FF FF, since write keeps only the low 8 bits of each value.
     */
    fun writeInt(v: Int) {
        // A null target fails here with a NullPointerException, before any byte is written.
        val baos = (target as ByteArrayOutputStream?)!!
        baos.write(v.ushr(24).toByte().toInt())
        baos.write(v.ushr(16).toByte().toInt())
        baos.write(v.ushr(8).toByte().toInt())
        baos.write((v.toByte().toInt()))
    }

    fun writeBytes(bytes: ByteArray?) {
        // The cast sits inside the try, so a wrong target type is wrapped too. A null array fails
        // inside write and also surfaces as a RuntimeException carrying the original message and
        // cause.
        try {
            (target as ByteArrayOutputStream).write(bytes)
        } catch (e: Exception) {
            throw RuntimeException(e.message, e)
        }
    }

    /**
     * i is not used; the target starts null, so it must be assigned before any method that casts
     * it is called.
     */
    constructor(i: Int) : this(null as Any?)

    companion object {
        // Wraps a non-hierarchical CollectionInfo built from the given row count, column count and
        // selection mode.
        fun obtainCollectionInfo(rowCount: Int, columnCount: Int, selectionMode: Int): WrapperHolder {
            return WrapperHolder(
                AccessibilityNodeInfo.CollectionInfo.obtain(
                    rowCount,
                    columnCount,
                    false,
                    selectionMode
                )
            )
        }
    }
}
