package app.epg;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Focus listener shared by several screens; kind picks the screen. Kind 23 is the access-code field
 * of the subscription screen: the cursor shows only while the field has focus. Kinds 1 (profile
 * name), 5 (direct URL), 6 (playlist form), 7 (EPG assignment search) and 29 (Xtream server URL) are
 * text fields alike, whose keyboard also closes when they lose the focus. Kind 2: a live player
 * history row grows while focused and scrolls its long texts; kind 3: its delete tooltip closes
 * when the focus leaves it. Kind 15: a recent search keyword grows, rises and takes the accent
 * colour while focused (as the first commit's KeywordsAdapter does). The other kinds' rows keep
 * their look.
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
            case 1:
            case 5:
            case 6:
            case 7:
            case 29: {
                if (view instanceof EditText) {
                    ((EditText) view).setCursorVisible(hasFocus);
                    if (!hasFocus) {
                        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                if (!hasFocus && kind == 1) ((com.albevo.wave_iptv.AddEditProfileActivity) target).inputActive = false;
                if (!hasFocus && kind == 6) ((com.albevo.wave_iptv.EditPlaylistActivity) target).isEditingText = false;
                break;
            }
            case 2: {
                ChannelHistoryViewHolder holder = (ChannelHistoryViewHolder) target;
                float scale = hasFocus ? 1.1f : 1.0f;
                view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
                holder.channelNameView.setSelected(hasFocus);
                holder.programTitleView.setSelected(hasFocus);
                break;
            }
            case 15: {
                TextView keyword = ((app.history.KeywordViewHolder) target).keywordView;
                float scale = hasFocus ? 1.1f : 1.0f;
                view.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
                view.setElevation(hasFocus ? 8f : 4f);
                keyword.setTextColor(androidx.core.content.ContextCompat.getColor(view.getContext(),
                        hasFocus ? com.albevo.wave_iptv.R.color.colorAccent : com.albevo.wave_iptv.R.color.text_primary));
                break;
            }
            case 3:
                if (!hasFocus) ((ChannelHistoryAdapter) target).dismissPopup();
                break;
            default:
                break;
        }
    }
}
