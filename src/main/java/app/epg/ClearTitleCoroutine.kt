/*
 * Hides the title view by making it GONE; a null view is ignored.
 */
package app.epg

import android.view.View
import android.widget.TextView

suspend fun clearTitleCoroutine(textView: TextView?) {
    textView?.visibility = View.GONE
}
