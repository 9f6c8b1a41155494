/*
 * Keeps a playlist import running as a foreground service with an ongoing, low-priority
 * notification. The first START_IMPORT_FOREGROUND action creates the channel and calls
 * startForeground. Later START actions only replace the notification text. STOP_IMPORT_FOREGROUND
 * removes the notification and stops the service. The foregroundStarted flag picks the START path,
 * and createNotification adds a PendingIntent that opens MainActivity2 on top of its declared
 * parent activities.
 */
package com.albevo.wave_iptv.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.R;

import java.util.ArrayList;

public class PlaylistImportForegroundService extends Service {

    private static final String CHANNEL_ID = "playlist_import_channel";
    /**
     * startForeground and the later notify calls share this ID, so each update replaces the shown
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 16386; // 0x4002

    public static final int defaultValue = 0;
    public volatile boolean foregroundStarted = false;

    public final Notification createNotification(String playlistName) {
        String title = getString(R.string.notification_playlist_import_title);
        // A null or blank name falls back to the generic text; otherwise the name is formatted
        // into the named string.
        String text = (playlistName != null && !playlistName.trim().isEmpty())
                ? getString(R.string.notification_playlist_import_text_named, playlistName)
                : getString(R.string.notification_playlist_import_text_generic);

        Intent notificationIntent = new Intent(this, MainActivity2.class);
        PendingIntent pendingIntent = null;

        ArrayList<Intent> intents = new ArrayList<>();

        ComponentName componentName = notificationIntent.getComponent();
        if (componentName == null) {
            componentName = notificationIntent.resolveActivity(getPackageManager());
        }

        if (componentName != null) {
            // i is 0 because the list is empty, so each parent goes to the front. If
            // MainActivity2's parent is A and A's parent is B, the list becomes [A], then [B, A],
            // and after the final add [B, A, MainActivity2].
            int i = intents.size();
            try {
                Intent parentIntent = NavUtils.getParentActivityIntent(this, componentName);
                while (parentIntent != null) {
                    intents.add(i, parentIntent);
                    parentIntent = NavUtils.getParentActivityIntent(this, parentIntent.getComponent());
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                throw new IllegalArgumentException(e);
            }
        }

        intents.add(notificationIntent);

        if (!intents.isEmpty()) {
            Intent[] extraIntents = intents.toArray(new Intent[0]);
            // Only the root intent gets the task flags. Tapping the notification clears any
            // existing task, starts a new one above home and rebuilds the back stack from the
            // array.
            extraIntents[0] = new Intent(extraIntents[0]).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
            // updates its intents. FLAG_IMMUTABLE keeps other apps from filling in extra data.
            pendingIntent = PendingIntent.getActivities(this, 0, extraIntents, 
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);
        } else {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentIntent(pendingIntent);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        // Ongoing stops the user from swiping the notification away during the import, and
        // onlyAlertOnce keeps each text update from sounding or vibrating again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);

        return builder.build();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or action there is nothing to do, so the service stops. START_NOT_STICKY
        // keeps the system from restarting it after it is killed.
        if (intent == null || intent.getAction() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();

        switch (action) {
            case "com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND":
                if (!foregroundStarted) {
                    String playlistName = intent.getStringExtra("extra_playlist_name");

                    // The channel must exist before a notification is posted on CHANNEL_ID.
                    // Creating it again with the same ID updates it rather than adding a
                    // duplicate.
                    NotificationChannel channel = new NotificationChannel(
                            CHANNEL_ID,
                            getString(R.string.notification_playlist_import_channel_name),
                            NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription(getString(R.string.notification_playlist_import_channel_desc));

                    NotificationManager nm = getSystemService(NotificationManager.class);
                    if (nm != null) {
                        nm.createNotificationChannel(channel);
                    }

                    Notification notification = createNotification(playlistName);
                    startForeground(NOTIFICATION_ID, notification);
                    foregroundStarted = true;

                    Log.d("PlaylistImportFG", "Foreground import service started");

                } else {
                    String playlistName = intent.getStringExtra("extra_playlist_name");
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.notify(NOTIFICATION_ID, createNotification(playlistName));
                    }
                }
                break;

            case "com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND":
                // stopForeground(true) removes the notification. Resetting the flag makes the next
                // START go through the full startForeground path again.
                stopForeground(true);
                stopSelf();
                foregroundStarted = false;
                break;

            default:
                Log.w("PlaylistImportFG", "Unknown action: " + intent.getAction());
                stopSelf();
                break;
        }

        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null lets clients start this service but not bind to it.
        return null;
    }
}
