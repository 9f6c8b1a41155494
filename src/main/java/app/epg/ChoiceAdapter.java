/*
 * Feeds a RecyclerView of choices in one of three modes. Mode 0 lists string options for a
 * preference and marks the stored one. Mode 1 and every other mode list player apps: a built-in
 * player row first, then one row per ResolveInfo. The eight fields are typed Object, so their
 * meaning depends on the mode, and each bind casts them back. The second constructor always sets
 * mode 0, while the first takes the mode as an argument. Clicks on a row go to a listener object
 * built for that row.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.click.ActionClickListener;
import app.dialog.AppDialog;
import app.theme.ThemeColors;
import app.helpers.LayoutInflaterHelper;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

import java.io.Serializable;
import java.util.ArrayList;

public final class ChoiceAdapter extends RecyclerView.Adapter {
    /**
     * Selects the branch in every switch below: 0 is the preference option list, and any other
     * value a player list.
     */
    public final int mode;
    /**
     * Mode 0: the PreferencesFragment, used only for its context. Other modes: the list whose size
     * gives the row count.
     */
    public final Object source;
    /**
     * Mode 0: option labels. Mode 1: an Intent that, when non-null, adds the built-in player row.
     * Other modes: the FragmentActivity used as context.
     */
    public final Object labels;
    /**
     * Mode 0: option values, parallel to the labels. Mode 1: the Activity used as context. Other
     * modes: the DispatchTask for the built-in row.
     */
    public final Object values;
    /**
     * Mode 0: the stored value compared with each option value. Other modes: the AppDialog array
     * handed to each row's listener.
     */
    public final Serializable selectedValue;
    /**
     * Mode 0: SharedPreferences for the click listener. Other modes: the ResolveInfo list read by
     * app rows.
     */
    public final Object preferences;
    /**
     * Mode 0: TextView for the click listener. Other modes: PackageManager used to load app labels
     * and icons.
     */
    public final Object view;
    /**
     * Mode 0: AppDialog for the click listener. Other modes: the Uri given to each app row's
     * listener.
     */
    public final Object target;

    /**
     * Its field assignments match only the casts made by the non-zero modes.
     */
    public ChoiceAdapter(Object labelArray, Object valueArray, AppDialog[] dialogs, ArrayList prefList,
                         PackageManager packageManager, Uri targetUri, ArrayList sourceList, int modeValue) {
        this.mode = modeValue;
        this.labels = labelArray;
        this.values = valueArray;
        this.selectedValue = dialogs;
        this.preferences = prefList;

        this.view = packageManager;
        this.target = targetUri;
        this.source = sourceList;
    }

    public ChoiceAdapter(PreferencesFragment fragment, String[] labelArray, String[] valueArray, String selectedArg,
                         SharedPreferences prefs, TextView textView, AppDialog dialog) {
        this.mode = 0;
        this.source = fragment;
        this.labels = labelArray;
        this.values = valueArray;
        this.selectedValue = selectedArg;
        this.preferences = prefs;
        this.view = textView;
        this.target = dialog;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // In mode 1 with an intent there is no bounds check, so every position from 1 to count - 1
        // must map to index position - 1 of the ResolveInfo list.
        switch (this.mode) {
            case 0:
                return ((String[]) this.labels).length;
            case 1:
                return ((ArrayList) this.source).size();
            default:
                return ((ArrayList) this.source).size();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        switch (this.mode) {
            case 0:
                return 0;
            default:
            return super.getItemViewType(position);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0:
            TextView view = (TextView) holder.itemView.findViewById(R.id.tvLabel);
            view.setText(((String[]) this.labels)[position]);
            String[] valueList = (String[]) this.values;
            // The match is an exact string comparison. The matching row gets an accent-tinted
            // check icon at its end, and every other row has its drawables cleared, which removes
            // a check left on a recycled row.
            if (valueList[position].equals((String) this.selectedValue)) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                view.getCompoundDrawables()[2].setTint(
                        ThemeColors.resolveColor(R.color.colorAccent, ((PreferencesFragment) this.source).requireContext()));
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.itemView.setOnClickListener(new FilterOptionClickListener(this, valueList, position, (SharedPreferences) this.preferences, (TextView) this.view, (AppDialog) this.target));
            break;

            case 1:
            View itemView = holder.itemView;
            ImageView icon = (ImageView) itemView.findViewById(R.id.ivPlayerIcon);
            TextView label = (TextView) itemView.findViewById(R.id.tvPlayerLabel);
            View badge = (TextView) itemView.findViewById(R.id.tvBadge);
            AppDialog[] dialogs = (AppDialog[]) this.selectedValue;
            Intent intent = (Intent) this.labels;
            Context context = (Activity) this.values;
            // With an intent, row 0 is the built-in player with the recommended label and a
            // visible badge. It shows this app's own icon, or the placeholder if loading throws.
            if (intent != null && position == 0) {
                label.setText(context.getString(R.string.player_wave_internal_recommended));
                badge.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new ClickDispatcher3(context, intent, dialogs, 17));
                try {
                    icon.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
                } catch (Exception ex) {
                    icon.setImageResource(R.drawable.programguide_icon_placeholder);
                }
            } else {
                // Example: with an intent, position 3 reads ResolveInfo index 2; without one, it
                // reads index 3.
                int resolveIndex = intent != null ? position - 1 : position;
                ResolveInfo info = (ResolveInfo) ((ArrayList) this.preferences).get(resolveIndex);
                PackageManager pm = (PackageManager) this.view;
                label.setText(info.loadLabel(pm));
                badge.setVisibility(View.GONE);
                try {
                    icon.setImageDrawable(info.loadIcon(pm));
                } catch (Exception ex) {
                    icon.setImageResource(R.drawable.programguide_icon_placeholder);
                }
                itemView.setOnClickListener(new EpgActionClickListener(9, context, (Uri) this.target, info, dialogs));
            }
            break;

            default:
            View itemView2 = holder.itemView;
            ImageView icon2 = (ImageView) itemView2.findViewById(R.id.ivPlayerIcon);
            TextView label2 = (TextView) itemView2.findViewById(R.id.tvPlayerLabel);
            View badge2 = (TextView) itemView2.findViewById(R.id.tvBadge);
            AppDialog[] dialogs2 = (AppDialog[]) this.selectedValue;
            Context context2 = (FragmentActivity) this.labels;
            // Here row 0 is always the built-in player, with no intent check.
            if (position == 0) {
                label2.setText(context2.getString(R.string.player_wave_internal_recommended));
                badge2.setVisibility(View.VISIBLE);
                try {
                    icon2.setImageDrawable(context2.getPackageManager().getApplicationIcon(context2.getPackageName()));
                } catch (Exception ex) {
                    icon2.setImageResource(R.drawable.programguide_icon_placeholder);
                }
                itemView2.setOnClickListener(new ActionClickListener((DispatchTask) this.values, dialogs2, 8));
            } else {
                // Rows map to ResolveInfo index position - 1. A row whose index falls outside the
                // list gets no text, icon or listener set in this pass.
                int infoIndex = position - 1;
                if (infoIndex >= 0) {
                    ArrayList infos = (ArrayList) this.preferences;
                    if (infoIndex < infos.size()) {
                        ResolveInfo info2 = (ResolveInfo) infos.get(infoIndex);
                        PackageManager pm2 = (PackageManager) this.view;
                        label2.setText(info2.loadLabel(pm2));
                        badge2.setVisibility(View.GONE);
                        try {
                            icon2.setImageDrawable(info2.loadIcon(pm2));
                        } catch (Exception ex) {
                            icon2.setImageResource(R.drawable.programguide_icon_placeholder);
                        }
                        itemView2.setOnClickListener(new EpgActionClickListener(10, (Uri) this.target, context2, info2, dialogs2));
                    }
                }
            }
            break;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        switch (this.mode) {
            case 0:
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.dialog_search_mode_item, group, false);
            // Focusable in touch mode too, so a row can take focus even while the device is in
            // touch mode.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new PlainViewHolder(view);
            case 1:
                View view1 = LayoutInflaterHelper.inflate(group, R.layout.item_player_option, group, false);
                return new PlainViewHolder(view1);
            default:
                View view2 = LayoutInflaterHelper.inflate(group, R.layout.item_player_option, group, false);
                return new PlainViewHolder(view2);
        }
    }
}
