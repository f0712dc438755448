/*
 * Tests the welcome screen started with a Firebase token. The create and login buttons pass the
 * token on. Back asks for confirmation before finishing. The Google and Facebook buttons start a
 * sign-in screen, and receiveResult feeds its result back. A successful result sends the matching
 * authentication request to the stub, opens the terms with the new identity and finishes the
 * welcome screen. awaitStarted and assertIdentity hold the checks both social flows share.
 */
package com.obrinia.connexion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.connexion.R;
import com.obrinia.core.domain.ConstantCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private WebServiceStub stub;
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("FIREBASE_TOKEN", "fcm-1")).setup().get();
        shadow = shadowOf(activity);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void buttonsOpenTheirScreensWithTheFirebaseToken() {
        activity.findViewById(R.id.btnCreateAccountMail).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call yields the login
        // screen.
        Intent create = shadow.getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("fcm-1", create.getStringExtra("FIREBASE_TOKEN"));

        activity.findViewById(R.id.btnConnection).performClick();
        Intent login = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("fcm-1", login.getStringExtra("FIREBASE_TOKEN"));
    }

    @Test
    public void backAsksToConfirmLeaving() {
        // Back shows a dialog instead of finishing at once.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_box_exit_texte),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts, after which the activity
        // is finishing.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleAccountCreatesTheAccountAndOpensTheTerms() throws Exception {
        activity.findViewById(R.id.btnCreateAccountGoogle).performClick();
        Intent signIn = shadow.getNextStartedActivity();
        // The result carries the extras the screen reads from the Google sign-in: email,
        // givenName, familyName and idToken.
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "jeanne@example.org")
                .putExtra("givenName", "Jeanne").putExtra("familyName", "Martin").putExtra("idToken", "google-id-token"));

        Intent cgu = awaitStarted(CguActivity.class);
        // Index 0 is the screen's request, because this setUp makes no direct stub call.
        JSONObject sent = stub.requests().get(0);
        assertEquals("AUTHENTIFICATION_GOOGLE", sent.getString("Function"));
        // The Google id token is sent as ACCESS_TOKEN, along with the Firebase token.
        assertEquals("google-id-token", sent.getString("ACCESS_TOKEN"));
        assertEquals("fcm-1", sent.getString("FIREBASE_TOKEN"));
        assertIdentity(cgu);
    }

    @Test
    public void cancelledGoogleChoiceStaysOnWelcome() {
        activity.findViewById(R.id.btnCreateAccountGoogle).performClick();
        // A cancelled result with no data must start nothing and send nothing.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(shadow.getNextStartedActivity());
        assertTrue(stub.requests().isEmpty());
    }

    @Test
    public void facebookLoginCreatesTheAccountAndOpensTheTerms() throws Exception {
        activity.findViewById(R.id.btnCreateAccountFacebook).performClick();
        Intent login = shadow.getNextStartedActivity();
        // The Facebook login must request the email permission.
        assertTrue(login.getStringArrayListExtra("permissions").contains("email"));
        shadow.receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")
                .putExtra("first_name", "Jeanne").putExtra("last_name", "Martin").putExtra("email", "jeanne@example.org"));

        Intent cgu = awaitStarted(CguActivity.class);
        JSONObject sent = stub.requests().get(0);
        assertEquals("AUTHENTIFICATION_FACEBOOK", sent.getString("Function"));
        assertEquals("fb-token", sent.getString("ACCESS_TOKEN"));
        assertIdentity(cgu);
    }

    private Intent awaitStarted(Class<?> screen) {
        // The reply arrives in the background, so this polls until a screen is started and then
        // checks its class.
        TestWebService.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private void assertIdentity(Intent cgu) {
        SharedPreferences prefs = activity.getSharedPreferences(ConstantCore.PREF, 0);
        // The UID and PARTNER_ID saved from the server's reply must match the extras the terms
        // screen receives.
        String uid = prefs.getString(ConstantCore.YST_UID, "");
        assertFalse(uid.isEmpty());
        assertEquals(uid, cgu.getStringExtra("UID"));
        assertEquals("jeanne@example.org", cgu.getStringExtra("EMAIL"));
        assertEquals(prefs.getString(ConstantCore.PARTNER_ID, null), cgu.getStringExtra("PARTNER_ID"));
        assertEquals("Jeanne", cgu.getStringExtra("FIRSTNAME"));
        assertEquals("Martin", cgu.getStringExtra("LASTNAME"));
        assertEquals("fcm-1", cgu.getStringExtra("FIREBASE_TOKEN"));
        // Both social flows finish the welcome screen once the terms are opened.
        assertTrue(activity.isFinishing());
    }
}
