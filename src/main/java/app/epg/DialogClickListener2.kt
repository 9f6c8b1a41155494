/*
 * One listener serves the confirm button of several dialogs: group rename from the EPG, the films
 * menu and the group list, saving SMB server settings, and applying auto-framerate choices in the
 * TV player. The constructors store the widgets and owner in five untyped slots plus a mode.
 * onClick casts each slot back to the type its branch expects, so the slot order a caller uses
 * must match that branch. Failed validation shows a toast or field error and leaves the dialog
 * open, while success hands work to a coroutine or executor and closes the dialog.
 */
package app.epg

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import app.recording.SmbPreferences
import app.util.AppPreferences
import app.util.AppUtils
import app.util.DeviceSupport
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Click listener shared by the group rename, SMB settings and auto-framerate dialogs;
 * [mode] selects the action.
 */
class DialogClickListener2 : View.OnClickListener {
    /**
     * Selects the onClick branch: 0 EPG rename, 1 films rename, 2 group list rename, 3 SMB
     * settings, any other value the framerate dialog.
     */
    val mode: Int
    /**
     * The slots hold different types in each mode; a wrong type throws ClassCastException at click
     * time, not at construction.
     */
    val input: Any?
    val name: Any?
    val item: Any?
    val dialog: Any?
    val owner: Any?

    constructor(
        input: KeyEvent.Callback?,
        owner: Any?,
        name: Any?,
        item: Any?,
        dialog: Any?,
        mode: Int,
    ) {
        this.mode = mode
        this.input = input
        this.name = name
        this.item = item
        this.dialog = dialog
        this.owner = owner
    }

    /**
     * Films menu rename, always mode 1: the edit text goes in input, the activity in owner, the
     * GroupEntity in item and the old name in name.
     */
    constructor(
        dialog: AlertDialog,
        input: EditText?,
        owner: FilmsActivity,
        item: GroupEntity,
        name: String,
    ) : this(input, owner, name, item, dialog, 1)

    /**
     * Group list rename: always mode 2. The field slots are shuffled, so the fragment goes in
     * input, the edit text in owner, the dialog in item and the ChannelGroup in dialog.
     */
    constructor(
        input: GroupListFragment,
        owner: TextInputEditText?,
        item: androidx.appcompat.app.AlertDialog,
        name: String,
        dialog: ChannelGroup,
    ) {
        this.mode = 2
        this.input = input
        this.owner = owner
        this.item = item
        this.name = name
        this.dialog = dialog
    }

