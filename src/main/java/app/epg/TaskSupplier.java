/*
 * Each call to get casts the stored target to the type its mode needs: a film details activity for
 * mode 1, the splash activity for mode 2, a Kotlin Sequence for mode 3 and an AtomicBoolean for
 * every other mode. Mode 2 also stores the session manager on the activity as a side effect before
 * returning it.
 */
package app.epg;

import android.content.Context;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.dao.FilmProgressDao;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import app.session.SessionManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import kotlin.sequences.Sequence;
import kotlin.streams.jdk8.StreamsKt;

/**
 * Supplies one lazily computed value for each mode; mode 1 queries the database and belongs
 * off the main thread.
 */
public final class TaskSupplier implements Supplier {
    private final int mode;
    private final Object target;

    public TaskSupplier(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object get() {
        Object target = this.target;
        switch (mode) {
            case 1: {
                FilmDetailsActivity filmActivity = (FilmDetailsActivity) target;
                FilmProgressEntity progress = null;
                // Returns null without querying when no film is loaded or when the user id or
                // playlist id is still -1.
                if (filmActivity.currentFilm != null && filmActivity.userId != -1 && filmActivity.playlistId != -1) {
                    FilmProgressDao dao = filmActivity.database.filmProgressDao();
                    long userId = filmActivity.userId;
                    long playlistId = filmActivity.playlistId;
                    // Progress is looked up by film id, user id and playlist id together.
                    progress = dao.findProgress(filmActivity.currentFilm.id, userId, playlistId);
                }
                return progress;
            }
            case 2: {
                SplashActivity activity = (SplashActivity) target;
                final int flag = SplashActivity.INITIAL_STATE;
                Context context = activity.getApplicationContext();
                activity.sessionManager = SessionManager.getInstance(context);
                return activity.sessionManager;
            }
            case 3: {
                Sequence seq = (Sequence) target;
                // Wraps the sequence in a java.util.stream.Stream; the sequence is not iterated
                // until the stream is consumed.
                return StreamsKt.asStream(seq);
            }
            default: {
                AtomicBoolean interrupted = (AtomicBoolean) target;
                // Returns false when the flag is set, and otherwise true unless the current thread
                // is interrupted; a null flag is ignored. For example, an unset flag on an
                // interrupted thread gives false. isInterrupted leaves the thread's interrupt
                // status unchanged.
                return interrupted != null && interrupted.get() ? Boolean.FALSE : !Thread.currentThread().isInterrupted();
            }
        }
    }
}
