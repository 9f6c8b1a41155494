/*
 * Backs a list of date rows, each showing a date label and an icon that depends on whether that
 * label equals the current date string from Utilits. An unfiltered copy of the items is kept so
 * the filter can search it by case-insensitive substring and then swap the matches into the
 * adapter. Row height, icon size and text size are scaled against base sizes measured from the
 * first laid-out row. Posted runnables capture those base sizes and then trigger a redraw. Scale
 * factors and text size can be set directly or loaded from the "RTXRebrand" shared preferences
 * through applyPreferencesIfExists.
 */
package com.renvavo.sportsguide.sports.modle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.sportsguide.sports.activity.RTXSport;
import com.renvavo.sportsguide.sports.api;
import com.renvavo.sportsguide.sports.utilis.ImageLoader;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.util.ArrayList;
import java.util.List;

public class CalanderDateAdapter extends ArrayAdapter<CalanderDatePortal> {

    private int selectedPosition = -1;
    /**
     * Master list that the filter always searches. It is replaced only by updatedatelist, so
     * filtering never narrows it.
     */
    private List<CalanderDatePortal> originaDate;
    private List<CalanderDatePortal> filtereddate;
    /**
     * A value of -1 means "not yet measured". The scale factors multiply these base sizes, so no
     * scaling is applied until a measurement has arrived.
     */
    private int baseRowHeight = -1;
    private float heightScale = 1.0f;
    /**
     * A negative value means getView takes the size from the inflated TextView the first time it
     * runs and converts it to sp.
     */
    private float textSizeSp = -1f;
    private int baseIconWidth = -1, baseIconHeight = -1;
    private float iconScale = 1.0f;

    private int icon_color,text_color;

    /**
     * Copies are taken because ArrayAdapter works on the passed list itself. The clear() in
     * publishResults would otherwise also empty the list that the filter reads.
     */
    public CalanderDateAdapter(Context context, List<CalanderDatePortal> sports) {
        super(context, 0, sports);
        this.originaDate = new ArrayList<>(sports);
        this.filtereddate = new ArrayList<>(sports);
    }

