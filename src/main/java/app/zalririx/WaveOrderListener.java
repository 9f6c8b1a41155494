/*
 * Callbacks for moving, removing or toggling an order-list entry by position.
 */
package app.zalririx;

public interface WaveOrderListener {
    boolean onMove(int fromPosition, int toPosition);

    void onRemove(int position);

    void onEnabledChanged(int position, boolean enabled);
}
