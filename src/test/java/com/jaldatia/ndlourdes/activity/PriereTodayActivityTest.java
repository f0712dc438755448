/*
 * Tests the daily prayer screen, opened with the extras the home screen's prayer card passes:
 * title, text, top image and gallery, plus lyric, reading, audio and video lists serialized to
 * JSON by Gson, and the user's ids. setUp starts recording image loads through
 * ApparitionsActivityTest's helper, and tearDown stops that recording. open() builds the activity
 * and idles the main looper, so posted work has run before any assertion. The tests check the
 * texts and date, the images loaded, the order, colours and targets of the link buttons, the
 * readings list, which blocks hide when empty, the text size bounds and the candle button.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.objects.Audio;
import com.jaldatia.ndlourdes.objects.Lyric;
import com.jaldatia.ndlourdes.objects.Reading;
import com.jaldatia.ndlourdes.objects.Video;
import com.obrinia.core.objects.IntenceButtonTextIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PriereTodayActivityTest {

    /**
     * Filled with each image URL the activity loads while recording is on.
     */
    private List<String> images;

    @Before
    public void setUp() throws Exception {
        images = ApparitionsActivityTest.recordImageLoads();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping is an instance method, so it is called through a fresh instance.
        new ApparitionsActivityTest().stopRecordingImageLoads();
    }

    /** The extras as HomeActivity's prayer card puts them. */
    private static PriereTodayActivity open(List<String> gallery, List<Reading> readings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriereTodayActivity.class);
        intent.putExtra("PRAYER_NAME", "Prière à Marie");
        intent.putExtra("PRAYER_DESCRIPTION", "Marie, priez pour nous.");
        intent.putExtra("PRAYER_IMAGE", "https://img.example/top.jpg");
        intent.putStringArrayListExtra("PRAYER_GALLERY", new ArrayList<>(gallery));
        // The lists are sent as JSON strings, which the activity parses back into its objects.
        intent.putExtra("PRAYER_LYRICS_JSON", new Gson().toJson(Arrays.asList(
                new Lyric("Paroles du chant de la procession", "https://lyrics.example/1"),
                new Lyric("Ave Maria", "https://lyrics.example/2"))));
        intent.putExtra("PRAYER_READING_JSON", new Gson().toJson(readings));
        intent.putExtra("PRAYER_AUDIO_JSON", new Gson().toJson(Collections.singletonList(new Audio("Audio", "https://audio.example/1"))));
        intent.putExtra("PRAYER_VIDEO_JSON", new Gson().toJson(Collections.singletonList(new Video("Vidéo", "https://video.example/1"))));
        intent.putExtra("UID", "uid1");
        intent.putExtra("EMAIL", "anne@example.fr");
        intent.putExtra("PARTNER_ID", "42");
        intent.putExtra("FIRSTNAME", "Anne");
        intent.putExtra("LASTNAME", "Martin");
        intent.putExtra("FIREBASE_TOKEN", "token");
        PriereTodayActivity activity = Robolectric.buildActivity(PriereTodayActivity.class, intent).setup().get();
        // Runs work the activity posted during setup, such as the image loads, before the test
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void showsThePrayerItsImagesLinkButtonsAndReadings() {
        PriereTodayActivity activity = open(Arrays.asList("https://img.example/g1.jpg", "https://img.example/g2.jpg"),
                Collections.singletonList(new Reading("Heureux les pauvres de cœur.", "Évangile")));

        assertEquals("Prière à Marie", text(activity.findViewById(R.id.titrePriere)));
        assertEquals("Marie, priez pour nous.", text(activity.findViewById(R.id.txtPriere)));
        // The greeting is built from the FIRSTNAME extra.
        assertEquals("Anne, prions ensemble", text(activity.findViewById(R.id.prierEnsemble)));
        // The expected date is today's, formatted in French with the full day and month names and
        // prefixed with "Du ".
        assertEquals("Du " + new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.FRENCH).format(new Date()),
                text(activity.findViewById(R.id.datePriere)));
        // containsAll checks the top and gallery images were requested in any order; other loads
        // are allowed.
        assertTrue(images.containsAll(Arrays.asList("https://img.example/top.jpg",
                "https://img.example/g1.jpg", "https://img.example/g2.jpg")));

        LinearLayout buttons = activity.findViewById(R.id.parentLayout);
        // The expected order is both lyrics, then the video, then the audio, although the audio
        // extra was put before the video one.
        List<String> urls = Arrays.asList("https://lyrics.example/1", "https://lyrics.example/2",
                "https://video.example/1", "https://audio.example/1");
        assertEquals(urls.size(), buttons.getChildCount());
        // The long first lyric title is shown cut short and ends in an ellipsis.
        assertEquals("Paroles du chant de...", ((IntenceButtonTextIcon) buttons.getChildAt(0)).getButton().getText().toString());
        for (int i = 0; i < urls.size(); i++) {
            // Backgrounds alternate by position: indices 0 and 2 use the primary style, indices 1
            // and 3 the secondary one.
            assertEquals(i % 2 == 0 ? R.drawable.bg_bouton_priere : R.drawable.bg_bouton_secondaire_priere,
                    shadowOf(buttons.getChildAt(i).getBackground()).getCreatedFromResId());
            buttons.getChildAt(i).performClick();
            // Each click's intent is taken off the queue here, so every pass of the loop sees only
            // its own button's ACTION_VIEW.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls.get(i), view.getDataString());
        }

        assertEquals(View.VISIBLE, activity.findViewById(R.id.expandable).getVisibility());
        ExpandableListView list = activity.findViewById(R.id.expandableListPrieres);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A reading's second field becomes the group title and its first field the child text.
        assertEquals("Évangile", adapter.getGroup(0));
        assertEquals("Heureux les pauvres de cœur.", text(adapter.getChildView(0, 0, true, null, list)));
    }

    @Test
    public void noReadingsHidesTheReadingsBlockAndNoGalleryTheCarousel() {
        PriereTodayActivity activity = open(Collections.emptyList(), Collections.emptyList());

        // With no readings the whole block is GONE, and with an empty gallery the carousel is GONE
        // too.
        assertEquals(View.GONE, activity.findViewById(R.id.expandable).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.carousel).getVisibility());
    }

    @Test
    public void textSizeGrowsAndShrinksBetween14And34sp() {
        PriereTodayActivity activity = open(Collections.emptyList(), Collections.emptyList());
        TextView prayer = activity.findViewById(R.id.txtPriere);
        View plus = activity.findViewById(R.id.btnSizePlus);
        View moins = activity.findViewById(R.id.btnSizeMoins);

        // Seven presses are expected to end at the upper bound of 34sp, and seven presses the
        // other way at the lower bound of 14sp.
        for (int i = 0; i < 7; i++) {
            plus.performClick();
        }
        assertEquals(sp(activity, 34), prayer.getTextSize(), 0.01);
        for (int i = 0; i < 7; i++) {
            moins.performClick();
        }
        assertEquals(sp(activity, 14), prayer.getTextSize(), 0.01);
    }

    private static float sp(PriereTodayActivity activity, float value) {
        // getTextSize returns pixels, so the sp bounds are converted with the screen's display
        // metrics before being compared within 0.01.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void candleButtonOpensTheCandleChoiceWithTheIdentity() {
        PriereTodayActivity activity = open(Collections.emptyList(), Collections.emptyList());

        // The candle button opens GrandCiergeChoixActivity, passing on all five identity extras
        // unchanged.
        activity.findViewById(R.id.btnCierge).performClick();
        Intent candle = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrandCiergeChoixActivity.class.getName(), candle.getComponent().getClassName());
        assertEquals("uid1", candle.getStringExtra("UID"));
        assertEquals("anne@example.fr", candle.getStringExtra("EMAIL"));
        assertEquals("42", candle.getStringExtra("PARTNER_ID"));
        assertEquals("Anne", candle.getStringExtra("FIRSTNAME"));
        assertEquals("Martin", candle.getStringExtra("LASTNAME"));
    }
}
