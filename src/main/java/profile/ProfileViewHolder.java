/*
 * Holds the views of one item_profile card and the adapter that created it, which bind and click
 * code use to reach shared state. The constructor attaches listeners by view type. Profile cards
 * get focus and click listeners on the avatar, edit and delete views, with codes 0, 1 and 2. The
 * add card gets a focus effect on the whole item and an avatar click with code 3. bindAdd then
 * turns the card into the add button and hides each profile-only badge.
 */
package profile;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.R;

import app.epg.FocusEffectListener;
import app.theme.ThemeColors;

public final class ProfileViewHolder extends RecyclerView.ViewHolder {
    /**
     * Gives listeners and binding code access to profiles, activity, context and the lock and
     * current-user state.
     */
    public final ProfileAdapter adapter;
    public final ShapeableImageView avatar;
    public final TextView nameText;
    public final ImageView editIcon;
    public final ImageView deleteIcon;
    /**
     * The adapter and bindAdd check this container and both indicators for null before using them.
     */
    public final LinearLayout iconContainer;
    public final ImageView activeIndicator;
    public final ImageView lockIndicator;

    public ProfileViewHolder(ProfileAdapter adapter, @NonNull View itemView, int viewType) {
        super(itemView);
        this.adapter = adapter;

        // Initialiser les vues courantes
        avatar = itemView.findViewById(R.id.ivProfileAvatar);
        nameText = itemView.findViewById(R.id.tvProfileName);

        editIcon = itemView.findViewById(R.id.ivEditProfile);
        deleteIcon = itemView.findViewById(R.id.ivDeleteProfile);
        iconContainer = itemView.findViewById(R.id.llProfileIcons);
        activeIndicator = itemView.findViewById(R.id.ivActiveIndicator);
        lockIndicator = itemView.findViewById(R.id.ivProfileLockIndicator);

        // Attacher les listeners spécifiques au type de vue
        if (viewType == ProfileAdapter.VIEW_TYPE_PROFILE) {
            // Comportement pour les profils existants
            avatar.setOnFocusChangeListener(new ProfileFocusListener(this, 0));
            editIcon.setOnFocusChangeListener(new ProfileFocusListener(this, 1));
            deleteIcon.setOnFocusChangeListener(new ProfileFocusListener(this, 2));

            avatar.setOnClickListener(new ProfileItemClickListener(this, 0));
            editIcon.setOnClickListener(new ProfileItemClickListener(this, 1));
            deleteIcon.setOnClickListener(new ProfileItemClickListener(this, 2));

        } else if (viewType == ProfileAdapter.VIEW_TYPE_ADD) {
            // Comportement pour l'item "Ajouter Profil"
            itemView.setOnFocusChangeListener(new FocusEffectListener(5)); // 5 = add profile focus logic
            avatar.setOnClickListener(new ProfileItemClickListener(this, 3)); // 3 = add profile click logic
        }

    }

    // Méthode bind pour l'item "Ajouter Profil"
    public void bindAdd(ProfileAddItem item) {
        Log.d("ProfileAdapter", "[ViewHolder] bindAdd called for position: " + getAdapterPosition());
        nameText.setText(itemView.getContext().getString(com.albevo.wave_iptv.R.string.btn_ajouter_profil));

        avatar.setImageResource(com.albevo.wave_iptv.R.drawable.ic_add_profile);
        // CENTER_INSIDE keeps the add icon at no more than its own size, centred inside the
        // avatar, instead of stretching it to fill the view.
        avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Uses the adapter's context, which onCreateViewHolder set before this holder was built.
        avatar.setBackgroundColor(ThemeColors.resolveColor(R.color.card_background, adapter.context));
        avatar.setFocusable(true);

        // Hides the profile-only views so the add card shows no edit icons or badges.
        if (iconContainer != null) iconContainer.setVisibility(View.GONE);
        if (activeIndicator != null) activeIndicator.setVisibility(View.GONE);
        if (lockIndicator != null) lockIndicator.setVisibility(View.GONE);


        // Set here rather than in the constructor, so the add card's avatar gets this focus effect
        // each time the card is bound.
        avatar.setOnFocusChangeListener(new FocusEffectListener(4));
    }



}
