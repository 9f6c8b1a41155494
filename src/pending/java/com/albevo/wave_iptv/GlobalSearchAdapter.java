/*
 * Shows mixed search results (films, series, channels, EPG programs and SearchResult wrappers
 * around them) in a RecyclerView, choosing a program, channel or general row layout per item.
 * Films and series that lack metadata are fetched through IdAPI, saved through the DAOs and
 * redrawn with a "metadata_update" payload, while loadingItems, loadedItems, itemsCache,
 * apiCallQueue and the activeApiCalls counter pace these fetches. Binding near the end of the list
 * asks OnLoadMoreListener for the next page, which the caller returns through addItems; setItems
 * and setQuery replace the results and reset all loading state. Clicks turn the item into an
 * entity and open a details screen or the TV player.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.albevo.wave_iptv.api.IdAPI;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.managers.SessionManager;
import com.albevo.wave_iptv.utils.DateUtils;
import com.albevo.wave_iptv.utils.TimeFormatHelper;
import com.albevo.wave_iptv.utils.UserTimeZoneManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one mutable items list for its whole life: addItems, setItems, setQuery, clearItems and
 * setItemsWithoutNotify change its contents in place and never swap the reference. Row identity
 * comes from the string keys built by getItemId, and MediaDiffCallback copies the same key scheme.
 * A new item type therefore needs a branch in both places, or DiffUtil and the loading sets will
 * disagree about which rows are the same.
 */
public class GlobalSearchAdapter extends RecyclerView.Adapter<GlobalSearchAdapter.ViewHolder> {

    private static final String TAG = "GlobalSearchAdapter";
    /**
     * Sent as pageSize with every onLoadMore request. currentPage is pre-incremented before each
     * request, so after setQuery resets it to 0, the first page asked for by scrolling is page 1.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Paging trigger in onBindViewHolder: binding any position at or past items.size() minus this
     * value asks for the next page. With 40 items, binding position 30 fires (30 >= 40 - 10),
     * while position 29 does not.
     */
    private static final int PREFETCH_DISTANCE = 10;
    /**
     * Width of the window scanned by checkAndLoadAheadItems, from the given position up to but not
     * including position + 5, clipped to the list size. At position 18 of a 20-item list, only
     * positions 18 and 19 are examined.
     */
    private static final int PRELOAD_AHEAD_COUNT = 5; // Nombre d'éléments à précharger à l'avance
    /**
     * Delay in milliseconds that scheduleNextApiCall waits before it releases a call slot and
     * tries the next queued id. Successive queued fetches are therefore spaced at least this far
     * apart.
     */
    private static final int API_CALL_DELAY = 300; // Délai en millisecondes entre les appels API
    /**
     * processNextApiCall does nothing while activeApiCalls has reached this value, so queued ids
     * are dispatched one at a time. Direct loads started from binding, focus or
     * triggerFilmLoadIfNecessary also increment activeApiCalls. They hold the queue until their
     * own scheduleNextApiCall runs.
     */
    private static final int MAX_CONCURRENT_API_CALLS = 1; // Nombre maximum d'appels API simultanés

    /**
     * Keys (getItemId format) of items whose fetch is queued or running. Bind and focus paths
     * check this set before starting another request for the same item. Success, failure and
     * abandon paths remove the key again.
     */
    private Set<String> loadingItems = new HashSet<>();
    /**
     * Keys whose fetch completed. updateFilmInItems, loadSerieData and the channel handlers add to
     * it. The focus path, checkAndLoadAheadItems, addItems and triggerFilmLoadIfNecessary skip
     * these keys until setItems, setQuery, clearItems or setItemsWithoutNotify clears the set.
     */
    private Set<String> loadedItems = new HashSet<>();
    /**
     * Positions in this list are the adapter positions used by getItemCount, binding and
     * getItemPosition. Entries may be bare entities or SearchResult wrappers.
     */
    private List<Object> items;
    /**
     * Set to true just before onLoadMore is called. It stays true until addItems, setItems or
     * setLoading(false) resets it. While true, no further page is requested and
     * checkAndLoadAheadItems queues nothing.
     */
    private boolean isLoading = false;
    /**
     * Comes from the caller through addItems, setItems or setHasMore. setQuery resets it to true.
     * When false, page requests and look-ahead queuing both stop.
     */
    private boolean hasMoreData = true;
    private int currentPage = 0;
    /**
     * Passed back unchanged to onLoadMore so the listener can fetch the next page for the same
     * search. It is replaced only by setQuery.
     */
    private String currentQuery = "";

    /**
     * Created lazily by getIdAPI on the first film or series fetch and then reused. It stays null
     * while the preferences lack a server URL, username or password, and the next fetch tries to
     * create it again.
     */
    private IdAPI api;
    private PopupWindow currentTooltip;

    // Callback pour les événements
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Obtained once in the constructor and used for every DAO call. onDetachedFromRecyclerView
     * calls AppDatabase.closeDatabase().
     */
    private AppDatabase database;
    /**
     * The "IdPrefs" file supplies serverUrl, username and password to getIdAPI, and serverUrl to
     * getServerBaseUrl when no API object exists yet.
     */
    private SharedPreferences preferences;

    private static final String PREF_FAVORITES_KEY = "favorite_items";

    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_SKELETON = 1;
    public static final int VIEW_TYPE_CLEAR_FAVORITES = 2;
    public static final int VIEW_TYPE_CLEAR_HISTORY = 3;

    /**
     * getItemViewType returns this for an EPGEntity or for a SearchResult whose type is exactly
     * "program". onCreateViewHolder then inflates the program layout, and onBindViewHolder takes
     * its early-return program path.
     */
    public static final int VIEW_TYPE_PROGRAM = 4;

    public static final int VIEW_TYPE_CHANNEL = 5;

    // Variables pour le cache et la pagination
    private final Map<String, Object> itemsCache = new HashMap<>();
    /**
     * FIFO of item keys waiting to be fetched through processNextApiCall. queueApiCall refuses a
     * key that is already queued or already present in itemsCache (declared just above). A film
     * fetched by loadFilmData enters that cache on success, so it is not queued again until
     * setItems, setQuery, clearItems or a detach clears the cache.
     */
    private final Queue<String> apiCallQueue = new LinkedList<>();
    /**
     * True from the moment processNextApiCall polls a key until the delayed task of
     * scheduleNextApiCall, or one of the skip and failure paths, clears it. queueApiCall only
     * starts draining when this is false.
     */
    private boolean isProcessingApiCall = false;
    /**
     * Count of fetches holding a slot. Every path that starts a fetch increments it, and the
     * delayed task in scheduleNextApiCall decrements it without going below zero. setItems,
     * setQuery and detaching reset it to 0.
     */
    private int activeApiCalls = 0;
    /**
     * Bound to the main looper, so the delayed drain tasks and the re-posted processNextApiCall
     * calls always run on the UI thread, even when a background callback posts them.
     * onDetachedFromRecyclerView removes everything still pending on it.
     */
    private final Handler apiCallHandler = new Handler(Looper.getMainLooper());
    
    // Variable pour suivre la dernière position chargée
    private int lastLoadedPosition = -1;
    
    // Set des éléments favoris
    private Set<String> favoriteItemIds = new HashSet<>();

    /**
     * Every observer created in this adapter, including those of ChannelSelectionAdapter, is
     * passed to disposables.d right after it is subscribed. onDetachedFromRecyclerView calls
     * disposables.e().
     */
    private db.a_2 disposables = new db.a_2();

    /**
     * Only setActivePlaylistId writes this field, and only hasEPGData reads it. Every other
     * playlist lookup in this adapter asks SessionManager for the active playlist at the time of
     * the call.
     */
    private long activePlaylistId = -1;

    /**
     * When this flag or showClearHistoryButton is true, getItem treats position 0 as the button
     * slot and shifts every other position down by one. getItemCount and the bind methods index
     * items directly.
     */
    private boolean showClearFavoritesButton = false;
    private boolean showClearHistoryButton = false;

    // Interface pour les événements de clic
    public interface OnItemClickListener {

        void onItemClick(View view, Object item);
    }

    // Interface pour le callback de focus
    public interface OnItemFocusListener {

        /**
         * Called from each focus-change listener that binding installs, with the row view, the
         * item captured at bind time and the new focus state.
         */
        void onItemFocus(View view, Object item, boolean hasFocus);
    }

    private OnItemFocusListener onItemFocusListener;

