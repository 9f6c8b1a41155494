package androidx.media3.datasource;

import android.net.Uri;

import startup.CompositionLoader;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.core.Query;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.epg.MultiViewAdapter;
import epg.BindableHolder;

import java.util.ArrayList;
import java.util.concurrent.Callable;

// Runs one of several background tasks, chosen by selector, on a receiver and an argument.
public final class d_2 implements Callable {
    public final int selector;
    public final Object receiver;
    public final Object argument;

    public d_2(Object receiver, Object argument, int selector) {
        this.selector = selector;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch(this.selector) {
            case 0: {
                // The receiver and argument casts must match the selector, or the cast throws
                // ClassCastException when the task runs.
                return DataSourceBitmapLoader.a(((DataSourceBitmapLoader)receiver), ((byte[])argument));
            }
            case 1: {
                return DataSourceBitmapLoader.c(((DataSourceBitmapLoader)receiver), ((Uri)argument));
            }
            case 2: {
                // When caching is enabled the asset is loaded under an "asset_" cache key.
                LottieAnimationView lottieAnimationView = (LottieAnimationView)receiver;
                // A null cache key loads the asset without caching, so repeated loads of the same
                // name are not shared.
                return lottieAnimationView.x ? CompositionLoader.loadAsset(lottieAnimationView.getContext(), ((String)argument), "asset_" + ((String)argument)) : CompositionLoader.loadAsset(lottieAnimationView.getContext(), ((String)argument), null);
            }
            case 3: {
                return FirestoreClient.g(((FirestoreClient)receiver), ((Query)argument));
            }
            case 4: {
                return FirestoreClient.w(((FirestoreClient)receiver), ((DocumentKey)argument));
            }
            case 5: {
                return FirebaseRemoteConfig.a(((FirebaseRemoteConfig)receiver), ((FirebaseRemoteConfigSettings)argument));
            }
            case 6: {
                return ConfigCacheClient.b(((ConfigCacheClient)receiver), ((ConfigContainer)argument));
            }
            case 7: {
                AppDatabase appDatabase = AppDatabase.getInstance(((FilmsActivity)receiver).getApplicationContext());
                ArrayList arrayList = new ArrayList();
                // On first use, decide whether the key belongs to films or series.
                if(((FilmsActivity)receiver).contentType == null) {
                    // Films are checked first, so a key present in both tables is treated as
                    // films.
                    if(appDatabase.filmDao().existsByUrl(((String)argument))) {
                        ((FilmsActivity)receiver).contentType = "films";
                    }
                    else if(appDatabase.serieDao().existsSeries(((String)argument))) {
                        ((FilmsActivity)receiver).contentType = "series";
                    }
                }
                // The type set on first lookup is kept on the activity and reused by later calls
                // without checking again.
                if("films".equals(((FilmsActivity)receiver).contentType)) {
                    arrayList.addAll(appDatabase.filmDao().findByUrl(((String)argument)));
                    return arrayList;
                }
                if("series".equals(((FilmsActivity)receiver).contentType)) {
                    arrayList.addAll(appDatabase.serieDao().findSeriesByUrl(((String)argument)));
                }
                // When neither table holds the key, contentType stays null and an empty list is
                // returned; the next call tries the lookup again.
                return arrayList;
            }
            case 8: {
                // The series lookup key is lastWatched, and the film lookup below uses fileSize,
                // not an id field.
                return ((BindableHolder)receiver).database.itemDao().findByKey(((SerieEntity)argument).lastWatched);
            }
            case 9: {
                return ((BindableHolder)receiver).database.itemDao().findByKey(((FilmEntity)argument).fileSize);
            }
            default: {
                // Every selector above 9 lands here, so it expects a MultiViewAdapter receiver
                // whose selection is a BindableHolder.
                return ((BindableHolder)((MultiViewAdapter)receiver).selection).database.itemDao().findByKey(((ChaineTVEntity)argument).dbId);
            }
        }
    }
}
