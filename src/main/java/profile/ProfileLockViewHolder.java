/*
 * Holds the avatar, name and lock switch of one item_profile_lock row, found once when the row is
 * created, so that ProfileLockAdapter can fill them on each bind without searching the view tree
 * again.
 */
package profile;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class ProfileLockViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatImageView avatar;
    public final TextView nameText;
    public final SwitchCompat lockSwitch;

    public ProfileLockViewHolder(View itemView) {
        super(itemView);
        avatar = (AppCompatImageView) itemView.findViewById(R.id.ivProfileLockAvatar);
        nameText = (TextView) itemView.findViewById(R.id.tvProfileLockName);
        lockSwitch = (SwitchCompat) itemView.findViewById(R.id.switchProfileLock);
    }
}
