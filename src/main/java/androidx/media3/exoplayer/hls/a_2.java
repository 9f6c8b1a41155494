package androidx.media3.exoplayer.hls;

import android.text.TextUtils;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.HttpsCallableResult;

import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import java.util.Map;

import app.content.AccessCodeVerifier;
import app.content.SyncOptions;
import app.device.DeviceRegistration;
import app.session.SubscriptionCallback;

/**
 * The project's success listener of premium and cloud-sync calls, picked by kind (a merged lambda,
 * no media3 API): 4, the access-code owner lookup, keeps the owner's uid and goes on to create the
 * pairing code; 13, the redeemAccessCode answer, is parsed and handed to the redeem callback;
 * 14 (a continuation) exports one playlist once the user is settled.
 */
public final class a_2 implements OnSuccessListener<Object>, Continuation<Object, Task<Object>>, obrafen.ui.PinSubmitCallback {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public a_2(Object first, Object second, @androidx.annotation.Nullable Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 4: {
                CloudSyncViewModel viewModel = (CloudSyncViewModel) first;
                String ownerUid = ownerUid(result);
                if (!TextUtils.isEmpty(ownerUid) && viewModel.sessionStore != null) {
                    viewModel.sessionStore.prefs.edit().putString("remotePremiumOwnerUid", ownerUid).apply();
                }
                viewModel.createPairingCode((DeviceRegistration) second, (SyncOptions) third);
                break;
            }
            default:
                ((SubscriptionCallback) third).onRowUpdated(
                        AccessCodeVerifier.parseResult((HttpsCallableResult) result, (String) second));
                break;
        }
    }

    /** The owner uid of a lookup answer: the answer itself, or its "ownerUid" or "uid" entry. */
    public static String ownerUid(Object result) {
        if (result instanceof HttpsCallableResult) {
            result = ((HttpsCallableResult) result).getData();
        }
        if (result instanceof Map) {
            Object uid = ((Map<?, ?>) result).get("ownerUid");
            if (uid == null) {
                uid = ((Map<?, ?>) result).get("uid");
            }
            return uid == null ? null : String.valueOf(uid);
        }
        return result instanceof String ? (String) result : null;
    }

    /**
     * Kind 14, CloudSyncFragment's export: once the coordinator's first step settled the user id,
     * the sync session (second) is started and the playlist (third) is pushed in full through the
     * remote repository. No user (-1) or a failed first step fails the export.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Task<Object> then(Task<Object> task) {
        if (!task.isSuccessful()) {
            Exception error = task.getException();
            return Tasks.forException(error != null ? error : new IllegalStateException("Cloud export: no user"));
        }
        Long userId = (Long) task.getResult();
        if (userId == null || userId < 0L) {
            return Tasks.forException(new IllegalStateException("Cloud export: no active user"));
        }
        androidx.leanback.widget.c0_2 coordinator = (androidx.leanback.widget.c0_2) first;
        ((session.SyncSessionManager) coordinator.a_3).startSession((String) second);
        return (Task<Object>) ((androidx.leanback.widget.c0_2) coordinator.b).X((String) second, userId, (Long) third, true);
    }

    // ---- app-settings: kind 10, the PIN asked for before profile locks are saved

    /**
     * Kind 10 (PreferencesFragment, the profiles to lock, the task to run once saved): the PIN
     * becomes the active parental code of each of those profiles, so each one asks for it; then
     * the dialog closes and the task that waited for the PIN (the lock itself) runs.
     */
    @Override
    public void onPinSubmitted(app.epg.BackgroundTask dismiss, android.widget.Button submitButton, String enteredPin) {
        if (kind != 10) {
            throw new UnsupportedOperationException("hls.a_2 kind " + kind + " takes no PIN");
        }
        com.albevo.wave_iptv.PreferencesFragment fragment = (com.albevo.wave_iptv.PreferencesFragment) first;
        java.util.ArrayList<?> profiles = (java.util.ArrayList<?>) second;
        Runnable onSuccess = (Runnable) third;
        android.content.Context context = fragment.requireContext().getApplicationContext();
        fragment.ioExecutor.execute(() -> {
            com.albevo.wave_iptv.AppDatabase database = com.albevo.wave_iptv.AppDatabase.getInstance(context);
            if (database != null) {
                for (Object item : profiles) {
                    if (!(item instanceof com.albevo.wave_iptv.entity.UserEntity)) continue;
                    com.albevo.wave_iptv.entity.ParentalCodeEntity code = new com.albevo.wave_iptv.entity.ParentalCodeEntity();
                    code.userId = ((com.albevo.wave_iptv.entity.UserEntity) item).getUserId();
                    code.pinCode = enteredPin;
                    code.isActive = true;
                    code.lastUpdated = new java.util.Date();
                    database.parentalCodeDao().saveCode(code);
                }
            }
            submitButton.post(() -> {
                dismiss.run();
                if (!fragment.isAdded()) return;
                fragment.pinConfigured = true;
                fragment.updatePinStatus();
                if (onSuccess != null) onSuccess.run();
            });
        });
    }
}
