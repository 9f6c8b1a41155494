/*
 * Receives the outcome of Google Play Services tasks and routes it by the kind value set at
 * construction. Kind 0 treats a success as a sign-in result and queues a subscription profile sync
 * on the activity held by the weak reference. Other kinds post a UI update or an error update to a
 * cloud sync fragment on its UI thread. The weak reference lets the task finish after the screen
 * is gone: each branch reads it once and does nothing when it has been cleared. The same reference
 * is cast to an activity or to a fragment depending on kind, so the creator must pair the two
 * correctly.
 */
package app.customgroups;

import app.remotesync.SyncPayload;
import com.albevo.wave_iptv.managers.BillingManager;
import app.session.SubscriptionManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import java.lang.ref.WeakReference;

import namerules.ui.CloudSyncErrorUpdater;
import namerules.ui.CloudSyncUiUpdater;

/**
 * One instance serves as both the success listener and the failure listener, and kind picks the
 * branch in each.
 */
public final class CloudSyncCallback implements OnSuccessListener, OnFailureListener {
  public final int kind;
  public final WeakReference fragmentRef;

  public CloudSyncCallback(WeakReference fragmentRef, int kind) {
    this.kind = kind;
    this.fragmentRef = fragmentRef;
  }

  @Override
  public void onSuccess(Object result) {
    switch (kind) {
      case 0:
        // Sign-in finished: continue with the subscription profile sync.
        AuthResult authResult = (AuthResult) result;
        int noFlags = SubscriptionActivity.NO_FLAGS;
        // Only kind 0 expects an activity behind the reference; a fragment here would fail the
        // cast.
        SubscriptionActivity activity = (SubscriptionActivity) fragmentRef.get();
        if (SubscriptionActivity.isActivityAlive(activity)) {
          SubscriptionManager manager = activity.premiumManager;
          if (manager != null) {
            // Kind 5 of SubscriptionActionRunnable calls syncUserProfile on premiumManager. It is
            // handed to runOnMainThread rather than run here, and it relies on the null check on
            // premiumManager above.
            SubscriptionActionRunnable action = new SubscriptionActionRunnable(activity, 5);
            BillingManager.getInstance(manager.context);
            SubscriptionManager.runOnMainThread(action);
          }
        }
        break;
      case 1:
        SyncPayload syncPayload = (SyncPayload) result;
        // Kind 1 and the default branch both skip the update when the fragment is gone. They
        // differ only in the update code, which is 0 here and 3 below.
        CloudSyncFragment fragment = (CloudSyncFragment) fragmentRef.get();
        if (fragment != null) {
          fragment.runOnUiThread(new CloudSyncUiUpdater(fragment, 0));
        }
        break;
      default:
        // Every kind other than 0 and 1 lands here and expects a Long result.
        Long updatedAt = (Long) result;
        CloudSyncFragment safeFragment =
            (CloudSyncFragment) fragmentRef.get();
        if (safeFragment != null) {
          safeFragment.runOnUiThread(new CloudSyncUiUpdater(safeFragment, 3));
        }
        break;
    }
  }

  @Override
  public void onFailure(Exception error) {
    // Failures of every kind end in a CloudSyncErrorUpdater posted to the fragment. Kind 2 passes
    // the error first, and all other kinds pass the fragment first.
    switch (kind) {
      case 2:
        CloudSyncFragment fragment =
            (CloudSyncFragment) fragmentRef.get();
        if (fragment != null) {
          fragment.runOnUiThread(new CloudSyncErrorUpdater(error, fragment));
          break;
        }
        break;
      default:
        CloudSyncFragment safeFragment = (CloudSyncFragment) fragmentRef.get();
        if (safeFragment != null) {
          safeFragment.runOnUiThread(new CloudSyncErrorUpdater(safeFragment, error));
        }
        break;
    }
  }
}
