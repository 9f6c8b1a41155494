/*
 * Holds the edit-playlist form as untyped LiveData fields, one per editable value, next to the
 * loaded PlaylistEntity. It also has loading, saved and editable flags and one-shot events for the
 * screen. The playlist DAO, session manager, EpgChannelMatcher and a single-thread executor are
 * exposed for callers. The executor is shut down when the view model is cleared.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.util.SingleLiveEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.content.EpgChannelMatcher;

import app.session.SessionManager;

public class EditPlaylistViewModel extends AndroidViewModel {

    /**
     * Null until a caller assigns it; nothing in this class sets it.
     */
    public PlaylistEntity playlist;

    /**
     * A plain MutableLiveData keeps its last value and gives it to each new observer, unlike the
     * one-shot SingleLiveEvent fields.
     */
    public final MutableLiveData loadEvent = new MutableLiveData();


    public final MutableLiveData playlistName = new MutableLiveData("");
    /**
     * Unlike the other fields, this one starts as the string "id", not an empty string.
     */
    public final MutableLiveData playlistId = new MutableLiveData("id");
    public final MutableLiveData username = new MutableLiveData("");
    public final MutableLiveData password = new MutableLiveData("");
    public final MutableLiveData playlistUrl = new MutableLiveData("");
    public final MutableLiveData epgUrl = new MutableLiveData("");
    public final MutableLiveData userAgent = new MutableLiveData("");

    public final MutableLiveData isLoading;
    public final MutableLiveData isSaved;
    public final MutableLiveData isEditable;
    public final SingleLiveEvent saveEvent;
    public final SingleLiveEvent deleteEvent;
    public final SingleLiveEvent navigateEvent;
    public final SingleLiveEvent errorEvent;
    public final SingleLiveEvent messageEvent;

    public final PlaylistDao playlistDao;
    public final SessionManager preferences;
    public final EpgChannelMatcher playlistImporter;
    public final ExecutorService executor;

    public EditPlaylistViewModel(Application application) {
        super(application);
        // The form starts not loading, not saved and editable.
        isLoading = new MutableLiveData(Boolean.FALSE);
        isSaved = new MutableLiveData(Boolean.FALSE);
        isEditable = new MutableLiveData(Boolean.TRUE);
        saveEvent = new SingleLiveEvent();
        new SingleLiveEvent();
        deleteEvent = new SingleLiveEvent();
        navigateEvent = new SingleLiveEvent();
        new SingleLiveEvent();
        errorEvent = new SingleLiveEvent();
        new SingleLiveEvent();
        messageEvent = new SingleLiveEvent();
        AppDatabase database = AppDatabase.getInstance(application);
        this.playlistDao = database.playlistDao();
        this.preferences = SessionManager.getInstance(application);
        this.playlistImporter = new EpgChannelMatcher(application);
        // One worker thread runs submitted tasks one at a time, off the main thread.
        this.executor = Executors.newSingleThreadExecutor();
    }


    @Override
    public final void onCleared() {
        // Work submitted after clearing is rejected, while already queued tasks still run.
        executor.shutdown();
    }

}
