package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.AspectRatioFrameLayout
import app.content.CustomGroupSummary
import app.customgroups.DeleteGroupAction
import app.namerules.StateUpdateLambda
import app.session.SessionManager
import app.util.AppUtils
import app.util.BackupEntry
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import kotlinx.coroutines.launch

/**
 * Dialog button and list-item clicks of many screens; [kind] selects what a click does with the
 * two captured values [first] and [second].
 */
class DialogClickHandler(private val first: Any?, private val second: Any?, private val kind: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // Cancel of a text-input dialog: the keyboard is hidden before the dialog closes.
            2, 8 -> {
                hideKeyboard(second as View?)
                dialog.dismiss()
            }
            4 -> {
                val input = first as View?
                if (input != null) (second as InputMethodManager?)?.hideSoftInputFromWindow(input.windowToken, 0)
                dialog.dismiss()
            }
            // Playlist picked in the guide or in the films home: it becomes the active playlist,
            // which the screens observe and reload from.
            3, 10 -> {
                val playlists = (if (kind == 3) first else second) as List<*>
                val fragment = (if (kind == 3) second else first) as Fragment
                val playlist = playlists.getOrNull(which) as PlaylistEntity? ?: return
                dialog.dismiss()
                if (!fragment.isAdded) return
                val sessionManager = SessionManager.getInstance(fragment.requireContext())
                if (sessionManager.getActivePlaylistId() != playlist.playlistId) {
                    sessionManager.setActivePlaylistId(playlist.playlistId)
                }
            }
            // "Keep" on a reminder conflict: the existing reminder stays, the new one is dropped.
            6 -> dialog.dismiss()
            // The URL looks like an Xtream server: it is handed to the id/password page.
            9 -> {
                val activity = first as M3ULoadingActivity
                val url = second as String
                dialog.dismiss()
                activity.viewPager.setCurrentItem(1, true)
                val idFragment = activity.idFragment ?: return
                idFragment.urlEditText?.setText(url)
                idFragment.requestUrlFocus()
            }
            11 -> {
                when (val action = second) {
                    is Runnable -> action.run()
                    is Function0<*> -> action.invoke()
                }
                dialog.dismiss()
            }
            // A local backup picked from the list is restored like a picked document.
            12 -> {
                val entry = (second as List<*>).getOrNull(which) as BackupEntry? ?: return
                dialog.dismiss()
                (first as PreferencesFragment).handleRestoreUri(entry.uri ?: Uri.fromFile(entry.file))
            }
            // A user-agent preset fills the field; the cursor goes to its end.
            13 -> {
                val agents = second as Array<*>
                val agent = agents.getOrNull(which) as String? ?: return
                val input = first as EditText
                input.setText(agent)
                input.setSelection(agent.length)
                dialog.dismiss()
            }
            14 -> {
                val fragment = first as PreferencesFragment
                val fontIds = second as IntArray
                if (which !in fontIds.indices) return
                dialog.dismiss()
                if (!fragment.isAdded) return
                AppUtils.prefs(fragment.requireContext()).edit()
                    .putString("ui_text_font", AppUtils.fontKey(fontIds[which])).apply()
                fragment.updateTextFontLabel()
            }
            // Playlist picked after choosing a profile: set through the view model like a
            // profile's playlist row.
            15 -> {
                val activity = first as ProfileSelectionActivity
                val playlist = (second as List<*>).getOrNull(which) as PlaylistEntity? ?: return
                val viewModel = activity.viewModel
                viewModel.executor.execute(ActionRunnable(viewModel, playlist, 17))
                activity.setResult(-1)
                dialog.dismiss()
            }
            // Display format: the item order is fit, smart zoom, fill, fixed width, fixed height.
            16 -> {
                val activity = first as VideoPlayerActivity
                val modes = intArrayOf(
                    AspectRatioFrameLayout.RESIZE_MODE_FIT,
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                    AspectRatioFrameLayout.RESIZE_MODE_FILL,
                    AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
                    AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                )
                if (which !in modes.indices) return
                activity.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).edit()
                    .putInt("global_resize_mode", modes[which]).apply()
                activity.playerView?.resizeMode = modes[which]
                val labels = second as Array<*>
                AppUtils.makeToast(activity, labels[which].toString(), android.widget.Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
            17 -> {
                val activity = first as CustomGroupManagementActivity
                val summary = second as CustomGroupSummary
                activity.lifecycleScope.launch { DeleteGroupAction(activity, summary).run() }
            }
            // Group filter: index 0 clears it, the others filter the grid by that group.
            18 -> {
                val ids = first as List<*>
                val activity = second as CustomGroupManagementActivity
                if (which !in ids.indices) return
                val groupId = ids[which] as Long?
                activity.groupFilterId = groupId
                activity.groupFilterType = if (groupId == null) null else activity.currentType
                activity.groupFilterValue = null
                dialog.dismiss()
                activity.updateFilterButtons()
                activity.updateSearchQuery(activity.searchView.query?.toString().orEmpty(), true)
            }
            // Onboarding: a backup found on the device is restored.
            20 -> {
                val entry = (second as List<*>).getOrNull(which) as BackupEntry? ?: return
                dialog.dismiss()
                (first as AppIntroActivity).handleRestoreResult(entry.uri ?: Uri.fromFile(entry.file))
            }
            // Name rule options, in the order ignore case, trim spaces, block empty results.
            21 -> {
                val fragment = first as NameRulesEditorFragment
                val checked = second as BooleanArray
                fragment.viewModel.updateSelected(null, StateUpdateLambda(checked[0], checked[1], checked[2]))
                dialog.dismiss()
            }
            22 -> {
                val types = second as List<*>
                val type = types.getOrNull(which) ?: return
                @Suppress("UNCHECKED_CAST")
                (first as (Any?) -> Unit).invoke(type)
                dialog.dismiss()
            }
            else -> dialog.dismiss()
        }
    }

    private fun hideKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
