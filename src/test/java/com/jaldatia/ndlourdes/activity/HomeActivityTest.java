/*
 * Exercises the home screen against a local web-service stub. setUp creates an account on the
 * stub, and the account's ids, password hash, names and French language are stored in preferences
 * as the sign-in leaves them. Each test builds the home through controller() or open(). settle()
 * then lets the background requests and their main-thread replies finish before anything is
 * asserted. GET_LINKS_APP_ODOO overwrites fields of the static Constant.links, so setUp saves
 * every public field and tearDown writes them back; this keeps other tests from seeing the changed
 * links.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.domain.Constant;
import com.jaldatia.ndlourdes.services.GPS_Service;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.mesamis.activity.AmisMainActivity;
import com.obrinia.notation.activity.NotationMainActivity;
import com.obrinia.notifications.activity.ListeNotificationsActivity;
import com.obrinia.profil.activity.ProfilActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Unlike GrandCiergeTest.IDS, FIREBASE_TOKEN is left out; ids() adds it with the fixed value
     * "token", and the other values come from the created account.
     */
    static final String[] IDS = {"UID", "EMAIL", "PARTNER_ID", "FIRSTNAME", "LASTNAME"};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps each public field of Constant.Links to the value it had before the test.
     */
    final Map<Field, Object> links = new HashMap<>();
    WebServiceStub stub;
    /**
     * The CREATE_ACCOUNT reply; ids() and assertIds read every IDS key from it.
     */
    JSONObject me;
    /**
     * URLs the image loader was asked to load, recorded so a test can check which images the home
     * requested.
     */
    List<String> images;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        // Firebase is initialised on the test application for each test and cleared in tearDown,
        // so no instance carries over.
        FirebaseApp.initializeApp(app);
        images = ApparitionsActivityTest.recordImageLoads();
        // The values are captured before any home has opened, so they are the built-in links.
        for (Field f : Constant.Links.class.getFields()) links.put(f, f.get(Constant.links));
        // Location and notification permissions are granted before any test opens the home.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        me = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "anne@example.fr")
                .put("PASSWORD", WebviewActivityTest.HASH).put("FIRSTNAME", "Anne").put("LASTNAME", "Martin").toString());
        // as the sign-in leaves them
        prefs().edit().putString(Constant.YST_USER_MAIL, "anne@example.fr").putString(Constant.YST_USER_PASSWORD, WebviewActivityTest.HASH)
                .putString(Constant.YST_UID, me.getString("UID")).putString(Constant.PARTNER_ID, me.getString("PARTNER_ID"))
                .putString(Constant.FIRSTNAME, "Anne").putString(Constant.LASTNAME, "Martin").putString(ConstantCore.LANGUAGE, "fr").commit();
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        FirebaseApp.clearInstancesForTest();
        new ApparitionsActivityTest().stopRecordingImageLoads();
        for (Map.Entry<Field, Object> f : links.entrySet()) f.getKey().set(Constant.links, f.getValue());
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
    }

    Intent ids(Intent intent) throws Exception {
        for (String key : IDS) intent.putExtra(key, me.getString(key));
        return intent.putExtra("FIREBASE_TOKEN", "token");
    }

    ActivityController<HomeActivity> controller() throws Exception {
        // Returns the controller rather than the activity so a test can pause and resume the same
        // home.
        return Robolectric.buildActivity(HomeActivity.class, ids(new Intent(app, HomeActivity.class))).setup();
    }

    /** Opens the home and lets all its exchanges with the server end. */
    HomeActivity open() throws Exception {
        HomeActivity home = controller().get();
        settle();
        return home;
    }

    /** Waits for the app's requests (one after another on AsyncTask's serial executor) and hands their replies on. */
    static void settle() throws Exception {
        // Each round queues a latch on the serial executor; it can only count down once every task
        // queued before it has ended. Idling the main looper then delivers their replies, which
        // may queue further requests, and three rounds cover chains up to three requests deep. The
        // 10-second wait turns a hang into a failure.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }
    }

    static View header(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    boolean requested(String function) {
        // Only reports whether the stub ever received the function, not how often.
        for (JSONObject r : stub.requests()) if (r.optString("Function").equals(function)) return true;
        return false;
    }

    JSONObject last(String function) {
        JSONObject found = null;
        // Keeps scanning so that the most recent matching request wins, for example after a second
        // SET_LANGUAGE; it returns null if none matches.
        for (JSONObject r : stub.requests()) if (r.optString("Function").equals(function)) found = r;
        return found;
    }

    static String text(Object from, int id) {
        // The search root may be an Activity or a View such as the drawer header.
        View view = from instanceof View ? ((View) from).findViewById(id) : ((android.app.Activity) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The screen started last; forgets the others. */
    Intent nextStarted() {
        Intent last = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return last;
    }

    void assertIds(Intent intent) throws Exception {
        // The key is the assertion message, so a failure names the missing id.
        for (String key : IDS) assertEquals(key, me.getString(key), intent.getStringExtra(key));
    }

    @Test
    public void greetsWithTheDayThePrayerCardTheLinksAndTheDrawer() throws Exception {
        HomeActivity home = open();

        assertEquals("Bonjour Anne", text(home, R.id.helloNom));
        assertEquals(new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.FRENCH).format(new Date()), text(home, R.id.todayDate));
        // The array is indexed by Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, so
        // index 0 is never used; a Tuesday, day 3, expects mystereMV.
        int[] mysteries = {0, R.string.mystereMeD, R.string.mystereLS, R.string.mystereMV, R.string.mystereMeD,
                R.string.mystereJ, R.string.mystereMV, R.string.mystereLS};
        assertEquals(home.getString(R.string.mystereDuJour, home.getString(mysteries[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)])),
                text(home, R.id.mystereDayTxt));

        // the prayer of GET_ALL_PRAYERS_ODOO, in the app language, cut at a word before 40 characters
        assertEquals("\"Notre-Dame de Lourdes, priez pour nous...\"", text(home, R.id.priereDayTxt));
        assertEquals(0xFF1E5AA8, ((ColorDrawable) home.findViewById(R.id.colorPriere).getBackground()).getColor());
        home.findViewById(R.id.cardPriere).performClick();
        Intent prayer = nextStarted();
        assertEquals(PriereTodayActivity.class.getName(), prayer.getComponent().getClassName());
        assertEquals("Prière à Notre-Dame de Lourdes", prayer.getStringExtra("PRAYER_NAME"));
        assertEquals("https://static.media-host.example/img/app-site/priere/notre-dame.jpg", prayer.getStringExtra("PRAYER_IMAGE"));
        // Only the French audio may be passed on, so the track list must hold the fr path and no
        // en path.
        assertEquals(2, prayer.getStringArrayListExtra("PRAYER_GALLERY").size());
        assertTrue(prayer.getStringExtra("PRAYER_AUDIO_JSON").contains("/audio/fr/notre-dame.mp3"));
        assertFalse(prayer.getStringExtra("PRAYER_AUDIO_JSON").contains("/audio/en/"));
        assertIds(prayer);

        // GET_LINKS_APP_ODOO replaces the built-in links it names, and leaves the others
        assertEquals("https://offering.shrine-media.example/es/shop/offrir-une-messe-32", Constant.links.lienMesse.getString("ES"));
        assertEquals("https://www.shrine-portal.example/it/join-a-pilgrimage/", Constant.links.pelerinage.getString("IT"));
        assertEquals(links.get(Constant.Links.class.getField("tunnel")), Constant.links.tunnel);

        // no photo stored: the drawer shows the profile that GET_INFO_ACCOUNT returns
        assertTrue(requested("GET_INFO_ACCOUNT"));
        assertEquals("Anne Martin", text(header(home), R.id.tvNameCustomer));
    }

    @Test
    public void everyButtonOpensItsScreenWithTheIds() throws Exception {
        // With a photo path stored, the home loads that image itself, which the images check below
        // proves.
        prefs().edit().putString(Constant.YST_PATH_IMAGE_PROFIL, "https://img.example/anne.jpg").commit();
        HomeActivity home = open();
        assertTrue(images.contains("https://img.example/anne.jpg"));
        // Each row gives a view id, the screen its click must open and the DESTINATION extra
        // expected, where null means the extra is absent.
        Object[][] buttons = {{R.id.btnVoirChapelet, ChapeletDuJourActivity.class, null}, {R.id.btnChapeletBas, ChapeletDuJourActivity.class, null},
                {R.id.btnVoirPrieres, PrieresPelerinActivity.class, null}, {R.id.btnGrotteDirect, GrotteDirectActivity.class, null},
                {R.id.btnDirectBas, GrotteDirectActivity.class, null}, {R.id.llCierges, GrandCiergeChoixActivity.class, null},
                {R.id.btnCiergeBas, GrandCiergeChoixActivity.class, null}, {R.id.carouselCierge, GrandCiergeChoixActivity.class, "CIERGE"},
                {R.id.llIntention, WebviewActivity.class, "INTENTION"}, {R.id.carouselIntention, WebviewActivity.class, "INTENTION"},
                {R.id.btnIntentionsBas, WebviewActivity.class, "INTENTION"}, {R.id.llMesse, WebviewActivity.class, "MESSE"},
                {R.id.carouselMesse, WebviewActivity.class, "MESSE"}, {R.id.btnDon, DonationWebviewActivity.class, null},
                {R.id.btnMacommu, AmisMainActivity.class, null}};
        for (Object[] button : buttons) {
            home.findViewById((int) button[0]).performClick();
            Intent intent = nextStarted();
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            // getStringExtra returns null for a missing extra, so rows with null pass only when no
            // DESTINATION was set.
            assertEquals(button[2], intent.getStringExtra("DESTINATION"));
            assertIds(intent);
        }
        // The apparitions screen is checked for its class only, without the ids.
        home.findViewById(R.id.btnVoirApparitions).performClick();
        assertEquals(ApparitionsActivity.class.getName(), nextStarted().getComponent().getClassName());

        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.itemProfil, 0);
        Intent profile = nextStarted();
        assertEquals(ProfilActivity.class.getName(), profile.getComponent().getClassName());
        assertIds(profile);
        drawer.getMenu().performIdentifierAction(R.id.itemSettings, 0);
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertIds(settings);
    }

    @Test
    public void badgeCountsTheUnreadNotificationsAndTheBellListsThem() throws Exception {
        ActivityController<HomeActivity> controller = controller();
        HomeActivity home = controller.get();
        settle();
        // With no unread notifications, the badge frame stays invisible while the bell itself is
        // shown.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.frameLayout).getVisibility());
        assertTrue(home.findViewById(R.id.notification).isShown());
        home.findViewById(R.id.notification).performClick();
        Intent list = nextStarted();
        assertEquals(ListeNotificationsActivity.class.getName(), list.getComponent().getClassName());
        assertIds(list);

        // two friend requests come in while the pilgrim is elsewhere
        String code = stub.call(ObriniaHelpers.generateMessageGetProfil(me.getString("PARTNER_ID"), me.getString("UID"), Constant.APP_ID))
                .getJSONArray("INFORMATION").getJSONArray(0).getString(11).split(":")[1].trim();
        for (String name : new String[]{"paul", "luc"}) {
            JSONObject other = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", name + "@example.fr").put("PASSWORD", "x").toString());
            stub.call(ObriniaHelpers.generateMessageSendFriendRequestOdoo(other.getString("PARTNER_ID"), ConstantCore.SITE_ID, other.getString("UID"), code, "t", "m"));
        }
        // Pausing and resuming makes the home ask again, and settle lets the new count arrive
        // before the badge is read.
        controller.pause().resume();
        settle();
        assertTrue(home.findViewById(R.id.countNotif).isShown());
        assertEquals("2", text(home, R.id.countNotif));
    }

    @Test
    public void socialButtonsOpenTheShrinesPages() throws Exception {
        HomeActivity home = open();
        home.findViewById(R.id.btnFacebook).performClick();
        assertEquals(Constant.facebook_url_station, nextStarted().getDataString());
        home.findViewById(R.id.btnYoutube).performClick();
        Intent youtube = nextStarted();
        assertEquals(Constant.youtube_station, youtube.getDataString());
        assertEquals("com.google.android.youtube", youtube.getPackage());
        home.findViewById(R.id.btnInstagram).performClick();
        assertEquals("https://www.instagram.com/exampleshrine", nextStarted().getDataString());
        home.findViewById(R.id.btnTwitter).performClick();
        assertEquals("https://twitter.com/example_shrine", nextStarted().getDataString());

        // Once the Twitter package counts as installed, the button switches from the web address
        // to the app's own scheme.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        home.findViewById(R.id.btnTwitter).performClick();
        assertEquals("twitter://user?screen_name=example_shrine", nextStarted().getDataString());
    }

    @Test
    public void languageSpinnerSendsAndStoresTheChoice() throws Exception {
        HomeActivity home = open();
        Spinner spinner = home.findViewById(R.id.spinnerLanguage);
        assertEquals("Français", spinner.getSelectedItem());

        // Position 2 is Spanish; the server gets the code in upper case, while preferences keep it
        // in lower case.
        spinner.setSelection(2);
        settle();
        assertEquals("ES", last("SET_LANGUAGE").getString("LANGUAGE"));
        assertEquals("es", prefs().getString(ConstantCore.LANGUAGE, ""));
        assertEquals("Puede ser necesaria una reapertura de la aplicación.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "de")
    public void aDeviceLanguageTheAppLacksGivesEnglishWhenNoneIsStored() throws Exception {
        // With no stored language and a German device, the home falls back to English and both
        // sends and stores that choice.
        prefs().edit().remove(ConstantCore.LANGUAGE).commit();
        assertEquals("English", ((Spinner) open().findViewById(R.id.spinnerLanguage)).getSelectedItem());
        assertEquals("EN", last("SET_LANGUAGE").getString("LANGUAGE"));
        assertEquals("en", prefs().getString(ConstantCore.LANGUAGE, ""));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        HomeActivity home = open();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_box_exit_texte), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog; the positive one, below, finishes the home.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void logOutKeepsOnlyTheLanguageStopsTheTrackingAndRestarts() throws Exception {
        HomeActivity home = open();
        // Drops the screens started while opening, so the next intent read is the one that follows
        // logging out.
        nextStarted();
        home.findViewById(R.id.btnDeconnection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // After logout every preference except the language is gone.
        assertEquals(Collections.singletonMap(ConstantCore.LANGUAGE, "fr"), prefs().getAll());
        assertEquals(GPS_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void theThirdOpeningAsksForARating() throws Exception {
        // Each pass builds a new home in the same application, so anything stored about earlier
        // openings carries over. The loop drains every started intent, skipping those with no
        // component, and notes whether any was the rating screen.
        for (int opening = 1; opening <= 3; opening++) {
            controller();
            boolean rating = false;
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                rating |= i.getComponent() != null && i.getComponent().getClassName().equals(NotationMainActivity.class.getName());
            }
            assertEquals(opening == 3, rating);
        }
    }

    @Test
    public void aMissingPasswordIsFetchedAndStoredAsTheServerHasIt() throws Exception {
        // With the password gone from preferences, the home has to get it from the server and
        // store the same hash the account was created with.
        prefs().edit().remove(Constant.YST_USER_PASSWORD).commit();
        open();
        assertEquals(WebviewActivityTest.HASH, prefs().getString(Constant.YST_USER_PASSWORD, ""));
    }
}
