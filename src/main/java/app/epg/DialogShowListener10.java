/*
 * When a dialog appears, brings a requested row of a list into view. Kind 0 hands the list and
 * position to PreferencesFragment.revealItemAt. Other kinds hide the list, clamp the position, and
 * fade the list back in once the target row can be shown. The fade path links its helpers through
 * shared one-element arrays: a boolean guarding the reveal runnable, the child-attach listener
 * (passed to both the listener and the retry runnable), and a frame counter for the retry
 * runnable.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.theme.ThemeStudioFragment;

public final class DialogShowListener10 implements DialogInterface.OnShowListener
{
     public final int kind;
     public final Fragment fragment;
     public final RecyclerView list;
     public final int position;
     public DialogShowListener10(Fragment fragment, RecyclerView list, int position, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
        this.list = list;
        this.position = position;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        RecyclerView prefList;
        int index;
        Fragment fragment = this.fragment;
        switch (kind)
        {
            case 0:
                prefList = this.list;
                index = this.position;
                ((PreferencesFragment) fragment).getClass();
                PreferencesFragment.revealItemAt(prefList, index);
                return;
        }
        ((ThemeStudioFragment) fragment).getClass();
        RecyclerView list = this.list;
        RecyclerView.Adapter adapter = list.getAdapter();
        // A missing or empty adapter returns early and leaves the list untouched and visible.
        if (adapter == null || adapter.getItemCount() == 0) return;
        int lastIndex = adapter.getItemCount() - 1;
        // The position is clamped into the adapter range. For example, with 5 items, position 12
        // becomes 4 and -3 becomes 0.
        int target = Math.max(0, Math.min(this.position, lastIndex));
        // The list stays transparent until the reveal runnable runs.
        list.setAlpha(0f);
        final boolean[] revealed = new boolean[1];
        RecyclerFadeRunnable reveal = new RecyclerFadeRunnable(revealed, list, 1);
        final RecyclerView.OnChildAttachStateChangeListener[] childAttachListenerHolder = new RecyclerView.OnChildAttachStateChangeListener[1];
        childAttachListenerHolder[0] = new ChildAttachRevealListener(list,
                target,
                childAttachListenerHolder,
                reveal,
                1);
        list.addOnChildAttachStateChangeListener(childAttachListenerHolder[0]);
        final int[] remainingFrames = new int[]{0};
        RowFocusRevealRunnable tryReveal = new RowFocusRevealRunnable(list,
                target,
                childAttachListenerHolder,
                reveal,
                remainingFrames,
                3);
        ViewTreeObserver observer = list.getViewTreeObserver();
        // A dead observer cannot take listeners, so the retry runnable is posted for the next
        // animation frame instead.
        if (observer.isAlive())
        {
            ViewTreeObserver.OnPreDrawListener predrawListener = new NextFrameAfterLayout(list, tryReveal, 2);
            observer.addOnPreDrawListener(predrawListener);
        }
        else
        {
            list.postOnAnimation(tryReveal);
        }
    }
}
