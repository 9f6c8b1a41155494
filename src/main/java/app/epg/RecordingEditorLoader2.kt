/*
 * Returns TvRecordingEditorActivity.loadEditorState for its activity, ignoring the given scope and
 * switching no dispatcher itself.
 */
package app.epg

import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.CoroutineScope

class RecordingEditorLoader2(
    @JvmField val activity: TvRecordingEditorActivity
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return TvRecordingEditorActivity.loadEditorState(activity)
    }
}
