/*
 * Sets the group label of a global search result once an RxJava group lookup settles. Kind 0
 * receives the GroupEntity and shows its custom name, or a fallback when the entity is null. Any
 * other kind receives the error and always shows the fallback. The fallback joins the
 * text_groupe_id string, a space and the channel's groupId, so group 12 reads as that label
 * followed by " 12", and a null groupId prints "null".
 */
package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupLabelBinder implements io.reactivex.rxjava3.functions.Consumer<Object> {
    public final int kind;
    public final SearchResultAdapter owner;
    public final GlobalSearchViewHolder holder;
    public final ChaineTVEntity channel;

    public GroupLabelBinder(SearchResultAdapter owner, GlobalSearchViewHolder holder, ChaineTVEntity channel, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
        this.channel = channel;
    }

    @Override
    public void accept(Object obj) {
        int kind = this.kind;
        if (kind == 0) {
            GroupEntity group = (GroupEntity) obj;
            SearchResultAdapter adapter = this.owner;
            GlobalSearchViewHolder viewHolder = this.holder;
            if (group != null) {
                viewHolder.group.setText(group.getCustomName());
            } else {
                String groupLabel = adapter.activity.getString(R.string.text_groupe_id) + " " + channel.groupId;
                viewHolder.group.setText(groupLabel);
            }
        } else {
            // Loading the group failed: fall back to the numeric group id.
            Throwable ignored = (Throwable) obj;
            SearchResultAdapter adapter = this.owner;
            String groupLabel = adapter.activity.getString(R.string.text_groupe_id) + " " + channel.groupId;
            this.holder.group.setText(groupLabel);
        }
    }
}
