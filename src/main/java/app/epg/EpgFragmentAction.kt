/*
 * Wraps a numbered EpgFragment action in a no-argument function, so callers such as
 * expandStaticMenu can run it later. Codes 1, 8 and 10 expand the static menu and pass a follow-up
 * action (0, 7 or 9). Each follow-up only requests channel focus, so focus lands on the channel
 * list after expansion. Codes 12 and 13 return the activity's view-model store and creation
 * extras, and every other unlisted code returns its default view-model factory. Codes 0 to 11
 * return Unit.
 */
package app.epg

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Deferred [EpgFragment] UI action chosen by [action]. */
class EpgFragmentAction(
    private val fragment: EpgFragment,
    private val action: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (action) {
            0 -> {
                fragment.requestChannelsFocus()
                Unit
            }
            1 -> {
                // When isAnimatingOrPending reports true, the request is dropped, not queued.
                if (!EpgFragment.isAnimatingOrPending(fragment)) {
                    val expandAction = EpgFragmentAction(fragment, 0)
                    fragment.expandStaticMenu(expandAction)
                }
                Unit
            }
            2 -> {
                fragment.requestChannelsFocus()
                Unit
            }
            3 -> {
                fragment.applyFavoriteMenuUiState()
                Unit
            }
            4 -> {
                fragment.showToastRes(R.string.toast_group_locked_press_ok, fragment.requireContext(), Toast.LENGTH_SHORT)
                Unit
            }
            5 -> {
                // Focus and hardware layers are applied only when no animation is running or
                // pending.
                if (!EpgFragment.isAnimatingOrPending(fragment)) {
                    fragment.requestChannelsFocus()
                    fragment.enableHardwareLayers()
                }
                Unit
            }
            6 -> {
                val channelsView = fragment.channelsView
                // When channelsView is null, the clickable channels menu view is used instead. If
                // that is also missing, nothing gets focus.
                val target = channelsView ?: fragment.view?.findViewById<View>(R.id.menuChainesClickable)
                target?.requestFocus()
                Unit
            }
            7 -> {
                fragment.requestChannelsFocus()
                Unit
            }
            8 -> {
                if (!EpgFragment.isAnimatingOrPending(fragment)) {
                    val expandAction = EpgFragmentAction(fragment, 7)
                    fragment.expandStaticMenu(expandAction)
                }
                Unit
            }
            9 -> {
                fragment.requestChannelsFocus()
                Unit
            }
            10 -> {
                if (!EpgFragment.isAnimatingOrPending(fragment)) {
                    val expandAction = EpgFragmentAction(fragment, 9)
                    fragment.expandStaticMenu(expandAction)
                }
                Unit
            }
            11 -> {
                val uId = fragment.sessionManager.getActiveUserId()
                // An id of -1 means there is no active user, so a session error toast is shown
                // instead of loading groups.
                if (uId == -1L) {
                    fragment.showToast(R.string.toast_erreur_de_session_utilisateur, Toast.LENGTH_SHORT)
                } else {
                    // Loading runs on IO inside the view lifecycle scope, so it is cancelled when
                    // the fragment's view is destroyed.
                    fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        fragment.loadVisibleGroups(uId)
                    }
                }
                Unit
            }
            12 -> {
                fragment.requireActivity().viewModelStore
            }
            13 -> {
                fragment.requireActivity().defaultViewModelCreationExtras
            }
            else -> {
                fragment.requireActivity().defaultViewModelProviderFactory
            }
        }
    }
}
