/*
 * Lists the seasons of a series from a map keyed by season number and drives the host screen's
 * episode list from the selected season. Each row shows the season number and episode count.
 * Selecting a row, or the first bind of position 0 while nothing is selected, builds a new
 * EpisodeAdapter in the activity's rvEpisodes view, with that season's episodes sorted by number,
 * the progress map and poster fallbacks. The context is cast to SerieDetailsActivity to find that
 * view, so it must be one. selectedSeasonNumber and episodeProgressMap are the shared state that
 * the update methods read to refresh the episode list without a new selection.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.managers.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.ViewHolder> {
    /**
     * Final, and updateData clears and refills it in place, so the map passed to the constructor
     * is changed too; its key order defines the row positions.
     */
    private final Map<Integer, List<EpisodeEntity>> seasonEpisodesMap;
    private final Context context;
    private EpisodeAdapter.OnEpisodeClickListener onEpisodeClickListener;
    /**
     * -1 means no season is selected; the first bind of position 0 then picks one.
     */
    private int selectedSeasonNumber = -1;
    private Map<Integer, Boolean> seasonExpansionState = new HashMap<>();
    /**
     * Set only through setRecyclerView; expandSeason and updateEpisodesForSeason load no episodes
     * while it is null.
     */
    private RecyclerView rvSeasonEpisodes;
    /**
     * Read once from SessionManager in the constructor and handed to each EpisodeAdapter created.
     */
    private long activeUserId = -1;
    private long activePlaylistId = -1;
    private String mainPosterUrl;
    private Map<String, EpisodeProgressEntity> episodeProgressMap;

    public SeasonAdapter(Context context, Map<Integer, List<EpisodeEntity>> seasonEpisodesMap, String mainPosterUrl, Map<String, EpisodeProgressEntity> episodeProgressMap) {
        this.context = context;
        this.seasonEpisodesMap = seasonEpisodesMap;
        this.mainPosterUrl = mainPosterUrl;
        // Stored by reference here, whereas updateProgressMap stores a copy.
        this.episodeProgressMap = (episodeProgressMap != null) ? episodeProgressMap : new HashMap<>();

        Log.d("FadeMove", "SeasonAdapter Constructor - ProgressMap size: " + this.episodeProgressMap.size());

        // Initialiser seasonExpansionState pour que toutes les saisons soient initialement non étendues
        this.seasonExpansionState = new HashMap<>();
        this.activeUserId = SessionManager.getInstance(context).getActiveUserId();
        this.activePlaylistId = SessionManager.getInstance(context).getActivePlaylistId();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSeasonTitle;
        TextView tvEpisodeCount;
        ImageView btnExpandSeason;
        RecyclerView rvEpisodes;

        public ViewHolder(View view) {
            super(view);
            tvSeasonTitle = view.findViewById(R.id.tvSeasonTitle);
            tvEpisodeCount = view.findViewById(R.id.tvEpisodeCount);
            btnExpandSeason = view.findViewById(R.id.btnExpandSeason);
            rvEpisodes = view.findViewById(R.id.rvEpisodes);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_season, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows follow the map's key iteration order, and getSeasonPosition walks the same order,
        // so the two agree while the map is unchanged.
        int seasonNum = (int) seasonEpisodesMap.keySet().toArray()[position];
        List<EpisodeEntity> episodes = seasonEpisodesMap.get(seasonNum);
        holder.tvSeasonTitle.setText(context.getString(R.string.text_saison_format, seasonNum));

        int episodeCount = episodes != null ? episodes.size() : 0;
        holder.tvEpisodeCount.setText(context.getString(R.string.text_episodes_format, episodeCount));

        // The expand button is never shown; selecting a row is the only way to open a season.
        holder.btnExpandSeason.setVisibility(View.GONE);

        // Indiquer si cette saison est celle actuellement sélectionnée
        boolean isSelected = (seasonNum == selectedSeasonNumber);
        holder.tvSeasonTitle.setSelected(isSelected);
        // The color is set both ways on every bind so recycled rows do not keep the highlight.
        holder.tvSeasonTitle.setTextColor(context.getResources().getColor(
                isSelected ? android.R.color.holo_blue_light : android.R.color.white));

        // Écouteur sur l'élément principal de la saison pour changer la sélection
        holder.itemView.setOnClickListener(v -> {
            // Désélectionner l'ancienne saison si elle est différente
            if (selectedSeasonNumber != -1 && selectedSeasonNumber != seasonNum) {
                // Marks the old season collapsed and rebinds its row so its title goes back to
                // white.
                seasonExpansionState.put(selectedSeasonNumber, false);
                notifyItemChanged(getSeasonPosition(selectedSeasonNumber));
            }

            // Mettre à jour la saison sélectionnée
            selectedSeasonNumber = seasonNum;
            // The holder is updated directly so the highlight shows at once; the rebind then
            // repaints it from selectedSeasonNumber.
            holder.tvSeasonTitle.setSelected(true);
            holder.tvSeasonTitle.setTextColor(context.getResources().getColor(android.R.color.holo_blue_light));
            notifyItemChanged(position);

            // Mettre à jour la liste d'épisodes
            if (episodes != null && !episodes.isEmpty()) {
                RecyclerView rvEpisodes = ((SerieDetailsActivity) context).findViewById(R.id.rvEpisodes);
                if (rvEpisodes != null) {
                    // The slide animation is set before the adapter is swapped and scheduled after
                    // it, so it plays on the new episode rows. Focus is posted so it runs after
                    // those rows are laid out.
                    rvEpisodes.setLayoutAnimation(
                            AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right));

                    updateEpisodesRecyclerView(episodes);

                    rvEpisodes.scheduleLayoutAnimation();
                    rvEpisodes.post(() -> focusFirstChild(rvEpisodes));
                }
            } else {
                // With no episodes this hides the episode list.
                updateEpisodesRecyclerView(episodes);
            }
        });

        // Si c'est la première saison et aucune n'est sélectionnée, sélectionner par défaut
        if (position == 0 && selectedSeasonNumber == -1) {
            selectedSeasonNumber = seasonNum;
            holder.tvSeasonTitle.setSelected(true);
            holder.tvSeasonTitle.setTextColor(context.getResources().getColor(android.R.color.holo_blue_light));
            seasonExpansionState.put(seasonNum, true);
            Log.d("FadeMove", "SeasonAdapter onBindViewHolder - Appel initial updateEpisodesRecyclerView pour saison " + seasonNum + " (position 0). ProgressMap size: " + this.episodeProgressMap.size());
            updateEpisodesRecyclerView(episodes);
        }
    }

    private void updateEpisodesForSeason(int seasonNum, List<EpisodeEntity> episodes) {
        // Refreshes the adapter already attached to rvSeasonEpisodes instead of building a new
        // one; nothing happens if that view holds no EpisodeAdapter.
        if (rvSeasonEpisodes != null && rvSeasonEpisodes.getAdapter() instanceof EpisodeAdapter) {
            EpisodeAdapter episodeAdapter = (EpisodeAdapter) rvSeasonEpisodes.getAdapter();
            // Passer mainPosterUrl et le mapping de progression à l'EpisodeAdapter
            episodes.sort(SeasonAdapter::compareEpisodeNumbers);
            episodeAdapter.setEpisodes(episodes, cleanUrl(mainPosterUrl));
            episodeAdapter.updateProgressMap(episodeProgressMap); // Assurer que la map est à jour
        }
    }

    private void updateEpisodesRecyclerView(List<EpisodeEntity> episodes) {
        // Finds the list by id in the activity rather than through rvSeasonEpisodes, and replaces
        // its adapter on every call.
        RecyclerView rvEpisodes = ((SerieDetailsActivity) context).findViewById(R.id.rvEpisodes);
        if (rvEpisodes == null) return;

        if (episodes != null && !episodes.isEmpty()) {
            // Sorting in place keeps the map's list in the order handed to the adapter, which
            // updateEpisodeProgress relies on when it uses a list index as the adapter position.
            episodes.sort(SeasonAdapter::compareEpisodeNumbers);
            Log.d("FadeMove", "updateEpisodesRecyclerView - Taille map avant création EpisodeAdapter: " + this.episodeProgressMap.size());
            // Copie de la map passée à l'adapter
            Map<String, EpisodeProgressEntity> progressMapToPassToAdapter = new HashMap<>(this.episodeProgressMap);
            Log.d("FadeMove", "updateEpisodesRecyclerView - Création EpisodeAdapter avec COPIE de ProgressMap (taille: " + progressMapToPassToAdapter.size() + ")");

            // Obtenir les URLs nettoyées pour les fallbacks
            String cleanedPosterUrl = cleanUrl(mainPosterUrl);
            String backdropFallback = null;
            String logoFallback = null;

            // Récupérer les URLs nettoyées depuis SerieDetailsActivity si possible
            if (context instanceof SerieDetailsActivity) {
                SerieEntity serie = ((SerieDetailsActivity) context).serie;
                if (serie != null) {
                    backdropFallback = cleanUrl(serie.getBackdropUrl());
                    logoFallback = cleanUrl(serie.getLogoUrl());
                    Log.d("FadeMove", "Fallbacks configurés - Backdrop: " + backdropFallback + ", Poster/Logo: " + logoFallback + ", Season: " + cleanedPosterUrl);
                }
            }

            // Passer les fallbacks et l'activeUserId/activePlaylistId à l'adapter
            EpisodeAdapter adapter = new EpisodeAdapter(onEpisodeClickListener, this.activeUserId, this.activePlaylistId, progressMapToPassToAdapter, backdropFallback, logoFallback);
            adapter.setEpisodes(episodes, cleanedPosterUrl); // Passer l'URL nettoyée ici

            // The horizontal layout manager is created only the first time and is kept across
            // adapter swaps.
            if (rvEpisodes.getLayoutManager() == null) {
                rvEpisodes.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }

            rvEpisodes.setAdapter(adapter);
            rvEpisodes.setVisibility(View.VISIBLE);

        } else {
            rvEpisodes.setVisibility(View.GONE);
        }
    }

    private static void focusFirstChild(RecyclerView rvEpisodes) {
        // getChildAt(0) is the first attached child view; if nothing is laid out yet, no focus is
        // requested.
        View firstEpisodeView = rvEpisodes.getChildAt(0);
        if (firstEpisodeView != null) {
            firstEpisodeView.requestFocus();
        }
    }

    // Méthodes conservées sans logique d'expansion visuelle
    public void collapseSeason(int seasonNumber) {
        // Only records the state and rebinds every row; binding a row does not read this state.
        seasonExpansionState.put(seasonNumber, false);
        notifyDataSetChanged(); // Notifier la mise à jour visuelle
    }

    /**
     * Needs setRecyclerView first; otherwise it records the state, logs an error and loads
     * nothing. Episodes load only for a season that has a row and a non-empty list.
     */
    public void expandSeason(int seasonNumber) {
        seasonExpansionState.put(seasonNumber, true);

        // Mettre à jour le RecyclerView
        if (rvSeasonEpisodes == null) {
            Log.e("SeasonAdapter", "RecyclerView est null dans expandSeason");
            return;
        }
        int position = getSeasonPosition(seasonNumber);
        if (position != -1) {
            notifyItemChanged(position);

            // Mettre à jour les épisodes de la saison étendue
            List<EpisodeEntity> episodes = seasonEpisodesMap.get(seasonNumber);
            if (episodes != null && !episodes.isEmpty()) {
                updateEpisodesRecyclerView(episodes);
            }
        }
    }

    @Override
    public int getItemCount() {
        return seasonEpisodesMap.size();
    }

    /**
     * Walks the key set in iteration order; for keys iterated as 1, 2, 5, season 5 gives 2 and
     * season 3 gives -1.
     */
    public int getSeasonPosition(int seasonNumber) {
        int position = 0;
        for (Integer season : seasonEpisodesMap.keySet()) {
            if (season == seasonNumber) {
                return position;
            }
            position++;
        }
        return -1;
    }

    public void setOnEpisodeClickListener(EpisodeAdapter.OnEpisodeClickListener listener) {
        this.onEpisodeClickListener = listener;
    }

    public void setRecyclerView(RecyclerView rv) {
        this.rvSeasonEpisodes = rv;
    }

    /**
     * Rebinds only the old and new rows so their title colors change; it does not load that
     * season's episodes.
     */
    public void setSelectedSeasonNumber(int seasonNumber) {
        if (seasonNumber != selectedSeasonNumber) {
            int oldPosition = getSeasonPosition(selectedSeasonNumber);
            this.selectedSeasonNumber = seasonNumber;
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            int newPosition = getSeasonPosition(seasonNumber);
            if (newPosition != -1) {
                notifyItemChanged(newPosition);
            }
        }
    }

    /**
     * Orders episodes by ascending episode number.
     */
    private static int compareEpisodeNumbers(EpisodeEntity e1, EpisodeEntity e2) {
        return Integer.compare(e1.getEpisodeNum(), e2.getEpisodeNum());
    }

    /**
     * Turns escaped slashes "\/" into "/" and strips one pair of surrounding double quotes.
     * Anything left empty or not starting with "http" becomes null, so callers treat it as no
     * image.
     */
    private String cleanUrl(String url) {
        if (url == null) return null;
        String cleaned = url.replace("\\/", "/");
        if (cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            cleaned = cleaned.substring(1, cleaned.length() - 1);
        }
        return cleaned.isEmpty() || !cleaned.startsWith("http") ? null : cleaned;
    }

    /**
     * A null season map leaves everything unchanged, including the poster URL and the progress
     * map. A non-null progress map is kept by reference.
     */
    public void updateData(Map<Integer, List<EpisodeEntity>> newSeasonEpisodesMap, String newMainPosterUrl, Map<String, EpisodeProgressEntity> newEpisodeProgressMap) {
        if (newSeasonEpisodesMap != null) {
            this.seasonEpisodesMap.clear();
            this.seasonEpisodesMap.putAll(newSeasonEpisodesMap);

            this.mainPosterUrl = newMainPosterUrl;
            this.episodeProgressMap = (newEpisodeProgressMap != null) ? newEpisodeProgressMap : new HashMap<>();

            notifyDataSetChanged();

            // Refreshes the existing episode adapter for the season that is still selected,
            // without the slide animation or refocus that a click gives.
            if (this.selectedSeasonNumber != -1 && seasonEpisodesMap.containsKey(this.selectedSeasonNumber)){
                List<EpisodeEntity> episodes = seasonEpisodesMap.get(this.selectedSeasonNumber);
                if (episodes != null && !episodes.isEmpty()) {
                    updateEpisodesForSeason(this.selectedSeasonNumber, episodes);
                }
            }
        }
    }

    /**
     * Searches every season for the episode whose id, as a string, equals the given one; only the
     * first match counts. The row is refreshed only when that episode is in the selected season,
     * whose episodes are the ones shown.
     */
    public void updateEpisodeProgress(String episodeIdToUpdate, long newPositionToUpdate) {
        Integer foundSeasonNumber = null;
        int foundEpisodeIndex = -1;

        for (Map.Entry<Integer, List<EpisodeEntity>> seasonEntry : seasonEpisodesMap.entrySet()) {
            List<EpisodeEntity> episodesInSeason = seasonEntry.getValue();
            for (int i = 0; i < episodesInSeason.size(); i++) {
                EpisodeEntity episode = episodesInSeason.get(i);
                // String.valueOf lets the comparison work whatever type getId returns.
                if (String.valueOf(episode.getId()).equals(episodeIdToUpdate)) {
                    foundSeasonNumber = seasonEntry.getKey();
                    foundEpisodeIndex = i;
                    break;
                }
            }
            if (foundSeasonNumber != null) {
                break;
            }
        }

        if (foundSeasonNumber != null && foundSeasonNumber == selectedSeasonNumber) {
            RecyclerView seasonRecyclerViewInActivity = ((SerieDetailsActivity) context).findViewById(R.id.rvEpisodes);

            if (seasonRecyclerViewInActivity != null && seasonRecyclerViewInActivity.getAdapter() instanceof EpisodeAdapter) {
                EpisodeAdapter episodeAdapterInActivity = (EpisodeAdapter) seasonRecyclerViewInActivity.getAdapter();
                // The payload reaches the adapter's onBindViewHolder overload that takes payloads,
                // instead of forcing a plain full rebind.
                if (foundEpisodeIndex != -1) {
                    // On notifie juste que l'adapter doit peut-être mettre à jour la barre (le payload aide à affiner)
                    episodeAdapterInActivity.notifyItemChanged(foundEpisodeIndex, "PROGRESS_ONLY");
                }
            } else {
                Log.w("SeasonAdapter", "RecyclerView des épisodes ou son adapter non trouvé/valide pour notifier la progression.");
            }
        }
    }

    // Met à jour toute la map de progression
    public void updateProgressMap(Map<String, EpisodeProgressEntity> newProgressMap) {
        // Stores a copy, so later changes the caller makes to its map are not seen here.
        this.episodeProgressMap = (newProgressMap != null) ? new HashMap<>(newProgressMap) : new HashMap<>();
        Log.d("FadeMove", "SeasonAdapter updateProgressMap - Nouvelle map reçue (taille: " + this.episodeProgressMap.size() + "). SelectedSeason: " + this.selectedSeasonNumber);
        // The existing EpisodeAdapter gets the new map directly, so progress updates without
        // recreating the adapter.
        if (this.selectedSeasonNumber != -1) {
            RecyclerView episodesRecyclerView = ((SerieDetailsActivity) context).findViewById(R.id.rvEpisodes);
            if (episodesRecyclerView != null && episodesRecyclerView.getAdapter() instanceof EpisodeAdapter) {
                Log.d("FadeMove", "SeasonAdapter updateProgressMap - Mise à jour de la map dans EpisodeAdapter existant.");
                // On ne recrée pas l'adapter, on met à jour sa map interne
                ((EpisodeAdapter) episodesRecyclerView.getAdapter()).updateProgressMap(this.episodeProgressMap);
            }
        }
    }
}
