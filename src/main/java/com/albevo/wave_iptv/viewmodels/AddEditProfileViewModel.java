/*
 * Backs the add/edit profile form by holding its fields as LiveData that the screen observes,
 * starting with a fixed list of drawable ids that the avatar picker offers. Editing starts with
 * loadProfileForEdit, which records the id at once, reads the user from the database on a private
 * single-thread executor, and posts the name, entity and resolved avatar back. The DAOs, session
 * manager and one-shot events are exposed for callers to use. The executor is shut down when the
 * view model is cleared.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.util.SingleLiveEvent;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.SessionManager;

public class AddEditProfileViewModel extends AndroidViewModel {
    /**
     * Null until loadProfileForEdit runs, and set even when the id matches no stored user.
     */
    public final MutableLiveData<Long> selectedProfileId = new MutableLiveData<>(null);
    public final MutableLiveData<String> profileName = new MutableLiveData<>("");
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isSaving = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<java.util.List<Integer>> avatarIds = new MutableLiveData<>();
    /** The chosen avatar's drawable id (0 or null: none). */
    public final MutableLiveData<Integer> selectedAvatarId = new MutableLiveData<>();
    /** The profile being edited; null while creating one. */
    public final MutableLiveData<UserEntity> currentProfile = new MutableLiveData<>();

    public final SingleLiveEvent<Object> saveEvent;
    public final SingleLiveEvent<Object> deleteEvent;
    public final SingleLiveEvent<Object> navigateEvent;
    public final SingleLiveEvent<Object> messageEvent;

    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final ExecutorService executor;
    public final SessionManager preferences;

    public AddEditProfileViewModel(Application application) {
        super(application);
        new SingleLiveEvent<>();
        saveEvent = new SingleLiveEvent<>();
        deleteEvent = new SingleLiveEvent<>();
        navigateEvent = new SingleLiveEvent<>();
        messageEvent = new SingleLiveEvent<>();
        AppDatabase db = AppDatabase.getInstance(application);
        userDao = db.userDao();
        playlistDao = db.playlistDao();
        // One worker thread, so database tasks queued here run one at a time in submission order
        // and never on the main thread.
        executor = Executors.newSingleThreadExecutor();
        preferences = SessionManager.getInstance(application);

        // postValue is used, so observers receive the list only after the main thread handles the
        // post. Arrays.asList returns a fixed-size list, so the list cannot grow or shrink.
        avatarIds.postValue(Arrays.asList(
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


    @Override
    public final void onCleared() {
        // shutdown lets a queued load finish but rejects new work, so loadProfileForEdit called
        // after clearing throws RejectedExecutionException from execute.
        executor.shutdown();
    }

    /**
     * Loads the profile into the form (on the executor): its name, and its avatar, stored as the
     * drawable's entry name, back as a drawable id.
     */
    public final void loadProfileForEdit(long userId) {
        // setValue must run on the main thread, so this method must be called from there; only the
        // lookup below moves to the executor.
        selectedProfileId.setValue(userId);
        executor.execute(() -> {
            UserEntity user = userDao.findById(userId);
            // An unknown id posts nothing, so the form keeps whatever name, avatar and profile it
            // already held.
            if (user == null) {
                return;
            }
            Application app = getApplication();
            // getIdentifier returns 0 when no drawable has that entry name. A stored name such as
            // "profil6" maps back to R.drawable.profil6, while an unknown name and a null avatar
            // both give 0, meaning no avatar.
            int avatarResId = user.getAvatar() == null ? 0
                    : app.getResources().getIdentifier(user.getAvatar(), "drawable", app.getPackageName());
            // All three values are posted from the worker thread and reach observers later on the
            // main thread, not as one atomic update.
            currentProfile.postValue(user);
            profileName.postValue(user.getName());
            selectedAvatarId.postValue(avatarResId);
        });
    }
}
