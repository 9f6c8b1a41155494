/*
 * Shows the list of profile cards, followed by one extra card for adding a profile, and builds
 * both kinds of card from the same item layout. onCreateViewHolder stores the parent's context on
 * the adapter and hands the adapter to each ProfileViewHolder. onBindViewHolder then reads shared
 * state through the holder's adapter: the current user id, the locked and temporarily unlocked id
 * sets, and the context used for strings, resources and Glide. ProfileItemClickListener reads the
 * same profiles list and activity when a card is clicked.
 */
package profile;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashSet;

public final class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Copy of the list given to the constructor, so later changes to the caller's list don't reach
     * the adapter; positions 0 to size-1 map to it one to one.
     */
    public final ArrayList profiles;
    /**
     * Ids whose cards show a lock badge; an id that is also in unlockedUserIds gets the open-lock
     * badge instead, and an id that is only in unlockedUserIds shows no badge.
     */
    public HashSet lockedUserIds = new HashSet<>();
    public HashSet unlockedUserIds = new HashSet<>();
    public final ProfileSelectionActivity activity;
    /**
     * Set in onCreateViewHolder from the parent view; binding reads it, so it stays null until the
     * first holder has been created.
     */
    public Context context;

    public ProfileAdapter(ArrayList users, ProfileSelectionActivity activity) {
        this.profiles = new ArrayList<>(users);
        this.activity = activity;
    }

    // Variable pour stocker l'ID de l'utilisateur actuel
    public long currentUserId = -1; // -1 ou une valeur invalide par défaut


    @Override
    public final int getItemCount() {
        // With 3 profiles, positions 0 to 2 are profiles and position 3 is the add card; an empty
        // list still yields the add card alone.
        return profiles.size() + 1; // +1 pour l'item "Ajouter"
    }

    /**
     * Type codes passed to ProfileViewHolder, which picks the listeners it attaches from them.
     */
    public static final int VIEW_TYPE_PROFILE = 1;
    public static final int VIEW_TYPE_ADD = 2;

    @Override
    public final int getItemViewType(int position) {
        // Si la position correspond à un index valide dans la liste des profils, c'est un profil.
        if (position < profiles.size()) {
            return VIEW_TYPE_PROFILE; // C'est un profil existant
        } else {
            // Sinon (c'est la position juste après le dernier profil), c'est l'item "Ajouter".
            return ProfileAdapter.VIEW_TYPE_ADD; // C'est l'item "Ajouter Profil"
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d("ProfileAdapter", "onBindViewHolder - Position: " + position + ", ViewType: " + holder.getItemViewType());
        // Every holder comes from onCreateViewHolder, so this cast holds for both view types.
        ProfileViewHolder vh = (ProfileViewHolder) holder;
        int viewType = vh.getItemViewType();
        // --- Récupérer la vue des icônes pour gestion visibilité ---
        View iconContainer = vh.iconContainer;

        if (viewType == VIEW_TYPE_PROFILE) {
            // Guards the profiles lookup; an out-of-range position only logs an error and leaves
            // the holder showing whatever it held before.
            if (position >= 0 && position < profiles.size()) {
                UserEntity entity = (UserEntity) profiles.get(position);
                Log.d("ProfileAdapter", "[ViewHolder] bindProfile: " + entity.getName() + ", pos=" + vh.getAdapterPosition());
                vh.nameText.setText(entity.getName());

                // --- Gérer l'état initial des boutons et le focus ---
                vh.avatar.setFocusable(true);
                vh.avatar.setFocusableInTouchMode(true);

                // S'assurer que les icônes sont cachées par défaut lors du bind
                if (iconContainer != null) {
                    // Reset on every bind because a recycled holder keeps the visibility and
                    // focusability its last use left; without this, a card could show another
                    // card's edit and delete icons.
                    iconContainer.setVisibility(View.GONE);
                    vh.editIcon.setFocusable(false);
                    vh.editIcon.setFocusableInTouchMode(false);
                    vh.deleteIcon.setFocusable(false);
                    vh.deleteIcon.setFocusableInTouchMode(false);
                }

                // L'état et le contexte viennent de l'adapter qui a créé ce ViewHolder
                ProfileAdapter owner = vh.adapter;
                // --- Gérer l'indicateur de profil actif ---
                if (vh.activeIndicator != null) {
                    // Only cards whose id equals currentUserId show the indicator; with the
                    // default of -1, none shows it unless a profile has that id.
                    vh.activeIndicator.setVisibility(entity.getUserId() == owner.currentUserId ? View.VISIBLE : View.GONE);
                }
                if (vh.lockIndicator != null) {
                    boolean isLocked = owner.lockedUserIds != null && owner.lockedUserIds.contains(entity.getUserId());
                    boolean isTemporarilyUnlocked = owner.unlockedUserIds != null && owner.unlockedUserIds.contains(entity.getUserId());
                    // Three outcomes: locked and temporarily unlocked gives the open-lock icon at
                    // 0.85 alpha, locked alone gives the closed lock at full alpha, and any other
                    // case hides the badge.
                    if (isLocked) {
                        vh.lockIndicator.setVisibility(View.VISIBLE);
                        if (isTemporarilyUnlocked) {
                            vh.lockIndicator.setImageResource(R.drawable.ic_unlock_outline);
                            vh.lockIndicator.setAlpha(0.85f);
                            vh.lockIndicator.setContentDescription(owner.context.getString(R.string.profile_unlock_icon_desc));
                        } else {
                            vh.lockIndicator.setImageResource(R.drawable.ic_lock_outline);
                            vh.lockIndicator.setAlpha(1.0f);
                            vh.lockIndicator.setContentDescription(owner.context.getString(R.string.profile_lock_icon_desc));
                        }
                    } else {
                        vh.lockIndicator.setVisibility(View.GONE);
                    }
                }

                // --- Charger avatar ---
                String avatarName = entity.getAvatar();
                int resourceId = 0;
                if (avatarName != null && !avatarName.isEmpty()) {
                    // getIdentifier returns 0 for a name with no matching drawable, and any
                    // exception is swallowed with resourceId left at 0, so both cases fall through
                    // to the placeholder below.
                    try { resourceId = owner.context.getResources().getIdentifier(avatarName, "drawable", owner.context.getPackageName()); } catch (Exception e) { }
                }
                if (resourceId != 0) {
                    // Glide loads the drawable cropped to a circle and shows the placeholder both
                    // while loading and if loading fails.
                    Glide.with(owner.context).load(resourceId).placeholder(com.albevo.wave_iptv.R.drawable.ic_profile_placeholder).error(com.albevo.wave_iptv.R.drawable.ic_profile_placeholder).circleCrop().into(vh.avatar);
                } else {
                    Log.w("ProfileAdapter", "Avatar name null/vide ou ressource non trouvÃ©e pour " + entity.getName() + ". Utilisation du placeholder.");
                    vh.avatar.setImageResource(com.albevo.wave_iptv.R.drawable.ic_profile_placeholder);
                }
            } else {
                Log.e("ProfileAdapter", "onBindViewHolder: Position invalide (" + position + ") pour VIEW_TYPE_PROFILE. profiles.size() = " + profiles.size());
            }

        } else if (holder.getItemViewType() == ProfileAdapter.VIEW_TYPE_ADD) {
            // The activity is passed as the bind argument; bindAdd sets the add card's label, icon
            // and focus effect.
            vh.bindAdd(activity);

            // --- Assurer que les icônes sont cachées pour l'item "Ajouter" ---
            if (iconContainer != null) {
                iconContainer.setVisibility(View.GONE);
            }
        } else {
            Log.e("ProfileAdapter", "onBindViewHolder: ViewType inconnu (" + holder.getItemViewType() + ") pour la position " + position);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captures the context here so the bind code and ProfileViewHolder.bindAdd can reach
        // resources; both view types inflate item_profile and differ only in the listeners the
        // holder attaches.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_profile, parent, false);
        // Passer l'instance de l'adapter (this) et le type à ProfileViewHolder
        return new ProfileViewHolder(this, view, viewType);
    }

}
