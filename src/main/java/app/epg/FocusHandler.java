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
 * colour while focused (as the first commit's KeywordsAdapter does). Kind 0: the actor page's
 * credits list passes its focus on to its first card. Kinds 4 (channel visibility), 10 (group list),
 * 14 (static menu section) and 24 (My Wave section order): a settings row's name scrolls while the
 * row is focused (as the first commit's ChannelVisibilityAdapter does). Kind 12: the guide's channel
 * cell marks its focus. Kind 13: the settings navigation hands its focus to the checked item. Kinds
 * 20 and 21: a content card's poster grows; kind 22: a cast member's photo grows and the name
 * scrolls; kind 28: a name rule preview row's texts scroll.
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
            case 0: {
                // The credits list itself took the focus (no card laid out under it yet): it hands
                // the focus on to the first card of its first non-empty section.
                com.albevo.wave_iptv.ActorDetailsActivity activity = (com.albevo.wave_iptv.ActorDetailsActivity) target;
                GlobalSearchAdapter adapter = activity.searchAdapter;
                if (!hasFocus || adapter == null) break;
                for (int i = 0; i < adapter.sections.size(); i++) {
                    if (adapter.sections.get(i) != null && adapter.sections.get(i).buffer.size() > 0) {
                        adapter.scrollToItem(activity.creditsList, i, 0, false);
                        break;
                    }
                }
                break;
            }
            case 4:
                ((ChannelViewHolder4) target).nameView.setSelected(hasFocus);
                break;
            case 10:
                ((GroupViewHolder4) target).nameView.setSelected(hasFocus);
                break;
            case 14:
                ((SectionViewHolder3) target).nameView.setSelected(hasFocus);
                break;
            case 24:
                ((app.zalririx.WaveOrderHolder) target).name.setSelected(hasFocus);
                break;
            case 12: {
                // The guide's channel cell: focus marks it (activated background) as focus in its
                // programme row does, and a one-line name scrolls while it is focused.
                ProgramGuideRowViewHolder row = (ProgramGuideRowViewHolder) target;
                row.setFocused(hasFocus);
                row.getChannelNameView().setSelected(!row.isSelected() && (hasFocus || row.isHovered()));
                row.updateBackground();
                break;
            }
            case 13:
                // The settings navigation itself took the focus: it goes on to the checked item.
                if (hasFocus) ((com.albevo.wave_iptv.SettingsActivity) target).restoreNavSelection();
                break;
            case 20:
            case 21: {
                // A content card's poster grows to 110 % while focused (as the first commit's
                // ZalriRixCardHolder cards do); binding resets the scale.
                android.widget.ImageView poster = kind == 20 ? ((app.ui.adapter.ZalriRixCardViewHolder) target).poster
                        : ((app.ui.adapter.ZalriRixCardCopyViewHolder) target).poster;
                float scale = hasFocus ? 1.1f : 1.0f;
                poster.animate().scaleX(scale).scaleY(scale).setDuration(200)
                        .setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator()).start();
                break;
            }
            case 22: {
                // A cast member: the photo grows like the cards beside it and a long name scrolls.
                app.ui.adapter.PersonViewHolder person = (app.ui.adapter.PersonViewHolder) target;
                float scale = hasFocus ? 1.1f : 1.0f;
                person.photo.animate().scaleX(scale).scaleY(scale).setDuration(200)
                        .setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator()).start();
                person.name.setSelected(hasFocus);
                break;
            }
            case 28: {
                app.customgroups.NameRulePreviewHolder preview = (app.customgroups.NameRulePreviewHolder) target;
                preview.title.setSelected(hasFocus);
                preview.subtitle.setSelected(hasFocus);
                break;
            }
            default:
                break;
        }
    }
}
