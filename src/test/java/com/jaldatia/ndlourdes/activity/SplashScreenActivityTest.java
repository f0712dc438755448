/*
 * Tests how the splash screen routes a start. setUp starts the stub and initializes Firebase, and
 * tearDown stops the stub and clears Firebase's instances. stored() fills a preferences editor
 * with the first-login flag, email and password, leaving the commit to the caller so more keys can
 * be chained. routed() advances past the splash's two-second delay and polls until an activity
 * with a component is started. start() grants every location permission before building the
 * splash. The cases cover the first-launch permission requests, a refused or unanswered sign-in,
 * offline starts from a stored identity, and incomplete or empty stored credentials.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.google.firebase.FirebaseApp;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.connexion.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Fine and coarse location, granted together on the routine starts.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    final Application app = RuntimeEnvironment.getApplication();
    WebServiceStub stub;
    /**
     * The polling lambda assigns this field because it can't assign a local variable.
     */
    Intent next;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        FirebaseApp.initializeApp(app);
    }

    @After
    public void tearDown() {
        stub.stop();
        FirebaseApp.clearInstancesForTest();
    }

    SharedPreferences.Editor stored(boolean firstLogin, String email, String password) {
        // Returns the editor uncommitted, so a caller can add keys before commit().
        return app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).edit().putBoolean(Constant.YST_FIRST_LOGIN, firstLogin)
                .putString(Constant.YST_USER_MAIL, email).putString(Constant.YST_USER_PASSWORD, password);
    }

    /** Lets the splash's two seconds pass and returns the screen it then opens. */
    Intent routed() {
        // Advances the main looper by the splash's delay, so its timed routing runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Started intents without a component are consumed and passed over until one naming a
        // screen appears.
        TestWebService.idleUntil(() -> (next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null);
        return next;
    }

    /** Started with the location already allowed, as on every start after the first. */
    Intent start() {
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return routed();
    }

    @Test
    public void firstAsksForTheLocationThenSignsInAndOpensTheHome() throws Exception {
        JSONObject me = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "anne@example.fr")
                .put("PASSWORD", WebviewActivityTest.HASH).put("FIRSTNAME", "Anne").put("LASTNAME", "Martin").toString());
        // A first login is stored, along with an email and password that the stub account accepts.
        stored(true, "anne@example.fr", WebviewActivityTest.HASH).commit();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Only fine location is requested at first, even though LOCATION holds two permissions.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(LOCATION);
        // The grant is delivered directly with request code 100, which leads to the background
        // location dialog.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // then the location in the background, which the pilgrim here refuses
        assertEquals(splash.getString(R.string.active_permissions_background_location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // A refused background location still lets the start go on to sign in.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});

        Intent home = routed();
        // The newest stub request is the sign-in, sent with the stored password.
        JSONObject login = stub.requests().get(stub.requests().size() - 1);
        assertEquals("AUTHENTIFICATION", login.getString("Function"));
        assertEquals(WebviewActivityTest.HASH, login.getString("PASSWORD"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home screen receives the ids from the account's reply, and the UID is also stored in
        // the preferences.
        for (String key : HomeActivityTest.IDS) assertEquals(me.getString(key), home.getStringExtra(key));
        assertEquals(me.getString("UID"), app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).getString(Constant.YST_UID, ""));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aFirstLaunchIsInTheDeviceLanguageAndAnInterruptedRequestAsksAgain() {
        // approximate location, kept in the background: the precise one is asked
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The "fr" qualifier sets the device language, which the first launch uses.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Coarse location alone isn't enough, so fine location is requested.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        // Empty arrays model an interrupted request, which brings back the active_permissions
        // dialog.
        splash.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(splash.getString(R.string.active_permissions), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aRefusedOrUnansweredSignInOpensTheStartScreen() {
        stored(true, "anne@example.fr", "wrong").commit();
        // A wrong password is refused by the stub, so the start screen opens with no toast.
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());

        stub.stop();
        // With the stub stopped the sign-in gets no answer: the start screen opens and the
        // service_problem toast appears.
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
        assertEquals(app.getString(R.string.service_problem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineAStoredIdentityOpensTheHomeOrTheTermsNotYetAccepted() {
        // Clearing the active network makes the splash route from stored data without signing in.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        stored(true, "anne@example.fr", WebviewActivityTest.HASH).putString(Constant.YST_UID, "7").putString(Constant.PARTNER_ID, "100007")
                .putString(Constant.FIRSTNAME, "Anne").putString(Constant.LASTNAME, "Martin").commit();
        Intent terms = start();
        // Terms not yet accepted send the pilgrim to CguActivity, carrying the stored partner id.
        assertEquals(CguActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("100007", terms.getStringExtra("PARTNER_ID"));

        // edit() keeps the keys committed before, so only the terms flag is new here.
        stored(true, "anne@example.fr", WebviewActivityTest.HASH).putBoolean(Constant.YST_CGU_ACCEPT, true).commit();
        Intent home = start();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("7", home.getStringExtra("UID"));
        assertEquals("anne@example.fr", home.getStringExtra("EMAIL"));
        assertEquals("Martin", home.getStringExtra("LASTNAME"));
        // No request reached the stub during either offline start.
        assertEquals(0, stub.requests().size());
    }

    @Test
    public void anEmailWithoutPasswordOpensTheLoginAndNothingStoredTheStartScreen() {
        stored(true, "anne@example.fr", "").commit();
        // An email stored with an empty password opens the login screen.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());

        app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared, the start screen opens.
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }
}
