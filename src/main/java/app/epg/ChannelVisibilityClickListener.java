package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

/**
 * onClick listeners for dialog buttons in {@link com.albevo.wave_iptv.ChannelVisibilityListFragment}.
 *
 * <ul>
 *   <li>Action 0: runs background task 2 on the fragment's executor</li>
 *   <li>Action 2: reverts the pending move, then runs background task 0</li>
 *   <li>Other actions: request the default focus</li>
 * </ul>
 */
public final class ChannelVisibilityClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityClickListener(ChannelVisibilityListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases 1 and default are identical: both request the default focus.
        switch (action) {
            case 0:
                // Runs on the fragment's executor, off the dialog's UI thread.
                fragment.executor.execute(new ChannelVisibilityTask(fragment, 2));
                break;
            case 1:
                fragment.requestDefaultFocus();
                break;
            case 2: {
                ChannelVisibilityListFragment fragment = this.fragment;
                // The pending move is reverted before task 0 is queued, so the task sees the
                // restored order.
                fragment.revertPendingMove(false);
                fragment.executor.execute(new ChannelVisibilityTask(fragment, 0));
                break;
            }
            default:
                fragment.requestDefaultFocus();
                break;
        }
    }
}
