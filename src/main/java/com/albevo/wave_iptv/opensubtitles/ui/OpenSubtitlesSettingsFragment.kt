/*
 * Runs the OpenSubtitles settings screen. onViewCreated binds the views and wires the enable
 * switch, login dialog, logout, quota refresh and language picker to
 * OpenSubtitlesSettingsViewModel calls. The ViewModel's LiveData values are then rendered back
 * into those views through observers, so what the user does reaches the screen only by way of the
 * ViewModel. View references live in nullable fields that are set in onViewCreated and cleared in
 * onDestroyView, so every callback reaches them through safe calls. The quota is refreshed on each
 * onResume.
 */
package com.albevo.wave_iptv.opensubtitles.ui

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.albevo.wave_iptv.R
import app.dialog.AlertBuilder
import opensubtitles.OpenSubtitlesLanguage
import androidx.lifecycle.ViewModelProvider

class OpenSubtitlesSettingsFragment : Fragment() {

    /**
     * Assigned at the start of onViewCreated; no code may touch it before then.
     */
    internal lateinit var viewModel: OpenSubtitlesSettingsViewModel

    /**
     * Holds the switch's parent row, which is made clickable and focusable so that a click or key
     * press on the row toggles the switch.
     */
    internal var switchContainer: View? = null
    internal var enabledSwitch: SwitchCompat? = null
    internal var apiKeyStatusText: TextView? = null
    internal var connectionStatusText: TextView? = null
    internal var usernameText: TextView? = null
    internal var preferredLanguageText: TextView? = null
    internal var quotaText: TextView? = null
    internal var loginButton: Button? = null
    internal var logoutButton: Button? = null
    internal var refreshQuotaButton: Button? = null
    internal var languageLayout: LinearLayout? = null

