/*
 * Drawer list adapter for playlist groups; each row shows the group's display name, an optional
 * item count and, for custom groups, an accent strip. It keeps its own copy of the group list.
 * updateItems replaces that copy only when some entry's id, order or display name changed, and
 * then lets DiffUtil emit item-level notifications. Row clicks, focus and key presses are
 * delegated to ClickDispatcher3, FocusChangeListener and KeyHandler; ClickDispatcher3 receives
 * this adapter, the entity and its name.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.LayoutInflaterHelper;
import app.util.AppUtils;
import app.util.TextScaleConfig;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Objects;

public final class GroupAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<GroupEntity> items;
    /**
     * Selects which count cache onBindViewHolder reads: "VOD" reads films and "SERIE" reads
     * series. "LIVE" and any other value show no count.
     */
    public String mediaType;
    public final FilmsCallback listener;
    public final Context context;

    public GroupAdapter2(Context context, ArrayList<GroupEntity> items, FilmsCallback listener, String mediaType) {
        this.context = context;
        this.items = new ArrayList<GroupEntity>(items);
        this.listener = listener;
        this.mediaType = mediaType;
    }

    public final void updateItems(ArrayList<GroupEntity> newList) {
        ArrayList<GroupEntity> newItems = new ArrayList<GroupEntity>(newList);
        if (this.items != newItems) {
            // Stays false unless every position holds a matching entry, so a size change or a null
            // current list forces a diff.
            boolean unchanged = false;
            if (this.items != null) {
                if (this.items.size() != newItems.size()) {
                    unchanged = false;
                } else {
                    int index = 0;

                    while(true) {
                        if (index >= this.items.size()) {
                            unchanged = true;
                            break;
                        }

                        GroupEntity oldEntity = (GroupEntity)this.items.get(index);
                        GroupEntity newEntity = (GroupEntity)newItems.get(index);
                        // Entries match when they are the same object, or when both are non-null
                        // with equal id, order and display name (the custom name if set, else the
                        // original name). Example: old (id 5, order 2, "Kids") and new (id 5,
                        // order 3, "Kids") differ, so the scan stops and a diff runs.
                        if (oldEntity != newEntity) {
                            sameEntry: {
                                if (oldEntity != null && newEntity != null && oldEntity.getId() == newEntity.getId() && oldEntity.getOrder() == newEntity.getOrder()) {
                                    String oldName;
                                    if (oldEntity.getCustomName() != null) {
                                        oldName = oldEntity.getCustomName();
                                    } else {
                                        oldName = oldEntity.getOriginalName();
                                    }

                                    String newName;
                                    if (newEntity.getCustomName() != null) {
                                        newName = newEntity.getCustomName();
                                    } else {
                                        newName = newEntity.getOriginalName();
                                    }

                                    if (Objects.equals(oldName, newName)) {
                                        break sameEntry;
                                    }
                                }

                                unchanged = false;
                                break;
                            }
                        }

                        ++index;
                    }
                }
            }

            if (!unchanged) {
                // The diff is calculated against the old list before it is replaced, with move
                // detection on. Dispatching after the swap means rows rebind against the new
                // items.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(this.items, newItems), true);
                this.items = newItems;
                diffResult.dispatchUpdatesTo(this);
            }

        }
    }

    public final void refresh() {
        // With an Activity context the refresh is handed to DispatchRunnable3 mode 8 on the UI
        // thread. Otherwise every row is marked changed in place, and an empty list notifies
        // nothing.
        if (this.context instanceof Activity) {
            Activity activity = (Activity)this.context;
            DispatchRunnable3 task = new DispatchRunnable3(this, 8);
            activity.runOnUiThread(task);
        } else if (this.items.size() > 0) {
            this.notifyItemRangeChanged(0, this.items.size());
        }

    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflaterHelper.inflate(parent, R.layout.drawer_group_item, parent, false);
        LabelViewHolder holder = new LabelViewHolder(view);
        holder.titleView = (TextView)view.findViewById(R.id.tvGroupName);
        holder.subtitleView = (TextView)view.findViewById(R.id.tvGroupCount);
        holder.rootView = view.findViewById(R.id.viewAccent);
        return holder;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LabelViewHolder holder = (LabelViewHolder)viewHolder;
        GroupEntity entity = (GroupEntity)this.items.get(position);
        String name;
        if (entity.getCustomName() != null) {
            name = entity.getCustomName();
        } else {
            name = entity.getOriginalName();
        }

        TextView titleView = holder.titleView;
        String label;
        // A group with neither a custom nor an original name shows the unknown-group string, while
        // the click listener still receives the null name.
        if (name != null) {
            label = name;
        } else {
            label = this.context.getString(R.string.text_groupe_inconnu);
        }

        titleView.setText(label);
        TextScaleConfig textScale = AppUtils.getUiTextSize(holder.itemView.getContext());
        AppUtils.applyScaledTextSizeFromConfig(holder.titleView, textScale, 3);
        long groupId = entity.getId();
        int count = 0;
        boolean countsLoaded = false;
        // The count is shown only when the matching cache reports loaded. Until then, and for LIVE
        // or unknown types, the text is empty rather than 0, so a real zero stays distinguishable.
        // Example: "SERIE" with seriesCached true and a count of 12 shows "12".
        if ("VOD".equals(this.mediaType)) {
            if (MediaGroupCountCache.filmsCached) {
                count = MediaGroupCountCache.getFilmCount(groupId);
                countsLoaded = true;
            } else {
                countsLoaded = false;
                count = 0;
            }
        } else if ("SERIE".equals(this.mediaType)) {
            if (MediaGroupCountCache.seriesCached) {
                count = MediaGroupCountCache.getSerieCount(groupId);
                countsLoaded = true;
            } else {
                countsLoaded = false;
                count = 0;
            }
        } else if ("LIVE".equals(this.mediaType)) {
            countsLoaded = false;
            count = 0;
        }

        String countText;
        if (countsLoaded) {
            countText = String.valueOf(count);
        } else {
            countText = "";
        }

        holder.subtitleView.setText(countText);
        AppUtils.applyScaledTextSizeFromConfig(holder.subtitleView, textScale, 4);
        if (holder.rootView != null) {
            // Non-custom groups hide the strip with GONE, removing its space. Custom groups with a
            // null or blank color use INVISIBLE, keeping the space. An unparseable value such as
            // "blue-ish" falls back to "#FFB300" and stays visible.
            if (entity.isCustom) {
                String accentColor = entity.getAccentColor();
                Integer color = null;
                if (accentColor != null && !accentColor.trim().isEmpty()) {
                    try {
                        color = Color.parseColor(accentColor);
                    } catch (IllegalArgumentException e) {
                        color = Color.parseColor("#FFB300");
                    }
                }

                if (color != null) {
                    holder.rootView.setVisibility(View.VISIBLE);
                    holder.rootView.setBackgroundColor(color);
                } else {
                    holder.rootView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.rootView.setVisibility(View.GONE);
            }
        }

        // New listeners are set on every bind because a recycled holder must not keep the previous
        // position's entity.
        ClickDispatcher3 clickListener = new ClickDispatcher3(this, entity, name, 2);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(10));
        holder.itemView.setOnKeyListener(new KeyHandler(this, 10));
    }

    public final int getItemCount() {
        return this.items.size();
    }
}
