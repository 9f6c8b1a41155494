/*
 * Handles values observed for the OpenSubtitles settings screen, with one class standing in for
 * many observer callbacks. caseId decides how the incoming value is cast and which views of the
 * fragment it updates. Cases 0 to 7 refresh the status texts, button enablement, the enabled
 * switch, the username, the language view and the quota text. Any other caseId treats the value as
 * a string resource and shows it as a toast. Each callback must be registered with the case that
 * matches its value type, or the cast fails.
 */
package app.dialog

import android.view.View
import android.widget.Toast
import opensubtitles.OpenSubtitlesQuota
import app.util.makeCustomToast
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment
import kotlin.jvm.internal.Lambda

/**
 * Observer callbacks of [OpenSubtitlesSettingsFragment]; [caseId] selects which part of the UI is updated.
 */
class OpenSubtitlesUiLambda(
    val fragment: OpenSubtitlesSettingsFragment,
    val caseId: Int
) : Lambda<Unit>(1), (Any?) -> Unit {
    /**
     * Cases 0, 1, 3 and 6 throw on a null value, and case 2 throws on null when the switch exists;
     * cases 4, 5, 7 and the message case accept null.
     */
    override fun invoke(
        value: Any?,
    ) {
        when (caseId) {
            0 -> {
                val connected = value as Boolean?
                val fragment = fragment
                fragment.apiKeyStatusText?.text = if (connected!!) {
                    fragment.getString(R.string.opensubtitles_api_key_ok)
                } else {
                    fragment.getString(R.string.opensubtitles_api_key_missing)
                }
            }
            1 -> {
                val valid = value as Boolean?
                val enabled = valid!! && !"YOUR_OPENSUBTITLES_API_KEY".isBlank()
                val fragment = fragment
                // All five controls share one enabled flag, and the safe calls skip views that are
                // absent.
                fragment.loginButton?.isEnabled = enabled
                fragment.logoutButton?.isEnabled = enabled
                fragment.refreshQuotaButton?.isEnabled = enabled
                fragment.languagePickerButton?.isEnabled = enabled
                fragment.enabledSwitch?.isEnabled = enabled
            }
            2 -> {
                val selectionState = value as Boolean?
                val fragment = fragment
                val enabledSwitch = fragment.enabledSwitch
                // The update is skipped when the switch already matches. Otherwise the listener is
                // removed while isChecked is set and then put back, so a change coming from state
                // does not trigger the user-change handler.
                if (enabledSwitch != null && enabledSwitch.isChecked != selectionState) {
                    enabledSwitch.setOnCheckedChangeListener(null)
                    enabledSwitch.isChecked = selectionState!!
                    enabledSwitch.setOnCheckedChangeListener(DispatchingCheckedChangeListener(fragment, 1))
                }
            }
            3 -> {
                val connected = value as Boolean?
                val fragment = fragment
                fragment.connectionStatusText?.text = if (connected!!) {
                    fragment.getString(R.string.opensubtitles_status_connected)
                } else {
                    fragment.getString(R.string.opensubtitles_status_disconnected)
                }
                // The logout button is visible only while connected.
                fragment.logoutButton?.visibility = if (connected!!) View.VISIBLE else View.GONE
            }
            4 -> {
                val username = value as String?
                val fragment = fragment
                fragment.usernameText?.text = if (username.isNullOrBlank()) {
                    fragment.getString(R.string.opensubtitles_username_unknown)
                } else {
                    username
                }
            }
            5 -> {
                // Cases 5 and 6 both call onPreferredLanguageUpdated and take the other value from
                // the view model, so a change to the language or to the list refreshes the same
                // view.
                val language = value as String?
                OpenSubtitlesSettingsFragment.onPreferredLanguageUpdated(
                    fragment,
                    language,
                    fragment.viewModel.languages.value.orEmpty()
                )
            }
            6 -> {
                val languages = value as List<String>?
                OpenSubtitlesSettingsFragment.onPreferredLanguageUpdated(
                    fragment,
                    fragment.viewModel.preferredLanguage.value,
                    languages!!
                )
            }
            7 -> {
                val quota = value as OpenSubtitlesQuota?
                val fragment = fragment
                // If quota, remaining or allowed is null, the unknown text is shown, and a null or
                // blank reset time shows as "-". For example, remaining 5, allowed 20 and no reset
                // time fill the format with 5, 20 and "-".
                fragment.quotaText?.text = if (quota == null || quota.remaining == null || quota.allowed == null) {
                    fragment.getString(R.string.opensubtitles_quota_unknown)
                } else {
                    fragment.getString(
                        R.string.opensubtitles_quota_format,
                        quota.remaining,
                        quota.allowed,
                        quota.resetTime?.takeIf { it.isNotBlank() } ?: "-"
                    )
                }
            }
            else -> {
                val messageRes = value as Int?
                val fragment = fragment
                // Messages that arrive while the fragment is not added are dropped, since
                // requireContext would throw then.
                if (messageRes != null && fragment.isAdded) {
                    fragment.requireContext().makeCustomToast(
                        fragment.getString(messageRes),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The connect-required message also opens the login dialog after the toast.
                    if (messageRes == R.string.opensubtitles_connect_required) {
                        fragment.showLoginDialog()
                    }
                }
            }
        }
    }
}
