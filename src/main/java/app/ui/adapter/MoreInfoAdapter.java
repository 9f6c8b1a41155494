/*
 * Shows films and series as content cards in a RecyclerView. Each card has a title, an optional
 * playlist name, an optional rating and a cover image loaded with Glide. The items list is public
 * and is filled from outside this class, and playlist names arrive through setPlaylistNames;
 * onBindViewHolder reads both for every card. The adapter keeps the RecyclerView it is attached
 * to, using it for string resources and to defer refreshes that arrive during layout. Stable ids
 * derived from each item's content let the RecyclerView track cards across refreshes.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.api.RatingsApi;
import app.dispatch2.DispatchRunnable;
import app.epg.ClickDispatcher2;
import app.epg.MoreInfoHolder;
import app.epg.FocusHandler;
import app.rating.Rating2;
import app.zalvolin.KeyHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MoreInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public final MoreInfoHolder onItemClick;
  public final MoreInfoHolder onItemKey;
  /**
   * Elements are expected to be FilmEntity or SerieEntity. Other objects still bind, with an empty
   * title, no playlist label and the default image.
   */
  public final ArrayList items = new ArrayList();
  /**
   * Keyed by playlist id. Bind looks names up with a boxed long, so keys of another numeric type,
   * such as Integer, never match.
   */
  public final LinkedHashMap playlistNames = new LinkedHashMap();
  /**
   * Non-null only while the adapter is attached. When it is null, bind cannot build the default
   * playlist label and leaves the label empty.
   */
  @Nullable public RecyclerView recyclerView;

  public MoreInfoAdapter(
      @Nullable MoreInfoHolder onItemClick, @Nullable MoreInfoHolder onItemKey) {
    super();
    this.onItemClick = onItemClick;
    this.onItemKey = onItemKey;
    // Stable ids require getItemId to return the same value for the same item across data changes,
    // which the content-based key provides.
    setHasStableIds(true);
  }

  // Stable id built from the content type, its ids and its playlist.
  @Override
  public final long getItemId(int position) {
    if (position >= 0 && position < items.size()) {
      Object object = items.get(position);
      String str;
      if (object instanceof FilmEntity) {
        FilmEntity film = (FilmEntity) object;
        // For a film with id 12, playlistId 3 and userId 7, the key is "film:12:3:7", and the id
        // is that string's int hashCode widened to long.
        str =
            "film:"
                + String.valueOf(film.id)
                + ":"
                + String.valueOf(film.playlistId)
                + ":"
                + String.valueOf(film.userId);
      } else if (object instanceof SerieEntity) {
        SerieEntity series = (SerieEntity) object;
        str =
            "serie:"
                + String.valueOf(series.id)
                + ":"
                + String.valueOf(series.playlistId)
                + ":"
                + String.valueOf(series.userId);
      } else {
        // Any other object uses its own hashCode turned into a string, which is then hashed again.
        str = String.valueOf(object.hashCode());
      }
      return str.hashCode();
    }
    // Positions outside the list return -1, the same value as RecyclerView.NO_ID.
    return -1L;
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  @Override
  public final void onAttachedToRecyclerView(@androidx.annotation.NonNull RecyclerView view) {
    super.onAttachedToRecyclerView(view);
    recyclerView = view;
  }

  @Override
  public final void onDetachedFromRecyclerView(@androidx.annotation.NonNull RecyclerView view) {
    RecyclerView current = recyclerView;
    // The field is cleared only when the detaching view is the one stored, so detaching from an
    // older RecyclerView does not drop the current one.
    if (current == view) {
      recyclerView = null;
    }
    super.onDetachedFromRecyclerView(view);
  }

  @Override
  @androidx.annotation.NonNull
  public final RecyclerView.ViewHolder onCreateViewHolder(
      @androidx.annotation.NonNull ViewGroup parent, int viewType) {
    View inflate =
        android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_info_content_card, parent, false);
    // All cards share one view type, and viewType is ignored.
    return new ZalriRixCardCopyViewHolder(inflate);
  }

  @Override
  public final void onBindViewHolder(
      @androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
    ZalriRixCardCopyViewHolder cardHolder = (ZalriRixCardCopyViewHolder) holder;
    ArrayList list = items;
    Object content = list.get(position);
    long playlistId;
    Object object = items.get(position);
    if (object instanceof FilmEntity) {
      playlistId = ((FilmEntity) object).playlistId;
    } else {
      playlistId = object instanceof SerieEntity ? ((SerieEntity) object).playlistId : 0L;
    }
    // A name from setPlaylistNames wins. Otherwise a positive id gets text_playlist_default
    // formatted with that id, for example 4. An id of 0, or a detached adapter, gives an empty
    // label, which hides the playlist view.
    String str = (String) playlistNames.get(playlistId);
    if (TextUtils.isEmpty(str)) {
      str =
          playlistId > 0L && recyclerView != null
              ? recyclerView
                  .getContext()
                  .getString(R.string.text_playlist_default, playlistId)
              : "";
    }
    int itemCount = items.size();
    // Marks the final card for the key handler: in a list of 5 items, only position 4 is last.
    boolean last = ((position == itemCount - 1) ? 1 : 0) != 0;
    // Series prefer nom and fall back to name when nom is empty, while films use name. A null name
    // becomes an empty string, so setText and the content description never receive null.
    String title = content instanceof FilmEntity
        ? (((FilmEntity) content).name != null ? ((FilmEntity) content).name : "")
        : content instanceof SerieEntity
            ? (!TextUtils.isEmpty(((SerieEntity) content).nom)
                    ? ((SerieEntity) content).nom
                    : (((SerieEntity) content).name != null ? ((SerieEntity) content).name : ""))
            : "";
    cardHolder.title.setText(title);
    cardHolder.itemView.setContentDescription(title);
    if (TextUtils.isEmpty(str)) {
      cardHolder.playlist.setVisibility(View.GONE);
      cardHolder.playlist.setText("");
    } else {
      cardHolder.playlist.setVisibility(View.VISIBLE);
      cardHolder.playlist.setText(str);
    }
    // Films pass their rating field and series their getNote value to RatingsApi.parseRating. A
    // null result or an empty label hides the whole rating row.
    Rating2 parseRating =
        RatingsApi.parseRating(
            content instanceof FilmEntity
                ? ((FilmEntity) content).rating
                : content instanceof SerieEntity ? ((SerieEntity) content).getNote() : null);
    String rated = parseRating != null ? parseRating.label : null;
    if (TextUtils.isEmpty(rated)) {
      cardHolder.ratingRow.setVisibility(View.GONE);
      cardHolder.rating.setText("");
    } else {
      cardHolder.ratingRow.setVisibility(View.VISIBLE);
      cardHolder.rating.setText(rated);
    }
    // The unavailable marker is hidden on every bind, so a recycled holder never keeps it visible.
    cardHolder.unavailable.setVisibility(View.GONE);
    String coverUrl;
    String fallbackCoverUrl;
    if (content instanceof FilmEntity) {
      coverUrl = ((FilmEntity) content).imageUrl;
      fallbackCoverUrl = ((FilmEntity) content).posterUrl;
    } else if (content instanceof SerieEntity) {
      coverUrl = ((SerieEntity) content).logoUrl;
      fallbackCoverUrl = ((SerieEntity) content).cover;
    } else {
      coverUrl = null;
      fallbackCoverUrl = null;
    }
    RequestOptions options =
        new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image);
    // Both the placeholder and the error image are default_image, and centerCrop fills the poster
    // bounds.
    RequestOptions requestOptions = options.centerCrop();
    // The cover is loaded first, the fallback cover is used when it fails.
    if (!TextUtils.isEmpty(coverUrl)) {
      RequestBuilder request =
          Glide.with(cardHolder.itemView)
              .load(coverUrl)
              .apply(requestOptions);
      // With only one URL, that URL is loaded directly. With none, default_image is loaded
      // explicitly, so a recycled poster does not keep an earlier cover.
      if (!TextUtils.isEmpty(fallbackCoverUrl)) {
        request =
            request.error(
                Glide.with(cardHolder.itemView)
                    .load(fallbackCoverUrl)
                    .apply(requestOptions));
      }
      request.into(cardHolder.poster);
    } else if (!TextUtils.isEmpty(fallbackCoverUrl)) {
      Glide.with(cardHolder.itemView)
          .load(fallbackCoverUrl)
          .apply(requestOptions)
          .into(cardHolder.poster);
    } else {
      Glide.with(cardHolder.itemView)
          .load(R.drawable.default_image)
          .apply(requestOptions)
          .into(cardHolder.poster);
    }
    MoreInfoHolder clickPresenter = onItemClick;
    // Listeners are created anew on each bind so a recycled card acts on its current item; the
    // click listener receives the item itself.
    cardHolder.itemView.setOnClickListener(new ClickDispatcher2(clickPresenter, content, 25));
    cardHolder.itemView.setOnFocusChangeListener(new FocusHandler(cardHolder, 21));
    MoreInfoHolder keyPresenter = onItemKey;
    cardHolder.itemView.setOnKeyListener(new KeyHandler(2, keyPresenter, last));
    // Scale is reset to 1 so a recycled card starts unscaled, whatever scale it was left at.
    cardHolder.poster.setScaleX(1.0F);
    cardHolder.poster.setScaleY(1.0F);
  }

  // Replaces the playlist names and refreshes the list only when they changed.
  public final void setPlaylistNames(@Nullable Map names) {
    // null is compared as an empty map. Passing null when no names are stored does nothing, and
    // passing null otherwise clears the stored names.
    Map normalized = names != null ? names : new LinkedHashMap<>();
    LinkedHashMap current = playlistNames;
    if (current.equals(normalized)) {
      return;
    }
    // The entries are copied into the adapter's own map, so later changes to the caller's map do
    // not show up until the next call.
    current.clear();
    if (names != null) {
      current.putAll(names);
    }
    RecyclerView view = recyclerView;
    // notifyDataSetChanged throws while the RecyclerView is computing a layout. In that case a
    // DispatchRunnable for this adapter is posted to the view instead of notifying now.
    if (view != null && view.isComputingLayout()) {
      view.post(new DispatchRunnable(this, 10));
    } else {
      notifyDataSetChanged();
    }
  }
}
