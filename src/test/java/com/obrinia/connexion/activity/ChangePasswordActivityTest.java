/*
 * Tests the forgotten-password screen. setUp creates one known account, and send() opens the
 * screen with an address and clicks send. A known address starts the success screen and produces a
 * reset request. An unknown one shows an error toast and starts nothing.
 */
package com.obrinia.connexion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.connexion.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private WebServiceStub stub;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "marie@example.org")
                .put("PASSWORD", "x").toString());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private ChangePasswordActivity send(String mail) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent().putExtra("MAIL_USER", mail)).setup().get();
        // The click sends the request in the background, which is why the tests poll with
        // idleUntil.
        activity.findViewById(R.id.btnSendMail).performClick();
        return activity;
    }

    @Test
    public void knownAddressGetsTheMailAndTheSuccessScreen() throws Exception {
        ShadowActivity shadow = shadowOf(send("Marie@example.org"));
        TestWebService.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent success = shadow.getNextStartedActivity();
        assertEquals(SuccessPasswordActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("Marie@example.org", success.getStringExtra("MAIL_USER"));
        // Index 1 skips setUp's CREATE_ACCOUNT, which the stub also records.
        JSONObject sent = stub.requests().get(1);
        assertEquals("REQUEST_RESETPASSWORD", sent.getString("Function"));
        // The request carries the address lowercased, while the success screen receives it as
        // typed (see the MAIL_USER check above).
        assertEquals("marie@example.org", sent.getString("EMAIL"));
    }

    @Test
    public void unknownAddressShowsTheError() {
        ChangePasswordActivity activity = send("inconnu@example.org");
        TestWebService.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_send_mail_password), ShadowToast.getTextOfLatestToast());
        // An error leaves the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
