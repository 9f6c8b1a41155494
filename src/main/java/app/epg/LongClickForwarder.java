/*
 * Long-click listener that forwards the bound item to the SearchResultAdapter's
 * onItemLongClickListener, a Matcher2. The long click counts as consumed only when matches returns
 * true. Both kinds behave the same way.
 */
package app.epg;

import android.view.View;

public final class LongClickForwarder implements View.OnLongClickListener
{

    public final int kind;
    public final SearchResultAdapter holder;
    public final Object item;

    public LongClickForwarder(SearchResultAdapter holder, Object item, int kind)
    {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        final Object obj = item;
        switch (kind)
        {
            case 0:
            {
                boolean result = false;
                SearchResultAdapter sa = holder;
                Matcher2 listener = sa.onItemLongClickListener;
                // The listener is read at click time, so one set or cleared after construction
                // still takes effect. With no listener, false is returned and the long click is
                // not consumed.
                if (listener != null)
                {
                    boolean consumed = listener.matches(obj);
                    result = consumed || false;
                }
                return result;
            }
            default:
            {
                boolean result = false;
                SearchResultAdapter sa = holder;
                Matcher2 listener = sa.onItemLongClickListener;
                if (listener != null)
                {
                    boolean consumed = listener.matches(obj);
                    result = consumed || false;
                }
                return result;
            }
        }
    }
}
