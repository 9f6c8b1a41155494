package app.loading;

import android.content.Intent;

/** The screens a TV-home deep link resolves to, launched in order by the splash screen. */
public final class LoadResult {
    private final Intent[] intents;

    public LoadResult(Intent... intents) {
        this.intents = intents;
    }

    public Intent[] getIntents() {
        return intents;
    }
}
