/*
 * Removes one key from a FilmsAdapter's pendingIds while holding its stateLock, so the removal is
 * serialized with other code that locks the same object. Both modes do exactly the same thing.
 */
package app.epg;

/**
 * Retire une clé des identifiants en attente, sous le verrou du propriétaire.
 */
public final class KeyRemovalTask implements Runnable{
    public final int mode;
    public final FilmsAdapter owner;
    public final String key;

    public KeyRemovalTask(FilmsAdapter owner, String key, int i) {
        this.mode = i;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                synchronized (this.owner.stateLock) {
                    this.owner.pendingIds.remove(this.key);
                }
                break;
            default:
                synchronized (this.owner.stateLock) {
                    this.owner.pendingIds.remove(this.key);
                }
                break;
        }
    }
}
