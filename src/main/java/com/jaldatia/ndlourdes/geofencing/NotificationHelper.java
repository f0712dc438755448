/*
 * Posts notifications that open a given activity when tapped. The constructor first registers the
 * high-importance channel, which Android 8 and later need before anything is posted on it.
 * sendHighPriorityNotification then builds an intent carrying the user's saved identity, wraps it
 * in an immutable PendingIntent and posts the notification on that channel.
 */
package com.jaldatia.ndlourdes.geofencing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;

/**
 * Posts the geofence notifications on a high-importance channel; a tap opens the given screen.
 */
public class NotificationHelper extends ContextWrapper {
    private static final String CHANNEL_ID = "geofence_channel";

    public NotificationHelper(Context base) {
        super(base);
        // Creating a channel whose id already exists does not duplicate it, so a new helper may be
        // built for each notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public void sendHighPriorityNotification(String title, String body, Class<?> activityName) {
        // The screen opened reads the user's identity from its intent, as when the app opens it.
        SharedPreferences prefs = getSharedPreferences(Constant.PREF, MODE_PRIVATE);
        // NEW_TASK is needed because the helper is not an activity context. A key never saved is
        // passed as an empty string, not null.
        Intent intent = new Intent(this, activityName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("UID", prefs.getString("UID", ""))
                .putExtra("PARTNER_ID", prefs.getString(Constant.PARTNER_ID, ""))
                .putExtra("EMAIL", prefs.getString(Constant.YST_USER_MAIL, ""))
                .putExtra("FIRSTNAME", prefs.getString(Constant.FIRSTNAME, ""))
                .putExtra("LASTNAME", prefs.getString(Constant.LASTNAME, ""));
        // Every notification uses this request code, so for the same activity a newer notification
        // replaces the extras in the PendingIntent of earlier ones; IMMUTABLE keeps the system
        // from altering them.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 267, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // PRIORITY_HIGH takes effect before Android 8, where channels do not exist; BigTextStyle
        // shows the whole body when expanded, and auto-cancel removes the notification once
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.logo_lourdes)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The id is the current time truncated to an int, so successive notifications get
        // different ids and stack instead of replacing one another.
        NotificationManagerCompat.from(this).notify((int) System.currentTimeMillis(), builder.build());
    }
}
