/*
 * Bundles one content type with the text views and action button that make up its row.
 */
package app.epg

import android.widget.Button
import android.widget.TextView
import app.contentmanagement.state.ContentType

data class ContentRowViews(
    val type: ContentType,
    val title: TextView,
    val policy: TextView,
    val count: TextView,
    val size: TextView,
    val action: android.widget.Button
)
