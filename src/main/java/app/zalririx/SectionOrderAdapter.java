/*
 * Backs the reorderable list in a section-order dialog. Each row shows the item's name, with a
 * smaller status suffix when one is set, a switch and a disabled label when the adapter is
 * toggleable, and a marker on the single row at selectedPosition. Changing the selection sends a
 * SELECTION payload, so the payload overload only updates the marker and selected state instead of
 * rebinding the whole row. Stable ids come from each item's key, so a row keeps its id when it
 * moves.
 */
package app.zalririx;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CompoundCheckListener;
import app.epg.FocusHandler;
import app.epg.KeyHandler;
import app.theme.ThemeColors;
import app.zalvolin.ClickHandler;

import com.albevo.wave_iptv.R;

import java.util.ArrayList;
import java.util.List;

public final class SectionOrderAdapter extends RecyclerView.Adapter<WaveOrderHolder> {
    /**
     * Held by reference and read directly by getItemCount, getItemId and both binds, so any change
     * to it needs a matching notify call.
     */
    public final ArrayList<WaveOrderItem> items;
    public final WaveOrderListener listener;
    public final boolean toggleable;

    public SectionOrderAdapter(ArrayList<WaveOrderItem> arrayList, WaveOrderListener waveOrderListener, boolean z) {
        this.items = arrayList;
        this.listener = waveOrderListener;
        this.toggleable = z;
        // Set in the constructor because RecyclerView throws IllegalStateException if stable ids
        // are changed after observers are registered.
        setHasStableIds(true);
    }

    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;  // Track selected position
    /**
     * Both the old and the new row are notified. Moving from 2 to 5 rebinds rows 2 and 5 with the
     * payload, and passing -1 only clears the old row.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition, WaveSelectionType.SELECTION);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition, WaveSelectionType.SELECTION);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        // Out-of-range positions return -1, which equals RecyclerView.NO_ID. Otherwise the id is
        // the hash of the key string, such as a section name or "custom:42".
        return (i < 0 || i >= this.items.size()) ? -1L : ((WaveOrderItem) this.items.get(i)).order.getKey().hashCode();
    }

    @Override
    public WaveOrderHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new WaveOrderHolder(this, android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_wave_section_order, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final WaveOrderHolder waveOrderHolder, int i) {
        WaveOrderItem waveOrderItem = (WaveOrderItem) this.items.get(i);
        // Set the selection state
        boolean isSelected = i == selectedPosition;
        final SectionOrderAdapter adapter = waveOrderHolder.adapter;
        CharSequence charSequence = waveOrderItem.name;
        String str = waveOrderItem.status;
        // A null, empty or whitespace-only status shows the name alone.
        if (str != null && !str.trim().isEmpty()) {
            SpannableStringBuilder append = new SpannableStringBuilder().append(charSequence).append(" ");
            int length = append.length();
            append.append(waveOrderItem.status);
            // Only the status part is shrunk. For name "Movies" and status "(3)", the text is
            // "Movies (3)" and the span covers 7 to 10. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
            append.setSpan(new RelativeSizeSpan(0.85f), length, append.length(), 33);
            charSequence = append;
        }
        TextView textView = waveOrderHolder.name;
        textView.setText(charSequence);
        // Visibility toggle
        TextView textView2 = waveOrderHolder.status;
        androidx.appcompat.widget.SwitchCompat switchCompat = waveOrderHolder.enabledSwitch;
        if (adapter.toggleable) {
            switchCompat.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked so that restoring a recycled row's state
            // does not fire the previous item's listener.
            switchCompat.setOnCheckedChangeListener(null);
            switchCompat.setChecked(waveOrderItem.enabled);
            // SwitchCompat listener
            switchCompat.setOnCheckedChangeListener(new CompoundCheckListener(waveOrderHolder, 7));
            if (textView2 != null) {
                textView2.setText(waveOrderHolder.itemView.getContext().getString(R.string.prefs_my_wave_source_disabled));
                // The disabled label is visible only while the item is switched off.
                textView2.setVisibility(waveOrderItem.enabled ? View.GONE : View.VISIBLE);
            }
        } else {
            // In non-toggleable mode the switch and the status label are both hidden.
            switchCompat.setVisibility(View.GONE);
            if (textView2 != null) {
                textView2.setVisibility(View.GONE);
            }
        }
       // Item interactions
        waveOrderHolder.itemView.setOnClickListener(new ClickHandler(waveOrderHolder, 1));
        waveOrderHolder.itemView.setOnKeyListener(new KeyHandler(waveOrderHolder, 26));

        waveOrderHolder.itemView.setOnFocusChangeListener(new FocusHandler(waveOrderHolder, 24));
        View view = waveOrderHolder.selection;
        if (view != null) {
            view.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
        // The selected view state lets state-list drawables and colours react to the selection.
        waveOrderHolder.itemView.setSelected(isSelected);
        // Update colors based on enabled state
        boolean enabled = waveOrderItem.enabled;
        int iResolveColor = ThemeColors.resolveColor(R.color.Settings_text_primary, waveOrderHolder.itemView.getContext());
        int iResolveColor2 = ThemeColors.resolveColor(R.color.Settings_text_secondary, waveOrderHolder.itemView.getContext());
        // Switched-off items use the secondary colour, resolved from the theme on each bind.
        textView.setTextColor(enabled ? iResolveColor : iResolveColor2);

    }

    @Override
    public void onBindViewHolder(final WaveOrderHolder waveOrderHolder, int position, List<Object> payloads) {
        // Handle selection-only updates
        if (payloads.isEmpty() || !payloads.contains(WaveSelectionType.SELECTION)) {
            super.onBindViewHolder(waveOrderHolder, position, payloads);
            return;
        }

        // Only the marker and selected state change here. Text, switch and listeners remain from
        // the last full bind.
        boolean isSelected = position == selectedPosition;
        View view = waveOrderHolder.selection;
        if (view != null) {
            view.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
        waveOrderHolder.itemView.setSelected(isSelected);
    }

}
