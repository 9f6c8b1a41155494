package com.albevo.wave_iptv;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.managers.SessionManager;
import com.albevo.wave_iptv.utils.ProgramDisplayState;
import com.albevo.wave_iptv.utils.ProgramTimeResolver;
import com.albevo.wave_iptv.utils.TimeFormatHelper;
import com.albevo.wave_iptv.utils.UserTimeZoneManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import text.GroupKeyBuilder;

/**
 * Adaptateur pour afficher la liste des chaînes récemment regardées.
 * Utilise des ViewHolder et des mises à jour ciblées (payloads) pour
 * éviter les flashs lors du rafraîchissement de la progression.
 */
public class ChannelHistoryAdapter extends ListAdapter<HistoryListItem, RecyclerView.ViewHolder> {

    // Types de vue
    private static final int VIEW_TYPE_CLEAR_ALL = 0;
    private static final int VIEW_TYPE_HISTORY_ITEM = 1;

    // Tag de log
    private static final String TAG = "ChannelHistoryAdapter";

    // Payload pour les mises à jour partielles de progression
    private static final String PAYLOAD_PROGRESS_UPDATE = "PAYLOAD_PROGRESS_UPDATE";

    // Interfaces pour la communication avec la Activity/Fragment
    public interface OnChannelHistoryItemClickListener {
        void onChannelHistoryItemClicked(ChannelHistoryItem item);
    }

    public interface EpgLoadingListener {
        void onEpgLoadStart();
        void onEpgLoadFinish();
    }

    public interface ClearHistoryListener {
        void onClearHistory();
    }

    // ========== COMPOSANTS ==========

    private Context context; // Pas final car nécessite de le nullifier au destroy
    private OnChannelHistoryItemClickListener listener; // Pas final car nécessite de le nullifier au destroy
    private EpgLoadingListener epgLoadingListener; // Pas final car nécessite de le nullifier au destroy
    private ClearHistoryListener clearHistoryListener;
    private RecyclerView recyclerViewRef;
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService progressUpdateExecutor;
    private PopupWindow currentTooltip;

    // Cache EPG
    private final AtomicBoolean epgFetchRunning = new AtomicBoolean(false);
    /**
     * The cache is keyed by tvgId and holds up to 20 entries, more than the 10 rows the list can
     * show.
     */
    private final androidx.collection.LruCache<String, EPGEntity> epgCache = new androidx.collection.LruCache<>(20);

