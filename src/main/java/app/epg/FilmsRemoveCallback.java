/*
 * Completion callback of the form (result, error) that removes key from pendingKeys whether the
 * task succeeded or failed; both mode branches do the same thing.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.function.BiConsumer;

/**
 * Retire la clé des chargements en attente de {@code FilmsActivity} à la fin d'une tâche.
 */
public final class FilmsRemoveCallback implements BiConsumer {
    public final int mode;

    public final FilmsActivity activity;
    public final String key;

    public FilmsRemoveCallback(FilmsActivity activity, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void accept(Object object, Object obj) {
        int mode = this.mode;
        // The first argument must be null or a Void and the second null or a Throwable, or the
        // casts throw; neither value is read afterwards.
        Void result = (Void) object;
        Throwable error = (Throwable) obj;
        switch (mode) {
            case 0:
                activity.pendingKeys.remove(key);
                return;
            default:
                activity.pendingKeys.remove(key);
                return;
        }
    }
}
