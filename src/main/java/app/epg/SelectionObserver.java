package app.epg;

import android.util.Log;

import androidx.lifecycle.Observer;

/** Observer shared by two screens; {@code kind} selects the handler. */
public final class SelectionObserver implements Observer {
    public final int kind;

    public SelectionObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                // The value is only type-checked; nothing else is done with it.
                Long profileId = (Long) obj;
                break;

            default:
                // Any kind other than 0 expects a String value.
                String productId = (String) obj;
                Log.d("FadeMove", "Produit actif mis à jour: " + productId);
        }
    }
}
