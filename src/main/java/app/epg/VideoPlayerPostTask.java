package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.List;

/**
 * Task posted after a list update; kind picks the caller. Kind 4 (profile selection): once the
 * profile cards are laid out, the current profile's card (else the first) is scrolled to and
 * focused. Other kinds belong to their screens and are not written here.
 */
public final class VideoPlayerPostTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public VideoPlayerPostTask(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                ProfileSelectionActivity activity = (ProfileSelectionActivity) target;
                List profiles = (List) payload;
                RecyclerView list = activity.profilesRecyclerView;
                if (list == null || profiles == null || profiles.isEmpty()) {
                    return;
                }
                long currentUserId = activity.profileAdapter != null ? activity.profileAdapter.currentUserId : -1L;
                int position = 0;
                for (int i = 0; i < profiles.size(); i++) {
                    Object profile = profiles.get(i);
                    if (profile instanceof UserEntity && ((UserEntity) profile).getUserId() == currentUserId) {
                        position = i;
                        break;
                    }
                }
                list.scrollToPosition(position);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else {
                    list.requestFocus();
                }
                break;
            }
            default:
                break;
        }
    }
}
