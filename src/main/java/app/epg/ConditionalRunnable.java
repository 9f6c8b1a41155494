/*
 * Deferred action on a SectionViewHolder2. Kind 0 clears the holder's pending scroll, but only if
 * the holder's pendingTarget still equals the captured value. Any other kind scrolls the holder's
 * items view to that value as a sticky position, through the holder's layout manager.
 */
package app.epg;

public final class ConditionalRunnable implements Runnable
{

    public final int kind;
    public final SectionViewHolder2 controller;
    public final int expectedValue;

    public ConditionalRunnable(SectionViewHolder2 controller, int expectedValue, int kind)
    {
        this.kind = kind;
        this.controller = controller;
        this.expectedValue = expectedValue;
    }

    @Override
    public final void run()
    {
        final SectionViewHolder2 controller = this.controller;
        final int expectedValue = this.expectedValue;
        switch (kind)
        {
            case 0:
                // The equality check stops a stale post from clearing a newer request. If this
                // runnable was queued with 5 and pendingTarget has since moved to 8, nothing is
                // cleared.
                if (controller.pendingTarget == expectedValue)
                {
                    controller.clearPendingScroll();
                }
                break;
            default:
                controller.layoutManager.scrollToPositionSticky(controller.itemsView, expectedValue);
                break;
        }
    }
}
