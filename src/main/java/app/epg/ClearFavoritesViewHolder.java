/*
 * Holds the title and content views of a clear-favorites row. On bind it applies the app's text
 * scale and font and wires click, focus and D-pad key listeners; the click listener is tied to the
 * given item.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import app.analytics.FocusChangeListener;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;

public final class ClearFavoritesViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final View clearContent;
    public final TextView title;

    public ClearFavoritesViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.clearFavoritesText);
        this.clearContent = view.findViewById(R.id.clearFavoritesContent);
        if (this.clearContent != null) {
            // Duplicating parent state makes the content take the row's focused and pressed
            // drawable state, so it highlights together with the row.
            this.clearContent.setDuplicateParentStateEnabled(true);
        }
    }

    public void bind(Marker7 marker7) {
        // Scaling and font are applied on every bind, so a recycled row picks up the current UI
        // text size setting.
        AppUtils.applyTextScaling(this.itemView, AppUtils.getUiTextSize(this.itemView.getContext()));
        AppUtils.applyFontFamily(this.title);
        this.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(marker7, 7));
        this.itemView.setOnFocusChangeListener(new FocusChangeListener(7));
        this.itemView.setOnKeyListener(new DpadKeyListener(1));
    }
}
