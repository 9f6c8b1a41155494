/*
 * Holds the add-playlist form as untyped LiveData fields, which start as empty strings with the
 * type set to "M3U_URL", plus a loading flag and one-shot events for the screen. It also exposes
 * the user and playlist DAOs, the session manager, an EpgChannelMatcher and a single-thread
 * executor for callers to run work on. Apart from setup, the only logic here is shutting the
 * executor down in onCleared.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.util.SingleLiveEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.content.EpgChannelMatcher;

import app.session.SessionManager;

public class AddPlaylistViewModel extends AndroidViewModel {
    /**
     * Starts at -1, and no method in this class changes it.
     */
    public long playlistId = -1L;
    /**
     * The raw MutableLiveData type does no type checking, so readers must cast values such as this
     * String. The empty-string default means observers never see null first.
     */
    public final MutableLiveData playlistName = new MutableLiveData("");
    public final MutableLiveData playlistUrl = new MutableLiveData("");
    public final MutableLiveData username = new MutableLiveData("");
    public final MutableLiveData password = new MutableLiveData("");
    public final MutableLiveData epgUrl = new MutableLiveData("");
    /**
     * The playlist type starts as "M3U_URL" until the form changes it.
     */
    public final MutableLiveData playlistType = new MutableLiveData("M3U_URL");
    public final MutableLiveData isLoading = new MutableLiveData(Boolean.FALSE);
    public final SingleLiveEvent saveEvent = new SingleLiveEvent();
    public final SingleLiveEvent importEvent = new SingleLiveEvent();
    public final SingleLiveEvent navigateEvent = new SingleLiveEvent();
    public final SingleLiveEvent errorEvent = new SingleLiveEvent();
    public final SingleLiveEvent messageEvent = new SingleLiveEvent();
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final SessionManager preferences;
    public final EpgChannelMatcher playlistImporter;
    public final ExecutorService executor;

    public AddPlaylistViewModel(Application application) {
        super(application);
        new SingleLiveEvent();
        new MutableLiveData();
        new SingleLiveEvent();
        new SingleLiveEvent();
        AppDatabase database = AppDatabase.getInstance(application);
        userDao = database.userDao();
        playlistDao = database.playlistDao();
        preferences = SessionManager.getInstance(application);
        // A fresh matcher is built for each view model from the application context, not an
        // activity, so it does not hold a screen alive.
        playlistImporter = new EpgChannelMatcher(application);
        executor = Executors.newSingleThreadExecutor();
    }


    @Override
    public final void onCleared() {
        // Queued tasks still finish, but work submitted after clearing is rejected.
        executor.shutdown();
    }

    // --- app-start: added for AddPlaylistActivity / AddPlaylistClickListener ---

    /** The user the new playlist belongs to; -1 until known (then the session's current user). */
    public long userId = -1L;
}
