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
public final class a_2 implements OnSuccessListener<Object>, Continuation<Object, Task<Object>> {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public a_2(Object first, Object second, Object third, int kind) {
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
}