    // Configuration du comparateur de listes avec support des payloads
    private static final DiffUtil.ItemCallback<HistoryListItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<HistoryListItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull HistoryListItem oldItem, @NonNull HistoryListItem newItem) {
            if (oldItem == null || newItem == null) return false;
            if (oldItem.getItemType() != newItem.getItemType()) return false;

            if (oldItem instanceof HistoryListItem.HeaderItem) {
                return newItem instanceof HistoryListItem.HeaderItem;
            }

            if (oldItem instanceof HistoryListItem.ChannelItem && newItem instanceof HistoryListItem.ChannelItem) {
                HistoryListItem.ChannelItem oldChannelItem = (HistoryListItem.ChannelItem) oldItem;
                HistoryListItem.ChannelItem newChannelItem = (HistoryListItem.ChannelItem) newItem;

                // Identity is the channel id, the same value getItemId returns. Rows without a
                // channel never match, so they are treated as remove plus insert.
                return oldChannelItem.getChannelHistoryItem() != null &&
                       newChannelItem.getChannelHistoryItem() != null &&
                       oldChannelItem.getChannelHistoryItem().getChannel() != null &&
                       newChannelItem.getChannelHistoryItem().getChannel() != null &&
                       oldChannelItem.getChannelHistoryItem().getChannel().getId() ==
                       newChannelItem.getChannelHistoryItem().getChannel().getId();
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull HistoryListItem oldItem, @NonNull HistoryListItem newItem) {
            if (oldItem == null || newItem == null) return false;

            if (oldItem instanceof HistoryListItem.HeaderItem) {
                return newItem instanceof HistoryListItem.HeaderItem;
            }

            if (oldItem instanceof HistoryListItem.ChannelItem && newItem instanceof HistoryListItem.ChannelItem) {
                HistoryListItem.ChannelItem oldChannelItem = (HistoryListItem.ChannelItem) oldItem;
                HistoryListItem.ChannelItem newChannelItem = (HistoryListItem.ChannelItem) newItem;

                ChannelHistoryItem oldChannelHistoryItem = oldChannelItem.getChannelHistoryItem();
                ChannelHistoryItem newChannelHistoryItem = newChannelItem.getChannelHistoryItem();

                // Contents are compared on title, start time and end time only. Progress is not
                // part of this comparison.
                return oldChannelHistoryItem != null && newChannelHistoryItem != null &&
                       Objects.equals(oldChannelHistoryItem.getProgramTitle(), newChannelHistoryItem.getProgramTitle()) &&
                       oldChannelHistoryItem.getProgramStartTime() == newChannelHistoryItem.getProgramStartTime() &&
                       oldChannelHistoryItem.getProgramEndTime() == newChannelHistoryItem.getProgramEndTime();
            }

            return false;
        }

        // Détermine si un changement de contenu peut être géré par une mise à jour partielle
        @Nullable
        @Override
        public Object getChangePayload(@NonNull HistoryListItem oldItem, @NonNull HistoryListItem newItem) {
            if (oldItem == null || newItem == null) return null;
            
            // Traitement pour les items de type ChannelItem
            if (oldItem instanceof HistoryListItem.ChannelItem && newItem instanceof HistoryListItem.ChannelItem) {
                HistoryListItem.ChannelItem oldChannelItem = (HistoryListItem.ChannelItem) oldItem;
                HistoryListItem.ChannelItem newChannelItem = (HistoryListItem.ChannelItem) newItem;

                ChannelHistoryItem oldChannelHistoryItem = oldChannelItem.getChannelHistoryItem();
                ChannelHistoryItem newChannelHistoryItem = newChannelItem.getChannelHistoryItem();

                if (oldChannelHistoryItem == null || newChannelHistoryItem == null) {
                    return null;
                }
                
                // Si seule la progression a changé, retourner notre payload personnalisé
                if (Objects.equals(oldChannelHistoryItem.getProgramTitle(), newChannelHistoryItem.getProgramTitle()) &&
                    oldChannelHistoryItem.getProgramStartTime() == newChannelHistoryItem.getProgramStartTime() &&
                    oldChannelHistoryItem.getProgramEndTime() == newChannelHistoryItem.getProgramEndTime() &&
                    oldChannelHistoryItem.getProgress() != newChannelHistoryItem.getProgress()) {
                    
                    return PAYLOAD_PROGRESS_UPDATE;
                }
            }
            
            return null;
        }
    };

    public ChannelHistoryAdapter(Context context) {
        super(DIFF_CALLBACK);
        this.context = context;
        // Stable ids come from getItemId: the channel id for each channel row and -1 for the
        // header row.
        setHasStableIds(true); // autoriser RecyclerView à garder les vues consistantes
        // The constructor starts the ticker. onAttachedToRecyclerView starts it again, and
        // startProgressUpdates stops any running instance first, so only one scheduler stays
        // active.
        startProgressUpdates();
    }

    // ========== MÉTHODES CRÉATION/LIAISON VIEWHOLDER ==========

    @Override
    public int getItemViewType(int position) {
        // Vérification des limites pour éviter les crashes
        if (position < 0 || position >= getCurrentList().size()) {
            // Positions outside the current list default to the channel row type instead of
            // throwing.
            return VIEW_TYPE_HISTORY_ITEM; // Valeur par défaut sécurisée
        }

        HistoryListItem item = getCurrentList().get(position);
        return item != null ? item.getItemType() : VIEW_TYPE_HISTORY_ITEM;
    }

    /**
     * Identifiant stable : id de la chaîne, -1 pour l'en-tête
     */
    @Override
    public long getItemId(int position) {
        // Out-of-range positions and the header both return -1.
        if (position < 0 || position >= getCurrentList().size()) {
            return -1;
        }

        HistoryListItem item = getCurrentList().get(position);
        if (item instanceof HistoryListItem.HeaderItem) {
            return -1;
        }

        if (item instanceof HistoryListItem.ChannelItem) {
            ChannelHistoryItem channelHistoryItem = ((HistoryListItem.ChannelItem) item).getChannelHistoryItem();
            if (channelHistoryItem != null && channelHistoryItem.getChannel() != null) {
                return channelHistoryItem.getChannel().getId();
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CLEAR_ALL) {
            View view = LayoutInflater.from(context).inflate(R.layout.clear_history_item, parent, false);
            return new ClearAllViewHolder(view);
        }
        
        View view = LayoutInflater.from(context).inflate(R.layout.channel_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Vérification des limites pour éviter les crashes
        if (position < 0 || position >= getCurrentList().size()) {
            return;
        }

        HistoryListItem item = getCurrentList().get(position);
        // A null entry binds nothing and the holder keeps its previous content.
        if (item == null) return;

        if (holder instanceof ClearAllViewHolder && item instanceof HistoryListItem.HeaderItem) {
            bindClearAllViewHolder((ClearAllViewHolder) holder);
        } else if (holder instanceof HistoryViewHolder && item instanceof HistoryListItem.ChannelItem) {
            ChannelHistoryItem channelHistoryItem = ((HistoryListItem.ChannelItem) item).getChannelHistoryItem();
            if (channelHistoryItem != null) {
                bindHistoryViewHolder((HistoryViewHolder) holder, channelHistoryItem);
            }
        }
    }

    /**
     * Mise à jour partielle des items via payloads pour éviter les flashs
     * N'appelle onBindViewHolder complet que si aucun payload n'est présent
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Sécurité : vérifier les limites avant tout accès
        if (position < 0 || position >= getCurrentList().size()) {
            return;
        }

        HistoryListItem item = getCurrentList().get(position);
        if (item == null) return;

        if (holder instanceof HistoryViewHolder && item instanceof HistoryListItem.ChannelItem) {
            ChannelHistoryItem channelHistoryItem = ((HistoryListItem.ChannelItem) item).getChannelHistoryItem();
            if (channelHistoryItem == null) return;
            
            if (payloads.isEmpty()) {
                bindHistoryViewHolder((HistoryViewHolder) holder, channelHistoryItem);
                return;
            }

            // If any of the payloads is the progress payload, only the progress bar is updated.
            // Other payloads fall through to a full bind.
            for (Object payload : payloads) {
                if (PAYLOAD_PROGRESS_UPDATE.equals(payload)) {
                    ((HistoryViewHolder) holder).updateProgressBarOnly(channelHistoryItem);
                    return;
                }
            }

            bindHistoryViewHolder((HistoryViewHolder) holder, channelHistoryItem);
        } else if (holder instanceof ClearAllViewHolder && item instanceof HistoryListItem.HeaderItem) {
            bindClearAllViewHolder((ClearAllViewHolder) holder);
        }
    }

    private void bindClearAllViewHolder(@NonNull ClearAllViewHolder holder) {
        // The confirmation dialog opens only when a clear listener is set.
        holder.itemView.setOnClickListener(v -> {
            if (clearHistoryListener != null) {
                showClearAllConfirmationDialog();
            }
        });

        // Animation au focus de la vue
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
            }
        });
    }

    /**
     * Méthode de liaison complète pour le ViewHolder
     * Configure tous les éléments UI avec les données fraîches
     */
    private void bindHistoryViewHolder(@NonNull HistoryViewHolder holder, @NonNull ChannelHistoryItem item) {
        if (item == null) return;

        ChaineTVEntity channel = item.getChannel();
        if (channel == null) return;

        // Utiliser contexte depuis l'adapter ou le ViewHolder (sécurisé)
        final Context holderContext = (context != null) ? context : holder.itemView.getContext();

        // Nom de la chaîne
        holder.channelName.setText(channel.getDisplayName());

        // Logo de la chaîne
        if (channel.getLogoUrl() != null && !channel.getLogoUrl().isEmpty()) {
            RequestBuilder<Drawable> request = Glide.with(holderContext)
                    .load(channel.getLogoUrl())
                    .placeholder(R.drawable.programguide_icon_placeholder)
                    .error(R.drawable.programguide_icon_placeholder);
            request
                    .into(holder.channelLogo);
        } else {
            holder.channelLogo.setImageResource(R.drawable.programguide_icon_placeholder);
        }

        holder.programTitle.setText(item.getProgramTitle());

        ProgramDisplayState programState = ProgramDisplayState.fromUtc(
                holderContext,
                item.getProgramStartTime(),
                item.getProgramEndTime()
        );

        if (programState != null && programState.hasValidWindow()) {
            // The formatter belongs to the holder and is reused. The zone is set again on every
            // bind so a change of the device time zone shows up after a rebind.
            holder.getTimeFormat().setTimeZone(TimeZone.getDefault());
            StringBuilder builder = holder.getTimeBuilder();
            // The builder is shared across binds and must be emptied before the range is appended.
            builder.setLength(0);
            String start = ProgramTimeResolver.formatDisplayTime(
                    holderContext,
                    item.getProgramStartTime(),
                    holder.getTimeFormat()
            );
            String end = ProgramTimeResolver.formatDisplayTime(
                    holderContext,
                    item.getProgramEndTime(),
                    holder.getTimeFormat()
            );
            GroupKeyBuilder.appendRange(builder, start, " - ", end);
            holder.programTime.setText(builder.toString());
            holder.programTime.setVisibility(View.VISIBLE);
        } else {
            holder.programTime.setVisibility(View.GONE);
        }

        if (programState != null && programState.hasValidWindow()) {
            if (programState.isLive()) {
                // The computed percent is written back into the item so later diffs and payload
                // checks compare against the value shown on screen.
                item.setProgress(programState.getProgressPercent());
                holder.programProgress.setProgress(programState.getProgressPercent());
                holder.programProgress.setVisibility(View.VISIBLE);
            } else {
                holder.programProgress.setProgress(0);
                holder.programProgress.setVisibility(View.GONE);
            }
        } else {
            holder.programProgress.setProgress(0);
            holder.programProgress.setVisibility(View.GONE);
        }

        boolean isLive = programState != null && programState.isLive();
        holder.itemView.setSelected(isLive);

        // Listeners
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChannelHistoryItemClicked(item);
            }
        });

        // Tooltip de suppression sur appui long
        holder.itemView.setOnLongClickListener(v -> {
            showDeleteTooltip(v, item);
            return true;
        });

        // Réagir à la gestion du focus
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
            }
            holder.channelName.setSelected(hasFocus);
            holder.programTitle.setSelected(hasFocus);
        });
    }

    // ========== MÉTHODES PUBLIQUES ==========

    /**
     * Définit quel listener recevra les événements de clic
     */
    public void setOnChannelHistoryItemClickListener(OnChannelHistoryItemClickListener listener) {

        this.listener = listener;
    }

    /**
     * Configure le listener pour les événements de chargement EPG
     */
    public void setEpgLoadingListener(EpgLoadingListener listener) {
        this.epgLoadingListener = listener;
    }

    /**
     * Configure le listener pour les actions sur l'historique
     */
    public void setClearHistoryListener(ClearHistoryListener listener) {
        this.clearHistoryListener = listener;
    }

    /**
     * Met à jour la liste des items d'historique
     */
    public void setHistoryItems(List<ChannelHistoryItem> items) {
        List<HistoryListItem> newItems = new ArrayList<>();
        // The header always sits at position 0, so the list is never empty and the first channel
        // is at position 1.
        newItems.add(new HistoryListItem.HeaderItem()); // inséré en premier

        if (items != null && !items.isEmpty()) {
            // At most 10 channels are shown. With 15 history items the list holds 1 header plus 10
            // rows, 11 entries in total.
            int maxItems = Math.min(items.size(), 10);
            for (int i = 0; i < maxItems; i++) {
                ChannelHistoryItem item = items.get(i);
                newItems.add(new HistoryListItem.ChannelItem(item));
            }
        }

        submitList(newItems);
    }

    /**
     * Position du premier programme actuellement en direct, ou -1
     */
    public int getFirstLiveItemPosition() {
        List<HistoryListItem> currentList = getCurrentList();
        // The returned index counts the header, so a live first channel gives 1.
        if (currentList == null || currentList.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < currentList.size(); i++) {
            HistoryListItem listItem = currentList.get(i);
            if (listItem instanceof HistoryListItem.ChannelItem) {
                ChannelHistoryItem channelHistoryItem = ((HistoryListItem.ChannelItem) listItem).getChannelHistoryItem();
                if (channelHistoryItem != null) {
                    ProgramDisplayState state = ProgramDisplayState.fromUtc(
                            context,
                            channelHistoryItem.getProgramStartTime(),
                            channelHistoryItem.getProgramEndTime()
                    );
                    if (state != null && state.isLive()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Nombre d'items affichés dans la liste
     */
    @Override
    public int getItemCount() {
        return getCurrentList().size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerViewRef = recyclerView;
        startProgressUpdates();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopProgressUpdates();
        recyclerViewRef = null;
    }

    /**
     * Nettoie toutes les ressources de l'adapter pour prévenir les leaks
     */
    public void onDestroy() {
        // Arrêter l'executor de mise à jour EPG/progression
        stopProgressUpdates();

        // Supprimer les tooltips visibles
        dismissTooltip();

        // Arrêter l'executor IO
        if (ioExecutor != null && !ioExecutor.isShutdown()) {
            // shutdown lets an EPG fetch already queued finish, but refuses new tasks after that.
            ioExecutor.shutdown(); // Plus doux que shutdownNow()
        }
    }

    /**
     * Met en pause les mises à jour EPG/progression de l'adapter
     */
    public void pauseUpdates() {
        android.util.Log.d(TAG, "Pause temporaire des mises à jour de progression");

        if (progressUpdateExecutor != null && !progressUpdateExecutor.isShutdown()) {
            // The reference is kept while the executor is shut down. A later startProgressUpdates
            // replaces it with a new scheduler.
            progressUpdateExecutor.shutdown();
            // Ne pas mettre à null, juste arrêter temporairement
        }
    }


    /**
     * Arrête toutes les mises à jour en mode urgence (mémoire faible)
     */
    public void stopAllUpdates() {
        android.util.Log.d(TAG, "URGENCE: Arrêt de toutes les mises à jour pour libérer la mémoire");

        if (progressUpdateExecutor != null && !progressUpdateExecutor.isShutdown()) {
            progressUpdateExecutor.shutdownNow();
            progressUpdateExecutor = null;
            android.util.Log.d(TAG, "ProgressUpdateExecutor arrêté en urgence");
        }

        // Vider la liste pour libérer les références
        submitList(new ArrayList<>());

        // Vider le cache EPG
        if (epgCache != null) {
            epgCache.evictAll();
        }

        // Nullify toutes les références pour garantir le GC
        context = null;
        listener = null;
        epgLoadingListener = null;
        recyclerViewRef = null;
    }

    /**
     * Arrêter les mis àjour de progression proprement
     */
    public void stopProgressUpdates() {
        // Arrêter le scheduler de mise à jour de progression
        if (progressUpdateExecutor != null && !progressUpdateExecutor.isShutdown()) {
            // shutdownNow interrupts a running tick and drops any pending ones. The field is then
            // set to null so a later start creates a new executor.
            progressUpdateExecutor.shutdownNow();
            progressUpdateExecutor = null; // Nullify pour prévenir les leaks
            Log.d(TAG, "Executor de mise à jour EPG/Progression arrêté.");
        }
    }

    /**
     * Active le mode économie de mémoire
     */
    public void setLowMemoryMode(boolean enabled) {
        if (enabled) {
            android.util.Log.d(TAG, "Mode économie mémoire activé");
            pauseUpdates(); // Arrêt des mises à jour lourdes
        }
    }


    // ========== MÉTHODES UTILITAIRES PRIVÉES ==========

    /**
     * Affiche la boîte de dialogue de confirmation pour effacer tout l'historique
     */
    private void showClearAllConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.delete_history_dialog, null);
        builder.setView(dialogLayout);

        // Récupérer les boutons
        Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogLayout.findViewById(R.id.btnConfirm);

        // Créer la boîte de dialogue
        AlertDialog dialog = builder.create();

        // Gérer les clics
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {
            if (clearHistoryListener != null) {
                clearHistoryListener.onClearHistory();
            }
            dialog.dismiss();
        });

        // Focus par défaut sur le bouton Annuler
        dialog.setOnShowListener(dialogInterface -> {
            btnCancel.requestFocus();
        });

        // Afficher la boîte de dialogue
        dialog.show();
    }

    /**
     * Affiche un tooltip de suppression au-dessus de l'item
     */
    private void showDeleteTooltip(View anchorView, ChannelHistoryItem item) {
        // Fermer tout tooltip existant avant d'en créer un nouveau
        dismissTooltip();

        if (item == null || item.getChannel() == null) {
            Log.w(TAG, "Item ou channel null lors de l'affichage du tooltip");
            return;
        }
        // Inflater le layout du tooltip
        LayoutInflater inflater = LayoutInflater.from(context);
        View tooltipView = inflater.inflate(R.layout.channel_delete_tooltip, null);

        // Créer la fenêtre popup
        currentTooltip = new PopupWindow(tooltipView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        currentTooltip.setAnimationStyle(android.R.style.Animation_Dialog);

        // Configurer le listener de clic avec suppression in-place
        tooltipView.setOnClickListener(v -> {
            // Fermer le tooltip avant la suppression
            dismissTooltip();

            // Suppression sans reconstruction complète de la liste
            List<HistoryListItem> currentList = getCurrentList();
            int removeIndex = -1;

            // Rechercher l'index de l'item à supprimer
            for (int i = 0; i < currentList.size(); i++) {
                HistoryListItem listItem = currentList.get(i);
                if (listItem instanceof HistoryListItem.ChannelItem) {
                    ChannelHistoryItem channelItem = ((HistoryListItem.ChannelItem) listItem).getChannelHistoryItem();
                    // The row to remove is matched by channel id, not by object identity.
                    if (channelItem != null && channelItem.getChannel().getId() == item.getChannel().getId()) {
                        removeIndex = i;
                        break;
                    }
                }
            }

            if (removeIndex != -1) {
                // Créer une nouvelle liste sans l'élément
                List<HistoryListItem> newList = new ArrayList<>(currentList);
                newList.remove(removeIndex);

                // Soumettre la nouvelle liste (RecyclerView optimisera les animations)
                submitList(newList);

                // Notifier l'utilisateur puis retirer la chaîne de l'historique
                Toast.makeText(context, context.getString(R.string.toast_item_removed_from_history, item.getChannel().getDisplayName()), Toast.LENGTH_SHORT).show();
                // The row is removed from the displayed list before the channel is removed from
                // the history manager.
                ChannelHistoryManager.getInstance().removeChannelFromHistory(item.getChannel());
            } else {
                // Fallback: rechargement complet si l'item n'est pas trouvé
                Log.w(TAG, "Item non trouvé pour suppression in-place, fallback sur reload complet");
                ChannelHistoryManager.getInstance().removeChannelFromHistory(item.getChannel());

                // Rechargement avec gestion d'erreurs
                try {
                    List<ChannelHistoryItem> newItems = ChannelHistoryManager.getInstance().createHistoryItemsWithPrograms(context);
                    setHistoryItems(newItems);
                } catch (Exception e) {
                    Log.e(TAG, "Erreur lors de la recréation de l'historique", e);
                    // Vider la liste en cas d'erreur
                    setHistoryItems(new ArrayList<>());
                }
            }
        });

        // Fermer le tooltip si la perte de focus survient
        tooltipView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                dismissTooltip();
            }
        });

        // Positionner le tooltip au centre au-dessus de l'item
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        tooltipView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The tooltip is centred above the anchor. For example, an anchor at x=100 with width 200
        // and a tooltip width of 80 gives x = 100 + 100 - 40 = 160. y places it 20 px above the
        // anchor's top edge.
        int x = location[0] + anchorView.getWidth() / 2 - tooltipView.getMeasuredWidth() / 2;
        int y = location[1] - tooltipView.getMeasuredHeight() - 20; // 20px d'espacement

        currentTooltip.showAtLocation(anchorView, android.view.Gravity.NO_GRAVITY, x, y);

        // Focus sur le tooltip pour gérer les touches
        tooltipView.requestFocus();
    }

    /**
     * Utilitaire pour fermer proprement le tooltip actuel
     */
    private void dismissTooltip() {
        // The reference is cleared only when the tooltip was showing. A tooltip that is not
        // showing stays referenced until the next call replaces it.
        if (currentTooltip != null && currentTooltip.isShowing()) {
            currentTooltip.dismiss();
            currentTooltip = null;
        }
    }

    /**
     * Configure le suivi automatique des programmes en cours d'exécution
     */
    private void startProgressUpdates() {
        // Nettoyer toute ancienne instance avant d'en créer une nouvelle
        stopProgressUpdates();

        progressUpdateExecutor = Executors.newSingleThreadScheduledExecutor();

        // Exécuter toutes les 60 secondes
        progressUpdateExecutor.scheduleAtFixedRate(() -> {
            // Obtenir une référence locale pour éviter les NPE
            final RecyclerView scheduledView = recyclerViewRef;
            // This runs on the scheduler thread. The reference and context are read once here
            // because stopAllUpdates or detach can set them to null at any time.
            if (scheduledView == null || context == null) return;

            // Lire les positions visibles depuis le thread principal
            scheduledView.post(() -> {
                final RecyclerView recyclerView = recyclerViewRef;

                if (recyclerView == null) return;

                // This assumes the attached RecyclerView uses a LinearLayoutManager; any other
                // manager would throw ClassCastException.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Vérification des indices valides
                if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION ||
                        firstVisible > lastVisible) {
                    return;
                }

                // Préparer les listes d'items et de positions visibles
                final ArrayList<ChaineTVEntity> itemsToUpdate = new ArrayList<>();
                final ArrayList<Integer> itemPositions = new ArrayList<>();

                for (int i = firstVisible; i <= lastVisible; i++) {
                    // Vérifier que la position est valide dans la liste actuelle
                    if (i < 0 || i >= getCurrentList().size()) continue;

                    HistoryListItem currentItem = getCurrentList().get(i);
                    // Ignorer le header et s'assurer du type ChannelItem
                    if (!(currentItem instanceof HistoryListItem.ChannelItem)) continue;

                    ChannelHistoryItem channelHistoryItem = ((HistoryListItem.ChannelItem) currentItem).getChannelHistoryItem();

                    // Vérifier que l'élément et son channel ne sont pas null
                    if (channelHistoryItem == null || channelHistoryItem.getChannel() == null) continue;

                    ChaineTVEntity channel = channelHistoryItem.getChannel();
                    if (channel.getTvgId() != null) {
                        itemsToUpdate.add(channel);
                        itemPositions.add(i);
                    }
                }

                // Exécuter la mise à jour seulement si pas de requête en cours
                if (itemsToUpdate.isEmpty() || !epgFetchRunning.compareAndSet(false, true)) {
                    return;
                }

                // Database access runs on the single IO thread so the main thread never waits on
                // the query.
                ioExecutor.execute(() -> {
                    // Récupérer les programmes EPG de tous les channels visibles
                    Map<String, EPGEntity> fetchedPrograms;
                    try {
                        fetchedPrograms = fetchCurrentEpgForChannels(itemsToUpdate);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "MAJ EPG/Progression: échec de la récupération EPG", e);
                        fetchedPrograms = null;
                    }
                    final Map<String, EPGEntity> currentPrograms = fetchedPrograms;
                    final RecyclerView postView = recyclerViewRef;
                    if (currentPrograms == null || postView == null) {
                        epgFetchRunning.set(false);
                        return;
                    }

                    // Mettre à jour l'UI depuis le thread principal
                    postView.post(() -> {
                        try {
                            // Vérifier que l'adapter est toujours valide
                            if (recyclerViewRef == null || context == null || getCurrentList() == null) {
                                return; // epgFetchRunning sera remis à false dans le finally
                            }

                            List<HistoryListItem> currentList = getCurrentList();
                            if (currentList == null || currentList.isEmpty()) {
                                return;
                            }

                            // itemsToUpdate and itemPositions are filled together, so index i in
                            // one matches index i in the other. Both must keep the same order and
                            // the same length.
                            for (int i = 0; i < itemPositions.size(); i++) {
                                int pos = itemPositions.get(i);

                                // Vérifier que la position est toujours valide
                                if (pos < 0 || pos >= currentList.size() || i >= itemsToUpdate.size()) {
                                    continue;
                                }

                                HistoryListItem listItem = currentList.get(pos);
                                if (!(listItem instanceof HistoryListItem.ChannelItem)) {
                                    continue;
                                }

                                ChannelHistoryItem histItem = ((HistoryListItem.ChannelItem) listItem).getChannelHistoryItem();
                                ChaineTVEntity channel = itemsToUpdate.get(i);

                                // Vérifier que les objets ne sont pas null et que le TvgId existe
                                if (histItem == null || channel == null || channel.getTvgId() == null ||
                                        channel.getTvgId().isEmpty()) {
                                    continue;
                                }

                                EPGEntity currentProgram = currentPrograms.get(channel.getTvgId());

                                // Variables pour stocker les valeurs actuelles
                                long oldStart = histItem.getProgramStartTime();
                                long oldStop = histItem.getProgramEndTime();
                                String oldTitle = histItem.getProgramTitle();

                                // Nouvelles valeurs, par défaut vides
                                long newStart = 0;
                                long newStop = 0;
                                // This default title is also the value compared against when no
                                // program is found.
                                String newTitle = context.getString(R.string.text_information_non_disponible);

                                if (currentProgram != null) {
                                    try {
                                        // Start and stop are parsed as 14 digits followed by a
                                        // zone offset, in the same pattern used to build the query
                                        // time.
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        newStart = formatter.parse(currentProgram.getStart()).getTime();
                                        newStop = formatter.parse(currentProgram.getStop()).getTime();
                                        newTitle = currentProgram.getTitle();
                                    } catch (Exception e) {
                                        // Ignorer l'erreur et garder les valeurs déjà obtenues
                                    }
                                }

                                // Comparer les données actuelles et les nouvelles
                                boolean dataHasChanged =
                                        !Objects.equals(oldTitle, newTitle) ||
                                                oldStart != newStart ||
                                                oldStop != newStop;

                                // Unchanged program data leads to a partial rebind with
                                // PAYLOAD_PROGRESS_UPDATE, which goes to updateProgressBarOnly
                                // instead of rebinding the whole row.
                                if (!dataHasChanged) {
                                    // Mise à jour de progression seulement
                                    histItem.updateProgress(context);
                                    if (pos >= 0 && pos < getItemCount()) {
                                        notifyItemChanged(pos, PAYLOAD_PROGRESS_UPDATE);
                                    }
                                } else {
                                    // Mise à jour complète : données du programme ont changé
                                    if (currentProgram != null) {
                                        updateItemWithProgram(histItem, currentProgram);
                                        epgCache.put(channel.getTvgId(), currentProgram);
                                    } else {
                                        // Pas de programme actuel
                                        histItem.setProgramTitle(context.getString(R.string.text_information_non_disponible));
                                        histItem.setProgramDesc("");
                                        histItem.setProgramStartTime(0);
                                        histItem.setProgramEndTime(0);
                                        histItem.setProgress(0);
                                        // The entry is evicted so a channel without a program does
                                        // not keep serving a stale one from the cache.
                                        epgCache.remove(channel.getTvgId());
                                    }
                                    if (pos >= 0 && pos < getItemCount()) {
                                        notifyItemChanged(pos);
                                    }
                                }
                            }
                        } finally {
                            epgFetchRunning.set(false);
                        }
                    });
                });
            });

        }, 0, 60, TimeUnit.SECONDS);

        Log.d(TAG, "Executor de mise à jour EPG/Progression démarré.");
    }

    /**
     * Formate l'heure actuelle (ajustée à la timeline des programmes) au format EPG UTC
     */
    private String formatCurrentTimeForEPG() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        long now = ProgramTimeResolver.systemNow();
        long adjustedNow = UserTimeZoneManager.adjustToProgramTimeline(now, context);
        Date nowDate = new Date(adjustedNow);
        return sdf.format(nowDate);
    }

    /**
     * Récupère les programmes actuellement en cours d'exécution (avec cache)
     */
    private Map<String, EPGEntity> fetchCurrentEpgForChannels(List<ChaineTVEntity> channels) {
        HashMap<String, EPGEntity> result = new HashMap<>();
        ArrayList<String> tvgIdsToFetch = new ArrayList<>();
        long currentTimeMs = ProgramTimeResolver.systemNow();
        long adjustedNow = UserTimeZoneManager.adjustToProgramTimeline(currentTimeMs, context);

        // Identifier les tvgIds dont les données EPG ont expiré
        for (ChaineTVEntity channel : channels) {
            String tvgId = channel.getTvgId();
            if (tvgId == null) continue;

            EPGEntity cachedEntry = epgCache.get(tvgId);
            if (cachedEntry != null) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long startTime = formatter.parse(cachedEntry.getStart()).getTime();
                    long stopTime = formatter.parse(cachedEntry.getStop()).getTime();

                    // A cached program is reused only while start <= now < stop. At the exact stop
                    // instant it counts as expired and is fetched again.
                    if (startTime <= adjustedNow && stopTime > adjustedNow) {
                        result.put(tvgId, cachedEntry);
                    } else {
                        tvgIdsToFetch.add(tvgId);
                        epgCache.remove(tvgId);
                    }
                } catch (Exception e) {
                    tvgIdsToFetch.add(tvgId);
                    epgCache.remove(tvgId);
                }
            } else {
                tvgIdsToFetch.add(tvgId);
            }
        }

        // Récupérer depuis la base de données les données EPG manquantes ou expirées
        if (!tvgIdsToFetch.isEmpty()) {
            try {
                AppDatabase db = AppDatabase.getDatabase(context);

                // Format UTC pour les requêtes EPG
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The query time is the adjusted "now" from above, formatted in the EPG pattern,
                // so the cache check and the database query use the same instant.
                String epgFetchTime = sdf.format(new Date(adjustedNow)); // Utilisation de adjustedNow calculé plus haut
                long currentId = SessionManager.getInstance(context).getActivePlaylistId(); // Récupère le PlaylistId actif
                // An id of -1 means there is no active playlist. In that case nothing is fetched
                // and only cached hits are returned.
                if (currentId != -1) {
                    List<EPGEntity> currentPrograms;
                    currentPrograms = db.epgDao().getCurrentProgramsForChannelIdsFast(currentId, tvgIdsToFetch, epgFetchTime);

                    Map<String, EPGEntity> mapGlobal = currentPrograms.stream()
                            .filter(epg -> epg != null && epg.getChannel() != null)
                            .collect(Collectors.toMap(EPGEntity::getChannel, Function.identity(), (first, second) -> first));

                    for (String tvgId : tvgIdsToFetch) {
                        EPGEntity program = mapGlobal.get(tvgId);
                        if (program != null) {
                            result.put(tvgId, program);
                            // Channels with a program are cached. Channels without one are
                            // evicted, so the next tick queries them again.
                            epgCache.put(tvgId, program);
                        } else {
                            epgCache.remove(tvgId);
                        }
                    }
                } else {
                    Log.e("ChannelHistoryAdapter","MAJ EPG/Progression: PlaylistId invalide lors du fetch DB.");
                }
            } catch (Exception e) {
                // En cas d'erreur, aucune mise à jour n'est appliquée pour ce cycle
                Log.e(TAG, "Erreur lors de la récupération EPG", e);
                return null;
            }
        }

        return result;
    }


    /**
     * Met à jour un item d'historique avec les données d'un programme EPG
     */
    private void updateItemWithProgram(ChannelHistoryItem item, EPGEntity epgEntity) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date startDate = formatter.parse(epgEntity.getStart());
            Date endDate = formatter.parse(epgEntity.getStop());

            // Vérification des Date nulles après parsing
            if (startDate == null || endDate == null) {
                return; // Abandon si parsing échoué
            }
            long startTime = startDate.getTime();
            long endTime = endDate.getTime();

            // Mettre à jour l'item avec les nouvelles données du programme
            item.setProgramTitle(epgEntity.getTitle());
            item.setProgramDesc(epgEntity.getDesc());
            item.setProgramStartTime(startTime);
            item.setProgramEndTime(endTime);
            Log.d(TAG, "Programme mis à jour: " + epgEntity.getTitle() +
                    ", Début: " + new Date(startTime).toString() +
                    ", Fin: " + new Date(endTime).toString());
        } catch (Exception e) {
            // Ignorer l'erreur de mise à jour de l'item
        }
    }

    /**
     * Rafraîchit toutes les vues (ex. après un changement de fuseau horaire)
     */
    public void refreshTimeZone() {
        // This rebinds every row, which sets the time zone on each holder's formatter again.
        notifyDataSetChanged();
    }

    /**
     * ViewHolder pour les items d'historique de chaîne
     * Contient tous les éléments UI pour afficher une chaîne et son programme
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        // Références aux éléments UI
        ImageView channelLogo;
        TextView channelName;
        TextView programTitle;
        TextView programTime;
        ProgressBar programProgress;

        private final StringBuilder timeBuilder = new StringBuilder(16);
        private SimpleDateFormat timeFormat;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            // Récupérer toutes les références aux vues
            channelLogo = itemView.findViewById(R.id.channelLogo);
            channelName = itemView.findViewById(R.id.channelName);
            programTitle = itemView.findViewById(R.id.programTitle);
            programTime = itemView.findViewById(R.id.programTime);
            programProgress = itemView.findViewById(R.id.programProgress);

            // The time pattern is read once, when the holder is created. Holders that already
            // exist keep the old pattern.
            timeFormat = new SimpleDateFormat(TimeFormatHelper.getTimeFormat(itemView.getContext()), Locale.getDefault());
        }

        SimpleDateFormat getTimeFormat() {
            return timeFormat;
        }

        StringBuilder getTimeBuilder() {
            return timeBuilder;
        }

        /**
         * Mise à jour partielle : ne met à jour que la barre de progression
         * Évite de reconfigurer tout le ViewHolder pour éviter les flashs
         */
        public void updateProgressBarOnly(@NonNull ChannelHistoryItem item) {
            if (item == null) {
                return;
            }

            Context holderContext = itemView.getContext();
            if (holderContext == null) {
                programProgress.setVisibility(View.GONE);
                itemView.setSelected(false);
                return;
            }

            ProgramDisplayState state = ProgramDisplayState.fromUtc(
                    holderContext,
                    item.getProgramStartTime(),
                    item.getProgramEndTime()
            );

            // The bar is hidden and the row deselected unless the program is live and has a valid
            // window.
            if (state == null || !state.isLive() || !state.hasValidWindow()) {
                programProgress.setVisibility(View.GONE);
                itemView.setSelected(false);
                return;
            }

            // The percent is stored back into the item, the same way a full bind does.
            item.setProgress(state.getProgressPercent());

            programProgress.setProgress(state.getProgressPercent());
            programProgress.setVisibility(View.VISIBLE);
            itemView.setSelected(true);
        }

    }

    /**
     * ViewHolder pour l'item "Effacer tout l'historique"
     * Utilisé comme en-tête de la liste d'historique
     */
    public static class ClearAllViewHolder extends RecyclerView.ViewHolder {
        
        public ClearAllViewHolder(@NonNull View itemView) {
            super(itemView);
            // Configuration minimale - le layout contient déjà tout ce qu'il faut
        }
    }

}
