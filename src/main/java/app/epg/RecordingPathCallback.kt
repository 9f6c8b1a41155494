/*
 * Turns the result of a folder-picking activity into a path string and hands it to the editor's
 * applyFolderSelection. Kinds 0 to 2 treat the result as a nullable Uri and convert it with
 * uriToPath. Any other kind treats it as an ActivityResult: it uses the returned Intent's data Uri
 * when there is one, and otherwise falls back to path strings in the Intent extras.
 */
package app.epg

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.albevo.wave_iptv.TvRecordingEditorActivity

/**
 * kind selects which cast onActivityResult applies to its untyped result, so it must match the
 * type of result the launcher delivers.
 */
class RecordingPathCallback(
    private val activity: TvRecordingEditorActivity,
    private val kind: Int
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        when (kind) {
            // A null Uri skips uriToPath and passes null to applyFolderSelection.
            0 -> {
                (activity as TvRecordingEditorActivity).applyFolderSelection(
                    (result as Uri?)?.let { uri ->
                        TvRecordingEditorActivity.uriToPath(uri)
                    }
                )
                return
            }
            1 -> {
                (activity as TvRecordingEditorActivity).applyFolderSelection(
                    (result as Uri?)?.let { uri ->
                        TvRecordingEditorActivity.uriToPath(uri)
                    }
                )
                return
            }
            2 -> {
                (activity as TvRecordingEditorActivity).applyFolderSelection(
                    (result as Uri?)?.let { uri ->
                        TvRecordingEditorActivity.uriToPath(uri)
                    }
                )
                return
            }
            else -> {
                val data: Intent? = (result as ActivityResult).data
                val receivedData = data?.data ?: run {
                    // No URI returned: take the first non-blank path found in the known extras
                    val keys = listOf(
                        "org.openintents.extra.ABSOLUTE_PATH",
                        "absolute_path",
                        "selected_path",
                        "path",
                        "folder",
                        "directory"
                    )
                    // Keys are tried in list order and the first trimmed, non-blank value wins.
                    // For example, with path set to spaces only and folder set to " /x ", the
                    // result is "/x". If no key matches, or the Intent is null, null is passed on.
                    val displayName = keys.firstNotNullOfOrNull { key ->
                        val maybeValue = data?.extras
                            ?.getString(key)
                            ?.trim()
                            ?.toString()
                            ?: ""
                        maybeValue.takeIf(String::isNotBlank)
                    }
                    (activity as TvRecordingEditorActivity).applyFolderSelection(displayName)
                    return
                }
                // We got a URI – convert it to a path
                (activity as TvRecordingEditorActivity).applyFolderSelection(
                    receivedData.let { uri ->
                        TvRecordingEditorActivity.uriToPath(uri)
                    }
                )
                return
            }
        }
    }
}