    override fun onClick(view: View) {
        when (mode) {
            // Mode 0 is reached only through the general constructor: the fragment in owner, the
            // old name in name, the GroupEntity in item, the edit text in input and the dialog in
            // dialog.
            0 -> {
                val epgFragment = owner as EpgFragment
                val originalName = name as String
                val old0 = item as GroupEntity
                val edit0 = input as EditText?
                val newName0 = edit0?.text?.toString()?.trim().orEmpty()
                // A blank name and an unchanged name each get a toast and keep the dialog open so
                // the text can be corrected.
                if (newName0.isBlank()) {
                    AppHelpers.showToastRes(epgFragment, R.string.toast_le_nom_ne_peut, epgFragment.requireContext(), Toast.LENGTH_SHORT)
                } else if (newName0 == originalName) {
                    AppHelpers.showToastRes(epgFragment, R.string.toast_le_nouveau_nom_est_identique_a_lancien, epgFragment.requireContext(), Toast.LENGTH_SHORT)
                } else {
                    val groupId = old0.id
                    // The rename runs only while the fragment is attached and the group has a
                    // positive id; otherwise the dialog still closes and nothing is saved.
                    if (epgFragment.isAdded && groupId > 0) {
                        // beginGroupRename runs on the calling thread before the rename is
                        // launched on the IO dispatcher in the view's lifecycle scope.
                        epgFragment.beginGroupRename()
                        epgFragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            GroupRenamer(epgFragment, groupId, newName0).run()
                        }
                    }
                    (dialog as AlertDialog).dismiss()
                }
            }
            1 -> {
                val filmsActivity = owner as FilmsActivity
                val edit0 = input as EditText?
                val newName0 = if (edit0 != null && edit0.text != null) AppHelpers.getTrimmedText(edit0) else ""
                if (newName0.isEmpty()) {
                    AppHelpers.showActivityToast(filmsActivity, R.string.toast_le_nom_ne_peut, filmsActivity, Toast.LENGTH_SHORT)
                } else {
                    if (newName0 == name as String) {
                        AppHelpers.showActivityToast(filmsActivity, R.string.toast_le_nouveau_nom_est_identique_a_lancien, filmsActivity, Toast.LENGTH_SHORT)
                    } else {
                        val groupId = (item as GroupEntity).id
                        if (groupId > 0) {
                            filmsActivity.isProcessingClick = true
                            // maxOf only moves the deadline later: at uptime 10000 a stored 11500
                            // stays, while a stored 5000 becomes 10900.
                            filmsActivity.lastSelectId = maxOf(
                                filmsActivity.lastSelectId,
                                SystemClock.uptimeMillis() + 900
                            )
                            val adapter0 = filmsActivity.groupAdapter
                            if (adapter0 != null) {
                                // guardUntil is always 900 ms; pendingGroupId is likewise raised
                                // to now plus 900 only when that is later than its current value.
                                val guardUntil = maxOf(0L, 900L)
                                val deadline = SystemClock.uptimeMillis() + guardUntil
                                if (deadline > adapter0.pendingGroupId) adapter0.pendingGroupId = deadline
                            }
                            val exec0 = filmsActivity.executor
                            // A missing or shut-down executor is replaced by a single-thread one
                            // and stored back, so later renames queue on that thread in order.
                            val activeExec = if (exec0 == null || exec0.isShutdown) {
                                Executors.newSingleThreadExecutor().also { filmsActivity.executor = it }
                            } else exec0
                            activeExec.execute(FilmsGroupTask(filmsActivity, groupId, newName0, 1))
                        }
                        // The films menu's rename dialog is the app's AppDialog (androidx).
                        (dialog as android.app.Dialog).dismiss()
                    }
                }
            }
            2 -> {
                val groupListFragment = input as GroupListFragment
                val editText = owner as TextInputEditText?
                val appDialog = item as androidx.appcompat.app.AlertDialog
                // Without an edit text there is nothing to read, so the dialog just closes.
                if (editText == null) {
                    appDialog.dismiss()
                } else {
                    val newName = editText.text?.toString()?.trim { it <= ' ' }.orEmpty()
                    if (newName.isEmpty()) {
                        AppUtils.makeCustomToast(groupListFragment.context, groupListFragment.getString(R.string.toast_le_nom_ne_peut), Toast.LENGTH_SHORT).show()
                    } else if (newName == name as String) {
                        AppUtils.makeCustomToast(groupListFragment.context, groupListFragment.getString(R.string.toast_le_nouveau_nom_est_identique_a_lancien), Toast.LENGTH_SHORT).show()
                    } else {
                        val groupItem = dialog as ChannelGroup
                        // When GroupListFragment.isNameChanged rejects the new name against the
                        // group's original name, null is passed with resetFilter true; otherwise
                        // the new name goes with resetFilter false.
                        val nameToSave = if (GroupListFragment.isNameChanged(groupItem.originalName, newName)) newName else null
                        val resetFilter = nameToSave == null
                        val groupId = groupItem.groupId
                        // A fresh executor per click; shutdown lets the queued task finish and
                        // then lets the thread end.
                        Executors.newSingleThreadExecutor().apply {
                            execute(GroupRenameTask(groupListFragment, nameToSave, groupId, resetFilter))
                            shutdown()
                        }
                        groupListFragment.hideKeyboard(editText)
                        appDialog.dismiss()
                    }
                }
            }
            // SMB settings: the address, user and password fields sit in input, name and item, the
            // editor activity in owner, and dialog holds a reference cell whose dialog must be
            // filled before the click, or closing throws.
            3 -> {
                val addressEditText = input as EditText
                val folderDialog = owner as TvRecordingEditorActivity
                val userEditText = name as EditText
                val passwordEditText = item as EditText
                @Suppress("UNCHECKED_CAST")
                val selectedDialogRef = dialog as Ref.ObjectRef<androidx.appcompat.app.AlertDialog?>
                val address = addressEditText.text?.toString() ?: ""
                val normalizedAddress = SmbPreferences.normalizeSmbUrl(address)
                // An address that normalizeSmbUrl rejects puts an error on the field, with
                // different messages for blank and malformed input, and the dialog stays open.
                if (normalizedAddress == null) {
                    addressEditText.error = if (address.isBlank()) {
                        folderDialog.getString(R.string.error_server_url_required)
                    } else {
                        folderDialog.getString(R.string.recording_editor_smb_invalid_address)
                    }
                } else {
                    val user = userEditText.text?.toString() ?: ""
                    val pass = passwordEditText.text?.toString() ?: ""
                    // The already normalized address is normalized again; a null here throws
                    // instead of saving.
                    val smbUrl = SmbPreferences.normalizeSmbUrl(normalizedAddress)
                        ?: throw IllegalArgumentException("Invalid SMB address")
                    // The username is stored trimmed and the password as typed; apply writes to
                    // disk in the background but changes the in-memory preferences at once, so
                    // updateFolderLabel reads the new values.
                    SmbPreferences.getPreferences(folderDialog).edit().apply {
                        putString("address", smbUrl)
                        putString("username", user.trim())
                        putString("password", pass)
                        putBoolean("enabled", true)
                        apply()
                    }
                    folderDialog.updateFolderLabel()
                    val selectedDialog = selectedDialogRef.element
                        ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
                    selectedDialog.dismiss()
                }
            }
            else -> {
                // Framerate dialog: the player activity is in input, the dialog in owner, the
                // films and series switches in name and item, and a one-element LongArray in
                // dialog holds the chosen delay.
                val videoPlayerActivity = input as VideoPlayerActivity_TV
                val selectedOption = (dialog as LongArray)[0]
                // This local dialog shadows the field, which in this mode is the LongArray.
                val dialog = owner as androidx.appcompat.app.AlertDialog?
                val enableFilmsFramerateSwitch = name as Switch
                val enableSeriesFramerateSwitch = item as Switch?
                try {
                    val enabled = if (enableFilmsFramerateSwitch.isChecked) 1 else 0
                    val appPreferences = AppPreferences.getInstance(videoPlayerActivity)
                    (appPreferences.prefs as SharedPreferences).edit().putInt("auto_framerate_mode_tv", AppPreferences.frameRateModeOf(enabled != 0)).apply()
                    // Only 1000, 3000 or 5000 ms are kept; any other option, such as 2000, is
                    // stored as 3000.
                    val delay = if (selectedOption == 1000L || selectedOption == 3000L || selectedOption == 5000L) selectedOption else 3000L
                    (appPreferences.prefs as SharedPreferences).edit().putLong("auto_framerate_switch_delay_ms", delay).apply()
                    // The controller turns auto framerate on only when the switch is on and the
                    // device supports switching to frameRateTarget.
                    videoPlayerActivity.framerateController?.setAutoFramerateEnabled(enabled != 0 && DeviceSupport.supportsFrameRateSwitch(videoPlayerActivity, videoPlayerActivity.frameRateTarget))
                    if (enabled != 0) {
                        // Turning auto mode on first clears the saved fixed rate under this key.
                        videoPlayerActivity.frameRatePrefKey()?.let { key ->
                            PreferenceManager.getDefaultSharedPreferences(videoPlayerActivity).edit().remove(key).apply()
                        }
                        videoPlayerActivity.applyAutoFramerate(true)
                    } else {
                        // The current rate is read before auto mode is turned off, then reapplied
                        // and saved as the fixed choice; with no current rate the saved key is
                        // cleared and the rate reset.
                        val currentUrl = videoPlayerActivity.currentFrameRate()
                        videoPlayerActivity.applyAutoFramerate(false)
                        if (currentUrl != null) {
                            videoPlayerActivity.applyFrameRate(currentUrl)
                            videoPlayerActivity.saveFrameRate(currentUrl)
                        } else {
                            videoPlayerActivity.frameRatePrefKey()?.let { key ->
                                PreferenceManager.getDefaultSharedPreferences(videoPlayerActivity).edit().remove(key).apply()
                            }
                            videoPlayerActivity.resetFrameRate()
                        }
                    }
                    // The series switch is optional and applied only when present.
                    enableSeriesFramerateSwitch?.let { videoPlayerActivity.updateSeriesFramerate(it.isChecked) }
                } catch (e: Exception) {
                    // Any failure is only logged, and finally still closes the dialog if it is
                    // showing.
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de la validation du dialogue auto-framerate", e)
                } finally {
                    if (dialog != null && dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

}
