package listeners;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;

/**
 * Ends CloudSyncFragment's export of one playlist (started by CloudSyncObserver): kind 1 reports
 * the pushed playlist, kind 2 the failure. The listeners run on the main thread; a fragment that is
 * gone or no longer added is left alone.
 */
public final class ExportTaskListener implements OnSuccessListener<Object>, OnFailureListener {

    public final WeakReference fragmentRef;
    public final int kind;

    public ExportTaskListener(WeakReference fragmentRef, int kind) {
        this.fragmentRef = fragmentRef;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        finish(true, null);
    }

    @Override
    public void onFailure(Exception error) {
        Log.w("CloudSyncFragment", "startExport() failed", error);
        finish(false, error);
    }

    private void finish(boolean exported, Exception error) {
        CloudSyncFragment fragment = (CloudSyncFragment) fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) return;
        fragment.busy = false;
        if (fragment.syncProgress != null) fragment.syncProgress.setVisibility(View.GONE);
        if (fragment.statusMessageText != null) {
            fragment.statusMessageText.setText(exported
                    ? R.string.cloud_sync_export_success : R.string.cloud_sync_error_generic);
        }
        fragment.updateGenerateButton();
        fragment.refreshStatus();
    }
}
