package sorting;

import app.zalririx.SectionOrderAdapter;
import app.zalririx.WaveOrderItem;
import app.zalririx.WaveOrderListener;

import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

import java.util.ArrayList;

/**
 * Row callbacks of the section-order list: a click picks the row to move (a second click drops
 * it), the D-pad moves the picked row, and the switch shows or hides a section when toggling is
 * allowed.
 */
public final class LoginResult implements WaveOrderListener {
    public ZalriRixSettingsFragment fragment;
    public ArrayList<WaveOrderItem> items;
    public SectionOrderAdapter[] adapterHolder;
    public int[] selectedPosition;
    public boolean canToggle;

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        if (toPosition < 0 || toPosition >= items.size() || selectedPosition[0] != fromPosition) {
            return false;
        }
        WaveOrderItem moved = items.get(fromPosition);
        items.set(fromPosition, items.get(toPosition));
        items.set(toPosition, moved);
        selectedPosition[0] = toPosition;
        return true;
    }

    @Override
    public void onRemove(int position) {
        selectedPosition[0] = selectedPosition[0] == position ? -1 : position;
        if (adapterHolder[0] != null) {
            adapterHolder[0].setSelectedPosition(selectedPosition[0]);
        }
    }

    @Override
    public void onEnabledChanged(int position, boolean enabled) {
        if (canToggle && position >= 0 && position < items.size()) {
            items.get(position).enabled = enabled;
        }
    }
}
