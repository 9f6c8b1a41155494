/*
 * One View.OnClickListener serves several guide buttons, and variant picks the action. 0 toggles
 * between EPG and GRID mode with a 150 ms fade, 1 runs a fragment action through
 * ensureProfileUnlocked, and 2 shows a favorites paywall dialog. 3 starts channel loading for
 * playback, 4 and 5 dismiss a dialog (5 then calls logoutAndExit), and any other value opens
 * profile selection. The listener keeps no state of its own; it reads and writes fields of the
 * owning EpgFragment.
 */
package app.epg

import android.content.Intent
import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.R
import app.util.AppUtils
import favorites.FavoriteCallback

/**
 * Click handlers for the buttons of the program guide screen.
 */
class EpgClickListener2(
    private val owner: EpgFragment,
    private val variant: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (variant) {
            0 -> {
                // isLoading stops a second toggle while one is running; this method sets it but
                // never clears it.
                if (owner.isLoading) return

                // While a tooltip controller is active, the click only scrolls to the program, and
                // the mode and isLoading are left unchanged.
                if (owner.activeTooltipController != null) {
                    owner.scrollToProgram()
                    return
                }

                owner.isLoading = true

                // Either view may be null if the fragment has no view; both are handed to
                // ViewSwitchRunnable, which runs when the fade ends.
                val rootView = owner.view
                val timeRow = rootView?.findViewById<View>(R.id.programguide_time_row)
                val indicator = owner.view?.findViewById<View>(R.id.programguide_current_time_indicator)
                // The when both picks the next mode and starts the fade-out of the recycler now
                // shown; its end action (ViewSwitchRunnable 0 or 1) runs later, after viewMode is
                // already switched below.
                val nextMode = when (owner.viewMode) {
                    ViewMode.EPG -> {
                        // Leaving EPG restores the last group loader and stores the selected part
                        // of day as the scroll offset.
                        owner.groupLoader = owner.lastGroupLoader
                        owner.scrollOffset = owner.getSelectedPartOfDay()

                        // A layout request is made only when the adapter is a
                        // ProgramGuideAdapter3.
                        val adapter = owner.programRecycler.adapter
                        if (adapter is ProgramGuideAdapter3) {
                            val layoutManager = owner.programRecycler.layoutManager
                            layoutManager?.requestLayout()
                        }

                        owner.programRecycler.animate()
                            .alpha(0f)
                            .setDuration(150)
                            .withEndAction(ViewSwitchRunnable(owner, timeRow, indicator, 0))
                            .start()

                        ViewMode.GRID
                    }
                    ViewMode.GRID -> {
                        // If channelRecycler is null, no fade runs and no ViewSwitchRunnable is
                        // posted, but the mode still flips to EPG.
                        owner.channelRecycler?.animate()
                            ?.alpha(0f)
                            ?.setDuration(150)
                            ?.withEndAction(ViewSwitchRunnable(owner, timeRow, indicator, 1))
                            ?.start()
                        ViewMode.EPG
                    }
                }

                // The mode changes immediately rather than at the end of the fade, so
                // applyViewMode already sees the new mode.
                owner.viewMode = nextMode
                owner.applyViewMode()
            }
            1 -> {
                // EpgFragmentAction with code 11 is deferred into the callback passed to
                // ensureProfileUnlocked.
                owner.ensureProfileUnlocked { EpgFragmentAction(owner, 11).invoke() }
            }
            2 -> {
                AppUtils.showPaywallDialog(
                    owner.requireActivity(),
                    owner.getString(R.string.favoris),
                    FavoriteCallback(owner, 15)
                )
            }
            3 -> {
                // channelAdapter takes precedence over currentChannel as the program to load.
                val program = owner.channelAdapter ?: owner.currentChannel
                // Loading needs a program, hasRecordingSource true and a non-null
                // currentChannelId2; if any check fails, control falls through to the warning log
                // with all three values.
                if (program != null && owner.hasRecordingSource) {
                    val url = owner.currentChannelId2
                    if (url != null) {
                        EpgFragment.loadChannelsAsync(owner, program, url)
                        return
                    }
                }
                Log.w(
                    "com.albevo.wave_iptv.EpgFragment",
                    "Clic sur plein écran ignoré. Conditions non remplies: program=$program, isPreviewPlaying=${owner.hasRecordingSource}, currentPlayingUrl=${owner.currentChannelId2}"
                )
            }
            4 -> {
                owner.dismissDialog()
            }
            5 -> {
                // The dialog is dismissed before logoutAndExit is called.
                owner.dismissDialog()
                owner.logoutAndExit()
            }
            else -> {
                owner.prepareProfileSwitch()
                val intent = Intent(owner.activity, ProfileSelectionActivity::class.java)
                // With no anchor view, NO_ID is stored as the pending group id and pageSize keeps
                // its value; otherwise pageSize also takes the anchor's id.
                val anchorId = owner.anchorView?.id ?: View.NO_ID
                owner.setPendingGroupId(anchorId)
                if (anchorId != View.NO_ID) {
                    owner.pageSize = anchorId
                }
                // The activity is started only after the pending id has been stored.
                owner.startActivity(intent)
            }
        }
    }
}
