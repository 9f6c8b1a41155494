package app.analytics;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * Merged key listener; kind picks the screen. Kinds not written here leave the key unhandled.
 * Kind 4: a filter tab of the films screen (target FilmsActivity, payload the filter key): OK/Enter
 * applies that filter, or only refreshes the selection when it is already the active one.
 * Kind 7: the search view of GlobalSearchActivity (payload its EditText, may be null): OK/Enter
 * focuses the text field and opens the soft keyboard.
 */
public final class ChannelKeyListener implements View.OnKeyListener {
    public final Object target;
    public final Object payload;
    public final int kind;

    public ChannelKeyListener(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 4: {
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                FilmsActivity activity = (FilmsActivity) target;
                String filter = (String) payload;
                if (!TextUtils.equals(filter, FilmsActivity.normalizeContentFilter(activity.currentFilter))) {
                    activity.focusIndex = view != null ? view.getId() : -1;
                    activity.applySpecialSectionFilter(filter);
                } else {
                    activity.updateFilterSelection();
                }
                return true;
            }
            case 7: {
                if (event.getAction() != KeyEvent.ACTION_DOWN
                        || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                if (payload instanceof View) {
                    ((View) payload).requestFocus();
                }
                ((GlobalSearchActivity) target).showKeyboard();
                return true;
            }
            default:
                return false;
        }
    }
}
