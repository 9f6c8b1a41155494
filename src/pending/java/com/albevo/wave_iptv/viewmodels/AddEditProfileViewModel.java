package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0;
import androidx.lifecycle.e0_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.SessionManager;

/**
 * Holds the state of the add or edit profile screen and the avatar choices it offers; database
 * work runs on its own single-thread executor.
 */
public class AddEditProfileViewModel extends AndroidViewModel {
    public final e0_2 selectedProfileId = new e0_2(null);
    public final e0_2 profileName = new e0_2("");
    public final e0_2 errorMessage = new e0_2();
    public final e0_2 isSaving = new e0_2(Boolean.FALSE);
    public final e0_2 avatarIds = new e0_2();

    public final d0 saveEvent;
    public final d0 deleteEvent;
    public final d0 navigateEvent;
    public final d0 messageEvent;

    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final ExecutorService executor;
    public final SessionManager preferences;

    public AddEditProfileViewModel(Application application) {
        super(application);
        new d0(1);
        saveEvent = new d0(1);
        deleteEvent = new d0(1);
        navigateEvent = new d0(1);
        messageEvent = new d0(1);
        AppDatabase db = AppDatabase.getInstance(application);
        userDao = db.userDao();
        playlistDao = db.playlistDao();
        // A single thread runs the queued database tasks one at a time, in the order they were
        // submitted.
        executor = Executors.newSingleThreadExecutor();
        preferences = SessionManager.getInstance(application);

        // The avatar list is fixed here and keeps this exact order, with profil1 to profil5 placed
        // last, so a position in the list maps to the same drawable every time.
        avatarIds.i(Arrays.asList(
                R.drawable.profil6, R.drawable.profil8, R.drawable.profil9, R.drawable.profil10,
                R.drawable.profil11, R.drawable.profil12, R.drawable.profil13, R.drawable.profil14,
                R.drawable.profil15, R.drawable.profil16, R.drawable.profil17, R.drawable.profil18,
                R.drawable.profil20, R.drawable.profil21, R.drawable.profil22, R.drawable.profil23,
                R.drawable.profil24, R.drawable.profil25, R.drawable.profil26, R.drawable.profil27,
                R.drawable.profil28, R.drawable.profil29, R.drawable.profil30, R.drawable.profil31,
                R.drawable.profil32, R.drawable.profil33, R.drawable.profil34, R.drawable.profil1,
                R.drawable.profil2, R.drawable.profil3, R.drawable.profil4, R.drawable.profil5
        ));
    }


    /**
     * Called when the view model is cleared; shutdown lets tasks already queued finish but accepts
     * no new ones.
     */
    @Override
    public final void b() {
        executor.shutdown();
    }
}
