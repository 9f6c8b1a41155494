package ui;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.GroupEntityHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The custom group picked in the films screen's picker: GroupEntityHandler adds the film or series
 * to it in the background (DatabaseUpdateTask), then DispatchTask tells the result and marks the
 * group counts stale.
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
        activity.groupPickerPopup = null;
        new GroupEntityHandler(activity, item, groupType).invoke(group);
        return Unit.INSTANCE;
    }
}
