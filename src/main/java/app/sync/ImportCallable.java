package app.sync;

import android.content.Context;

import androidx.leanback.widget.c0_2;

import com.albevo.wave_iptv.AppDatabase;

import java.util.concurrent.Callable;

import app.session.SessionManager;
import app.startup.AsyncLoader;

/**
 * First step of the cloud import into the current user ("importToCurrentUser"): makes sure a user
 * is active (AsyncLoader kind 7: the stored active user, else the first user, else a new default
 * user) and returns its id, -1 when none could be found or made. The helper is the sync
 * coordinator (c0_2 built with a context): its b is the remote repository, whose a_3 is the
 * application context.
 */
public final class ImportCallable implements Callable<Long> {

    private final c0_2 helper;
    private final int kind;

    public ImportCallable(c0_2 helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public Long call() throws Exception {
        Context context = (Context) ((c0_2) helper.b).a_3;
        c0_2 users = new c0_2(SessionManager.getInstance(context), null, null,
                AppDatabase.getInstance(context).userDao(), null);
        return (Long) new AsyncLoader(users, kind).call();
    }
}
