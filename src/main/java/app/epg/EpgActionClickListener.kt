/*
 * Handles taps for several screens by choosing one of eleven branches from actionId and casting
 * the four untyped slots (receiver, second, third, fourth) to whatever that branch needs. The
 * branches drive the EPG side menu, the playlist settings screen (time picker, multi-playlist
 * auto-update save, accordion sections, update interval), the player's subtitle offset and HDR
 * mode dialogs, theme renaming, a preference flag and launching an external video player. The
 * slots are fixed at construction and never change, so whoever builds the listener must pass
 * objects matching that actionId. A wrong type fails only when the click happens, as a
 * ClassCastException. Each branch finishes its work and returns. Most dialog-backed branches close
 * their dialog only on success.
 */
package app.epg

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.audio.i_2
import app.callback.MenuActionCallback
import app.dao.AnimationEndHandler
import app.dialog.AlertBuilder
import app.dialog.AppDialog
import app.session.ContentRepository
import app.session.SessionManager
import app.theme.ThemeSettings
import app.util.AppPreferences
import app.util.AppUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.theme.ThemeStudioViewModel
import obrafen.ui.DialogStyler
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the branch selector and four payload slots. The meaning of each slot differs per actionId.
 * For example, branch 0 reads receiver as an EpgFragment, while the final branch reads receiver as
 * a Uri and second as a FragmentActivity.
 */
