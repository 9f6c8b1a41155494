/*
 * Lists profiles, each with a switch that is checked when the profile's id is in checkedUserIds.
 * Rows come from entities, which starts empty, so the list shows nothing until entries are added
 * to it. Each bind sets the row's name, avatar and switch state, then attaches a
 * CheckedChangeHandler that carries the listener and that row's entity.
 */
package profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.UserEntity;

import app.epg.CheckedChangeHandler;

import java.util.ArrayList;
import java.util.HashSet;

public class ProfileLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList entities = new ArrayList();
    public HashSet checkedUserIds = new HashSet<>();
    public Context context;
    public final ProfileLockListener listener;

    public ProfileLockAdapter(ProfileLockListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.entities.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProfileLockViewHolder viewHolder = (ProfileLockViewHolder) holder;
        UserEntity entity = (UserEntity) this.entities.get(position);
        // Ids are looked up boxed as Long, so the set must hold Long values for a match.
        boolean checked = this.checkedUserIds.contains(Long.valueOf(entity.getUserId()));
        Context ctx = this.context;
        viewHolder.nameText.setText(entity.getName());
        String avatarName = entity.getAvatar();
        int resId = 0;
        if (avatarName != null && !avatarName.isEmpty()) {
            try {
                resId = ctx.getResources().getIdentifier(avatarName, "drawable", ctx.getPackageName());
            } catch (Exception e) {
            }
        }
        // Falls back to the placeholder when the avatar name is null, empty or matches no
        // drawable.
        Glide.with(ctx).load(resId == 0 ? R.drawable.ic_profile_placeholder : resId).placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder).circleCrop().into(viewHolder.avatar);
        // The old handler is removed before setChecked so that restoring a recycled row's state
        // doesn't report a change for the previous entity; the new handler is attached only
        // afterwards.
        viewHolder.lockSwitch.setOnCheckedChangeListener(null);
        viewHolder.lockSwitch.setChecked(checked);
        viewHolder.lockSwitch.setContentDescription(ctx.getString(R.string.prefs_security_profile_toggle_desc, entity.getName()));
        viewHolder.lockSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this.listener, entity, 5));
        viewHolder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(viewHolder, 25));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for binding; it is set when the first row is created, before any bind runs.
        this.context = parent.getContext();
        return new ProfileLockViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_profile_lock, parent, false));
    }
}
