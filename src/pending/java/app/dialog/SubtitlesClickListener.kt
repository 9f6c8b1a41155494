/*
 * Handles the clicks on the subtitle settings screen, choosing the action by type: toggle the
 * enable switch, open login, log out, test the connection, or pick a language. Network actions set
 * isLoading to true and then launch a task on the IO dispatcher in the view model's scope. The
 * language picker reads the language list the view model already holds. When that list is empty,
 * it starts a load and shows a toast instead, so the user has to click again once loading is done.
 */
package app.dialog

import android.view.View
import androidx.lifecycle.t0_2
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment
import app.dialog.AlertBuilder
import app.util.AppUtils
import coroutines.CoroutineBuilders
import scheduling.IoDispatcher
import opensubtitles.OpenSubtitlesLanguage

class SubtitlesClickListener(@JvmField val fragment: OpenSubtitlesSettingsFragment, @JvmField val type: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            // The safe call does nothing when the switch is not bound.
            0 -> fragment.enabledSwitch?.toggle()
            1 -> fragment.showLoginDialog()
            2 -> {
                val viewModel = fragment.viewModel
                viewModel.isLoading.k(true)
                CoroutineBuilders.launch(t0_2.h(viewModel), IoDispatcher.shared, LogoutTask(viewModel, null), 2)
            }
            3 -> {
                val viewModel = fragment.viewModel
                val hasKey = viewModel.hasApiKey.d() as Boolean? ?: false
                // Without an API key, no request is sent and only the missing-key message is
                // posted.
                if (!hasKey) {
                    viewModel.toastMessage.k(R.string.opensubtitles_api_key_missing)
                } else {
                    viewModel.isLoading.k(true)
                    CoroutineBuilders.launch(t0_2.h(viewModel), IoDispatcher.shared, TestConnectionTask(viewModel, null), 2)
                }
            }
            else -> {
                // The branch below needs an attached fragment for requireContext and getString, so
                // it returns early otherwise.
                if (!fragment.isAdded) return
                
                val languages = (fragment.viewModel.languages.d() as List<OpenSubtitlesLanguage>?) ?: emptyList()
                if (languages.isEmpty()) {
                    val viewModel = fragment.viewModel
                    val hasKey = viewModel.hasApiKey.d() as Boolean? ?: false
                    if (!hasKey) {
                        viewModel.toastMessage.k(R.string.opensubtitles_api_key_missing)
                    } else {
                        viewModel.isLoading.k(true)
                        CoroutineBuilders.launch(t0_2.h(viewModel), IoDispatcher.shared, LoadLanguagesTask(viewModel, null), 2)
                    }
                    // This loading toast is shown whether or not the key was present.
                    AppUtils.makeCustomToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.opensubtitles_loading_languages),
                        0
                    ).show()
                } else {
                    // names and codes are built in step, with index 0 meaning automatic and
                    // mapping to a null code; for example, picking item 2 selects the second
                    // language's code.
                    val names: List<CharSequence> = buildList {
                        add(fragment.getString(R.string.opensubtitles_language_auto))
                        languages.forEach { add("${it.name} (${it.code})") }
                    }
                    val codes: List<String?> = buildList {
                        add(null)
                        languages.forEach { add(it.code) }
                    }
                    AlertBuilder(fragment.requireContext(), R.style.AlertDialogTheme)
                        .setTitle(fragment.getString(R.string.opensubtitles_choose_language))
                        .setItems(names.toTypedArray(), LanguagePickListener(codes, fragment, 0))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
        }
    }
}
