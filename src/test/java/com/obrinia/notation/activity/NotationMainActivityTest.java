/*
 * Robolectric tests of the app rating screen; before each test a stub is started, the screen is
 * opened, and a comment is typed before any rating is set. One test sets four stars and checks the
 * SEND_AVIS_APP request and the thank-you toast. The other sends with no rating, checks the
 * refusal toast, then closes the screen with the "later" button.
 */
package com.obrinia.notation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RatingBar;

import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.TestWebService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class NotationMainActivityTest {
    private WebServiceStub stub;
    private NotationMainActivity activity;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        // The screen is built with no intent, so it gets no account extras.
        activity = Robolectric.buildActivity(NotationMainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.commentaireNotation)).setText("Très belle application");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void sendsTheNoteAndTheCommentThenThanks() throws Exception {
        ((RatingBar) activity.findViewById(R.id.ratingNotation)).setRating(4);
        activity.findViewById(R.id.btnEnvoyerNotation).performClick();
        TestWebService.idleUntil(activity::isFinishing);

        // The rating must be the first request the stub received, so the screen sends nothing to
        // the stub before it.
        JSONObject avis = stub.requests().get(0);
        assertEquals("SEND_AVIS_APP", avis.getString("Function"));
        // A rating of 4 stars travels as the string "4" in AVIS, and the comment goes in TEXT
        // unchanged.
        assertEquals("4", avis.getString("AVIS"));
        assertEquals("Très belle application", avis.getString("TEXT"));
        assertEquals(activity.getString(R.string.notation_merci), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesToSendWithoutANoteAndLaterCloses() {
        activity.findViewById(R.id.btnEnvoyerNotation).performClick();
        // The main looper is idled so the toast from the click has been shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.notation_sans_note), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnPlusTardNotation).performClick();
        assertTrue(activity.isFinishing());
        // Neither the refused send nor closing the screen sent anything to the stub.
        assertTrue(stub.requests().isEmpty());
    }
}
