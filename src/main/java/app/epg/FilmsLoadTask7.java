/*
 * Runnable with two jobs picked by mode. Mode 0 warms Glide's cache with up to eight poster images
 * from the list. Any other mode first shows and selects the first item. Outside favorites it then
 * starts an RxJava load through AsyncLoader mode 5, sending success to FilmsCallback 13 and
 * failure to FilmsCallback 14. In favorites it instead updates the count state directly.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import app.startup.AsyncLoader;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;

import com.bumptech.glide.request.RequestOptions;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FilmsLoadTask7 implements Runnable {
    public final int mode;

    public final FilmsActivity activity;
    public final List items;
    public FilmsLoadTask7(FilmsActivity activity, List items, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void run() {
        List items = this.items;
        FilmsActivity activity = this.activity;
        switch (this.mode){
            default:
                // Detail and selection need a layout manager and a non-empty list. For an empty
                // list nothing is selected, but the loading step below still runs.
                if (activity.recyclerView.getLayoutManager() != null && !items.isEmpty()) {
                    Object firstItem = items.get(0);
                    activity.showDetails(firstItem);

                    int firstIndex = 0;
                    activity.handleItemSelected(firstIndex, firstItem);
                }

                // Either flag being set counts as favorites context and skips the asynchronous
                // load.
                if (!activity.favoritesMode && !activity.fromFavorites) {
                    AsyncLoader loader = new AsyncLoader(activity, 5);
                    // Loaded on the io scheduler, results handed to the callbacks on the main thread.
                    io.reactivex.rxjava3.disposables.Disposable observer = io.reactivex.rxjava3.core.Single.fromCallable(loader)
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new FilmsCallback(activity, 13), new FilmsCallback(activity, 14));

                    // The subscription is kept in activity.disposables with the activity's other
                    // subscriptions.
                    activity.disposables.add(observer);
                } else {
                    FilmsAdapter adapter = activity.adapter;
                    // The count comes from the adapter's current items when an adapter exists,
                    // otherwise from allEntities. The loadFailed flag is then cleared and the
                    // indicator refreshed with 0.
                    if (adapter != null) activity.lastSearchLength = adapter.items.size();
                    else activity.lastSearchLength = activity.allEntities.size();
                    activity.loadFailed = false;
                    activity.updateCountIndicator(0);
                }
            break;
            case 0: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // Precarga de las primeras imágenes de la lista
                int preloadCount = Math.min(8, items.size());
                // The set drops repeated URLs. Duplicates still use up one of the eight slots, so
                // fewer than eight requests may be sent.
                Set<String> seen = new HashSet<>(preloadCount);
                for (int i = 0; i < preloadCount; i++) {
                    Object item = items.get(i);
                    String url = null;
                    // The URL is read from FilmEntity.description or SerieEntity.group. Items of
                    // other types, or with a null or empty value, are skipped.
                    if (item instanceof FilmEntity) url = ((FilmEntity) item).description;
                    else if (item instanceof SerieEntity) url = ((SerieEntity) item).group;
                    if (url == null || url.isEmpty() || !seen.add(url)) continue;

                    com.bumptech.glide.RequestBuilder req = com.bumptech.glide.Glide.with(activity).load(url);
                    RequestOptions opts = new RequestOptions()
                            .error(R.drawable.default_image)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

                    // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap
                    // memory for these posters.
                    opts = opts.set(com.bumptech.glide.load.resource.bitmap.Downsampler.DECODE_FORMAT, com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565);
                    opts = opts.set(com.bumptech.glide.load.resource.gif.GifOptions.DECODE_FORMAT, com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565);
                    opts = opts.skipMemoryCache(false);

                    // Network reads time out after 30000 ms.
                    opts = opts.set(com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.TIMEOUT, 30000);

                    // Decodes at the grid poster width and height from dimension resources rather
                    // than at the source image size.
                    opts = opts.override(
                        activity.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width),
                        activity.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_height)
                    );

                    opts = opts.set(com.bumptech.glide.load.resource.gif.GifOptions.DISABLE_ANIMATION, Boolean.TRUE);

                    // Low priority keeps these background requests behind others, and preload()
                    // fills the cache without a target view.
                    opts = opts.priority(com.bumptech.glide.Priority.LOW);
                    req.apply(opts).preload();
                }
                break;
            }

        }
    }
}
