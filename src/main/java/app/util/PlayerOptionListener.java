/*
 * Callbacks receiving either a dismissal request or the ResolveInfo of a selected option.
 */
package app.util;

import android.content.pm.ResolveInfo;

public interface PlayerOptionListener {
    void onDismissRequested();


    void onOptionSelected(ResolveInfo resolveInfo);
}
