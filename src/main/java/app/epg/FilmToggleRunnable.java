/*
 * Action that applies a toggled state for an item to the fragment's FilmsActivity and then
 * dismisses the fragment's popup. Kind 0 calls applyItemState and any other kind calls
 * applyItemSelection. Both pass the inverse of the captured flag, so a flag of true applies false.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ZalriRixFragment;

public final class FilmToggleRunnable implements Runnable
{

    public final int kind;
    public final ZalriRixFragment fragment;
    public final Object item;
    public final boolean flag;

    public FilmToggleRunnable(ZalriRixFragment fragment, Object item, boolean flag, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
        this.flag = flag;
    }

    @Override
    public final void run()
    {
        final Object obj = item;
        final boolean checked = flag;
        final ZalriRixFragment fragment = this.fragment;
        switch (kind)
        {
            case 0:
            {
                FilmsActivity activity = fragment.getFilmsActivity();
                // When the fragment has no activity, the item change is skipped but the popup is
                // still dismissed.
                if (activity != null)
                {
                    activity.applyItemState(obj, checked != true);
                }
                fragment.dismissPopup();
                break;
            }
            default:
            {
                FilmsActivity activity = fragment.getFilmsActivity();
                if (activity != null)
                {
                    activity.applyItemSelection(obj, checked != true);
                }
                fragment.dismissPopup();
                break;
            }
        }
    }
}
