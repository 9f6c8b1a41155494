/*
 * Turns a D-pad center or Enter press on a row view into the host ListView's item click for one
 * fixed position, so remote selection follows the same path as a touch click. Each instance is
 * bound to one adapter, container and position, and the type value picks a switch branch; both
 * branches run the same steps.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

// Une seule classe, 2 types
public final class AdapterEnterKeyListener implements View.OnKeyListener {

    public static final int TYPE_ENTER = 0;

    public static final int TYPE_ENTER_OPTION = 1;


    public final BaseAdapter adapter;
    public final ViewGroup group;
    public final int position;
    public final int type;

    public AdapterEnterKeyListener(BaseAdapter adapter, ViewGroup group, int position, int type) {
        this.adapter = adapter;
        this.group = group;
        this.position = position;
        this.type = type;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (type) {

            case TYPE_ENTER:
                ((OptionAdapter) adapter).getClass();
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Déclencher le clic standard sur la vue sélectionnée
                    if (group instanceof ListView) {
                        ((ListView) group).performItemClick(v, position, position);
                    }
                    // The down event is consumed even when the container is not a ListView, so no
                    // click fires but the key does not propagate either.
                    return true;
                }
                // Key-up events and other keys return false, leaving them to default handling.
                return false;

            default:
                ((OptionAdapter) adapter).getClass();
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Déclencher le clic standard sur la vue sélectionnée
                    if (group instanceof ListView) {
                        ((ListView) group).performItemClick(v, position, position);
                    }
                    return true;
                }
                return false;
        }
    }
}
