/*
 * Tests the recording path from the live guide to a file on disk, plus cancelling a capture and
 * naming files. A local HttpServer on a free port serves "/live/" paths so that the recorder reads
 * real bytes. The Downloads provider, registered under the media authority, receives the output so
 * that the file can be read back. The first test goes from the tooltip's record action through the
 * editor to a PLANNED row; firing its start alarm starts the foreground service that writes the
 * stream. The second test cancels a capture that is already running. The third checks the names of
 * two recordings made on different days. Before and after each test, reflection clears the
 * singletons.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.services.RecordingForegroundService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The guide tooltip's "record" opens the editor; saving plans the recording, whose start alarm records the stream to a file. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordingTest {

    /** The session, database and subscription managers are process-wide singletons: each test builds its own
     * and leaves none behind. */
    @org.junit.Before
    @org.junit.After
    public void dropSingletons() throws Exception {
        app.session.SessionManager.instance = null;
        app.session.SubscriptionManager.instance = null;
        // For both classes, both spellings of the singleton field are tried; a class missing one
        // spelling throws NoSuchFieldException, which is ignored.
        for (Class<?> owner : new Class<?>[] {AppDatabase.class, com.albevo.wave_iptv.managers.SubscriptionManager.class}) {
            for (String name : new String[] {"instance", "INSTANCE"}) {
                try {
                    java.lang.reflect.Field field = owner.getDeclaredField(name);
                    // Only a static field holding the owning class's own type is cleared, so an
                    // unrelated field with one of these names is left alone.
                    if (field.getType() != owner) continue;
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
    }

    @Test
    public void recordActionWritesTheServedStreamToAFile() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the guide's server
        // address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 16 ASCII characters repeated 500 times give 8000 bytes, the exact length the output file
        // must reach.
        byte[] stream = "TS-BYTES-OF-ITV ".repeat(500).getBytes(StandardCharsets.US_ASCII);
        server.createContext("/live/", exchange -> {
            // A fixed content length lets the recorder read the whole body and see a clean end.
            exchange.sendResponseHeaders(200, stream.length);
            exchange.getResponseBody().write(stream);
            exchange.close();
        });
        server.start();
        // Registering under the "media" authority routes the app's MediaStore inserts and file
        // opens to this provider.
        Downloads downloads = Robolectric.setupContentProvider(Downloads.class, "media");
        try {
            MainActivity2 home = LiveGuide.open("http://127.0.0.1:" + server.getAddress().getPort());
            LiveGuide.longPress(home, "8", "Film Night");
            LiveGuide.choose(home, home.getString(R.string.tooltip_record_program));
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull("the record action opened nothing", started);
            assertEquals(TvRecordingEditorActivity.class.getName(), started.getComponent().getClassName());
            TvRecordingEditorActivity editor = Robolectric.buildActivity(TvRecordingEditorActivity.class, started).setup().get();
            // The title is read only after the editor's draft has loaded from the program that was
            // long-pressed.
            LiveGuide.waitFor(() -> editor.getDraft() != null);
            assertEquals("Film Night", editor.recordingTitleInput.getText().toString());
            editor.saveButton.performClick();
            LiveGuide.waitFor(editor::isFinishing);
            assertEquals(editor.getString(R.string.recording_saved_success), ShadowToast.getTextOfLatestToast());
            List<RecordingEntity> planned = LiveGuide.off(() -> AppDatabase.getInstance(home).recordingDao().listForUser(LiveGuide.userId, LiveGuide.playlistId));
            assertEquals(1, planned.size());
            assertEquals("PLANNED", planned.get(0).status);

            // The start alarm fires: its receiver starts the recording service, which writes the stream.
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm start = null;
            // Picks the scheduled alarm whose pending intent carries the start action; if several
            // match, the last one wins.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if ("com.albevo.wave_iptv.action.RECORDING_START".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) start = alarm;
            }
            assertNotNull("no start alarm", start);
            // Sending the pending intent stands for the alarm going off.
            start.operation.send();
            Intent service = null;
            // Polls up to 100 rounds of 100 ms for the service that the alarm's receiver starts.
            for (int i = 0; i < 100 && service == null; i++) { LiveGuide.idle(100); service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); }
            assertNotNull("the alarm started no recording", service);
            // The service is built from the started intent with flags 0 and start id 1.
            Robolectric.buildService(RecordingForegroundService.class, service).create().startCommand(0, 1);
            File[] file = new File[1];
            // Polls the row's outputPath, maps it to the provider's temp file, and waits until the
            // file holds at least the 8000 served bytes.
            LiveGuide.waitFor(() -> {
                try {
                    String path = LiveGuide.off(() -> AppDatabase.getInstance(home).recordingDao().listForUser(LiveGuide.userId, LiveGuide.playlistId).get(0).outputPath);
                    file[0] = path == null ? null : downloads.files.get(Uri.parse(path));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return file[0] != null && file[0].length() >= stream.length;
            });
            assertNotNull("no output file", file[0]);
            // A byte-for-byte match shows the stream was written unchanged.
            assertArrayEquals(stream, Files.readAllBytes(file[0].toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancellingARunningRecordingStopsItsCapture() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/", exchange -> {
            // A length of 0 makes the response open-ended; 1200 chunks of 1 KiB with 50 ms pauses
            // keep it going for about a minute, so the capture is still running when it is
            // cancelled.
            exchange.sendResponseHeaders(200, 0);
            try {
                for (int i = 0; i < 1200; i++) { exchange.getResponseBody().write(new byte[1024]); exchange.getResponseBody().flush(); Thread.sleep(50); }
            } catch (Exception closedByTheRecorder) {
            }
            exchange.close();
        });
        server.start();
        Robolectric.setupContentProvider(Downloads.class, "media");
        try {
            LiveGuide.seed("http://127.0.0.1:" + server.getAddress().getPort());
            Context app = RuntimeEnvironment.getApplication();
            RecordingEntity row = new RecordingEntity();
            row.userId = LiveGuide.userId;
            row.playlistId = LiveGuide.playlistId;
            row.title = "Quiz Night";
            row.channelId = 8;
            row.channelName = "ITV";
            row.sourceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/u/p/8.ts";
            // Starting now and ending an hour later makes the recording due at once.
            row.effectiveStartUtcMillis = row.programStartUtcMillis = System.currentTimeMillis();
            row.effectiveEndUtcMillis = row.programEndUtcMillis = row.effectiveStartUtcMillis + 3600_000L;
            row.status = "PLANNED";
            long id = LiveGuide.off(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(row));
            // The recording service is started directly, without an alarm, and the intent it
            // started is then handed to a service controller.
            alarms.RecordingAlarmScheduler.INSTANCE.startRecordingService(app, id);
            org.robolectric.android.controller.ServiceController<RecordingForegroundService> service =
                    Robolectric.buildService(RecordingForegroundService.class, shadowOf((android.app.Application) app).getNextStartedService()).create().startCommand(0, 1);
            // Waits for the STARTING status, then idles one more second so the capture is under
            // way.
            LiveGuide.waitFor(() -> status(app, id).equals("STARTING"));
            LiveGuide.idle(1000);

            // The guide's "stop recording" on the running recording.
            java.util.concurrent.Future<Object> cancelled = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                    kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                            (scope, c) -> new app.recording.RecordingCanceller(new app.recording.RecordingManager(app), id).cancel(c)));
            Intent stop = null;
            // The cancel may send the service a further intent; if one appears before cancel
            // returns, it is delivered to the same service with start id 2.
            for (int i = 0; i < 100 && stop == null && !cancelled.isDone(); i++) { LiveGuide.idle(100); stop = shadowOf((android.app.Application) app).getNextStartedService(); }
            if (stop != null) service.withIntent(stop).startCommand(0, 2);
            assertEquals("the cancel reported a failure", Boolean.TRUE, cancelled.get());
            // A cancelled running recording is expected to end with the status COMPLETED.
            assertEquals("COMPLETED", status(app, id));
        } finally {
            server.stop(0);
        }
    }

    /** One show with a long channel name and title, recorded on two days to a local folder: two files, each named with its own day. */
    @Test
    public void aLongNamedShowRecordedOnTwoDaysGetsTwoFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String folder = new File(context.getFilesDir(), "recordings").getPath();
        // Recordings 1 and 2 both point at the same local folder; commit writes the preferences
        // before the files are created.
        context.getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE).edit()
                .putString("recording_tree_uri_1", folder).putString("recording_tree_uri_2", folder).commit();
        String channel = "Cinema Classics International Premium Channel HD";
        String title = "The Long Evening Film Presentation Of The Week";
        // A fixed instant keeps the file names repeatable; the second recording is 86,400,000 ms,
        // one day, later.
        long monday = 1_700_000_000_000L;
        app.recording.ContentItem first = app.recording.RecordingFilesKt.createTsRecording(context, 1, monday, title, channel);
        app.recording.ContentItem second = app.recording.RecordingFilesKt.createTsRecording(context, 2, monday + 24 * 3600_000L, title, channel);
        // The two names must differ, although the channel, the title and the folder are the same.
        org.junit.Assert.assertNotEquals(first.getFileName(), second.getFileName());
        // Even with the long names, the file name must still begin with the channel's first words.
        org.junit.Assert.assertTrue(second.getFileName(), second.getFileName().startsWith("Cinema Classics"));
    }

    /**
     * Wraps the checked exception from the off-main-thread read so that the helper can be used
     * inside waitFor lambdas.
     */
    private static String status(Context app, long id) {
        try {
            return LiveGuide.off(() -> AppDatabase.getInstance(app).recordingDao().findById(id).status);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The Downloads collection the recording is written to. Robolectric's fake media store files a
     * video/mp2t download under the video collection and refuses its Download folder, so plain
     * files stand in for it here.
     */
    public static class Downloads extends ContentProvider {
        /**
         * Maps each item URI handed out by insert to the temp file that backs it.
         */
        final Map<Uri, File> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            try {
                // Item ids are derived from the map size, so the first insert yields id 1 and the
                // second id 2.
                Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
                // Each insert gets a new temp file; if it cannot be created, insert returns null
                // instead of a URI.
                files.put(item, File.createTempFile("recording", ".ts"));
                return item;
            } catch (java.io.IOException e) {
                return null;
            }
        }

        /**
         * The requested mode string is turned into ParcelFileDescriptor flags so the recorder can
         * open the backing file for writing.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Reports one updated row for any known URI and ignores the values, so finishing a
         * download changes nothing here.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return files.containsKey(uri) ? 1 : 0; }

        /**
         * Removes the mapping only; the temp file itself stays on disk.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return files.remove(uri) != null ? 1 : 0; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }

        /**
         * Every URI reports the MPEG transport stream type.
         */
        @Override public String getType(Uri uri) { return "video/mp2t"; }
    }
}
