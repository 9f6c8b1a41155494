package app.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.epg.BackgroundTask
import app.epg.TaskRunnable
import app.session.PinCheckResult
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.dao.ParentalCodeDao
import obrafen.ui.ButtonClickListener
import obrafen.ui.Callback
import obrafen.ui.PinCancelListener
import obrafen.ui.PinSubmitCallback
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The PIN dialogs: a PIN checked against the parental code stored for a profile
 * ([showPinDialog] with a profile id and its other names), a PIN handed to the caller, which
 * checks or stores it ([showPinDialog] without a profile id), and a new PIN typed twice
 * ([showCreatePinDialog]). Cancelling a dialog (back key or the cancel button) before a PIN was
 * handled runs the caller's [Callback].
 */
object GroupEntityCreator {

    private const val TAG = "PinDialog"

    /** Shortest PIN accepted when one is created. */
    const val MIN_PIN_LENGTH = 4

    /** Runs the parental code lookups; tests may replace it with a direct executor. */
    @JvmStatic
    var checkExecutor: Executor = Executors.newSingleThreadExecutor()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Compares the entered PIN with the parental code stored for the profile: no code or an empty
     * one is [PinCheckResult.NOT_CONFIGURED], a switched-off one [PinCheckResult.INACTIVE].
     */
    @JvmStatic
    fun checkPin(dao: ParentalCodeDao, profileId: Long, enteredPin: String): PinCheckResult {
        val code = dao.findByUser(profileId)
        return when {
            code == null || code.pinCode.isNullOrEmpty() -> PinCheckResult.NOT_CONFIGURED
            !code.isActive -> PinCheckResult.INACTIVE
            code.pinCode != enteredPin -> PinCheckResult.INCORRECT
            else -> PinCheckResult.VALID
        }
    }

    /**
     * Asks for the PIN of the profile and checks it against its stored parental code. A valid PIN
     * goes to [onValid]; any other outcome to [onResult], or, without one, to the dialog's own
     * error messages. [onCancel] runs when the dialog is closed without a valid PIN.
     */
    @JvmStatic
    fun showPinDialog(
        activity: Activity,
        profileId: Long,
        title: String?,
        message: String?,
        buttonText: String?,
        onValid: ButtonClickListener,
        onCancel: Callback?,
        onResult: PinCancelListener?,
    ): AppDialog? {
        val context = activity.applicationContext ?: activity
        return showDialog(activity, title, message, buttonText, false, onCancel) { dialog, handled, button, pinInput, _, pin ->
            checkExecutor.execute {
                val result = try {
                    val database = AppDatabase.getInstance(context)
                    if (database == null) PinCheckResult.ERROR
                    else checkPin(database.parentalCodeDao(), profileId, pin)
                } catch (e: Exception) {
                    Log.e(TAG, "PIN check failed for profile $profileId", e)
                    PinCheckResult.ERROR
                }
                mainHandler.post {
                    if (!dialog.isShowing) return@post
                    if (result == PinCheckResult.VALID) {
                        handled[0] = true
                        onValid.onButtonClick(TaskRunnable(pinInput, dialog, 24), button)
                    } else if (onResult != null) {
                        onResult.onPinResult(result, BackgroundTask(handled, pinInput, dialog, 21), button, pinInput)
                    } else {
                        showError(activity, result, button, pinInput)
                    }
                }
            }
        }
    }

    /** The parental PIN of a profile (same dialog as [showPinDialog]). */
    @JvmStatic
    fun showParentalPinDialog(
        activity: Activity, profileId: Long, title: String?, message: String?, buttonText: String?,
        onValid: ButtonClickListener, onCancel: Callback?, onResult: PinCancelListener?,
    ): AppDialog? = showPinDialog(activity, profileId, title, message, buttonText, onValid, onCancel, onResult)

    /** The parental PIN before the group visibility settings (same dialog as [showPinDialog]). */
    @JvmStatic
    fun showVerifyPinDialog(
        activity: Activity, profileId: Long, title: String?, message: String?, buttonText: String?,
        onValid: ButtonClickListener, onCancel: Callback?, onResult: PinCancelListener?,
    ): AppDialog? = showPinDialog(activity, profileId, title, message, buttonText, onValid, onCancel, onResult)

    /** The PIN that unlocks a locked group (same dialog as [showPinDialog]). */
    @JvmStatic
    fun showUnlockDialog(
        activity: Activity, profileId: Long, title: String?, message: String?, buttonText: String?,
        onValid: ButtonClickListener, onCancel: Callback?, onResult: PinCancelListener?,
    ): AppDialog? = showPinDialog(activity, profileId, title, message, buttonText, onValid, onCancel, onResult)