    /**
     * Takes the context that later starts the detail and player activities, shows toasts and
     * resolves strings. It must therefore be able to start activities, which holds for an Activity
     * context.
     */
    public GlobalSearchAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.loadingItems = new HashSet<>();
        this.loadedItems = new HashSet<>();
        this.database = AppDatabase.getDatabase(context);
        this.preferences = context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);

        Log.d(TAG, "GlobalSearchAdapter initialisé avec la base de données");
        // Stable ids make RecyclerView call getItemId(int) for each row. RecyclerView throws if
        // this setting changes after observers are registered, so it must stay in the constructor,
        // before the adapter is attached.
        setHasStableIds(true);
    }

    /**
     * Hashes the string key from getItemId(Object), so a film with id 42 gets
     * "film_42".hashCode(). The same entity keeps the same id across page loads and diffs.
     */
    @Override
    public long getItemId(int position) {
        Object item = (position >= 0 && position < items.size()) ? items.get(position) : null;
        if (item != null) {
            // Générer un ID unique basé sur le contenu
            return getItemId(item).hashCode();
        }
        // An out-of-range position gets NO_ID.
        return RecyclerView.NO_ID;
    }

    // Méthode d'aide pour obtenir l'ID d'un élément
    public String getItemId(Object item) {
        // Builds the key shared by the loading sets, itemsCache, apiCallQueue and getItemPosition.
        // A SearchResult uses its own type and id, so a SearchResult of type "film" with id "42"
        // gives "film_42", the same key as FilmEntity 42, and both are treated as one item. A null
        // item reaches the last line and throws NullPointerException.
        if (item instanceof FilmEntity) {
            return "film_" + ((FilmEntity) item).getId();
        } else if (item instanceof SerieEntity) {
            return "serie_" + ((SerieEntity) item).getId();
        } else if (item instanceof ChaineTVEntity) {
            return "channel_" + ((ChaineTVEntity) item).getId();
        } else if (item instanceof EPGEntity) {
            return "program_" + ((EPGEntity) item).getId();
        } else if (item instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) item;
            return searchResult.getType() + "_" + searchResult.getId();
        }
        return "unknown_" + item.hashCode();
    }

    /**
     * Only the program and channel view types get their own layouts. Every other type, including
     * VIEW_TYPE_NORMAL and the skeleton and clear-button constants, uses search_result_item. The
     * view type is also passed to ViewHolder, which changes how the channel layout maps
     * description.
     */
    @Override
    public GlobalSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PROGRAM) {
            View programView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_program, parent, false);
            return new ViewHolder(programView, viewType);
        } else if (viewType == VIEW_TYPE_CHANNEL) {
            View channelView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_channel, parent, false);
            return new ViewHolder(channelView, viewType);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
            return new ViewHolder(itemView, viewType);
        }
    }

    /**
     * Attaching a row also runs the look-ahead check from its position, which covers rows that are
     * scrolled into view without a fresh bind. getAdapterPosition can be NO_POSITION while an
     * update is pending, and the look-ahead is skipped then.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            checkAndLoadAheadItems(position);
        }
    }

    /**
     * Clearing the Glide request on the recycled thumbnail stops an image that is still loading
     * for the old row from appearing in the reused holder.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Annuler les chargements d'images en cours si nécessaire
        if (holder.thumbnail != null) {
            Glide.with(context).clear(holder.thumbnail);
        }
    }

    /**
     * Binding order: reset the holder, install focus and click listeners, then either fill a
     * program row and return, or fill the row by entity type, start a film fetch if fields are
     * missing, check paging, queue look-ahead fetches and resolve the favorite icon. The focus and
     * click lambdas capture item and position as they are at bind time.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Vérification de sécurité
        if (position >= items.size()) {
            Log.e(TAG, "Position " + position + " hors des limites pour " + items.size() + " éléments");
            return;
        }

        // Everything below, including the listeners, works with this captured item. A later change
        // to the list reaches the row only through a new bind or a payload bind.
        Object item = items.get(position);
        String itemId = getItemId(item);

        // Réinitialiser le ViewHolder pour éviter les problèmes de recyclage
        resetViewHolderState(holder);

        // The reset above clears texts and hides the optional containers, so fields left alone by
        // a binder do not keep values from the item this holder showed before. Program rows depend
        // on this, because updateProgramViewHolder touches only some fields.
        holder.itemView.setFocusable(true);
        if (holder.focusOverlay != null) {
            holder.focusOverlay.setVisibility(View.GONE);
        }

        // Configurer le listener de focus
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Notifier le callback de focus si défini
            if (onItemFocusListener != null) {
                // For program rows this first listener is the one that stays. For every other type
                // it is replaced by the second setOnFocusChangeListener further down, so a change
                // meant for all rows must be made in both.
                onItemFocusListener.onItemFocus(v, item, hasFocus);
            }

            // Activer le marquee uniquement quand l'item est focusé
            if (holder.title != null) {
                holder.title.setSelected(hasFocus);
            }
            if (holder.tvChannelName != null) {
                holder.tvChannelName.setSelected(hasFocus);
            }
            if (holder.tvCurrentProgramTitle != null) {
                holder.tvCurrentProgramTitle.setSelected(hasFocus);
            }

            // Title was selected just above, and turning the selection off and selecting it again
            // in a posted task restarts its marquee from the beginning on each new focus, rather
            // than resuming a half-scrolled title.
            if (hasFocus) {
                // Réinitialiser le marquee du titre
                if (holder.title != null) {
                    holder.title.setSelected(false);
                }
                // Relancer le marquee du titre au prochain passage de la boucle UI
                if (holder.title != null) {
                    holder.title.post(() -> holder.title.setSelected(true));
                }
                // Effet de grossissement au focus
                if (holder.thumbnail != null) {
                    // Focus scales the thumbnail to 105 percent over 150 ms, and losing focus
                    // animates it back to 100 percent, so the two branches must keep matching
                    // durations.
                    holder.thumbnail.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
                }
            } else {
                // Réinitialiser l'effet de grossissement au défocus
                if (holder.thumbnail != null) {
                    holder.thumbnail.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                }
            }
            // Désactiver le marquee pour les autres champs
            if (holder.description != null) {
                holder.description.setSelected(false);
            }
            if (holder.type != null) {
                holder.type.setSelected(false);
            }
            if (holder.group != null) {
                holder.group.setSelected(false);
            }
            if (holder.tvSearchResultDate != null) {
                holder.tvSearchResultDate.setSelected(false);
            }
            if (holder.tvSearchResultDuration != null) {
                holder.tvSearchResultDuration.setSelected(false);
            }
            if (holder.tvSearchResultActors != null) {
                holder.tvSearchResultActors.setSelected(false);
            }
            if (holder.tvSearchResultFirstGenre != null) {
                holder.tvSearchResultFirstGenre.setSelected(false);
            }
            // Overlay de focus
            if (holder.focusOverlay != null) {
                holder.focusOverlay.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
            if (hasFocus) {
                // position is the bind-time value captured by the lambda. If rows were inserted
                // above since this bind, look-ahead starts from the stale index until the row is
                // bound again.
                checkAndLoadAheadItems(position);
            }
        });

        // Configurer le listener de clic
        holder.itemView.setOnClickListener(v -> handleItemClick(item));

        // Gestion spécifique pour les programmes (EPGEntity)
        if (getItemViewType(position) == VIEW_TYPE_PROGRAM) {
            // A program row may be a bare EPGEntity or a SearchResult of type "program" whose data
            // is an EPGEntity. If neither yields a program, for instance a "program" SearchResult
            // with null data, the row keeps its reset, empty state.
            EPGEntity program = null;
            if (item instanceof EPGEntity) {
                program = (EPGEntity) item;
            } else if (item instanceof SearchResult) {
                SearchResult result = (SearchResult) item;
                if ("program".equals(result.getType())) {
                    Object data = result.getData();
                    if (data instanceof EPGEntity) {
                        program = (EPGEntity) data;
                    }
                }
            }
            if (program != null) {
                updateProgramViewHolder(holder, program);
            }
            // Because of this return, binding a program row never triggers the next page request,
            // the look-ahead queue or the favorite lookup. Paging relies on other row types being
            // bound near the end of the list.
            return; // On ne déclenche pas le chargement de données de détails ici
        }

        // Repeated after the program branch so that non-program rows, whose listener is replaced
        // below, also start focusable with the overlay hidden.
        holder.itemView.setFocusable(true);
        if (holder.focusOverlay != null) {
            holder.focusOverlay.setVisibility(View.GONE);
        }
        
        // Réappliquer les listeners pour les éléments non-programmes
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // This listener replaces the first one for every non-program row. It drives overlay,
            // marquee and thumbnail scale directly from the focus state, without the marquee
            // restart the first listener uses.
            if (onItemFocusListener != null) {
                onItemFocusListener.onItemFocus(v, item, hasFocus);
            }
            if (hasFocus) {
                holder.focusOverlay.setVisibility(View.VISIBLE);
                if (holder.title != null) {
                    holder.title.setSelected(true);
                }
                if (holder.group != null) {
                    holder.group.setSelected(true);
                }
                if (holder.thumbnail != null) {
                    holder.thumbnail.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
                }
                // Only a bare FilmEntity is checked on focus; a SearchResult wrapping a film is
                // not. The load bypasses apiCallQueue but still takes a call slot through
                // activeApiCalls++, and loadFilmData ends every path with scheduleNextApiCall,
                // which releases that slot after API_CALL_DELAY.
                if (item instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) item;
                    String filmItemId = getItemId(film);
                    if (isFilmDataIncomplete(film) && !loadingItems.contains(filmItemId) && !loadedItems.contains(filmItemId)) {
                        Log.d(TAG, "Focus sur film incomplet (" + film.getNom() + "), déclenchement chargement data.");
                        activeApiCalls++;
                        loadFilmData(film, filmItemId);
                    }
                }
                if (onItemFocusListener != null) {
                    onItemFocusListener.onItemFocus(v, item, true);
                }
            } else {
                holder.focusOverlay.setVisibility(View.GONE);
                if (holder.title != null) {
                    holder.title.setSelected(false);
                }
                if (holder.group != null) {
                    holder.group.setSelected(false);
                }
                if (holder.thumbnail != null) {
                    holder.thumbnail.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                }
                if (onItemFocusListener != null) {
                    onItemFocusListener.onItemFocus(v, item, false);
                }
            }
        });
        
        // Replaces the earlier click listener with one that also logs the current adapter
        // position. Either way, the click goes to handleItemClick with the bind-time item.
        holder.itemView.setOnClickListener(v -> {
            Log.d(TAG, "OnClickListener attaché et appelé pour position " + holder.getAdapterPosition());
            handleItemClick(item);
        });
        
        // Gestion spécifique pour les SearchResult
        if (item instanceof SearchResult) {
            // Dispatches on the wrapped data so a SearchResult renders like the entity it carries.
            // Data of an unknown type, or null, falls back to updateSearchResultViewHolder, which
            // builds the row from the SearchResult's own title, subtitle, description, image and
            // info.
            SearchResult searchResult = (SearchResult) item;
            Object data = searchResult.getData();
            
            if (data instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) data;
                updateFilmViewHolder(holder, film);
                
                // Déclencher le chargement si incomplet
                if (isFilmDataIncomplete(film) && !loadingItems.contains(itemId)) {
                    // Marking the key before calling loadFilmData stops the next bind of this row
                    // from starting a second request while the first one runs. The key is that of
                    // the SearchResult, which equals the FilmEntity key when the SearchResult type
                    // is "film".
                    loadingItems.add(itemId);
                    activeApiCalls++;
                    loadFilmData(film, itemId);
                }
            } else if (data instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) data;
                updateSerieViewHolder(holder, serie);
            } else if (data instanceof ChaineTVEntity) {
                ChaineTVEntity chaineTVData = (ChaineTVEntity) data;
                updateChaineTVViewHolder(holder, chaineTVData);
            } else if (data instanceof EPGEntity) {
                EPGEntity programData = (EPGEntity) data; // Fallback au cas où data est EPG
                updateProgramViewHolder(holder, programData);
            } else {
                updateSearchResultViewHolder(holder, searchResult);
            }
        } else {
            // Gestion des entités directes
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                updateFilmViewHolder(holder, film);
                
                if (isFilmDataIncomplete(film) && !loadingItems.contains(itemId)) {
                    loadingItems.add(itemId);
                    activeApiCalls++;
                    loadFilmData(film, itemId);
                }
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                updateSerieViewHolder(holder, serie);
            } else if (item instanceof ChaineTVEntity) {
                ChaineTVEntity chaineTV = (ChaineTVEntity) item;
                updateChaineTVViewHolder(holder, chaineTV);
            } else if (item instanceof EPGEntity) {
                EPGEntity programItem = (EPGEntity) item;
                updateProgramViewHolder(holder, programItem);
            }
        }
        
        // Charger plus d'éléments si nécessaire
        if (!isLoading && hasMoreData && position >= items.size() - PREFETCH_DISTANCE) {
            // isLoading is set before the listener is called, so other rows bound in the same
            // layout pass cannot request the same page twice. Worked case: 20 items, currentPage
            // 0, binding position 10 (10 >= 20 - 10) calls onLoadMore(1, 20, currentQuery).
            isLoading = true;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore(++currentPage, PAGE_SIZE, currentQuery);
            }
        }

        // Précharger les éléments suivants
        checkAndLoadAheadItems(position);

        // Favoris
        Object item_f = items.get(position);
        // Re-reads the item at this position and resolves the star asynchronously for films and
        // series, whether bare or wrapped. Channels, programs and SearchResults with other data
        // get the icon hidden instead.
        if (item_f instanceof FilmEntity) {
            holder.updateFavoriteStatusAsync(((FilmEntity) item_f).getId(), "film");
        } else if (item_f instanceof SerieEntity) {
            holder.updateFavoriteStatusAsync(((SerieEntity) item_f).getId(), "serie");
        } else if (item_f instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) item_f;
            if (searchResult.getData() instanceof FilmEntity) {
                holder.updateFavoriteStatusAsync(((FilmEntity) searchResult.getData()).getId(), "film");
            } else if (searchResult.getData() instanceof SerieEntity) {
                holder.updateFavoriteStatusAsync(((SerieEntity) searchResult.getData()).getId(), "serie");
            } else {
                holder.setFavoriteIconVisible(false);
            }
        } else {
            holder.setFavoriteIconVisible(false);

        }
    }

    /**
     * Partial bind path. A FavoriteChangePayload only switches the star, and "metadata_update"
     * redraws the text metadata of a bare film or series, leaving listeners, thumbnail and group
     * untouched. An empty payload list falls back to the full bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // Si aucun payload n'est fourni, effectuer un bind complet
            onBindViewHolder(holder, position);
        } else {
            // Traiter les payloads spécifiques
            for (Object payload : payloads) {
                // Sent by updateFilmFavoriteStatus and updateSerieFavoriteStatus. Several payloads
                // can be merged into one bind, so they are applied in order and the last favorite
                // value wins.
                if (payload instanceof FavoriteChangePayload) {
                    FavoriteChangePayload favoritePayload = (FavoriteChangePayload) payload;
                    holder.setFavoriteIcon(favoritePayload.isFavorite);
                    Log.d(TAG, "Payload: Favorite status updated for position " + position + " to " + favoritePayload.isFavorite);
                } else if ("metadata_update".equals(payload)) {
                    // Mettre à jour uniquement les métadonnées (description, genre, etc.)
                    Object item = items.get(position);
                    // updateFilmInItems stores the bare FilmEntity at this position before it
                    // sends "metadata_update", so a row that started as a SearchResult is a
                    // FilmEntity by the time this check runs.
                    if (item instanceof FilmEntity) {
                        FilmEntity film = (FilmEntity) item;
                        // Mise à jour de la description
                        if (film.getDescription() != null && !film.getDescription().isEmpty()) {
                            holder.description.setText(film.getDescription());
                            holder.description.setVisibility(View.VISIBLE);
                        } else {
                            holder.description.setVisibility(View.GONE);
                        }

                        // Mise à jour du genre
                        String genresStr = film.getGenres();
                        if (genresStr != null && !genresStr.isEmpty()) {
                            // Only the first comma-separated genre is shown, trimmed: "Action,
                            // Drame" shows "Action". A list starting with a comma, such as
                            // ",Drame", has an empty first part and hides the genre block.
                            String[] genresArray = genresStr.split(",");
                            if (genresArray.length > 0 && !genresArray[0].trim().isEmpty()) {
                                holder.tvSearchResultFirstGenre.setText(genresArray[0].trim());
                                holder.firstGenreContainer.setVisibility(View.VISIBLE);
                                holder.ivGenreIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.firstGenreContainer.setVisibility(View.GONE);
                                holder.ivGenreIcon.setVisibility(View.GONE);
                            }
                        } else {
                            holder.firstGenreContainer.setVisibility(View.GONE);
                            holder.ivGenreIcon.setVisibility(View.GONE);
                        }

                        // Mise à jour de la durée
                        String duration = formatFilmMetadata(film);
                        // formatFilmMetadata turns minutes into hours and minutes: "95" becomes
                        // "1h35min". A missing duration yields an empty string, which hides the
                        // duration text and its clock icon.
                        if (duration != null && !duration.isEmpty()) {
                            holder.tvSearchResultDuration.setText(duration);
                            holder.tvSearchResultDuration.setVisibility(View.VISIBLE);
                            holder.ivTimeIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvSearchResultDuration.setVisibility(View.GONE);
                            holder.ivTimeIcon.setVisibility(View.GONE);
                        }

                        // Mise à jour de la date de sortie
                        String releaseDate = formatReleaseDate(film.getDateSortie());
                        // formatReleaseDate returns null for a missing date, returns the raw text
                        // when the date does not start with yyyy-MM-dd, and otherwise returns a
                        // medium date in the default locale.
                        if (releaseDate != null && !releaseDate.isEmpty()) {
                            holder.tvSearchResultDate.setText(releaseDate);
                            holder.tvSearchResultDate.setVisibility(View.VISIBLE);
                            holder.ivCalendarIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvSearchResultDate.setVisibility(View.GONE);
                            holder.ivCalendarIcon.setVisibility(View.GONE);
                        }

                        // Gestion de la visibilité globale du séparateur
                        if (holder.tvSearchResultDate.getVisibility() == View.VISIBLE || holder.tvSearchResultDuration.getVisibility() == View.VISIBLE) {
                            // The separator container is visible when at least one of its two
                            // children was just made visible, and hidden only when both are gone.
                            holder.dateDurationContainer.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateDurationContainer.setVisibility(View.GONE);
                        }

                        // Mise à jour de l'acteur
                        if (film.getActeurs() != null && !film.getActeurs().isEmpty()) {
                            holder.tvSearchResultActors.setText(film.getActeurs());
                            holder.actorsContainer.setVisibility(View.VISIBLE);
                            holder.ivPeopleIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.actorsContainer.setVisibility(View.GONE);
                            holder.ivPeopleIcon.setVisibility(View.GONE);
                        }
                    } else if (item instanceof SerieEntity) {
                        // Same redraw as for films, with two differences: the duration comes from
                        // formatSerieMetadata, which is the episode length, and there is no fetch
                        // state to consult.
                        SerieEntity serie = (SerieEntity) item;
                        // Mise à jour de la description
                        if (serie.getDescription() != null && !serie.getDescription().isEmpty()) {
                            holder.description.setText(serie.getDescription());
                            holder.description.setVisibility(View.VISIBLE);
                        } else {
                            holder.description.setVisibility(View.GONE);
                        }

                        // Mise à jour du genre
                        String genresStr = serie.getGenres();
                        if (genresStr != null && !genresStr.isEmpty()) {
                            String[] genresArray = genresStr.split(",");
                            if (genresArray.length > 0 && !genresArray[0].trim().isEmpty()) {
                                holder.tvSearchResultFirstGenre.setText(genresArray[0].trim());
                                holder.firstGenreContainer.setVisibility(View.VISIBLE);
                                holder.ivGenreIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.firstGenreContainer.setVisibility(View.GONE);
                                holder.ivGenreIcon.setVisibility(View.GONE);
                            }
                        } else {
                            holder.firstGenreContainer.setVisibility(View.GONE);
                            holder.ivGenreIcon.setVisibility(View.GONE);
                        }

                        // Mise à jour de la durée
                        String duration = formatSerieMetadata(serie);
                        if (duration != null && !duration.isEmpty()) {
                            holder.tvSearchResultDuration.setText(duration);
                            holder.tvSearchResultDuration.setVisibility(View.VISIBLE);
                            holder.ivTimeIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvSearchResultDuration.setVisibility(View.GONE);
                            holder.ivTimeIcon.setVisibility(View.GONE);
                        }

                        // Mise à jour de la date de sortie
                        String releaseDate = formatReleaseDate(serie.getDateSortie());
                        if (releaseDate != null && !releaseDate.isEmpty()) {
                            holder.tvSearchResultDate.setText(releaseDate);
                            holder.tvSearchResultDate.setVisibility(View.VISIBLE);
                            holder.ivCalendarIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvSearchResultDate.setVisibility(View.GONE);
                            holder.ivCalendarIcon.setVisibility(View.GONE);
                        }

                        // Gestion de la visibilité globale du séparateur
                        if (holder.tvSearchResultDate.getVisibility() == View.VISIBLE || holder.tvSearchResultDuration.getVisibility() == View.VISIBLE) {
                            holder.dateDurationContainer.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateDurationContainer.setVisibility(View.GONE);
                        }

                        // Mise à jour de l'acteur
                        if (serie.getActeurs() != null && !serie.getActeurs().isEmpty()) {
                            holder.tvSearchResultActors.setText(serie.getActeurs());
                            holder.actorsContainer.setVisibility(View.VISIBLE);
                            holder.ivPeopleIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.actorsContainer.setVisibility(View.GONE);
                            holder.ivPeopleIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }


    // Payload de mise à jour du statut favori
    public static class FavoriteChangePayload {

        /**
         * Carried as a notifyItemChanged payload so that only the star of the row is redrawn. The
         * full bind, with its database lookups and image reload, does not run again.
         */
        public boolean isFavorite;

        public FavoriteChangePayload(boolean isFavorite) {
            this.isFavorite = isFavorite;
        }
    }

    /**
     * Counts only the stored results. The clear-favorites and clear-history buttons that getItem
     * accounts for add no extra row here.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder class serves all three layouts. findViewById returns null for any id missing from
     * the inflated layout, so each field exists only in some row types, which is why the binders
     * check fields for null before using them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView dotSeparator;
        TextView tvProgramTimes;
        ImageView thumbnail;
        TextView title;
        TextView description;
        TextView group;
        TextView type;
        ImageView favoriteIcon;
        ViewGroup oldGenreContainer;
        LinearLayout dateDurationContainer;
        TextView tvSearchResultDate;
        ImageView ivCalendarIcon;
        TextView tvSearchResultDuration;
        ImageView ivTimeIcon;
        LinearLayout actorsContainer;
        TextView tvSearchResultActors;
        ImageView ivPeopleIcon;
        LinearLayout firstGenreContainer;
        TextView tvSearchResultFirstGenre;
        ImageView ivGenreIcon;
        HorizontalScrollView oldGenreScrollView;
        View focusOverlay;

        TextView tvSearchResultTime;

        LinearLayout mainInfoContainer;
        LinearLayout bottomInfoContainer;

        ImageView ivChannelLogo;
        TextView tvChannelName;
        TextView tvCurrentProgramTitle;
        TextView tvNextProgramTitle;
        TextView tvCurrentProgramSummary;
        TextView tvLiveIndicator;
        ProgressBar pbCurrentProgramProgress;
        LinearLayout channelTextInfoContainer;

        TextView tvSearchResultChannelName;

        /**
         * viewType changes the field mapping: channel rows point description at the
         * current-program summary, and only program rows look up tvSearchResultChannelName.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivSearchResultThumbnail);
            title = itemView.findViewById(R.id.tvSearchResultTitle);
            description = itemView.findViewById(R.id.tvSearchResultDescription);
            focusOverlay = itemView.findViewById(R.id.focusOverlay);
            group = itemView.findViewById(R.id.tvSearchResultGroup);
            type = itemView.findViewById(R.id.tvSearchResultType);
            favoriteIcon = itemView.findViewById(R.id.ivFavoriteIcon);
            oldGenreContainer = itemView.findViewById(R.id.oldGenreContainer);
            oldGenreScrollView = itemView.findViewById(R.id.oldGenreScrollView);
            // Initialisation des nouveaux champs
            dateDurationContainer = itemView.findViewById(R.id.dateDurationContainer);
            tvSearchResultDate = itemView.findViewById(R.id.tvSearchResultDate);
            ivCalendarIcon = itemView.findViewById(R.id.ivCalendarIcon);
            tvSearchResultDuration = itemView.findViewById(R.id.tvSearchResultDuration);
            ivTimeIcon = itemView.findViewById(R.id.ivTimeIcon);
            actorsContainer = itemView.findViewById(R.id.actorsContainer);
            tvSearchResultActors = itemView.findViewById(R.id.tvSearchResultActors);
            ivPeopleIcon = itemView.findViewById(R.id.ivPeopleIcon);
            firstGenreContainer = itemView.findViewById(R.id.firstGenreContainer);
            tvSearchResultFirstGenre = itemView.findViewById(R.id.tvSearchResultFirstGenre);
            ivGenreIcon = itemView.findViewById(R.id.ivGenreIcon);
            tvSearchResultTime = itemView.findViewById(R.id.tvSearchResultTime);

            mainInfoContainer = itemView.findViewById(R.id.mainInfoContainer);
            bottomInfoContainer = itemView.findViewById(R.id.bottomInfoContainer);

            ivChannelLogo = itemView.findViewById(R.id.ivChannelLogo);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
            tvCurrentProgramTitle = itemView.findViewById(R.id.tvCurrentProgramTitle);
            tvNextProgramTitle = itemView.findViewById(R.id.tvNextProgramTitle);
            tvCurrentProgramSummary = itemView.findViewById(R.id.tvCurrentProgramSummary);
            tvLiveIndicator = itemView.findViewById(R.id.tvLiveIndicator);
            pbCurrentProgramProgress = itemView.findViewById(R.id.pbCurrentProgramProgress);
            channelTextInfoContainer = itemView.findViewById(R.id.channelTextInfoContainer);
            // Pour les chaînes, la description affiche le résumé du programme en cours
            if (viewType == VIEW_TYPE_CHANNEL && tvCurrentProgramSummary != null) {
                // From here on, every write to description in a channel row lands in the
                // current-program summary view. That includes resetViewHolderState, updateUI and
                // the EPG handler in updateChaineTVViewHolder.
                this.description = tvCurrentProgramSummary;
            }


            // For other row types this field stays null, and resetViewHolderState and the program
            // binder check it before writing.
            if (viewType == VIEW_TYPE_PROGRAM) {
                tvSearchResultChannelName = itemView.findViewById(R.id.tvSearchResultChannelName);
            }

        }

        /**
         * Always makes the icon visible, showing either the filled or the empty star. Use
         * setFavoriteIconVisible(false) to hide it.
         */
        public void setFavoriteIcon(boolean isFavorite) {
            if (favoriteIcon != null) {
                favoriteIcon.setImageResource(isFavorite ? R.drawable.ic_star_filled_yellow : R.drawable.ic_star_empty);
                favoriteIcon.setVisibility(View.VISIBLE);
            }
        }

        public void setFavoriteIconVisible(boolean visible) {
            if (favoriteIcon != null) {
                favoriteIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Met à jour l'icône de favori de manière asynchrone
         */
        public void updateFavoriteStatusAsync(int itemId, String itemType) {
            // FavoritesManager answers through a callback. The callback only skips the update when
            // the holder has no adapter position, for instance after its row was removed. Any type
            // other than "film" or "serie" hides the icon at once.
            if ("film".equals(itemType)) {
                FavoritesManager.getInstance(itemView.getContext()).isFilmFavoriteAsync(itemId, isFavorite -> {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        setFavoriteIcon(isFavorite);
                    }
                });
            } else if ("serie".equals(itemType)) {
                FavoritesManager.getInstance(itemView.getContext()).isSerieFavoriteAsync(itemId, isFavorite -> {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        setFavoriteIcon(isFavorite);
                    }
                });
            } else {
                setFavoriteIconVisible(false);
            }
        }
    }

    /**
     * Méthode pour réinitialiser entièrement un ViewHolder
     */
    private void resetViewHolderState(ViewHolder holder) {
        // Brings a recycled holder back to a blank state: texts emptied, optional containers and
        // icons hidden, old genre chips removed, the focus overlay hidden and any pending
        // thumbnail load cleared. Binders then show only what their item has.
        if (holder.title != null) {
            holder.title.setText("");
        }
        if (holder.description != null) {
            holder.description.setText("");
        }
        if (holder.type != null) {
            holder.type.setText("");
        }
        if (holder.group != null) {
            holder.group.setText("");
            // Clearing the tag matters to updateFilmViewHolder: its group callback compares the
            // tag with the film it was started for. A callback from this holder's previous film
            // sees a mismatch and leaves the view alone.
            holder.group.setTag(null);
        }

        // Réinitialiser les nouveaux champs
        if (holder.tvSearchResultDate != null) {
            holder.tvSearchResultDate.setText("");
        }
        if (holder.tvSearchResultDuration != null) {
            holder.tvSearchResultDuration.setText("");
        }
        if (holder.tvSearchResultActors != null) {
            holder.tvSearchResultActors.setText("");
        }
        if (holder.tvSearchResultFirstGenre != null) {
            holder.tvSearchResultFirstGenre.setText("");
        }
        if (holder.tvSearchResultChannelName != null) {
            holder.tvSearchResultChannelName.setText("");
        }

        if (holder.tvSearchResultTime != null) {
            holder.tvSearchResultTime.setText("");
        }

        if (holder.dotSeparator != null) {
            holder.dotSeparator.setVisibility(View.VISIBLE);
        }
        // Cacher tous les conteneurs et icônes initialement
        if (holder.dateDurationContainer != null) {
            holder.dateDurationContainer.setVisibility(View.GONE);
        }

        // Réinitialiser les conteneurs et icônes
        if (holder.ivCalendarIcon != null) {
            holder.ivCalendarIcon.setVisibility(View.GONE);
        }
        if (holder.ivTimeIcon != null) {
            holder.ivTimeIcon.setVisibility(View.GONE);
        }
        if (holder.actorsContainer != null) {
            holder.actorsContainer.setVisibility(View.GONE);
        }
        if (holder.ivPeopleIcon != null) {
            holder.ivPeopleIcon.setVisibility(View.GONE);
        }
        if (holder.firstGenreContainer != null) {
            holder.firstGenreContainer.setVisibility(View.GONE);
        }
        if (holder.ivGenreIcon != null) {
            holder.ivGenreIcon.setVisibility(View.GONE);
        }
        if (holder.group != null) {
            holder.group.setVisibility(View.GONE);
        }

        // Réinitialiser l'icône de favoris
        if (holder.favoriteIcon != null) {
            holder.favoriteIcon.setVisibility(View.GONE);
        }

        // Réinitialiser spécifiquement les conteneurs de genres
        if (holder.oldGenreContainer != null) {
            holder.oldGenreContainer.removeAllViews();
            holder.oldGenreContainer.setVisibility(View.GONE);
        }
        if (holder.oldGenreScrollView != null) {
            holder.oldGenreScrollView.setVisibility(View.GONE);
        }

        // Cacher l'overlay de focus
        if (holder.focusOverlay != null) {
            holder.focusOverlay.setVisibility(View.GONE);
        }

        // Annuler les chargements d'image en cours
        if (holder.thumbnail != null && holder.thumbnail.getDrawable() != null) {
            // Only clears when the thumbnail currently holds a drawable. An ImageView that is
            // still empty is left as it is.
            Glide.with(holder.thumbnail.getContext()).clear(holder.thumbnail);
        }
    }

    // Méthode pour vérifier si un élément a besoin de mise à jour via API
    private boolean shouldLoadItemData(Object item) {
        // Decides what the look-ahead and addItems paths queue. Only films and series, bare or
        // wrapped, with a required field missing qualify; channels, programs and anything else
        // return false.
        if (item instanceof FilmEntity) {
            return isFilmDataIncomplete((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            return isSerieDataIncomplete((SerieEntity) item);
        } else if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;
            Object data = result.getData();
            if (data instanceof FilmEntity) {
                return isFilmDataIncomplete((FilmEntity) data);
            } else if (data instanceof SerieEntity) {
                return isSerieDataIncomplete((SerieEntity) data);
            }
        }
        return false;
    }

    /**
     * DateUtils performs the conversion. Callers here treat a result of zero or less as an
     * unusable time and skip that program.
     */
    private long parseEpgDateToMillisUTC(String epgDate) {
        return DateUtils.convertEPGTimeToMillis(epgDate);
    }


    // Méthode pour charger un film
    private void loadFilmData(FilmEntity film, String itemId) {
        // Callers must already have taken a call slot with activeApiCalls++. Every exit of this
        // method, including the early abandon, ends in scheduleNextApiCall, and that is what gives
        // the slot back after API_CALL_DELAY.
        Log.d(TAG, "Chargement prioritaire des métadonnées pour le film " + film.getId());

        // Vérifier si l'API est initialisée, sinon la créer
        if (api == null) {
            // The API object is created on first use from the saved preferences. If they are
            // incomplete, the fetch is abandoned, the key is freed and the queue moves on, and the
            // next fetch tries to create the API again.
            api = getIdAPI(context);

            if (api == null) {
                Log.e(TAG, "Abandon du chargement - API non initialisée");
                loadingItems.remove(itemId);
                scheduleNextApiCall();
                return;
            }
        }

        Log.d(TAG, "Appel API getVodInfo pour le film " + film.getNom());
        // runAsync without an executor runs on the common ForkJoinPool, so the network call, the
        // JSON handling and the filmDao().update write all stay off the UI thread. Only the list
        // update is posted back to the main looper.
        CompletableFuture.runAsync(() -> {
            try {
                api.getVodInfo(film.getId())
                        .thenAccept(jsonObject -> {
                            try {
                                // updateFilmWithApiData changes the same FilmEntity object that
                                // the list or the SearchResult holds, so the row's data is already
                                // new before the main-thread refresh below redraws it.
                                Log.d(TAG, "Réponse API reçue pour le film " + film.getNom());
                                // Mettre à jour l'entité avec les nouvelles données
                                updateFilmWithApiData(film, jsonObject);

                                // Sauvegarder dans la base de données (encore en background)
                                database.filmDao().update(film);

                                // Mettre à jour l'UI
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // Runs on the main thread, after the cache update that
                                    // updateFilmWithApiData posted earlier, because both are
                                    // posted from this thread in that order. updateFilmInItems
                                    // marks the key loaded and schedules the next queued call.
                                    updateFilmInItems(itemId, film);
                                });
                            } catch (Exception e) {
                                Log.e(TAG, "Erreur de traitement des données pour le film " + film.getNom(), e);
                                loadingItems.remove(itemId);
                                scheduleNextApiCall();
                            }
                        })
                        .exceptionally(throwable -> {
                            // Reached when the getVodInfo future fails; the thenAccept body
                            // catches its own exceptions. The key is freed and the slot released
                            // so the queue can continue. loadedItems is not updated, so this film
                            // can be tried again later.
                            Log.e(TAG, "Échec de l'appel API pour le film " + film.getNom() + " (" + itemId + ")", throwable);
                            loadingItems.remove(itemId);
                            scheduleNextApiCall();
                            return null;
                        });
            } catch (Exception e) {
                // Catches an exception thrown synchronously by getVodInfo itself, before any
                // future exists, and frees the key and the slot the same way.
                Log.e(TAG, "Erreur lors de l'appel API", e);
                loadingItems.remove(itemId);
                scheduleNextApiCall();
            }
        });
    }

    // Méthode pour charger une série
    private void loadSerieData(SerieEntity serie, String itemId) {
        // Same contract as loadFilmData, with no runAsync wrapper: it runs on whatever thread
        // calls it, and dispatchApiCall calls it from the common pool. On success it writes the
        // series through serieDao, caches it, marks the key loaded and posts a full
        // notifyItemChanged, not a payload, together with the next scheduleNextApiCall.
        if (api == null) {
            api = getIdAPI(context);
        }

        if (api != null) {
            api.getSeriesInfo(serie.getId())
                    .thenAccept(jsonObject -> {
                        try {
                            // Mettre à jour l'entité avec les nouvelles données
                            updateSerieWithApiData(serie, jsonObject);

                            // Sauvegarder dans la base de données
                            database.serieDao().update(serie);

                            // Mettre à jour le cache
                            itemsCache.put(itemId, serie);

                            // Marquer comme chargé et notifier l'UI, puis planifier le prochain appel API
                            loadedItems.add(itemId);
                            loadingItems.remove(itemId);
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // getItemPosition searches again on the main thread, because the
                                // list may have changed while the request was running.
                                notifyItemChanged(getItemPosition(itemId));
                                scheduleNextApiCall();
                            });
                        } catch (Exception e) {
                            loadingItems.remove(itemId);
                            scheduleNextApiCall();
                        }
                    })
                    .exceptionally(throwable -> {
                        loadingItems.remove(itemId);
                        scheduleNextApiCall();
                        return null;
                    });
        } else {
            loadingItems.remove(itemId);
            scheduleNextApiCall();
        }
    }

    // Méthode pour vérifier si les données d'un film sont incomplètes
    private boolean isFilmDataIncomplete(FilmEntity film) {
        // A film counts as incomplete when any of description, rating, genres, duration or release
        // date is null or empty. Actors and director are not checked. A film with everything
        // except a duration still triggers a fetch.
        return film.getDescription() == null || film.getDescription().isEmpty()
                || film.getNote() == null || film.getNote().isEmpty()
                || film.getGenres() == null || film.getGenres().isEmpty()
                || film.getDuree() == null || film.getDuree().isEmpty()
                || film.getDateSortie() == null || film.getDateSortie().isEmpty();
    }

    // Méthode pour vérifier si les données d'une série sont incomplètes
    private boolean isSerieDataIncomplete(SerieEntity serie) {
        // Like the film check but without duration, because a series' episode length is an int
        // field that the metadata fetch does not fill.
        return serie.getDescription() == null || serie.getDescription().isEmpty()
                || serie.getNote() == null || serie.getNote().isEmpty()
                || serie.getGenres() == null || serie.getGenres().isEmpty()
                || serie.getDateSortie() == null || serie.getDateSortie().isEmpty();
    }

    // Charge le programme EPG en cours d'une chaîne TV
    private void loadChannelData(ChaineTVEntity chaine, String itemId) {
        // Both the current time (in EPG format) and the playlist id are read once, when the method
        // is called, and are used by the query lambda below.
        String currentTime = DateUtils.getCurrentDateTimeInEPGFormat();
        long currentPlaylistId = SessionManager.getInstance(context).getActivePlaylistId();

        // Without an active playlist the key is freed and the method returns early, without
        // querying and without calling scheduleNextApiCall.
        if (currentPlaylistId == -1) {
            loadingItems.remove(itemId);
            return;
        }

        // The lambda handed to nb.b_2 runs the current-program query for this channel's tvg id.
        // The result handler below gets either the program found or the EPGEntity marked empty.
        bb.j single = new nb.b_2(() -> {
            EPGEntity currentProgram = database.epgDao().getCurrentProgram(currentPlaylistId, chaine.getTvgId(), currentTime);
            if (currentProgram == null) {
                // Marqueur « aucun programme » : le flux ne peut pas émettre null
                currentProgram = new EPGEntity();
                currentProgram.setEmpty(true);
            }
            return currentProgram;
        }, 1).e(ub.f_2.a);
        cb.e_2 mainThread = cb.b_2.a();
        // The success lambda writes "currently playing" plus the title, or the "no current
        // program" text, through updateUI. The error lambda writes the EPG error text. Both mark
        // the key loaded so the channel is not queried again.
        jb.d_2 observer = new jb.d_2(
                result -> {
                    EPGEntity program = (EPGEntity) result;
                    if (!program.isEmpty()) {
                        updateUI(itemId, chaine, context.getString(R.string.text_en_cours) + " " + program.getTitle());
                    } else {
                        updateUI(itemId, chaine, context.getString(R.string.text_aucun_programme_en_cours));
                    }
                    loadingItems.remove(itemId);
                    loadedItems.add(itemId);
                },
                throwable -> {
                    updateUI(itemId, chaine, context.getString(R.string.text_erreur_epg));
                    loadingItems.remove(itemId);
                    loadedItems.add(itemId);
                });
        // Subscription pattern used for every query in this adapter: a NullPointerException is
        // rethrown as is, and any other Throwable is rethrown as whatever
        // androidx.media3.common.util.b_2.g returns.
        try {
            single.c(new nb.g_2(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
        }
        // Registered so that the disposables.e() call in onDetachedFromRecyclerView also covers
        // this subscription.
        disposables.d(observer);
    }

    /**
     * Exécuter l'appel API suivant dans la file d'attente
     */
    private void processNextApiCall() {
        // Starts at most one queued fetch per call. It returns at once while another dispatch is
        // in progress, while the queue is empty, or while a slot is taken. Worked case: queue
        // [film_1, film_2] with no active call dispatches film_1; film_2 waits until the
        // scheduleNextApiCall that film_1 ends with fires, releases the slot and calls this method
        // again.
        if (isProcessingApiCall || apiCallQueue.isEmpty() || activeApiCalls >= MAX_CONCURRENT_API_CALLS) {
            return;
        }

        isProcessingApiCall = true;

        // poll removes the key whether or not it can be served. A key skipped below is dropped
        // from the queue, not retried.
        String itemId = apiCallQueue.poll();
        if (itemId == null || itemId.isEmpty()) {
            isProcessingApiCall = false;
            apiCallHandler.post(() -> processNextApiCall());
            return;
        }

        // The key may belong to an item that is no longer listed, for instance after setItems
        // replaced the results. Such keys are skipped, and the next one is tried in a freshly
        // posted message instead of by direct recursion.
        int position = getItemPosition(itemId);
        if (position == RecyclerView.NO_POSITION) {
            isProcessingApiCall = false;
            apiCallHandler.post(() -> processNextApiCall());
            return;
        }
        // Takes the item now at that position, which may be a SearchResult wrapper.
        // dispatchApiCall decides what to do with it.
        Object item = items.get(position);
        activeApiCalls++;

        // dispatchApiCall runs on the common pool. It catches its own exceptions and releases the
        // slot itself, so this exceptionally block only handles what still escapes it.
        CompletableFuture.runAsync(() -> dispatchApiCall(item, itemId)).exceptionally(ex -> {
            activeApiCalls--;
            isProcessingApiCall = false;
            apiCallHandler.post(() -> processNextApiCall());
            return null;
        });
    }

    /**
     * Planifie l'appel API suivant après un délai
     */
    private void scheduleNextApiCall() {
        // Safe to call from background callbacks, because the task is posted to the main-looper
        // handler. After API_CALL_DELAY it gives back one slot, clears isProcessingApiCall and
        // tries the next queued key.
        apiCallHandler.postDelayed(() -> {
            // setItems/setQuery zero the count while a load may still be in flight.
            if (activeApiCalls > 0) activeApiCalls--;
            isProcessingApiCall = false;
            processNextApiCall();
        }, API_CALL_DELAY);
    }

    // Méthode utilitaire pour mettre à jour l'UI
    private void updateUI(String itemId, ChaineTVEntity entity, String status) {
        // Looks up the row's current holder through the attached RecyclerView and writes the
        // status into description, which for channel rows is the program summary view. It then
        // caches the entity, marks the key loaded and requests a full rebind. Any exception, for
        // instance while recyclerView is still null, is ignored.
        try {
            int position = getItemPosition(itemId);
            ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

            if (holder != null) {
                holder.description.setText(status);
            }

            itemsCache.put(itemId, entity);
            loadedItems.add(itemId);
            loadingItems.remove(itemId);
            // The full rebind runs updateChaineTVViewHolder again for channel rows, and that
            // rewrites the summary from the EPG query.
            notifyItemChanged(position);
        } catch (Exception e) {
        }
    }

    // Méthode pour obtenir IdAPI depuis le contexte
    private IdAPI getIdAPI(android.content.Context context) {
        // Reads the credentials fresh from "IdPrefs" on each call. The password is never logged,
        // only a masked placeholder.
        String serverUrl = preferences.getString("serverUrl", "");
        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");

        Log.d(TAG, "Tentative de création de l'API Id avec:");
        Log.d(TAG, "Server URL: " + (serverUrl.isEmpty() ? "NON CONFIGURÉ" : serverUrl));
        Log.d(TAG, "Username: " + (username.isEmpty() ? "NON CONFIGURÉ" : username));
        Log.d(TAG, "Password: " + (password.isEmpty() ? "NON CONFIGURÉ" : "*******"));

        // An empty server URL, username or password, which is also what a missing key gives
        // through the "" default, returns null. Callers treat null as "abandon this fetch".
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            Log.w(TAG, "Paramètres API manquants dans les préférences");
            return null;
        }

        try {
            IdAPI api = new IdAPI(serverUrl, username, password);
            Log.d(TAG, "API Id initialisée avec succès");
            return api;
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'initialisation de l'API", e);
            return null;
        }
    }

    // Méthode utilitaire pour obtenir l'URL du serveur
    private String getServerBaseUrl() {
        // Prefers the URL of the existing API object and otherwise falls back to the saved
        // serverUrl preference. The result may be empty when neither is set.
        if (api != null) {
            return api.getServerUrl();
        } else {
            // Récupérer directement depuis les préférences
            return preferences.getString("serverUrl", "");
        }
    }

    // Méthode pour charger une image avec l'URL du serveur Id
    private void loadImage(ImageView imageView, String imageUrl) {
        // Any URL that does not start with "http" is treated as relative and appended to the base
        // URL exactly as given, with no separator added. A path like "img/a.jpg" therefore relies
        // on the base ending with a slash. When the base is empty, the relative path is passed to
        // Glide as is.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Construire l'URL complète si nécessaire
            if (!imageUrl.startsWith("http")) {
                String baseUrl = getServerBaseUrl();
                if (!baseUrl.isEmpty() && !imageUrl.isEmpty()) {
                    imageUrl = baseUrl + imageUrl;
                }
            }

            // Options Glide
            j5.g_2 options = new j5.g_2()
                    .m(R.drawable.placeholder)
                    .f(R.drawable.placeholder)
                    .d(u4.l_2.b)
                    .priority(Priority.HIGH)
                    .q(b5.p_2.b, new b5.w_2(), true)
                    .e();

            // Charger l'image
            Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .N(d5.c_2.b(150))
                    .into(imageView);
        } else {
            // A null or empty URL shows the placeholder straight away, without starting a Glide
            // request.
            imageView.setImageResource(R.drawable.placeholder);
        }
    }

    /**
     * Needs both an active user and an active playlist from SessionManager; otherwise it shows a
     * session error toast and stops. It then resolves the item to an entity and branches by type.
     * A film or series opens its details screen asynchronously, a channel starts the player at
     * once, and a program goes through handleProgramClick.
     */
    public void handleItemClick(Object item) {
        long currentUserId = SessionManager.getInstance(context).getActiveUserId();
        long currentPlaylistId = SessionManager.getInstance(context).getActivePlaylistId();

        // Both ids are also sent as extras by every branch below, so this check keeps -1 from
        // reaching the started activities.
        if (currentUserId == -1 || currentPlaylistId == -1) {
            Log.e(TAG, "handleItemClick : User ID ou Playlist ID invalide");
            Toast.makeText(context, context.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
            return;
        }

        // Si l'item est un SearchResult, nous devons extraire l'objet réel
        Object actualItem = item;
        if (item instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) item;
            Log.d(TAG, "Clic sur SearchResult: type=" + searchResult.getType()
                    + ", id=" + searchResult.getId()
                    + ", titre=" + searchResult.getTitle());

            // Essayer d'abord de récupérer l'objet depuis les données
            actualItem = searchResult.getData();
            // Fallback when a SearchResult carries no entity. The type is lowercased and the id is
            // parsed and looked up through the DAOs, inside this click. A parse or query failure
            // leaves actualItem null, and the final else then shows the "cannot open" toast.
            if (actualItem == null && searchResult.getType() != null) {
                // Fallback: conversion manuelle selon le type
                switch (searchResult.getType().toLowerCase()) {
                    case "channel":
                        try {
                            int id = Integer.parseInt(searchResult.getId());
                            ChaineTVEntity channel = database.chaineTVDao().getChannelById(id);
                            if (channel != null) {
                                actualItem = channel;
                            }
                        } catch (Exception e) {
                        }
                        break;

                    case "program":
                        try {
                            // A program SearchResult carries no numeric id that is used here; its
                            // id string is matched as a title fragment, wrapped in % for the
                            // LIKE-style search, and the first match is taken.
                            String programIdOrTitle = searchResult.getId();
                            if (currentPlaylistId == -1) {
                                Log.e(TAG, "handleItemClick : Playlist ID invalide pour la recherche");
                                Toast.makeText(context, context.getString(R.string.toast_playlist_non_selectionnee), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Recherche par titre (première occurrence)
                            List<EPGEntity> list = database.epgDao().searchAllProgramsByTitle(currentPlaylistId, "%" + programIdOrTitle + "%", 0, 1);
                            if (list != null && !list.isEmpty()) {
                                actualItem = list.get(0);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case "film":
                        try {
                            // getFilmById may return null. Like a parse failure, that ends in the
                            // "cannot open" toast.
                            int id = Integer.parseInt(searchResult.getId());
                            actualItem = database.filmDao().getFilmById(id);
                        } catch (Exception e) {
                        }
                        break;
                    case "serie":
                        try {
                            int id = Integer.parseInt(searchResult.getId());
                            actualItem = database.serieDao().getSerieById(id);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }

        // Traitement des différents types d'items
        if (actualItem instanceof FilmEntity) {
            // The intent gets the ids, artwork URLs and the film object itself. prepareFilmIntent
            // then adds the playlist connection details off the UI thread and starts the activity
            // from the main looper, so the screen opens shortly after this method returns.
            FilmEntity film = (FilmEntity) actualItem;
            Log.d(TAG, "[handleItemClick Film] Film: " + film.getNom() + ", LogoURL: " + film.getLogoUrl() + ", BackdropURL: " + film.getBackdropUrl());
            Intent intent = new Intent(context, FilmDetailsActivity.class);

            boolean isFavorite = false;
            try {
                isFavorite = FavoritesManager.getInstance(context).isFilmFavorite(film.getId());
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la vérification du statut favori pour film " + film.getId(), e);
            }
            // Extras préparés mais non ajoutés à l'intent
            Bundle extras = new Bundle();
            extras.putString("type", "movie");
            extras.putInt("filmId", film.getId());
            extras.putString("filmName", film.getNom());
            extras.putString("videoUrl", film.getUrlStream());
            extras.putString("logoUrl", film.getLogoUrl());
            extras.putString("backdropUrl", film.getBackdropUrl());
            extras.putString("overview", film.getDescription());
            extras.putString("rating", film.getNote());
            extras.putString("genres", film.getGenres());
            extras.putString("releaseDate", film.getDateSortie());
            extras.putString("director", film.getRealisateur());
            extras.putString("cast", film.getActeurs());
            extras.putString("duration", film.getDuree());
            extras.putString("trailerUrl", film.getTrailerUrl());
            extras.putLong("userId", currentUserId);
            extras.putLong("playlistId", currentPlaylistId);
            extras.putBoolean("isFavorite", isFavorite);
            intent.putExtra("userId", currentUserId);
            intent.putExtra("playlistId", currentPlaylistId);
            // The cast selects the Parcelable overload of putExtra, which requires FilmEntity to
            // implement Parcelable; otherwise this line throws ClassCastException.
            intent.putExtra("selected_film", (Parcelable) film);
            intent.putExtra("filmId", film.getId());
            intent.putExtra("logoUrl", film.getLogoUrl());
            intent.putExtra("backdropUrl", film.getBackdropUrl());
            // userId and playlistId are passed in as local values read at click time, so the
            // background task does not read the session again.
            CompletableFuture.runAsync(() -> prepareFilmIntent(currentPlaylistId, intent, film, currentUserId));

        } else if (actualItem instanceof SerieEntity) {
            // Same flow as films, with SerieDetailsActivity and prepareSerieIntent.
            SerieEntity serie = (SerieEntity) actualItem;
            Log.d(TAG, "[handleItemClick Serie] Serie: " + serie.getNomSerie() + ", LogoURL: " + serie.getLogoUrl() + ", BackdropURL: " + serie.getBackdropUrl());
            Intent intent = new Intent(context, SerieDetailsActivity.class);
            intent.putExtra("serieId", serie.getId());
            intent.putExtra("userId", currentUserId);
            intent.putExtra("playlistId", currentPlaylistId);
            intent.putExtra("selected_serie", serie);
            intent.putExtra("serieId", serie.getId());
            intent.putExtra("logoUrl", serie.getLogoUrl());
            intent.putExtra("backdropUrl", serie.getBackdropUrl());
            CompletableFuture.runAsync(() -> prepareSerieIntent(currentPlaylistId, intent, serie, currentUserId));

        } else if (actualItem instanceof ChaineTVEntity) {
            // Channels start the player directly from the click, with no background step. The
            // group id sent as actualGroupId is corrected first, as below.
            ChaineTVEntity chaine = (ChaineTVEntity) actualItem;
            Intent intent = new Intent(context, VideoPlayerActivity_TV.class);
            intent.putExtra("videoUrl", chaine.getUrlStream());
            intent.putExtra("filmName", chaine.getDisplayName());
            intent.putExtra("channelId", chaine.getId());
            intent.putExtra("channelGroupId", chaine.getGroupId());
            intent.putExtra("logoUrl", chaine.getLogoUrl());
            intent.putExtra("userId", currentUserId);
            intent.putExtra("playlistId", currentPlaylistId);
            Log.d(TAG, "[DEBUG Intent TV] channelId: " + chaine.getId() + ", userId: " + currentUserId + ", playlistId: " + currentPlaylistId);
            intent.putExtra("logoUrl", chaine.getLogoUrl());
            intent.putExtra("launchedFromSearch", true);
            intent.putExtra("actualChannelId", chaine.getId());

            // Chercher le groupe équivalent par nom dans la playlist active
            long correctGroupId = chaine.getGroupId();

            // A channel can belong to a group of another playlist. In that case the group with the
            // same name (custom name if set, otherwise original name) in the active playlist is
            // used instead. Worked case: group 12 of playlist 3 named "Sports" while playlist 5 is
            // active gives the id of the "Sports" group in playlist 5. When nothing matches, or
            // the lookup throws, the channel's own group id is kept.
            try {
                AppDatabase database = AppDatabase.getDatabase(context);
                GroupEntity originalGroup = database.groupDao().getGroupById(chaine.getGroupId());

                // A group that already belongs to the active playlist, or that cannot be found,
                // needs no correction.
                if (originalGroup != null && originalGroup.getPlaylistId() != currentPlaylistId) {
                    String groupNameToSearch = originalGroup.getCustomName() != null
                            ? originalGroup.getCustomName()
                            : originalGroup.getOriginalName();

                    GroupEntity correspondingGroup = database.groupDao().findGroupByName(currentPlaylistId, groupNameToSearch);

                    if (correspondingGroup != null) {
                        correctGroupId = correspondingGroup.getId();
                        Log.d(TAG, "handleItemClick: Groupe corrigé de " + chaine.getGroupId() + " vers " + correctGroupId + " pour playlist " + currentPlaylistId);
                    } else {
                        Log.w(TAG, "handleItemClick: Aucun groupe équivalent trouvé pour '" + groupNameToSearch + "' dans playlist " + currentPlaylistId);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleItemClick: Erreur lors de la recherche du groupe équivalent", e);
            }
            intent.putExtra("actualGroupId", correctGroupId);

            // startActivity uses the adapter's context, so that context must be able to start
            // activities.
            context.startActivity(intent);

        } else if (actualItem instanceof EPGEntity) {
            EPGEntity programItem = (EPGEntity) actualItem;
            // Programs need a channel lookup and possibly a dialog, so they go through
            // handleProgramClick instead of starting an activity here.
            handleProgramClick(programItem);
        } else {
            // Reached for unresolvable SearchResults, for lookups that returned null, and for any
            // other object type.
            Toast.makeText(context, context.getString(R.string.toast_impossible_douvrir_cet_element), Toast.LENGTH_SHORT).show();
        }
    }

    // Ajoute en arrière-plan les identifiants de la playlist à l'intent, puis ouvre le détail du film
    private void prepareFilmIntent(long playlistId, Intent intent, FilmEntity film, long userId) {
        // Runs on the common pool because it is called through CompletableFuture.runAsync. Only a
        // playlist whose type is "id" adds serverUrl, username and password, each only when
        // non-null. Whatever happens, the finally block posts startActivity to the main looper, so
        // the screen opens even when the lookup finds nothing or throws.
        try {
            PlaylistEntity playlist = playlistId != -1
                    ? AppDatabase.getDatabase(context.getApplicationContext()).playlistDao().getPlaylistById(playlistId)
                    : null;
            // For a missing playlist, or one of another type, the intent is launched with only the
            // extras set in handleItemClick.
            if (playlist != null && "id".equals(playlist.getType())) {
                String serverUrl = playlist.getServerUrl();
                String username = playlist.getUsername();
                String password = playlist.getPassword();
                if (serverUrl != null) {
                    intent.putExtra("serverUrl", serverUrl);
                }
                if (username != null) {
                    intent.putExtra("username", username);
                }
                if (password != null) {
                    intent.putExtra("password", password);
                }
                Log.d(TAG, "Informations id ajoutées à l'intent: serverUrl=" + serverUrl);
            }
        } catch (Exception e) {
            // L'activité est lancée même sans les informations de connexion
        } finally {
            // The launch is in finally so that an exception in the lookup above cannot keep the
            // details screen from opening.
            new Handler(Looper.getMainLooper()).post(() -> {
                Log.d(TAG, "[DEBUG Intent Film] filmId: " + film.getId() + ", userId: " + userId + ", playlistId: " + playlistId
                        + ", logo: " + film.getLogoUrl() + ", backdrop: " + film.getBackdropUrl() + ", selected_film IS NULL? false");
                context.startActivity(intent);
            });
        }
    }

    // Ajoute en arrière-plan les identifiants de la playlist à l'intent, puis ouvre le détail de la série
    private void prepareSerieIntent(long playlistId, Intent intent, SerieEntity serie, long userId) {
        // Same as prepareFilmIntent for SerieDetailsActivity: credentials from an "id" playlist,
        // added when non-null, and a launch that always happens through the main looper.
        try {
            PlaylistEntity playlist = playlistId != -1
                    ? AppDatabase.getDatabase(context.getApplicationContext()).playlistDao().getPlaylistById(playlistId)
                    : null;
            if (playlist != null && "id".equals(playlist.getType())) {
                String serverUrl = playlist.getServerUrl();
                String username = playlist.getUsername();
                String password = playlist.getPassword();
                if (serverUrl != null) {
                    intent.putExtra("serverUrl", serverUrl);
                }
                if (username != null) {
                    intent.putExtra("username", username);
                }
                if (password != null) {
                    intent.putExtra("password", password);
                }
                Log.d(TAG, "Informations id ajoutées à l'intent pour la série: serverUrl=" + serverUrl);
            }
        } catch (Exception e) {
            // L'activité est lancée même sans les informations de connexion
        } finally {
            new Handler(Looper.getMainLooper()).post(() -> {
                Log.d(TAG, "[DEBUG Intent Serie] serieId: " + serie.getId() + ", userId: " + userId + ", playlistId: " + playlistId
                        + ", logo: " + serie.getLogoUrl() + ", backdrop: " + serie.getBackdropUrl() + ", selected_serie IS NULL? false");
                context.startActivity(intent);
            });
        }
    }

    // Méthode pour mettre à jour un ViewHolder film
    private void updateFilmViewHolder(ViewHolder holder, FilmEntity film) {
        // Fills a general row from a film: title, poster, hidden type pill, group name, date,
        // duration, actors, description, favorite star and first genre. Fields the film lacks are
        // hidden rather than left with old text.
        holder.title.setText(film.getNom());
        loadImage(holder.thumbnail, film.getLogoUrl());
        holder.type.setText(context.getString(R.string.text_film));
        holder.type.setVisibility(View.GONE);
        // The type label is set and tinted but stays GONE, so it takes no space.
        applyTypePillBackground(holder.type, R.color.pill_color_film);

        // Gestion du groupe
        if (film.getGroupId() != null && film.getGroupId() > 0) {
            // The film object is stored as the tag of the group view. If the holder is rebound, or
            // reset (which nulls the tag), before the group query returns, the callback sees a
            // different tag and does not write the old film's group into the new row.
            holder.group.setTag(film);
            bb.j single = new nb.b_2(() -> database.groupDao().getGroupById(film.getGroupId()), 1).e(ub.f_2.a);
            cb.e_2 mainThread = cb.b_2.a();
            jb.d_2 observer = new jb.d_2(
                    result -> {
                        // Identity comparison on purpose: only the exact film object this query
                        // was started for may update the view.
                        if (holder.group.getTag() != film) {
                            return;
                        }
                        GroupEntity group = (GroupEntity) result;
                        if (group != null) {
                            holder.group.setText(group.getCustomName());
                            holder.group.setVisibility(View.VISIBLE);

                        } else {
                            holder.group.setVisibility(View.GONE);

                        }
                    },
                    throwable -> {
                        Log.e(TAG, "Erreur chargement groupe film " + film.getGroupId(), (Throwable) throwable);
                        if (holder.group.getTag() == film) {
                            holder.group.setVisibility(View.GONE);
                        }
                    });
            try {
                single.c(new nb.g_2(observer, mainThread));
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
            }
            disposables.d(observer);
        } else {
            holder.group.setVisibility(View.GONE);
        }

        // Afficher le conteneur de date/durée pour les films
        holder.dateDurationContainer.setVisibility(View.VISIBLE);

        // Worked case: "2021-03-15" gives the default locale's medium date, while a bare "2021"
        // does not parse and is shown as it is.
        String formattedDate = formatReleaseDate(film.getDateSortie());
        if (formattedDate != null && !formattedDate.isEmpty()) {
            holder.tvSearchResultDate.setText(formattedDate);
            holder.tvSearchResultDate.setVisibility(View.VISIBLE);
            holder.ivCalendarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tvSearchResultDate.setVisibility(View.GONE);
            holder.ivCalendarIcon.setVisibility(View.GONE);
        }

        String duration = formatFilmMetadata(film);
        if (duration != null && !duration.isEmpty()) {
            holder.tvSearchResultDuration.setText(duration);
            holder.tvSearchResultDuration.setVisibility(View.VISIBLE);
            holder.ivTimeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tvSearchResultDuration.setVisibility(View.GONE);
            holder.ivTimeIcon.setVisibility(View.GONE);
        }


        // Ajouter des logs pour les acteurs de tous les films
        Log.d(TAG, "[Film: " + film.getNom() + "] Acteurs bruts: '" + film.getActeurs() + "'");
        if (film.getActeurs() != null && !film.getActeurs().isEmpty()) {
            holder.tvSearchResultActors.setText(film.getActeurs());
            holder.actorsContainer.setVisibility(View.VISIBLE);
            holder.ivPeopleIcon.setVisibility(View.VISIBLE);

        } else {
            holder.actorsContainer.setVisibility(View.GONE);
            holder.ivPeopleIcon.setVisibility(View.GONE);

        }

        // Description
        if (film.getDescription() != null && !film.getDescription().isEmpty()) {
            holder.description.setText(film.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // Vérifier le statut favori de manière asynchrone
        FavoritesManager.getInstance(context).isFilmFavoriteAsync(film.getId(), isFavorite -> {
            // Non-favorites get no icon from this call. For favorites, updateFavoriteStatusAsync
            // asks again and shows the filled star. onBindViewHolder also calls
            // updateFavoriteStatusAsync for the same film after this binder returns.
            holder.favoriteIcon.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            if (isFavorite) {
                holder.updateFavoriteStatusAsync(film.getId(), "film");
            }
        });

        // Afficher le premier genre
        String genresStr = film.getGenres();
        // Worked case: " Drame , Comédie" splits on commas, and the trimmed first part "Drame" is
        // shown.
        if (genresStr != null && !genresStr.isEmpty()) {
            String[] genresArray = genresStr.split(",");
            if (genresArray.length > 0 && !genresArray[0].trim().isEmpty()) {
                holder.tvSearchResultFirstGenre.setText(genresArray[0].trim());
                holder.firstGenreContainer.setVisibility(View.VISIBLE);
                holder.ivGenreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.firstGenreContainer.setVisibility(View.GONE);
            }
        } else {
            holder.firstGenreContainer.setVisibility(View.GONE);
        }
        // Ancien genreContainer est maintenant invisible ou non utilisé
        if (holder.oldGenreContainer != null) {
            holder.oldGenreContainer.setVisibility(View.GONE);
        }
        if (holder.oldGenreScrollView != null) {
            holder.oldGenreScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the shared pill shape with the given color resource. Falls back to a plain background
     * color when the drawable cannot be loaded.
     */
    private void applyTypePillBackground(TextView textView, int colorResId) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.pill_background_shape);

        if (drawable != null) {
            // mutate gives this view its own copy of the drawable state, so tinting one pill does
            // not recolor every other view that uses the same shape resource.
            Drawable coloredDrawable = drawable.mutate();
            coloredDrawable.setTint(ContextCompat.getColor(context, colorResId));
            textView.setBackground(coloredDrawable);
        } else {
            textView.setBackgroundColor(ContextCompat.getColor(context, colorResId));
        }
    }

    /**
     * Formate la date de sortie selon la locale
     */
    private String formatReleaseDate(String dateStr) {
        // Returns null for null or empty input, which callers treat as "hide the date". Otherwise
        // it parses yyyy-MM-dd and reformats it as the default locale's medium date.
        if (dateStr == null || dateStr.isEmpty()) {
            return null;
        }

        try {
            // parse reads from the start of the text and may ignore trailing characters, so
            // "2021-03-15T20:00" is still accepted as that day.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = inputFormat.parse(dateStr);

            if (date != null) {
                DateFormat outputFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                return outputFormat.format(date);
            }
        } catch (ParseException e) {
            Log.e(TAG, "Erreur de parsing de la date " + dateStr, e);
        }

        // Unparseable input comes back unchanged, so callers still show something, such as "2021",
        // instead of hiding the date.
        return dateStr;
    }

    /**
     * Formate les informations du film (qualité, langue)
     */
    private String formatFilmInfo(FilmEntity film) {
        // Joins quality and language with the text__2 string resource, and uses the separator only
        // when both are present. "HD" and "FR" give "HD" + separator + "FR"; a film with only a
        // language gives that language alone.
        StringBuilder info = new StringBuilder();
        if (film.getQualite() != null && !film.getQualite().isEmpty()) {
            info.append(film.getQualite());
        }
        if (film.getLangue() != null && !film.getLangue().isEmpty()) {
            if (info.length() > 0) {
                info.append(context.getString(R.string.text__2));
            }
            info.append(film.getLangue());
        }
        return info.toString();
    }

    /**
     * Formate les métadonnées du film (durée)
     */
    private String formatFilmMetadata(FilmEntity film) {
        // Turns a duration in minutes into hours and minutes. "95" gives "1h35min", "65" gives
        // "1h05min" (zero-padded because hours are present), "120" gives "2h" and "45" gives
        // "45min". "0" gives "0min", a null or empty duration gives "", and text that is not an
        // integer, such as "01:35:00", is returned unchanged.
        StringBuilder metadata = new StringBuilder();

        // Durée du film
        if (film.getDuree() != null && !film.getDuree().isEmpty()) {
            try {
                int minutes = Integer.parseInt(film.getDuree());
                int hours = minutes / 60;
                int remainingMinutes = minutes % 60;

                if (hours > 0) {
                    metadata.append(hours).append("h");
                }
                // Minutes are omitted only for whole hours. With no hours they are always printed,
                // even when zero.
                if (remainingMinutes > 0 || hours == 0) {
                    if (hours > 0 && remainingMinutes < 10) {
                        metadata.append("0");
                    }
                    metadata.append(remainingMinutes).append("min");
                }
            } catch (NumberFormatException e) {
                metadata.append(film.getDuree()); // En cas d'erreur de format, on garde la durée brute.
            }
        }
        return metadata.toString();
    }

    /**
     * Formate les informations de la série (qualité)
     */
    private String formatSerieInfo(SerieEntity serie) {
        // Returns only the series quality, or an empty string when it is missing.
        StringBuilder info = new StringBuilder();
        if (serie.getQualite() != null && !serie.getQualite().isEmpty()) {
            info.append(serie.getQualite());
        }
        return info.toString();
    }

    /**
     * Formate les métadonnées de la série (durée d'épisode)
     */
    private String formatSerieMetadata(SerieEntity serie) {
        // Only a positive episode length is shown, as the number followed by the text_min string.
        // Zero or a negative value gives an empty string, which hides the duration slot.
        StringBuilder metadata = new StringBuilder();
        // Durée épisode
        if (serie.getDureeEpisode() > 0) {
            metadata.append(serie.getDureeEpisode()).append(context.getString(R.string.text_min));
        }
        return metadata.toString();
    }

    // Méthode pour mettre à jour un ViewHolder série
    private void updateSerieViewHolder(ViewHolder holder, SerieEntity serie) {
        // Mirrors updateFilmViewHolder with series fields: series name as the title, episode
        // length in the duration slot, series favorites for the star. The group callback here has
        // no tag comparison.
        holder.title.setText(serie.getNomSerie());
        loadImage(holder.thumbnail, serie.getLogoUrl());
        holder.type.setText(context.getString(R.string.text_serie));
        holder.type.setVisibility(View.GONE);
        applyTypePillBackground(holder.type, R.color.pill_color_serie);

        // Gestion du groupe
        if (serie.getGroupId() != null && serie.getGroupId() > 0) {
            bb.j single = new nb.b_2(() -> database.groupDao().getGroupById(serie.getGroupId()), 1).e(ub.f_2.a);
            cb.e_2 mainThread = cb.b_2.a();
            jb.d_2 observer = new jb.d_2(
                    result -> {
                        GroupEntity group = (GroupEntity) result;
                        if (group != null) {
                            holder.group.setText(group.getCustomName());
                            holder.group.setVisibility(View.VISIBLE);

                        } else {
                            holder.group.setVisibility(View.GONE);

                        }
                    },
                    throwable -> {
                        Log.e(TAG, "Erreur chargement groupe série " + serie.getGroupId(), (Throwable) throwable);
                        holder.group.setVisibility(View.GONE);
                    });
            try {
                single.c(new nb.g_2(observer, mainThread));
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
            }
            disposables.d(observer);
        } else {
            holder.group.setVisibility(View.GONE);
        }

        // Afficher le conteneur de date/durée pour les séries
        holder.dateDurationContainer.setVisibility(View.VISIBLE);

        // Date de sortie
        String formattedDate = formatReleaseDate(serie.getDateSortie());
        if (formattedDate != null && !formattedDate.isEmpty()) {
            holder.tvSearchResultDate.setText(formattedDate);
            holder.tvSearchResultDate.setVisibility(View.VISIBLE);
            holder.ivCalendarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tvSearchResultDate.setVisibility(View.GONE);
            holder.ivCalendarIcon.setVisibility(View.GONE);
        }

        // Durée épisode
        String dureeEpisode = formatSerieMetadata(serie);
        if (dureeEpisode != null && !dureeEpisode.isEmpty()) {
            holder.tvSearchResultDuration.setText(dureeEpisode);
            holder.tvSearchResultDuration.setVisibility(View.VISIBLE);
            holder.ivTimeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tvSearchResultDuration.setVisibility(View.GONE);
            holder.ivTimeIcon.setVisibility(View.GONE);
        }

        // Acteurs
        if (serie.getActeurs() != null && !serie.getActeurs().isEmpty()) {
            holder.tvSearchResultActors.setText(serie.getActeurs());
            holder.actorsContainer.setVisibility(View.VISIBLE);
            holder.ivPeopleIcon.setVisibility(View.VISIBLE);

        } else {
            holder.actorsContainer.setVisibility(View.GONE);

        }

        // Description
        if (serie.getDescription() != null && !serie.getDescription().isEmpty()) {
            holder.description.setText(serie.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        FavoritesManager.getInstance(context).isSerieFavoriteAsync(serie.getId(), isFavorite -> {
            holder.favoriteIcon.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            if (isFavorite) {
                holder.updateFavoriteStatusAsync(serie.getId(), "serie");
            }
        });

        // Premier genre
        String genresStr = serie.getGenres();
        if (genresStr != null && !genresStr.isEmpty()) {
            String[] genresArray = genresStr.split(",");
            if (genresArray.length > 0 && !genresArray[0].trim().isEmpty()) {
                holder.tvSearchResultFirstGenre.setText(genresArray[0].trim());
                holder.firstGenreContainer.setVisibility(View.VISIBLE);
                holder.ivGenreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.firstGenreContainer.setVisibility(View.GONE);
            }
        } else {
            holder.firstGenreContainer.setVisibility(View.GONE);
        }
        // Ancien genreContainer est maintenant invisible ou non utilisé
        if (holder.oldGenreContainer != null) {
            holder.oldGenreContainer.setVisibility(View.GONE);
        }
        if (holder.oldGenreScrollView != null) {
            holder.oldGenreScrollView.setVisibility(View.GONE);
        }
    }

    // Méthode pour mettre à jour un ViewHolder chaîne TV
    private void updateChaineTVViewHolder(ViewHolder holder, ChaineTVEntity chaine) {


        // Afficher le nom de la chaîne
        if (holder.tvChannelName != null) {
            // Fills a channel row: name, logo and group first, then today's EPG for the channel to
            // find the current program, its summary, the live badge, the progress bar and the next
            // program. Film-only fields are hidden at the end.
            holder.tvChannelName.setText(chaine.getDisplayName());
        }

        // Charger le logo de la chaîne
        if (holder.ivChannelLogo != null) {
            loadImage(holder.ivChannelLogo, chaine.getLogoUrl());
        }

        // Groupe
        if (holder.group != null) {
            // Channels without a positive group id hide the group view instead of querying.
            if (chaine.getGroupId() != null && chaine.getGroupId() > 0) {
                bb.j single = new nb.b_2(() -> database.groupDao().getGroupById(chaine.getGroupId()), 1).e(ub.f_2.a);
                cb.e_2 mainThread = cb.b_2.a();
                jb.d_2 observer = new jb.d_2(
                        result -> {
                            GroupEntity group = (GroupEntity) result;
                            if (group != null) {
                                holder.group.setText(group.getCustomName());
                                holder.group.setVisibility(View.VISIBLE);

                            } else {
                                holder.group.setVisibility(View.GONE);

                            }
                        },
                        throwable -> {
                            Log.e(TAG, "Erreur chargement groupe TV " + chaine.getGroupId(), (Throwable) throwable);
                            holder.group.setVisibility(View.GONE);
                        });
                try {
                    single.c(new nb.g_2(observer, mainThread));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
                }
                disposables.d(observer);
            } else {
                holder.group.setVisibility(View.GONE);
            }
        }

        long currentPlaylistId = SessionManager.getInstance(context).getActivePlaylistId();

        // A single timestamp is used for the day window, the current-program match and the
        // progress value, so the three checks agree with one another.
        long currentSystemTimeMillis = System.currentTimeMillis();
        ZoneId defaultZoneId = ZoneId.systemDefault();

        // Obtenir la date actuelle dans le fuseau horaire local, et la mettre à minuit
        ZonedDateTime localStartOfDay = ZonedDateTime.ofInstant(Instant.ofEpochMilli(currentSystemTimeMillis), defaultZoneId)
                .truncatedTo(ChronoUnit.DAYS);

        // Obtenir la fin de la journée
        ZonedDateTime localEndOfDay = localStartOfDay.plusDays(1);

        // Récupérer l'offset des programmes utilisateur (en minutes)
        int programOffsetMinutes = UserTimeZoneManager.getProgramOffsetMinutes(context.getApplicationContext());

        // Ajuster la plage de recherche selon l'offset utilisateur
        ZonedDateTime adjustedStartTime = localStartOfDay;
        // The search window starts as the local calendar day, from midnight to the next midnight,
        // in the device time zone.
        ZonedDateTime adjustedEndTime = localEndOfDay;

        // A positive user program offset moves the window start earlier by that many minutes. With
        // +60, the search starts at 23:00 local time on the previous day.
        if (programOffsetMinutes > 0) {
            adjustedStartTime = localStartOfDay.minusMinutes(programOffsetMinutes);
        }

        // A negative offset moves the window end later by its absolute value: with -90, the end
        // becomes 01:30 on the next day. The window is only ever widened, never narrowed.
        if (programOffsetMinutes < 0) {
            adjustedEndTime = localEndOfDay.minusMinutes(programOffsetMinutes);
        }

        // Convertir en UTC pour la requête EPG
        DateTimeFormatter epgFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC);

        // Window bounds are sent in UTC using the EPG layout "yyyyMMddHHmmss Z". Local midnight in
        // a UTC+2 zone becomes 22:00 of the previous day with offset +0000.
        String startTimeEPG = epgFormatter.format(adjustedStartTime.withZoneSameInstant(ZoneOffset.UTC));

        // Subtracting one nanosecond keeps the end inside the current day. At second precision,
        // the next midnight becomes 23:59:59 local time before the UTC conversion.
        String endTimeEPG = epgFormatter.format(adjustedEndTime.minusNanos(1).withZoneSameInstant(ZoneOffset.UTC));

        Log.d(TAG, "[EPG] Plage de recherche du jour: " + startTimeEPG + " à " + endTimeEPG);

        String finalStartTimeEPG = startTimeEPG;
        String finalEndTimeEPG = endTimeEPG;
        // The query lambda closes over the playlist id and tvg id of this channel, and over the
        // final copies of both bounds.
        bb.j single = new nb.b_2(() -> database.epgDao().getProgramsForChannelBetweenDates(
                currentPlaylistId,
                chaine.getTvgId(),
                finalStartTimeEPG,
                finalEndTimeEPG
        ), 1).e(ub.f_2.a);
        cb.e_2 mainThread = cb.b_2.a();
        jb.d_2 observer = new jb.d_2(
                result -> {
                    // Takes the first program in list order for which start <= now < stop. A
                    // program whose start or stop did not parse (zero or less) is skipped. Worked
                    // case: start 20:00, stop 21:00 and now 20:30 selects it, while now exactly
                    // 21:00 does not.
                    List<EPGEntity> programsForChannel = (List<EPGEntity>) result;

                    EPGEntity currentProgram = null;
                    for (EPGEntity program : programsForChannel) {
                        long startMillis = parseEpgDateToMillisUTC(program.getStart());
                        long stopMillis  = parseEpgDateToMillisUTC(program.getStop());

                        Log.d(TAG, "[EPG] Test program: " + program.getTitle()
                                + " start=" + startMillis
                                + " stop="  + stopMillis
                                + " now="   + currentSystemTimeMillis);

                        // A program is live only when both times are usable and the current time
                        // falls in the half-open range [start, stop).
                        if (startMillis > 0 && stopMillis > 0
                                && currentSystemTimeMillis >= startMillis
                                && currentSystemTimeMillis < stopMillis) {
                            currentProgram = program;
                            break;
                        }
                    }
                    // A program with a null title counts as no current program and takes the else
                    // branch.
                    if (currentProgram != null && currentProgram.getTitle() != null) {
                        if (holder.tvCurrentProgramTitle != null) {
                            holder.tvCurrentProgramTitle.setText(currentProgram.getTitle());
                        }
                        if (holder.description != null) {
                            holder.description.setText(currentProgram.getDesc() != null ? currentProgram.getDesc() : "");
                        }

                        // Display program times
                        long startTime = parseEpgDateToMillisUTC(currentProgram.getStart());
                        long stopTime = parseEpgDateToMillisUTC(currentProgram.getStop());
                        if (holder.tvProgramTimes != null && startTime > 0 && stopTime > 0) {
                            SimpleDateFormat timeFormatter = new SimpleDateFormat(TimeFormatHelper.getTimeFormat(context), Locale.getDefault());
                            timeFormatter.setTimeZone(TimeZone.getDefault());
                            holder.tvProgramTimes.setText(timeFormatter.format(new Date(startTime)) + " - " + timeFormatter.format(new Date(stopTime)));
                            holder.tvProgramTimes.setVisibility(View.VISIBLE);
                        } else if (holder.tvProgramTimes != null) {
                            holder.tvProgramTimes.setVisibility(View.GONE);
                        }

                        // Show or hide Live indicator based on actual live status
                        if (startTime > 0 && stopTime > 0 && currentSystemTimeMillis >= startTime && currentSystemTimeMillis < stopTime) {
                            if (holder.tvLiveIndicator != null) {
                                holder.tvLiveIndicator.setVisibility(View.VISIBLE);
                                Log.d(TAG, "[LIVE] Affichage indicateur LIVE pour " + chaine.getDisplayName());
                            }
                            // Show and update the progress bar for the current program
                            if (holder.pbCurrentProgramProgress != null) {
                                holder.pbCurrentProgramProgress.setVisibility(View.VISIBLE);
                                long durationMillis = stopTime - startTime;
                                long elapsedMillis = currentSystemTimeMillis - startTime;
                                if (durationMillis > 0) {
                                    // Percentage elapsed, rounded down. Start 20:00, stop 21:00
                                    // and now 20:15 give 15 minutes × 100 / 60 minutes = 25. The
                                    // product is computed in long, so multiplying milliseconds by
                                    // 100 cannot overflow.
                                    int progress = (int) ((elapsedMillis * 100) / durationMillis);
                                    holder.pbCurrentProgramProgress.setProgress(progress);
                                    Log.d(TAG, "[PROGRESS] " + chaine.getDisplayName() + " : " + progress + "%");
                                } else {
                                    holder.pbCurrentProgramProgress.setProgress(0);
                                    Log.d(TAG, "[PROGRESS] Durée nulle pour " + chaine.getDisplayName());
                                }
                            }
                        } else {
                            // Masquer les éléments "Live" si ce n'est pas en cours
                            if (holder.tvLiveIndicator != null) {
                                holder.tvLiveIndicator.setVisibility(View.GONE);
                            }
                            if (holder.pbCurrentProgramProgress != null) {
                                holder.pbCurrentProgramProgress.setVisibility(View.GONE);
                            }
                            Log.d(TAG, "[LIVE] PAS de live pour " + chaine.getDisplayName() + " (startMillis=" + startTime + ", stopMillis=" + stopTime + ", now=" + currentSystemTimeMillis + ")");
                        }

                        // Load next program to display in tvNextProgramTitle
                        loadNextProgram(holder, currentPlaylistId, chaine.getTvgId(), currentProgram.getStop());
                    } else {
                        // When no program is live, the next-program lookup below searches from the
                        // current time instead of from a program's end.
                        if (holder.tvCurrentProgramTitle != null) {
                            holder.tvCurrentProgramTitle.setText(R.string.no_current_program);
                        }
                        if (holder.description != null) {
                            holder.description.setText("");
                        }

                        // Hide Live indicator and its progress bar if no current program
                        if (holder.tvLiveIndicator != null) {
                            holder.tvLiveIndicator.setVisibility(View.GONE);
                        }
                        if (holder.pbCurrentProgramProgress != null) {
                            holder.pbCurrentProgramProgress.setVisibility(View.GONE);
                        }
                        // Also hide program times if no current program
                        if (holder.tvProgramTimes != null) {
                            holder.tvProgramTimes.setVisibility(View.GONE);
                        }

                        // Even if no current program, still try to load next program
                        loadNextProgram(holder, currentPlaylistId, chaine.getTvgId(), null);
                    }
                },
                throwable -> {
                    // A failed query shows the "EPG unavailable" text but still tries to load the
                    // next program.
                    Log.e(TAG, "[EPG] Erreur lors de la récupération des programmes pour la chaîne " + chaine.getDisplayName(), (Throwable) throwable);
                    if (holder.tvCurrentProgramTitle != null) {
                        holder.tvCurrentProgramTitle.setText(R.string.epg_info_unavailable);
                    }
                    if (holder.description != null) {
                        holder.description.setText("");
                    }

                    // Hide Live indicator and its progress bar if there's an error
                    if (holder.tvLiveIndicator != null) {
                        holder.tvLiveIndicator.setVisibility(View.GONE);
                    }
                    if (holder.pbCurrentProgramProgress != null) {
                        holder.pbCurrentProgramProgress.setVisibility(View.GONE);
                    }
                    // Also hide program times if there's an error
                    if (holder.tvProgramTimes != null) {
                        holder.tvProgramTimes.setVisibility(View.GONE);
                    }

                    // Even on error, still try to load next program
                    loadNextProgram(holder, currentPlaylistId, chaine.getTvgId(), null);
                });
        try {
            single.c(new nb.g_2(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
        }
        disposables.d(observer);

        // Masquer les champs non utilisés pour les chaînes TV
        if (holder.actorsContainer != null) {
            // Channel rows never show actors, genres, date or duration, favorite star or type
            // pill, so these are hidden whatever the holder showed before.
            holder.actorsContainer.setVisibility(View.GONE);
        }
        if (holder.firstGenreContainer != null) {
            holder.firstGenreContainer.setVisibility(View.GONE);
        }
        if (holder.oldGenreContainer != null) {
            holder.oldGenreContainer.setVisibility(View.GONE);
        }
        if (holder.oldGenreScrollView != null) {
            holder.oldGenreScrollView.setVisibility(View.GONE);

        }

        // Masquer le container de date/durée, car il n'est pas utilisé pour les chaînes TV
        if (holder.dateDurationContainer != null) {
            holder.dateDurationContainer.setVisibility(View.GONE);
        }

        if (holder.favoriteIcon != null) {
            holder.favoriteIcon.setVisibility(View.GONE);
        }

        if (holder.type != null) {
            holder.type.setVisibility(View.GONE);
        }
    }

    /**
     * The genre text is not read: the container is only hidden and emptied, and a null container
     * is ignored.
     */
    private void addGenreChips(ViewGroup container, String genresStr) {
        if (container == null) {
            return;
        }

        container.setVisibility(View.GONE);
        container.removeAllViews();
    }

    /**
     * Fills a program row. The title is set directly; logo, channel name and group come from a
     * lookup of the program's channel by tvg id, followed by a nested group lookup. Date,
     * duration, broadcast times and description come from the program itself.
     */
    private void updateProgramViewHolder(ViewHolder holder, EPGEntity program) {
        // Title
        holder.title.setText(program.getTitle());

        // Chaîne du programme (logo, nom et groupe)
        bb.j single = new nb.b_2(() -> database.chaineTVDao().getChaineByTvgId(program.getChannel()), 1).e(ub.f_2.a);
        cb.e_2 mainThread = cb.b_2.a();
        jb.d_2 observer = new jb.d_2(
                result -> {
                    // The thumbnail of a program row shows the channel logo, not program artwork.
                    // A channel with no logo URL gets the placeholder.
                    ChaineTVEntity chaineTV = (ChaineTVEntity) result;
                    if (chaineTV.getLogoUrl() != null && !chaineTV.getLogoUrl().isEmpty()) {
                        Glide.with(context).load(chaineTV.getLogoUrl()).d(u4.l_2.b)
                                .x(b5.p_2.d, new b5.h_2())
                                .f(R.drawable.placeholder)
                                .into(holder.thumbnail);
                    } else {
                        holder.thumbnail.setImageResource(R.drawable.placeholder);
                    }
                    if (holder.tvSearchResultChannelName != null) {
                        String displayName = chaineTV.getDisplayName();
                        // An empty or missing display name falls back to the "unknown channel"
                        // string.
                        holder.tvSearchResultChannelName.setText(displayName == null || displayName.isEmpty()
                                ? context.getString(R.string.text_chaine_inconnue) : displayName);
                    }
                    // The group view is made visible before its name is known. It shows the custom
                    // name when the group is found, and otherwise the text_groupe_id string
                    // followed by the raw id.
                    if (chaineTV.groupId != null && chaineTV.groupId > 0 && holder.group != null) {
                        holder.group.setVisibility(View.VISIBLE);
                        bb.j groupSingle = new nb.b_2(() -> database.groupDao().getGroupById(chaineTV.groupId), 1).e(ub.f_2.a);
                        cb.e_2 groupMainThread = cb.b_2.a();
                        jb.d_2 groupObserver = new jb.d_2(
                                groupResult -> {
                                    GroupEntity group = (GroupEntity) groupResult;
                                    if (group != null) {
                                        holder.group.setText(group.getCustomName());
                                    } else {
                                        holder.group.setText(context.getString(R.string.text_groupe_id) + " " + chaineTV.groupId);
                                    }
                                },
                                throwable -> holder.group.setText(context.getString(R.string.text_groupe_id) + " " + chaineTV.groupId));
                        try {
                            groupSingle.c(new nb.g_2(groupObserver, groupMainThread));
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
                        }
                        disposables.d(groupObserver);
                    } else if (holder.group != null) {
                        holder.group.setVisibility(View.GONE);
                    }
                },
                throwable -> {
                    if (holder.tvSearchResultChannelName != null) {
                        holder.tvSearchResultChannelName.setText(context.getString(R.string.text_chaine_inconnue));
                    }
                    if (holder.thumbnail != null) {
                        holder.thumbnail.setImageResource(R.drawable.placeholder);
                    }
                    if (holder.group != null) {
                        holder.group.setVisibility(View.GONE);
                    }
                });
        try {
            single.c(new nb.g_2(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
        }
        disposables.d(observer);

        // Date et durée
        if (holder.tvSearchResultDate != null && holder.tvSearchResultDuration != null && holder.dotSeparator != null) {
            try {
                // Date du programme
                String formattedDate = formatProgramDate(program);

                // Formatage de la durée
                String durationText = program.getDurationMinutes() + " min";

                // Affichage avec le séparateur
                holder.tvSearchResultDate.setText(formattedDate);
                holder.tvSearchResultDuration.setText(durationText);
                holder.dotSeparator.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                holder.tvSearchResultDate.setText("");
                holder.tvSearchResultDuration.setText("");
                holder.dotSeparator.setVisibility(View.GONE);
            }
        }

        // Icône de calendrier
        if (holder.ivCalendarIcon != null) {
            holder.ivCalendarIcon.setVisibility(View.VISIBLE);
        }

        // Icône d'horloge
        if (holder.ivTimeIcon != null) {
            holder.ivTimeIcon.setVisibility(View.VISIBLE);
        }

        // Heure de diffusion
        if (holder.tvSearchResultTime != null) {
            try {
                // Both times go through DateUtils.formatEPGTimeToHourMinute and are joined with "
                // - ". If either conversion throws, the time text is left empty.
                String startTime = DateUtils.formatEPGTimeToHourMinute(program.getStart());
                String endTime = DateUtils.formatEPGTimeToHourMinute(program.getStop());
                String timeText = startTime + " - " + endTime;
                holder.tvSearchResultTime.setText(timeText);
            } catch (Exception e) {
                holder.tvSearchResultTime.setText("");
            }
        }

        // Description
        if (holder.description != null) {
            // An empty description hides the view, so the row collapses instead of keeping a blank
            // line.
            if (program.getDesc() != null && !program.getDesc().isEmpty()) {
                holder.description.setText(program.getDesc());
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        }
    }

// Méthode pour mettre à jour un ViewHolder résultat de recherche standard

    private void updateSearchResultViewHolder(ViewHolder holder, SearchResult result) {
        // Appeler la méthode de réinitialisation complète au début
        resetViewHolderState(holder);

        // Configurer les données de base
        holder.title.setText(result.getTitle());

        // Sous-titre - utilisé pour une date (si défini)
        if (result.getSubtitle() != null && !result.getSubtitle().isEmpty()) {
            // The subtitle is shown in the date slot, with the calendar icon hidden.
            holder.tvSearchResultDate.setText(result.getSubtitle());
            holder.tvSearchResultDate.setVisibility(View.VISIBLE);
            holder.ivCalendarIcon.setVisibility(View.GONE); // Masquer l'icône

            holder.dateDurationContainer.setVisibility(View.VISIBLE);
        } else {
            if (holder.tvSearchResultDuration.getVisibility() == View.GONE) {
                holder.dateDurationContainer.setVisibility(View.GONE);
            }
        }

        // Description
        if (result.getDescription() != null && !result.getDescription().isEmpty()) {
            holder.description.setText(result.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // Image - Charger depuis l'URL ou utiliser une image par défaut
        if (result.getImageUrl() != null && !result.getImageUrl().isEmpty()) {
            // Without an image URL, a type-based drawable from getDefaultImageForType is used, and
            // Glide is not involved.
            loadImage(holder.thumbnail, result.getImageUrl());
        } else {
            holder.thumbnail.setImageResource(getDefaultImageForType(result.getType()));
        }

        // Type - Afficher avec une pastille de couleur
        if (result.getType() != null) {
            // Label and pill color are chosen from the lowercased type. An unrecognized type keeps
            // its raw text and the default pill color. The text is filled in even though the pill
            // stays hidden.
            int colorResId = R.color.pill_color_default;
            String displayType = result.getType();

            switch (result.getType().toLowerCase()) {
                case "film":
                    displayType = context.getString(R.string.text_film);
                    colorResId = R.color.pill_color_film;
                    break;
                case "serie":
                    displayType = context.getString(R.string.text_serie);
                    colorResId = R.color.pill_color_serie;
                    break;
                case "channel":
                    displayType = context.getString(R.string.text_tv);
                    colorResId = R.color.pill_color_tv;
                    break;
                case "program":
                    displayType = context.getString(R.string.text_programme);
                    colorResId = R.color.pill_color_program;
                    break;
            }

            // Le texte du type est renseigné mais reste masqué
            holder.type.setText(displayType);
            holder.type.setVisibility(View.GONE);
            applyTypePillBackground(holder.type, colorResId);
        } else {
            holder.type.setVisibility(View.GONE);
        }

        // Acteurs (si disponible dans les info)
        if (result.getInfo() != null && !result.getInfo().isEmpty()) {
            // The info string is shown in the actors slot, so SearchResult callers decide what
            // text appears there.
            holder.tvSearchResultActors.setText(result.getInfo());
            holder.actorsContainer.setVisibility(View.VISIBLE);
            holder.ivPeopleIcon.setVisibility(View.VISIBLE);

        } else {
            holder.actorsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Films get the movie icon and series the TV icon. Every other case, including a null type,
     * gets the channels icon.
     */
    private int getDefaultImageForType(String type) {
        if (type == null) {
            return R.drawable.ic_channels; // Image par défaut si le type est nul
        }

        switch (type.toLowerCase()) {
            case "film":
                return R.drawable.ic_movie;
            case "serie":
                return R.drawable.ic_tv;
            case "channel":
                return R.drawable.ic_channels;
            case "program":
                return R.drawable.ic_channels;
            default:
                return R.drawable.ic_channels;
        }
    }

    /**
     * Short locale date of the program start in the device time zone. An unparseable start, or any
     * exception, gives an empty string.
     */
    private String formatProgramDate(EPGEntity program) {
        try {
            // Convertir le temps EPG en millisecondes
            long timeMillis = DateUtils.convertEPGTimeToMillis(program.getStart());

            // A non-positive value means the start time could not be converted, so no date is
            // shown.
            if (timeMillis <= 0) {
                return "";
            }

            // Format de date court selon la locale
            DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

            // Définir le fuseau horaire local
            formatter.setTimeZone(TimeZone.getDefault());

            // Convertir et formatter
            return formatter.format(new Date(timeMillis));

        } catch (Exception e) {
            return "";
        }
    }

    // Méthode utilitaire pour formater l'heure du programme
    private String formatProgramTime(EPGEntity program) {
        // Tries DateUtils.formatEPGTimeWithDate first. If it throws, it falls back to start and
        // end hour-minute joined by "-" with no spaces, and if that also throws, it returns the
        // localized "time unavailable" string.
        try {
            return DateUtils.formatEPGTimeWithDate(
                    program.getStart(),
                    program.getStop(),
                    context
            );
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du formatage de l'heure du programme", e);

            // The fallback depends only on formatEPGTimeToHourMinute, so the context-dependent
            // formatter can fail without leaving the slot empty.
            try {
                String startTime = DateUtils.formatEPGTimeToHourMinute(program.getStart());
                String endTime = DateUtils.formatEPGTimeToHourMinute(program.getStop());
                return startTime + "-" + endTime;
            } catch (Exception ex) {
                return context.getString(R.string.validation_horaire_indisponible);
            }
        }
    }

    /**
     * Appends a page of results. A null or empty page only updates hasMoreData and clears
     * isLoading, which is how the caller reports the last page. Otherwise the new items are added
     * at the end and announced through DiffUtil, and every new film or series missing data is
     * marked loading and queued.
     */
    public void addItems(List<Object> newItems, boolean hasMore) {
        if (newItems == null || newItems.isEmpty()) {
            hasMoreData = hasMore;
            isLoading = false;
            return;
        }

        // Créer une copie de l'ancienne liste pour la comparaison
        List<Object> oldItems = new ArrayList<>(this.items);

        // Ajouter les nouveaux éléments
        List<Object> updatedItems = new ArrayList<>(this.items);
        // The new list always begins with the old one unchanged, so DiffUtil reports only
        // insertions at the end. With 20 old and 20 new items, it announces positions 20 to 39.
        updatedItems.addAll(newItems);

        // Utiliser DiffUtil pour calculer les différences
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MediaDiffCallback(oldItems, updatedItems));

        // Mettre à jour la liste
        this.items.clear();
        // The list is filled in place after the diff has been computed from copies, so the diff
        // result still describes the change it dispatches.
        this.items.addAll(updatedItems);
        this.hasMoreData = hasMore;
        this.isLoading = false;

        // Appliquer les changements
        diffResult.dispatchUpdatesTo(this);

        // Planifier le chargement différé des données incomplètes
        for (Object item : newItems) {
            // Checks only the newly added items, never the whole list, and skips keys already
            // loading or loaded.
            if (shouldLoadItemData(item)) {
                String itemId = getItemId(item);
                if (!loadingItems.contains(itemId) && !loadedItems.contains(itemId)) {
                    loadItemData(itemId, item);
                }
            }
        }
    }

    // Méthode pour vérifier et charger les éléments à venir
    private void checkAndLoadAheadItems(int currentPosition) {
        // Nothing is queued while a page is loading or once hasMoreData is false, so no look-ahead
        // fetch is queued once the last page has arrived.
        if (isLoading || !hasMoreData) return;

        int totalItems = items.size();
        int startPosition = currentPosition;
        // Worked case: position 18 of a 20-item list gives an end of min(23, 20) = 20, so only
        // positions 18 and 19 are checked.
        int endPosition = Math.min(currentPosition + PRELOAD_AHEAD_COUNT, totalItems);

        for (int i = startPosition; i < endPosition; i++) {
            Object item = items.get(i);
            String itemId = getItemId(item);

            if (!loadingItems.contains(itemId) &&
                    !loadedItems.contains(itemId) &&
                    shouldLoadItemData(item)) {
                queueApiCall(itemId, item);
            }
        }
    }

    /**
     * A key already queued, or already cached after a successful fetch, is ignored. If no dispatch
     * is in progress, draining starts at once on the calling thread.
     */
    private void queueApiCall(String itemId, Object item) {
        if (!apiCallQueue.contains(itemId) && !itemsCache.containsKey(itemId)) {
            apiCallQueue.offer(itemId);
            if (!isProcessingApiCall) {
                processNextApiCall();
            }
        }
    }

    /**
     * Only bare films and series qualify. Marking the key in loadingItems before queueing keeps
     * the bind-time checks in onBindViewHolder from starting a direct load for the same item.
     */
    private void loadItemData(String itemId, Object item) {
        if ((item instanceof FilmEntity && isFilmDataIncomplete((FilmEntity) item))
                || (item instanceof SerieEntity && isSerieDataIncomplete((SerieEntity) item))) {
            loadingItems.add(itemId);
            queueApiCall(itemId, item);
        }
    }

    /**
     * Uses the same guard and pre-increment as the paging check in onBindViewHolder: isLoading is
     * set before the listener runs, and the page number goes up by one per request.
     */
    private void loadNextPage() {
        if (onLoadMoreListener != null && !isLoading && hasMoreData) {
            isLoading = true;
            onLoadMoreListener.onLoadMore(++currentPage, PAGE_SIZE, currentQuery);
        }
    }

    /**
     * Runs on the common pool, started by processNextApiCall. Bare films, series and channels go
     * to their loaders. Anything else, including a SearchResult wrapper, releases the slot at once
     * and lets the queue move on.
     */
    private void dispatchApiCall(Object item, String itemId) {
        try {
            if (item instanceof FilmEntity) {
                loadFilmData((FilmEntity) item, itemId);
            } else if (item instanceof SerieEntity) {
                loadSerieData((SerieEntity) item, itemId);
            } else if (item instanceof ChaineTVEntity) {
                loadChannelData((ChaineTVEntity) item, itemId);
            } else {
                // The slot taken in processNextApiCall is handed back right away here, without
                // API_CALL_DELAY, and the next key is tried on the main looper.
                activeApiCalls--;
                isProcessingApiCall = false;
                apiCallHandler.post(() -> processNextApiCall());
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du traitement de l'appel API", e);
            activeApiCalls--;
            isProcessingApiCall = false;
            apiCallHandler.post(() -> processNextApiCall());
        }
    }

    /**
     * Shows the title of the next program for this channel. Without the next-program view, or
     * without an active playlist, it writes the "unavailable" text when the view exists and
     * returns.
     */
    private void loadNextProgram(ViewHolder holder, long playlistId, String epgChannelId, String currentProgramStop) {
        // Vérifier que le TextView existe dans le layout
        if (holder.tvNextProgramTitle == null || playlistId == -1) {
            if (holder.tvNextProgramTitle != null) {
                holder.tvNextProgramTitle.setText(R.string.epg_info_unavailable);
            }
            return;
        }

        String queryTime;

        // When a program is live, the search starts at its stop time, so the live program itself
        // is never returned as the next one. Otherwise it starts from the current time.
        if (currentProgramStop == null || currentProgramStop.isEmpty()) {
            // Aucun programme en cours trouvé = chercher depuis maintenant
            queryTime = DateUtils.getCurrentDateTimeInEPGFormat();
        } else {
            // Programme en cours trouvé = chercher le prochain APRÈS sa fin
            queryTime = currentProgramStop;
        }

        // Requête pour récupérer le programme suivant
        bb.j single = new nb.b_2(() -> {
            // A missing result is replaced by an EPGEntity from the no-argument constructor, and
            // the success handler receives that object instead of null.
            EPGEntity nextProgram = database.epgDao().getNextProgram(playlistId, epgChannelId, queryTime);
            return nextProgram == null ? new EPGEntity() : nextProgram;
        }, 1).e(ub.f_2.a);
        cb.e_2 mainThread = cb.b_2.a();
        jb.d_2 observer = new jb.d_2(
                result -> {
                    EPGEntity nextProgram = (EPGEntity) result;
                    // Any result without a title, including that placeholder object, shows the "no
                    // next program" text.
                    if (nextProgram != null && nextProgram.getTitle() != null) {
                        holder.tvNextProgramTitle.setText(nextProgram.getTitle());
                    } else {
                        holder.tvNextProgramTitle.setText(R.string.no_next_program);
                    }
                },
                throwable -> {
                    Log.e(TAG, "Erreur EPG programme suivant pour channel " + epgChannelId, (Throwable) throwable);
                    holder.tvNextProgramTitle.setText(R.string.epg_info_unavailable);
                });
        try {
            single.c(new nb.g_2(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
        }
        disposables.d(observer);
    }

    // Méthode pour mettre à jour les données d'un film avec la réponse API
    private void updateFilmWithApiData(FilmEntity film, JSONObject response) throws JSONException {
        // Copies the fields found under "info" into the film: plot, rating, genre, duration,
        // releasedate, cast and director. Missing keys leave the existing values unchanged. A
        // duration that is not a whole number of minutes, such as "01:35:00", is later shown as
        // raw text by formatFilmMetadata.
        if (response.has("info")) {
            JSONObject info = response.getJSONObject("info");

            if (info.has("plot")) {
                film.setDescription(info.getString("plot"));
            }

            if (info.has("rating")) {
                film.setNote(info.getString("rating"));
            }

            if (info.has("genre")) {
                film.setGenres(info.getString("genre"));
            }

            if (info.has("duration")) {
                film.setDuree(info.getString("duration"));
            }

            if (info.has("releasedate")) {
                film.setDateSortie(info.getString("releasedate"));
            }

            if (info.has("cast")) {
                String castValue = info.getString("cast");
                film.setActeurs(castValue);
                Log.d(TAG, "API VOD Info - Film: " + film.getNom() + ", Cast récupéré: " + castValue);
            }

            if (info.has("director")) {
                film.setRealisateur(info.getString("director"));
            }
        }

        // Mettre à jour la liste d'éléments et le cache
        new Handler(Looper.getMainLooper()).post(() -> {
            // Posted to the main looper so that the list and the cache are changed on the UI
            // thread. indexOf uses equals. Because the film object was changed in place, setting
            // it back at the same position leaves the list unchanged.
            int position = items.indexOf(film);
            if (position != -1) {
                items.set(position, film);
            }
            itemsCache.put(getItemId(film), film);
        });
    }

    // Méthode pour mettre à jour les données d'une série avec la réponse API
    private void updateSerieWithApiData(SerieEntity serie, JSONObject response) throws JSONException {
        // Copies plot, rating, genre and the camelCase key "releaseDate" from "info". This method
        // touches no list or cache state; loadSerieData does that after the database write.
        if (response.has("info")) {
            JSONObject info = response.getJSONObject("info");

            if (info.has("plot")) {
                serie.setDescription(info.getString("plot"));
            }

            if (info.has("rating")) {
                serie.setNote(info.getString("rating"));
            }

            if (info.has("genre")) {
                serie.setGenres(info.getString("genre"));
            }

            if (info.has("releaseDate")) {
                serie.setDateSortie(info.getString("releaseDate"));
            }
        }
    }

    // Méthodes de mise à jour des ViewHolders
    private void updateViewHolder(ViewHolder holder, Object item) {
        // Réinitialiser tous les champs d'abord
        resetViewHolderState(holder);

        // Full rebind for bare entities only. It ends by replacing the row's focus listener with
        // the overlay-only listener from setupFocusAnimation.
        if (item instanceof FilmEntity) {
            updateFilmViewHolder(holder, (FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            updateSerieViewHolder(holder, (SerieEntity) item);
        } else if (item instanceof ChaineTVEntity) {
            updateChaineTVViewHolder(holder, (ChaineTVEntity) item);
        } else if (item instanceof EPGEntity) {
            updateProgramViewHolder(holder, (EPGEntity) item);
        }

        // Configurer l'animation au focus
        setupFocusAnimation(holder.itemView);
    }

    // Méthode appelée après le chargement des données via API pour mettre à jour le film
    private void updateFilmInItems(String itemId, FilmEntity film) {
        // Runs on the main thread once a film fetch succeeds. The position is found by key, so a
        // SearchResult with the same key is replaced by the bare FilmEntity, and then only its
        // metadata is redrawn through the payload. Marking the key loaded and calling
        // scheduleNextApiCall here is the only place a successful film fetch frees its slot.
        int position = getItemPosition(itemId);
        if (position != -1) {
            items.set(position, film);
            notifyItemChanged(position, "metadata_update");
        }
        loadedItems.add(itemId);
        loadingItems.remove(itemId);

        // Planifier le prochain appel API
        scheduleNextApiCall();
    }

    // Remplace la liste des éléments
    public void setItems(List<Object> newItems, boolean hasMore) {
        // The diff must be computed before items.clear(), because MediaDiffCallback reads the same
        // list object that is cleared below. A null list counts as empty. All fetch state is reset
        // afterwards, so results that come back later only change rows that still have their key.
        this.hasMoreData = hasMore;
        this.isLoading = false;

        // Appliquer DiffUtil
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MediaDiffCallback(
                items,
                newItems != null ? newItems : new ArrayList<>()
        ));

        // Mettre à jour la liste
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }

        // Appliquer les modifications
        diffResult.dispatchUpdatesTo(this);

        // Réinitialiser les états de chargement
        loadingItems.clear();
        // Clearing the cache and the queue lets the new results be fetched again even when they
        // share keys with the old ones.
        loadedItems.clear();
        itemsCache.clear();
        apiCallQueue.clear();
        isProcessingApiCall = false;
        activeApiCalls = 0;
        lastLoadedPosition = -1;
    }

    /**
     * Only updates the flag. A page request or look-ahead that is now allowed waits until the next
     * bind or focus.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMoreData = hasMore;
    }

    // Gérer l'état de chargement
    public void setLoading(boolean loading) {
        // Also rebinds every row through notifyDataSetChanged. Calling setLoading(false) lets
        // paging and look-ahead run again without adding items.
        this.isLoading = loading;
        notifyDataSetChanged();
    }

    /**
     * Sets the page counter directly. The next paging request asks for page + 1.
     */
    public void setPage(int page) {
        this.currentPage = page;
    }

    // Définir la requête de recherche actuelle
    public void setQuery(String query) {
        // Starts a new search: empty list, page 0, hasMoreData true, and every fetch structure and
        // counter reset. isLoading is left unchanged. The caller supplies the first results
        // through setItems or addItems, and the first request triggered by scrolling asks for page
        // 1.
        this.currentQuery = query;
        this.currentPage = 0;
        this.hasMoreData = true;
        items.clear();
        loadingItems.clear();
        loadedItems.clear();
        itemsCache.clear();
        apiCallQueue.clear();
        isProcessingApiCall = false;
        activeApiCalls = 0;
        lastLoadedPosition = -1;
        notifyDataSetChanged();
    }

    // Définir l'écouteur pour charger plus de données
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    // Définir l'écouteur pour les clics sur les éléments
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    // Définir l'écouteur pour les événements de focus
    public void setOnItemFocusListener(OnItemFocusListener listener) {
        this.onItemFocusListener = listener;
    }

    // Affiche l'overlay de focus de l'élément quand il a le focus
    private void setupFocusAnimation(View itemView) {
        // Replaces any earlier focus listener with one that toggles only the overlay. It uses
        // INVISIBLE rather than GONE, so the overlay keeps its layout space.
        itemView.setOnFocusChangeListener((v, hasFocus) -> {
            View overlay = v.findViewById(R.id.focusOverlay);
            if (overlay != null) {
                overlay.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Needs a GridLayoutManager on the attached RecyclerView. Worked case with 4 columns at
     * position 9: row 2, column 1, so up goes to filterAll, down to position 13 if that view is
     * laid out, left to 8 and right to 10. Row 0 keeps the default up navigation, and neighbors
     * that are not laid out are left unset.
     */
    private void setupFocusNavigation(View itemView, int position) {
        // Déterminer le nombre de colonnes de la grille (définie dans le getSpanCount du GridLayoutManager)
        int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();

        // Calculer la position dans la grille
        int row = position / spanCount;
        int column = position % spanCount;

        // Navigation haut -> va toujours vers le filtre
        if (row > 0) {
            itemView.setNextFocusUpId(R.id.filterAll);
        }

        // Navigation bas -> si on n'est pas sur la dernière ligne
        int lastRow = (items.size() - 1) / spanCount;
        // The last row is (size - 1) / spanCount, so in a 10-item, 4-column grid, rows 0 and 1 get
        // a down target and row 2 does not.
        if (row < lastRow) {
            int downPosition = position + spanCount;
            if (downPosition < items.size()) {
                View downView = recyclerView.getLayoutManager().findViewByPosition(downPosition);
                if (downView != null) {
                    itemView.setNextFocusDownId(downView.getId());
                }
            }
        }

        // Navigation gauche
        if (column > 0) {
            View leftView = recyclerView.getLayoutManager().findViewByPosition(position - 1);
            if (leftView != null) {
                itemView.setNextFocusLeftId(leftView.getId());
            }
        }

        // Navigation droite
        if (column < spanCount - 1) {
            int rightPosition = position + 1;
            if (rightPosition < items.size()) {
                View rightView = recyclerView.getLayoutManager().findViewByPosition(rightPosition);
                if (rightView != null) {
                    itemView.setNextFocusRightId(rightView.getId());
                }
            }
        }
    }

    /**
     * Installs the same click and focus behavior as the first listeners in onBindViewHolder,
     * including the marquee restart and the look-ahead from the captured position.
     */
    private void setupItemInteractions(ViewHolder holder, Object item, int position) {
        // Gestionnaire de clic
        holder.itemView.setOnClickListener(v -> handleItemClick(item));

        // Gestionnaire de focus
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (onItemFocusListener != null) {
                onItemFocusListener.onItemFocus(v, item, hasFocus);
            }
            if (holder.title != null) {
                holder.title.setSelected(hasFocus);
            }
            if (hasFocus) {
                if (holder.title != null) {
                    holder.title.setSelected(false);
                }
                if (holder.title != null) {
                    holder.title.post(() -> holder.title.setSelected(true));
                }
                if (holder.thumbnail != null) {
                    holder.thumbnail.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
                }
            } else {
                if (holder.thumbnail != null) {
                    holder.thumbnail.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                }
            }
            if (holder.description != null) {
                holder.description.setSelected(false);
            }
            if (holder.type != null) {
                holder.type.setSelected(false);
            }
            if (holder.group != null) {
                holder.group.setSelected(false);
            }
            if (holder.tvSearchResultDate != null) {
                holder.tvSearchResultDate.setSelected(false);
            }
            if (holder.tvSearchResultDuration != null) {
                holder.tvSearchResultDuration.setSelected(false);
            }
            if (holder.tvSearchResultActors != null) {
                holder.tvSearchResultActors.setSelected(false);
            }
            if (holder.tvSearchResultFirstGenre != null) {
                holder.tvSearchResultFirstGenre.setSelected(false);
            }
            if (holder.focusOverlay != null) {
                holder.focusOverlay.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
            if (hasFocus) {
                checkAndLoadAheadItems(position);
            }
        });
    }

    // Interface pour le chargement de plus de données
    public interface OnLoadMoreListener {

        /**
         * page is currentPage after the increment, pageSize is PAGE_SIZE and query is
         * currentQuery. The listener answers through addItems, setItems or setLoading.
         */
        void onLoadMore(int page, int pageSize, String query);
    }

    /**
     * Translates a position that includes a clear-button row at the top. With either button shown,
     * position 0 gives null and position 3 gives items[2]. Out-of-range positions give null.
     */
    public Object getItem(int position) {
        // Si c'est le bouton "Effacer les favoris", retourner null
        if ((showClearFavoritesButton || showClearHistoryButton) && position == 0) {
            return null;
        }

        // Ajuster l'index si on a un bouton affiché
        int adjustedPosition = (showClearFavoritesButton || showClearHistoryButton) ? position - 1 : position;
        return (adjustedPosition >= 0 && adjustedPosition < items.size()) ? items.get(adjustedPosition) : null;
    }

    /**
     * Replaces the contents and clears both loading sets, but leaves the cache, the queue and the
     * counters alone, and does not notify. The caller must notify the RecyclerView before the next
     * layout, because RecyclerView fails when its item count changes without notice.
     */
    public void setItemsWithoutNotify(List<Object> newItems) {
        if (newItems == null) return;
        items.clear();
        items.addAll(newItems);
        loadingItems.clear();
        loadedItems.clear();
        // Ne pas appeler notifyDataSetChanged()
    }

    /**
     * Linear scan comparing the string keys, returning the first match or NO_POSITION. Fetch
     * callbacks use it instead of stored positions, because the list may have changed since the
     * request.
     */
    public int getItemPosition(String itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (getItemId(items.get(i)).equals(itemId)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Replaces the first entry with the same key, without notifying. An item whose key is not
     * listed is ignored.
     */
    public void updateItemInList(Object item) {
        String itemId = getItemId(item);
        for (int i = 0; i < items.size(); i++) {
            if (getItemId(items.get(i)).equals(itemId)) {
                items.set(i, item);
                break;
            }
        }
    }

    // Nettoyage de la liste et des états de chargement
    public void clearItems() {
        // Empties the list, the loading sets and the cache and rebinds. Unlike setQuery, it leaves
        // the queue, the counters, the page and the paging flags unchanged.
        items.clear();
        loadingItems.clear();
        loadedItems.clear();
        itemsCache.clear();
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The type comparison is case-sensitive here, while handleItemClick lowercases the type. A
     * SearchResult of type "Program" is therefore drawn with the general layout, even though a
     * click still resolves it as a program.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof EPGEntity || (item instanceof SearchResult && "program".equals(((SearchResult) item).getType()))) {
            return VIEW_TYPE_PROGRAM;
        } else if (item instanceof ChaineTVEntity || (item instanceof SearchResult && "channel".equals(((SearchResult) item).getType()))) {
            return VIEW_TYPE_CHANNEL;
        }
        return VIEW_TYPE_NORMAL;
    }

    /**
     * Keeps the RecyclerView for updateUI and setupFocusNavigation; until attachment it is null.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Calls disposables.e(), cancels pending drain tasks, clears the cache and the queue, resets
     * the counters and calls AppDatabase.closeDatabase(). loadingItems and loadedItems are kept.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Nettoyer les ressources
        disposables.e();
        apiCallHandler.removeCallbacksAndMessages(null);
        itemsCache.clear();
        apiCallQueue.clear();
        activeApiCalls = 0;
        isProcessingApiCall = false;

        // Fermer la base de données
        AppDatabase.closeDatabase();
    }

    /**
     * Set only in onAttachedToRecyclerView, so it is null before the adapter is first attached.
     */
    private RecyclerView recyclerView;

    /**
     * Only hasEPGData reads this value; the click and EPG paths ask SessionManager.
     */
    public void setActivePlaylistId(long id) {
        activePlaylistId = id;
    }

    /**
     * Matches rows by the same key scheme as getItemId and compares contents with equals, so the
     * entity classes' equals methods decide whether a row with the same key is rebound.
     */
    public static class MediaDiffCallback extends DiffUtil.Callback {
        private final List<Object> oldList;
        private final List<Object> newList;

        public MediaDiffCallback(List<Object> oldList, List<Object> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        /**
         * Two rows count as the same item when their string keys are equal, so a FilmEntity and a
         * "film" SearchResult with the same id match.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Utiliser l'ID unique pour identifier les éléments
            String oldId = getItemIdStatic(oldList.get(oldItemPosition));
            String newId = getItemIdStatic(newList.get(newItemPosition));
            return oldId.equals(newId);
        }

        /**
         * A film changed in place by a fetch is the same object in both lists, so equals returns
         * true and that row is not redrawn through this diff.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Comparer le contenu des éléments (méthode equals)
            Object oldItem = oldList.get(oldItemPosition);
            Object newItem = newList.get(newItemPosition);
            return oldItem.equals(newItem);
        }

        /**
         * Must build exactly the same keys as getItemId(Object); the nested class is static, so it
         * keeps its own copy.
         */
        private static String getItemIdStatic(Object item) {
            if (item instanceof FilmEntity) {
                return "film_" + ((FilmEntity) item).getId();
            } else if (item instanceof SerieEntity) {
                return "serie_" + ((SerieEntity) item).getId();
            } else if (item instanceof ChaineTVEntity) {
                return "channel_" + ((ChaineTVEntity) item).getId();
            } else if (item instanceof EPGEntity) {
                return "program_" + ((EPGEntity) item).getId();
            } else if (item instanceof SearchResult) {
                SearchResult searchResult = (SearchResult) item;
                return searchResult.getType() + "_" + searchResult.getId();
            }
            return "unknown_" + item.hashCode();
        }
    }

    /**
     * Only affects how getItem maps positions. Nothing is rebound and getItemCount stays the same.
     */
    public void setShowClearFavoritesButton(boolean show) {
        this.showClearFavoritesButton = show;
    }

    public boolean isShowClearFavoritesButton() {
        return showClearFavoritesButton;
    }

    public boolean isShowClearHistoryButton() {
        return showClearHistoryButton;
    }

    public void setShowClearHistoryButton(boolean show) {
        this.showClearHistoryButton = show;
    }

    // Déclenche le chargement des métadonnées d'un film si elles sont incomplètes
    public void triggerFilmLoadIfNecessary(int position) {
        // Entry point for callers to force a film fetch by position. It accepts a bare film or a
        // SearchResult whose type is "film" in any letter case and whose data is a FilmEntity. It
        // starts only when the film is incomplete and neither loading nor loaded. It takes a slot
        // directly and calls loadFilmData without adding the key to loadingItems first.
        if (position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        String typeName = item != null ? item.getClass().getSimpleName() : "null";
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            String itemId = getItemId(film);
            boolean incomplete = isFilmDataIncomplete(film);
            boolean loading = loadingItems.contains(itemId);
            boolean loaded = loadedItems.contains(itemId);
            Log.d(TAG, "[triggerFilmLoad] Pos: " + position + ", Type: FilmEntity, Name: " + film.getNom()
                    + ", Incomplete: " + incomplete + ", Loading: " + loading + ", Loaded: " + loaded);
            if (incomplete && !loading && !loaded) {
                Log.d(TAG, "[triggerFilmLoad] Chargement nécessaire pour film: " + film.getNom() + " (pos: " + position + ")");
                activeApiCalls++;
                loadFilmData(film, itemId);
            } else {
                Log.v(TAG, "[triggerFilmLoad] Pas de chargement pour film: " + film.getNom()
                        + " (raison: Incomplete=" + incomplete + ", Loading=" + loading + ", Loaded=" + loaded + ")");
            }
        } else if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;
            if ("film".equalsIgnoreCase(result.getType()) && result.getData() instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) result.getData();
                String itemId = getItemId(film);
                boolean incomplete = isFilmDataIncomplete(film);
                boolean loading = loadingItems.contains(itemId);
                boolean loaded = loadedItems.contains(itemId);
                Log.d(TAG, "[triggerFilmLoad] Pos: " + position + ", Type: SearchResult(Film), Name: " + film.getNom()
                        + ", Incomplete: " + incomplete + ", Loading: " + loading + ", Loaded: " + loaded);
                if (incomplete && !loading && !loaded) {
                    Log.d(TAG, "[triggerFilmLoad] Chargement nécessaire pour SearchResult film: " + film.getNom() + " (pos: " + position + ")");
                    activeApiCalls++;
                    loadFilmData(film, itemId);
                } else {
                    Log.v(TAG, "[triggerFilmLoad] Pas de chargement pour SearchResult film: " + film.getNom()
                            + " (raison: Incomplete=" + incomplete + ", Loading=" + loading + ", Loaded=" + loaded + ")");
                }
            }
        } else {
            Log.v(TAG, "[triggerFilmLoad] Pos: " + position + ", Type: " + typeName + " -> Ignoré pour chargement film.");
        }
    }

    // Met à jour le statut favori d'un film dans la liste
    public void updateFilmFavoriteStatus(int filmId, boolean isFavorite) {
        // Redraws only the star of the first row holding that film, bare or wrapped, through a
        // FavoriteChangePayload. The scan stops at that first match.
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            FilmEntity film = null;
            if (item instanceof FilmEntity) {
                film = (FilmEntity) item;
            } else if (item instanceof SearchResult && ((SearchResult) item).getData() instanceof FilmEntity) {
                film = (FilmEntity) ((SearchResult) item).getData();
            }
            if (film != null && film.getId() == filmId) {
                notifyItemChanged(i, new FavoriteChangePayload(isFavorite));
                break;
            }
        }
    }

    // Met à jour le statut favori d'une série dans la liste
    public void updateSerieFavoriteStatus(int serieId, boolean isFavorite) {
        // Same as updateFilmFavoriteStatus for series: the first matching row, bare or wrapped,
        // gets a star-only payload.
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            SerieEntity serie = null;
            if (item instanceof SerieEntity) {
                serie = (SerieEntity) item;
            } else if (item instanceof SearchResult && ((SearchResult) item).getData() instanceof SerieEntity) {
                serie = (SerieEntity) ((SearchResult) item).getData();
            }
            if (serie != null && serie.getId() == serieId) {
                notifyItemChanged(i, new FavoriteChangePayload(isFavorite));
                break;
            }
        }
    }

    // Gère le clic sur une EPGEntity (programme TV)
    private void handleProgramClick(EPGEntity program) {
        // Looks the channel up by the program's tvg id. When it is found, the player decision goes
        // through launchVideoPlayer. When it is not, the channels airing the same title, start and
        // stop in the active playlist are listed: none shows a toast, one launches directly and
        // several open the selection dialog.
        if (program == null) return;
        long currentPlaylistId = SessionManager.getInstance(context).getActivePlaylistId();
        if (currentPlaylistId == -1) {
            Toast.makeText(context, context.getString(R.string.toast_playlist_non_selectionnee), Toast.LENGTH_SHORT).show();
            return;
        }
        bb.j single = new nb.b_2(() -> database.chaineTVDao().getChaineByTvgId(program.getChannel()), 1).e(ub.f_2.a);
        cb.e_2 mainThread = cb.b_2.a();
        jb.d_2 observer = new jb.d_2(
                result -> {
                    ChaineTVEntity chaine = (ChaineTVEntity) result;
                    if (chaine != null) {
                        launchVideoPlayer(chaine, program);
                    } else {
                        // This fallback query runs inside the result handler, which is a different
                        // place from where the first lookup lambda ran.
                        List<ChaineTVEntity> channels = database.epgDao().getChannelsForSameProgram(currentPlaylistId, program.getTitle(), program.getStart(), program.getStop());
                        if (channels == null) channels = new ArrayList<>();
                        if (channels.isEmpty()) {
                            Toast.makeText(context, context.getString(R.string.toast_aucune_chaine_trouvee_pour_ce_programme), Toast.LENGTH_SHORT).show();
                        } else if (channels.size() == 1) {
                            // Une seule chaîne : on ouvre le player
                            launchVideoPlayer(channels.get(0), program);
                        } else {
                            // Plusieurs chaînes : on affiche la dialog de sélection
                            showChannelSelectionDialog(channels, program);
                        }
                    }
                },
                throwable -> Toast.makeText(context, context.getString(R.string.toast_erreur_lors_de_la_recherche_de_la_chaine), Toast.LENGTH_SHORT).show());
        try {
            single.c(new nb.g_2(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
        }
        disposables.d(observer);
    }

    // Ouvre la chaîne en tenant compte de l'état du programme (à venir, terminé, timeshift)
    private void launchVideoPlayer(ChaineTVEntity chaine, EPGEntity program) {
        // Three cases, worked for a program from 20:00 to 21:00. At 19:00 it is upcoming, so a
        // dialog offers the live channel. At 22:00 on a channel without archive, a dialog offers
        // the live channel. At 22:00 with archive, the program is sent for timeshift. At 20:30, or
        // at exactly 21:00 (not later than stop), the live channel opens with no program.
        long now = System.currentTimeMillis();
        long startMillis = DateUtils.convertEPGTimeToMillis(program.getStart());
        boolean isUpcoming = now < startMillis;
        boolean isFinished = now > DateUtils.convertEPGTimeToMillis(program.getStop());
        boolean tvArchiveEnabled = chaine.isTvArchiveEnabled();
        // The upcoming dialog and the finished-without-archive dialog both open the channel live,
        // with a null program, so no programData reaches the player from them.
        if (isUpcoming) {
            i.k_2 builder = new i.k_2(context).setTitle(context.getString(R.string.dialog_programme_a_venir));
            String message = context.getString(R.string.dialog_ce_programme) + program.getTitle()
                    + context.getString(R.string.dialog_commencera)
                    + DateUtils.formatEPGTimeToHourMinute(program.getStart())
                    + context.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine);
            builder.a.g = message;
            builder.c(context.getString(R.string.dialog_ouvrir_la_chaine), (dialog, which) -> startVideoPlayer(chaine, null));
            builder.b(context.getString(R.string.text_annuler), null);
            builder.d();
        } else if (isFinished && !tvArchiveEnabled) {
            i.k_2 builder = new i.k_2(context).setTitle(context.getString(R.string.dialog_timeshift_non_disponible));
            String message = context.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend);
            builder.a.g = message;
            builder.c(context.getString(R.string.dialog_ouvrir_la_chaine_en_direct), (dialog, which) -> startVideoPlayer(chaine, null));
            builder.b(context.getString(R.string.text_annuler), null);
            builder.d();
        } else {
            // A program is passed on only when it has finished and the channel has an archive;
            // otherwise the channel opens live.
            startVideoPlayer(chaine, isFinished ? program : null);
        }
    }

    // Adapter de sélection de chaîne pour un programme diffusé sur plusieurs chaînes
    public class ChannelSelectionAdapter extends RecyclerView.Adapter<ChannelSelectionAdapter.ChannelViewHolder> {
        /**
         * Inner, not static, so it can use the outer adapter's database and disposables. Its own
         * context field shadows the outer one inside this class.
         */
        private final List<ChaineTVEntity> channels;
        private final OnChannelSelectedListener listener;
        private final Context context;

        public interface OnChannelSelectedListener {
            void onChannelSelected(ChaineTVEntity channel);
        }

        public ChannelSelectionAdapter(Context context, List<ChaineTVEntity> channels, OnChannelSelectedListener listener) {
            this.context = context;
            this.channels = channels;
            this.listener = listener;
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_channel_selection, parent, false);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position) {
            // Each row shows the channel name, its group (looked up when the group id is
            // positive), its logo or the TV icon, and the timeshift icon when the channel has an
            // archive. A click passes the channel to the listener.
            ChaineTVEntity channel = channels.get(position);
            holder.channelName.setText(channel.getDisplayName());

            if (channel.getGroupId() != null && channel.getGroupId() > 0) {
                bb.j single = new nb.b_2(() -> database.groupDao().getGroupById(channel.getGroupId()), 1).e(ub.f_2.a);
                cb.e_2 mainThread = cb.b_2.a();
                jb.d_2 observer = new jb.d_2(
                        result -> {
                            GroupEntity group = (GroupEntity) result;
                            if (group != null) {
                                holder.channelGroup.setText(group.getCustomName());
                                holder.channelGroup.setVisibility(View.VISIBLE);
                            } else {
                                holder.channelGroup.setVisibility(View.GONE);
                            }
                        },
                        throwable -> holder.channelGroup.setVisibility(View.GONE));
                try {
                    single.c(new nb.g_2(observer, mainThread));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    throw androidx.media3.common.util.b_2.g(e, "subscribeActual failed", e);
                }
                disposables.d(observer);
            } else {
                holder.channelGroup.setVisibility(View.GONE);
            }

            if (channel.getLogoUrl() != null && !channel.getLogoUrl().isEmpty()) {
                Glide.with(context).load(channel.getLogoUrl())
                        .d(u4.l_2.b)
                        .x(b5.p_2.d, new b5.h_2())
                        .into(holder.channelLogo);
            } else {
                holder.channelLogo.setImageResource(R.drawable.ic_tv);
            }
            // The timeshift icon matches the condition under which a finished program can be
            // passed to the player.
            holder.timeshiftIcon.setVisibility(channel.isTvArchiveEnabled() ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChannelSelected(channel);
                }
            });
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        public static class ChannelViewHolder extends RecyclerView.ViewHolder {
            ImageView channelLogo;
            TextView channelName;
            TextView channelGroup;
            ImageView timeshiftIcon;
            public ChannelViewHolder(View itemView) {
                super(itemView);
                channelLogo = itemView.findViewById(R.id.channelLogo);
                channelName = itemView.findViewById(R.id.channelName);
                channelGroup = itemView.findViewById(R.id.channelGroup);
                timeshiftIcon = itemView.findViewById(R.id.timeshiftIcon);
            }
        }
    }

    /**
     * Shows the channels carrying the program in a list. Choosing one applies the same upcoming,
     * finished-without-archive or play rule as launchVideoPlayer, so the two must be changed
     * together.
     */
    private void showChannelSelectionDialog(List<ChaineTVEntity> channels, EPGEntity program) {
        i.k_2 builder = new i.k_2(context);
        builder.setTitle(context.getString(R.string.dialog_choisir_une_chaine));
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_channels_selection, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.channelsRecyclerView);
        // Start and stop are converted again at selection time, so the upcoming or finished state
        // reflects when the user chooses, not when the dialog opened.
        ChannelSelectionAdapter adapter = new ChannelSelectionAdapter(context, channels, channel -> {
            boolean tvArchiveEnabled = channel.isTvArchiveEnabled();
            long now = System.currentTimeMillis();
            long startMillis = DateUtils.convertEPGTimeToMillis(program.getStart());
            boolean isUpcoming = now < startMillis;
            boolean isFinished = now > DateUtils.convertEPGTimeToMillis(program.getStop());
            if (isUpcoming) {
                i.k_2 upcomingBuilder = new i.k_2(context).setTitle(context.getString(R.string.dialog_programme_a_venir));
                String message = context.getString(R.string.dialog_ce_programme) + program.getTitle()
                        + context.getString(R.string.dialog_commencera)
                        + DateUtils.formatEPGTimeToHourMinute(program.getStart())
                        + context.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine);
                upcomingBuilder.a.g = message;
                upcomingBuilder.c(context.getString(R.string.dialog_ouvrir_la_chaine), (dialog, which) -> startVideoPlayer(channel, null));
                upcomingBuilder.b(context.getString(R.string.text_annuler), null);
                upcomingBuilder.d();
            } else if (isFinished && !tvArchiveEnabled) {
                i.k_2 finishedBuilder = new i.k_2(context).setTitle(context.getString(R.string.dialog_timeshift_non_disponible));
                String message = context.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend);
                finishedBuilder.a.g = message;
                finishedBuilder.c(context.getString(R.string.dialog_ouvrir_la_chaine_en_direct), (dialog, which) -> startVideoPlayer(channel, null));
                finishedBuilder.b(context.getString(R.string.text_annuler), null);
                finishedBuilder.d();
            } else {
                startVideoPlayer(channel, isFinished ? program : null);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        builder.setView(dialogView);
        builder.b(context.getString(R.string.text_annuler), null);
        builder.d();
    }

    private void startVideoPlayer(ChaineTVEntity chaine, EPGEntity program) {
        // Builds the player intent from the channel, reads the user and playlist from the session
        // at this moment, and corrects the group id with the same lookup by name as
        // handleItemClick. The database is queried synchronously on the calling thread.
        Intent intent = new Intent(context, VideoPlayerActivity_TV.class);
        intent.putExtra("videoUrl", chaine.getUrlStream());
        intent.putExtra("filmName", chaine.getDisplayName());
        intent.putExtra("channelId", chaine.getId());
        intent.putExtra("channelGroupId", chaine.getGroupId());
        intent.putExtra("logoUrl", chaine.getLogoUrl());
        long currentUserId = SessionManager.getInstance(context).getActiveUserId();
        long currentPlaylistId = SessionManager.getInstance(context).getActivePlaylistId();
        intent.putExtra("launchedFromSearch", true);
        intent.putExtra("actualChannelId", chaine.getId());
        // Starts from the channel's own group id, which is kept when the group already belongs to
        // the active playlist or when no group with the same name exists there.
        long correctGroupId = chaine.getGroupId();
        try {
            AppDatabase database = AppDatabase.getDatabase(context);
            GroupEntity originalGroup = database.groupDao().getGroupById(chaine.getGroupId());
            if (originalGroup != null && originalGroup.getPlaylistId() != currentPlaylistId) {
                String groupNameToSearch = originalGroup.getCustomName() != null
                        ? originalGroup.getCustomName()
                        : originalGroup.getOriginalName();
                GroupEntity correspondingGroup = database.groupDao().findGroupByName(currentPlaylistId, groupNameToSearch);
                if (correspondingGroup != null) {
                    correctGroupId = correspondingGroup.getId();
                    Log.d(TAG, "startVideoPlayer: Groupe corrigé de " + chaine.getGroupId() + " vers " + correctGroupId + " pour playlist " + currentPlaylistId);
                } else {
                    Log.w(TAG, "startVideoPlayer: Aucun groupe équivalent trouvé pour '" + groupNameToSearch + "' dans playlist " + currentPlaylistId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "startVideoPlayer: Erreur lors de la recherche du groupe équivalent", e);
        }
        intent.putExtra("actualGroupId", correctGroupId);
        intent.putExtra("userId", currentUserId);
        intent.putExtra("playlistId", currentPlaylistId);
        // Only a finished program on a channel with archive reaches this point. The player
        // receives its title, start, stop and description as strings in a "programData" bundle.
        if (program != null) {
            Bundle b = new Bundle();
            b.putString("programTitle", program.getTitle());
            b.putString("programStart", program.getStart());
            b.putString("programStop", program.getStop());
            b.putString("programDesc", program.getDesc());
            intent.putExtra("programData", b);
        }
        context.startActivity(intent);
    }

    // Vérifie en arrière-plan si la chaîne a des programmes EPG en cours ou à venir (le résultat n'est pas utilisé)
    private boolean hasEPGData(String channelId) {
        CompletableFuture.supplyAsync(() -> {
            try {
                String currentTime = DateUtils.getCurrentDateTimeInEPGFormat();
                database.epgDao().countAllPrograms(activePlaylistId);
                List<EPGEntity> programs = database.epgDao().getCurrentAndFutureProgramsByChannelId(activePlaylistId, channelId, currentTime);
                return programs != null && !programs.isEmpty();
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        });
        return false;
    }
}