    /**
     * Applies only the keys that are present. The setters are called with isNotify false so that a
     * single redraw happens at the end. A stored row or icon scale of 0 or less becomes 1.0. A
     * stored text size of 0 or less is ignored.
     */
    public void applyPreferencesIfExists(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RTXRebrand", Context.MODE_PRIVATE);
        boolean changed = false;


        if (prefs.contains("row_scale_size_2")) {
            float rowScale = prefs.getFloat("row_scale_size_2", 1.0f);
            setHeightScale(rowScale, false);
            changed = true;
        }
        // Apply text size (sp)
        if (prefs.contains("text_size_2")) {
            float ts = prefs.getFloat("text_size_2", -1f);
            if (ts > 0) {
                setTextSizeSp(ts);
                changed = true;
            }
        }

        if (prefs.contains("icon_size_2")) {
            float iconScale = prefs.getFloat("icon_size_2", 1.0f);
            setIconScale(iconScale, false);
            changed = true;
        }
        if (changed) notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<CalanderDatePortal> filtercalander = new ArrayList<>();

                // A null constraint becomes "", and the whole master list is returned. Surrounding
                // spaces are trimmed, so " Ab " searches for "ab" and matches a label such as
                // "xABy".
                String filterPattern = constraint != null ? constraint.toString().toLowerCase().trim() : "";

                if (filterPattern.isEmpty()) {
                    filtercalander.addAll(originaDate);
                } else {
                    for (CalanderDatePortal item : originaDate) {
                        // A null date is searched as "". Such an item only matches the empty
                        // pattern, which already returns every item.
                        String name = item.getmDate() != null ? item.getmDate().toLowerCase() : "";
                        if (name.contains(filterPattern)) {
                            filtercalander.add(item);
                        }
                    }
                }

                results.values = filtercalander;
                results.count = filtercalander.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter's contents with the matches, so getCount and getItem
                // reflect the filter until the next filter run or updatedatelist.
                filtereddate.clear();
                filtereddate.addAll((List<CalanderDatePortal>) results.values);
                clear();
                addAll(filtereddate);
                notifyDataSetChanged();
            }
        };
    }

    public int getBaseRowHeight() {
        return baseRowHeight;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalanderDatePortal portal = getItem(position);
        if (convertView == null) {
            // The layout is looked up by resource name at runtime. It is inflated only when no
            // recycled row is passed in.
            convertView = LayoutInflater.from(getContext()).inflate(Utilits.getIDS("rtx_sprts_name_list_calender",getContext(),Utilits.type_layout), parent, false);
        }

        LinearLayout pageportal = convertView.findViewById(Utilits.getIDS("portal_container",getContext(),Utilits.type_ids));
        TextView mSport = convertView.findViewById(Utilits.getIDS("Sport_name",getContext(),Utilits.type_ids));
        ImageView mSportIcon = convertView.findViewById(Utilits.getIDS("Sport_icon",getContext(),Utilits.type_ids));

        if (portal != null) {
            mSport.setText(portal.getmDate());
            String iconres;
            // Uses exact string equality, so the label must be in the same format as
            // Utilits.getCurrentDateAndTime() to get the "today" icon.
            if(portal.getmDate() != null && portal.getmDate().equals(Utilits.getCurrentDateAndTime())){
                iconres = api.image_today;
            }else {
                iconres = api.image_day;
            }
            // An empty or null icon URL falls back to the bundled drawable instead of starting a
            // load.
            if (iconres != null && !iconres.isEmpty()) {
                // The tag records which URL was requested for this ImageView before the
                // asynchronous load starts.
                mSportIcon.setTag(iconres);
                new ImageLoader(RTXSport.RTXContext, mSportIcon).execute(iconres);

            }else {
                int resId = Utilits.getIDS("ic_dns_services",getContext(),Utilits.type_drawable);
                mSportIcon.setImageResource(resId);
            }

        }else {
            mSport.setText("Unknown");
            int resId = Utilits.getIDS("ic_dns_services",getContext(),Utilits.type_drawable);
            mSportIcon.setImageResource(resId);
        }

        // The icon's size is known only after layout, so it is read in a posted runnable. The
        // check is repeated inside the runnable because several rows can post before the first one
        // runs, and only the first should set the base size.
        if (baseIconWidth == -1 || baseIconHeight == -1) {
            mSportIcon.post(new Runnable() {
                @Override
                public void run() {
                    if (baseIconWidth == -1 || baseIconHeight == -1) {
                        baseIconWidth = mSportIcon.getWidth();
                        baseIconHeight = mSportIcon.getHeight();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        // For example, a base of 48x48 px with iconScale 1.5 gives 72x72 px. The cast truncates
        // fractions.
        if (baseIconWidth > 0 && baseIconHeight > 0) {
            ViewGroup.LayoutParams lp = mSportIcon.getLayoutParams();
            lp.width = (int) (baseIconWidth * iconScale);
            lp.height = (int) (baseIconHeight * iconScale);
            mSportIcon.setLayoutParams(lp);
        }

        // Converts the layout's pixel size to sp, for example 42 px at a scaledDensity of 3.0
        // gives 14 sp. The value is then kept for every later row.
        if (textSizeSp < 0f) {
            float base = mSport.getTextSize();
            textSizeSp = base / getContext().getResources().getDisplayMetrics().scaledDensity;
        }

        mSport.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);



        // A colour of 0 means no colour was set, so the row keeps the colour from its layout.
        if (text_color != 0){
            mSport.setTextColor(text_color);
        }

        if (icon_color != 0) {
            mSportIcon.setImageTintList(ColorStateList.valueOf(icon_color));
        }

        if (textSizeSp < 0f) {
            float base = mSport.getTextSize();
            textSizeSp = base / getContext().getResources().getDisplayMetrics().scaledDensity;
        }

        mSport.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);



        // The row height is accepted only if it is greater than 0. The redraw that follows applies
        // heightScale to every row.
        if (baseRowHeight == -1) {
            final View rowView = convertView;
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    if (baseRowHeight == -1 && rowView.getHeight() > 0) {
                        baseRowHeight = rowView.getHeight();
                        notifyDataSetChanged();
                    }
                }
            });
        }


        // For example, a 120 px base row with heightScale 0.8 becomes 96 px tall. Rows without
        // layout params are left unchanged.
        if (baseRowHeight > 0) {
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            if (lp != null) {
                lp.height = (int) (baseRowHeight * heightScale);
                convertView.setLayoutParams(lp);
            }
        }
        return convertView;
    }

    /**
     * One colour is used both for the text and as the icon tint.
     */
    public void setColor(int color){
        this.text_color = color;
        this.icon_color = color;
        notifyDataSetChanged();
    }

    /**
     * A value of 0 or less is replaced by 1.0. Passing isNotify false lets a caller batch several
     * changes into one redraw.
     */
    public void setHeightScale(float heightScale, boolean isNotify) {
        this.heightScale = heightScale <= 0 ? 1.0f : heightScale;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }


    public void setIconScale(float iconScale, boolean isNotify) {
        this.iconScale = iconScale <= 0 ? 1.0f : iconScale;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * No range check is made here. A negative value makes getView derive the size again from the
     * TextView's current size.
     */
    public void setTextSizeSp(float sp) {
        this.textSizeSp = sp;
        notifyDataSetChanged();
    }

    /**
     * Resets the shown items and both copies together, so a filter that was active is dropped. A
     * null list leaves the adapter empty.
     */
    public void updatedatelist(List<CalanderDatePortal> newcalanderName) {
        clear();
        if (newcalanderName != null) {
            addAll(newcalanderName);
            originaDate = new ArrayList<>(newcalanderName);
            filtereddate = new ArrayList<>(newcalanderName);
        } else {
            originaDate = new ArrayList<>();
            filtereddate = new ArrayList<>();
        }
        notifyDataSetChanged();
    }
}
