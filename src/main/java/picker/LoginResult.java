package picker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Result of the player chooser of the preferences screen: saves the picked app as the default
 * external (or trailer) player, or clears it when the internal player (null) is picked, then
 * refreshes the row.
 */
public final class LoginResult implements Function2<Object, Object, Object> {
    public PreferencesFragment fragment;
    public ImageView imageView;
    public TextView textView;
    public Context context;
    public boolean trailer;

    @Override
    public Object invoke(Object choice, Object unused) {
        String packageKey = trailer ? "pref_trailer_player_package" : "pref_external_player_package";
        String activityKey = trailer ? "pref_trailer_player_activity" : "pref_external_player_activity";
        ResolveInfo info = (ResolveInfo) choice;
        if (info == null || info.activityInfo == null) {
            AppUtils.clearSavedComponent(context, packageKey, activityKey);
        } else {
            AppUtils.saveComponent(context, packageKey, activityKey,
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        if (fragment.isAdded()) fragment.updatePlayerDefault(imageView, textView, trailer);
        return Unit.INSTANCE;
    }
}
