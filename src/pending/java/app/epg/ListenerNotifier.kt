package app.epg

/**
 * A listeners value of 0 sends onHide to every listener; any other value sends onReset.
 */
public class ListenerNotifier(private val receiver: ChannelList, private val listeners: Int) : Runnable {

    override fun run() {
        // Copy the listeners under the lock, notify them outside of it
        val snapshot = synchronized(receiver.listenerLock) { receiver.listeners.toList() }
        when (listeners) {
            // Listeners are called on a snapshot, so they may add or remove listeners without a
            // concurrent modification error.
            0 -> for (listener in snapshot) listener.onHide()
            else -> for (listener in snapshot) listener.onReset()
        }
    }
}
