/*
 * Checks the read-only profile screen against the web-service stub. Each test creates an account,
 * optionally writes its details or photo to the stub directly, then opens the screen with the
 * account's extras and waits for the load to be handled. Assertions cover the displayed fields,
 * address block visibility, photo or placeholder, and the result of up navigation. They also cover
 * how the reset-password button locks and unlocks online, offline or with no server, and what the
 * ski-pass button does.
 */
package com.obrinia.profil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.profil.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ProfilActivityTest {
    private WebServiceStub stub;
    /**
     * The CREATE_ACCOUNT reply; its UID, PARTNER_ID and EMAIL feed both the extras and the stub
     * updates.
     */
    private JSONObject me;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        me = stub.call("{\"Function\":\"CREATE_ACCOUNT\",\"EMAIL\":\"marie@example.org\",\"PASSWORD\":\"x\","
                + "\"FIRSTNAME\":\"Marie\",\"LASTNAME\":\"Dupont\"}");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Opens the profile as the home's drawer does and waits until it has loaded. */
    private ProfilActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilActivity.class)
                .putExtra("UID", me.getString("UID")).putExtra("EMAIL", me.getString("EMAIL"))
                .putExtra("PARTNER_ID", me.getString("PARTNER_ID")).putExtra("FIRSTNAME", "Marie")
                .putExtra("LASTNAME", "Dupont").putExtra("FIREBASE_TOKEN", "token");
        ProfilActivity activity = Robolectric.buildActivity(ProfilActivity.class, intent).setup().get();
        // The layout becomes visible once the load reply is handled; callers read fields only
        // after that.
        TestWebService.idleUntil(() -> activity.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(ProfilActivity a, int id) {
        // Reads a field's text as shown, so an empty field gives an empty string.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap photo(ProfilActivity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgTourismHr)).getDrawable()).getBitmap();
    }

    @Test
    public void showsTheAccountFromTheServerAndUpClosesIt() throws Exception {
        String uid = me.getString("UID"), partnerId = me.getString("PARTNER_ID");
        // Writes every field to the stub before the screen opens, so the first load already has
        // them.
        stub.call(ObriniaHelpers.generateMessageUpdateAccount("Marie", "Dupont", "marie65", "1 rue de la Grotte", "",
                "65100", "Lourdes", "France", "marie@example.org", "0562000000", partnerId, uid, "271"));
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The photo is stored as a Base64 JPEG without line breaks, as the app itself sends it;
        // its width of 40 is checked below.
        stub.call(ObriniaHelpers.generateMessageUpdatePhoto(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP),
                "831", partnerId, uid));

        ProfilActivity profil = open();

        assertEquals("Marie Dupont", text(profil, R.id.nomPrenom));
        assertEquals("marie65", text(profil, R.id.pseudo));
        assertEquals("marie@example.org", text(profil, R.id.mailProfil));
        assertEquals("0562000000", text(profil, R.id.telephone));
        assertEquals("1 rue de la Grotte", text(profil, R.id.adresse1));
        assertEquals("65100", text(profil, R.id.codePostal));
        assertEquals("Lourdes", text(profil, R.id.ville));
        assertEquals("France", text(profil, R.id.pays));
        assertEquals(View.VISIBLE, profil.findViewById(R.id.blocAddress).getVisibility());
        assertEquals(40, photo(profil).getWidth());

        // Up finishes the screen with a fixed result code for the caller.
        shadowOf(profil).clickMenuItem(android.R.id.home);
        assertTrue(profil.isFinishing());
        assertEquals(102, shadowOf(profil).getResultCode());
    }

    @Test
    public void withoutAddressNorPhotoHidesTheAddressAndShowsThePlaceholder() throws Exception {
        ProfilActivity profil = open();

        assertEquals(View.GONE, profil.findViewById(R.id.blocAddress).getVisibility());
        assertEquals(View.GONE, profil.findViewById(R.id.addressTitle).getVisibility());
        // With no stored photo the placeholder, 128 wide, is shown.
        assertEquals(128, photo(profil).getWidth());
    }

    @Test
    public void resetPasswordAsksTheServerAndFreesTheButtonOnReplyOfflineOrWithoutServer() throws Exception {
        ProfilActivity profil = open();
        View button = profil.findViewById(R.id.btnResetMdp);

        button.performClick();
        // The button stays unclickable while the request is pending and is freed when the reply
        // arrives.
        assertFalse(button.isClickable());
        TestWebService.idleUntil(button::isClickable);

        assertEquals(profil.getString(R.string.email_password_sent), ShadowToast.getTextOfLatestToast());
        // The reset request is the last one recorded.
        JSONObject request = stub.requests().get(stub.requests().size() - 1);
        assertEquals("REQUEST_RESETPASSWORD", request.getString("Function"));
        assertEquals("marie@example.org", request.getString("EMAIL"));

        ConnectivityManager network = profil.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the click returns at once: the button stays clickable.
        shadowOf(network).setActiveNetworkInfo(null);
        button.performClick();
        assertTrue(button.isClickable());
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back but the stub stopped, the request fails, and the button is still
        // freed afterwards.
        stub.stop();
        button.performClick();
        assertFalse(button.isClickable());
        TestWebService.idleUntil(button::isClickable);
    }

    @Test
    public void skiPassButtonWithoutTheSkiPassModuleOpensNothing() throws Exception {
        // SKIPASS is static; the finally turns it off again so later tests see the button hidden.
        ConstantCore.SKIPASS = true;
        try {
            ProfilActivity profil = open();
            View button = profil.findViewById(R.id.btnForfait);
            assertEquals(View.VISIBLE, button.getVisibility());

            button.performClick();
            // Without the ski-pass module the click starts no activity.
            assertNull(shadowOf(profil).getNextStartedActivity());
        } finally {
            ConstantCore.SKIPASS = false;
        }
    }
}
