package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0;
import androidx.lifecycle.e0_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.content.EpgChannelMatcher;

import app.session.SessionManager;

/**
 * Holds the edit form for a stored playlist; the form starts out editable and not saved.
 */
public class EditPlaylistViewModel extends AndroidViewModel {

    /**
     * The playlist being edited; it stays null until one has been assigned.
     */
    public PlaylistEntity playlist;

    public final e0_2 loadEvent = new e0_2();


    public final e0_2 playlistName = new e0_2("");
    /**
     * Starts as the literal "id" rather than an empty value.
     */
    public final e0_2 playlistId = new e0_2("id");
    public final e0_2 username = new e0_2("");
    public final e0_2 password = new e0_2("");
    public final e0_2 playlistUrl = new e0_2("");
    public final e0_2 epgUrl = new e0_2("");
    public final e0_2 userAgent = new e0_2("");

    public final e0_2 isLoading;
    public final e0_2 isSaved;
    public final e0_2 isEditable;
    public final d0 saveEvent;
    public final d0 deleteEvent;
    public final d0 navigateEvent;
    public final d0 errorEvent;
    public final d0 messageEvent;

    public final PlaylistDao playlistDao;
    public final SessionManager preferences;
    public final EpgChannelMatcher playlistImporter;
    public final ExecutorService executor;

    public EditPlaylistViewModel(Application application) {
        super(application);
        isLoading = new e0_2(Boolean.FALSE);
        isSaved = new e0_2(Boolean.FALSE);
        isEditable = new e0_2(Boolean.TRUE);
        saveEvent = new d0(1);
        new d0(1);
        deleteEvent = new d0(1);
        navigateEvent = new d0(1);
        new d0(1);
        errorEvent = new d0(1);
        new d0(1);
        messageEvent = new d0(1);
        AppDatabase database = AppDatabase.getInstance(application);
        this.playlistDao = database.playlistDao();
        this.preferences = SessionManager.getInstance(application);
        this.playlistImporter = new EpgChannelMatcher(application);
        // A single thread keeps saves and deletes in submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }


    /**
     * Queued work still completes after clearing, but no new tasks are accepted.
     */
    @Override
    public final void onCleared() {
        executor.shutdown();
    }

}
