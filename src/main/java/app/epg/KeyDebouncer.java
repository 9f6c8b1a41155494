package app.epg;

/**
 * Anti-rebond des touches : ignore un evenement survenu moins de 150 ms
 * apres le dernier evenement accepte.
 */
public final class KeyDebouncer {
    public long lastTime = 0;
    public long firstTime = 0;
    public int count = 0;
    public boolean pending = false;
    public boolean handled = false;

    public void reset() {
        count = 0; firstTime = 0; pending = false;
        handled = false; lastTime = 0;
    }

    /**
     * Returns false for an event less than 150 ms after the last accepted one; rejected events do
     * not move lastTime, so a steady stream every 100 ms is accepted every other event.
     */
    public boolean shouldHandle(android.view.KeyEvent event) {
        // A zero or negative event time falls back to the uptime clock, which uses the same time
        // base as KeyEvent times.
        Long eventTime = event.getEventTime() > 0 ? event.getEventTime() : null;
        long now = eventTime != null ? eventTime : android.os.SystemClock.uptimeMillis();
        if (lastTime > 0 && now - lastTime < 150) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
