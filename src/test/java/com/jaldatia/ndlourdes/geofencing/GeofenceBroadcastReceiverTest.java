/*
 * Exercises the geofence receiver end to end with the stub web service standing in for the server.
 * register adds an enter geofence through Play services with the app's own pending intent, fix
 * moves the test location so the transition fires, and the tests then read the posted
 * notifications and the requests the stub received. setUp creates an account, stores its partner
 * id, uid and language as HomeActivity would, and forces a French locale; tearDown stops the stub
 * and restores the locale. Online, zones and favourite places come from the server; after
 * offline() they come from the SQLite tables each test fills.
 */
package com.jaldatia.ndlourdes.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.net.ConnectivityManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.jaldatia.ndlourdes.TestLocation;
import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.activity.HomeActivity;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.bdd.SQLiteDataBaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class GeofenceBroadcastReceiverTest {
    /**
     * Latitude and longitude pairs; AWAY lies outside the radii used here, so moving there and
     * back counts as a new entry.
     */
    private static final double[] GROTTE = {43.09746, -0.05827}, BASILIQUE = {43.09782, -0.0562}, AWAY = {43.1, -0.1};
    /**
     * Saved so tearDown restores the JVM-wide default locale, which the tests change.
     */
    private final Locale locale = Locale.getDefault();
    private WebServiceStub stub;
    private Application app;
    private JSONObject me;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The stub's answer carries the new account's PARTNER_ID and UID, which the assertions
        // compare against.
        me = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "jean@example.org")
                .put("PASSWORD", "x").put("FIRSTNAME", "jean").put("LASTNAME", "Martin").toString());
        // what HomeActivity keeps for the receiver
        app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).edit().putString("PARTNER_ID", me.getString("PARTNER_ID"))
                .putString("UID", me.getString("UID")).putString(Constant.LANGUAGE, "fr").apply();
        // The online notification texts below are expected in French.
        Locale.setDefault(Locale.FRANCE);
    }

    @After
    public void tearDown() {
        stub.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void enteringAZoneShowsItsNotificationOnceAndTellsTheServer() throws Exception {
        register("Notif 1", GROTTE, 60);
        fix(GROTTE);
        // The receiver calls the server asynchronously, so the test waits for the last expected
        // request before asserting.
        TestWebService.idleUntil(() -> functions().contains("INSERT_ENTER_ZONE_OFFLINE"));
        assertEquals(List.of("GET_NOTIFICATION_OFFLINE", "INSERT_ENTER_ZONE_OFFLINE"), functions());
        // Index 2 counts CREATE_ACCOUNT at 0 and GET_NOTIFICATION_OFFLINE at 1 in the raw request
        // list.
        JSONObject entered = stub.requests().get(2);
        assertEquals("1", entered.getString("ZONE_ID"));
        assertEquals("1", entered.getString("NOTIF_ID"));
        assertEquals(me.getString("PARTNER_ID"), entered.getString("PARTNER_ID"));
        Notification notification = onlyNotification();
        assertEquals("Bienvenue à la Grotte", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vous êtes à la Grotte de Massabielle : prenez un temps de prière.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(me.getString("UID"), tap.getStringExtra("UID"));
        assertEquals(me.getString("PARTNER_ID"), tap.getStringExtra("PARTNER_ID"));

        fix(AWAY);
        fix(GROTTE); // back within the 24 hours
        // The second entry still fetches the notifications, but within 24 hours no INSERT follows
        // and no second notification is posted; settle lets any late call land before the count is
        // checked.
        TestWebService.idleUntil(() -> functions().size() == 3);
        TestWebService.settle();
        assertEquals("GET_NOTIFICATION_OFFLINE", functions().get(2));
        onlyNotification();
    }

    @Test
    public void offlineTheStoredNotificationsDecideOncePerWindowInTheDeviceLanguage() throws Exception {
        offline();
        Locale.setDefault(Locale.US);
        // Two hours ago: notification 1 has a window of 1 and is due again, notification 2 has a
        // window of 3 and is not.
        Date twoHoursAgo = new Date(System.currentTimeMillis() - 2 * 3600_000L);
        SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(app);
        db.insertDataTableNotifOffline("1", "Grotte", "Message", "Grotto", "Welcome to the Grotto", twoHoursAgo, 1, "3 1 ");
        db.insertDataTableNotifOffline("2", "Basilique", "Message", "Basilica", "Welcome to the Basilica", twoHoursAgo, 3, "2 1 ");
        register("Notif 1", GROTTE, 60);

        fix(GROTTE);
        Notification notification = onlyNotification(); // notification 2 is still within its 3 hours
        assertEquals("Grotto", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Welcome to the Grotto", notification.extras.getString(Notification.EXTRA_TEXT));
        // Showing notification 1 moves its exclusion date forward, which starts a new window.
        assertTrue(db.getNotificationsOfflines("1").getDateExclusion().after(twoHoursAgo));
        // Empty because offline nothing is sent, and functions() leaves out CREATE_ACCOUNT.
        assertEquals(List.of(), functions()); // nothing sent offline
    }

    @Test
    public void aFavouritePlaceIsAnnouncedOnTheFirstDiscoveryOnly() throws Exception {
        register("PoiV2 1", GROTTE, 50); // as Play services would, since the app registers none
        fix(GROTTE);
        TestWebService.idleUntil(() -> functions().contains("INSERT_POI_V2_DISCOVERED"));
        // Online, the favourite list is fetched first and the discovery is reported only after the
        // place is matched.
        assertEquals(List.of("GET_FAVORITE_ODOO", "INSERT_POI_V2_DISCOVERED"), functions());
        // Index 2 again skips CREATE_ACCOUNT and the favourite fetch.
        assertEquals("1", stub.requests().get(2).getString("POI_ID"));
        Notification notification = onlyNotification();
        assertEquals("La Grotte", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bravo ! Vous venez de découvrir un nouveau coup de coeur", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(new SQLiteDataBaseHelper(app).getPoiV2("1").getDateDecouverte());
        // Place 2 was never entered, yet the test expects it stored from the fetched list.
        assertNotNull(new SQLiteDataBaseHelper(app).getPoiV2("2"));

        fix(AWAY);
        fix(GROTTE);
        TestWebService.idleUntil(() -> functions().size() == 3);
        TestWebService.settle();
        assertEquals("GET_FAVORITE_ODOO", functions().get(2));
        // Three means no second INSERT_POI_V2_DISCOVERED: a place already discovered is not
        // reported again.
        assertEquals(3, functions().size());
        onlyNotification();
    }

    @Test
    public void offlineOnlyAStoredUndiscoveredPlaceIsAnnounced() throws Exception {
        offline();
        // A null discovery date marks the stored place as undiscovered.
        new SQLiteDataBaseHelper(app).insertDataTablePoiv2("2", 43.09682f, -0.05769f, "Les Piscines", 40, null, "Vous avez découvert les Piscines.");
        register("PoiV2 9", GROTTE, 50);
        register("PoiV2 2", new double[]{43.09682, -0.05769}, 40);
        fix(GROTTE);
        // Place 9 is not in the local table, so entering its zone posts nothing.
        assertEquals(0, shadowOf(notificationManager()).size());
        fix(new double[]{43.09682, -0.05769});
        assertEquals("Les Piscines", onlyNotification().extras.getString(Notification.EXTRA_TITLE));
        // Announcing the place also records its discovery date.
        assertNotNull(new SQLiteDataBaseHelper(app).getPoiV2("2").getDateDecouverte());
    }

    private void register(String id, double[] at, float radius) {
        GeofenceHelper helper = new GeofenceHelper(app);
        // Each geofence fires on enter only, the transition the receiver handles here.
        LocationServices.getGeofencingClient(app).addGeofences(
                helper.getGeofencingRequest(helper.getGeofence(id, at[0], at[1], radius, Geofence.GEOFENCE_TRANSITION_ENTER)), helper.getPendingIntent());
    }

    private void fix(double[] at) {
        TestLocation.fix(at[0], at[1]);
    }

    private void offline() {
        // A null active network makes the receiver take its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        // Exactly one is required, which also proves a repeated entry posted no second
        // notification.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The functions sent since the account was made. */
    private List<String> functions() {
        List<String> functions = new ArrayList<>();
        // CREATE_ACCOUNT is skipped so the list begins with the receiver's own calls.
        for (JSONObject r : stub.requests()) if (!"CREATE_ACCOUNT".equals(r.optString("Function"))) functions.add(r.optString("Function"));
        return functions;
    }
}
