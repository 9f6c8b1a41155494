/*
 * Packages one database lookup as a Callable: the constructor stores a receiver, an argument and a
 * selector, and call casts them to the types its selected branch expects. Selector 7 loads the
 * films or series matching a key string for a FilmsActivity and caches the detected kind in the
 * activity's contentType. The other branches pass an id field from a series, film or channel
 * entity to groupDao().findById.
 */
package androidx.media3.datasource;



import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.epg.MultiViewAdapter;
import app.epg.BindableHolder;
import app.epg.SearchResultAdapter;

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
            case 7: {
                AppDatabase appDatabase = AppDatabase.getInstance(((FilmsActivity)receiver).getApplicationContext());
                ArrayList arrayList = new ArrayList();
                // On first use, decide whether the key belongs to films or series.
                if(((FilmsActivity)receiver).contentType == null) {
                    // Films are checked before series, so a key present in both is treated as
                    // films. If neither matches, contentType stays null, an empty list is
                    // returned, and the next call probes again.
                    if(appDatabase.filmDao().existsByUrl(((String)argument))) {
                        ((FilmsActivity)receiver).contentType = "films";
                    }
                    else if(appDatabase.serieDao().existsSeries(((String)argument))) {
                        ((FilmsActivity)receiver).contentType = "series";
                    }
                }
                if("films".equals(((FilmsActivity)receiver).contentType)) {
                    arrayList.addAll(appDatabase.filmDao().findByUrl(((String)argument)));
                    return arrayList;
                }
                if("series".equals(((FilmsActivity)receiver).contentType)) {
                    arrayList.addAll(appDatabase.serieDao().findSeriesByUrl(((String)argument)));
                }
                return arrayList;
            }
            case 8: {
                // The series' lastWatched value is passed as the group id, and selector 9 does the
                // same with a film's fileSize.
                return ((SearchResultAdapter)receiver).database.groupDao().findById(((SerieEntity)argument).lastWatched);
            }
            case 9: {
                return ((SearchResultAdapter)receiver).database.groupDao().findById(((FilmEntity)argument).fileSize);
            }
            default: {
                // Every selector above 9 lands here, so it expects a MultiViewAdapter receiver
                // whose fm is a BindableHolder.
                return ((BindableHolder)((MultiViewAdapter)receiver).fm).database.groupDao().findById(((ChaineTVEntity)argument).dbId);
            }
        }
    }
}
