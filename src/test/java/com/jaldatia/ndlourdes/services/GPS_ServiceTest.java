/*
 * Drives GPS_Service as HomeActivity starts it, with the stub web service standing in for the
 * server. setUp grants location access and finds the gpx directory where tracks are written;
 * tearDown stops the stub and restores the two static periods the tests shrink. account creates a
 * user and reads back their friend code, ids builds the start intent and start creates and starts
 * the service, while functions and uploads filter the requests the stub recorded. The tests cover
 * writing fixes, sending the position to friends, uploading and deleting tracks, rate limiting,
 * stopping, stopping when the app leaves the foreground, and a refused foreground start.
 */
package com.jaldatia.ndlourdes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import android.location.LocationManager;

import com.jaldatia.ndlourdes.TestLocation;
import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.Utils;
import com.jaldatia.ndlourdes.activity.HomeActivity;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class GPS_ServiceTest {
    /**
     * Static values the tests overwrite; kept here so tearDown puts them back for the next test.
     */
    private final int realTime = Constant.timeLogRealTime, upload = Constant.timeUploadLog;
    private WebServiceStub stub;
    private Application app;
    private File gpx;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The directory the tests expect the service to write its track files into.
        gpx = new File(app.getDir("Obrinia", Context.MODE_PRIVATE), "gpx");
    }

    @After
    public void tearDown() {
        stub.stop();
        Constant.timeLogRealTime = realTime;
        Constant.timeUploadLog = upload;
    }

    @Test
    public void trackingWritesEachFixSendsThePositionToFriendsAndUploadsTheTrack() throws Exception {
        JSONObject me = account("jean"), friend = account("alice");
        // The friend asks using the first account's code and the first account accepts, so the
        // friend can then see its position.
        stub.call(ObriniaHelpers.generateMessageSendFriendRequestOdoo(friend.getString("PARTNER_ID"), ConstantCore.SITE_ID, friend.getString("UID"), me.getString("CODE"), "t", "m"));
        stub.call(ObriniaHelpers.generateMessageAcceptFriendRequestOdoo(me.getString("PARTNER_ID"), ConstantCore.SITE_ID, friend.getString("CODE"), me.getString("UID")));
        // A period of 0 sends every fix at once; an upload period of 1 is covered by the sleep of
        // 1100 ms below.
        Constant.timeLogRealTime = 0;
        Constant.timeUploadLog = 1;
        ServiceController<GPS_Service> service = start(me);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(me.getString("PARTNER_ID"), tap.getStringExtra("PARTNER_ID"));
        assertEquals(me.getString("UID"), tap.getStringExtra("UID"));

        Thread.sleep(1100); // one upload period
        TestLocation.fix(43.09746, -0.05827);
        // Waits for all three effects, since the position send and the upload run asynchronously.
        TestWebService.idleUntil(() -> functions().contains("REALTIMETRACKER_POSITION") && uploads().size() == 1 && gpx.listFiles().length == 1);
        JSONObject track = uploads().get(0);
        assertTrue(track.getString("FILE"), track.getString("FILE").contains("lat=\"43.09746\" lon=\"-0.05827\""));
        assertEquals(me.getString("PARTNER_ID"), track.getString("PARTNER_ID"));
        // Once uploaded, the local track file is deleted.
        assertFalse(new File(gpx, track.getString("FILE_NAME")).exists());

        JSONObject seen = stub.call(ObriniaHelpers.generateMessageGetAllFriendOdoo(friend.getString("PARTNER_ID"), ConstantCore.SITE_ID, friend.getString("UID")))
                .getJSONArray("Amis").getJSONObject(0);
        assertEquals("43.09746", seen.getString("latitude"));
        assertEquals("online", seen.getString("status"));
    }

    @Test
    public void thePositionGoesOutAtMostOncePerPeriod() throws Exception {
        Constant.timeLogRealTime = 1;
        start(account("jean"));
        // The test expects one position request from these three fixes: the first falls in the
        // period opened at start, and the last two share the next period.
        TestLocation.fix(43.0975, -0.0583); // within the period that starts with the service
        Thread.sleep(1100);
        TestLocation.fix(43.0976, -0.0584);
        TestLocation.fix(43.0977, -0.0585);
        TestWebService.settle();
        assertEquals(1, functions().stream().filter("REALTIMETRACKER_POSITION"::equals).count());
    }

    @Test
    public void leftoverTracksAreUploadedAtStartAndKeptUntilTheServerHasThem() throws Exception {
        JSONObject me = account("jean");
        gpx.mkdirs();
        File left = new File(gpx, "left.gpx");
        Files.write(left.toPath(), "<gpx><trk><trkseg/></trk></gpx>".getBytes(StandardCharsets.UTF_8));
        ConstantCore.API_HOST_UPLOAD = stub.url() + "/photo/none"; // answers 404: the upload fails
        ServiceController<GPS_Service> service = start(me);
        TestWebService.settle();
        // The failed upload leaves the leftover file in place.
        assertTrue(left.exists());

        ConstantCore.API_HOST_UPLOAD = stub.url() + "/upload";
        // With the upload host working again, the second start uploads the leftover file and
        // deletes it.
        Thread.sleep(1000); // a restart in the same second would reuse the new file's name
        // Flags 0 and start id 2: a second start command to the same service instance.
        service.startCommand(0, 2); // as the system restarts it
        TestWebService.idleUntil(() -> !left.exists());
        assertTrue(uploads().stream().anyMatch(u -> "left.gpx".equals(u.optString("FILE_NAME"))));
    }

    @Test
    public void stoppingEndsTheUpdatesAndTheNotification() throws Exception {
        ServiceController<GPS_Service> service = start(account("jean"));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read before destroy, since the channel is expected to be gone afterwards.
        String channel = shadowOf(service.get()).getLastForegroundNotification().getChannelId();
        service.destroy();
        // No location listener stays registered once the service is destroyed.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertNull(notificationManager.getNotificationChannel(channel));
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void theAppGoneFromTheForegroundStopsTheServiceItsOwnModulesDoNot() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // An activity of another module counts as the app's own, so the service is not stopped.
        task.topActivity = new ComponentName(app, "com.obrinia.profil.activity.ProfilActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        Utils.stopServiceIfAppKilled(app); // as HomeActivity.onDestroy does
        // Null means no stop request was made.
        assertNull(shadowOf(app).getNextStoppedService());
        // With the launcher on top the app counts as gone, and the service is stopped.
        task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        Utils.stopServiceIfAppKilled(app);
        assertEquals(GPS_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aRefusedForegroundStartStillTracks() throws Exception {
        ServiceController<GPS_Service> service = Robolectric.buildService(GPS_Service.class, ids(account("jean"))).create();
        // startForeground throws as it does when a background start is refused; the service is
        // expected to keep tracking.
        shadowOf(service.get()).setThrowInStartForeground(new ForegroundServiceStartNotAllowedException("in the background"));
        service.startCommand(0, 1);
        TestLocation.fix(43.09746, -0.05827);
        // Read straight after the fix with no waiting, so the point must already be in the single
        // track file.
        String track = new String(Files.readAllBytes(gpx.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(track, track.contains("lat=\"43.09746\""));
    }

    private JSONObject account(String firstName) throws Exception {
        JSONObject a = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", firstName + "@example.org")
                .put("PASSWORD", "x").put("FIRSTNAME", firstName).put("LASTNAME", "Martin").toString());
        // The field at index 11 of the first INFORMATION row is a "label: value" text.
        String info = stub.call(ObriniaHelpers.generateMessageGetAccountInfo(a.getString("PARTNER_ID"), ConstantCore.SITE_ID, a.getString("UID")))
                .getJSONArray("INFORMATION").getJSONArray(0).getString(11);
        // The text after the colon, trimmed, is the code used for friend requests; the ids stay in
        // the returned object too.
        return a.put("CODE", info.split(":")[1].trim());
    }

    private Intent ids(JSONObject a) throws Exception {
        return new Intent(app, GPS_Service.class).putExtra("UID", a.getString("UID")).putExtra("EMAIL", a.getString("EMAIL"))
                .putExtra("PARTNER_ID", a.getString("PARTNER_ID")).putExtra("FIRSTNAME", a.getString("FIRSTNAME"))
                .putExtra("LASTNAME", a.getString("LASTNAME")).putExtra("FIREBASE_TOKEN", "token");
    }

    /** The service as HomeActivity starts it. */
    private ServiceController<GPS_Service> start(JSONObject a) throws Exception {
        // Flags 0 and start id 1, the first start command.
        return Robolectric.buildService(GPS_Service.class, ids(a)).create().startCommand(0, 1);
    }

    private List<String> functions() {
        List<String> functions = new ArrayList<>();
        // Unlike the geofence test, CREATE_ACCOUNT is kept here; the filters used only look for
        // other functions.
        for (JSONObject r : stub.requests()) functions.add(r.optString("Function"));
        return functions;
    }

    private List<JSONObject> uploads() {
        List<JSONObject> uploads = new ArrayList<>();
        for (JSONObject r : stub.requests()) if ("UPLOAD".equals(r.optString("Function"))) uploads.add(r);
        return uploads;
    }
}
