/*
 * Tests the live grotto screen against a local web-service stub. On opening, the screen asks for
 * GET_CELEBRATION_DAILY with the partner id and the language. It then fills in the photo, the
 * external link, one row per programme entry and a live video picked by language from
 * Constant.links. The test replays the same request to the stub to learn what the screen was
 * given, so no celebration data is written into the test. A second test checks where each button
 * leads.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.domain.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class GrotteDirectActivityTest {

    WebServiceStub stub;

    @Before
    public void start() throws Exception {
        // The stub has to be running before any screen opens; stop() shuts it after each test.
        stub = TestWebService.start();
        WebviewActivityTest.signIn("fr");
        // A known id table makes the JavaScript sent to the video view predictable; the FR entry
        // matches the French sign-in above.
        Constant.links.live_youtube_id = new JSONObject("{\"FR\":\"liveFr123\",\"EN\":\"liveEn456\"}");
    }

    @After
    public void stop() {
        stub.stop();
    }

    GrotteDirectActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrotteDirectActivity.class);
        for (String key : GrandCiergeTest.IDS) intent.putExtra(key, key.toLowerCase() + "-1");
        return Robolectric.buildActivity(GrotteDirectActivity.class, intent).setup().get();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void celebrationOfTheDayFillsPhotoLinkProgrammeAndLiveVideo() throws Exception {
        GrotteDirectActivity activity = open();
        View progress = activity.findViewById(R.id.progressBarConnect);
        // The progress bar going away marks the end of the server exchange, so the assertions wait
        // for it.
        TestWebService.idleUntil(() -> progress.getVisibility() == View.GONE);

        JSONObject asked = null;
        // The last matching request is kept; if none was sent, asked stays null and the next line
        // fails with a NullPointerException.
        for (JSONObject request : stub.requests()) if (request.getString("Function").equals("GET_CELEBRATION_DAILY")) asked = request;
        assertEquals("partner_id-1", asked.getString("PARTNER_ID"));
        assertEquals("fr", asked.getString("LANGUAGE"));
        // Sending the same request again returns the reply the screen handled, assuming the stub
        // answers the same way each time.
        JSONObject day = stub.call(asked.toString()).getJSONObject("Celebration_daily");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoCelebration).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLink).getVisibility());
        assertEquals(day.getString("libelleLink"), text(activity.findViewById(R.id.lienExterne)));
        activity.findViewById(R.id.lienExterne).performClick();
        assertEquals(day.getString("link"), shadowOf(activity).getNextStartedActivity().getDataString());

        JSONArray program = day.getJSONArray("program");
        LinearLayout rows = activity.findViewById(R.id.linearProgramme);
        assertEquals(program.length(), rows.getChildCount());
        // Each programme row holds the name as child 0, and as child 1 a group whose second child
        // is the hour.
        ViewGroup last = (ViewGroup) rows.getChildAt(program.length() - 1);
        assertEquals(program.getJSONObject(program.length() - 1).getString("name"), text(last.getChildAt(0)));
        assertEquals(program.getJSONObject(program.length() - 1).getString("hour"), text(((ViewGroup) last.getChildAt(1)).getChildAt(1)));

        // The video starts through a loadVideo call with the French live id and a start time of
        // 0.0.
        assertEquals("javascript:loadVideo('liveFr123', 0.0)", WebviewTVLourdesTest.videoGiven(activity.findViewById(R.id.webView)));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        GrotteDirectActivity activity = open();

        GrandCiergeTest.click(activity, R.id.agrandirLien, WebviewTVLourdes.class);
        assertEquals("QUETE", GrandCiergeTest.click(activity, R.id.participer, WebviewActivity.class).getStringExtra("DESTINATION"));
        GrandCiergeTest.click(activity, R.id.deposerCierge, GrandCiergeChoixActivity.class);

        // This button is checked by hand rather than through click because its intent carries no
        // EMAIL.
        activity.findViewById(R.id.accesPlateforme).performClick();
        Intent platform = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), platform.getComponent().getClassName());
        assertEquals("TV_LOURDES", platform.getStringExtra("DESTINATION"));
        assertNull(platform.getStringExtra("EMAIL"));
    }
}
