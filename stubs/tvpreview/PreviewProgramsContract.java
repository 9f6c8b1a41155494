// Stand-in for androidx.tvprovider.media.tv.TvContractCompat.PreviewPrograms (androidx.tvprovider
// is not served by Maven Central), under the shrunk name the app imports. Hands on to the
// framework's TvContract for the provider's preview_program table.
package tvpreview;

import android.media.tv.TvContract;
import android.net.Uri;

public final class PreviewProgramsContract {
    public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;

    private PreviewProgramsContract() {
    }
}
