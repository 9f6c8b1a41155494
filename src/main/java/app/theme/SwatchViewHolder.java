/*
 * RecyclerView holder for one theme-dialog row. It finds the row's swatch, title and check views
 * by id once, at construction, so binding code can reach them without further lookups.
 */
package app.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class SwatchViewHolder extends RecyclerView.ViewHolder {
    public final ImageView checkView;
    public final View swatchView;
    public final TextView titleView;

    public SwatchViewHolder(View view) {
        super(view);
        this.swatchView = view.findViewById(R.id.viewThemeDialogSwatch);
        this.titleView = view.findViewById(R.id.tvThemeDialogTitle);
        this.checkView = view.findViewById(R.id.ivThemeDialogCheck);
    }
}
