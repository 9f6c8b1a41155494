package listeners;

import android.text.TextUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Watches the QR dialog's node: the first non-blank text written there is the EPG URL sent from
 * the phone. It is delivered once to the dialog's listener, and the dialog closes.
 */
public final class LoadResult implements ValueEventListener {
    private final EpgSourceQrDialogFragment dialog;

    public LoadResult(EpgSourceQrDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (dialog.delivered || snapshot == null || !snapshot.exists()) return;
        Object value = snapshot.getValue();
        String url = value instanceof String ? ((String) value).trim() : null;
        if (TextUtils.isEmpty(url)) return;
        dialog.delivered = true;
        dialog.stopListening();
        dialog.setStatus(R.string.epg_sources_advanced_qr_received);
        if (dialog.epgUrlListener != null) {
            dialog.epgUrlListener.onEpgUrlReceived(url);
        }
        if (dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        dialog.stopListening();
        if (dialog.isAdded()) {
            dialog.setStatus(R.string.qr_status_error);
        }
    }
}
