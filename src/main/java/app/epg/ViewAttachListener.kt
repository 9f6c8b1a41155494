package app.epg

import android.view.View
import app.util.FadingEdgeAttachment

/**
 * One attach/detach listener shared by several owners; variant picks the cast of target: 0 row
 * holder, anything else a fading-edge attachment. A wrong variant for the target throws ClassCastException.
 */
class ViewAttachListener(
    val target: Any,
    val variant: Int
) : View.OnAttachStateChangeListener {
    override fun onViewDetachedFromWindow(view: View) {
        when (variant) {
            0 -> {
                // Read before removal because calling remove on a dead ViewTreeObserver throws
                // IllegalStateException.
                val safe = view.viewTreeObserver.isAlive
                @Suppress("UNCHECKED_CAST")
                val holder = target as ProgramGuideRowViewHolder
                if (safe) {
                    view.viewTreeObserver.removeOnGlobalFocusChangeListener(holder.focusChangeListener)
                }
                // Clear selection and focus/hover state so a detached, possibly recycled row does
                // not keep a highlighted background.
                holder.channelNameView.isSelected = false
                holder.isFocused = false
                holder.isHovered = false
                holder.updateBackground()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val attachment = target as FadingEdgeAttachment
                // The parent is weakly held; if it was collected there is no overlay left to
                // clean.
                (attachment.parentRef.get() as View?)?.let { parent ->
                    parent.overlay.remove(attachment.drawable)
                }
            }
        }
    }
    override fun onViewAttachedToWindow(view: View) {
        when (variant) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val holder = target as ProgramGuideRowViewHolder
                // A live observer gets remove then re-add, so the listener (already merged in from
                // the holder's init) is registered once; a dead observer is skipped, since adding
                // to it throws IllegalStateException.
                if (view.viewTreeObserver.isAlive) {
                    try {
                        view.viewTreeObserver.removeOnGlobalFocusChangeListener(holder.focusChangeListener)
                    } catch (ignored: IllegalStateException) {}
                    try {
                        view.viewTreeObserver.addOnGlobalFocusChangeListener(holder.focusChangeListener)
                    } catch (ignored: IllegalStateException) {}
                }
                // Replays the current focus so the row state matches what is already focused on
                // attach.
                holder.focusChangeListener.onGlobalFocusChanged(null, view.findFocus())
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val attachment = target as FadingEdgeAttachment
                val parent = attachment.parentRef.get() as View? ?: return
                // Remove before add so the drawable is never in the overlay twice across repeated
                // attaches.
                parent.overlay.remove(attachment.drawable)
                parent.overlay.add(attachment.drawable)
                attachment.invalidateEdges()
            }
        }
    }
}