class EpgActionClickListener(
    val actionId: Int,
    val receiver: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : View.OnClickListener {
    /**
     * Builds the side-menu handler (actionId 0). The parameters come in a different order from the
     * slots: second is the menu entry whose id picks the action, fourth holds the labels faded out
     * during expansion, and third is the panel whose width is animated.
     */
    constructor(receiver: EpgFragment, second: View, fourth: List<TextView>, third: View) : this(0, receiver, second, third, fourth)
    /**
     * Builds the accordion toggle (actionId 3). third is the content section to toggle, fourth is
     * its arrow, and second is an optional view to focus when no better focus target is found.
     */
    constructor(receiver: PlaylistSettingsFragment, third: ViewGroup, fourth: ImageView, second: View?) : this(3, receiver, second, third, fourth)

    /**
     * The clicked view parameter is never read. Every branch works only from the stored slots, so
     * one instance always acts on the same targets, whichever view it is attached to.
     */
    override fun onClick(view: View) {
        // Fallback text when an edit field returns null, used by branches 4 and 7. An empty string
        // fails the numeric parse in branch 4 and the blank-name check in branch 7.
        val empty = ""
        when (actionId) {
            0 -> {
                val epgFragment = receiver as EpgFragment
                val menuItems = fourth as List<TextView>
                // A fragment that is no longer attached has no context, and then the whole menu
                // branch is skipped without effect.
                val requireContext = epgFragment.context
                if (requireContext != null) {
                    val appContext = requireContext.applicationContext
                    // Every entry except the paywall entry first calls restoreGridState(false)
                    // when deferDataUpdate is set, before the entry's own action runs.
                    if (epgFragment.deferDataUpdate && (second as View).id != R.id.menuZalriRixClickable) {
                        epgFragment.restoreGridState(false)
                    }
                    if ((second as View).id == R.id.menuFilmsClickable) {
                        epgFragment.prepareForNavigation()
                        // The clicked entry's id is recorded as the pending group before
                        // navigating. The films, series, search and paywall entries all do this.
                        epgFragment.setPendingGroupId(second.id)
                        val sessionManager =
                            SessionManager.getInstance(appContext)
                        val userId =
                            sessionManager.activeUserId
                        val playlistId =
                            sessionManager.activePlaylistId
                        // -1 is treated as no active user or playlist. Both ids must be set for
                        // the group lookup, otherwise the activity opens directly.
                        if (userId != -1L && playlistId != -1L) {

                            // Lancer dans une coroutine
                            val coroutineScope =
                                epgFragment.viewLifecycleOwner.lifecycleScope
                            // The lookup runs on the IO dispatcher inside the view's
                            // lifecycleScope, so it is cancelled if the fragment's view is
                            // destroyed first.
                            coroutineScope.launch(Dispatchers.IO) { VisibleGroupLookup(epgFragment, userId, playlistId).resolve() }
                        } else {
                            // Sinon (pas de profil/playlist), lancer simplement l'activité.
                            val intent = Intent(
                                requireContext,
                                FilmsActivity::class.java
                            )
                            // Fallback opens FilmsActivity with no extras, its default content
                            // type.
                            epgFragment.startActivity(intent)
                        }
                    } else if ((second as View).id == R.id.menuSeriesClickable) {
                        epgFragment.prepareForNavigation()
                        epgFragment.setPendingGroupId(second.id)
                        val sessionManager =
                            SessionManager.getInstance(appContext)
                        val userId =
                            sessionManager.activeUserId
                        val playlistId =
                            sessionManager.activePlaylistId
                        if (userId != -1L && playlistId != -1L) {

                            // Lancer dans une coroutine
                            val coroutineScope =
                                epgFragment.viewLifecycleOwner.lifecycleScope
                            // Same flow as the films entry, but a different finder resolves the
                            // series group.
                            coroutineScope.launch(Dispatchers.IO) { FirstVisibleSerieGroupFinder(epgFragment, userId, playlistId).run() }
                        } else {
                            // Sinon (pas de profil/playlist), lancer simplement l'activité.
                            val intent = Intent(
                                requireContext,
                                FilmsActivity::class.java
                            )
                            // The series fallback reuses FilmsActivity. The "initialContentType"
                            // extra set to "series" is the only thing that distinguishes it from
                            // the films fallback.
                            intent.putExtra("initialContentType", "series")
                            epgFragment.startActivity(intent)
                        }
                    } else if ((second as View).id == R.id.menuZalriRixClickable) {
                        // The paywall entry records the pending group but skips
                        // prepareForNavigation, and it is the one entry exempt from the
                        // restoreGridState step above.
                        epgFragment.setPendingGroupId(second.id)
                        val title = epgFragment.getString(R.string.ui_my_wave_tv)

                        // The paywall dialog gets a MenuActionCallback bound to this fragment,
                        // built with the number 13.
                        AppUtils.showPaywallDialog(epgFragment.requireActivity(), title, MenuActionCallback(epgFragment, 13))
                    } else if ((second as View).id == R.id.menuChainesClickable) {
                        // PRIORITY 1: Menu already visible, collapse it
                        if (epgFragment.isMenuVisible) {
                            // The checks are ordered: a visible menu is collapsed, an open drawer
                            // only gets enableHardwareLayers, and only when neither holds does the
                            // menu expand.
                            epgFragment.collapseStaticMenu(true)
                        } // PRIORITY 2: Drawer already open
                        else if (epgFragment.requireDrawerLayout().isOpen()) {
                            epgFragment.enableHardwareLayers()
                        } else {
                            // Both flags are set before any animation or showIntegratedMenu call,
                            // so both paths start with the menu marked as expanding.
                            epgFragment.animationPending = true
                            epgFragment.expandingMenu = true
                            // drawerWidthSet selects the animated expansion. It is cleared at
                            // once, so a later click with it still false takes the
                            // showIntegratedMenu path instead.
                            if (epgFragment.drawerWidthSet) {
                                val currentAnimator = epgFragment.menuAnimator
                                // A running menu animator is cancelled first, so the new set does
                                // not animate the same views at the same time.
                                currentAnimator?.cancel()
                                epgFragment.drawerWidthSet = false
                                val expandEnd =
                                    AnimatorSet()
                                val expandAnimators =
                                    ArrayList<Animator>()
                                // Each label fades from its current alpha to 0 over 80 ms. A label
                                // already at 0.5 fades from 0.5.
                                for (textView in menuItems) {
                                    val textAlpha = ObjectAnimator.ofFloat(
                                        textView,
                                        "alpha",
                                        textView.alpha,
                                        0f
                                    )
                                    textAlpha.duration = 80
                                    textAlpha.interpolator =
                                        LinearInterpolator()
                                    textAlpha.addListener(
                                        FadeOutListener(
                                            textView,
                                            1
                                        )
                                    )
                                    expandAnimators.add(textAlpha)
                                }
                                // Width animation using ValueAnimator
                                val menuPanel = third as View
                                // The panel width animates from its current width to
                                // epgFragment.channelCount over 150 ms after a 30 ms delay. With
                                // the fades, labels are gone by 80 ms while the width and slide
                                // run from 30 ms to 180 ms.
                                val widthAnimator = ValueAnimator.ofInt(
                                    menuPanel.width,
                                    epgFragment.channelCount
                                )
                                widthAnimator.duration = 150
                                widthAnimator.startDelay = 30
                                widthAnimator.interpolator =
                                    AccelerateInterpolator(1.5f)
                                // The IntRef is shared with the update listener and seeded with
                                // the starting width, so the listener begins from the panel's real
                                // size.
                                val currentWidth =
                                    Ref.IntRef()
                                currentWidth.element = menuPanel.width
                                widthAnimator.addUpdateListener(
                                    WidthAnimationListener2(
                                        currentWidth,
                                        menuPanel,
                                        0
                                    )
                                )
                                // The drawer slides from its current translationX back to 0, using
                                // the same 150 ms duration, 30 ms delay and interpolator as the
                                // width so the two stay in step.
                                val slideAnimator = ObjectAnimator.ofFloat(
                                    epgFragment.requireDrawerLayout(),
                                    "translationX",
                                    epgFragment.requireDrawerLayout().translationX,
                                    0f
                                )
                                slideAnimator.setDuration(150)
                                slideAnimator.setStartDelay(30)
                                slideAnimator.setInterpolator(AccelerateInterpolator(1.5f))
                                // Both end listeners are registered on the set as a whole, not on
                                // single animators, so they fire once for the combined expansion.
                                expandEnd.addListener(
                                    AnimatorFragmentListener(
                                        epgFragment,
                                        1
                                    )
                                )
                                expandEnd.addListener(
                                    AnimationEndHandler(
                                        epgFragment,
                                        8
                                    )
                                )
                                // All fades, the width change and the slide start together. The
                                // differences in timing come only from their start delays and
                                // durations.
                                expandEnd.playTogether(
                                    *(expandAnimators + listOf<Animator>(widthAnimator, slideAnimator)).toTypedArray())
                                // The set is stored on the fragment so a later click can cancel it
                                // before starting another.
                                epgFragment.menuAnimator = expandEnd
                                expandEnd.start()
                            } else {
                                // Without a set drawer width the menu is shown directly, and
                                // expandingMenu keeps the true value set above.
                                epgFragment.showIntegratedMenu(true)
                                // expandingMenu reste true
                            }
                        }
                    } else if ((second as View).id == R.id.menuSearchClickable) {
                        epgFragment.prepareForNavigation()
                        epgFragment.setPendingGroupId(second.id)
                        val intent4 = Intent(
                            epgFragment.requireContext(),
                            GlobalSearchActivity::class.java
                        )
                        epgFragment.startActivity(intent4)
                    } else if ((second as View).id == R.id.menuSettingsClickable) {
                        // The settings action is wrapped once so it can run right away or later,
                        // after a successful PIN check.
                        val hh = EpgMenuAction(1, second, epgFragment)
                        val profileLockManager: ContentRepository? = epgFragment.profileLockManager
                        // The action runs immediately when there is no lock repository or when the
                        // "profile_pin_lock_settings" preference is false or missing.
                        if (profileLockManager == null) {
                            hh.invoke()
                        } else if (!profileLockManager.store.getBoolean("profile_pin_lock_settings", false)) {
                            hh.invoke()
                        } else if (!epgFragment.focusWrapEnabled) {
                            // The flag is set before the background PIN check starts. A repeated
                            // click while it is true matches none of the cases and does nothing.
                            epgFragment.focusWrapEnabled = true
                            profileLockManager.runInBackground(ParentalPinDialogHandler(epgFragment, hh))
                        }
                    }
                }
                return
            }
            1 -> {
                val playlistSettingsFragment = receiver as PlaylistSettingsFragment
                val r1 = third as StateHolder
                val textView = fourth as TextView
                // The picker opens at the holder's stored hour (first) and minute (second). second
                // is the Context, and AppUtils.usesTwentyFourHourTime decides the 24-hour format.
                val timePickerDialog =
                    TimePickerDialog(
                        second as Context,
                        TimePickerListener(playlistSettingsFragment, r1, textView),
                        r1.first,
                        r1.second,
                        AppUtils.usesTwentyFourHourTime(second)
                    )
                // Styling is applied before show().
                DialogStyler.applyStyle(timePickerDialog, null)
                timePickerDialog.show()
                return
            }
            2 -> {
                val playlistSettingsFragment = receiver as PlaylistSettingsFragment
                // second maps playlist ids to their auto-update settings. Null values are allowed
                // and are skipped everywhere below.
                val hashMap = second as HashMap<Long, StateHolder?>
                var stateHolder2: StateHolder? = null
                // Finds the first enabled entry; only whether one exists matters.
                val it = hashMap.values.iterator()
                while (it.hasNext()) {
                    val stateHolder3 = it.next()
                    if (stateHolder3 != null && stateHolder3.flag) {
                        stateHolder2 = stateHolder3
                        break
                    }
                }
                // Aucune entrée active : activer la playlist courante
                if (stateHolder2 == null) {
                    // If nothing is enabled, the active playlist's entry is switched on. With {5:
                    // off, 7: off} and active playlist 7, entry 7 becomes enabled. A missing or
                    // null entry for the active id leaves the map unchanged.
                    hashMap[SessionManager.getInstance(third as Context).activePlaylistId]?.flag = true
                }
                // The fragment's cache is replaced wholesale with the edited map, so entries
                // removed from the dialog disappear from the cache too.
                val hashMap2 = playlistSettingsFragment.cachedValues as HashMap<Any?, StateHolder?>
                hashMap2.clear()
                hashMap2.putAll(hashMap)
                val context = playlistSettingsFragment.context
                if (context != null) {
                    val edit = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    for ((key, holder) in hashMap2) {
                        // Null holders are skipped, so their previously saved preference keys are
                        // left as they were.
                        val stateHolder4: StateHolder = holder ?: continue
                        val longValue = key as Long
                        // Keys are built per playlist. Id 7 writes auto_update_multi_enabled_7,
                        // auto_update_multi_hour_7 and auto_update_multi_minute_7.
                        edit.putBoolean("auto_update_multi_enabled_$longValue", stateHolder4.flag)
                        edit.putInt("auto_update_multi_hour_$longValue", stateHolder4.first)
                        edit.putInt("auto_update_multi_minute_$longValue", stateHolder4.second)
                    }
                    // The master auto_update_multi flag is true only if at least one non-null
                    // entry is enabled after the step above.
                    var z = false
                    val it2 = hashMap2.values.iterator()
                    while (true) {
                        if (!it2.hasNext()) {
                            break
                        }
                        val stateHolder5 = it2.next()
                        if (stateHolder5 != null && stateHolder5.flag) {
                            z = true
                            break
                        }
                    }
                    edit.putBoolean("auto_update_multi", z)
                    // apply() updates the in-memory preferences at once and writes to disk
                    // asynchronously, so the scheduling calls below read the new values.
                    edit.apply()
                }
                // The fragment flags are saved and the update schedule is recomputed only after
                // the preferences are written. This runs even when the fragment has no context and
                // nothing was written.
                playlistSettingsFragment.saveAutoUpdateFlags(false, true)
                UpdateService.scheduleAutoUpdate(third as Context)
                val dialog =
                    (fourth as Array<AppDialog?>)[0]
                dialog?.dismiss()
                return
            }
            3 -> {
                val fragment = receiver as PlaylistSettingsFragment
                val view2 = third as ViewGroup
                // Visibility read before any change decides the direction: a visible section
                // collapses, a hidden one expands.
                val isVisible = view2.visibility == View.VISIBLE // Check if content is currently visible
                val arrow = fourth as ImageView

                // Start the rotation animation immediately when clicked
                arrow.animate()
                    .rotation(if (isVisible) 0f else 180f) // Rotate back to 0 (collapsed) or 180 (expanded)
                    .setDuration(300)
                    .start()
                if (isVisible) {
                    // Hide the content
                    view2.visibility = View.GONE
                    // Collapsing the options section clears pendingUpdateToast.
                    if (view2 == fragment.optionsContent) {
                        fragment.pendingUpdateToast = false
                    }
                } else {
                    // Opening the update section first restores the progress display from saved
                    // state.
                    if (view2 == fragment.updateContent) {
                        if (fragment.isAdded && fragment.context != null) {
                            try {
                                // Initialize updateService before using it
                                val updateService = if (fragment.activity is SettingsActivity) {
                                    (fragment.activity as SettingsActivity).updateService
                                } else null
                                fragment.pendingUpdateToast = false
                                // Service actif
                                if (fragment.activity is SettingsActivity && updateService != null && updateService.updating) {
                                    fragment.disableUi()
                                    val statusKey = fragment.getString(R.string.btn_mise_a_jour_en_cours)
                                    val sharedPref = fragment.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                    val statusMessage = sharedPref.getString("last_update_status", statusKey)
                                    val lastProgress = sharedPref.getInt("last_update_progress", 0)
                                    fragment.updateStatusText?.text = statusMessage
                                    fragment.updateProgressBarState(lastProgress, true)
                                }
                                else {
                                    // Without an active service, isUpdateRunning() is checked
                                    // instead. If no update is running, the display is left as it
                                    // was.
                                    val isUpdateRunningInBackground = fragment.isUpdateRunning()
                                    if (isUpdateRunningInBackground) {
                                        fragment.disableUi()
                                        val lastStatus = fragment.getLastUpdateStatus(true)
                                        val sharedPref = fragment.context?.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                        val rawProgress = sharedPref?.getInt("last_update_progress", 0) ?: 0
                                        // Progress is clamped to 0..100 on this path: 130 becomes
                                        // 100 and -5 becomes 0. The service path above passes the
                                        // raw value through.
                                        val lastProgress = max(0, min(100, rawProgress)) // Sécurité 0-100
                                        fragment.updateStatusText?.text = lastStatus
                                        // An empty status hides the text view instead of showing a
                                        // blank line.
                                        fragment.updateStatusText?.visibility = if (TextUtils.isEmpty(lastStatus)) View.GONE else View.VISIBLE
                                        fragment.updateProgressBarState(lastProgress, true)
                                    }
                                }
                            } catch (_: Exception) {
                                // Ne pas lever d'exception pour ne pas bloquer l'ouverture de l'accordéon.
                            }
                        }
                    }

                    // Hide other accordions before showing the new one
                    if (fragment.connectionContent != view2 && fragment.connectionContent.visibility == View.VISIBLE) {
                        // Only one of the three sections stays open; each other open section is
                        // hidden and its arrow turned back to 0 degrees.
                        fragment.connectionContent.visibility = View.GONE
                        fragment.connectionArrow.animate()
                            .rotation(0f)
                            .setDuration(300)
                            .start()
                    }
                    if (fragment.updateContent != view2 && fragment.updateContent.visibility == View.VISIBLE) {
                        fragment.updateContent.visibility = View.GONE
                        fragment.updateArrow.animate()
                            .rotation(0f)
                            .setDuration(300)
                            .start()
                    }
                    if (fragment.optionsContent != view2 && fragment.optionsContent.visibility == View.VISIBLE) {
                        fragment.optionsContent.visibility = View.GONE
                        fragment.optionsArrow.animate()
                            .rotation(0f)
                            .setDuration(300)
                            .start()
                    }

                    // Show the clicked accordion
                    view2.visibility = View.VISIBLE

                    // Set focus
                    val viewToFocus: View = run {
                        // Focus choice for the update section: the first enabled checkbox, then
                        // the update button if it is interactable. Otherwise, and for every other
                        // section, second is used, falling back to updateHeader.
                        if (view2 == fragment.updateContent) {
                            val enabledCheckBoxes = fragment.getEnabledCheckBoxes()
                            if (enabledCheckBoxes.isNotEmpty()) {
                                return@run enabledCheckBoxes[0]
                            }
                            if (PlaylistSettingsFragment.isInteractable(fragment.updateContentButton)) {
                                return@run fragment.updateContentButton
                            }
                        }
                        (second as View?) ?: fragment.updateHeader
                    }

                    // Focus is requested through post, so it runs on a later turn of the UI
                    // message queue, after the visibility changes made in this click.
                    viewToFocus.post(UiTask(fragment, viewToFocus, 29))
                }
                return
            }
            4 -> {
                val playlistSettingsFragment = receiver as PlaylistSettingsFragment
                val editText = second as EditText
                // Null text becomes empty, which fails parsing and is then reported as invalid.
                val trim = if (editText.text != null) editText.text.toString().trim() else empty
                // Non-numeric input maps to -1 so it falls into the invalid range below.
                val hours = try {
                    trim.toInt()
                } catch (_: NumberFormatException) {
                    -1
                }
                // Accepted range is 1 to 168 inclusive: "24" is saved, while "0", "200" and "abc"
                // show the toast and leave the dialog open.
                if (hours < 1 || hours > 168) {
                    AppUtils.makeCustomToast(
                        third as Context,
                        playlistSettingsFragment.getString(R.string.ui_auto_update_interval_invalid, 1, 168),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    playlistSettingsFragment.setUpdateIntervalHours(hours)
                    (fourth as AppDialog).dismiss()
                }
                return
            }
            5 -> {
                val videoPlayerActivity = receiver as VideoPlayerActivity
                // The pending offset in third[0] is rounded by roundOffsetMs and kept as
                // lastSeekPosition.
                val k = VideoPlayerActivity.roundOffsetMs((third as LongArray)[0])
                videoPlayerActivity.lastSeekPosition = k
                val str = second as String?
                if (!TextUtils.isEmpty(str)) {
                    val str2 = str as CharSequence
                    if (!TextUtils.isEmpty(str2)) {
                        // The offset is stored per key as offset_<key> in SubtitleOffsetPrefs, and
                        // only when the key string is non-empty.
                        videoPlayerActivity.getSharedPreferences("SubtitleOffsetPrefs", Context.MODE_PRIVATE).edit().putLong("offset_$str", k).apply()
                    }
                }
                val offsetTextRenderer = videoPlayerActivity.subtitleRenderer
                if (offsetTextRenderer != null) {
                    // Milliseconds are converted to microseconds for the renderer: 250 ms becomes
                    // 250000.
                    offsetTextRenderer.setSubtitleOffsetUs(k * 1000)
                }
                val exoPlayer = videoPlayerActivity.player
                if (exoPlayer != null) {
                    // Seeking to the current position keeps the playhead in place while the player
                    // repositions with the new offset set.
                    exoPlayer.seekTo(exoPlayer.currentPosition)
                }
                (fourth as AppDialog).dismiss()
                return
            }
            6 -> {
                val videoPlayerActivityTv =
                    receiver as VideoPlayerActivity_TV
                val iArr = second as IntArray
                val appPreferences = third as AppPreferences
                val textView2 = fourth as TextView
                // This object, built with the number 27 and the player state, is passed only to
                // the dialog's dismiss listener.
                val backgroundTask =
                    i_2(
                        27,
                        videoPlayerActivityTv,
                        iArr,
                        appPreferences,
                        textView2
                    )
                val builder =
                    AlertBuilder(
                        videoPlayerActivityTv,
                        R.style.TransparentDialogTheme
                    )
                val items = arrayOf<String?>(
                    videoPlayerActivityTv.getString(R.string.hdr_mode_auto),
                    videoPlayerActivityTv.getString(R.string.hdr_mode_prefer_hdr),
                    videoPlayerActivityTv.getString(R.string.hdr_mode_force_sdr))
                // The stored "hdr_mode_tv" value is clamped to a valid index of the three items: 5
                // becomes 2, -1 becomes 0, and a missing value becomes 0.
                val selected = max(0, min((AppPreferences.getInstance(videoPlayerActivityTv).prefs as SharedPreferences).getInt("hdr_mode_tv", 0), 2))
                builder.setTitle(R.string.hdr_mode_title)
                // A tap on a mode is handled by VideoPlayerOptionsClickListener.
                builder.setSingleChoiceItems(
                    items,
                    selected,
                    VideoPlayerOptionsClickListener(
                        videoPlayerActivityTv,
                        1
                    )
                )
                // Cancel has no listener and simply closes the dialog, which still triggers the
                // dismiss listener.
                builder.setNegativeButton(R.string.ui_cancel, null as DialogInterface.OnClickListener?)
                val create = builder.create()
                // Styling and the dismiss listener are both set before show().
                videoPlayerActivityTv.applyDialogStyle(create, null)
                create.setOnDismissListener(DismissListener(backgroundTask, 5))
                create.show()
                return
            }
            7 -> {
                val themeStudioFragment = receiver as ThemeStudioFragment
                val textInputEditText = second as TextInputEditText
                var trim2 = empty
                if (textInputEditText.text != null) {
                    val text = textInputEditText.text.toString()
                    trim2 = text.trim()
                }
                // A blank name after trimming shows the hint as an error, and the dialog stays
                // open.
                if (TextUtils.isEmpty(trim2)) {
                    (third as TextInputLayout).error =
                        themeStudioFragment.getString(R.string.theme_studio_custom_name_hint)
                } else {
                    (third as TextInputLayout).error = null
                    val themeStudioViewModel: ThemeStudioViewModel =
                        themeStudioFragment.viewModel
                    val customTheme: ThemeSettings = themeStudioViewModel.getCustomTheme()
                    customTheme.name = trim2.trim()
                    themeStudioViewModel.customThemeData.setValue(customTheme)
                    // presetId is cleared before updateDirtyState runs, so that check no longer
                    // sees the theme as tied to a preset.
                    themeStudioViewModel.presetId = null
                    themeStudioViewModel.updateDirtyState()
                    (fourth as AppDialog).dismiss()
                }
                return
            }
            8 -> {
                val sharedPreferences2 = second as SharedPreferences
                val edit2 = sharedPreferences2.edit()
                // The key comes from third and is always set to true; apply() writes it
                // asynchronously before the dialog closes.
                edit2.putBoolean(third as String, true)
                edit2.apply()
                (fourth as AppDialog).dismiss()
                return
            }
            9 -> {
                val activity = receiver as Activity
                val uri = second as Uri?
                val resolveInfo = third as ResolveInfo?
                val dialogArr = fourth as Array<AppDialog?>
                try {
                    // Building or starting the intent may throw, for example when no activity can
                    // handle it. Then the toast is shown and the dialog stays open.
                    val videoIntent = AppUtils.createVideoIntent(activity as Context, uri, resolveInfo)
                    activity.startActivity(videoIntent)
                    if (dialogArr[0] != null) {
                        dialogArr[0]!!.dismiss()
                    }
                } catch (e2: Exception) {
                    AppUtils.makeToast(activity as Context, R.string.toast_external_player_unavailable, Toast.LENGTH_SHORT).show()
                }
                return
            }
            else -> {
                // Same external-player flow as branch 9, but with the slots rearranged: receiver
                // holds the Uri and second holds the activity.
                val appDialogArr = fourth as Array<AppDialog?>
                val resolveInfo = third as ResolveInfo?
                val uri = receiver as Uri?
                val fragmentActivity = second as FragmentActivity?
                try {
                    // A null Uri goes to the overload call that passes null explicitly. Either
                    // way, resolveInfo is passed to createVideoIntent.
                    fragmentActivity!!.startActivity(
                        if (uri != null) AppUtils.createVideoIntent(fragmentActivity, uri, resolveInfo)
                        else AppUtils.createVideoIntent(fragmentActivity as Context, null, resolveInfo)
                    )
                    if (appDialogArr[0] != null) {
                        appDialogArr[0]!!.dismiss()
                    }
                } catch (e3: Exception) {
                    AppUtils.makeToast(fragmentActivity, R.string.toast_external_player_unavailable, Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }
}
