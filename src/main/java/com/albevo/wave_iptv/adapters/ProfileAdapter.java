package com.albevo.wave_iptv.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;


import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    private static final String TAG = "ProfileAdapter";
    private static final int VIEW_TYPE_PROFILE = 1;
    private static final int VIEW_TYPE_ADD = 2;

    private List<UserEntity> profiles;
    private final OnProfileClickListener listener;
    private long activeUserId = -1;
    private Context context; // Contexte

    // Interface Listener
    public interface OnProfileClickListener {
        void onProfileSelected(UserEntity profile);
        void onAddProfileClicked();
        void onProfileEditIconClicked(UserEntity profile);
        void onProfileDeleteIconClicked(UserEntity profile);
    }

    // Constructeur
    public ProfileAdapter(List<UserEntity> initialProfiles, OnProfileClickListener listener) {
        this.profiles = new ArrayList<>(initialProfiles);
        this.listener = listener;
    }

    // getItemCount (prend en compte la carte "Ajouter")
    @Override
    public int getItemCount() {
        // One extra slot for the "Add" card, so an empty profile list still yields one item at
        // position 0.
        return profiles.size() + 1; // +1 pour la carte Ajouter
    }

    // getItemViewType (utilise les constantes)
    @Override
    public int getItemViewType(int position) {
        // La dernière position est pour la carte "Ajouter"
        if (position < profiles.size()) {
            return VIEW_TYPE_PROFILE;
        } else {
            return VIEW_TYPE_ADD;
        }
    }

    // onCreateViewHolder (gonfle le layout et crée le ProfileViewHolder)
    @NonNull
    @Override
    public ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context kept here is later used by bindProfile and bindAdd for resources and Glide,
        // so binding relies on at least one holder having been created first.
        context = parent.getContext(); // Initialiser le contexte
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_profile, parent, false); // Gonfle votre layout
        return new ProfileViewHolder(view, viewType); // Passe le viewType au constructeur du ViewHolder
    }

    // setActiveUserId
    public void setActiveUserId(long userId) {
        // Every row is rebound because the indicator's visibility depends on activeUserId, which
        // the diff callback does not consider. The initial -1 matches no profile unless a user id
        // is itself -1.
        this.activeUserId = userId;
        notifyDataSetChanged();
    }

    // updateProfiles
    public void updateProfiles(List<UserEntity> newProfiles) {
        // Snapshot of the current profiles so the diff can compare against them after
        // this.profiles is overwritten below.
        List<UserEntity> oldList = new ArrayList<>(this.profiles); // Copie de l'ancienne liste
        List<UserEntity> newList = new ArrayList<>(); // Nouvelle liste

        // Copier les nouveaux profils
        if (newProfiles != null) {
            newList.addAll(newProfiles);
        }

        // Calculer les différences avec DiffUtil.Callback
        DiffUtil.Callback diffCallback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // Both sizes add one for the trailing "Add" card so they match getItemCount(). For
                // example, 3 old profiles and 2 new ones give sizes 4 and 3.
                return oldList.size() + 1; // +1 pour la carte "Ajouter"
            }

            @Override
            public int getNewListSize() {
                return newList.size() + 1; // +1 pour la carte "Ajouter"
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Les items sont les mêmes s'ils ont le même type et le même ID (pour les profils)
                boolean isOldAddItem = oldItemPosition >= oldList.size();
                boolean isNewAddItem = newItemPosition >= newList.size();
                if (isOldAddItem && isNewAddItem) {
                    return true; // Les deux sont des items "Ajouter"
                }
                if (isOldAddItem || isNewAddItem) {
                    return false; // L'un est un item "Ajouter", l'autre non
                }
                // Les deux sont des profils, comparer par ID
                return oldList.get(oldItemPosition).getUserId() == newList.get(newItemPosition).getUserId();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Si les items ne sont pas les mêmes, les contenus ne le sont pas non plus
                // Utiliser les mêmes vérifications qu'au-dessus
                boolean isOldAddItem = oldItemPosition >= oldList.size();
                boolean isNewAddItem = newItemPosition >= newList.size();
                if (isOldAddItem && isNewAddItem) {
                    return true; // Les deux sont des items "Ajouter"
                }
                if (isOldAddItem || isNewAddItem) {
                    return false; // L'un est un item "Ajouter", l'autre non
                }

                // Les deux sont des profils, comparer le contenu pertinent (ici, juste le nom et l'avatar)
                UserEntity oldProfile = oldList.get(oldItemPosition);
                UserEntity newProfile = newList.get(newItemPosition);

                // Comparer les IDs (déjà fait dans areItemsTheSame, mais bon réflexe de le remettre ici)
                if (oldProfile.getUserId() != newProfile.getUserId()) return false;
                // Comparer le nom (gestion null safe est importante si le nom peut être null)
                if (oldProfile.getName() == null ? newProfile.getName() != null : !oldProfile.getName().equals(newProfile.getName())) return false;
                // Comparer l'avatar
                if (oldProfile.getAvatar() == null ? newProfile.getAvatar() != null : !oldProfile.getAvatar().equals(newProfile.getAvatar())) return false;
                // Ajoute d'autres comparaisons si D'AUTRES champs de UserEntity sont affichés

                return true; // Les contenus pertinents sont les mêmes
            }
        };

        // Calculer le DiffResult
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        // Mettre à jour la liste interne de l'adapter
        this.profiles.clear();
        this.profiles.addAll(newList);

        // Notifier l'adapter AVEC les différences calculées
        diffResult.dispatchUpdatesTo(this);
    }

    // onBindViewHolder (Logique de bind)
    @Override
    public void onBindViewHolder(@NonNull ProfileViewHolder holder, int position) {
        // The holder's type is used rather than recomputing it from position. RecyclerView only
        // reuses a holder for the same type, so the listeners set in its constructor stay
        // consistent with what is bound.
        int actualViewType = holder.getItemViewType(); // Récupère le type stocké dans le ViewHolder
        Log.d(TAG, "onBindViewHolder - Position: " + position + ", ViewType: " + actualViewType);

        if (actualViewType == VIEW_TYPE_PROFILE) {
            // Vérification de sécurité supplémentaire au cas où position >= profiles.size()
            // ce qui ne devrait pas arriver si getItemViewType fonctionne correctement.
            if (position >= 0 && position < profiles.size()) {
                UserEntity profile = profiles.get(position);
                holder.bindProfile(profile, listener);
            } else {
                Log.e(TAG, "onBindViewHolder: Position invalide (" + position + ") pour VIEW_TYPE_PROFILE. profiles.size() = " + profiles.size());
                // Que faire ici ? Peut-être rien, ou afficher un état d'erreur dans la vue.
                // Il est crucial de comprendre POURQUOI cela arrive si ça se produit.
            }
        } else if (actualViewType == VIEW_TYPE_ADD) {
            // L'index pour la carte "Ajouter" ne dépend pas de la position dans la liste profiles
            // Il utilise sa propre logique basée sur le ViewHolder.
            holder.bindAdd(listener); // bindAdd n'a pas besoin de la position
            // S'assurer que les icônes sont cachées pour la carte Ajouter
            if (holder.llIcons != null) holder.llIcons.setVisibility(View.GONE);
        } else {
            // Cas où le ViewType n'est ni PROFILE ni ADD (ne devrait pas arriver)
            Log.e(TAG, "onBindViewHolder: ViewType inconnu (" + actualViewType + ") pour la position " + position);
            // Laisser la vue dans son état initial (vide ou avec placeholders)
        }
    }


    /**
     * ViewHolder pour un élément, gère Profil ou Ajouter
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView ivAvatar;
        TextView tvName;
        ImageView ivEditProfile;
        ImageView ivDeleteProfile;
        LinearLayout llIcons;
        ImageView ivActiveIndicator;
        /**
         * Fixed at creation. The constructor wires different listeners per type, so the value must
         * match the type the holder is bound with.
         */
        int viewType; // Stocke le type de vue (1 ou 2)

        // Constructeur (Configure les listeners en fonction de viewType)
        public ProfileViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.ivProfileAvatar);
            tvName = itemView.findViewById(R.id.tvProfileName);
            ivEditProfile = itemView.findViewById(R.id.ivEditProfile);
            ivDeleteProfile = itemView.findViewById(R.id.ivDeleteProfile);
            llIcons = itemView.findViewById(R.id.llProfileIcons);
            ivActiveIndicator = itemView.findViewById(R.id.ivActiveIndicator);
            this.viewType = viewType; // Garde le type de vue

            // Profile cards get focus handling that reveals the edit and delete icons and three
            // click targets. The "Add" card only reacts to clicks on its avatar.
            if (viewType == VIEW_TYPE_PROFILE) {
                ivAvatar.setOnFocusChangeListener(this::onAvatarFocusChanged);

                ivEditProfile.setOnFocusChangeListener(this::onEditFocusChanged);
                ivDeleteProfile.setOnFocusChangeListener(this::onDeleteFocusChanged);

                ivAvatar.setOnClickListener(this::onAvatarClicked);
                ivEditProfile.setOnClickListener(this::onEditClicked);
                ivDeleteProfile.setOnClickListener(this::onDeleteClicked);
            } else if (viewType == VIEW_TYPE_ADD) {
                itemView.setOnFocusChangeListener(ProfileAdapter.ProfileViewHolder::onNoOpFocusChanged);
                ivAvatar.setOnClickListener(this::onAddClicked);
            }
        }

        // --- Bind pour Profil ---
        public void bindProfile(UserEntity profile, OnProfileClickListener listener) {
            Log.d(TAG, "[ViewHolder] bindProfile: " + profile.getName() + ", pos=" + getAdapterPosition());
            tvName.setText(profile.getName());
            ivAvatar.setFocusable(true);
            ivAvatar.setFocusableInTouchMode(true);

            // Icons start hidden and non-focusable on every bind, so a recycled holder doesn't
            // keep icons revealed for a previous profile. They become reachable only once the
            // avatar gains focus.
            if (llIcons != null) {
                llIcons.setVisibility(View.GONE);
                ivEditProfile.setFocusable(false);
                ivEditProfile.setFocusableInTouchMode(false);
                ivDeleteProfile.setFocusable(false);
                ivDeleteProfile.setFocusableInTouchMode(false);
            }

            if (ivActiveIndicator != null) {
                if (profile.getUserId() == activeUserId) {
                    ivActiveIndicator.setVisibility(View.VISIBLE);
                } else {
                    ivActiveIndicator.setVisibility(View.GONE);
                }
            }

            String avatarName = profile.getAvatar();
            // getIdentifier returns 0 when no drawable has that name, and a thrown exception is
            // also mapped to 0. Either way the placeholder is shown instead of loading through
            // Glide.
            int resId = 0;
            if (avatarName != null && !avatarName.isEmpty()) {
                try { resId = context.getResources().getIdentifier(avatarName, "drawable", context.getPackageName()); } catch (Exception e) { resId = 0; }
            }
            if (resId != 0) {
                Glide.with(context)
                        .load(resId)
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder)
                        .circleCrop()
                        .into(ivAvatar); // Utilise la référence directe à l'ImageView
            } else {
                Log.w(TAG, "Avatar name null/vide ou ressource non trouvée pour " + profile.getName() + ". Utilisation du placeholder.");
                ivAvatar.setImageResource(R.drawable.ic_profile_placeholder);
            }
        }

        // --- Bind pour Ajouter ---
        public void bindAdd(OnProfileClickListener listener) {
            Log.d(TAG, "[ViewHolder] bindAdd called for position: " + getAdapterPosition());
            tvName.setText(itemView.getContext().getString(R.string.btn_ajouter_profil));
            ivAvatar.setImageResource(R.drawable.ic_add_profile);
            ivAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivAvatar.setBackgroundColor(ContextCompat.getColor(context, R.color.card_background));
            ivAvatar.setFocusable(true);

            if (llIcons != null) llIcons.setVisibility(View.GONE);
            if (ivActiveIndicator != null) ivActiveIndicator.setVisibility(View.GONE);

            // Agrandit légèrement la carte "Ajouter" quand elle a le focus
            ivAvatar.setOnFocusChangeListener(ProfileAdapter.ProfileViewHolder::animateScaleOnFocus);
        }


        private static void animateScaleOnFocus(View target, boolean hasFocus) {
            // Grows the view to 110% on focus and back to 100% on blur over 150 ms.
            float scale = hasFocus ? 1.1f : 1.0f;
            target.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(150)
                    .start();
        }

        private static void onNoOpFocusChanged(View v, boolean hasFocus) {}

        /**
         * The edit and delete icons are focusable only while the avatar or one of them holds
         * focus. This lets D-pad navigation move from the avatar onto the icons but never land on
         * hidden ones.
         */
        private void onAvatarFocusChanged(View v, boolean hasFocus) {
            if (hasFocus) {
                Log.d(TAG, "Avatar a le focus");
                if (llIcons != null) {
                    llIcons.setVisibility(View.VISIBLE);
                    ivEditProfile.setFocusable(true);
                    ivEditProfile.setFocusableInTouchMode(true);
                    ivDeleteProfile.setFocusable(true);
                    ivDeleteProfile.setFocusableInTouchMode(true);
                }
            } else { // hasFocus == false
                // Le focus quitte l'avatar. Vérifier si on va sur une icône.
                Log.d(TAG, "Avatar a perdu le focus");
                // On cache les icônes seulement si le focus NON PLUS n'est pas sur une des icônes
                // (Cette vérification est importante si le focus a sauté directement d'une vue à l'autre)
                if (llIcons != null && !ivEditProfile.hasFocus() && !ivDeleteProfile.hasFocus()) {
                    llIcons.setVisibility(View.GONE);
                    // Rendre les icônes non focusables pour la navigation pad (optionnel mais conseillé)
                    ivEditProfile.setFocusable(false);
                    ivEditProfile.setFocusableInTouchMode(false);
                    ivDeleteProfile.setFocusable(false);
                    ivDeleteProfile.setFocusableInTouchMode(false);
                    Log.d(TAG, "Avatar perdu focus & icônes sans focus -> Icônes GONE et NON FOCUSABLE");
                }
            }
        }

        /**
         * Same rule as for the avatar: the group stays visible while focus stays among the avatar
         * and the two icons.
         */
        private void onEditFocusChanged(View v, boolean hasFocus) {
            if (hasFocus) {
                if (llIcons != null) llIcons.setVisibility(View.VISIBLE);
            } else { // hasFocus == false
                // Le focus sort de l'icône edit. Vérifier si on va sur l'avatar ou l'autre icône.
                if (llIcons != null && !ivAvatar.hasFocus() && !ivDeleteProfile.hasFocus()) {
                    llIcons.setVisibility(View.GONE);
                    // Rendre les icônes non focusables
                    ivEditProfile.setFocusable(false);
                    ivEditProfile.setFocusableInTouchMode(false);
                    ivDeleteProfile.setFocusable(false);
                    ivDeleteProfile.setFocusableInTouchMode(false);
                    Log.d(TAG, "Edit perdu focus & autres sans focus -> Icônes GONE et NON FOCUSABLE");
                }
            }
        }

        /**
         * Mirror of the edit handler with the roles of edit and delete swapped.
         */
        private void onDeleteFocusChanged(View v, boolean hasFocus) {
            if (hasFocus) {
                if (llIcons != null) llIcons.setVisibility(View.VISIBLE);
            } else { // hasFocus == false
                // Le focus sort de l'icône delete. Vérifier si on va sur l'avatar ou l'autre icône.
                if (llIcons != null && !ivAvatar.hasFocus() && !ivEditProfile.hasFocus()) {
                    llIcons.setVisibility(View.GONE);
                    // Rendre les icônes non focusables
                    ivEditProfile.setFocusable(false);
                    ivEditProfile.setFocusableInTouchMode(false);
                    ivDeleteProfile.setFocusable(false);
                    ivDeleteProfile.setFocusableInTouchMode(false);
                    Log.d(TAG, "Delete perdu focus & autres sans focus -> Icônes GONE et NON FOCUSABLE");
                }
            }
        }

        // --- Listeners Click ---
        private void onAvatarClicked(View v) {
            Log.d(TAG, "[ViewHolder] Clic sur AVATAR pos=" + getAdapterPosition());
            if (listener != null) {
                int position = getAdapterPosition();
                // NO_POSITION occurs while the item is being removed or before layout. The size
                // check keeps the index inside profiles, since position size belongs to the "Add"
                // card.
                if (position != RecyclerView.NO_POSITION && position < profiles.size()) {
                    listener.onProfileSelected(profiles.get(position));
                }
            }
        }

        private void onEditClicked(View v) {
            Log.d(TAG, "[ViewHolder] Clic sur icône EDIT pos=" + getAdapterPosition());
            if (listener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < profiles.size()) {
                    listener.onProfileEditIconClicked(profiles.get(position));
                }
            }
        }

        private void onDeleteClicked(View v) {
            Log.d(TAG, "[ViewHolder] Clic sur icône DELETE pos=" + getAdapterPosition());
            if (listener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < profiles.size()) {
                    listener.onProfileDeleteIconClicked(profiles.get(position));
                }
            }
        }

        /**
         * Needs no position because the "Add" card carries no profile.
         */
        private void onAddClicked(View v) {
            Log.d(TAG, "[ViewHolder] Clic détecté sur Ajouter Profil (position: " + getAdapterPosition() + ")");
            if (listener != null) {
                listener.onAddProfileClicked();
            }
        }
    }

}
