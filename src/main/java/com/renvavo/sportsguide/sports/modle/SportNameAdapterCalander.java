package com.renvavo.sportsguide.sports.modle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.sportsguide.sports.activity.RTXSport;
import com.renvavo.sportsguide.sports.utilis.ImageLoader;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar variant of the sport-name adapter; it uses its own row layout and highlights the
 * selected row.
 */
public class SportNameAdapterCalander extends ArrayAdapter<SportPortalcalander> implements Filterable {
    private int text_color,icon_color ;

    /**
     * Unfiltered copy that every filter pass searches; the adapter's own backing list holds only
     * the currently shown items.
     */
    private List<SportPortalcalander> originalList;
    private List<SportPortalcalander> filteredList;
    private int selectedPosition = -1;
    public SportNameAdapterCalander(Context context, List<SportPortalcalander> SportList) {
        super(context, 0, SportList);
        this.originalList = new ArrayList<>(SportList);
        this.filteredList = new ArrayList<>(SportList);
    }



    /**
     * -1 means the row height has not been measured yet; a height of 0 read before layout is
     * ignored, so the row is measured again.
     */
    private int baseRowHeight = -1;       // raw resolved px
    private float heightScale = 1.0f;     // saved scale (multiplier)
    /**
     * A negative value means no size is known yet; getView then captures the TextView's current
     * size in sp.
     */
    private float textSizeSp = -1f;

    /**
     * Both icon sizes stay -1 until the first posted measurement runs; 0 after that leaves the
     * icon unscaled.
     */
    private int baseIconWidth = -1;     // original icon width in px
    private int baseIconHeight = -1;    // original icon height in px
    private float iconScale = 1.0f;     // icon scale factor




    // Applies the saved row, text and icon sizes, if any
    public void applyPreferencesIfExists(Context context) {
        // Same preference keys as SportNameAdapter, so both lists share one saved size setting.
        SharedPreferences prefs = context.getSharedPreferences("RTXRebrand", Context.MODE_PRIVATE);
        boolean changed = false;

        if (prefs.contains("row_scale_size_1")) {
            setHeightScale(prefs.getFloat("row_scale_size_1", 1.0f), /*notify*/false);
            changed = true;
        }
        if (prefs.contains("text_size_1")) {
            float savedTextSize = prefs.getFloat("text_size_1", -1f);
            if (savedTextSize > 0f) {
                // Unlike the other setters this one always notifies, so the list may refresh twice
                // when a text size is saved.
                setTextSizeSp(savedTextSize); // this notifies as well
                changed = true;
            }
        }
// If you have a saved icon scale, apply it (used later in getView)
        if (prefs.contains("icon_size_1")) {
            float savedIconScale = prefs.getFloat("icon_size_1", 1.0f);
            setIconScale(savedIconScale, /*notify*/ false);
            changed = true;
        }
        // Notify once so views re-run getView
        if (changed) notifyDataSetChanged();
    }
    public int getBaseRowHeight() {
        return baseRowHeight;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<SportPortalcalander> filteredData = new ArrayList<>();

                // Lowercased and trimmed, so "  Foot " matches "Football".
                String filterPattern = constraint == null ? "" : constraint.toString().toLowerCase().trim();

                if (constraint == null || constraint.length() == 0) {
                    // No search → show all data
                    filteredData.addAll(originalList);
                } else {
                    if (filterPattern.isEmpty()) {
                        // Search input is only whitespace → show all
                        filteredData.addAll(originalList);
                    } else {
                        // Apply search filter
                        for (SportPortalcalander SP : originalList) {
                            // Handle null values with fallback
                            String sportname = SP.getSportname() != null ? SP.getSportname().toLowerCase() : "";
                            // Substring match on the lowercased name; a null name is treated as
                            // empty and only matches nothing.
                            if (sportname.contains(filterPattern)
                            ) {
                                filteredData.add(SP);
                            }
                        }
                    }
                }

                results.values = filteredData;
                results.count = filteredData.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredList.clear();
                // Replacing the backing list makes getCount and getItem reflect only the matches,
                // while originalList stays whole.
                filteredList.addAll((List<SportPortalcalander>) results.values);
                clear();
                addAll(filteredList);
                notifyDataSetChanged();
            }
        };
    }

    public float getIconScale() {
        return iconScale;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public float getTextSizeSp() {
        return textSizeSp;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SportPortalcalander currentSport = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    Utilits.getIDS("rtx_sprts_name_list_calender", getContext(), Utilits.type_layout), parent, false);
        }

        LinearLayout container = convertView.findViewById(Utilits.getIDS("portal_container", getContext(), Utilits.type_ids));
        TextView SportName = convertView.findViewById(Utilits.getIDS("Sport_name", getContext(), Utilits.type_ids));
        final ImageView finalIcon = convertView.findViewById(Utilits.getIDS("Sport_icon", getContext(), Utilits.type_ids));
        Utilits.getData(RTXSport.RTXActivity, "calandersport");
        // There is no null check here, unlike SportNameAdapter, so every item must be non-null.
        SportName.setText(currentSport.getSportname());
        finalIcon.setTag(currentSport.getSporticon());
        ImageLoader loadImage = new ImageLoader(RTXSport.RTXContext, finalIcon);
        loadImage.execute(currentSport.getSporticon());

        // Only the selected row gets a black background; every other row, recycled or not, is
        // reset to the layout's #1E2A38.
        if (position == selectedPosition) {
            container.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            container.setBackgroundColor(Color.parseColor("#1E2A38"));
        }

        // 1) Measure icon's original size ONCE
        if ((baseIconWidth == -1 || baseIconHeight == -1)) {
            // Width and height are only known after layout, so they are read on the next UI pass
            // and a redraw applies the scale.
            finalIcon.post(() -> {
                if (baseIconWidth == -1 || baseIconHeight == -1) {
                    baseIconWidth = finalIcon.getWidth();
                    baseIconHeight = finalIcon.getHeight();
                    notifyDataSetChanged();
                }
            });
        }

        // 2) Apply icon scale if we have base sizes
        if (baseIconWidth > 0 && baseIconHeight > 0) {
            ViewGroup.LayoutParams ilp = finalIcon.getLayoutParams();
            // With a 48 px base and a scale of 1.5 the icon becomes 72 px; the int cast drops any
            // fraction.
            ilp.width = (int) (baseIconWidth * iconScale);
            ilp.height = (int) (baseIconHeight * iconScale);
            finalIcon.setLayoutParams(ilp);
        }

