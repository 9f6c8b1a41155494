package androidx.recyclerview.widget;

import java.util.List;

/**
 * RecyclerView's ListAdapter under the shrunk name the code uses: g(list) = submitList,
 * c(position) = getItem, a.f = the current list, e() = after a list change.
 */
public abstract class n0_2 extends ListAdapter<Object, RecyclerView.ViewHolder> {
    public final g_2 a = new g_2();

    protected n0_2(DiffUtil.ItemCallback diffCallback) {
        super(diffCallback);
    }

    protected n0_2(AsyncDifferConfig config) {
        super(config);
    }

    public final void g(List list) {
        submitList(list);
    }

    public final Object c(int position) {
        return getItem(position);
    }

    @Override
    public void onCurrentListChanged(List<Object> previousList, List<Object> currentList) {
        a.f = currentList;
        e();
    }

    /** Runs after each list change is applied (the navigators restore their selection here). */
    public void e() {
    }
}
