/*
 * Saves channel order in two steps for a ChannelVisibilityListFragment. Mode 0 saves the order and
 * broadcasts the change on the calling thread, then posts mode 1 to the UI thread. Mode 1 shows an
 * optional toast, runs onDone and clears the help highlight. If mode 0 fails, it logs the error
 * and posts ChannelVisibilityTask mode 9, followed by onDone, to the UI thread.
 */
package app.epg;

import android.util.Log;
import android.widget.Toast;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;

/**
 * Persiste l'ordre courant de manière asynchrone.
 */
public final class OrderPersistRunnable implements Runnable {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;
    public final boolean notifyUser;
    public final ChannelVisibilityTask onDone;

    public OrderPersistRunnable(ChannelVisibilityListFragment fragment, boolean notifyUser, ChannelVisibilityTask onDone, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.notifyUser = notifyUser;
        this.onDone = onDone;
    }

    @Override
    public void run() {

        switch (mode) {
            default: {

                if (notifyUser) {
                    // requireContext throws if the fragment was detached between the post and this
                    // run.
                    AppUtils.makeToast(fragment.requireContext(), R.string.toast_channel_order_saved, Toast.LENGTH_SHORT).show();
                }
                if (onDone != null) onDone.run();
                fragment.clearHelpHighlight();
                break;
            }
            case 0:

                try {
                    fragment.saveOrder();
                    fragment.broadcastMetadataChanged();

                    // Each UI follow-up is posted only while the fragment is attached; once it is
                    // detached, neither the toast nor onDone runs.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new OrderPersistRunnable(fragment, notifyUser, onDone, 1));
                    }
                } catch (Exception ex) {
                    Log.e("ContentValues", "persistCurrentOrderAsync: unable to persist order for group=" + fragment.groupId, ex);
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask(fragment, 9));
                    }
                    if (onDone != null && fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(onDone);
                    }
                } finally {
                    // Once the fragment is detached, pendingMoveIndex is reset to -1 whether the
                    // save succeeded or failed.
                    if (!fragment.isAdded()) {
                        fragment.pendingMoveIndex = -1;
                    }
                }
                break;
        }


    }
}
