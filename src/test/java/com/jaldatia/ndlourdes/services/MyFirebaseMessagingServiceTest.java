/*
 * Robolectric tests that feed RemoteMessages straight into the messaging service's
 * onMessageReceived and check three things: the notification it posts, the intent that
 * notification's tap fires, and the work a data-only message runs. setUp prepares FirebaseApp and
 * WorkManager before it builds the service. tearDown clears the Firebase instances so the next
 * setUp starts from a fresh default app. notification() builds messages with the notification
 * payload keys, and tap() reads the content intent of notification id 0. Because of that, each
 * check assumes the latest message's notification replaced the one read before.
 */
package com.jaldatia.ndlourdes.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.activity.HomeActivity;
import com.jaldatia.ndlourdes.activity.PriereTodayActivity;
import com.jaldatia.ndlourdes.domain.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as their manifest providers do at start
        FirebaseApp.initializeApp(app);
        // WorkManager.initialize throws if WorkManager is already initialized, so the guard lets
        // setUp run again for each test in the same process.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, new Configuration.Builder().build());
        // create() runs the service's onCreate, which yields an instance whose onMessageReceived
        // can be called directly, with no binding.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void aNotificationIsShownAndItsTapOpensTheClickActionScreen() {
        // The click action is a full activity class name, and the bundle carries no extra data.
        service.onMessageReceived(notification(PriereTodayActivity.class.getName(), new Bundle()));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Prière du jour", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Elle vous attend.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the pending intent must target the class named as the click
        // action.
        assertEquals(PriereTodayActivity.class.getName(), tap().getComponent().getClassName());
    }

    @Test
    public void theTapOpensTheAddressWithTheUserOrElseHome() {
        // These preferences feed the URL case below. Mail, first name, last name and language "en"
        // become the query parameters email, firstName, lastName and lang, followed by uri_schema.
        app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).edit().putString(Constant.LANGUAGE, "en")
                .putString(Constant.YST_USER_MAIL, "jean@example.org").putString(Constant.FIRSTNAME, "Jean").putString(Constant.LASTNAME, "Martin").apply();
        Bundle url = new Bundle();
        url.putString("url", "https://example.org/news");
        service.onMessageReceived(notification("OPEN_URL", url));
        assertEquals("https://example.org/news?email=jean@example.org&firstName=Jean&lastName=Martin&lang=en&uri_schema=lourdespriereapp",
                tap().getDataString());

        Bundle links = new Bundle();
        // "langues" lists the languages that have a link. With the user's language set to "en",
        // the EN link is opened as given, with no query added.
        links.putString("langues", "FR,EN");
        links.putString("FR", "https://example.org/fr");
        links.putString("EN", "https://example.org/en");
        service.onMessageReceived(notification("OPEN_URL", links));
        assertEquals("https://example.org/en", tap().getDataString());
        Bundle noLink = new Bundle(); // neither the first language listed nor the user's has a link
        noLink.putString("langues", "IT,FR");
        noLink.putString("FR", "https://example.org/fr");
        service.onMessageReceived(notification("OPEN_URL", noLink));
        assertEquals(HomeActivity.class.getName(), tap().getComponent().getClassName());

        // A click action naming a class that does not exist falls back to HomeActivity.
        service.onMessageReceived(notification("com.jaldatia.ndlourdes.activity.Unknown", new Bundle()));
        assertEquals(HomeActivity.class.getName(), tap().getComponent().getClassName());
        // A message with no click action at all also opens HomeActivity.
        service.onMessageReceived(notification(null, new Bundle()));
        assertEquals(HomeActivity.class.getName(), tap().getComponent().getClassName());
    }

    @Test
    public void aDataMessageRunsTheWorker() throws Exception {
        // Pruning clears earlier finished work, so succeeded() counts only the work this message
        // triggers.
        WorkManager.getInstance(app).pruneWork().getResult().get();
        // This message has data but no notification keys, so the service treats it as a data
        // message.
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com").addData("action", "sync").build());
        // The wait polls until at least one MyWorker run has reached SUCCEEDED.
        TestWebService.idleUntil(() -> !succeeded().isEmpty());
        assertEquals(1, succeeded().size());
    }

    /** A message as Firebase delivers one with a notification payload, and data. */
    private static RemoteMessage notification(String clickAction, Bundle data) {
        // Sets the flag that marks the bundle as carrying a notification payload, next to the
        // title and body keys.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "Prière du jour");
        data.putString("gcm.notification.body", "Elle vous attend.");
        // A null click action leaves the key absent, which is the case that falls back to
        // HomeActivity.
        if (clickAction != null) data.putString("gcm.notification.click_action", clickAction);
        return new RemoteMessage(data);
    }

    private List<WorkInfo> succeeded() {
        try {
            // WorkManager tags each request with its worker's class name, so querying that tag
            // finds MyWorker runs.
            return WorkManager.getInstance(app).getWorkInfos(WorkQuery.Builder.fromTags(List.of(MyWorker.class.getName()))
                    .addStates(List.of(WorkInfo.State.SUCCEEDED)).build()).get();
        } catch (Exception e) {
            // Wrapping in AssertionError spares callers, including the lambda passed to idleUntil,
            // from handling checked exceptions.
            throw new AssertionError(e);
        }
    }

    private Intent tap() {
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // ShadowPendingIntent keeps the intent the pending intent was built from, which is what a
        // tap would send.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }
}