// 3) Apply the text size; if none is set yet, capture the current size as base.
        if (textSizeSp < 0f) {
            // Turns px into sp with the font scale: 42 px at a scaledDensity of 3.0 gives 14 sp.
            float currentSp = SportName.getTextSize() / getContext().getResources().getDisplayMetrics().scaledDensity;
            textSizeSp = currentSp;
        }
        SportName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // Zero means no colour is set, so the layout's colours stay.
        if (text_color != 0) SportName.setTextColor(text_color);
        if (icon_color != 0) finalIcon.setImageTintList(ColorStateList.valueOf(icon_color));

        // Capture base once
        if (textSizeSp < 0) {
            // convert px → sp
            float currentSizeSp = SportName.getTextSize() / getContext().getResources().getDisplayMetrics().scaledDensity;
            textSizeSp = currentSizeSp;
        }

        // Always apply current scaled value
        SportName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);

        // Measure original height ONCE
        if (baseRowHeight == -1) {
            final View finalConvertView = convertView;
            // The first measured row height becomes the base for every row; a reading of 0 is
            // ignored, so the row is measured again.
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    if (baseRowHeight == -1 && finalConvertView.getHeight() > 0) {
                        baseRowHeight = finalConvertView.getHeight();
                        notifyDataSetChanged();
                    }
                }
            });
        }

// Apply scale AFTER we know baseRowHeight (note: re-fetch layoutParams!)
        if (baseRowHeight > 0) {
            android.view.ViewGroup.LayoutParams p = convertView.getLayoutParams();
            if (p != null) {
                // A 120 px base with a scale of 0.8 gives 96 px rows.
                int target = (int) (baseRowHeight * heightScale);
                p.height = target;
                convertView.setLayoutParams(p);
            }
        }

        return convertView;
    }
    public void setColor(int c){
        this.text_color=c;
        this.icon_color=c;
        notifyDataSetChanged();
    }

    public void setTextSizeSp(float textSizeSp) {
        this.textSizeSp = textSizeSp;
        notifyDataSetChanged();
    }
    public void setHeightScale(float scale, boolean notify) {
        // Zero or negative scales fall back to 1 so rows never collapse.
        this.heightScale = (scale <= 0f) ? 1f : scale; // safety
        if (notify) notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
    public void setIconScale(float scale, boolean notify) {
        this.iconScale = (scale <= 0f) ? 1f : scale;
        if (notify) notifyDataSetChanged();
    }
    /**
     * Replaces both the shown items and the filter source; null leaves an empty list.
     */
    public void updatesports(List<SportPortalcalander> newsports) {
        clear();
        if (newsports != null) {
            addAll(newsports);
            originalList = new ArrayList<>(newsports);
            filteredList = new ArrayList<>(newsports);
        } else {
            originalList = new ArrayList<>();
            filteredList = new ArrayList<>();
        }
        Log.d("LeaguesAdapter", "Updated leagues, size: " + getCount());
        notifyDataSetChanged();
    }

}