    /**
     * Asks for a PIN and hands it to [onSubmit], which checks or stores it and closes the dialog
     * with the task it gets. An empty PIN is refused in the dialog.
     */
    @JvmStatic
    fun showPinDialog(
        activity: Activity,
        title: String?,
        message: String?,
        buttonText: String?,
        onSubmit: PinSubmitCallback,
        onCancel: Callback?,
    ): AppDialog? = showDialog(activity, title, message, buttonText, false, onCancel) { dialog, handled, button, pinInput, _, pin ->
        onSubmit.onPinSubmitted(BackgroundTask(handled, pinInput, dialog, 21), button, pin)
    }

    /**
     * Asks for a new PIN twice; when both match and it has at least [MIN_PIN_LENGTH] digits it is
     * handed to [onSubmit], which stores it.
     */
    @JvmStatic
    fun showCreatePinDialog(
        activity: Activity,
        title: String?,
        message: String?,
        buttonText: String?,
        onSubmit: PinSubmitCallback,
        onCancel: Callback?,
    ): AppDialog? = showDialog(activity, title, message, buttonText, true, onCancel) { dialog, handled, button, pinInput, confirmInput, pin ->
        handled[0] = true
        onSubmit.onPinSubmitted(BackgroundTask(pinInput, confirmInput, dialog, 20), button, pin)
    }

    /** Hides the soft keyboard shown for the field. */
    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The message for a failed check; a wrong PIN also marks the field. The button is enabled again. */
    private fun showError(activity: Activity, result: PinCheckResult, button: Button, pinInput: EditText) {
        val messageRes = when (result) {
            PinCheckResult.NOT_CONFIGURED -> R.string.error_pin_not_configured
            PinCheckResult.INACTIVE -> R.string.error_pin_inactive
            PinCheckResult.INCORRECT -> R.string.error_pin_incorrect
            else -> R.string.error_pin_generic
        }
        if (result == PinCheckResult.INCORRECT) pinInput.error = activity.getString(messageRes)
        AppUtils.makeCustomToast(activity, activity.getString(messageRes), 0).show()
        button.isEnabled = true
    }

    private fun pinField(context: Context, hint: String?): EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        imeOptions = EditorInfo.IME_ACTION_DONE
        filters = arrayOf(InputFilter.LengthFilter(8))
        this.hint = hint
        isSingleLine = true
    }

    /**
     * Builds and shows the dialog. The confirm button stays disabled while [onPin] works and the
     * dialog stays open until the handler closes it; handled[0] tells the dismiss listener that
     * the PIN was dealt with, so [onCancel] runs only when the user backed out.
     */
    private fun showDialog(
        activity: Activity,
        title: String?,
        message: String?,
        buttonText: String?,
        confirmTwice: Boolean,
        onCancel: Callback?,
        onPin: (AppDialog, BooleanArray, Button, EditText, EditText?, String) -> Unit,
    ): AppDialog? {
        if (activity.isFinishing || activity.isDestroyed) {
            onCancel?.onCancel()
            return null
        }
        val padding = (activity.resources.displayMetrics.density * 20).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
        }
        if (!message.isNullOrEmpty()) {
            content.addView(TextView(activity).apply { text = message })
        }
        val pinInput = pinField(activity, null)
        content.addView(pinInput)
        val confirmInput = if (confirmTwice) pinField(activity, null).also { content.addView(it) } else null

        val handled = booleanArrayOf(false)
        val dialog = AlertBuilder(activity)
            .setTitle(title)
            .setView(content)
            .setPositiveButton(buttonText, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            hideKeyboard(pinInput)
            if (!handled[0]) onCancel?.onCancel()
        })
        dialog.show()
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setOnClickListener {
            val pin = pinInput.text?.toString()?.trim().orEmpty()
            if (pin.isEmpty()) {
                pinInput.error = activity.getString(R.string.error_pin_required)
                return@setOnClickListener
            }
            if (confirmInput != null) {
                if (pin.length < MIN_PIN_LENGTH) {
                    pinInput.error = activity.getString(R.string.error_pin_too_short)
                    return@setOnClickListener
                }
                if (pin != confirmInput.text?.toString()?.trim().orEmpty()) {
                    confirmInput.error = activity.getString(R.string.error_pin_mismatch)
                    return@setOnClickListener
                }
            }
            button.isEnabled = false
            onPin(dialog, handled, button, pinInput, confirmInput, pin)
        }
        pinInput.requestFocus()
        return dialog
    }
}
