/*
 * Checks that UrlHandlerActivity, opened by a notification tap, finishes itself and starts two
 * screens: first the page the tap points to, then HomeActivity carrying the signed-in ids. setUp
 * stores those ids in the shared preferences and initialises Firebase before each test, and
 * tearDown clears Firebase so the next test can initialise it again. tap adds the app language,
 * runs the handler, checks the home intent and returns the page intent. The tests cover an
 * external link chosen by language and a shop product link turned into a signed-in POST.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlHandlerActivityTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Paired with clearInstancesForTest in tearDown, so every test starts with a fresh default
        // Firebase app.
        FirebaseApp.initializeApp(app);
        // commit rather than apply, so the values are written before the activity built in tap
        // reads them.
        app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).edit().putString(Constant.YST_USER_MAIL, "anne@example.fr")
                .putString(Constant.YST_USER_PASSWORD, WebviewActivityTest.HASH).putString(Constant.YST_UID, "7")
                .putString(Constant.PARTNER_ID, "100007").putString(Constant.FIRSTNAME, "Anne").putString(Constant.LASTNAME, "Martin").commit();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /** A notification tap in the app language; returns the screen opened over the home. */
    Intent tap(String language, Intent extras) {
        app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE).edit().putString(ConstantCore.LANGUAGE, language).commit();
        // setup() drives the activity through create, start and resume, so by the next line the
        // handler must already have started both screens and called finish.
        UrlHandlerActivity handler = Robolectric.buildActivity(UrlHandlerActivity.class, extras.setClass(app, UrlHandlerActivity.class)).setup().get();
        assertTrue(handler.isFinishing());
        // The page is started before the home screen, and getNextStartedActivity returns them in
        // start order, so swapping these two reads would check the wrong intent.
        Intent page = shadowOf(app).getNextStartedActivity();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("7", home.getStringExtra("UID"));
        assertEquals("100007", home.getStringExtra("PARTNER_ID"));
        assertEquals("anne@example.fr", home.getStringExtra("EMAIL"));
        assertEquals("Martin", home.getStringExtra("LASTNAME"));
        return page;
    }

    @Test
    public void externalLinkOpensTheAddressOfTheAppLanguageOrElseTheFirstOne() {
        // "langues" lists the offered languages in order, each with its own extra: for "en" the EN
        // address is expected, and "it" has no entry, so the first listed, FR, is used.
        Intent link = new Intent().putExtra("type", "urlExterne").putExtra("langues", "FR,EN")
                .putExtra("FR", "https://www.shrine-portal.example/fete/").putExtra("EN", "https://www.shrine-portal.example/en/feast/");
        Intent page = tap("en", link);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.shrine-portal.example/en/feast/", page.getDataString());

        assertEquals("https://www.shrine-portal.example/fete/", tap("it", link).getDataString());
    }

    @Test
    public void productLinkOpensTheShopSignedInOnTheProductInTheAppLanguage() throws Exception {
        Intent shop = tap("es", new Intent().putExtra("type", "urlInterneProduit")
                .putExtra("url", "https://offering.shrine-media.example/fr/shop/cierge-12"));
        assertEquals(WebviewActivity.class.getName(), shop.getComponent().getClassName());
        // The language "es" selects the ES tunnel address, looked up with an uppercase key.
        assertEquals(Constant.links.tunnel.getString("ES"), shop.getStringExtra("URL"));
        // The product path has its language segment replaced, so "/fr/shop/cierge-12" becomes
        // "/es/shop/cierge-12", and the whole body is form-encoded, '@' as %40 and '/' as %2F.
        assertEquals("email=anne%40example.fr&password=" + WebviewActivityTest.HASH + "&redirect=%2Fes%2Fshop%2Fcierge-12",
                shop.getStringExtra("POSTDATA"));
    }
}
