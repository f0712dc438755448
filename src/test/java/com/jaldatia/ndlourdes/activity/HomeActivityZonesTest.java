/*
 * Robolectric tests that the home screen downloads offline zones from the stub web service, stores
 * them and their notifications through SQLiteDataBaseHelper, and watches them as geofences. setUp
 * starts the stub, initializes Firebase, grants fine location and opens the helper before any test
 * builds the activity. tearDown stops the stub and clears the Firebase instances, so the next test
 * can initialize Firebase again. open() creates an account on the stub and starts the home screen
 * with that account's ids. entered() then reads, from the broadcasts the shadow application
 * recorded, which geofences a location fix triggered.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.FirebaseApp;
import com.jaldatia.ndlourdes.TestLocation;
import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.geofencing.GeofenceBroadcastReceiver;
import com.obrinia.core.bdd.SQLiteDataBaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import webservice.WebServiceStub;

/** The home screen's offline zones (the rest of the home screen is HomeActivityTest's). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityZonesTest {
    /**
     * A new stub is started for each test, so requests and accounts from one test never reach
     * another.
     */
    private WebServiceStub stub;
    private Application app;
    private SQLiteDataBaseHelper db;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app); // as its manifest provider does
        // Granted before any activity is built, so the home screen finds the permission already
        // held when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built on the same application as the activity, so its reads see what the home screen
        // stored.
        db = new SQLiteDataBaseHelper(app);
    }

    @After
    public void tearDown() {
        stub.stop();
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void theZonesAreStoredAndWatchedThenTheirNotificationsStored() throws Exception {
        HomeActivity home = open();
        // The zone download finishes asynchronously, so the test waits until zone "2" has its
        // notification stored; the checked ParseException is rethrown as an AssertionError because
        // the lambda can't throw it.
        TestWebService.idleUntil(() -> {
            try {
                return db.getNotificationsOfflines("2") != null;
            } catch (java.text.ParseException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Grotte", db.getZoneOffline("1"));
        assertEquals("Basilique du Rosaire", db.getZoneOffline("2"));
        assertEquals("Welcome to the Grotto", db.getNotificationsOfflines("1").getSubjectEN());
        // The stored zone id comes back with a trailing space, and the assertion pins that exact
        // value.
        assertEquals("2 ", db.getNotificationsOfflines("2").getIdZone());

        // After this fix, exactly one geofence, with request id "Notif 2", is expected to have
        // woken the receiver.
        TestLocation.fix(43.09782, -0.0562);
        assertEquals(List.of("Notif 2"), entered());
        home.finish();
    }

    @Test
    public void aDisabledZoneIsNeitherStoredNorWatched() throws Exception {
        HomeActivity home = open();
        // The zone has "Enabled" set to false, with the same fields as a stored zone: an id, a
        // name, a GPS point and a radius.
        JSONObject zone = new JSONObject().put("Zone_Id", "3").put("Zone_Name", "Fermée").put("Enabled", false)
                .put("Gps_Point", new JSONArray().put(43.0955).put(-0.0610)).put("Radius", "50");
        // The reply is handed straight to the socket callback as if the server had sent it, so no
        // stub request is involved.
        home.OnSocketCompleted(new JSONObject().put("Function", "GET_ZONES_NOTIF_OFFLINE").put("Status", true)
                .put("Zones", new JSONArray().put(zone)).toString());
        // The fix is at the zone's own centre, so a registered geofence would have fired here.
        TestLocation.fix(43.0955, -0.0610);
        assertNull(db.getZoneOffline("3"));
        assertEquals(List.of(), entered());
    }

    private HomeActivity open() throws Exception {
        // The stub's reply carries the new account's ids, which are then copied into the intent.
        JSONObject me = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "jean@example.org")
                .put("PASSWORD", "x").put("FIRSTNAME", "jean").put("LASTNAME", "Martin").toString());
        Intent intent = new Intent(app, HomeActivity.class);
        for (String id : new String[]{"UID", "EMAIL", "PARTNER_ID", "FIRSTNAME", "LASTNAME"}) intent.putExtra(id, me.getString(id));
        // setup() runs create, start and resume, so the home screen begins its zone download
        // before open() returns.
        return Robolectric.buildActivity(HomeActivity.class, intent.putExtra("FIREBASE_TOKEN", "token")).setup().get();
    }

    /** The geofences that the receiver was woken for. */
    private List<String> entered() {
        List<String> ids = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts aimed explicitly at the geofence receiver count; any with no
            // component are skipped before the class name is read.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(GeofenceBroadcastReceiver.class.getName())) {
                // Request ids are appended in broadcast order, and a geofence triggered twice
                // appears twice.
                GeofencingEvent.fromIntent(intent).getTriggeringGeofences().forEach(g -> ids.add(g.getRequestId()));
            }
        }
        return ids;
    }
}
