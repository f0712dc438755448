/*
 * Walks the candle screens from the choice screen. Every click must open the expected screen and
 * carry the six id extras along. The candelabra choice sends a DESTINATION, and the chapels choice
 * sends a category that WebviewActivity turns into a posted redirect. The sanctuary candle leads
 * through GrandCierge2Activity, where the category depends both on the DEST chosen before and on
 * the row tapped. IDS, click and open are also used by the other screen tests.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The candle screens: GrandCiergeChoixActivity, GrandCiergeActivity, GrandCierge2Activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class GrandCiergeTest {

    /**
     * Tests fill each key with its lower-cased name plus "-1", which is the value click checks for
     * on every forwarded intent.
     */
    static final String[] IDS = {"UID", "EMAIL", "PARTNER_ID", "FIRSTNAME", "LASTNAME", "FIREBASE_TOKEN"};

    /** Clicks the view and returns the screen it opened, checking that the six ids went along. */
    static Intent click(Activity activity, int id, Class<?> next) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Comparing class names checks the target screen without needing the intent to resolve.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The key is the assertion message, so a failure names the id that was dropped.
        for (String key : IDS) assertEquals(key, key.toLowerCase() + "-1", intent.getStringExtra(key));
        return intent;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachChoiceLeadsToItsPageWithTheIdsAndCategory() throws Exception {
        WebviewActivityTest.signIn("fr");
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), GrandCiergeChoixActivity.class);
        for (String key : IDS) fromHome.putExtra(key, key.toLowerCase() + "-1");
        GrandCiergeChoixActivity choix = open(GrandCiergeChoixActivity.class, fromHome);

        assertEquals("CANDELABRE", click(choix, R.id.relativeCandelabreGrotte, WebviewActivity.class).getStringExtra("DESTINATION"));

        Intent chapelles = click(choix, R.id.relativeChapellesLumiere, WebviewActivity.class);
        assertEquals("0", chapelles.getStringExtra("CATEGORY_LIST"));
        // The chapels intent is then opened for real, so the test also checks that category "0"
        // becomes the redirect path and that the POST goes to the French tunnel link.
        PostingWebViewShadow shop = WebviewActivityTest.web(open(WebviewActivity.class, chapelles));
        assertEquals(Constant.links.tunnel.getString("FR"), shop.postedUrl);
        assertEquals("email=email-1&password=" + WebviewActivityTest.HASH + "&redirect=/fr/shop/category/0", shop.postedData);

        GrandCiergeActivity grandCierge = open(GrandCiergeActivity.class, click(choix, R.id.relativeGrandCiergeSanctuaire, GrandCiergeActivity.class));
        Intent pourVous = click(grandCierge, R.id.relativeCiergeIntention, GrandCierge2Activity.class);
        assertEquals("pour_vous", pourVous.getStringExtra("DEST"));
        Intent pourPelerinage = click(grandCierge, R.id.relativeCiergePelerinage, GrandCierge2Activity.class);
        assertEquals("pour_pelerinage", pourPelerinage.getStringExtra("DEST"));

        // Opened with DEST "pour_vous", the two rows give categories 5 and 7; opened with
        // "pour_pelerinage", the same rows give 4 and 6.
        GrandCierge2Activity forYou = open(GrandCierge2Activity.class, pourVous);
        assertEquals("5", click(forYou, R.id.relativePourVous, WebviewActivity.class).getStringExtra("CATEGORY_LIST"));
        assertEquals("7", click(forYou, R.id.relativePourPelerinage, WebviewActivity.class).getStringExtra("CATEGORY_LIST"));
        GrandCierge2Activity forPilgrimage = open(GrandCierge2Activity.class, pourPelerinage);
        assertEquals("4", click(forPilgrimage, R.id.relativePourVous, WebviewActivity.class).getStringExtra("CATEGORY_LIST"));
        assertEquals("6", click(forPilgrimage, R.id.relativePourPelerinage, WebviewActivity.class).getStringExtra("CATEGORY_LIST"));
    }
}
