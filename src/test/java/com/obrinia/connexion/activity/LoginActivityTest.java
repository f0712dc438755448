/*
 * Tests the mail login screen against the web service stub, with one account whose password is
 * stored as an md5 hash. signIn() types the address with a leading space and mixed case, then
 * clicks connect. Where the login leads depends on the saved terms acceptance. Other tests cover
 * the server's error text, a missing reply, and the password visibility toggle.
 */
package com.obrinia.connexion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.activity.HomeActivity;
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
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private WebServiceStub stub;
    private String uid;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        // The stored password is md5("Lourdes1858"), so a login typed with the plain text only
        // matches once the screen hashes it.
        uid = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "marie@example.org")
                .put("PASSWORD", Utils.md5("Lourdes1858")).put("FIRSTNAME", "Marie").put("LASTNAME", "Dupont")
                .toString()).getString("UID");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private LoginActivity signIn(String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("FIREBASE_TOKEN", "fcm-1")).setup().get();
        ((EditText) activity.findViewById(R.id.input_account_mail)).setText(" Marie@Example.org");
        ((EditText) activity.findViewById(R.id.input_account_password)).setText(password);
        activity.findViewById(R.id.btnConnectionMail).performClick();
        return activity;
    }

    @Test
    public void goodPasswordOpensTermsThenHomeOnceAccepted() throws Exception {
        ShadowActivity shadow = shadowOf(signIn("Lourdes1858"));
        TestWebService.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent cgu = shadow.getNextStartedActivity();
        assertEquals(CguActivity.class.getName(), cgu.getComponent().getClassName());
        assertEquals(uid, cgu.getStringExtra("UID"));
        assertEquals("marie@example.org", cgu.getStringExtra("EMAIL"));
        // Before acceptance, the terms screen gets NEWSLETTER as the string "false".
        assertEquals("false", cgu.getStringExtra("NEWSLETTER"));
        // Index 1 skips setUp's CREATE_ACCOUNT.
        JSONObject sent = stub.requests().get(1);
        assertEquals("AUTHENTIFICATION", sent.getString("Function"));
        assertEquals(Utils.md5("Lourdes1858"), sent.getString("PASSWORD"));

        // commit() writes at once, so the second sign-in already sees the terms accepted and goes
        // straight to HomeActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstantCore.PREF, 0).edit()
                .putBoolean(ConstantCore.YST_CGU_ACCEPT, true).commit();
        ShadowActivity again = shadowOf(signIn("Lourdes1858"));
        TestWebService.idleUntil(() -> again.peekNextStartedActivity() != null);
        Intent home = again.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, home.getStringExtra("UID"));
        assertEquals("Marie", home.getStringExtra("FIRSTNAME"));
        assertEquals("Dupont", home.getStringExtra("LASTNAME"));
        assertEquals("fcm-1", home.getStringExtra("FIREBASE_TOKEN"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = signIn("Bernadette");
        TestWebService.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the server's own message, not a string resource.
        assertEquals("Adresse e-mail ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnConnectionMail).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noReplyLetsTheUserTryAgain() {
        // Stopping the stub before signing in leaves the request with no reply.
        stub.stop();
        LoginActivity activity = signIn("Lourdes1858");
        TestWebService.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.service_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnConnectionMail).isEnabled());
    }

    @Test
    public void eyeTogglesThePasswordVisibility() {
        // Built without an intent, since this test sends nothing.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.input_account_password);
        ImageView eye = activity.findViewById(R.id.hideShowPwd);
        // The first click reveals the password and switches the icon to hide_pwd; the second click
        // restores both.
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.hide_pwd, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.show_pwd, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }
}
