package com.jaldatia.ndlourdes.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.activity.HomeActivity;
import com.jaldatia.ndlourdes.domain.Constant;

import java.util.Locale;

/**
 * Turns incoming FCM messages into local notifications. Data payloads enqueue a MyWorker job, and
 * notification payloads are shown with a tap action chosen from the click action.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private boolean photoBool = false, amiBool = false;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Runs on every received message and turns on export of delivery metrics to BigQuery.
        FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Data payloads are processed by a WorkManager job.
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            String message = remoteMessage.getNotification().getBody();
            String titre = remoteMessage.getNotification().getTitle();

            // The language is "none" when no language has been saved.
            SharedPreferences pref = getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);

            String langue = pref.getString(Constant.LANGUAGE, "none");

            Intent intent = null;

            Log.d(TAG, "Notification Click Action: " + remoteMessage.getNotification().getClickAction());

            // With no click action, intent stays null and the fallback below opens HomeActivity.
            if (remoteMessage.getNotification().getClickAction() != null) {
                if(!remoteMessage.getNotification().getClickAction().equals("OPEN_URL")) {
                    // The click action holds the name of the activity class to open.
                    try {
                        // The click action must be a fully qualified class name. If the lookup
                        // fails, the exception is only printed and intent stays null, so
                        // HomeActivity opens.
                        Class<?> aClass = Class.forName(remoteMessage.getNotification().getClickAction());

                        Log.d(TAG, "Classe : " + aClass.getName());

                        intent = new Intent(this, aClass);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(remoteMessage.getNotification().getClickAction().equals("OPEN_URL") && remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("url")) {

                    // Preference values are empty strings when unset and are encoded (the
                    // email keeps its "@"). They follow a "?", or a "&" when the url already has
                    // a query, so the url ends up as url + "?email=...&uri_schema=lourdespriereapp".
                    String appendParams = "email=" + Uri.encode(pref.getString(Constant.YST_USER_MAIL, ""), "@")
                            + "&firstName=" + Uri.encode(pref.getString(Constant.FIRSTNAME, ""))
                            + "&lastName=" + Uri.encode(pref.getString(Constant.LASTNAME, ""))
                            + "&lang=" + langue
                            + "&uri_schema=" + "lourdespriereapp";

                    intent = new Intent(Intent.ACTION_VIEW);
                    String url = remoteMessage.getData().get("url");
                    intent.setData(Uri.parse(url + (url.contains("?") ? "&" : "?") + appendParams));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }else if(remoteMessage.getNotification().getClickAction().equals("OPEN_URL") && remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("langues")) {

                    intent = new Intent(Intent.ACTION_VIEW);

                    String link;

                    // Use the link for the user's language, otherwise the first listed language.
                    if (remoteMessage.getData().containsKey(langue.toUpperCase(Locale.ROOT))){
                        link = remoteMessage.getData().get(langue.toUpperCase(Locale.ROOT));
                    }else{
                        String[] langues = remoteMessage.getData().get("langues").split(",");
                        link = remoteMessage.getData().get(langues[0]);
                    }

                    if (link != null) {
                        intent.setData(Uri.parse(link));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        // No link for these languages: the fallback below opens HomeActivity.
                        intent = null;
                    }
                } else {
                    intent = new Intent(this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }

            if (intent == null) {
                intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            PendingIntent pendingIntent;

            // From Android 12 on, a PendingIntent must declare mutability. FLAG_ONE_SHOT lets the
            // tap fire only once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);
            }

            sendNotification(message, titre, pendingIntent);

        }
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    /**
     * Handles a short-lived task directly.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Hook for sending the FCM registration token to a server; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, final String titre, PendingIntent pendingIntent) {
        final String channelId = getString(R.string.default_notification_channel_id);

        int icon = R.drawable.logo_lourdes;

        // Points to the raw bell sound by its resource URI in this package.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bell_notify);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(titre)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Oreo on, sound and importance come from the channel, so setSound on the builder
            // only affects older versions and the channel gets the bell too. Creating a channel
            // whose id already exists keeps its existing importance and sound.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(defaultSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Every notification uses ID 0, so a new message replaces the one currently shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
