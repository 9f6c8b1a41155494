package app.context;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/** A context with the given theme applied, used to build and inflate the app's dialogs. */
public class AppContext extends ContextThemeWrapper {
    public AppContext(Context base, int themeResId) {
        super(base, themeResId);
    }
}
