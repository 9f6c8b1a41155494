/*
 * Runs one of many small jobs picked by the integer kind, casting the untyped target, argument and
 * extra slots to whatever that job expects, so a caller must pass exactly those types or run()
 * throws a ClassCastException. Most jobs touch views, dialogs, activities or fragments. Kind 25
 * releases a latch that a caller waits on, and the default branch loops until a flag is cleared.
 * Kind 12 posts its outcome through the fragment's mainHandler, and kind 26 hands off to kind 27
 * by building a second BackgroundTask and running it on the UI thread. The companion helpers serve
 * kinds 12 and 19.
 */
package app.epg

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.widget.NestedScrollView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertBuilder
import app.dialog.AppDialog
import app.async.callbacks.ResultMapper
import app.dialog.GroupEntityCreator
import app.content.SyncOptions
import app.customgroups.NextSlideListener
import app.customgroups.PreviousSlideListener
import app.dialog.DialogClickHandler
import app.dispatch2.DispatchRunnable
import app.history.FilmsHistoryAdapter
import app.dialog.AlertBuilder as DialogBuilder
import app.session.SubscriptionManager
import app.update.UpdateEngine
import app.theme.ThemeProfile
import org.json.JSONObject
import app.util.AppUtils
import app.util.UrlValidationUtils
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.tvhome.TvHomeVodLauncherActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import obrafen.ui.DialogStyler
import kotlin.jvm.internal.Ref
import namerules.ui.CloudSyncDialogListener
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BackgroundTask : Runnable {

    /**
     * Selects the branch in run(). Any value without its own branch, not just one, falls into the
     * heartbeat loop of the else branch.
     */
    @JvmField
    val kind: Int

    /**
     * What target, extra and argument hold depends entirely on kind. Each branch casts them
     * itself.
     */
    @JvmField
    val target: Any?

    @JvmField
    val extra: Any?

    @JvmField
    val argument: Any?

    constructor(kind: Int, target: Any?, extra: Any?, argument: String?) {
        this.kind = kind
        this.target = target
        this.extra = extra
        this.argument = argument
    }

    /**
     * Same fields as the other constructor, but kind comes last and argument is untyped. Kind 26
     * uses it to build the kind 27 task with a SubscriptionManager argument.
     */
    constructor(target: Any?, argument: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.argument = argument
        this.extra = extra
    }

    override fun run() {
        when (kind) {

        // Each text is set only when both its view and its string are non-null. Otherwise the view
        // keeps its previous text.
        0 -> { // info texts
            val outer = target as VideoPlayerActivity_TV
            (outer.infoTitleView as TextView?)?.let { txt ->
                (argument as String?)?.let { txt.text = it }
            }
            (outer.infoSubtitleView as TextView?)?.let { txt ->
                (extra as String?)?.let { txt.text = it }
            }
        }

        // Scrolls the NestedScrollView so view v stays inside the viewport, with padding1 kept
        // free at the top and padding2 hidden at the bottom. Example with padding1=18 px and
        // padding2=38 px: scrollY=100, height=500 and v 40 px tall at relativeY 450 give vTop=550
        // and vBottom=590. The visible bottom is 100+462=562, so the target is 590-462=128 and the
        // view scrolls by 28.
        1 -> { // scrollToView
            val outer = target as VideoPlayerActivity_TV
            val v = argument as View
            val scrollV = extra as NestedScrollView

            val loc = IntArray(2)
            val pLoc = IntArray(2)
            v.getLocationOnScreen(loc)
            scrollV.getLocationOnScreen(pLoc)

            // Screen positions differ by the visible offset of v inside the scroll view. Adding
            // scrollY turns that into an offset within the scrolled content.
            val relativeY = loc[1] - pLoc[1]
            val vTop = scrollV.scrollY + relativeY
            val vBottom = vTop + v.height

            val scrollY = scrollV.scrollY
            val padding1 = outer.dpToPx(18) // Haut visible
            val padding2 = outer.dpToPx(38) // Bas caché
            val effectiveViewportBottom = scrollY + Math.max(0, scrollV.height - padding2)

            var targetScrollY = scrollY

            // The view sits above the top margin, so scroll until its top is padding1 below the
            // viewport top, never below 0.
            if (vTop < scrollY + padding1) {
                targetScrollY = Math.max(0, vTop - padding1)
            } else if (vBottom > effectiveViewportBottom) {
                val visibleHeight = scrollV.height - padding2
                targetScrollY = Math.max(0, vBottom - visibleHeight)
            }

            // Moves of 4 dp or less are ignored, so a view already nearly in place does not
            // trigger a scroll.
            if (Math.abs(targetScrollY - scrollY) > outer.dpToPx(4)) {
                // The horizontal part brings scrollX back to 0. The vertical part is the delta
                // from the current position.
                scrollV.smoothScrollBy(0 - scrollV.scrollX, targetScrollY - scrollV.scrollY)
            }
        }

        // Reads the saved "tv" buffer preset and normalizes it. The mode goes into argument[0], so
        // the caller gets it back; that array needs at least one slot. The label is then updated.
        3 -> { // updateBufferModeUI
            val outer = target as VideoPlayerActivity_TV
            val prefs = outer.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val raw = AppUtils.getBufferPreset(prefs, "tv")
            val saved = AppUtils.normalizeCacheMode(raw)
            val out = argument as Array<String>
            out[0] = saved
            outer.setBufferLabel(extra as TextView, saved)
        }

        // Focuses the row of the first selected track. When none is selected, selIndex stays -1
        // and is clamped to row 0.
        5 -> { // restoreFocusAfterSubMenu
            val trackItems = argument as ArrayList<TrackGroupInfo>
            var selIndex = -1
            for (i in trackItems.indices) {
                val t = trackItems[i]
                if (t.group.isTrackSelected(t.index)) {
                    selIndex = i
                    break
                }
            }
            val targetIndex = Math.max(0, selIndex)
            val subRecycler = extra as RecyclerView
            val lm = subRecycler.getLayoutManager()
            if (lm != null) {
                // The row may not be laid out yet, and then the RecyclerView itself takes focus.
                // Without a layout manager nothing is focused.
                val view = lm.findViewByPosition(targetIndex)
                if (view != null) {
                    view.requestFocus()
                } else {
                    subRecycler.requestFocus()
                }
            }
        }

        // Deletes the reminder by its user id and id, then logs the label.
        6 -> { // removeReminderFromDb
            val reminderEntity = extra as ReminderEntity
            val label = argument as String?
            val outer = target as VideoPlayerActivity_TV
            try {
                AppDatabase.getDatabase(outer).reminderDao().deleteReminder(reminderEntity.userId, reminderEntity.id)
                Log.d("VideoPlayerActivity_TV", "Rappel supprimÃ© (" + label + ") id=" + reminderEntity.id)
            } catch (exception: Exception) {
                Log.e("VideoPlayerActivity_TV", "Erreur lors de la suppression du rappel (" + label + ")", exception)
            } finally {
                // The next reminder check is scheduled 1000 ms later whether or not the delete
                // succeeded.
                outer.scheduleReminderCheck(1000L)
            }
        }

        // alphaHolder[0] holds the wanted alpha and appliedAlphaHolder[0] the last one applied.
        // Since both are Ints, diff >= 1 means any change: 180 against 180 does nothing, while 181
        // saves and restyles.
        8 -> { // Transparency refresh
            val outer = target as VideoPlayerActivity_TV
            val alphaHolder = argument as IntArray
            val appliedAlphaHolder = extra as IntArray

            val totalAlpha = alphaHolder[0]
            val diff = Math.abs(totalAlpha - appliedAlphaHolder[0])

            if (diff >= 1) {
                AppUtils.saveNavigatorAlpha(totalAlpha, outer)

                outer.applyNavigatorStyle()

                // Records what was applied, so running again with the same value is a no-op.
                appliedAlphaHolder[0] = totalAlpha
            }
        }

        // The theme file is read on the calling thread. Only the outcome is posted to the
        // fragment's mainHandler.
        12 -> { // load a theme from a uri
            val context = argument as Context
            val uri = extra as Uri
            val fragment = target as ThemeStudioFragment
            val handler = fragment.mainHandler
            try {
                val result = loadThemeFromUri(context, uri)
                handler.post { applyImportedTheme(fragment, result) }
            } catch (e: Exception) {
                // Any failure, whether the stream cannot be opened or the JSON is invalid, posts
                // the DispatchRunnable built with kind 5 instead of applying a theme.
                handler.post(DispatchRunnable(fragment, 5))
            }
        }

        // Copies the target view's height onto the image and onto extra. A height of 0, as before
        // layout, is skipped.
        15 -> { // match the heights of two views
            val height = (target as View).height
            if (height > 0) {
                val image = argument as ImageView
                val layoutParams = image.layoutParams
                // Layout params are reassigned only when the height differs, since setting them
                // requests a new layout.
                if (layoutParams != null && layoutParams.height != height) {
                    layoutParams.height = height
                    image.layoutParams = layoutParams
                }
                val other = extra as View
                val otherParams = other.layoutParams
                if (otherParams != null && otherParams.height != height) {
                    otherParams.height = height
                    other.layoutParams = otherParams
                }
            }
        }

        // Builds and shows the tutorial dialog only while the activity is alive.
        18 -> { // custom group tutorial dialog
            val activity = target as CustomGroupManagementActivity
            val prefKey = argument as String
            if (!activity.isFinishing && !activity.isDestroyed) {
                val prefs = extra as SharedPreferences
                val view = activity.layoutInflater.inflate(R.layout.dialog_custom_group_tutorial, null)
                val flipper = view.findViewById<ViewFlipper>(R.id.tutorialViewFlipper)
                val counterText = view.findViewById<TextView>(R.id.tvTutorialCounter)
                val skipButton: View = view.findViewById<MaterialButton>(R.id.btnTutorialSkip)
                val backButton = view.findViewById<MaterialButton>(R.id.btnTutorialBack)
                val nextButton = view.findViewById<MaterialButton>(R.id.btnTutorialNext)
                val indicators = listOf(
                    view.findViewById<View>(R.id.indicatorStep1),
                    view.findViewById<View>(R.id.indicatorStep2),
                    view.findViewById<View>(R.id.indicatorStep3),
                )
                // Guards against an empty flipper: 0 children still yields a step count of 1.
                val stepCount = flipper.childCount.coerceAtLeast(1)
                // A mutable step index starting at 0. The Back and Next listeners and
                // updateTutorialStep share it, so all three see the same current slide.
                val currentStep = Ref.IntRef()
                val builder = DialogBuilder(activity).setContentView(view)
                builder.params.cancelable = true
                val dialog = activity.buildDialog(builder)
                dialog.setCanceledOnTouchOutside(true)
                // Skipping also records the tutorial as seen, like Next on the last slide.
                skipButton.setOnClickListener {
                    // Skipping also records the tutorial as seen, like Next on the last slide.
                    prefs.edit().putBoolean(prefKey, true).apply()
                    dialog.dismiss()
                }
                backButton.setOnClickListener(
                    PreviousSlideListener(stepCount, counterText, flipper, backButton, nextButton, activity, indicators, currentStep)
                )
                nextButton.setOnClickListener(
                    NextSlideListener(currentStep, stepCount, activity, prefs, prefKey, dialog, flipper, counterText,
                        backButton, nextButton, indicators)
                )
                // Sets the counter, buttons and indicators for step 0 before the dialog is shown.
                CustomGroupManagementActivity.updateTutorialStep(stepCount, counterText, flipper, backButton, nextButton,
                    activity, indicators, currentStep)
                dialog.show()
                // Focus goes to Next after a 120 ms delay rather than at once.
                nextButton.postDelayed({ nextButton.requestFocus() }, 120L)
            }
        }

        // Handles a URL scanned from a QR code. An invalid URL shows a toast, and a duplicate
        // shows a different toast. When canAddSource() is false, this branch shows nothing.
        19 -> { // EPG source scanned from a QR code
            val request = target as app.epg2.LoadResult
            val activity = extra as EpgSourcesAdvancedActivity
            val url = EpgSourcesAdvancedActivity.normalizeUrl(argument as String?)
            // isValidUrl runs on the normalized form, so the normalization happens before the
            // check.
            if (!isValidUrl(url)) {
                AppUtils.makeCustomToast(activity, activity.getString(R.string.epg_sources_advanced_invalid_url), 0).show()
            } else if (activity.canAddSource()) {
                if (activity.isDuplicateUrl(-1, url)) {
                    AppUtils.makeCustomToast(activity,
                        activity.getString(R.string.epg_sources_advanced_duplicate_url_same_playlist), 0).show()
                } else {
                    activity.onEpgUrlReceived(url)
                }
            }
            // The QR dialog is dismissed whatever the outcome. The state-loss variant still works
            // after the host has saved its state, and isAdded skips a dialog that is already
            // detached.
            val qrDialog = request.target as EpgSourceQrDialogFragment
            if (qrDialog.isAdded) {
                qrDialog.dismissAllowingStateLoss()
            }
        }

        20 -> { // hide the keyboard of both fields and close the dialog
            GroupEntityCreator.hideKeyboard(target as EditText)
            GroupEntityCreator.hideKeyboard(argument as EditText)
            val dialog = extra as AppDialog
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        // The flag is set before the dismissal, so anything that reads handled[0] afterwards sees
        // it as true.
        21 -> { // mark as handled, hide the keyboard and close the dialog
            val handled = target as BooleanArray
            handled[0] = true
            GroupEntityCreator.hideKeyboard(argument as EditText)
            val dialog = extra as AppDialog
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        // Lists the backup entries found. DialogClickHandler receives the activity, the selections
        // list and the code 20 to act on a pick. Cancel just closes the list.
        22 -> { // Onboarding - exibir lista de backups encontrados
            val activity = target as AppIntroActivity
            val builder = AlertBuilder(
                activity,
                R.style.AlertDialogTheme,
            )
            builder.setTitleRes(R.string.restore_pick_local_backup_title)
            val selections = extra as java.util.ArrayList<*>
            val handler = DialogClickHandler(activity, selections, 20)
            val entries = argument as Array<String>
            builder.setItemsArray(entries, handler)
            builder.setNegativeButton(android.R.string.cancel, null).showDialog()
        }

        23 -> { // Onboarding - premium check result
            val activity = target as AppIntroActivity

            // A result that arrives after the activity is finishing or destroyed is dropped.
            if (activity.isFinishing || activity.isDestroyed) return

            // Cancels the pending timeout so it cannot fire after this result, and clears it so it
            // is not removed twice.
            val currentRunnable = activity.timeoutRunnable
            if (currentRunnable != null) {
                activity.uiHandler.removeCallbacks(currentRunnable)
                activity.timeoutRunnable = null
            }
            activity.dismissLoadingDialog()

            val subMgr = argument as SubscriptionManager
            // A premium user continues with the login action from extra. Everyone else sees the
            // premium dialog and, if the connection menu fragment exists, an error status.
            if (subMgr.isRemotePremiumActive()) {
                val loginAction = extra as Runnable
                loginAction.run()
            } else {
                activity.showPremiumRequiredDialog()
                val connectionMenuFragment = activity.connectionMenuFragment
                connectionMenuFragment?.showSyncStatus(activity.getString(R.string.cloud_sync_error_not_premium), false)
            }
        }

        // Logs the resolved URL with credentials masked, then continues the connection with it and
        // the string from extra.
        24 -> { // Onboarding - process resolved short URL
            val activity = target as AppIntroActivity
            val resolvedUrl = argument as String?
            Log.d("AppIntroActivity", "[PROCESS URL] Short URL resolved to: " + UrlValidationUtils.maskCredentials(resolvedUrl))
            activity.processUrlConnection(resolvedUrl, extra as String?)
        }

        // Counts playlists so a waiting thread learns whether any exist. If the query throws,
        // result keeps its earlier value.
        25 -> { // OnboardingPreferences - count playlists in background
            val db = target as AppDatabase
            val result = argument as AtomicBoolean
            val latch = extra as CountDownLatch
            try {
                result.set(db.playlistDao().countAll() > 0)
            } catch (e: Exception) {
                Log.w("OnboardingPreferences", "Synchronous playlist count failed", e)
            } finally {
                // Counted down in finally, so the waiting caller is released even when the query
                // throws.
                latch.countDown()
            }
        }

        // The fragment is held weakly. If it has been collected, this branch does nothing.
        26 -> { // Cloud Sync - Premium validation result
            val weakRef = target as WeakReference<*>
            val fragment = weakRef.get() as CloudSyncFragment?
            if (fragment != null) {
                // Uses the kind-last constructor, so the SubscriptionManager becomes argument and
                // the SyncOptions become extra of the kind 27 task.
                fragment.runOnUiThread(
                    BackgroundTask(fragment, argument as SubscriptionManager?,
                        extra as SyncOptions?, 27)
                )
            }
        }

        // ── CLOUD SYNC PRÉ-GÉNÉRATION QR (post-validation Premium) ──────────────────
        27 -> {
            val fragment = target as CloudSyncFragment
            // Clears busy and refreshes the button first, so it is re-enabled on both outcomes.
            fragment.busy = false
            fragment.updateGenerateButton()

            val subMgr = argument as SubscriptionManager
            // Premium users get their profile synced, then a pairing code generated with the given
            // options. Other users see the progress hidden, an error text and, if the fragment is
            // attached, a premium dialog.
            if (subMgr.isRemotePremiumActive()) {
                subMgr.syncUserProfile("cloud_sync_generate")
                fragment.viewModel?.generatePairingCode(
                    fragment.repository,
                    extra as SyncOptions?
                )
            } else {
                fragment.syncProgress?.visibility = View.GONE
                fragment.statusMessageText?.setText(R.string.cloud_sync_error_not_premium)
                // requireContext() throws on a detached fragment, so the dialog is built only
                // while the fragment is added.
                if (fragment.isAdded) {
                    val builder = DialogStyler.createBuilder(fragment.requireContext())
                    builder.setTitleRes(R.string.cloud_sync_premium_required_title)
                    builder.setMessageRes(R.string.cloud_sync_premium_required_message)
                    DialogStyler.applyStyle(
                        builder.setPositiveAction(R.string.cloud_sync_premium_required_action,
                            CloudSyncDialogListener(fragment, 3))
                            .setNegativeAction(android.R.string.cancel, null),
                        null).show()
                }
            }
        }

        // EPG heartbeat: renews the lease every 15 s until stopped or interrupted
        else -> {
            val engine = target as UpdateEngine
            val leaseId = argument as String
            val keepRunning = extra as AtomicBoolean
            // The flag is checked again after each 15 s sleep. A stop that arrives mid-sleep
            // therefore skips the renewal.
            while (keepRunning.get()) {
                try {
                    Thread.sleep(15000L)
                    if (keepRunning.get()) {
                        engine.renewEpgLease(leaseId)
                    }
                } catch (e: InterruptedException) {
                    // Restores the interrupt status that catching InterruptedException cleared,
                    // then leaves the loop.
                    Thread.currentThread().interrupt()
                    break
                }
            }
            // leaseId needs at least 8 characters here, or substring throws.
            Log.d("UpdateEngine", "\u00f0\u0178\u2019\u201c EPG heartbeat thread stopped for worker " + leaseId.substring(0, 8))
        }
        }
    }

    companion object {
        /** Reads a theme preset file (the JSON of one ThemeProfile) from a picked document. */
        @JvmStatic
        fun loadThemeFromUri(context: Context, uri: Uri): ThemeProfile {
            // Reads the whole document as UTF-8 text. A null stream from the resolver becomes an
            // IOException.
            val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: throw IOException("Cannot open $uri")
            // Invalid JSON makes the JSONObject constructor throw a JSONException, which kind 12
            // catches like any other failure.
            return ThemeProfile.fromJson(JSONObject(text), ThemeProfile())
        }

        /** Loads an imported preset into the editor, as picking a saved preset does. */
        @JvmStatic
        fun applyImportedTheme(fragment: ThemeStudioFragment, preset: ThemeProfile) {
            // The load result is posted, so the fragment may have detached by the time this runs.
            if (!fragment.isAdded) return
            val viewModel = fragment.viewModel
            viewModel.themeData.setValue(preset.themeSelection)
            viewModel.baseThemeData.setValue(preset.selectorSelection)
            viewModel.playerBehaviorData.setValue(preset.playerAppearanceMode)
            viewModel.customThemeData.setValue(preset.config.copy())
            // Clearing presetId leaves the imported values unattached to any saved preset id.
            viewModel.presetId = null
            // Runs after every value is set, so the base theme kind and dirty state reflect the
            // whole preset.
            viewModel.updateBaseThemeKind()
            viewModel.updateDirtyState()
        }

        /** An http(s) url with a host. */
        @JvmStatic
        fun isValidUrl(url: String?): Boolean {
            // Null, empty or whitespace-only input is rejected before parsing.
            if (url.isNullOrBlank()) return false
            val parsed = Uri.parse(url)
            val scheme = parsed.scheme?.lowercase(Locale.ROOT)
            return (scheme == "http" || scheme == "https") && !parsed.host.isNullOrEmpty()
        }
    }
}
