package app.epg;

import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Focus listener shared by several screens; kind picks the screen. Kind 23 is the access-code field
 * of the subscription screen: the cursor shows only while the field has focus. The other screens'
 * kinds are added by the parts that own them.
 */
public final class FocusHandler implements View.OnFocusChangeListener {
    public final Object target;
    public final int kind;

    public FocusHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 23: {
                SubscriptionActivity activity = (SubscriptionActivity) target;
                if (view instanceof EditText) {
                    ((EditText) view).setCursorVisible(hasFocus);
                }
                if (!hasFocus) {
                    activity.keyboardShown = false;
                }
                break;
            }
            default:
                break;
        }
    }
}
