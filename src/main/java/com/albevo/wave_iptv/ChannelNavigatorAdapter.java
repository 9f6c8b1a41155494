package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Adaptateur pour la RecyclerView de navigation des chaînes
 */
public class ChannelNavigatorAdapter extends ListAdapter<ChaineTVEntity, ChannelNavigatorAdapter.ViewHolder> {

    /**
     * This payload refreshes only the selected state, not a full rebind, when selection moves.
     */
    private static final String PAYLOAD_SELECTION_CHANGED = "SELECTION_CHANGED";
    private final Context context;
    private final OnChannelInteractionListener listener;
    private int selectedPosition = -1; // Initialisé à -1 (aucune sélection)
    private long currentGroupId = -1; // ID du groupe courant

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_channel_tv_navigator, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position); // Liaison normale si pas de payload
        } else {
            // Gérer les payloads spécifiques
            boolean pathHandled = false;
            if (payloads.contains(PAYLOAD_SELECTION_CHANGED)) {
                holder.updateSelectionState(position == selectedPosition);
                pathHandled = true;
            }
            
            // Si aucun payload connu n'a été géré, effectuer une liaison complète
            if (!pathHandled) {
                // Unknown payloads are passed to the base class, which falls back to the full
                // two-argument bind.
                super.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ChaineTVEntity channel = getItem(position);
        holder.bindData(channel);
        holder.updateSelectionState(position == selectedPosition);

        // Charger le logo de la chaîne
        Glide.with(context)
                .load(channel.getLogoUrl())
                .placeholder(R.drawable.ic_channels)
                .error(R.drawable.ic_channels)
                .into(holder.channelLogo);

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, not captured at bind time, because
                // items may have moved since binding.
                int currentPosition = holder.getBindingAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    ChaineTVEntity c = getItem(currentPosition);

                    // Mémoriser le dernier groupe/mode et la dernière chaîne sélectionnée
                    try {
                        // A positive group id stores that group and leaves favorites mode. -1 and
                        // -999 are both stored as -999. Other values (0, other negatives) leave
                        // the stored group unchanged.
                        if (currentGroupId > 0) {
                            try { ChannelCache.INSTANCE.exitFavoritesMode(); } catch (Exception ignored) {}
                            ChannelCache.INSTANCE.setLastSelectedGroupId(currentGroupId);
                        } else if (currentGroupId == -1 || currentGroupId == -999L) {
                            // Sans groupe précis -> valeur -999
                            ChannelCache.INSTANCE.setLastSelectedGroupId(-999L);
                        }
                        if (c != null) {
                            ChannelCache.INSTANCE.setLastSelectedChannelId(String.valueOf(c.getId()));
                        }
                    } catch (Exception ignored) {}

                    listener.onChannelSelected(c, currentPosition);
                }
            }
        });

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            // La logique de mise à jour du visuel par focus passe par setSelectedPosition
            holder.updateSelectionState(holder.getBindingAdapterPosition() == selectedPosition);

            if (hasFocus) {
                // With no listener, focus neither changes the selection nor starts the marquee.
                if (listener != null) {
                    int currentPosition = holder.getBindingAdapterPosition();

                    if (currentPosition != RecyclerView.NO_POSITION) {
                        setSelectedPosition(currentPosition); // Met à jour selectedPosition et déclenche notifyItemChanged
                        listener.onChannelFocused(getItem(currentPosition), currentPosition);

                        // Assure que le texte défile si nécessaire
                        holder.channelName.setSelected(true);
                    }
                }
            } else {
                // Arrête le défilement du texte si le focus est perdu
                holder.channelName.setSelected(false);
            }
        });
    }

    public interface OnChannelInteractionListener {
        void onChannelFocused(ChaineTVEntity channel, int position);
        void onChannelSelected(ChaineTVEntity channel, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView channelLogo;
        TextView channelName;
        ImageView timeshiftIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            channelLogo = itemView.findViewById(R.id.channel_logo);
            channelName = itemView.findViewById(R.id.channel_name);
            timeshiftIcon = itemView.findViewById(R.id.timeshift_icon);

            // Configure le TextView pour le défilement
            channelName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // Marquee scrolling needs a single line, horizontal scrolling, and the view in the
            // selected state (set on focus).
            channelName.setHorizontallyScrolling(true); // Important pour MARQUEE
            channelName.setSingleLine(true); // S'assure que c'est sur une seule ligne
        }

        public void bindData(ChaineTVEntity channel) {
            // Définir le texte. L'état sélectionné sera géré par updateSelectionState.
            channelName.setText(channel.getDisplayName());
            
            // Afficher l'icône de time-shift si disponible
            if (timeshiftIcon != null) {
                boolean hasTimeshift = channel.getTvArchiveDuration() > 0;
                timeshiftIcon.setVisibility(hasTimeshift ? View.VISIBLE : View.GONE);
            }
        }

        // Méthode helper pour gérer l'état visuel
        public void updateSelectionState(boolean isSelected) {
            itemView.setSelected(isSelected);
            
            // Log pour le debugging
            android.util.Log.v("ChannelNavigatorAdapter", "ViewHolder " + getBindingAdapterPosition() + " - updateSelectionState: " + isSelected);
        }
    }

    // L'objet DiffUtil.ItemCallback<ChaineTVEntity>
    public static class ChannelDiffCallback extends DiffUtil.ItemCallback<ChaineTVEntity> {
        @Override
        public boolean areItemsTheSame(@NonNull ChaineTVEntity oldItem, @NonNull ChaineTVEntity newItem) {
            // Items match by id. Only the name, logo and time-shift availability count as content,
            // so other field changes cause no rebind.
            return oldItem.getId() == newItem.getId(); // Utiliser l'ID pour la comparaison
        }

        @Override
        public boolean areContentsTheSame(@NonNull ChaineTVEntity oldItem, @NonNull ChaineTVEntity newItem) {
            // Comparer les champs pertinents pour l'affichage
            return (oldItem.getDisplayName() != null ? oldItem.getDisplayName().equals(newItem.getDisplayName()) : newItem.getDisplayName() == null) &&
                   (oldItem.getLogoUrl() != null ? oldItem.getLogoUrl().equals(newItem.getLogoUrl()) : newItem.getLogoUrl() == null) &&
                   ((oldItem.getTvArchiveDuration() > 0) == (newItem.getTvArchiveDuration() > 0));
        }
    }

    public ChannelNavigatorAdapter(Context context, @NonNull DiffUtil.ItemCallback<ChaineTVEntity> diffCallback, OnChannelInteractionListener listener) {
        super(diffCallback);
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * Récupère la chaîne à une position donnée
     * @param position La position de la chaîne
     * @return La chaîne à la position spécifiée ou null si la position est invalide
     */
    public ChaineTVEntity getChannelAt(int position) {
        if (position >= 0 && position < getCurrentList().size()) {
            return getItem(position);
        }
        return null;
    }

    /**
     * Définit la position sélectionnée et met à jour l'UI.
     * Utilise notifyItemChanged avec des payloads.
     */
    public void setSelectedPosition(int newSelectablePosition) {
        // Si la position n'a pas changé, ne rien faire
        if (newSelectablePosition == selectedPosition) {
            return;
        }
        
        // Une position inférieure à -1 est normalisée sur -1
        if (newSelectablePosition < -1) {
            if (selectedPosition != -1) {
                int previousSelection = selectedPosition;
                selectedPosition = -1; // Normaliser sur -1 pour une position invalide
                // Notifications are posted to the main looper, not sent directly. This keeps them
                // out of a running layout or focus callback and allows calls from other threads.
                new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(previousSelection, PAYLOAD_SELECTION_CHANGED));
            }
            return;
        }
        
        // Si l'index demandé est hors liste
        if (newSelectablePosition >= getCurrentList().size()) {
             if (selectedPosition != -1) { // Si un élément était sélectionné
                int previousSelection = selectedPosition;
                selectedPosition = -1; // Passe à invalide
                new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(previousSelection, PAYLOAD_SELECTION_CHANGED));
            }
            return;
        }

        // Cas normal : la position est valide (peut être -1)
        int oldSelectedPosition = selectedPosition;
        selectedPosition = newSelectablePosition;

        // Notifier l'élément précédemment sélectionné (s'il existe)
        if (oldSelectedPosition != -1) {
            final int oldPos = oldSelectedPosition;
            new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(oldPos, PAYLOAD_SELECTION_CHANGED));
        }
        
        // Puis notifier la nouvelle position
        final int newPos = selectedPosition;
        // When the new position is -1, there is no item to notify.
        if (newPos != -1) {
            new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(newPos, PAYLOAD_SELECTION_CHANGED));
        }
        
        Log.d("ChannelNavigatorAdapter", "setSelectedPosition: Nouvelle position = " + selectedPosition);
    }
    
    public int getSelectedPosition() {
        return selectedPosition;
    }
    
    public void setCurrentGroupId(long groupId) {
        this.currentGroupId = groupId;
    }
    
    public long getCurrentGroupId() {
        return currentGroupId;
    }
}
