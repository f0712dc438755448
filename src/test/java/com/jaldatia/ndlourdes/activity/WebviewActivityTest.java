/*
 * Checks which address WebviewActivity loads or posts for each DESTINATION extra, and the toolbar
 * title it shows. signIn stores the language and the password hash, page builds the intent, and
 * open runs the activity to resumed. web reaches the PostingWebViewShadow installed through
 * @Config, whose postedUrl and postedData hold the POST the activity made. HASH and signIn are
 * also used by UrlHandlerActivityTest and WebviewTVLourdesTest.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class WebviewActivityTest {

    /**
     * Only ever compared as given; the tests expect it copied into the POST body unchanged.
     */
    static final String HASH = "5f4dcc3b5aa765d61d8327deb882cf99";

    /** Signs the pilgrim in as the login screens leave it: app language and stored password hash. */
    static void signIn(String language) {
        // Written with commit so an activity built right after reads the new language.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).edit()
                .putString("LANGUAGE", language).putString(Constant.YST_USER_PASSWORD, HASH).commit();
    }

    static WebviewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    static Intent page(String destination) {
        return new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("DESTINATION", destination).putExtra("EMAIL", "marie@example.org");
    }

    static String title(WebviewActivity activity) {
        return ((TextView) activity.findViewById(R.id.titleToolbar)).getText().toString();
    }

    static PostingWebViewShadow web(WebviewActivity activity) {
        // The cast holds only because @Config registers PostingWebViewShadow for WebView.
        return Shadow.extract(activity.findViewById(R.id.webviewLink));
    }

    @Test
    public void candelabreLoadsItsLinkForTheAppLanguage() throws Exception {
        signIn("en");
        WebviewActivity activity = open(page("CANDELABRE"));

        // The language "en" selects the "EN" entry of lienCandelabre, which is loaded with a plain
        // GET.
        assertEquals(Constant.links.lienCandelabre.getString("EN"), shadowOf((WebView) activity.findViewById(R.id.webviewLink)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.titleCandelabre), title(activity));
    }

    @Test
    public void messePostsTheSignedInLoginWithTheMassRedirect() throws Exception {
        signIn("es");
        WebviewActivity activity = open(page("MESSE"));

        assertEquals(Constant.links.tunnel.getString("ES"), web(activity).postedUrl);
        // In this expected body the email's '@' is encoded while the redirect keeps its slashes
        // literal, and "es" picks the Spanish mass page.
        assertEquals("email=marie%40example.org&password=" + HASH + "&redirect=/es/shop/ofrecer-una-misa-32", web(activity).postedData);
        assertEquals(activity.getString(R.string.titleMesse), title(activity));
    }

    @Test
    public void tvLourdesLoadsTheEmbedOfTheLiveId() throws Exception {
        signIn("fr");
        // live_youtube_id is a static field, so this value is what the activity reads; "fr" picks
        // liveFr123.
        Constant.links.live_youtube_id = new JSONObject("{\"FR\":\"liveFr123\",\"EN\":\"liveEn456\"}");
        WebviewActivity activity = open(page("TV_LOURDES"));

        assertEquals("https://www.youtube.com/embed/liveFr123", shadowOf((WebView) activity.findViewById(R.id.webviewLink)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.titleTVLourdes), title(activity));
    }

    @Test
    public void urlAndPostDataArePostedAsGiven() {
        signIn("fr");
        WebviewActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("URL", "https://offering.shrine-media.example/web/login").putExtra("POSTDATA", "email=a&redirect=%2Ffr%2Fshop%2Fx"));

        assertEquals("https://offering.shrine-media.example/web/login", web(activity).postedUrl);
        assertEquals("email=a&redirect=%2Ffr%2Fshop%2Fx", web(activity).postedData);
        // With URL and POSTDATA given and no DESTINATION, both are posted unchanged and no title
        // is set.
        assertEquals("", title(activity));
    }
}
