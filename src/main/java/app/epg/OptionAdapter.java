/*
 * BaseAdapter that shows a list of options as rows with a label, an optional second line and a
 * checkmark that is always hidden. Kind 0 expects StringPair items and shows first and second; any
 * other kind expects KeyValue items and shows key and value. Count, item and id behave the same
 * for every kind, with the id being the position. Each bound row gets a click listener and a key
 * listener that carry this adapter, the parent and the position, with different handler kinds per
 * mode.
 */
package app.epg;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.R;

import java.util.ArrayList;

import app.context.AppContext;

/** List adapter for dialog options with a label and an optional subtitle line. */
public final class OptionAdapter extends BaseAdapter {
    public final int kind;
    /**
     * Stored as given, so the adapter reflects later changes to the same list; elements must be
     * StringPair for kind 0 and KeyValue otherwise, or getView throws ClassCastException.
     */
    public final ArrayList options;
    public final LayoutInflater inflater;

    public OptionAdapter(AppContext context, ArrayList options, int kind) {
        this.kind = kind;
        // Both branches build the same inflater and keep the same list, so kind only changes how
        // rows are bound.
        switch (kind) {
            case 1:
                this.inflater = LayoutInflater.from(context);
                this.options = options;
                break;

            default:
                this.inflater = LayoutInflater.from(context);
                this.options = options;
                break;
        }
    }

    @Override
    public final int getCount() {
        switch (kind) {
            case 0:
                return options.size();

            default:
                return options.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (kind) {
            case 0:
                return options.get(position);

            default:
                return options.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (kind) {
            case 0:
                // The id is the position itself, so an item's id changes when items before it are
                // added or removed.
                return position;

            default:
                return position;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (kind) {
            case 0:
                // A recycled row is reused when given; a new one is inflated with attachToRoot
                // false so the list view attaches it itself.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_subtitle_dialog_option, parent, false);
                }
                TextView optionLabel = convertView.findViewById(R.id.subtitleDialogOptionLabel);
                TextView optionSubtitle = convertView.findViewById(R.id.subtitleDialogOptionSubtitle);
                ImageView optionCheckmark = convertView.findViewById(R.id.subtitleDialogOptionCheckmark);
                StringPair pair = (StringPair) options.get(position);
                optionLabel.setText(pair.first);
                // The subtitle view is null-checked while the label and checkmark are used
                // directly, so the layout must contain those two ids.
                if (optionSubtitle != null) {
                    String subtitle = pair.second;
                    // A null or empty second text hides the line and also clears it, so a recycled
                    // row shows no text left from an earlier item.
                    if (TextUtils.isEmpty(subtitle)) {
                        optionSubtitle.setText("");
                        optionSubtitle.setVisibility(View.GONE);
                    } else {
                        optionSubtitle.setText(subtitle);
                        optionSubtitle.setVisibility(View.VISIBLE);
                    }
                }
                optionCheckmark.setVisibility(View.GONE);
                // Listeners are set on every bind, replacing those from the row's earlier
                // position, so a recycled row reports its current position.
                convertView.setOnClickListener(new DeleteFavoriteAction(this, parent, position, 2));
                convertView.setOnKeyListener(new AdapterEnterKeyListener(this, parent, position, 0));
                break;

            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_subtitle_dialog_option, parent, false);
                }
                TextView optionLabel2 = convertView.findViewById(R.id.subtitleDialogOptionLabel);
                TextView optionSubtitle2 = convertView.findViewById(R.id.subtitleDialogOptionSubtitle);
                ImageView optionCheckmark2 = convertView.findViewById(R.id.subtitleDialogOptionCheckmark);
                KeyValue keyValue = (KeyValue) options.get(position);
                optionLabel2.setText(keyValue.key);
                if (optionSubtitle2 != null) {
                    String value = keyValue.value;
                    if (TextUtils.isEmpty(value)) {
                        optionSubtitle2.setText("");
                        optionSubtitle2.setVisibility(View.GONE);
                    } else {
                        optionSubtitle2.setText(value);
                        optionSubtitle2.setVisibility(View.VISIBLE);
                    }
                }
                optionCheckmark2.setVisibility(View.GONE);
                // Same binding as kind 0 but reading KeyValue items, with listener kinds 5 and 1
                // instead of 2 and 0.
                convertView.setOnClickListener(new DeleteFavoriteAction(this, parent, position, 5));
                convertView.setOnKeyListener(new AdapterEnterKeyListener(this, parent, position, 1));
                break;
        }
        return convertView;
    }
}
