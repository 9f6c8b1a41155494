/*
 * Fills a search-result media card from a channel entity that arrives through an RxJava consumer.
 * The poster gets the channel logo through Glide or a placeholder, and the cast text gets the
 * channel name or a generic unknown-channel string. The duration view is shown only when a
 * positive channel id allows a lookup, which runs on the IO scheduler and delivers its result or
 * error to the holder on the main thread. That subscription joins the adapter's disposables. Any
 * kind other than 0 resets the card to the same unknown-channel defaults.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;

public final class ChannelImageConsumer implements io.reactivex.rxjava3.functions.Consumer {
    /**
     * Selects the branch in accept: 0 binds the received channel, and any other value ignores the
     * argument and shows the defaults.
     */
    public final int kind;
    public final SearchResultAdapter adapter;
    public final MediaCardViewHolder holder;

    public ChannelImageConsumer(SearchResultAdapter searchResultAdapter, MediaCardViewHolder mediaCardViewHolder, int kind) {
        this.kind = kind;
        this.adapter = searchResultAdapter;
        this.holder = mediaCardViewHolder;
    }

    @Override // xc.b_2
    public final void accept(Object obj) {
        SearchResultAdapter adapter = this.adapter;
        MediaCardViewHolder holder = this.holder;
        switch (kind) {
            case 0:
                ChaineTVEntity entity = (ChaineTVEntity) obj;
                String logoUrl = entity.logoUrl;
                // Glide is started only when there is a non-empty URL and the adapter reports the
                // poster view's activity as alive; otherwise the placeholder is set directly, so a
                // reused holder does not keep an earlier channel's logo.
                if (logoUrl != null && !logoUrl.isEmpty() && SearchResultAdapter.isActivityAlive(holder.posterView)) {
                    ImageView posterView = holder.posterView;
                    // Disk caching is turned off for logos, so a bind never reads a logo from the
                    // disk cache; a failed load falls back to the placeholder drawable.
                    Glide.with(posterView).load(entity.logoUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).error(R.drawable.placeholder).into(posterView);
                } else {
                    holder.posterView.setImageResource(R.drawable.placeholder);
                }
                if (holder.castView != null) {
                    String name = entity.name;
                    // Null and empty names both show the localized unknown-channel text, e.g. a
                    // name of "" gives that string rather than a blank label.
                    String title = name == null || name.isEmpty() ? adapter.activity.getString(R.string.text_chaine_inconnue) : name;
                    holder.castView.setText(title);
                }
                Long channelId = (long) entity.channelId;
                View durationView = holder.durationView;
                // Ids of 0 or below hide the duration view and start no lookup, and a null
                // durationView skips both paths.
                if (channelId != null && channelId > 0L && durationView != null) {
                    durationView.setVisibility(View.VISIBLE);
                    // Load in the background, then update the holder on the main thread
                    ChannelLookupCallable lookupTask = new ChannelLookupCallable(adapter, entity, 1);
                    io.reactivex.rxjava3.disposables.Disposable disposable = io.reactivex.rxjava3.core.Single.fromCallable(lookupTask)
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ProgramTextConsumer(holder, 0), new androidx.media3.exoplayer.analytics.a_2(entity, holder, 18));
                    // Adding the disposable to the adapter's collection lets the pending lookup be
                    // disposed together with the adapter's other subscriptions.
                    adapter.disposables.add(disposable);
                } else if (durationView != null) {
                    durationView.setVisibility(View.GONE);
                }
                return;
            default:
                TextView castView = holder.castView;
                if (castView != null) {
                    castView.setText(adapter.activity.getString(R.string.text_chaine_inconnue));
                }
                ImageView posterImage = holder.posterView;
                if (posterImage != null) {
                    posterImage.setImageResource(R.drawable.placeholder);
                }
                View extraView = holder.durationView;
                if (extraView != null) {
                    extraView.setVisibility(View.GONE);
                }
                return;
        }
    }
}
