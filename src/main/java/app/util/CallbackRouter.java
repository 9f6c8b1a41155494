/*
 * Routes callbacks from many unrelated interfaces through one object whose behaviour depends on
 * the `target` it holds. Each callback casts `target` to the type it needs, so an instance only
 * works for the callbacks that match what it was built with; a mismatched call throws
 * ClassCastException. The Context constructor and getInstance point `target` at the user-agent
 * preference file used by getUserAgent. Other instances wrap a player activity, a QR fragment, a
 * Gson `Type`, a search index manager, a framerate controller or a screen. `kind` chooses between
 * behaviours where one interface method serves several targets.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.Player;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import app.epg.Marker;
import app.epg.Marker5;
import app.epg.QrUrlLoadTask;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.NoSuchPaddingException;

public final class CallbackRouter implements com.google.gson.internal.ObjectConstructor<Object>, com.bumptech.glide.load.Option.CacheKeyUpdater<Object>, javax.inject.Provider<Object>, app.framerate.DimensionSource, StateListener, Marker, ValueEventListener, app.epg.PlaybackCallback {
    /**
     * Filled lazily by getInstance with the Context variant, so its target is the user-agent
     * SharedPreferences.
     */
    public static CallbackRouter instance;
    /**
     * Selects behaviour in the first constructor, get() and resume(). Values used in this class
     * are 0 for the prefs variant, 7 for the ConnectivityManager provider, 9, 10 and 23 for
     * self-created targets, 12 for the map variant and 15 for the channel-list resume.
     */
    public final int kind;
    /**
     * Untyped payload cast by each callback. update() also uses it as its lock object.
     */
    public Object target;

    /**
     * Creates its own target for kinds 9 (an empty list), 10 (a four-byte buffer, the size of the
     * one int that update writes) and 23 (a counter starting at 0). Any other kind leaves target
     * null until it is assigned.
     */
    public CallbackRouter(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                this.target = new ArrayList();
                return;
            case 10:
                this.target = ByteBuffer.allocate(4);
                return;
            case 23:
                this.target = new AtomicInteger(0);
                return;
            default:
                return;
        }
    }

    /**
     * Wraps an existing object; the kind must agree with whichever callback will cast it.
     */
    public CallbackRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Opens the private "user_agent_config" preferences read by getUserAgent; kind 0 marks this
     * variant.
     */
    public CallbackRouter(Context context) {
        this.kind = 0;
        this.target = context.getSharedPreferences("user_agent_config", Context.MODE_PRIVATE);
    }

    /**
     * Always kind 12, with the given map as target.
     */
    public CallbackRouter(Map map) {
        this.kind = 12;
        this.target = map;
    }

    private void noOpFirst() {
    }

    private void noOpSecond() {
    }

    /**
     * Synchronised so that two threads cannot each build an instance. Only the application context
     * is kept, and later calls ignore their context argument.
     */
    public static synchronized CallbackRouter getInstance(Context context) {
        if (instance == null) {
            instance = new CallbackRouter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * An empty list returns silently; otherwise the first element is quoted in the exception
     * message.
     */
    public static void requireEmpty(List list) {
        Iterator it = list.iterator();
        if (!it.hasNext()) {
            return;
        }
        throw new IllegalArgumentException("Unexpected element: " + it.next());
    }

    /**
     * Resets search indexing in order: pause the manager, drop pending types, reset the
     * invalidated set to the queued playlists, wipe the index preferences except for a fresh
     * schema_version of 1, then empty the four FTS tables. An exception stops the remaining steps
     * and is only logged, and the elapsed time is logged either way.
     */
    public void clearSearchIndex() {
        SearchIndexManager searchIndexManager = (SearchIndexManager) this.target;
        // Throws NullPointerException before any work if target is null.
        searchIndexManager.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        try {
            searchIndexManager.pause("clearAllIndexState");
            // The queue sets change under the manager's own lock, so they do not interleave with
            // other code holding it.
            synchronized (searchIndexManager.lock) {
                searchIndexManager.pendingTypes.clear();
                searchIndexManager.invalidatedPlaylists.clear();
                // The invalidated set ends up as a copy of the queued playlists, not a merge with
                // its old contents.
                searchIndexManager.invalidatedPlaylists.addAll(searchIndexManager.queuedPlaylists);
            }
            // apply() writes asynchronously; the cleared file keeps only schema_version=1.
            searchIndexManager.appContext.getSharedPreferences("SearchIndexPrefs", Context.MODE_PRIVATE).edit().clear().putInt("schema_version", 1).apply();
            androidx.sqlite.db.SupportSQLiteDatabase writableDatabase = searchIndexManager.database.getOpenHelper().getWritableDatabase();
            SearchIndexManager.clearFtsTable(writableDatabase, "films_fts");
            SearchIndexManager.clearFtsTable(writableDatabase, "series_fts");
            SearchIndexManager.clearFtsTable(writableDatabase, "channels_fts");
            SearchIndexManager.clearFtsTable(writableDatabase, "epg_fts");
        } catch (Exception e) {
            android.util.Log.w("SearchIndexManager", "clearAllIndexState failed", e);
        }
        android.util.Log.d("SearchIndexManager", "clearAllIndexState durationMs=" + (SystemClock.elapsedRealtime() - elapsedRealtime));
    }

    /**
     * Returns the stored custom agent only when it is non-empty, at most 500 characters and free
     * of CR and LF. An invalid stored value is logged and removed, so later calls skip it, and the
     * built-in default is returned. A missing value or any error while reading also gives the
     * default. Example: a 501-character value sets valid to 0, is deleted, and the default string
     * comes back.
     */
    public String getUserAgent() {
        int valid;
        SharedPreferences sharedPreferences = (SharedPreferences) this.target;
        try {
            String string = sharedPreferences.getString("custom_user_agent", null);
            if (!TextUtils.isEmpty(string)) {
                if (TextUtils.isEmpty(string)) {
                    valid = 0;
                } else if (string.length() > 500) {
                    android.util.Log.w("UserAgentConfig", "User-Agent too long (>500 chars)");
                    valid = 0;
                } else if (string.contains("\n") || string.contains("\r")) {
                    android.util.Log.w("UserAgentConfig", "User-Agent contains invalid characters (newlines)");
                    valid = 0;
                } else {
                    valid = 1;
                }
                if (valid != 0) {
                    android.util.Log.d("UserAgentConfig", "Using custom User-Agent: " + string);
                    return string;
                }
                android.util.Log.w("UserAgentConfig", "Custom User-Agent is invalid, falling back to default");
                try {
                    // A failure to remove the value is logged on its own, so the default is still
                    // returned.
                    sharedPreferences.edit().remove("custom_user_agent").apply();
                    android.util.Log.i("UserAgentConfig", "Invalid custom User-Agent cleared");
                } catch (Exception e) {
                    android.util.Log.e("UserAgentConfig", "Error clearing invalid User-Agent", e);
                }
            }
        } catch (Exception e2) {
            android.util.Log.e("UserAgentConfig", "Error retrieving custom User-Agent, using default", e2);
        }
        android.util.Log.d("UserAgentConfig", "Using default User-Agent: Wave-IPTV/1.0 ExoPlayer/Media3");
        return "Wave-IPTV/1.0 ExoPlayer/Media3";
    }

    /**
     * Receives a target frame rate and display mode id. If a player exists and the activity is not
     * finishing, it arms auto-framerate recovery: it saves play state, position and the current
     * URI, resets retries to 0 and schedules recovery at once. The display mode change is
     * requested whether or not recovery was armed.
     */
    @Override
    public void onBufferUpdate(float f, int modeId) {
        VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
        Player player = videoPlayerActivity.player;
        if (player != null && !videoPlayerActivity.isFinishing()) {
            videoPlayerActivity.afrActive = true;
            videoPlayerActivity.afrInterrupted = false;
            videoPlayerActivity.afrWasPlaying = player.getPlayWhenReady();
            videoPlayerActivity.afrPendingPosition = player.getCurrentPosition();
            // The deadline uses elapsedRealtime, so wall-clock changes do not move it. For
            // example, if recovery is armed at 100000 ms, it expires at 108000 ms.
            videoPlayerActivity.afrDeadline = SystemClock.elapsedRealtime() + 8000;
            videoPlayerActivity.afrRetries = 0;
            videoPlayerActivity.afrModeId = modeId;
            videoPlayerActivity.afrTargetRate = f;
            // Records which stream the saved position belongs to.
            videoPlayerActivity.afrStateTag = videoPlayerActivity.currentUri;
            android.util.Log.i("VideoPlayerActivity", String.format(java.util.Locale.US, "AFR recovery armed modeId=%d target=%.2f wasPlaying=%b pos=%d url=%s", Integer.valueOf(modeId), Float.valueOf(f), Boolean.valueOf(videoPlayerActivity.afrWasPlaying), Long.valueOf(videoPlayerActivity.afrPendingPosition), videoPlayerActivity.currentUri));
            videoPlayerActivity.scheduleRecovery(0L);
        }
        videoPlayerActivity.displayModeController().setDisplayMode(f, modeId);
    }

    /**
     * Shows the error status if the status view exists, and reports the failure to the listener.
     * The listener must be an M3ULoadingActivity for the cast to succeed.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        android.util.Log.e("QRConnectionFragment", "Firebase listener cancelled", databaseError.toException());
        QRConnectionFragment qRConnectionFragment = (QRConnectionFragment) this.target;
        TextView textView = qRConnectionFragment.qrStatusText;
        if (textView != null) {
            textView.setText(R.string.qr_status_error);
        }
        Marker5 marker5 = qRConnectionFragment.listener;
        if (marker5 != null) {
            ((M3ULoadingActivity) marker5).handleQrError("Firebase connection failed");
        }
    }

    /**
     * Takes the QR session value from Firebase. It reads the value as a String first. Failing
     * that, it uses the raw value if that is a String, or, for a Map, the first value in key
     * iteration order that is a String beginning with "http". A non-empty result logs analytics,
     * passes the URL to the loading activity, updates the status, flips the images and deletes the
     * entry; otherwise the error status is shown. A missing snapshot is only logged.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        boolean z = false;
        if (dataSnapshot.exists()) {
            String str = null;
            try {
                // Conversion throws when the node holds a map rather than a string, which is why
                // the fallback below exists.
                str = (String) dataSnapshot.getValue(String.class);
            } catch (Exception e) {
                android.util.Log.w("QRConnectionFragment", "Failed to get as String, trying as Object", e);
            }
            if (str == null) {
                try {
                    Object value = dataSnapshot.getValue();
                    if (value instanceof String) {
                        str = (String) value;
                    } else if (value instanceof Map) {
                        Iterator it = ((Map) value).keySet().iterator();
                        while (it.hasNext()) {
                            Object obj = ((Map) value).get((String) it.next());
                            if (obj instanceof String) {
                                String str2 = (String) obj;
                                // This is a prefix test only, so "https" values match as well.
                                if (str2.startsWith("http")) {
                                    str = str2;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    android.util.Log.e("QRConnectionFragment", "Failed to parse Firebase data", e2);
                }
            }
            QRConnectionFragment qRConnectionFragment = (QRConnectionFragment) this.target;
            // Both null and "" count as no URL and lead to the error status.
            if (str != null && !str.isEmpty()) {
                z = true;
            }
            if (z) {
                android.util.Log.d("QRConnectionFragment", "QR Code data received: " + str);
                if (qRConnectionFragment.sessionManager != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("qr_scanned_timestamp", System.currentTimeMillis());
                    ((FirebaseAnalytics) qRConnectionFragment.sessionManager.firebaseAnalytics).logEvent("qr_code_scanned", bundle);
                    android.util.Log.d("OnboardingAnalytics", "QR Code scanned successfully");
                    qRConnectionFragment.sessionManager.trackConnectionMethod("qr");
                }
                Marker5 marker5 = qRConnectionFragment.listener;
                if (marker5 != null) {
                    M3ULoadingActivity m3ULoadingActivity = (M3ULoadingActivity) marker5;
                    android.util.Log.d("FadeMove", "QR Code data received: " + str);
                    m3ULoadingActivity.analytics.trackConnectionSuccess("qr", System.currentTimeMillis());
                    // runOnUiThread runs the task at once if already on the UI thread, and posts
                    // it otherwise.
                    m3ULoadingActivity.runOnUiThread(new QrUrlLoadTask(m3ULoadingActivity, str, 1));
                }
                TextView textView = qRConnectionFragment.qrStatusText;
                if (textView != null) {
                    textView.setText(R.string.qr_status_received);
                }
                if (qRConnectionFragment.getActivity() != null) {
                    ImageView imageView = (ImageView) qRConnectionFragment.getActivity().findViewById(R.id.ivAppLogo);
                    ImageView imageView2 = (ImageView) qRConnectionFragment.getActivity().findViewById(R.id.ivQRCodeOverlay);
                    if (imageView != null && imageView2 != null) {
                        // The flip animation runs only when the host activity contains both views.
                        QRConnectionFragment.animateFlip(imageView2, imageView);
                    }
                }
                // The entry is removed only on this success path; an empty value leaves it in
                // place.
                qRConnectionFragment.deleteQrEntry();
                return;
            }
            android.util.Log.w("QRConnectionFragment", "QR Code data received but URL is null or empty");
            TextView textView2 = qRConnectionFragment.qrStatusText;
            if (textView2 != null) {
                textView2.setText(R.string.qr_status_error);
                return;
            }
            return;
        }
        android.util.Log.d("QRConnectionFragment", "QR Code data snapshot does not exist");
    }

    /**
     * Gson constructor for EnumMap fields. target holds the declared field type, and the enum
     * class comes from its first type argument. A raw EnumMap, or a type argument that is a
     * wildcard or type variable rather than a Class, throws JsonIOException. Example:
     * EnumMap<Color, String> yields new EnumMap(Color.class).
     */
    @Override
    public Object construct() {
        Type type = (Type) this.target;
        if (!(type instanceof ParameterizedType)) {
            throw new com.google.gson.JsonIOException("Invalid EnumMap type: " + type.toString());
        }
        Type type2 = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (type2 instanceof Class) {
            return new EnumMap((Class) type2);
        }
        throw new com.google.gson.JsonIOException("Invalid EnumMap type: " + type.toString());
    }

    /**
     * Kind 7 looks up the connectivity service from a Context target.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 7:
                return (ConnectivityManager) ((Context) this.target).getSystemService("connectivity");
            default:
                // The other Provider kinds were Firebase Performance's own factories, which nothing
                // in the app creates.
                throw new IllegalStateException("CallbackRouter provider kind " + this.kind);
        }
    }

    /**
     * Framerate warnings and errors are only logged; neither changes player state.
     */
    @Override
    public void onMessage(String str) {
        android.util.Log.w("VideoPlayerActivity", "Auto-framerate warning: ".concat(str));
    }

    @Override
    public void onStatus(String str) {
        android.util.Log.w("VideoPlayerActivity", "Auto-framerate error: " + str);
    }

    /**
     * A rate of zero or below resets the activity's frame-rate lock. A positive rate is recorded
     * as locked, the pending display-mode label (or "unknown") is copied into lastErrorMessage,
     * and the pending mode and refresh rate are cleared.
     */
    @Override
    public void onProgress(float f) {
        android.util.Log.i("VideoPlayerActivity", String.format(java.util.Locale.US, "Auto-framerate appliqué: %.2f fps", Float.valueOf(f)));
        VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
        if (f <= 0.0f) {
            videoPlayerActivity.resetFrameRateLock("reset");
            return;
        }
        videoPlayerActivity.frameRateLocked = true;
        videoPlayerActivity.lockedRate = f;
        String str = videoPlayerActivity.lockedDisplayMode;
        if (str == null) {
            str = "unknown";
        }
        videoPlayerActivity.lastErrorMessage = str;
        videoPlayerActivity.lockedDisplayMode = null;
        videoPlayerActivity.lockedRefreshRate = 0.0f;
    }

    @Override
    public void pause() {
        int kind = this.kind;
    }

    /**
     * Kind 15 reloads the channel list on its fragment. Every other kind treats target as
     * FilmsActivity and opens group management for VOD groups, first flagging the activity to
     * restore focus and reload groups when it resumes.
     */
    @Override
    public void resume() {
        switch (this.kind) {
            case 15:
                ((ChannelVisibilityListFragment) this.target).loadChannels();
                return;
            default:
                FilmsActivity filmsActivity = (FilmsActivity) this.target;
                filmsActivity.openedGroupManagement = true;
                filmsActivity.restoreFocusTarget = filmsActivity.lastFocusTarget;
                filmsActivity.reloadGroupsOnResume = true;
                Intent intent = new Intent(filmsActivity, (Class<?>) CustomGroupManagementActivity.class);
                intent.putExtra("extra_group_type", "VOD");
                intent.putExtra("extra_entrypoint", "entry_films");
                filmsActivity.startActivity(intent);
                return;
        }
    }

    /**
     * Maps DimensionSource onto the framerate smoothing settings: width is the smoothing window,
     * height is the minimum sample count.
     */
    @Override
    public int width() {
        return ((app.framerate.FramerateController) this.target).smoothWindow;
    }

    @Override
    public int height() {
        return ((app.framerate.FramerateController) this.target).smoothMinSamples;
    }

    /**
     * Glide cache-key updater. A null value adds nothing, not even the key bytes. Otherwise it
     * feeds the key bytes, then the int as four big-endian bytes from the shared buffer; for
     * example, 1 adds 00 00 00 01. The lock keeps concurrent calls from overwriting the buffer
     * before its array is read.
     */
    @Override
    public void update(byte[] bArr, Object obj, MessageDigest messageDigest) {
        Integer num = (Integer) obj;
        if (num != null) {
            messageDigest.update(bArr);
            synchronized (this.target) {
                ((ByteBuffer) this.target).position(0);
                messageDigest.update(((ByteBuffer) this.target).putInt(num.intValue()).array());
            }
        }
    }
}
