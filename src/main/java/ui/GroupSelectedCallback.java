package ui;

import android.widget.Toast;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The custom group picked in the films screen's picker: the film or series is added to it in the
 * background (once; an entry already there is kept), then a toast tells the result.
 */
public final class GroupSelectedCallback implements Function1<GroupEntity, Unit> {
    public final FilmsActivity activity;
    public final Object item;
    public final String groupType;

    public GroupSelectedCallback(FilmsActivity activity, Object item, String groupType) {
        this.activity = activity;
        this.item = item;
        this.groupType = groupType;
    }

    @Override
    public Unit invoke(GroupEntity group) {
        final FilmsActivity activity = this.activity;
        activity.groupPickerPopup = null;
        final long contentId;
        if (item instanceof FilmEntity) {
            contentId = ((FilmEntity) item).id;
        } else if (item instanceof SerieEntity) {
            contentId = ((SerieEntity) item).id;
        } else {
            return Unit.INSTANCE;
        }
        final long userId = activity.getUserIdFor(item);
        final long playlistId = activity.getPlaylistIdOf(item);
        final String name = activity.getGroupDisplayName(group);
        activity.runInBackground(() -> {
            boolean ok;
            try {
                activity.groupRepository.q(group.getId(), userId, playlistId, groupType, contentId);
                ok = true;
            } catch (RuntimeException e) {
                ok = false;
            }
            final boolean added = ok;
            activity.runOnUiThread(() -> Toast.makeText(activity,
                    activity.getString(added ? R.string.custom_groups_add_to_group_success : R.string.custom_groups_add_to_group_error, name),
                    Toast.LENGTH_SHORT).show());
        });
        return Unit.INSTANCE;
    }
}
