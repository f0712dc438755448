/*
 * Tests the terms screen against the web service stub. An account is created directly on the stub,
 * and its identifiers are passed in as the previous screen would pass them. The test then toggles
 * the switches and checks the start button, the next screen and its extras, and the saved
 * acceptance. Finally it checks the newsletter and language requests the screen sends, and the
 * toast shown after their reply.
 */
package com.obrinia.connexion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.activity.HomeActivity;
import com.obrinia.connexion.R;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.IntenceSwitch;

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
public class CguActivityTest {
    private WebServiceStub stub;

    @Before
    public void setUp() throws Exception {
        // start() returns a running stub, which tearDown stops after each test.
        stub = TestWebService.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void acceptedTermsStartHomeAndSaveTheChoices() throws Exception {
        // The stub's reply to CREATE_ACCOUNT carries UID, EMAIL, PARTNER_ID, FIRSTNAME and
        // LASTNAME, which are copied into the start intent below.
        JSONObject account = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "marie@example.org")
                .put("PASSWORD", "x").put("FIRSTNAME", "Marie").put("LASTNAME", "Dupont").toString());
        Intent start = new Intent().putExtra("FIREBASE_TOKEN", "fcm-1");
        for (String key : new String[]{"UID", "EMAIL", "PARTNER_ID", "FIRSTNAME", "LASTNAME"}) {
            start.putExtra(key, account.getString(key));
        }
        CguActivity activity = Robolectric.buildActivity(CguActivity.class, start).setup().get();
        View btnStart = activity.findViewById(R.id.btnStart);
        // The start button stays hidden until the terms switch is checked.
        assertEquals(View.INVISIBLE, btnStart.getVisibility());
        ((IntenceSwitch) activity.findViewById(R.id.cguSwitch)).getSwitch().setChecked(true);
        assertEquals(View.VISIBLE, btnStart.getVisibility());
        ((IntenceSwitch) activity.findViewById(R.id.newsletterSwitch)).getSwitch().setChecked(true);
        btnStart.performClick();

        ShadowActivity shadow = shadowOf(activity);
        Intent home = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        for (String key : new String[]{"UID", "EMAIL", "PARTNER_ID", "FIRSTNAME", "LASTNAME"}) {
            assertEquals(account.getString(key), home.getStringExtra(key));
        }
        assertEquals("fcm-1", home.getStringExtra("FIREBASE_TOKEN"));
        // Only HomeActivity is started; no second screen follows it.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.getSharedPreferences(ConstantCore.PREF, 0).getBoolean(ConstantCore.YST_CGU_ACCEPT, false));

        // stub.requests() also records direct stub calls, so three means setUp's CREATE_ACCOUNT
        // plus SET_NEWSLETTER and SET_LANGUAGE.
        TestWebService.idleUntil(() -> stub.requests().size() == 3);
        JSONObject newsletter = find("SET_NEWSLETTER"), language = find("SET_LANGUAGE");
        // The newsletter choice travels as the string "true", not as a JSON boolean.
        assertEquals("true", newsletter.getString("NEWSLETTER"));
        assertEquals(account.getString("UID"), newsletter.getString("UID"));
        assertEquals(account.getString("PARTNER_ID"), language.getString("PARTNER_ID"));
        TestWebService.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.newsletterPref), ShadowToast.getTextOfLatestToast());
    }

    private JSONObject find(String function) {
        // findFirst().get() throws when no request has that Function, which fails the test.
        return stub.requests().stream().filter(r -> function.equals(r.optString("Function"))).findFirst().get();
    }
}
