package profile;

import android.view.View;

/**
 * Focus handling of a profile row (ProfileViewHolder): kind 0 the avatar, 1 the edit icon, 2 the
 * delete icon. While any of the three holds focus the edit and delete icons are shown and can take
 * focus; once focus leaves the row they are hidden again, as ProfileAdapter binds them.
 */
public final class ProfileFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final ProfileViewHolder holder;

    public ProfileFocusListener(ProfileViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (kind == 0) {
            float scale = hasFocus ? 1.1f : 1.0f;
            view.animate().scaleX(scale).scaleY(scale).setDuration(150L).start();
        }
        if (hasFocus) {
            setIconsShown(true);
        } else {
            // Focus may be moving to another view of the same row: check once it has landed.
            view.post(this::hideIconsIfRowLostFocus);
        }
    }

    private void hideIconsIfRowLostFocus() {
        ProfileViewHolder vh = holder;
        boolean rowFocused = vh.avatar.hasFocus()
                || (vh.editIcon != null && vh.editIcon.hasFocus())
                || (vh.deleteIcon != null && vh.deleteIcon.hasFocus());
        if (!rowFocused) setIconsShown(false);
    }

    private void setIconsShown(boolean shown) {
        ProfileViewHolder vh = holder;
        if (vh.iconContainer == null) return;
        vh.iconContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (vh.editIcon != null) {
            vh.editIcon.setFocusable(shown);
            vh.editIcon.setFocusableInTouchMode(shown);
        }
        if (vh.deleteIcon != null) {
            vh.deleteIcon.setFocusable(shown);
            vh.deleteIcon.setFocusableInTouchMode(shown);
        }
    }
}
