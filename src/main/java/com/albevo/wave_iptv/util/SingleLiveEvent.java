package com.albevo.wave_iptv.util;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SingleLiveEvent pour la gestion des événements "à usage unique" :
 * chaque valeur définie n'est transmise qu'une seule fois
 *
 * @param <T> Type de données de l'événement (Void si aucune donnée associée)
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private static final String TAG = "SingleLiveEvent";

    // Utilisation d'AtomicBoolean pour assurer la thread-safety
    private final AtomicBoolean mPending = new AtomicBoolean(false);

    /**
     * Each observer is wrapped, and the shared pending flag is cleared by whichever runs first, so
     * with several observers only one gets each value.
     */
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // Avertit si plusieurs observateurs sont enregistrés
        if (hasActiveObservers()) {
            // hasActiveObservers only counts observers whose owner is started, so inactive ones do
            // not trigger this warning.
            Log.w(TAG, "Plusieurs observateurs enregistrés mais un seul sera notifié");
        }

        // Observer qui ne transmet que les valeurs en attente
        super.observe(owner, t -> {
            // compareAndSet lets a value through once; redelivery on lifecycle restart or rotation
            // finds the flag false and is dropped.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    /**
     * Définit la valeur et notifie l'observateur
     * @param t nouvelle valeur
     */
    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // The flag must be set before super.setValue, because active observers are notified inside
        // that call.
        mPending.set(true);
        super.setValue(t);
    }

    /**
     * Appel simplifié pour déclencher l'événement
     */
    /** The flag of a value not delivered yet (observers that wrap this event clear it once). */
    public AtomicBoolean pending() {
        return mPending;
    }

    @MainThread
    public void call() {
        // A null value works as a signal for Void events; observers must accept null.
        setValue(null);
    }
}
