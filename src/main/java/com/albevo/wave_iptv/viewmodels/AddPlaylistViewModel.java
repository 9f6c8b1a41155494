package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0;
import androidx.lifecycle.e0_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.content.EpgChannelMatcher;

import app.session.SessionManager;

/**
 * Holds the form state of the add playlist screen; playlistId stays -1 until an existing playlist
 * is known.
 */
public class AddPlaylistViewModel extends AndroidViewModel {
    public long playlistId = -1L;
    public final e0_2 playlistName = new e0_2("");
    public final e0_2 playlistUrl = new e0_2("");
    public final e0_2 username = new e0_2("");
    public final e0_2 password = new e0_2("");
    public final e0_2 epgUrl = new e0_2("");
    /**
     * The form starts as an M3U URL playlist until another type is chosen.
     */
    public final e0_2 playlistType = new e0_2("M3U_URL");
    public final e0_2 isLoading = new e0_2(Boolean.FALSE);
    public final d0 saveEvent = new d0(1);
    public final d0 importEvent = new d0(1);
    public final d0 navigateEvent = new d0(1);
    public final d0 errorEvent = new d0(1);
    public final d0 messageEvent = new d0(1);
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final SessionManager preferences;
    public final EpgChannelMatcher playlistImporter;
    public final ExecutorService executor;

    public AddPlaylistViewModel(Application application) {
        super(application);
        new d0(1);
        new e0_2();
        new d0(1);
        new d0(1);
        AppDatabase database = AppDatabase.getInstance(application);
        userDao = database.userDao();
        playlistDao = database.playlistDao();
        preferences = SessionManager.getInstance(application);
        playlistImporter = new EpgChannelMatcher(application);
        // A single thread keeps imports and saves in submission order.
        executor = Executors.newSingleThreadExecutor();
    }


    /**
     * Lets queued work finish on clearing, but nothing new can be submitted afterwards.
     */
    @Override
    public final void onCleared() {
        executor.shutdown();
    }

    // --- app-start: added for AddPlaylistActivity / AddPlaylistClickListener ---

    /** The user the new playlist belongs to; -1 until known (then the session's current user). */
    public long userId = -1L;
}
