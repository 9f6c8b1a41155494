// Stand-in for androidx.tvprovider.media.tv.PreviewProgram (androidx.tvprovider is not served by
// Maven Central), under the shrunk package name the app imports. Holds one row of the TV
// provider's preview_program table as column name -> value.
package tvpreview;

import android.content.ContentValues;

public final class PreviewProgram {
    public final ContentValues contentValues;

    PreviewProgram(ContentValues contentValues) {
        this.contentValues = contentValues;
    }
}
