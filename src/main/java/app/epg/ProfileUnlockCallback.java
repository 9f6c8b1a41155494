package app.epg;

import android.app.Activity;
import android.widget.Button;

import app.dialog.GroupEntityCreator;
import app.session.ContentRepository;
import app.session.PlaylistChangeListener;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.R;
import obrafen.ui.ButtonClickListener;
import obrafen.ui.Callback;

/**
 * The PIN check of the active profile when it is locked, before a screen opens; kind picks the
 * screen: 3 the films screen, 5 playlist management. The profile's own PIN unlocks it until the
 * app exits and then the action runs; closing the dialog without it leaves the profile locked
 * (playlist management then closes, as it shows nothing while locked).
 */
public final class ProfileUnlockCallback implements PlaylistChangeListener, ButtonClickListener, Callback {
    public final Activity activity;
    public final String profileName;
    public final long profileId;
    public final Runnable onUnlocked;
    public final int kind;

    public ProfileUnlockCallback(Activity activity, String profileName, long profileId, Runnable onUnlocked, int kind) {
        this.activity = activity;
        this.profileName = profileName;
        this.profileId = profileId;
        this.onUnlocked = onUnlocked;
        this.kind = kind;
    }

    /** Called by ContentRepository.runInBackground; the profile's own PIN is asked, not that one. */
    @Override
    public void onPinVerified(long selectedProfileId) {
        if (activity.isFinishing()) {
            promptClosed();
            return;
        }
        GroupEntityCreator.showPinDialog(activity, profileId, profileName,
                activity.getString(R.string.toast_profile_unlock_required),
                activity.getString(R.string.dialog_parental_verify_button),
                this, this, null);
    }

    /** The PIN was right. */
    @Override
    public void onButtonClick(TaskRunnable dismiss, Button button) {
        dismiss.run();
        ContentRepository.getInstance(activity).addUnlockedProfile(profileId);
        promptClosed();
        onUnlocked.run();
    }

    @Override
    public void onCancel() {
        promptClosed();
        if (kind == 5) {
            activity.finish();
        }
    }

    /** Lets the screen start another prompt later. */
    private void promptClosed() {
        if (kind == 3) {
            ((FilmsActivity) activity).gridReady = false;
        } else {
            ((PlaylistManagementActivity) activity).isDeleting = false;
        }
    }
}
