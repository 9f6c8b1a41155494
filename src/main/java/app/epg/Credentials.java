package app.epg;

import android.content.Context;

import androidx.leanback.widget.c0_2;

import com.albevo.wave_iptv.AppDatabase;

import java.util.concurrent.Callable;

/**
 * First step of the cloud import into a chosen profile ("importToUser"): returns the profile's id
 * once the profile is found in the database, and fails when it does not exist. The helper is the
 * sync coordinator (its b is the remote repository, whose a_3 is the application context).
 */
public final class Credentials implements Callable<Long> {

    private final c0_2 helper;
    private final long userId;
    private final int kind;

    public Credentials(c0_2 helper, long userId, int kind) {
        this.helper = helper;
        this.userId = userId;
        this.kind = kind;
    }

    @Override
    public Long call() {
        Context context = (Context) ((c0_2) helper.b).a_3;
        if (AppDatabase.getInstance(context).userDao().findById(userId) == null) {
            throw new IllegalStateException("importToUser(): no user with id " + userId);
        }
        return userId;
    }
}
