/*
 * Tests account creation against the web service stub. setUp opens the screen with a Firebase
 * token. submit() fills the five fields, with the last name fixed, and clicks create. The tests
 * cover four outcomes: a new account opening the terms, a mail already taken, no reply from the
 * server, and input refused locally. Both failures from the server re-enable the button.
 */
package com.obrinia.connexion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.connexion.R;
import com.obrinia.core.Utils;
import com.obrinia.core.domain.ConstantCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {
    private WebServiceStub stub;
    private CreateAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        // Rebuilt for each test, so toasts and started screens do not carry over between tests.
        activity = Robolectric.buildActivity(CreateAccountActivity.class,
                new Intent().putExtra("FIREBASE_TOKEN", "fcm-1")).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void submit(String firstName, String mail, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.inputCreateAccountFirstName)).setText(firstName);
        ((EditText) activity.findViewById(R.id.inputCreateAccountName)).setText("Soubirous");
        ((EditText) activity.findViewById(R.id.inputCreateAccountMail)).setText(mail);
        ((EditText) activity.findViewById(R.id.inputCreateAccountPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.inputCreateAccountPasswordConfirm)).setText(confirm);
        activity.findViewById(R.id.btnCreateAccount).performClick();
    }

    @Test
    public void newAccountOpensTheTermsWithItsIds() throws Exception {
        submit("Bernadette", "Bernadette@Example.org", "Massabielle", "Massabielle");
        ShadowActivity shadow = shadowOf(activity);
        TestWebService.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent cgu = shadow.getNextStartedActivity();
        assertEquals(CguActivity.class.getName(), cgu.getComponent().getClassName());
        // Index 0 is this screen's request, because this setUp makes no direct stub call.
        JSONObject sent = stub.requests().get(0);
        assertEquals("CREATE_ACCOUNT", sent.getString("Function"));
        assertEquals("bernadette@example.org", sent.getString("EMAIL"));
        // The password is sent as its md5 hash, never as typed.
        assertEquals(Utils.md5("Massabielle"), sent.getString("PASSWORD"));
        // The UID the server returned is saved in preferences and passed to the terms screen.
        String uid = activity.getSharedPreferences(ConstantCore.PREF, 0).getString(ConstantCore.YST_UID, "");
        assertFalse(uid.isEmpty());
        assertEquals(uid, cgu.getStringExtra("UID"));
        assertEquals("bernadette@example.org", cgu.getStringExtra("EMAIL"));
        assertEquals("Bernadette", cgu.getStringExtra("FIRSTNAME"));
        assertEquals("fcm-1", cgu.getStringExtra("FIREBASE_TOKEN"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takenMailShowsTheDialog() throws Exception {
        // Creating the same mail first makes the screen's request hit an existing account.
        stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "bernadette@example.org")
                .put("PASSWORD", "x").toString());
        submit("Bernadette", "bernadette@example.org", "Massabielle", "Massabielle");
        TestWebService.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cpteExisteTitle), shadowOf(dialog).getTitle().toString());
        // The button is enabled again, so the user can correct the mail and retry.
        assertTrue(activity.findViewById(R.id.btnCreateAccount).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noReplyLetsTheUserTryAgain() {
        // With the stub stopped, the request gets no reply, and the service_problem toast is
        // expected.
        stub.stop();
        submit("Bernadette", "bernadette@example.org", "Massabielle", "Massabielle");
        TestWebService.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.service_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnCreateAccount).isEnabled());
    }

    @Test
    public void badInputIsRefusedBeforeSending() throws Exception {
        // An empty first name is refused; its toast is overwritten by the next submit, so only the
        // stub check below covers it.
        submit("", "bernadette@example.org", "Massabielle", "Massabielle");
        // Without an "@", the mail fails the format check.
        submit("Bernadette", "bernadette.example.org", "Massabielle", "Massabielle");
        assertEquals(activity.getString(R.string.mail_wrong_format), ShadowToast.getTextOfLatestToast());
        // The confirmation differs by one letter, which triggers pass_no_idem.
        submit("Bernadette", "bernadette@example.org", "Massabielle", "Massabiele");
        assertEquals(activity.getString(R.string.pass_no_idem), ShadowToast.getTextOfLatestToast());
        // The pause and the main-looper idle give any background request time to reach the stub
        // before its log is checked as empty.
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(stub.requests().isEmpty());
        assertTrue(activity.findViewById(R.id.btnCreateAccount).isEnabled());
    }
}
