package app.epg

import accessibility.TouchExplorationListenerAdapter
import android.view.View
import app.dispatch2.TouchExplorationView
import app.util.FadingEdgeAttachment
import popup.GlobalLayoutHolder
import popup.ScrollLayoutWatcher

/**
 * One attach/detach listener shared by several owners; variant picks the cast of target: 0 row
 * holder, 1 touch-exploration view, 2 and 3 global-layout holders, anything else a fading-edge
 * attachment. A wrong variant for the target throws ClassCastException.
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
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val recyclerView = target as TouchExplorationView
                // Removal uses a fresh adapter around the same listener, so it only takes effect
                // if the adapter's equality follows the wrapped listener.
                recyclerView.touchExplorationListener?.let { listener ->
                    recyclerView.accessibilityManager?.removeTouchExplorationStateChangeListener(
                        TouchExplorationListenerAdapter(listener)
                    )
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val holder = target as GlobalLayoutHolder
                holder.viewTreeObserver?.let { observer ->
                    if (!observer.isAlive) {
                        holder.viewTreeObserver = view.viewTreeObserver
                    }
                    holder.viewTreeObserver?.removeGlobalOnLayoutListener(holder.layoutListener)
                }
                // One-shot: after cleanup this listener unregisters itself, so a later re-attach
                // gets no callback for variants 2 and 3.
                view.removeOnAttachStateChangeListener(this)
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val holder = target as ScrollLayoutWatcher
                holder.viewTreeObserver?.let { observer ->
                    if (!observer.isAlive) {
                        holder.viewTreeObserver = view.viewTreeObserver
                    }
                    holder.viewTreeObserver?.removeGlobalOnLayoutListener(holder.layoutListener)
                }
                view.removeOnAttachStateChangeListener(this)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val attachment = target as FadingEdgeAttachment
                // The parent is weakly held; if it was collected there is no overlay left to
                // clean.
                attachment.parentRef.get()?.let { parent ->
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
                // Adds directly when the observer is not alive, otherwise removes then re-adds so
                // the listener is registered once, ignoring IllegalStateException from either
                // call.
                if (!view.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.addOnGlobalFocusChangeListener(holder.focusChangeListener)
                } else {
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
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val recyclerView = target as TouchExplorationView
                recyclerView.touchExplorationListener?.let { listener ->
                    recyclerView.accessibilityManager?.let { manager ->
                        if (recyclerView.isAttachedToWindow) {
                            manager.addTouchExplorationStateChangeListener(
                                TouchExplorationListenerAdapter(listener)
                            )
                        }
                    }
                }
            }
            2, 3 -> {}
            else -> {
                @Suppress("UNCHECKED_CAST")
                val attachment = target as FadingEdgeAttachment
                val parent = attachment.parentRef.get() ?: return
                // Remove before add so the drawable is never in the overlay twice across repeated
                // attaches.
                parent.overlay.remove(attachment.drawable)
                parent.overlay.add(attachment.drawable)
                attachment.invalidateEdges()
            }
        }
    }
}
