/*
 * Shows leagues in a list with a sport icon per row, filters them by a text query, and scales row
 * height, icon size and text size. Sizes are scaled from base values that getView captures from a
 * laid-out row and icon through posted callbacks, each of which redraws the list once it has a
 * measurement. applyPreferencesIfExists loads stored settings and the setters change them at run
 * time, so later getView calls resize every bound row. originalLeagues keeps the full set, and
 * each query's result replaces the displayed items.
 */
package com.renvavo.sportsguide.sports.modle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.Log;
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
import com.renvavo.sportsguide.sports.utilis.ImageLoader;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.util.ArrayList;
import java.util.List;

public class LeaguesAdapter extends ArrayAdapter<LeaguesPortal> {
    /**
     * Color for the name text; 0 means unset and leaves the layout's color in place.
     */
    private int text_color;
    /**
     * Tint for the icon; 0 means unset, so no tint is set here.
     */
    private int icon_color;
    private int selectedPosition = -1;

    private List<LeaguesPortal> originalLeagues;
    private List<LeaguesPortal> filteredLeagues;

    /**
     * Height in pixels of the first laid-out row; -1 until a posted check records a height above
     * zero.
     */
    private int baseRowHeight = -1;
    /**
     * Multiplier for baseRowHeight; setHeightScale keeps it above zero.
     */
    private float heightScale = 1.0f;
    /**
     * Text size in sp for league names. Below zero means not yet known, and getView then takes it
     * from the row's current text size.
     */
    private float textSizeSp = -1.0f;
    /**
     * Icon width and height in pixels, -1 until they are captured after the first icon is laid
     * out.
     */
    private int baseIconWidth = -1;
    private int baseIconHeight = -1;
    /**
     * Multiplier for the icon's base size; setIconScale keeps it above zero.
     */
    private float iconScale = 1.0f;

    public LeaguesAdapter(Context context, List<LeaguesPortal> leagues) {
        super(context, 0, leagues);
        this.originalLeagues = new ArrayList<>(leagues);
        this.filteredLeagues = new ArrayList<>(leagues);
    }

    /**
     * Reads the "RTXRebrand" preferences and applies only the keys that are present. The scale
     * setters run without redrawing so one notifyDataSetChanged at the end covers them, and stored
     * scales of zero or below become 1. A stored text size of zero or below is ignored, while a
     * valid one redraws through setTextSizeSp.
     */
    public void applyPreferencesIfExists(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RTXRebrand", Context.MODE_PRIVATE);
        boolean changed = false;
        if (prefs.contains("row_scale_size_2")) {
            float s = prefs.getFloat("row_scale_size_2", 1.0f);
            setHeightScale(s, false);
            changed = true;
        }
        if (prefs.contains("text_size_2")) {
            float t = prefs.getFloat("text_size_2", -1.0f);
            if (t > 0) {
                setTextSizeSp(t);
                changed = true;
            }
        }
        if (prefs.contains("icon_size_2")) {
            float icon = prefs.getFloat("icon_size_2", 1.0f);
            setIconScale(icon, false);
            changed = true;
        }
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
                // Keeps leagues whose name or sport contains the lowercased, trimmed query; a
                // null, empty or all-space query keeps all of them. For example, "SOC" becomes
                // "soc" and keeps a league whose sport is "Soccer".
                FilterResults results = new FilterResults();
                List<LeaguesPortal> suggestions = new ArrayList<>();

                String filterPattern = "";
                if (constraint != null) {
                    filterPattern = constraint.toString().toLowerCase().trim();
                }

                if (filterPattern.isEmpty()) {
                    suggestions.addAll(originalLeagues);
                } else {
                    for (LeaguesPortal item : originalLeagues) {
                        String raceName = (item.getNameLeague() != null)
                                ? item.getNameLeague().toLowerCase()
                                : "";
                        String raceCenter = (item.getSportLeague() != null)
                                ? item.getSportLeague().toLowerCase()
                                : "";
                        if (raceName.contains(filterPattern) ||
                                raceCenter.contains(filterPattern)) {
                            suggestions.add(item);
                        }
                    }
                }

                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed items are replaced; originalLeagues stays whole, so a wider
                // query later can bring back leagues that were removed.
                filteredLeagues.clear();
                filteredLeagues.addAll((List<LeaguesPortal>) results.values);

                clear();
                addAll(filteredLeagues);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the displayed, possibly filtered, items.
        LeaguesPortal leagues = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(Utilits.getIDS("rtx_sprts_name_list",
                    getContext(), Utilits.type_layout), parent, false);
        }