    /**
     * Makes the first-focus request in onViewCreated run once per view; onDestroyView resets it so
     * a recreated view gets focus again.
     */
    private var initialized = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_open_subtitles_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) returns the same ViewModel for as long as the fragment lives, so
        // the settings state outlives view recreation.
        viewModel = ViewModelProvider(this).get(OpenSubtitlesSettingsViewModel::class.java)

        enabledSwitch = view.findViewById(R.id.switchOpenSubtitlesEnabled)
        switchContainer = enabledSwitch?.parent as? View
        apiKeyStatusText = view.findViewById(R.id.tvOpenSubtitlesApiKeyStatus)
        connectionStatusText = view.findViewById(R.id.tvOpenSubtitlesConnectionStatus)
        usernameText = view.findViewById(R.id.tvOpenSubtitlesUsername)
        preferredLanguageText = view.findViewById(R.id.tvOpenSubtitlesPreferredLanguage)
        quotaText = view.findViewById(R.id.tvOpenSubtitlesQuota)
        loginButton = view.findViewById(R.id.btnOpenSubtitlesLogin)
        logoutButton = view.findViewById(R.id.btnOpenSubtitlesLogout)
        refreshQuotaButton = view.findViewById(R.id.btnOpenSubtitlesRefreshQuota)
        languageLayout = view.findViewById(R.id.layoutOpenSubtitlesLanguage)

        // The subtitlesEnabled observer sets isChecked, and that also fires this listener when the
        // value differs, which passes the ViewModel's own value back to setEnabled.
        enabledSwitch?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setEnabled(isChecked)
        }
        switchContainer?.apply {
            isClickable = true
            isFocusable = true
            // performClick toggles the switch, so the change goes through the checked-change
            // listener above.
            setOnClickListener { enabledSwitch?.performClick() }
        }
        loginButton?.setOnClickListener { showLoginDialog() }
        logoutButton?.setOnClickListener { viewModel.logout() }
        refreshQuotaButton?.setOnClickListener { viewModel.refreshQuota() }
        languageLayout?.setOnClickListener {
            // requireContext and getString throw if the fragment is detached, so the click is
            // ignored in that case.
            if (!isAdded) return@setOnClickListener
            val languages = viewModel.languages.value.orEmpty()
            if (languages.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.opensubtitles_languages_empty), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Label 0 is always Auto and language i sits at label i + 1. For example, with [en,
            // fr] and a current value of "FR", idx is 1, so selected is 2.
            val labels = mutableListOf(getString(R.string.opensubtitles_language_auto))
            labels.addAll(languages.map { "${it.name} (${it.code})" })
            val current = viewModel.selectedLanguage.value
            val selected = if (current.isNullOrBlank()) {
                0
            } else {
                val idx = languages.indexOfFirst { it.code.equals(current, ignoreCase = true) }
                // A saved code that is missing from the list falls back to highlighting Auto.
                if (idx >= 0) idx + 1 else 0
            }
            AlertBuilder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.opensubtitles_language_title))
                .setSingleChoiceItems(labels.toTypedArray(), selected) { dialog, which ->
                    if (which <= 0) {
                        viewModel.setPreferredLanguage(null)
                    } else {
                        // Undoes the +1 offset that Auto adds to the label list.
                        val code = languages[which - 1].code
                        viewModel.setPreferredLanguage(code)
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        viewModel.subtitlesEnabled.observe(viewLifecycleOwner) { enabled ->
            enabledSwitch?.isChecked = enabled
        }
        viewModel.keyConfigured.observe(viewLifecycleOwner) { hasApiKey ->
            apiKeyStatusText?.text = if (hasApiKey) {
                getString(R.string.opensubtitles_api_key_present)
            } else {
                getString(R.string.opensubtitles_api_key_missing)
            }
        }
        viewModel.isLoggedIn.observe(viewLifecycleOwner) { isLoggedIn ->
            connectionStatusText?.text = if (isLoggedIn) {
                getString(R.string.opensubtitles_connected)
            } else {
                getString(R.string.opensubtitles_disconnected)
            }
            // Only logout depends on login state; the login button stays enabled at all times.
            logoutButton?.isEnabled = isLoggedIn
        }
        viewModel.username.observe(viewLifecycleOwner) { username ->
            usernameText?.text = if (username.isNullOrBlank()) {
                getString(R.string.opensubtitles_account_none)
            } else {
                username
            }
        }
        // The label needs both the selected code and the language list, and either LiveData may
        // emit first, so both observers recompute it from the other's current value.
        viewModel.selectedLanguage.observe(viewLifecycleOwner) { language ->
            updatePreferredLanguage(language, viewModel.languages.value.orEmpty())
        }
        viewModel.languages.observe(viewLifecycleOwner) { list ->
            updatePreferredLanguage(viewModel.selectedLanguage.value, list.orEmpty())
        }
        // The quota text depends on two LiveData values, so both observers build it the same way.
        // A missing used count counts as 0, and a null remaining count selects the unknown-quota
        // string. For example, remaining 15 and used 5 give quota_status(15, 5).
        viewModel.quotaUsedToday.observe(viewLifecycleOwner) { usedToday ->
            val used = usedToday ?: 0
            val remaining = viewModel.quotaRemaining.value
            quotaText?.text = if (remaining == null) {
                getString(R.string.opensubtitles_quota_unknown, used)
            } else {
                getString(R.string.opensubtitles_quota_status, remaining, used)
            }
        }
        viewModel.quotaRemaining.observe(viewLifecycleOwner) { remaining ->
            val used = viewModel.quotaUsedToday.value ?: 0
            quotaText?.text = if (remaining == null) {
                getString(R.string.opensubtitles_quota_unknown, used)
            } else {
                getString(R.string.opensubtitles_quota_status, remaining, used)
            }
        }
        viewModel.toastMessage.observe(viewLifecycleOwner) { message ->
            if (!message.isNullOrBlank()) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                // Clearing the message stops LiveData from delivering it again to a new observer,
                // for example after the view is recreated, which would show the toast twice.
                viewModel.clearToast()
            }
        }

        if (!initialized) {
            initialized = true
            // Uses the fragment's attached root view rather than the callback parameter
            this.view?.let { rootView ->
                rootView.post { (switchContainer ?: rootView).requestFocus() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the quota each time the screen returns to the foreground, not only when it is
        // first created.
        viewModel.refreshQuota()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping every view reference keeps the fragment from holding the destroyed view
        // hierarchy while it lives on without a view.
        initialized = false
        switchContainer = null
        enabledSwitch = null
        apiKeyStatusText = null
        connectionStatusText = null
        usernameText = null
        preferredLanguageText = null
        quotaText = null
        loginButton = null
        logoutButton = null
        refreshQuotaButton = null
        languageLayout = null
    }

    internal fun showLoginDialog() {
        // Returns early when the fragment is detached, because the inflate and dialog steps need
        // requireContext.
        if (!isAdded) return
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_open_subtitles_login, null)
        val usernameInput = dialogView.findViewById<EditText>(R.id.etOpenSubtitlesUsername)
        val passwordInput = dialogView.findViewById<EditText>(R.id.etOpenSubtitlesPassword)
        val showPassword = dialogView.findViewById<CheckBox>(R.id.cbOpenSubtitlesShowPassword)

        showPassword.setOnCheckedChangeListener { _, isChecked ->
            val method = if (isChecked) HideReturnsTransformationMethod.getInstance()
            else PasswordTransformationMethod.getInstance()
            passwordInput.transformationMethod = method
            // Moves the cursor to the end of the password after the transformation method changes.
            passwordInput.setSelection(passwordInput.text?.length ?: 0)
        }

        AlertBuilder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(getString(R.string.opensubtitles_login_title))
            .setView(dialogView)
            .setPositiveButton(getString(R.string.opensubtitles_login_button)) { _, _ ->
                val username = usernameInput.text?.toString().orEmpty()
                val password = passwordInput.text?.toString().orEmpty()
                viewModel.login(username, password)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun updatePreferredLanguage(language: String?, languages: List<OpenSubtitlesLanguage>) {
        // A blank code shows Auto, and a code missing from the list shows the raw code. Otherwise
        // the label is "Name (code)", for example "English (en)" for "en".
        preferredLanguageText?.text = if (language.isNullOrBlank()) {
            getString(R.string.opensubtitles_language_auto)
        } else {
            val match = languages.firstOrNull { it.code.equals(language, ignoreCase = true) }
            if (match == null) language else "${match.name} (${match.code})"
        }
    }

}
