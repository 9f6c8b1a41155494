/*
 * Builds and runs the settings screen: it inflates one long accordion layout, fills every row from
 * its stored value, and attaches a listener object to each row; each of those objects is handed
 * the fragment so it can reach the public fields below. Values come from three stores: the
 * "IPTVPrefs" SharedPreferences file, the AppPreferences singleton, and the ContentRepository's
 * own prefs for profile locks. Premium gating runs in stages: premiumStateReady stays false until
 * the premium status is known. Then applyDefaultPreferences resets premium-only keys for
 * non-premium users and rebinds their rows while suppressListeners is raised. Slow work runs on
 * two single-thread executors that onDestroy shuts down, and onDestroyView clears the view
 * references.
 */
package com.albevo.wave_iptv

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import app.epg.RowFocusRevealRunnable
import app.epg.NextFrameAfterLayout
import androidx.media3.exoplayer.audio.i_2
import androidx.media3.exoplayer.hls.a_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertBuilder as DialogBuilder
import favorites.FavoriteCallback
import com.google.android.material.datepicker.l_2
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wave_iptv.workers.BackupWorker
import androidx.core.content.ContextCompat as ColorCompat
import app.dialog.AlertBuilder
import app.dialog.AppDialog
import app.logging.DebugLogger
import profile.ProfileLockAdapter
import picker.LoginResult
import app.dialog.GroupEntityCreator
import app.session.ContentRepository
import app.session.SubscriptionManager
import obrafen.ui.DialogStyler
import app.theme.BaseThemeMode
import app.theme.ChoiceItem
import app.theme.ModeSelection
import app.theme.PlayerBehavior
import app.theme.SelectionCallback
import app.theme.Swatch
import app.theme.SwatchSelection
import app.theme.ThemeColors
import app.context.AppContext
import ui.UiModeHelper
import app.epg.ToggleClickListener as AdvancedOptionClickListener
import app.epg.BackupStatusTask
import app.epg.CheckedChangeHandler
import app.epg.ChildAttachRevealListener as ChildAttachListener
import app.epg.PreferenceClickListener6 as ChoiceClickListener
import app.epg.DialogShowListener9 as ChoiceDialogShowListener
import app.epg.ClickListener
import app.epg.ContentAdapter
import app.epg.DeferredViewAction
import app.epg.DialogClickListener
import app.epg.ExpandToggleClickListener
import app.epg.ListFocusOnDrawListener
import app.epg.MediaGroupCountCache
import app.epg.NetworkTimeouts
import app.epg.PreferenceClickListener4 as OptionDialogClickListener
import app.epg.PreferenceClickListener2 as PlayerDefaultClickListener
import app.epg.PreferenceClickListener as PlayerPrefsClickListener
import app.epg.ClickDispatcher as PreferenceClickListener
import app.epg.PreferenceSwitchClickListener
import app.epg.PreferencesBindTask
import app.epg.PreferencesFragmentTask
import app.epg.PreferencesResultHandler
import app.epg.DispatchTask as ProfileSaveTask
import app.epg.RecyclerFadeRunnable
import app.epg.DispatchTask2 as RestoreTask
import app.epg.RunnableCallback
import app.epg.BooleanCallback as SaveCallback
import app.epg.DialogShowListener10 as SelectorDialogShowListener
import app.epg.DialogDismissListener4 as SelectorDismissListener
import app.epg.SelectionCallback2 as SelectorItemCallback
import app.epg.SettingsClickListener
import app.epg.StateObserver
import app.epg.SwitchListener
import app.epg.DialogShowListener4 as ThemedDialogShowListener
import app.epg.ToggleClickListener
import app.epg.PreferenceClickListener3 as ToggleIconClickListener
import app.epg.UserAgentClickListener
import app.epg.PreferenceClickListener5 as ValueClickListener
import app.epg.ViewActionRunnable
import ui.ZoneChangeListener
import app.util.AppPreferences
import app.util.AppUtils
import app.util.CallbackRouter
import com.albevo.wave_iptv.utils.UserTimeZoneManager as ServerTimeOffset
import app.util.TextSizeCache
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class PreferencesFragment : Fragment() {

    /**
     * The six section header tiles are kept so that refreshSectionHeaders can relabel them with or
     * without the premium icon, and so that onDestroyView can detach their click listeners.
     */
    @JvmField var playerHeader: LinearLayout? = null
    @JvmField var historyFavHeader: LinearLayout? = null
    @JvmField var interfaceHeader: LinearLayout? = null
    @JvmField var searchHeader: LinearLayout? = null
    @JvmField var backupHeader: LinearLayout? = null
    @JvmField var securityHeader: LinearLayout? = null
    /**
     * Views of the profile-protection block. They are looked up in onCreateView and may be missing
     * from the layout, so every use goes through a null check.
     */
    @JvmField var profilePinStatus: TextView? = null
    @JvmField var profileLocksEmpty: TextView? = null
    @JvmField var profileLocksList: RecyclerView? = null
    @JvmField var profilePinManageLayout: View? = null
    @JvmField var settingsPinLockLayout: View? = null
    @JvmField var settingsPinLockSwitch: SwitchCompat? = null
    /**
     * Created only when the profile lock list exists. refreshProfileLocks replaces its
     * checkedUserIds with a fresh copy of the store's locked ids and then rebinds every row.
     */
    @JvmField var profileLocksAdapter: ProfileLockAdapter? = null
    /**
     * Assigned at the start of onCreateView. While it is null, requirePinThen goes straight to its
     * failure callback, refreshProfileLocks does nothing, and setProfilePinLock only updates the
     * passed prefs.
     */
    @JvmField var profileStore: ContentRepository? = null
    /**
     * Starts false, so every label drawn before the premium status arrives shows the locked form.
     * markSectionHeader, showPlayerPicker, updateThemeStudioLabel and applyDefaultPreferences all
     * branch on it.
     */
    @JvmField var premiumActive = false
    // Set once the premium state is known; gates applyDefaultPreferences
    @JvmField var premiumStateReady = false
    /**
     * Raised only while the code itself sets switch states (the bind task in
     * applyDefaultPreferences and setSwitchAndPreference). It is lowered in a finally block, so an
     * exception thrown during binding cannot leave it stuck at true.
     */
    @JvmField var suppressListeners = false
    /**
     * Every method that hands this list to other code first copies it into a new ArrayList. A task
     * that is already running therefore works on a snapshot that later edits to the list cannot
     * change.
     */
    @JvmField val pendingProfiles = ArrayList<Any?>()
    /**
     * When true, runProfileAction accepts at once without a PIN dialog. updatePinStatus turns this
     * flag into the set / not set summary.
     */
    @JvmField var pinConfigured = false

    /**
     * Restore and the backup table count run here, one at a time and in the order they were
     * submitted, so a restore waits behind a pending count.
     */
    @JvmField val backgroundExecutor = java.util.concurrent.Executors.newSingleThreadExecutor()
    /**
     * Profile lock loading and saving run here, separately from backgroundExecutor, so a long
     * restore does not hold them up. Both executors are shut down with shutdownNow in onDestroy,
     * and anything submitted after that is rejected by the executor.
     */
    @JvmField val ioExecutor = java.util.concurrent.Executors.newSingleThreadExecutor()
    /**
     * Bound to the main looper. onDestroy removes pendingRunnable from this handler so it cannot
     * fire after the fragment is gone.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /**
     * registerForActivityResult has to be called while the fragment is being created, before it
     * starts, which is why the three launchers are property initializers. The OpenDocument and
     * GetContent launchers share one handler variant, and the StartActivityForResult launcher uses
     * another.
     */
    @JvmField val openDocumentLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), PreferencesResultHandler(this, 0)::onActivityResult)

    @JvmField val openFileLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), PreferencesResultHandler(this, 0)::onActivityResult)

    @JvmField val openMultipleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PreferencesResultHandler(this, 1)::onActivityResult)

    /**
     * A single instance is kept because onStop must unregister the very object that onStart
     * registered.
     */
    @JvmField val prefsChangeListener = ZoneChangeListener(this, 0)

    @JvmField var languageValue: TextView? = null
    @JvmField var languageSelectorLayout: View? = null
    /**
     * The non-cancelable progress dialog that handleRestoreUri shows; dismissLoadingDialog
     * dismisses it and clears this field.
     */
    @JvmField var loadingDialog: AppDialog? = null
    @JvmField var openSubtitlesStatus: TextView? = null
    @JvmField var timezoneValue: TextView? = null
    @JvmField var catchupOffsetValue: TextView? = null
    @JvmField var themeChoiceStatus: TextView? = null
    @JvmField var selectorChoiceStatus: TextView? = null
    @JvmField var themeStudioStatus: TextView? = null
    @JvmField var textSizeValue: TextView? = null
    @JvmField var textFontValue: TextView? = null
    @JvmField var themeChoiceLayout: View? = null
    @JvmField var selectorChoiceLayout: View? = null
    @JvmField var themeStudioLayout: View? = null
    /**
     * Set in onViewCreated; onResume asks it to refresh the remote premium state each time, and
     * does nothing while it is null.
     */
    @JvmField var syncController: SubscriptionManager? = null
    /**
     * Whatever dialog is stored here is dismissed in onDestroy through dismissActiveDialog.
     */
    @JvmField var activeDialog: AppDialog? = null
    /**
     * Removed from mainHandler in onDestroy before the dialogs are dismissed.
     */
    @JvmField var pendingRunnable: PreferencesFragmentTask? = null

    // ───── Methods ─────

    fun formatOpacity(value: Int): String {
        // Clamps before formatting, so 130 shows as 100 and -5 shows as 0.
        val pct = Math.max(0, Math.min(100, value))
        return getString(R.string.player_clock_overlay_opacity_value, pct)
    }

    /**
     * The disabled flag wins over any duration, and a duration of zero or less means no delay.
     * Otherwise whole seconds are shown below one minute and whole minutes above, truncated: 45000
     * ms gives "45s", and 90000 ms gives 90 s and then "1m".
     */
    fun formatHistoryThreshold(ms: Long, disabled: Boolean): String {
        if (disabled) return getString(R.string.prefs_disable_history)
        if (ms <= 0L) return getString(R.string.prefs_no_delay)
        val seconds = ms / 1000L
        return if (seconds < 60L) "${seconds}s" else "${seconds / 60L}m"
    }

    /**
     * Reads "wave_iptv_prefs", which is a different file from the "IPTVPrefs" used by the rest of
     * the screen. A saved code is returned unchecked. Without one, the device language is used if
     * it is one of the 13 listed codes, and anything else falls back to "en": a device set to "ja"
     * yields "en".
     */
    fun getPreferredLanguage(): String {
        val prefs = requireContext().getSharedPreferences("wave_iptv_prefs", android.content.Context.MODE_PRIVATE)
        val saved = prefs.getString("selected_language", "")
        if (!saved.isNullOrEmpty()) return saved
        val device = Locale.getDefault().language
        return when (device) {
            "fr", "en", "es", "it", "de", "pt", "pl", "tr", "nl", "ar", "hr", "el", "fi" -> device
            else -> "en"
        }
    }

    /**
     * A null uri means the picker returned nothing, so only the loading dialog is closed. Failure
     * to take a persistable permission is ignored because some providers grant no persistable
     * access, and the restore can still read the uri right away.
     */
    fun handleRestoreUri(uri: Uri?) {
        if (uri == null) { dismissLoadingDialog(); return }
        try {
            requireContext().contentResolver.takePersistableUriPermission(uri, 3)
        } catch (e: Exception) { }
        // The isShowing test stops a second progress dialog from stacking on the first. The
        // restore task is queued whether or not a dialog was shown.
        if (isAdded && loadingDialog?.isShowing != true) {
            val progressBar = ProgressBar(requireContext()).apply {
                isIndeterminate = true
                setPadding(32, 32, 32, 32)
            }
            val builder = AlertBuilder(requireContext(), R.style.AlertDialogTheme)
            builder.setMessage(R.string.restore_loading_message)
            val dialog = builder.setView(progressBar).setCancelable(false).create()
            loadingDialog = dialog
            DialogStyler.style(dialog, null)
            dialog.show()
        }
        backgroundExecutor.execute(RestoreTask(this, uri, 3))
    }

    /**
     * Matching ignores case, so "Movies" finds the movies label. null and any unknown value show
     * the "all" label.
     */
    fun getSearchFilterLabel(value: String?): String = when {
        "movies".equals(value, ignoreCase = true) -> getString(R.string.pref_search_filter_movies)
        "series".equals(value, ignoreCase = true) -> getString(R.string.pref_search_filter_series)
        "channels".equals(value, ignoreCase = true) -> getString(R.string.pref_search_filter_channels)
        "programs".equals(value, ignoreCase = true) -> getString(R.string.pref_search_filter_programs)
        else -> getString(R.string.pref_search_filter_all)
    }

    /**
     * Matching ignores case. null and any unknown value fall through to the films label, and the
     * stored value "zalririx" shows the my_wave label.
     */
    fun getStartupScreenLabel(value: String?): String = when {
        "last".equals(value, ignoreCase = true) -> getString(R.string.prefs_startup_screen_last)
        "epg".equals(value, ignoreCase = true) -> getString(R.string.prefs_startup_screen_epg)
        "live_player_epg".equals(value, ignoreCase = true) -> getString(R.string.prefs_startup_screen_live_player_epg)
        "series".equals(value, ignoreCase = true) -> getString(R.string.prefs_startup_screen_series)
        "zalririx".equals(value, ignoreCase = true) -> getString(R.string.prefs_startup_screen_my_wave)
        "profiles".equals(value, ignoreCase = true) -> getString(R.string.prefs_startup_screen_profiles)
        else -> getString(R.string.prefs_startup_screen_films)
    }

    /**
     * Every dialog on this screen starts from this builder, so DialogStyler applies its theme to
     * all of them.
     */
    fun createDialogBuilder(): DialogBuilder = DialogStyler.newBuilder(requireContext())

    /**
     * Shows the PIN dialog only while the fragment is attached and profileStore is set; otherwise
     * onFailure runs at once, and a null onFailure means nothing happens. isRename picks between
     * the change texts and the create texts, while the button always uses the create label. The
     * success object gets the fragment, the requests and onSuccess, and onFailure is wrapped in a
     * RunnableCallback for the cancel path.
     */
    fun requirePinThen(
        requests: ArrayList<Any?>,
        isRename: Boolean,
        onSuccess: Runnable?,
        onFailure: Runnable?
    ) {
        if (isAdded && profileStore != null) {
            val pinTitle = if (isRename) getString(R.string.prefs_security_pin_change_title)
            else getString(R.string.dialog_create_pin_title)
            val pinMessage = if (isRename) getString(R.string.dialog_profile_pin_change_message)
            else getString(R.string.dialog_profile_pin_create_message)
            GroupEntityCreator.showPinDialog(
                requireActivity(),
                pinTitle,
                pinMessage,
                getString(R.string.dialog_create_pin_button),
                a_2(this, requests, onSuccess, 10),
                RunnableCallback(onFailure, 0)
            )
            return
        }
        onFailure?.run()
    }

    fun showPlayerPicker(iconView: ImageView, textView: TextView, isTrailer: Boolean) {
        if (!isAdded) return
        if (!premiumActive) {
            showMessage(getString(
                if (isTrailer) R.string.prefs_trailer_player_default
                else R.string.prefs_external_player_default
            ))
            return
        }
        val c = requireContext()
        val choices = if (isTrailer) {
            AppUtils.getTrailerPlayerCandidates(c)
        } else {
            val intent = Intent("android.intent.action.VIEW")
            if (!TextUtils.isEmpty("video/*")) {
                intent.type = "video/*"
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            AppUtils.queryPlayerActivities(c, intent)
        }
        val currentPackage = AppUtils.getSavedComponent(
            c,
            if (isTrailer) "pref_trailer_player_package" else "pref_external_player_package",
            if (isTrailer) "pref_trailer_player_activity" else "pref_external_player_activity"
        )
        val title = if (isTrailer) R.string.prefs_trailer_player_dialog_title
        else R.string.prefs_external_player_dialog_title
        AppUtils.showPlayerChooser(
            requireActivity(), choices, currentPackage, true,
            LoginResult().apply {
                this.fragment = this@PreferencesFragment
                this.imageView = iconView
                this.textView = textView
                this.context = c
                this.trailer = isTrailer
            },
            title
        )
    }

    /**
     * labels and codes are built from the same pair list, so index i in one always matches index i
     * in the other. The selection sits in a one-element array so the item listener can change it
     * and the confirm listener can read it later.
     */
    fun showLanguageDialog() {
        val languages = arrayOf(
            R.string.ui_francais to "fr", R.string.ui_anglais to "en",
            R.string.ui_espagnol to "es", R.string.ui_italien to "it",
            R.string.ui_allemand to "de", R.string.ui_portugais to "pt",
            R.string.ui_polonais to "pl", R.string.ui_turc to "tr",
            R.string.ui_neerlandais to "nl", R.string.ui_arabe to "ar",
            R.string.ui_croate to "hr", R.string.ui_grec to "el",
            R.string.ui_finnish to "fi"
        )
        val labels = languages.map { getString(it.first) as CharSequence }.toTypedArray()
        val codes = languages.map { it.second }.toTypedArray()
        val current = getPreferredLanguage()
        // A current code that is not in the list, such as a saved "ja", preselects index 0, the
        // French row. "de" preselects index 4.
        val checked = intArrayOf(codes.indexOfFirst { it == current }.takeIf { it >= 0 } ?: 0)
        val builder = createDialogBuilder()
        builder.setTitle(R.string.ui_selectionner_langue)
        builder.setSingleChoiceItems(labels, checked[0], ClickListener(checked, 4))
        showDialog(
            builder.setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.btn_confirmer, DialogClickListener(this, checked, codes, current, 1)),
            ChoiceDialogShowListener(this, checked[0], 1)
        )
    }

    /**
     * Does nothing once the fragment is detached, because requireActivity would throw.
     */
    fun showMessage(message: String) {
        if (!isAdded) return
        AppUtils.showMessageDialog(requireActivity(), message, FavoriteCallback(this, 18))
    }

    /**
     * Works on a snapshot of pendingProfiles, and an empty snapshot calls onFailure. When
     * securitySettingsLocked is true, the work goes to ioExecutor with both callbacks. Otherwise
     * the PIN is created first through requirePinThen with isRename false.
     */
    fun applyPendingProfiles(securitySettingsLocked: Boolean, onSuccess: Runnable?, onFailure: Runnable?) {
        if (!isAdded) return
        val toSave = ArrayList(pendingProfiles)
        if (toSave.isEmpty()) { onFailure?.run(); return }

        if (securitySettingsLocked) {
            if (isAdded) {
                ioExecutor.execute(i_2(20, this, toSave, onSuccess, onFailure))
            }
        } else {
            requirePinThen(toSave, false, onSuccess, onFailure)
        }
    }

    /**
     * The positive button's listener gets the fragment, and cancel simply closes the dialog.
     */
    fun showPremiumRequired() {
        if (!isAdded) return
        val builder = createDialogBuilder()
        builder.setTitle(R.string.cloud_sync_premium_required_title)
        builder.setMessage(R.string.restore_premium_required_message)
        showDialog(
            builder.setPositiveButton(R.string.cloud_sync_premium_required_action, ClickListener(this, 3))
                .setNegativeButton(android.R.string.cancel, null),
            null
        )
    }

    /**
     * The caller's listener is wrapped in ClickListener, and the show listener receives
     * checkedItem. The shown dialog is returned so the caller can keep or dismiss it.
     */
    fun showChoiceDialog(
        titleRes: Int,
        items: Array<CharSequence>,
        checkedItem: Int,
        clickListener: DialogInterface.OnClickListener
    ): AppDialog {
        val builder = createDialogBuilder()
        builder.setTitle(titleRes)
        builder.setSingleChoiceItems(items, checkedItem, ClickListener(clickListener, 2))
        return showDialog(
            builder.setNegativeButton(android.R.string.cancel, null),
            ChoiceDialogShowListener(this, checkedItem, 0)
        )
    }

    /**
     * The item callback, which gets the dialog, and the dismiss listener, which gets targetView
     * and callback, share selectedRef. Whatever the item callback stores in that slot is what the
     * dismiss listener finds once the dialog closes. lastAnimatedIndex goes to the show listener
     * together with the list.
     */
    fun showSelectorDialog(
        titleRes: Int,
        targetView: View,
        items: ArrayList<ChoiceItem>,
        lastAnimatedIndex: Int,
        callback: SelectionCallback
    ) {
        if (!isAdded) return
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_custom_selector, null, false)
        dialogView.findViewById<TextView>(R.id.dialog_title).setText(titleRes)

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.dialog_recycler_view)
        // Each selector list gets its own StickyFocusLinearLayoutManager from createLayoutManager.
        recyclerView.layoutManager = createLayoutManager()

        val selectedRef = arrayOfNulls<ChoiceItem>(1)
        val dialog = createThemedDialog(dialogView, SelectorDialogShowListener(this, recyclerView, lastAnimatedIndex, 0))

        DialogStyler.setOnDismissListener(dialog, SelectorDismissListener(0, this, targetView, selectedRef, callback))

        // The adapter is attached only after the dialog exists, because the item callback needs a
        // reference to the dialog.
        recyclerView.adapter = ContentAdapter(3, SelectorItemCallback(selectedRef, dialog, 0), items)
        dialog.show()
        // The width is set only after show(). It is 85 % of the screen width.
        fitDialogWidth(dialog)
    }

    /**
     * Does nothing until both the adapter and the store exist. A full notifyDataSetChanged rebinds
     * every row, so first the adapter position and view id of the focused child are saved. A
     * DeferredViewAction is then posted with them, and only when a position was found: a holder
     * without a position (-1) posts nothing.
     */
    fun refreshProfileLocks() {
        val adapter = profileLocksAdapter ?: return
        val store = profileStore ?: return
        // Save focus
        val list = profileLocksList
        var focusedPos = -1
        var focusedId = -1
        if (list != null) {
            val focused = list.findFocus()
            if (focused != null) {
                val vh = profileLocksList!!.findContainingViewHolder(focused)
                focusedPos = vh?.adapterPosition ?: -1
                focusedId = focused.id
            }
        }
        // The store's ids are copied into a new HashSet, so the adapter never shares the store's
        // own collection.
        adapter.checkedUserIds = HashSet(store.getLockedProfileIds())
        adapter.notifyDataSetChanged()
        val listAfter = profileLocksList
        if (listAfter != null && focusedPos != -1) {
            listAfter.post(DeferredViewAction(focusedPos, focusedId, 1, this))
        }
    }

    /**
     * A missing or non-positive "backup_last_at" shows the never text. Otherwise the millisecond
     * timestamp is shown as a short date and a short time in the device locale.
     */
    fun updateBackupStatus(backupStatus: TextView?, prefs: SharedPreferences) {
        if (backupStatus == null) return
        val lastAt = prefs.getLong("backup_last_at", 0L)
        if (lastAt <= 0L) {
            backupStatus.setText(R.string.prefs_backup_status_never)
        } else {
            val dateStr = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())
                .format(Date(lastAt))
            backupStatus.text = getString(R.string.prefs_backup_status_value, dateStr)
        }
    }

    /**
     * The preset is normalized first, so "custom" shows the custom_2 (standard) label and null or
     * "" show auto. "auto" itself has no branch and reaches the auto label through else.
     */
    fun updateBufferLabel(buffer: TextView, preset: String?) {
        buffer.setText(
            when (normalizeBufferPreset(preset)) {
                "fast" -> R.string.prefs_buffer_fast
                "balanced" -> R.string.prefs_buffer_balanced
                "conservative" -> R.string.prefs_buffer_conservative
                "custom_0" -> R.string.prefs_buffer_ultra_fast
                "custom_1" -> R.string.prefs_buffer_gaming
                "custom_2" -> R.string.prefs_buffer_standard
                "custom_3" -> R.string.prefs_buffer_stable
                "custom_4" -> R.string.prefs_buffer_maximum
                else -> R.string.prefs_buffer_auto
            }
        )
    }

    /**
     * Returns while the label is unbound or the fragment is detached. In follow-EPG mode the
     * formatted offset is wrapped in the follow-EPG string.
     */
    fun updateCatchupOffsetLabel() {
        val label = catchupOffsetValue ?: return
        if (!isAdded) return
        val ctx = requireContext()
        val offset = AppUtils.getCatchupOffset(ctx)
        val formatted = ServerTimeOffset.formatOffsetLabel(ctx, offset)
        label.text = if (AppUtils.isCatchupFollowingEpg(ctx)) {
            ctx.getString(R.string.prefs_catchup_offset_follow_epg, formatted)
        } else {
            formatted
        }
    }

    /**
     * Positions 0, 2 and 3 have their own labels; 1 and any other value show top right.
     */
    fun updateClockPositionLabel(textView: TextView?, position: Int) {
        if (textView == null) return
        textView.text = when (position) {
            0 -> getString(R.string.player_clock_overlay_position_top_left)
            2 -> getString(R.string.player_clock_overlay_position_bottom_left)
            3 -> getString(R.string.player_clock_overlay_position_bottom_right)
            else -> getString(R.string.player_clock_overlay_position_top_right)
        }
    }

    /**
     * 0 is small and 2 is large; 1 and any other value show medium.
     */
    fun updateClockSizeLabel(textView: TextView?, size: Int) {
        if (textView == null) return
        textView.text = when (size) {
            0 -> getString(R.string.player_clock_overlay_size_small)
            2 -> getString(R.string.player_clock_overlay_size_large)
            else -> getString(R.string.player_clock_overlay_size_medium)
        }
    }

    /**
     * Each non-null view has its running animation cancelled first. A cancelled
     * ViewPropertyAnimator skips its end action, so a fade-out still in progress cannot hide a
     * view that is being shown now.
     */
    fun setViewsVisibleAnimated(isVisible: Boolean, animated: Boolean, vararg views: View?) {
        if (views.isEmpty()) return
        views.forEach { v ->
            v ?: return@forEach
            v.animate().cancel()
            if (isVisible) {
                // Only views that are not yet VISIBLE are touched, and an INVISIBLE view counts as
                // hidden here. With animation the view starts transparent and 8 dp lower, which is
                // 16 px at density 2, and settles over 160 ms.
                if (v.visibility != View.VISIBLE) {
                    v.visibility = View.VISIBLE
                    if (animated) {
                        val translate = resources.displayMetrics.density * 8f
                        v.alpha = 0f
                        v.translationY = translate
                        v.animate().alpha(1f).translationY(0f).setDuration(160L).start()
                    } else {
                        v.alpha = 1f
                        v.translationY = 0f
                    }
                }
            } else {
                // Views that are GONE or INVISIBLE are left alone. An animated hide slides 6 dp
                // down and fades over 140 ms, with a ViewActionRunnable as its end action. An
                // instant hide resets alpha and translation so the next show starts from a clean
                // state.
                if (v.visibility != View.VISIBLE) return@forEach
                if (animated) {
                    val translate = resources.displayMetrics.density * 6f
                    v.animate().alpha(0f).translationY(translate).setDuration(140L)
                        .withEndAction(ViewActionRunnable(v, 8)).start()
                } else {
                    v.visibility = View.GONE
                    v.alpha = 1f
                    v.translationY = 0f
                }
            }
        }
    }

    /**
     * Both branches format the same program offset; follow-system mode wraps it in the
     * system-default text.
     */
    fun updateTimezoneLabel() {
        val label = timezoneValue ?: return
        if (!isAdded) return
        val ctx = requireContext()
        label.text = if (ServerTimeOffset.isFollowSystem(ctx)) {
            ctx.getString(
                R.string.prefs_timezone_system_default_label,
                ServerTimeOffset.formatOffsetLabel(ctx, ServerTimeOffset.getProgramOffsetMinutes(ctx))
            )
        } else {
            ServerTimeOffset.formatOffsetLabel(ctx, ServerTimeOffset.getProgramOffsetMinutes(ctx))
        }
    }

    /**
     * Looking up the saved component checks that the activity still exists. If the lookup throws,
     * for example because the app was removed, both saved keys are cleared and the row falls back
     * to ask each time. This keeps a dead component from reaching the player picker.
     */
    fun updatePlayerDefault(iconView: ImageView, textView: TextView, isTrailer: Boolean) {
        val c = requireContext()
        var component: ComponentName? = AppUtils.getSavedComponent(
            c,
            if (isTrailer) "pref_trailer_player_package" else "pref_external_player_package",
            if (isTrailer) "pref_trailer_player_activity" else "pref_external_player_activity"
        )
        var icon: Drawable? = null
        if (component != null) {
            try {
                c.packageManager.getActivityInfo(component, 0)
            } catch (e: Exception) {
                if (isTrailer) {
                    AppUtils.clearSavedComponent(c, "pref_trailer_player_package", "pref_trailer_player_activity")
                } else {
                    AppUtils.clearSavedComponent(c, "pref_external_player_package", "pref_external_player_activity")
                }
                component = null
            }
        }
        if (component == null) {
            textView.setText(R.string.prefs_external_player_ask_each_time)
            iconView.visibility = View.GONE
            return
        }
        var appLabel: CharSequence? = null
        try {
            val packageManager = c.packageManager
            appLabel = packageManager.getActivityInfo(component, 0).loadLabel(packageManager)
        } catch (e: Exception) { }

        // If the label cannot be loaded or is empty, the package name is shown instead.
        textView.text = if (TextUtils.isEmpty(appLabel)) component.packageName else appLabel

        // A missing or failed icon hides the icon view rather than leaving an earlier drawable in
        // place.
        try {
            icon = c.packageManager.getActivityIcon(component)
        } catch (e: Exception) { }
        if (icon != null) {
            iconView.setImageDrawable(icon)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
    }

    /**
     * Only the first TextView child of the tile is relabeled. Premium users get the plain label at
     * full opacity. Everyone else gets the label dimmed to 0.7, followed by a premium icon, or by
     * " *" when the drawable cannot be loaded. Any exception is swallowed, so the header simply
     * keeps its earlier text.
     */
    fun markSectionHeader(headerTile: LinearLayout?, labelRes: Int) {
        if (headerTile == null) return
        try {
            val textView = (0 until headerTile.childCount)
                .map { headerTile.getChildAt(it) }
                .filterIsInstance<TextView>()
                .firstOrNull()

            if (textView != null) {
                val label = getString(labelRes)
                if (premiumActive) {
                    textView.text = label
                    textView.alpha = 1f
                } else {
                    val premiumIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_premium)
                    if (premiumIcon != null) {
                        // mutate() gives this copy its own state, so setting its bounds and alpha
                        // does not change other drawables loaded from the same resource.
                        val icon = premiumIcon.mutate()
                        // The icon is 18 dp square: 36 px at density 2, rounded to the nearest
                        // pixel.
                        val iconSize = Math.round(resources.displayMetrics.density * 18f)
                        icon.setBounds(0, 0, iconSize, iconSize)
                        icon.alpha = 255
                        val spannable = SpannableStringBuilder(label)
                        spannable.append(' ')
                        val start = spannable.length
                        // ImageSpan draws the icon over the single object replacement character
                        // appended after the space, and SPAN_EXCLUSIVE_EXCLUSIVE stops the span
                        // from growing when text is added next to it.
                        spannable.append('\uFFFC')
                        spannable.setSpan(
                            ImageSpan(icon, ImageSpan.ALIGN_BOTTOM),
                            start, spannable.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        textView.text = spannable
                    } else {
                        textView.text = "$label *"
                    }
                    textView.alpha = 0.7f
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Both values come from "IPTVPrefs". A non-blank language is trimmed and lowercased under
     * Locale.ROOT, so " EN " is shown as "en" next to the status; a null or blank language shows
     * only the status. Any failure leaves the old text.
     */
    fun updateOpenSubtitlesStatus() {
        if (!isAdded || openSubtitlesStatus == null) return
        try {
            val prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val isConnected = prefs.getBoolean("open_subtitles_connected", false)
            val language = prefs.getString("open_subtitles_pref_lang", null)
            val statusLabel = if (isConnected)
                getString(R.string.opensubtitles_status_connected)
            else
                getString(R.string.opensubtitles_status_disconnected)
            openSubtitlesStatus?.text = if (language != null && language.trim().isNotEmpty())
                getString(R.string.opensubtitles_settings_summary_format, statusLabel, language.trim().lowercase(Locale.ROOT))
            else statusLabel
        } catch (e: Exception) { }
    }

    /**
     * The headers are relabeled first, then applyDefaultPreferences runs. It returns early unless
     * the premium state is ready, the fragment is attached and its view exists.
     */
    fun refreshSectionHeaders() {
        if (!isAdded) return
        try {
            markSectionHeader(playerHeader, R.string.prefs_section_player)
            markSectionHeader(historyFavHeader, R.string.prefs_history_favorites)
            markSectionHeader(interfaceHeader, R.string.prefs_interface)
            markSectionHeader(securityHeader, R.string.prefs_security)
            markSectionHeader(searchHeader, R.string.pref_search_default_filter)
            markSectionHeader(backupHeader, R.string.prefs_backup_title)
            applyDefaultPreferences()
        } catch (e: Exception) { }
    }

    fun updatePinStatus() {
        val pinStatus = profilePinStatus ?: return
        pinStatus.text = if (pinConfigured)
            getString(R.string.prefs_security_pin_status_set)
        else
            getString(R.string.prefs_security_pin_status_not_set)
    }

    /**
     * In follow mode the swatch's own label is shown; any other mode shows the custom text.
     */
    fun updateSelectorLabel() {
        if (!isAdded || selectorChoiceStatus == null) return
        val selection = UiModeHelper.getSwatchSelection(requireContext())
        val label = if (selection.isFollow) getString(selection.swatch.labelRes) else getString(R.string.theme_selector_custom)
        selectorChoiceStatus?.text = getString(R.string.prefs_selector_choice_summary_format, label)
    }

    /**
     * The font is applied to the label itself as well, so the row is shown in the font it names.
     */
    fun updateTextFontLabel() {
        if (!isAdded || textFontValue == null) return
        val fontKey = AppUtils.getTextFont(requireContext())
        textFontValue?.text = getString(DebugLogger.fontLabelRes(fontKey))
        TextSizeCache.applyFont(textFontValue, fontKey)
    }

    /**
     * Does nothing without a window or an attached activity. The width is 85 % of the display
     * width, truncated: a 1920 px wide screen gives 1632 px.
     */
    fun fitDialogWidth(dialog: AppDialog) {
        val window = dialog.window ?: return
        val act = activity ?: return
        val dm = DisplayMetrics()
        act.windowManager.defaultDisplay.getMetrics(dm)
        window.setLayout((dm.widthPixels * 0.85f).toInt(), -2)
    }

    /**
     * In follow mode the mode's own label is shown; otherwise the CUSTOM mode label is used.
     */
    fun updateThemeLabel() {
        if (!isAdded || themeChoiceStatus == null) return
        val theme = UiModeHelper.getModeSelection(requireContext())
        val baseMode = if (theme.isFollow) theme.mode else BaseThemeMode.CUSTOM
        themeChoiceStatus?.text = getString(R.string.prefs_theme_choice_summary_format, getString(baseMode.labelRes))
    }

    /**
     * Non-premium users get the locked summary and nothing else is read. Otherwise the checks run
     * in order. First comes the name of the saved theme profile for the current preset id. Next,
     * if either selection reports kind 2, the customized text is used. Last, a pair of theme label
     * and selector label is built, where a side not in follow mode takes the profile name, then
     * (for the theme side) the custom theme's name, then a generic custom string.
     */
    fun updateThemeStudioLabel() {
        if (!isAdded || themeStudioStatus == null) return
        if (!premiumActive) {
            themeStudioStatus?.setText(R.string.prefs_theme_studio_locked_summary)
            return
        }
        val ctx = requireContext()

        val summary = run {
            val studio = UiModeHelper.loadThemeProfile(ctx, UiModeHelper.loadPresetId(ctx))
            if (studio != null && !TextUtils.isEmpty(studio.name)) {
                studio.name
            } else {
                val theme = UiModeHelper.getModeSelection(ctx)
                val selection = UiModeHelper.getSwatchSelection(ctx)
                if (theme.kind == 2 || selection.kind == 2) {
                    ctx.getString(R.string.theme_studio_summary_customized)
                } else {
                    val theme2 = UiModeHelper.getModeSelection(ctx)
                    val themeModeLabel = if (theme2.isFollow) {
                        ctx.getString(theme2.mode.labelRes)
                    } else {
                        val studio2 = UiModeHelper.loadThemeProfile(ctx, UiModeHelper.loadPresetId(ctx))
                        if (studio2 != null && !TextUtils.isEmpty(studio2.name)) {
                            studio2.name
                        } else {
                            var fallback = UiModeHelper.loadCustomTheme(ctx).name
                            if (TextUtils.isEmpty(fallback)) {
                                fallback = ctx.getString(R.string.theme_mode_custom)
                            }
                            fallback
                        }
                    }
                    val selection2 = UiModeHelper.getSwatchSelection(ctx)
                    val selectorLabel = if (selection2.isFollow) {
                        ctx.getString(selection2.swatch.labelRes)
                    } else {
                        val studio2 = UiModeHelper.loadThemeProfile(ctx, UiModeHelper.loadPresetId(ctx))
                        if (studio2 != null && !TextUtils.isEmpty(studio2.name)) {
                            studio2.name
                        } else {
                            ctx.getString(R.string.theme_selector_custom)
                        }
                    }
                    ctx.getString(R.string.theme_studio_summary_pair_format, themeModeLabel, selectorLabel)
                }
            }
        }
        themeStudioStatus?.text = getString(R.string.prefs_theme_studio_summary_format, summary)
    }

    /**
     * Returns until the premium state is known, while detached, or when there is no view. After
     * the reset below, each row is filled with what non-premium users may see (fixed defaults) or,
     * for premium users, the stored values. The rows are bound with suppressListeners raised, so
     * listener objects can tell these code-driven changes apart from user input.
     */
    fun applyDefaultPreferences() {
        if (!premiumStateReady || !isAdded) return
        val v = view ?: return
        val c = requireContext()
        val prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val appPrefs = AppPreferences.getInstance(c)

        // This key is reset to false for every user, premium or not.
        ensureBoolean(prefs, "epg_list_program_title_two_lines", false)

        // Non-premium users get the default values back
        if (!premiumActive) {
            val shouldMarkStale = ensureBoolean(prefs, "vod_all_group_enabled", false)
            ensureBoolean(prefs, "vod_hide_metadata_panel", false)
            ensureString(prefs, "epg_list_card_size", "normal")
            ensureBoolean(prefs, "epg_channel_name_two_lines", false)
            ensureBoolean(prefs, "epg_show_channel_numbers", false)
            ensureString(prefs, "epg_action_buttons_visibility", "always")
            ensureBoolean(prefs, "show_drawer_buttons", true)
            ensureBoolean(prefs, "exit_without_confirmation", true)
            ensureBoolean(prefs, "profile_pin_lock_settings", false)

            // The watched badge and its threshold are written every time, with no check for
            // change, into the application context's "IPTVPrefs"; the threshold is 95 clamped by
            // AppUtils.
            c.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("watched_movies_badge_enabled", false).apply()
            c.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit().putInt("watched_movies_threshold_percent", AppUtils.clampWatchedThreshold(95)).apply()

            (appPrefs.prefs as SharedPreferences).edit().putInt("autoplay_episode_threshold_percent", 98).apply()
            AppUtils.clearSavedComponent(c, "pref_external_player_package", "pref_external_player_activity")
            AppUtils.clearSavedComponent(c, "pref_trailer_player_package", "pref_trailer_player_activity")
            appPrefs.setClockOverlayEnabled(false)

            // Font
            if (AppUtils.getTextFont(c) != 9) {
                c.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putString("ui_text_font", AppUtils.fontKey(9)).apply()
            }

            // Reset theme to default preset (Slate Cyan)
            val themeSettings = UiModeHelper.getThemeSettings(c)
            val baseMode = BaseThemeMode.DEFAULT_WAVE
            themeSettings.setBaseThemeMode(baseMode)
            val swatch = Swatch.SLATE_CYAN
            themeSettings.primarySwatchId = swatch
            themeSettings.menuSwatchId = swatch
            themeSettings.groupListSwatchId = swatch
            themeSettings.actionButtonSwatchId = swatch
            UiModeHelper.saveTheme(
                c, ModeSelection.ofFollow(baseMode), SwatchSelection.ofFollow(swatch),
                PlayerBehavior.FOLLOW_APP_THEME, themeSettings, null
            )

            // The cache is marked stale only when the "all" group setting really changed, so
            // repeated visits by non-premium users do not invalidate it again.
            if (shouldMarkStale) MediaGroupCountCache.markStale()
        }

        // For non-premium users these are literals, not values read back, so the rows show the
        // defaults even if a write above has not landed yet. The clock position, opacity and size
        // are read for everyone because their rows stay hidden while the overlay is off.
        val vodGroupAll = if (premiumActive) prefs.getBoolean("vod_all_group_enabled", false) else false
        val vodHideMetadata = if (premiumActive) prefs.getBoolean("vod_hide_metadata_panel", false) else false
        val cardSize = if (premiumActive) AppUtils.getEpgCardSize(c) else 2
        val epgChanLines = if (premiumActive) prefs.getBoolean("epg_channel_name_two_lines", false) else false
        val epgNums = if (premiumActive) prefs.getBoolean("epg_show_channel_numbers", true) else false
        val actionBtnVis = if (premiumActive) prefs.getString("epg_action_buttons_visibility", "always") ?: "always" else "always"
        val drawerBtns = if (premiumActive) prefs.getBoolean("show_drawer_buttons", true) else true
        val exitNoConfirm = if (premiumActive) prefs.getBoolean("exit_without_confirmation", true) else true
        val pinLock = if (premiumActive) prefs.getBoolean("profile_pin_lock_settings", false) else false
        val watchedBadge = premiumActive && c.applicationContext
            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("watched_movies_badge_enabled", false)
        val watchedPct = if (premiumActive) AppUtils.getWatchedThresholdPercent(c) else AppUtils.clampWatchedThreshold(95)
        val clockOverlayEnabled = premiumActive && appPrefs.isClockOverlayEnabled()
        val clockPosition = appPrefs.getClockOverlayPosition()
        val clockOpacity = appPrefs.getClockOverlayOpacity()
        val clockSize = appPrefs.getClockOverlaySize()

        // The bind task gets every row view and value it needs, plus the root view and appPrefs.
        // It runs synchronously on this thread, and the card size is 2 whenever premium is off.
        val runnable = PreferencesBindTask(this,
            v.findViewById<ImageView>(R.id.ivVodGroupAllEnabled),
            vodGroupAll,
            v.findViewById<ImageView>(R.id.ivVodHideMetadataPanelEnabled),
            vodHideMetadata,
            v.findViewById<TextView>(R.id.tvEpgListCardSizeValue),
            cardSize,
            v.findViewById<SwitchCompat>(R.id.switchEpgChannelNameTwoLines),
            epgChanLines,
            v.findViewById<SwitchCompat>(R.id.switchEpgChannelNumbers),
            epgNums,
            v.findViewById<TextView>(R.id.tvEpgActionButtonsValue),
            actionBtnVis,
            v.findViewById<SwitchCompat>(R.id.switchShowDrawerButtons),
            drawerBtns,
            v.findViewById<SwitchCompat>(R.id.switchExitWithoutConfirmation),
            exitNoConfirm,
            v.findViewById<SwitchCompat>(R.id.switchSettingsPinLock),
            pinLock,
            v.findViewById<ImageView>(R.id.ivWatchedBadge),
            watchedBadge,
            v.findViewById<TextView>(R.id.tvWatchedThresholdValue),
            watchedPct,
            v,
            appPrefs,
            v.findViewById<TextView>(R.id.tvExternalPlayerDefaultValue),
            v.findViewById<ImageView>(R.id.ivExternalPlayerDefaultIcon),
            v.findViewById<TextView>(R.id.tvTrailerPlayerDefaultValue),
            v.findViewById<ImageView>(R.id.ivTrailerPlayerDefaultIcon),
            v.findViewById<ImageView>(R.id.ivClockOverlayEnabled),
            clockOverlayEnabled,
            v.findViewById<TextView>(R.id.tvClockOverlayPositionValue),
            clockPosition,
            v.findViewById<TextView>(R.id.tvClockOverlayOpacityValue),
            clockOpacity,
            v.findViewById<TextView>(R.id.tvClockOverlaySizeValue),
            clockSize,
            v.findViewById<View>(R.id.layoutClockOverlayPosition),
            v.findViewById<View>(R.id.layoutClockOverlayOpacity),
            v.findViewById<View>(R.id.layoutClockOverlaySize)
        )

        // The flag is lowered in finally, so a crash inside the bind task cannot leave later user
        // toggles ignored.
        suppressListeners = true
        try {
            runnable.run()
        } finally {
            suppressListeners = false
        }

        // The theme and font labels are refreshed after the reset, and the stored font is then
        // applied to the whole view tree.
        updateTextFontLabel()
        updateThemeLabel()
        updateSelectorLabel()
        updateThemeStudioLabel()
        TextSizeCache.applyFontToTree(AppUtils.getTextFont(c), v)
    }

    /**
     * The lock flag is written to two places: the profile store's prefs, when the store exists,
     * and the passed prefs. The switch is set with listeners suppressed, so the change does not
     * come back in as a user toggle.
     */
    fun setProfilePinLock(prefs: SharedPreferences, enabled: Boolean) {
        val store = profileStore
        if (store != null) {
            (store.prefs as SharedPreferences).edit().putBoolean("profile_pin_lock_settings", enabled).apply()
        }
        setSwitchAndPreference(prefs, settingsPinLockSwitch, "profile_pin_lock_settings", enabled)
    }

    /**
     * Builds the whole screen in one pass. Each block looks up its row views, shows the stored
     * value, and attaches a listener object with the fragment and the row's views. Optional rows
     * are bound only when all their views exist, while rows the layout is required to contain are
     * used directly.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_preferences, container, false)
        profileStore = ContentRepository.getInstance(requireContext())

        // ---- User-Agent section ----
        val tvCurrentUserAgent: TextView = v.findViewById(R.id.tvCurrentUserAgent)
        val etCustomUserAgent: EditText = v.findViewById(R.id.etCustomUserAgent)
        val btnSaveUserAgent: Button = v.findViewById(R.id.btnSaveUserAgent)
        val btnResetUserAgent: Button = v.findViewById(R.id.btnResetUserAgent)
        val btnShowPresets: Button = v.findViewById(R.id.btnShowPresets)
        // The text shows the user agent currently in effect. Save and reset both use
        // UserAgentClickListener; the two constructors are told apart only by the order of their
        // arguments.
        val userAgentManager = CallbackRouter.getInstance(requireContext())
        tvCurrentUserAgent.text = userAgentManager.getUserAgent()
        btnShowPresets.setOnClickListener(PreferenceClickListener(this, userAgentManager, etCustomUserAgent))
        btnSaveUserAgent.setOnClickListener(UserAgentClickListener(this, etCustomUserAgent, userAgentManager, tvCurrentUserAgent))
        btnResetUserAgent.setOnClickListener(UserAgentClickListener(this, userAgentManager, tvCurrentUserAgent, etCustomUserAgent))

        // ---- Accordion headers ----
        playerHeader = v.findViewById(R.id.headerPlayer)
        val contentPlayer: LinearLayout = v.findViewById(R.id.contentPlayer)
        val arrowPlayer: View = v.findViewById(R.id.arrowPlayer)
        playerHeader!!.setOnClickListener(ExpandToggleClickListener(contentPlayer, arrowPlayer, 0))

        historyFavHeader = v.findViewById(R.id.headerHistoryFav)
        val contentHistoryFav: LinearLayout = v.findViewById(R.id.contentHistoryFav)
        val arrowHistoryFav: View = v.findViewById(R.id.arrowHistoryFav)
        historyFavHeader!!.setOnClickListener(ExpandToggleClickListener(contentHistoryFav, arrowHistoryFav, 1))

        interfaceHeader = v.findViewById(R.id.headerInterface)
        val contentInterface: LinearLayout = v.findViewById(R.id.contentInterface)
        val arrowInterface: View = v.findViewById(R.id.arrowInterface)
        interfaceHeader!!.setOnClickListener(ExpandToggleClickListener(contentInterface, arrowInterface, 2))

        securityHeader = v.findViewById(R.id.headerSecurity)
        val contentSecurity: LinearLayout? = v.findViewById(R.id.contentSecurity)
        val arrowSecurity: View? = v.findViewById(R.id.arrowSecurity)
        if (securityHeader != null && contentSecurity != null && arrowSecurity != null) {
            securityHeader!!.setOnClickListener(ExpandToggleClickListener(contentSecurity, arrowSecurity, 3))
        }

        searchHeader = v.findViewById(R.id.headerSearch)
        val contentSearch: LinearLayout = v.findViewById(R.id.contentSearch)
        val arrowSearch: View = v.findViewById(R.id.arrowSearch)
        searchHeader!!.setOnClickListener(ExpandToggleClickListener(contentSearch, arrowSearch, 4))

        backupHeader = v.findViewById(R.id.headerBackup)
        val contentBackup: LinearLayout? = v.findViewById(R.id.contentBackup)
        val arrowBackup: View? = v.findViewById(R.id.arrowBackup)
        backupHeader!!.setOnClickListener(ExpandToggleClickListener(contentBackup, arrowBackup, 5))

        // Initialisement des fleches (toutes fermé)
        contentInterface.visibility = View.GONE
        arrowInterface.rotation = 0f
        if (contentSecurity != null && arrowSecurity != null) {
            contentSecurity.visibility = View.GONE
            arrowSecurity.rotation = 0f
        }
        contentHistoryFav.visibility = View.GONE
        arrowHistoryFav.rotation = 0f
        contentSearch.visibility = View.GONE
        arrowSearch.rotation = 0f
        contentPlayer.visibility = View.GONE
        arrowPlayer.rotation = 0f
        if (contentBackup != null) {
            contentBackup.visibility = View.GONE
            arrowBackup!!.rotation = 0f
        }

        // ---- History & Favorites ----
        val maxFavoritesLayout: View = v.findViewById(R.id.layoutMaxFavorites)
        val maxFavoritesValue: TextView = v.findViewById(R.id.tvMaxFavoritesValue)
        val historyThresholdLayout: View = v.findViewById(R.id.layoutHistoryThreshold)
        val historyThresholdValue: TextView = v.findViewById(R.id.tvHistoryThresholdValue)
        val maxHistoryLayout: View = v.findViewById(R.id.layoutMaxHistory)
        val maxHistoryValue: TextView = v.findViewById(R.id.tvMaxHistoryValue)
        val watchedBadgeLayout: View? = v.findViewById(R.id.layoutWatchedBadge)
        val historyWatchedMovieCount: ImageView? = v.findViewById(R.id.ivWatchedBadge)
        val watchedThresholdLayout: View? = v.findViewById(R.id.layoutWatchedThreshold)
        val historyWatchedThresholdValue: TextView? = v.findViewById(R.id.tvWatchedThresholdValue)

        // Most rows below read and write this "IPTVPrefs" file through the shared preferences
        // reference.
        val preferences = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)

        profilePinManageLayout = v.findViewById(R.id.layoutProfilePinManage)
        profilePinStatus = v.findViewById(R.id.tvProfilePinStatus)
        profileLocksList = v.findViewById(R.id.rvProfileLocks)
        settingsPinLockLayout = v.findViewById(R.id.layoutSettingsPinLock)
        settingsPinLockSwitch = v.findViewById(R.id.switchSettingsPinLock)
        profileLocksEmpty = v.findViewById(R.id.tvProfileLocksEmpty)

        // The adapter is built only when the list view exists, and its row handler is a
        // PreferencesResultHandler variant bound to this fragment.
        profileLocksList?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            profileLocksAdapter = ProfileLockAdapter(PreferencesResultHandler(this, 2))
            profileLocksList!!.adapter = profileLocksAdapter
        }

        profilePinManageLayout?.setOnClickListener(SettingsClickListener(this, 12))

        // The switch's starting state comes from the profile store's prefs, not from "IPTVPrefs",
        // and it is false when there is no store. The row's click listener is given the switch.
        if (settingsPinLockLayout != null && settingsPinLockSwitch != null) {
            val store = profileStore
            val enabled = store != null &&
                (store.prefs as SharedPreferences).getBoolean("profile_pin_lock_settings", false)
            settingsPinLockSwitch!!.isChecked = enabled
            settingsPinLockSwitch?.setOnCheckedChangeListener(CheckedChangeHandler(this, preferences, 2))
            settingsPinLockLayout?.setOnClickListener(l_2(settingsPinLockSwitch, 18))
        }

        // The profile task is queued on ioExecutor only while attached, and it runs after any
        // earlier ioExecutor work.
        if (isAdded) {
            ioExecutor.execute(PreferencesFragmentTask(this, 6))
        }

        // ================= Stream format (TS / HLS) =================
        val streamFormatLayout: View? = v.findViewById(R.id.layoutStreamFormat)
        val streamFormatValue: TextView? = v.findViewById(R.id.tvStreamFormatValue)
        if (streamFormatLayout != null && streamFormatValue != null) {
            val format = preferences.getString("stream_delivery_format", "ts")
            if ("hls".equals(format, ignoreCase = true)) {
                streamFormatValue.setText(R.string.prefs_stream_format_hls_label)
            } else {
                streamFormatValue.setText(R.string.prefs_stream_format_ts_label)
            }
            streamFormatLayout.setOnClickListener(ValueClickListener(this, preferences, streamFormatValue, 7))
        }

        // ================= Configuration du Buffer =================
        val bufferSettingsLayout: View? = v.findViewById(R.id.layoutBufferSettings)
        val bufferSettingsValue: TextView? = v.findViewById(R.id.tvBufferSettingsValue)
        if (bufferSettingsLayout != null && bufferSettingsValue != null) {
            val bufferPreset = preferences.getString("buffer_preset", "auto")
            updateBufferLabel(bufferSettingsValue, bufferPreset)
            bufferSettingsLayout.setOnClickListener(ValueClickListener(this, preferences, bufferSettingsValue, 0))
        }

        // The VOD profile is read through AppUtils and normalized twice, once here and again
        // inside setVodBufferLabel, before a label is chosen.
        val bufferSettingsLayoutVod: View? = v.findViewById(R.id.layoutBufferSettingsVod)
        val bufferSettingsValueVod: TextView? = v.findViewById(R.id.tvBufferSettingsVodValue)
        if (bufferSettingsLayoutVod != null && bufferSettingsValueVod != null) {
            setVodBufferLabel(
                bufferSettingsValueVod,
                AppUtils.normalizeVodBufferPreset(
                    AppUtils.getBufferProfile(requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "vod")
                )
            )
            bufferSettingsLayoutVod.setOnClickListener(ChoiceClickListener(this, bufferSettingsValueVod, 0))
        }

        // ================= Auto-Skip épisodes =================
        val appPrefs = AppPreferences.getInstance(requireContext())
        val autoSkipEnabledLayout: View? = v.findViewById(R.id.layoutAutoSkipEnabled)
        val autoSkipEnabledSwitch: SwitchCompat? = v.findViewById(R.id.switchAutoSkipEnabled)
        if (autoSkipEnabledLayout != null && autoSkipEnabledSwitch != null) {
            autoSkipEnabledSwitch.isChecked = appPrefs.isAutoSkipEnabled()
            autoSkipEnabledSwitch.setOnCheckedChangeListener(CheckedChangeHandler(this, appPrefs, v))
            autoSkipEnabledLayout.setOnClickListener(l_2(autoSkipEnabledSwitch, 18))
        }

        val autoSkipThresholdLayout: View? = v.findViewById(R.id.layoutEpisodeAutoSkipThreshold)
        val autoSkipThresholdValue: TextView? = v.findViewById(R.id.tvEpisodeAutoSkipThresholdValue)
        // bindAutoSkipViews sets the percent label and hides the threshold row while auto-skip is
        // off. onResume runs it again.
        if (autoSkipThresholdLayout != null && autoSkipThresholdValue != null) {
            bindAutoSkipViews(v, appPrefs)
            autoSkipThresholdLayout.setOnClickListener(
                PlayerPrefsClickListener(this, appPrefs, autoSkipThresholdValue, 0)
            )
        }

        // ================= Player Defaults (External & Trailer) =================
        val externalPlayerLayout: View? = v.findViewById(R.id.layoutExternalPlayerDefault)
        val externalPlayerValue: TextView? = v.findViewById(R.id.tvExternalPlayerDefaultValue)
        val externalPlayerIcon: ImageView? = v.findViewById(R.id.ivExternalPlayerDefaultIcon)
        if (externalPlayerLayout != null && externalPlayerValue != null && externalPlayerIcon != null) {
            updatePlayerDefault(externalPlayerIcon, externalPlayerValue, false)
            externalPlayerLayout.setOnClickListener(PlayerDefaultClickListener(this, externalPlayerValue, externalPlayerIcon, 0))
        }

        val trailerPlayerLayout: View? = v.findViewById(R.id.layoutTrailerPlayerDefault)
        val trailerPlayerValue: TextView? = v.findViewById(R.id.tvTrailerPlayerDefaultValue)
        val trailerPlayerIcon: ImageView? = v.findViewById(R.id.ivTrailerPlayerDefaultIcon)
        if (trailerPlayerLayout != null && trailerPlayerValue != null && trailerPlayerIcon != null) {
            updatePlayerDefault(trailerPlayerIcon, trailerPlayerValue, true)
            trailerPlayerLayout.setOnClickListener(PlayerDefaultClickListener(this, trailerPlayerValue, trailerPlayerIcon, 1))
        }

        // ================= Surface Transition Workaround =================
        val surfaceTransitionWorkaroundLayout: View? = v.findViewById(R.id.layoutSurfaceTransitionWorkaround)
        val surfaceTransitionWorkaroundIcon: ImageView? = v.findViewById(R.id.ivSurfaceTransitionWorkaroundEnabled)
        if (surfaceTransitionWorkaroundLayout != null && surfaceTransitionWorkaroundIcon != null) {
            val playerPrefs = AppPreferences.getInstance(requireContext())
            setIndicatorVisible(
                surfaceTransitionWorkaroundIcon,
                (playerPrefs.prefs as SharedPreferences).getBoolean("force_surface_workaround", false)
            )
            surfaceTransitionWorkaroundLayout.setOnClickListener(
                PreferenceClickListener(this, playerPrefs, surfaceTransitionWorkaroundIcon)
            )
        }

        // ================= OpenSubtitles & Subtitles Enabled Default =================
        val subtitlesLayout: View? = v.findViewById(R.id.layoutSubtitlesEnabled)
        val subtitlesIcon: ImageView? = v.findViewById(R.id.ivSubtitlesEnabled)
        if (subtitlesLayout != null && subtitlesIcon != null) {
            setToggleIndicatorVisible(subtitlesIcon, preferences.getBoolean("subtitles_enabled_default", false))
            subtitlesLayout.setOnClickListener(ToggleIconClickListener(this, preferences, subtitlesIcon, 0))
        }

        // The status line is kept in a field because onResume refreshes it every time.
        val openSubtitlesLayout: View? = v.findViewById(R.id.layoutOpenSubtitlesSettings)
        openSubtitlesStatus = v.findViewById(R.id.tvOpenSubtitlesStatus)
        openSubtitlesLayout?.setOnClickListener(SettingsClickListener(this, 0))
        updateOpenSubtitlesStatus()

        // ================= Clock Overlay Settings =================
        val clockOverlayEnabledLayout: View? = v.findViewById(R.id.layoutClockOverlayEnabled)
        val clockOverlayEnabledIcon: ImageView? = v.findViewById(R.id.ivClockOverlayEnabled)
        val clockOverlayPositionLayout: View? = v.findViewById(R.id.layoutClockOverlayPosition)
        val clockOverlayPositionValue: TextView? = v.findViewById(R.id.tvClockOverlayPositionValue)
        val clockOverlayOpacityLayout: View? = v.findViewById(R.id.layoutClockOverlayOpacity)
        val clockOverlayOpacityValue: TextView? = v.findViewById(R.id.tvClockOverlayOpacityValue)
        val clockOverlaySizeLayout: View? = v.findViewById(R.id.layoutClockOverlaySize)
        val clockOverlaySizeValue: TextView? = v.findViewById(R.id.tvClockOverlaySizeValue)

        val playerPrefs2 = AppPreferences.getInstance(requireContext())

        if (clockOverlayEnabledLayout != null && clockOverlayEnabledIcon != null) {
            val isEnabled = playerPrefs2.isClockOverlayEnabled()
            setIndicatorVisible(clockOverlayEnabledIcon, isEnabled)
            setViewsVisibleAnimated(isEnabled, false,
                clockOverlayPositionLayout,
                clockOverlayOpacityLayout,
                clockOverlaySizeLayout)
            clockOverlayEnabledLayout.setOnClickListener(
                AdvancedOptionClickListener(this, playerPrefs2, clockOverlayEnabledIcon,
                    clockOverlayPositionLayout, clockOverlayOpacityLayout, clockOverlaySizeLayout, 0)
            )
        }

        if (clockOverlayPositionLayout != null && clockOverlayPositionValue != null) {
            updateClockPositionLabel(clockOverlayPositionValue, playerPrefs2.getClockOverlayPosition())
            clockOverlayPositionLayout.setOnClickListener(
                PlayerPrefsClickListener(this, playerPrefs2, clockOverlayPositionValue, 1)
            )
        }

        if (clockOverlayOpacityLayout != null && clockOverlayOpacityValue != null) {
            clockOverlayOpacityValue.setText(formatOpacity(playerPrefs2.getClockOverlayOpacity()))
            clockOverlayOpacityLayout.setOnClickListener(
                PlayerPrefsClickListener(this, playerPrefs2, clockOverlayOpacityValue, 2)
            )
        }

        if (clockOverlaySizeLayout != null && clockOverlaySizeValue != null) {
            updateClockSizeLabel(clockOverlaySizeValue, playerPrefs2.getClockOverlaySize())
            clockOverlaySizeLayout.setOnClickListener(
                PlayerPrefsClickListener(this, playerPrefs2, clockOverlaySizeValue, 3)
            )
        }

        // ================= History & Favorites Limits and Thresholds =================
        val maxFavorites = preferences.getInt("favorites_max_count", 50)
        val maxHistory = preferences.getInt("history_max_count", 10)
        val historyThresholdMs = preferences.getLong("history_watch_threshold_ms", 60000L)
        val startupScreen = preferences.getString("startup_screen", "last")
        val historyDisabled = preferences.getBoolean("history_disabled", false)
        val searchDefaultFilter = preferences.getString("default_search_filter", "all")

        maxFavoritesValue.text = maxFavorites.toString()
        maxHistoryValue.text = maxHistory.toString()
        historyThresholdValue.text = formatHistoryThreshold(historyThresholdMs, historyDisabled)

        // The badge flag is read from the application context's prefs, the same place
        // applyDefaultPreferences writes it.
        if (historyWatchedMovieCount != null) {
            val badgeEnabled = requireContext().applicationContext
                .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("watched_movies_badge_enabled", false)
            setIndicatorVisible(historyWatchedMovieCount, badgeEnabled)
        }
        historyWatchedThresholdValue?.text = formatPercent(AppUtils.getWatchedThresholdPercent(requireContext()))

        val startupScreenValue = v.findViewById<TextView>(R.id.tvStartupScreenValue)
        startupScreenValue.text = getStartupScreenLabel(startupScreen)
        val defaultSearchFilterValue = v.findViewById<TextView>(R.id.tvDefaultSearchFilterValue)
        defaultSearchFilterValue.text = getSearchFilterLabel(searchDefaultFilter)

        maxFavoritesLayout.setOnClickListener(ValueClickListener(this, preferences, maxFavoritesValue, 1))
        maxHistoryLayout.setOnClickListener(ValueClickListener(this, preferences, maxHistoryValue, 2))

        if (watchedBadgeLayout != null && historyWatchedMovieCount != null) {
            watchedBadgeLayout.setOnClickListener(PreferenceClickListener(this, historyWatchedMovieCount, 28))
        }
        if (watchedThresholdLayout != null && historyWatchedThresholdValue != null) {
            watchedThresholdLayout.setOnClickListener(ChoiceClickListener(this, historyWatchedThresholdValue, 1))
        }

        historyThresholdLayout.setOnClickListener(ValueClickListener(this, preferences, historyThresholdValue, 3))
        v.findViewById<View>(R.id.layoutStartupScreen)
            .setOnClickListener(OptionDialogClickListener(this, startupScreen, preferences, startupScreenValue))

        // The listener gets the raw stored value, while the label comes from AppUtils, which reads
        // the setting again on its own.
        val timeFormatLayout: View? = v.findViewById(R.id.layoutTimeFormat)
        val timeFormatValue: TextView? = v.findViewById(R.id.tvTimeFormatValue)
        if (timeFormatLayout != null && timeFormatValue != null) {
            val timeFormat = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("time_format_preference", "system")
            timeFormatValue.text = AppUtils.getTimeFormatLabel(requireContext())
            timeFormatLayout.setOnClickListener(OptionDialogClickListener(this, preferences, timeFormatValue, timeFormat, 1))
        }

        // ================= UI Text Size =================
        val uiTextSizeLayout: View? = v.findViewById(R.id.layoutTextSize)
        textSizeValue = v.findViewById(R.id.tvTextSizeValue)
        if (uiTextSizeLayout != null && textSizeValue != null) {
            if (isAdded && textSizeValue != null) {
                textSizeValue!!.text = getString(AppUtils.getTextSize(requireContext()).labelRes)
            }
            uiTextSizeLayout.setOnClickListener(SettingsClickListener(this, 1))
        }

        // ================= UI Text Font =================
        val uiTextFontLayout: View? = v.findViewById(R.id.layoutTextFont)
        textFontValue = v.findViewById(R.id.tvTextFontValue)
        if (uiTextFontLayout != null && textFontValue != null) {
            updateTextFontLabel()
            uiTextFontLayout.setOnClickListener(SettingsClickListener(this, 2))
        }

        // ================= Unified UI Mode / Theme Choice =================
        themeChoiceLayout = v.findViewById(R.id.layoutThemeChoice)
        themeChoiceStatus = v.findViewById(R.id.tvThemeChoiceStatus)
        if (themeChoiceLayout != null && themeChoiceStatus != null) {
            updateThemeLabel()
            themeChoiceLayout?.setOnClickListener(SettingsClickListener(this, 3))
        }

        // ================= Unified Default Selector Choice =================
        selectorChoiceLayout = v.findViewById(R.id.layoutSelectorChoice)
        selectorChoiceStatus = v.findViewById(R.id.tvSelectorChoiceStatus)
        if (selectorChoiceLayout != null && selectorChoiceStatus != null) {
            updateSelectorLabel()
            selectorChoiceLayout?.setOnClickListener(SettingsClickListener(this, 4))
        }

        // ================= Theme Studio =================
        themeStudioLayout = v.findViewById(R.id.layoutThemeStudio)
        themeStudioStatus = v.findViewById(R.id.tvThemeStudioStatus)
        if (themeStudioLayout != null && themeStudioStatus != null) {
            updateThemeStudioLabel()
            themeStudioLayout?.setOnClickListener(SettingsClickListener(this, 5))
        }

        // ================= Search & Backup =================
        v.findViewById<View>(R.id.layoutDefaultSearchFilter)
            .setOnClickListener(OptionDialogClickListener(this, preferences, defaultSearchFilterValue, searchDefaultFilter, 2))

        // The table count is worked out on backgroundExecutor. The auto-backup rows and the auto
        // value are always hidden.
        val backupTablesLayout: View? = v.findViewById(R.id.layoutBackupTables)
        val backupAutoLayout: View? = v.findViewById(R.id.layoutBackupAuto)
        val backupNowLayout: View? = v.findViewById(R.id.layoutBackupNow)
        val backupRestoreLayout: View? = v.findViewById(R.id.layoutBackupRestore)
        val backupTablesValue: TextView? = v.findViewById(R.id.tvBackupTables)
        val backupAutoValue: TextView? = v.findViewById(R.id.tvBackupAuto)
        val backupLastValue: TextView? = v.findViewById(R.id.tvBackupStatus)

        backupTablesValue?.let {
            backgroundExecutor.execute(BackupStatusTask(this, it, 2))
        }
        backupAutoValue?.visibility = View.GONE
        backupLastValue?.let { updateBackupStatus(it, preferences) }
        backupTablesLayout?.visibility = View.GONE
        backupAutoLayout?.visibility = View.GONE

        // Ensure auto-backup is disabled
        try {
            requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("backup_auto_enabled", false).putLong("backup_auto_hours", 0L).apply()
            BackupWorker.schedule(0L, requireContext(), false)
        } catch (t: Exception) {
            Log.w("PreferencesFragment", "Unable to disable auto-backup", t)
        }

        backupNowLayout?.setOnClickListener(ValueClickListener(this, preferences, backupLastValue, 4))
        backupRestoreLayout?.setOnClickListener(SettingsClickListener(this, 6))

        // ================= Language =================
        languageSelectorLayout = v.findViewById(R.id.layoutLanguageSelector)
        languageValue = v.findViewById(R.id.tvCurrentLanguage)
        languageSelectorLayout?.setOnClickListener(SettingsClickListener(this, 7))
        languageValue?.setOnClickListener(SettingsClickListener(this, 8))

        // A saved code outside the 13 listed shows the French label.
        languageValue?.let { tv ->
            val displayLabel = when (getPreferredLanguage()) {
                "fr" -> getString(R.string.ui_francais)
                "en" -> getString(R.string.ui_anglais)
                "es" -> getString(R.string.ui_espagnol)
                "it" -> getString(R.string.ui_italien)
                "de" -> getString(R.string.ui_allemand)
                "pt" -> getString(R.string.ui_portugais)
                "pl" -> getString(R.string.ui_polonais)
                "tr" -> getString(R.string.ui_turc)
                "nl" -> getString(R.string.ui_neerlandais)
                "ar" -> getString(R.string.ui_arabe)
                "hr" -> getString(R.string.ui_croate)
                "el" -> getString(R.string.ui_grec)
                "fi" -> getString(R.string.ui_finnish)
                else -> getString(R.string.ui_francais)
            }
            tv.text = displayLabel
        }

        // The timezone and catch-up labels are bound here and also refreshed by the listener
        // registered in onStart.
        val timezoneSelectorLayout: View? = v.findViewById(R.id.layoutTimezoneSelector)
        timezoneValue = v.findViewById(R.id.tvCurrentTimezone)
        timezoneSelectorLayout?.setOnClickListener(SettingsClickListener(this, 9))
        updateTimezoneLabel()

        val catchupOffsetLayout: View? = v.findViewById(R.id.layoutCatchupOffset)
        catchupOffsetValue = v.findViewById(R.id.tvCurrentCatchupOffset)
        catchupOffsetLayout?.setOnClickListener(SettingsClickListener(this, 10))
        updateCatchupOffsetLabel()

        // Both VOD rows show their state as icon visibility, and each row has its own
        // ToggleIconClickListener variant.
        val vodGroupAllLayout: View? = v.findViewById(R.id.layoutVodGroupAll)
        val vodGroupAllIcon: ImageView? = v.findViewById(R.id.ivVodGroupAllEnabled)
        if (vodGroupAllLayout != null && vodGroupAllIcon != null) {
            setToggleIndicatorVisible(vodGroupAllIcon, preferences.getBoolean("vod_all_group_enabled", false))
            vodGroupAllLayout.setOnClickListener(ToggleIconClickListener(this, preferences, vodGroupAllIcon, 1))
        }

        val vodHideMetadataPanelLayout: View? = v.findViewById(R.id.layoutVodHideMetadataPanel)
        val vodHideMetadataPanelIcon: ImageView? = v.findViewById(R.id.ivVodHideMetadataPanelEnabled)
        if (vodHideMetadataPanelLayout != null && vodHideMetadataPanelIcon != null) {
            setIndicatorVisible(vodHideMetadataPanelIcon, preferences.getBoolean("vod_hide_metadata_panel", false))
            vodHideMetadataPanelLayout.setOnClickListener(ToggleIconClickListener(this, preferences, vodHideMetadataPanelIcon, 2))
        }

        // ================= EPG Settings =================
        val epgCardSizeLayout: View? = v.findViewById(R.id.layoutEpgListCardSize)
        val epgCardSizeValue: TextView? = v.findViewById(R.id.tvEpgListCardSizeValue)
        // Non-premium users see card size 2 here, the same value applyDefaultPreferences shows
        // them.
        if (epgCardSizeLayout != null && epgCardSizeValue != null) {
            val cardSize = if (premiumActive) AppUtils.getEpgCardSize(requireContext()) else 2
            setCardSizeLabel(epgCardSizeValue, cardSize)
            epgCardSizeLayout.setOnClickListener(ChoiceClickListener(this, epgCardSizeValue, 2))
        }

        // Each of these switches gets two listeners with the same index: one for checked changes
        // and one that handles clicks on the whole row.
        val epgChannelNameLayout: View? = v.findViewById(R.id.layoutEpgChannelNameTwoLines)
        val epgChannelNameSwitch: SwitchCompat? = v.findViewById(R.id.switchEpgChannelNameTwoLines)
        if (epgChannelNameLayout != null && epgChannelNameSwitch != null) {
            epgChannelNameSwitch.isChecked = preferences.getBoolean("epg_channel_name_two_lines", false)
            epgChannelNameSwitch.setOnCheckedChangeListener(SwitchListener(this, preferences, epgChannelNameSwitch, 0))
            epgChannelNameLayout.setOnClickListener(PreferenceSwitchClickListener(this, preferences, epgChannelNameSwitch, 0))
        }

        val epgChannelNumbersLayout: View? = v.findViewById(R.id.layoutEpgChannelNumbers)
        val epgChannelNumbersSwitch: SwitchCompat? = v.findViewById(R.id.switchEpgChannelNumbers)
        if (epgChannelNumbersLayout != null && epgChannelNumbersSwitch != null) {
            // A missing key reads as true here, unlike the other EPG switches, which default to
            // false.
            epgChannelNumbersSwitch.isChecked = preferences.getBoolean("epg_show_channel_numbers", true)
            epgChannelNumbersSwitch.setOnCheckedChangeListener(SwitchListener(this, preferences, epgChannelNumbersSwitch, 1))
            epgChannelNumbersLayout.setOnClickListener(PreferenceSwitchClickListener(this, preferences, epgChannelNumbersSwitch, 1))
        }

        val epgActionButtonsLayout: View? = v.findViewById(R.id.layoutEpgActionButtons)
        val epgActionButtonsValue: TextView? = v.findViewById(R.id.tvEpgActionButtonsValue)
        if (epgActionButtonsLayout != null && epgActionButtonsValue != null) {
            val pref = preferences.getString("epg_action_buttons_visibility", "always")
            setEpgActionButtonsLabel(epgActionButtonsValue, pref)
            epgActionButtonsLayout.setOnClickListener(ValueClickListener(this, preferences, epgActionButtonsValue, 5))
        }

        // Reminder lead time
        val epgReminderLeadTimeLayout: View? = v.findViewById(R.id.layoutEpgReminderLeadTime)
        val epgReminderLeadTimeValue: TextView? = v.findViewById(R.id.tvReminderLeadTimeValue)
        // The count is shown with the minutes plural, so 1 and 5 get their own grammatical forms;
        // the default is 5.
        if (epgReminderLeadTimeLayout != null && epgReminderLeadTimeValue != null) {
            val leadTime = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getInt("reminder_lead_time_minutes", 5)
            epgReminderLeadTimeValue.text = resources.getQuantityString(
                R.plurals.minutes, leadTime, leadTime)
            epgReminderLeadTimeLayout.setOnClickListener(ValueClickListener(this, preferences, epgReminderLeadTimeValue, 6))
        }

        // ================= Static Menu Settings =================
        val staticMenuLayout: View? = v.findViewById(R.id.layoutStaticMenuSettings)
        val staticMenuValue: TextView? = v.findViewById(R.id.tvStaticMenuStatus)
        staticMenuLayout?.setOnClickListener(SettingsClickListener(this, 11))

        // ================= Drawer Buttons =================
        val drawerButtonsLayout: View? = v.findViewById(R.id.layoutShowDrawerButtons)
        val drawerButtonsSwitch: SwitchCompat? = v.findViewById(R.id.switchShowDrawerButtons)
        if (drawerButtonsLayout != null && drawerButtonsSwitch != null) {
            drawerButtonsSwitch.isChecked = preferences.getBoolean("show_drawer_buttons", true)
            drawerButtonsSwitch.setOnCheckedChangeListener(SwitchListener(this, preferences, drawerButtonsSwitch, 2))
            drawerButtonsLayout.setOnClickListener(PreferenceSwitchClickListener(this, preferences, drawerButtonsSwitch, 2))
        }

        // ================= Exit Without Confirmation =================
        val exitWithoutConfirmationLayout: View? = v.findViewById(R.id.layoutExitWithoutConfirmation)
        val exitWithoutConfirmationSwitch: SwitchCompat? = v.findViewById(R.id.switchExitWithoutConfirmation)
        if (exitWithoutConfirmationLayout != null && exitWithoutConfirmationSwitch != null) {
            exitWithoutConfirmationSwitch.isChecked = preferences.getBoolean("exit_without_confirmation", true)
            exitWithoutConfirmationSwitch.setOnCheckedChangeListener(
                SwitchListener(this, preferences, exitWithoutConfirmationSwitch, 3)
            )
            exitWithoutConfirmationLayout.setOnClickListener(
                PreferenceSwitchClickListener(this, preferences, exitWithoutConfirmationSwitch, 3)
            )
        }

        // When the premium state is already known, for example when the view is rebuilt, the
        // premium task is posted so it runs after onCreateView has returned the view.
        if (premiumStateReady) {
            v.post(PreferencesFragmentTask(this, 5))
        }

        return v
    }

    /**
     * Cleanup order: the pending callback is removed first, then both dialogs are closed, then
     * shutdownNow interrupts running tasks and drops queued ones.
     */
    override fun onDestroy() {
        super.onDestroy()
        pendingRunnable?.let { mainHandler.removeCallbacks(it); pendingRunnable = null }
        dismissLoadingDialog()
        dismissActiveDialog()
        backgroundExecutor.shutdownNow()
        ioExecutor.shutdownNow()
    }

    /**
     * The fragment can outlive its view, so listeners that hold the fragment are detached and
     * every view field is cleared, to avoid keeping the old view tree alive.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        playerHeader?.setOnClickListener(null)
        historyFavHeader?.setOnClickListener(null)
        interfaceHeader?.setOnClickListener(null)
        searchHeader?.setOnClickListener(null)
        backupHeader?.setOnClickListener(null)
        securityHeader?.setOnClickListener(null)
        profilePinManageLayout?.setOnClickListener(null)
        settingsPinLockLayout?.setOnClickListener(null)
        themeChoiceLayout?.setOnClickListener(null)
        selectorChoiceLayout?.setOnClickListener(null)
        themeStudioLayout?.setOnClickListener(null)
        settingsPinLockSwitch?.setOnCheckedChangeListener(null)
        languageValue?.setOnClickListener(null)
        profileLocksList?.adapter = null

        // Null out view references
        playerHeader = null; historyFavHeader = null; interfaceHeader = null
        searchHeader = null; backupHeader = null; securityHeader = null
        languageValue = null; openSubtitlesStatus = null; timezoneValue = null
        catchupOffsetValue = null; themeChoiceStatus = null; selectorChoiceStatus = null
        themeStudioStatus = null; textSizeValue = null; textFontValue = null
        profilePinStatus = null; profileLocksEmpty = null; profileLocksList = null
        profilePinManageLayout = null; settingsPinLockLayout = null
        themeChoiceLayout = null; selectorChoiceLayout = null; themeStudioLayout = null
        settingsPinLockSwitch = null; profileLocksAdapter = null
    }

    /**
     * Each resume re-reads the subtitle status, text size, font, theme labels and auto-skip rows,
     * so values changed while the screen was paused show up here. Text size and font are then
     * applied to the whole tree, and the remote premium state is refreshed.
     */
    override fun onResume() {
        super.onResume()
        updateOpenSubtitlesStatus()
        if (isAdded && textSizeValue != null) {
            textSizeValue!!.text = getString(AppUtils.getTextSize(requireContext()).labelRes)
        }
        updateTextFontLabel()
        updateThemeLabel()
        updateSelectorLabel()
        updateThemeStudioLabel()
        if (isAdded) {
            view?.let { bindAutoSkipViews(it, AppPreferences.getInstance(requireContext())) }
        }
        view?.let {
            AppUtils.applyTextSize(it, AppUtils.getTextSize(requireContext()))
            TextSizeCache.applyFontToTree(AppUtils.getTextFont(requireContext()), it)
        }
        syncController?.refreshRemotePremiumOnResume()
    }

    /**
     * Registration is tied to onStart and removal to onStop, so timezone changes update the labels
     * only while the screen is started.
     */
    override fun onStart() {
        super.onStart()
        if (isAdded) ServerTimeOffset.registerListener(requireContext(), prefsChangeListener)
    }

    override fun onStop() {
        super.onStop()
        ServerTimeOffset.unregisterListener(prefsChangeListener)
    }

    /**
     * Premium status is observed with viewLifecycleOwner, so the observer ends with the view
     * rather than the fragment. If getting the manager throws, the screen is treated as
     * non-premium and ready, and the premium task is posted. A null manager adds no observer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val manager = SubscriptionManager.getInstance(requireContext())
            syncController = manager
            if (manager != null) {
                manager.premiumStatus.observe(viewLifecycleOwner, StateObserver(this, 3))
            }
        } catch (e: Exception) {
            premiumActive = false
            premiumStateReady = true
            this.view?.post(PreferencesFragmentTask(this, 5))
        }
        syncController?.refreshRemotePremium()
    }

    /**
     * A snapshot of pendingProfiles is saved on ioExecutor, and the callback gets the outcome.
     */
    fun saveProfileLocks(callback: SaveCallback) {
        val toSave = ArrayList(pendingProfiles)
        ioExecutor.execute(ProfileSaveTask(this, toSave, callback, 19))
    }

    /**
     * requireContext() is called only to throw when the fragment is detached; its value is not
     * used.
     */
    fun createLayoutManager(): StickyFocusLinearLayoutManager {
        requireContext()
        val manager = StickyFocusLinearLayoutManager()
        manager.stickyEnabled = true
        manager.setEdgeCount(1)
        manager.setAnchorFraction(0.5f)
        manager.smoothScrollEnabled = true
        manager.preferInstantScroll = false
        return manager
    }

    /**
     * The dialog is built with a themed context and the transparent style. The caller's show
     * listener is wrapped in a ThemedDialogShowListener together with the dialog.
     */
    fun createThemedDialog(view: View, shownListener: DialogInterface.OnShowListener?): AppDialog {
        val styledContext = DialogStyler.themedContext(requireContext())
        val dialog = AlertBuilder(styledContext, R.style.TransparentDialogTheme)
            .setView(view)
            .create()
        DialogStyler.style(dialog, ThemedDialogShowListener(dialog, shownListener, 8))
        return dialog
    }

    /**
     * The field is cleared even when the dialog was not showing.
     */
    fun dismissActiveDialog() {
        if (activeDialog?.isShowing == true) activeDialog!!.dismiss()
        activeDialog = null
    }

    fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) it.dismiss()
            loadingDialog = null
        }
    }

    /**
     * The preference is written only when it differs, and the switch is set with suppressListeners
     * raised, so its listener can tell the change came from code.
     */
    fun setSwitchAndPreference(
        prefs: SharedPreferences,
        switchView: SwitchCompat?,
        key: String,
        value: Boolean
    ) {
        ensureBoolean(prefs, key, value)
        if (switchView != null) {
            suppressListeners = true
            try {
                switchView.isChecked = value
            } finally {
                suppressListeners = false
            }
        }
    }

    companion object {
        @JvmField
        val BACKUP_MIME_TYPES = arrayOf(
            "application/zip", "application/x-zip-compressed",
            "application/json", "application/octet-stream", "text/plain", "*/*"
        )

        /**
         * Formats with the default locale, so 95 becomes "95%" with locale digits.
         */
        @JvmStatic
        fun formatPercent(value: Int): String =
            String.format(Locale.getDefault(), "%d%%", value)

        /**
         * Keeps every known preset, maps null or "" to "auto", maps the plain "custom" to
         * "custom_2", and turns any other value, such as "turbo", into "auto".
         */
        @JvmStatic
        fun normalizeBufferPreset(value: String?): String = when (value) {
            null, "" -> "auto"
            "auto", "fast", "balanced", "conservative",
            "custom_0", "custom_1", "custom_2", "custom_3", "custom_4" -> value
            "custom" -> "custom_2"
            else -> "auto"
        }

        /**
         * Static, so other code can refresh these rows from a root view without holding the
         * fragment. The switch is set only when its state differs, and the threshold row is GONE
         * while auto-skip is off.
         */
        @JvmStatic
        fun bindAutoSkipViews(root: View, appPrefs: AppPreferences) {
            val enabled = appPrefs.isAutoSkipEnabled()
            val sw: SwitchCompat? = root.findViewById(R.id.switchAutoSkipEnabled)
            if (sw != null && sw.isChecked != enabled) sw.isChecked = enabled
            val thresholdValue: TextView? = root.findViewById(R.id.tvEpisodeAutoSkipThresholdValue)
            if (thresholdValue != null) {
                thresholdValue.text = formatPercent(appPrefs.getAutoSkipThresholdPercent())
            }
            val thresholdLayout: View? = root.findViewById(R.id.layoutEpisodeAutoSkipThreshold)
            if (thresholdLayout != null) {
                thresholdLayout.visibility = if (enabled) View.VISIBLE else View.GONE
            }
        }

        /**
         * A color given as a reference is loaded as a color resource, while an inline value is
         * used as its raw data. If the attribute cannot be resolved at all, the fallback is
         * resolved through ThemeColors.
         */
        @JvmStatic
        fun resolveThemeColor(context: AppContext, attr: Int, fallback: Int): Int {
            val tv = TypedValue()
            return if (context.theme.resolveAttribute(attr, tv, true)) {
                if (tv.resourceId != 0) ColorCompat.getColor(context, tv.resourceId) else tv.data
            } else {
                ThemeColors.resolveColor(fallback, context)
            }
        }

        /**
         * The dialog is built and shown at once and then returned, so the caller can dismiss it or
         * keep track of it.
         */
        @JvmStatic
        fun showDialog(builder: DialogBuilder, onShownListener: DialogInterface.OnShowListener?): AppDialog {
            val dialog = DialogStyler.buildDialog(builder, onShownListener)
            dialog.show()
            return dialog
        }

        /**
         * The preset is normalized, then the preset name and four timing values are written in a
         * single edit. For example "custom" becomes "custom_2" and stores 320, 17000, 30000 and
         * 850 under buffer_playback_ms, buffer_min_ms, buffer_max_ms and buffer_rebuffer_ms. An
         * unknown preset stores "auto" with 280, 14000, 26000 and 600.
         */
        @JvmStatic
        fun applyBufferPreset(prefs: SharedPreferences, preset: String?) {
            val key = normalizeBufferPreset(preset)
            val timeouts = when (key) {
                "fast"       -> NetworkTimeouts(180, 9_000, 17_000, 350, 0)
                "balanced"   -> NetworkTimeouts(320, 15_000, 26_000, 650, 0)
                "conservative" -> NetworkTimeouts(480, 23_000, 38_000, 1_100, 0)
                "custom_0"   -> NetworkTimeouts(150, 8_000, 16_000, 350, 0)
                "custom_1"   -> NetworkTimeouts(230, 12_000, 21_000, 550, 0)
                "custom_2"   -> NetworkTimeouts(320, 17_000, 30_000, 850, 0)
                "custom_3"   -> NetworkTimeouts(450, 24_000, 42_000, 1_200, 0)
                "custom_4"   -> NetworkTimeouts(600, 34_000, 60_000, 1_800, 0)
                else         -> NetworkTimeouts(280, 14_000, 26_000, 600, 0)
            }
            prefs.edit().apply {
                putString("buffer_preset", key)
                putInt("buffer_playback_ms", timeouts.pollIntervalMs)
                putInt("buffer_min_ms", timeouts.timeoutMs)
                putInt("buffer_max_ms", timeouts.maxTimeoutMs)
                putInt("buffer_rebuffer_ms", timeouts.retryDelayMs)
            }.apply()
        }

        /**
         * Returns true when it wrote, which happens when the key was missing or held the opposite
         * value. Stored true with a default of false writes false and returns true; stored false
         * returns false. The read uses !default, and the contains test covers the missing case
         * separately. A null prefs returns false.
         */
        @JvmStatic
        fun ensureBoolean(prefs: SharedPreferences?, key: String, default: Boolean): Boolean {
            if (prefs == null) return false
            val changed = !prefs.contains(key) || prefs.getBoolean(key, !default) != default
            if (changed) prefs.edit().putBoolean(key, default).apply()
            return changed
        }

        /**
         * Writes when the key is missing or differs from default. Nothing is returned, so callers
         * cannot tell whether a write happened.
         */
        @JvmStatic
        fun ensureString(prefs: SharedPreferences?, key: String, default: String?) {
            if (prefs == null) return
            val current = prefs.getString(key, null)
            if (current == null || current != default) {
                prefs.edit().putString(key, default).apply()
            }
        }

        /**
         * Hiding uses GONE rather than INVISIBLE, so the row gives up its space.
         */
        @JvmStatic
        fun setIndicatorVisible(icon: ImageView?, visible: Boolean) {
            icon?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun setToggleIndicatorVisible(icon: ImageView?, visible: Boolean) {
            icon?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Only the normalized "large" and "very_large" values have labels of their own; everything
         * else shows auto.
         */
        @JvmStatic
        fun setVodBufferLabel(textView: TextView, preset: String?) {
            textView.setText(when (AppUtils.normalizeVodBufferPreset(preset)) {
                "large" -> R.string.prefs_buffer_large
                "very_large" -> R.string.prefs_buffer_very_large
                else -> R.string.prefs_buffer_auto
            })
        }

        /**
         * Matching is exact and case-sensitive. null and unknown values show the always label.
         */
        @JvmStatic
        fun setEpgActionButtonsLabel(textView: TextView?, visibility: String?) {
            if (textView == null) return
            textView.setText(
                if ("hidden" == visibility) R.string.prefs_epg_action_buttons_mode_hidden
                else if ("focus" == visibility) R.string.prefs_epg_action_buttons_mode_focus
                else R.string.prefs_epg_action_buttons_mode_always
            )
        }

        /**
         * A size of 0 is shown with the label for 2; other values go to DebugLogger unchanged.
         */
        @JvmStatic
        fun setCardSizeLabel(textView: TextView?, cardSize: Int) {
            if (textView == null) return
            textView.setText(DebugLogger.cardSizeLabel(if (cardSize == 0) 2 else cardSize))
        }

        /**
         * Returns the first index that matches regardless of case, or -1 when none does. A null
         * value matches nothing.
         */
        @JvmStatic
        fun indexOfIgnoreCase(value: String?, candidates: Array<String>): Int {
            return candidates.indexOfFirst { it.equals(value, ignoreCase = true) }
        }

        /**
         * The list is hidden (alpha 0) while the checked row is selected and scrolled to. The
         * pre-draw listener takes care of the rest. If the tree observer is already dead, the list
         * is made visible again at once so it never stays transparent.
         */
        @JvmStatic
        fun scrollDialogListToChecked(dialog: AppDialog, checkedIndex: Int) {
            if (checkedIndex < 0) return
            val listView = dialog.listView ?: return
            listView.alpha = 0f
            listView.setItemChecked(checkedIndex, true)
            listView.setSelection(checkedIndex)
            val observer = listView.viewTreeObserver
            if (!observer.isAlive) { listView.alpha = 1f; return }
            observer.addOnPreDrawListener(ListFocusOnDrawListener(listView, dialog, checkedIndex))
        }

        /**
         * An empty or missing adapter returns at once and leaves the list visible. The target is
         * clamped, so 12 with 5 items gives 4 and -3 gives 0. The list is hidden until the target
         * row is revealed. The listener, the cleanup runnable and the retry runnable share the
         * revealed flag, the listener reference slot and an attempt counter.
         */
        @JvmStatic
        fun revealItemAt(recyclerView: RecyclerView, targetPosition: Int) {
            val adapter = recyclerView.adapter
            if (adapter == null || adapter.itemCount == 0) return
            val clampedPos = Math.max(0, Math.min(targetPosition, adapter.itemCount - 1))
            recyclerView.alpha = 0f
            val revealed = booleanArrayOf(false)
            val cleanupRunnable = RecyclerFadeRunnable(revealed, recyclerView, 0)
            val onAttachStateChangeListenerRef = arrayOfNulls<RecyclerView.OnChildAttachStateChangeListener>(1)
            val onAttachStateChangeListener = ChildAttachListener(
                recyclerView, clampedPos, onAttachStateChangeListenerRef, cleanupRunnable, 0
            )
            onAttachStateChangeListenerRef[0] = onAttachStateChangeListener
            recyclerView.addOnChildAttachStateChangeListener(onAttachStateChangeListener)
            val attempts = intArrayOf(0)
            val runnable = RowFocusRevealRunnable(recyclerView, clampedPos, onAttachStateChangeListenerRef, cleanupRunnable, attempts, 2)
            val observer = recyclerView.viewTreeObserver
            // With a live tree observer the reveal waits for the next pre-draw. Otherwise it runs
            // on the next animation frame.
            if (observer.isAlive) observer.addOnPreDrawListener(NextFrameAfterLayout(recyclerView, runnable, 1))
            else recyclerView.postOnAnimation(runnable)
        }
    }

    // ---- leaf-epg: profile protection changes (CheckedChangeHandler kinds 2 and 5)

    /**
     * A lock needs the profile PIN: with a PIN configured [action] gets true at once; otherwise
     * the PIN is created first (requirePinThen), and [action] gets true once it is saved or false
     * when it is not.
     */
    fun runProfileAction(action: androidx.media3.exoplayer.analytics.a_2) {
        // When the fragment is detached the action is never called, with neither true nor false.
        if (!isAdded) return
        if (pinConfigured) {
            action.accept(true)
            return
        }
        // The PIN flow gets a snapshot of pendingProfiles, and it is not asked to rename.
        requirePinThen(ArrayList(pendingProfiles), false, Runnable { action.accept(true) }, Runnable { action.accept(false) })
    }

    // ---- app-core: clock overlay rows (ToggleClickListener, DialogChoiceListener)

    /** The clock opacity as the settings show it ("75 %"), clamped to 0..100. */
    fun formatClockOpacity(percent: Int): String =
        getString(R.string.player_clock_overlay_opacity_value, percent.coerceIn(0, 100))

    /** Shows or hides the rows that depend on a switch, fading them when [animate] is true. */
    fun animateViewsVisibility(show: Boolean, animate: Boolean, vararg views: View?) {
        // Unlike setViewsVisibleAnimated this only fades, with no slide. An animated hide restores
        // alpha to 1 in its end action, while an instant hide leaves alpha as it is.
        for (view in views) {
            if (view == null) continue
            view.animate().cancel()
            if (show) {
                if (view.visibility != View.VISIBLE) {
                    view.visibility = View.VISIBLE
                    if (animate) {
                        view.alpha = 0f
                        view.animate().alpha(1f).setDuration(160).start()
                    } else {
                        view.alpha = 1f
                    }
                }
            } else if (view.visibility == View.VISIBLE) {
                if (animate) {
                    view.animate().alpha(0f).setDuration(140).withEndAction {
                        view.visibility = View.GONE
                        view.alpha = 1f
                    }.start()
                } else {
                    view.visibility = View.GONE
                }
            }
        }
    }
}
