/*
 * Looks up an id in one of FavoritesManager's three id sets, chosen by kind: 0 for channels, 1 for
 * series, any other value for films. The boolean answer is handed to the callback through
 * FavoritesManager.runOnMainThread.
 */
package app.epg;

import java.util.function.Consumer;

public final class ContainsCheckRunnable implements Runnable {
    public final Consumer callback;
    public final FavoritesManager owner;
    public final int key;
    public final int kind;

    public ContainsCheckRunnable(FavoritesManager favoritesManager, int key, Consumer consumer, int kind) {
        this.kind = kind;
        this.owner = favoritesManager;
        this.key = key;
        this.callback = consumer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                boolean contains = this.owner.channelIds.contains(this.key);
                // The tag given to BooleanConsumerTask differs from kind: channels use 0, series
                // use 2 and films use 1.
                FavoritesManager.runOnMainThread(new BooleanConsumerTask(this.callback, contains, 0));
                return;
            case 1:
                boolean contains2 = this.owner.serieIds.contains(this.key);
                FavoritesManager.runOnMainThread(new BooleanConsumerTask(this.callback, contains2, 2));
                return;
            default:
                boolean contains3 = this.owner.filmIds.contains(this.key);
                FavoritesManager.runOnMainThread(new BooleanConsumerTask(this.callback, contains3, 1));
                return;
        }
    }
}
