/*
 * Relies on ArrayAdapter's stock single-line row and only changes the text colour of each row to
 * the app's primary text colour.
 */
package handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.albevo.wave_iptv.R;

import java.util.List;

/** One focusable text row per title in the more-info chooser dialog. */
public final class TitleListAdapter extends ArrayAdapter<String> {

    public TitleListAdapter(Context context, List<String> titles) {
        super(context, android.R.layout.simple_list_item_1, titles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The colour is set on every call, not only for new rows, so a recycled convertView also
        // gets it. A row that is not a TextView keeps its default colour.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
        }
        return view;
    }
}
