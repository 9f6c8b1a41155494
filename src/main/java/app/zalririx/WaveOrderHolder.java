/*
 * Caches the views of one row in the section-order list: a selection indicator, the name and
 * status texts, and the enabled switch. All are looked up once by id in the constructor. It also
 * keeps the SectionOrderAdapter it belongs to, so handlers attached to these views can reach that
 * adapter.
 */
package app.zalririx;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class WaveOrderHolder extends RecyclerView.ViewHolder {
    public final View selection;
    public final TextView name;
    public final TextView status;
    public final SwitchCompat enabledSwitch;
    public final SectionOrderAdapter adapter;

    public WaveOrderHolder(SectionOrderAdapter adapter,
                     View itemView) {
        super(itemView);
        this.adapter = adapter;
        selection =
            itemView.findViewById(R.id.viewZalriRixOrderSelection);
        name = itemView.findViewById(R.id.textZalriRixOrderName);
        status =
            itemView.findViewById(R.id.textZalriRixOrderStatus);
        enabledSwitch =
            itemView.findViewById(R.id.switchZalriRixOrderEnabled);
    }

}
