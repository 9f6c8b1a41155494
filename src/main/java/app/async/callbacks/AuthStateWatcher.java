package app.async.callbacks;

import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.google.firebase.auth.FirebaseAuth;

/** Republishes the sync view model's sign-in state whenever the Firebase user changes. */
public final class AuthStateWatcher implements FirebaseAuth.AuthStateListener {
    public final CloudSyncViewModel viewModel;

    public AuthStateWatcher(CloudSyncViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth auth) {
        viewModel.signInState.setValue(viewModel.buildSyncStatus(auth.getCurrentUser()));
    }
}
