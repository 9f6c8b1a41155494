package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

/**
 * Holder for the more-info content card. It reads the same view ids as ZalriRixCardViewHolder, so
 * the layout must define all six.
 */
public final class ZalriRixCardCopyViewHolder extends RecyclerView.ViewHolder {
  public final ImageView poster;
  public final TextView title;
  public final TextView playlist;
  public final TextView rating;
  public final View ratingRow;
  public final TextView unavailable;

  public ZalriRixCardCopyViewHolder(@androidx.annotation.NonNull View itemView) {
    super(itemView);
    poster = itemView.findViewById(R.id.ivZalriRixCardPoster);
    title = itemView.findViewById(R.id.zalvoLinCardTitle);
    playlist = itemView.findViewById(R.id.zalvoLinCardPlaylist);
    rating = itemView.findViewById(R.id.zalvoLinCardRating);
    ratingRow = itemView.findViewById(R.id.zalriRixCardRatingRow);
    unavailable = itemView.findViewById(R.id.zalvoLinUnavailable);
  }
}
