package app.epg;

/**
 * Applies a row's selection after the rebind's layout (FilmsListAdapter.onBindViewHolder): the
 * row keeps the target as its selection and scrolls/focuses it, with the pending child, if any.
 */
public final class DeferredSectionSelection implements Runnable {
    public final SectionViewHolder2 holder;
    public final int target;
    public final int desired;
    public final int kind;

    public DeferredSectionSelection(SectionViewHolder2 holder, int target, int desired, int kind) {
        this.holder = holder;
        this.target = target;
        this.desired = desired;
        this.kind = kind;
    }

    @Override
    public void run() {
        holder.selectedIndex = target;
        if (holder.section != null) holder.section.setPendingScroll(target);
        holder.scrollToItem(target, desired);
    }
}
