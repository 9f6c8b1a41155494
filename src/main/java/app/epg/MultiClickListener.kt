/*
 * Handles clicks for four unrelated dialogs, chosen by a mode set by the constructor used:
 * renaming a channel in the guide, toggling a two-state option in the TV player, validating and
 * submitting a new PIN, and adding a step to a name-rule preset. Each secondary constructor maps
 * its typed arguments into untyped fields, and onClick casts them back for its mode, so each
 * field's meaning changes with the mode. Invalid input is reported and the branch returns early;
 * modes 0 and 3 dismiss their dialog once they act.
 */
package app.epg

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.namerules.NameRuleStep
import app.namerules.RuleType
import app.util.AppUtils
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import app.dialog.AppDialog
import obrafen.ui.PinSubmitCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class MultiClickListener private constructor(private val mode: Int, private val view: Any?, private val state: Any?, private val text: Any?, private val extra: Any?, private val flags: Any?, private val holder: Any?, private val callback: Any?
) : View.OnClickListener {
    /**
     * Mode 0: the edit field holds the new name, text holds the current name and extra holds the
     * program id.
     */
    constructor(view: TextInputEditText?, state: EpgFragment, text: String, callback: AppDialog, extra: String, flags: ProgramGuideSchedule, holder: InputMethodManager) : this(0, view, state, text, extra, flags, holder, callback)
    constructor(view: VideoPlayerActivity_TV, state: BooleanArray, text: View, extra: View, callback: View?, flags: View, holder: Switch) : this(1, view, state, text, extra, flags, holder, callback)
    constructor(view: EditText, state: EditText, text: FragmentActivity, extra: Button, flags: BooleanArray, holder: PinSubmitCallback, callback: AppDialog) : this(2, view, state, text, extra, flags, holder, callback)
    constructor(state: Ref.ObjectRef<RuleType>, text: Ref.ObjectRef<Iterable<NameRuleStep>>, extra: NameRulesEditorFragment, view: TextInputEditText, flags: TextInputEditText, callback: AppDialog, holder: LinkedHashSet<Any?>) : this(3, view, state, text, extra, flags, holder, callback)
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val stepDialog = state as EpgFragment; val channelName = text as String; val dialog = callback as AppDialog
                val programId = extra as String; val channelIdEditText = this.view as TextInputEditText?
                val newChannelName = channelIdEditText?.text?.toString()?.trim().orEmpty()
                when {
                    newChannelName.isBlank() -> AppHelpers.showLongToast(stepDialog, R.string.toast_channel_name_empty, 0)
                    // An unchanged name just closes the dialog and does not reload anything.
                    newChannelName == channelName -> dialog.dismiss()
                    else -> {
                        // Keeps the guide's focus time if it is positive, otherwise uses now; an
                        // exception while reading the timeline also falls back to now, so a
                        // focusTime of 0 gives the current time.
                        val scrollToTimestamp = runCatching { stepDialog.guideTimeline.focusTime.takeIf { it > 0L } ?: System.currentTimeMillis() }.getOrElse { System.currentTimeMillis() }
                        // The grid snapshot is taken at click time and handed to the load action.
                        val snapshot = stepDialog.buildGridData()

                        // The load runs in the view lifecycle scope, so it is cancelled if the
                        // fragment's view is destroyed; the dialog closes without waiting for it.
                        stepDialog.viewLifecycleOwner.lifecycleScope.launch { LoadChannelsForProgramAction(stepDialog, newChannelName, snapshot, scrollToTimestamp, programId, flags as ProgramGuideSchedule).execute() }
                        
                        // The keyboard is hidden only while the field is still attached to a
                        // window.
                        channelIdEditText?.windowToken?.let { token -> (holder as InputMethodManager?)?.hideSoftInputFromWindow(token, 0) }
                        
                        dialog.dismiss()
                    }
                }
                return
            }
            1 -> {
                // state is a one-element array flipped in place, so every holder of the same array
                // sees the new value.
                state as BooleanArray; state[0] = !state[0]
                VideoPlayerActivity_TV.updateToggleViews(text as View?, extra as View, state[0], callback as View?, flags as View?, holder as Switch)
                // After switching on, focus goes to the optional callback view if there is one;
                // otherwise it goes to extra.
                if (state[0] && callback != null) (callback as View).requestFocus() else (extra as View).requestFocus()
                return
            }
            2 -> {
                val passwordInput = this.view as EditText; val requireActivity = state as EditText
                // Both entries are trimmed, and a null Editable counts as empty.
                val isValid = if (passwordInput.text != null) AppHelpers.getTrimmedText(passwordInput) else ""
                val confirmText = if (requireActivity.text != null) AppHelpers.getTrimmedText(requireActivity) else ""
                val context = text as FragmentActivity
                when {
                    isValid.isEmpty() -> passwordInput.error = context.getString(R.string.error_pin_required)
                    // The checks run in order (empty, fewer than 4 characters, then mismatch with
                    // the confirmation), so only the first failing rule is shown; for example,
                    // "12" reports too short even when the confirmation differs.
                    isValid.length < 4 -> {
                        passwordInput.error = context.getString(R.string.error_pin_too_short)
                        AppUtils.makeCustomToast(context, context.getString(R.string.error_pin_too_short), 0).show()
                    }
                    isValid != confirmText -> {
                        requireActivity.error = context.getString(R.string.error_pin_mismatch)
                        AppUtils.makeCustomToast(context, context.getString(R.string.error_pin_mismatch), 0).show()
                    }
                    else -> {
                        // The button is disabled and flags[0] is set to true before submitting, so
                        // repeated clicks cannot resubmit.
                        val submitButton = extra as Button
                        submitButton.isEnabled = false
                        (flags as BooleanArray)[0] = true
                        // The submit callback receives a task bound to both fields and the dialog,
                        // along with the trimmed PIN.
                        val callback = BackgroundTask(passwordInput, requireActivity, this.callback as AppDialog, 20)
                        (holder as PinSubmitCallback).onPinSubmitted(callback, submitButton, isValid)
                    }
                }
                return
            }
            else -> {
                val stateRef = state as Ref.ObjectRef<RuleType>
                val stepsRef = text as Ref.ObjectRef<Iterable<NameRuleStep>>
                val myFragment = extra as NameRulesEditorFragment
                val joinToString = callback as AppDialog
                val includeExamples = holder as LinkedHashSet<Any?>
                val newStep: NameRuleStep = when (stateRef.element) {
                    // Smart types other than brackets need no input and get an empty value.
                    RuleType.SMART_INSTALLERS, RuleType.SMART_DEINSTALLERS, RuleType.SMART_APK_IGNORE, RuleType.SMART_APK_REQUIRED ->
                        NameRuleStep(type = stateRef.element, value = "")
                    RuleType.SMART_BRACKETS -> {
                        val list = stepsRef.element
                        val smartSelectedData = ArrayList<NameRuleStep>()
                        for (item in list) {
                            // Only steps whose key is in the selected set are kept, in list order.
                            if (NameRulesEditorFragment.stepKey(item) in includeExamples) {
                                smartSelectedData.add(item)
                            }
                        }
                        if (smartSelectedData.isEmpty()) {
                            AppUtils.makeToast(myFragment.requireContext(), R.string.name_rules_error_empty_smart_selection, 0).show()
                            return
                        }
                        // The label joins the selected steps as [value] or [value->replacement];
                        // for example, steps a and b->c give "[a] / [b->c]".
                        NameRuleStep(type = stateRef.element, value = "", displayLabel = smartSelectedData.joinToString(separator = " / ") { "[${it.value}${if (it.replacementValue.isNotEmpty()) "->${it.replacementValue}" else ""}]" }, nestedRules = smartSelectedData)
                    }
                    else -> {
                        // Plain types take the first field as the value and the second as an
                        // optional replacement; an empty value shows a toast and leaves the dialog
                        // open.
                        val contents = (this.view as TextInputEditText).text?.toString().orEmpty()
                        if (contents.isEmpty()) {
                            AppUtils.makeToast(myFragment.requireContext(), R.string.name_rules_error_empty_step_value, 0).show()
                            return
                        }
                        NameRuleStep(type = stateRef.element, value = contents, replacementValue = (flags as TextInputEditText).text?.toString().orEmpty())
                    }
                }

                val viewModel: NameRulesViewModel = myFragment.viewModel
                // Smart types other than brackets carry no value; all remaining plain types need one
                when (newStep.type) {
                    RuleType.SMART_INSTALLERS, RuleType.SMART_DEINSTALLERS, RuleType.SMART_APK_IGNORE, RuleType.SMART_APK_REQUIRED -> {}
                    RuleType.SMART_BRACKETS -> if (newStep.nestedRules.isEmpty()) {
                        viewModel.setMessage(R.string.name_rules_error_empty_smart_selection)
                        joinToString.dismiss()
                        return
                    }
                    else -> if (newStep.value.isEmpty()) {
                        viewModel.setMessage(R.string.name_rules_error_empty_step_value)
                        joinToString.dismiss()
                        return
                    }
                }
                // Exclusions are cleared, then the new step is appended to the end of the selected
                // preset's step list before the dialog closes.
                viewModel.excludedIds.clear()
                viewModel.updateSelected(newStep.id) { preset -> preset.copy(steps = preset.steps + newStep) }
                joinToString.dismiss()
                return
            }
        }
    }
}
