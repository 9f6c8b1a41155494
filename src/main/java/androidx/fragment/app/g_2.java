package androidx.fragment.app;

import app.dialog.GroupEntityCreator;
import app.epg.Locked;
import app.epg.PinProfileCallback;
import app.epg.ProfileSelectionCallback;
import app.session.PlaylistChangeListener;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import kotlin.jvm.functions.Function0;
import obrafen.ui.Callback;

/**
 * The project's merged callback under this name (a shrunk lambda class, no fragment API); kind
 * picks the action:
 * 6 and 7 - the group unlock dialog was closed without a valid PIN: the group stays locked, its
 * placeholder shows (6 guide fragment, 7 films screen) and the caller's locked callback runs;
 * 10 - the profile selection screen asks for the PIN of the chosen profile.
 */
public final class g_2 implements Callback, PlaylistChangeListener {
    public final int kind;
    public final Object host;
    public final Object first;
    public final Object second;
    public final Object third;

    public g_2(int kind, Object host, Object first, Object second, Object third) {
        this.kind = kind;
        this.host = host;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onCancel() {
        switch (kind) {
            case 6: {
                EpgFragment fragment = (EpgFragment) host;
                GroupEntity group = (GroupEntity) second;
                // A result for a group that is no longer the selected one changes nothing.
                if (!fragment.isAdded() || fragment.isDifferentEntry(group.id, (Long) first)) return;
                fragment.lockedPlaceholderShown = true;
                fragment.showMessage(new Locked(fragment.getString(R.string.text_group_locked_placeholder,
                        fragment.groupDisplayName(group))));
                if (third != null) ((Function0<?>) third).invoke();
                break;
            }
            case 7: {
                FilmsActivity activity = (FilmsActivity) host;
                GroupEntity group = (GroupEntity) second;
                if (activity.isStateChanged(group.getId(), (Long) first)) return;
                activity.showLockedGroupPlaceholder(group);
                if (third != null) ((Runnable) third).run();
                break;
            }
            default:
                throw new UnsupportedOperationException("fragment.app.g_2 kind " + kind + " is no cancel callback");
        }
    }

    @Override
    public void onPinVerified(long selectedProfileId) {
        if (kind != 10) {
            throw new UnsupportedOperationException("fragment.app.g_2 kind " + kind + " is no PIN listener");
        }
        ProfileSelectionActivity activity = (ProfileSelectionActivity) host;
        UserEntity profile = (UserEntity) first;
        Runnable onUnlocked = (Runnable) second;
        String profileName = (String) third;
        if (activity.isFinishing()) {
            activity.isPinDialogShowing = false;
            return;
        }
        // The profile's own PIN unlocks it; PinProfileCallback offers to create one when it has none.
        PinProfileCallback callback = new PinProfileCallback(activity, profile, onUnlocked);
        GroupEntityCreator.showPinDialog(activity, profile.getUserId(), profileName,
                activity.getString(R.string.toast_profile_unlock_required),
                activity.getString(R.string.dialog_parental_verify_button),
                callback, new ProfileSelectionCallback(activity, 1), callback);
    }
}