        LinearLayout portal_container = convertView.findViewById(Utilits.getIDS("portal_container",
                getContext(), Utilits.type_ids));
        TextView SportsName = convertView.findViewById(
                Utilits.getIDS("Sport_name", getContext(), Utilits.type_ids));
        ImageView SportsIcon = convertView.findViewById(
                Utilits.getIDS("Sport_icon", getContext(), Utilits.type_ids));
        if (leagues != null) {
            SportsName.setText(leagues.getNameLeague());
            // The icon address is picked from the sport name; when none comes back, a bundled
            // drawable is shown instead.
            String catoghryIcon_link = Utilits.getSportIconByName(leagues.getSportLeague());
            if (catoghryIcon_link != null && !catoghryIcon_link.isEmpty()){
                SportsIcon.setTag(catoghryIcon_link);
                new ImageLoader(RTXSport.RTXContext, SportsIcon).execute(catoghryIcon_link);
            } else {
                SportsIcon.setImageResource(Utilits.getIDS("ic_dns_services", getContext(), Utilits.type_drawable));
            }
        } else {
            // A missing item shows "Unknown" with the fallback drawable.
            SportsName.setText("Unknown");
            SportsIcon.setImageResource(Utilits.getIDS("ic_dns_services", getContext(), Utilits.type_drawable));
        }
        // getWidth and getHeight return 0 before layout, so the size is read in a callback posted
        // to run after the view is laid out.
        if (baseIconWidth == -1 || baseIconHeight == -1) {
            // first time: capture whatever the drawable/xml size currently is
            SportsIcon.post(new Runnable() {
                @Override
                public void run() {
                    // Several rows can post before the first callback runs; this second check
                    // keeps only the first measurement.
                    if (baseIconWidth == -1 || baseIconHeight == -1) {
                        baseIconWidth = SportsIcon.getWidth();
                        baseIconHeight = SportsIcon.getHeight();
                        // refresh to apply scale if needed
                        notifyDataSetChanged();
                    }
                }
            });
        }

        // apply scaled width/height (keep aspect ratio)
        if (baseIconWidth > 0 && baseIconHeight > 0) {
            // For example, a 48 by 48 pixel icon with iconScale 1.5 becomes 72 by 72. The int cast
            // drops any fraction, so a scale of 1.25 gives 60.
            ViewGroup.LayoutParams lp = SportsIcon.getLayoutParams();
            int targetW = (int) (baseIconWidth * iconScale);
            int targetH = (int) (baseIconHeight * iconScale);
            lp.width = targetW;
            lp.height = targetH;
            SportsIcon.setLayoutParams(lp);
        }
        if (textSizeSp < 0) {
            // Pixels are turned back into sp by dividing by scaledDensity; for example, 42 px at a
            // scaledDensity of 3 gives 14 sp. This happens only while the size is still unknown.
            textSizeSp = SportsName.getTextSize() / getContext().getResources().getDisplayMetrics().scaledDensity;
        }
        // Setting the size on every bind keeps recycled rows in step with changes made through
        // setTextSizeSp.
        SportsName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // A color of 0 is treated as unset, so fully transparent black can never be applied this
        // way.
        if (text_color != 0) {
            SportsName.setTextColor(text_color);
        }
        if (icon_color != 0) {
            SportsIcon.setImageTintList(
                    ColorStateList.valueOf(icon_color)
            );
        }
        if (textSizeSp < 0) {
            textSizeSp = SportsName.getTextSize() /
                    getContext().getResources().getDisplayMetrics().scaledDensity;
        }
        SportsName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);

        // Row height is captured the same way as the icon size, after the row has been laid out.
        if (baseRowHeight == -1) {
            View finalConvertView = convertView;
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    if (baseRowHeight == -1 && finalConvertView.getHeight() > 0) {
                        // A row measured as 0 is skipped, so a later getView measures again.
                        baseRowHeight = finalConvertView.getHeight();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        // Then scale using baseRowHeight * heightScale
        if (baseRowHeight > 0) {
            // For example, a 60 px base row with heightScale 0.8 gets 48 px. The int cast
            // truncates, so 0.75 of 50 px gives 37.
            int targetHeight = (int) (baseRowHeight * heightScale);
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            // A row without layout params keeps its measured height.
            if (lp != null) {
                lp.height = targetHeight;
                convertView.setLayoutParams(lp);
            }
        }

        return convertView;
    }

    /**
     * Uses one color for both the text and the icon tint, then redraws; passing 0 makes later
     * binds set neither.
     */
    public void setColor(int color) {
        text_color = color;
        icon_color = color;
        notifyDataSetChanged();
    }

    /**
     * The boolean lets callers batch several changes and redraw once, as applyPreferencesIfExists
     * does.
     */
    public void setHeightScale(float scale, boolean notifyChange) {
        // non-positive values fall back to 1
        heightScale = (scale <= 0f) ? 1.0f : scale;
        if (notifyChange) notifyDataSetChanged();
    }

    public void setIconScale(float scale, boolean notifyChange) {
        // Zero or negative scales fall back to 1, as for the row height.
        iconScale = (scale <= 0f) ? 1f : scale;
        if (notifyChange) notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Any value is stored; a negative one makes the next getView recapture the size from the row's
     * text.
     */
    public void setTextSizeSp(float sp) {
        textSizeSp = sp;
        notifyDataSetChanged();
    }

    /**
     * Replaces the displayed items and both working lists with copies of newLeagues, or empties
     * them for null. An active query is not reapplied.
     */
    public void updateLeagues(List<LeaguesPortal> newLeagues) {
        this.clear();
        if (newLeagues != null) {
            this.addAll(newLeagues);
            this.originalLeagues = new ArrayList<>(newLeagues);
            this.filteredLeagues = new ArrayList<>(newLeagues);
        } else {
            this.originalLeagues = new ArrayList<>();
            this.filteredLeagues = new ArrayList<>();
        }
        Log.d("LeaguesAdapter", "Updated leagues, size: " + getCount());
        notifyDataSetChanged();
    }
}
