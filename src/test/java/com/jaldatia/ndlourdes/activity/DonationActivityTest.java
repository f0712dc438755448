/*
 * Checks the donation screen. The tax block shows only when the signed-in language is French, and
 * the donate button forwards every id extra to DonationWebviewActivity. The tutorial overlay
 * closes on its button, and a flag in shared preferences keeps it closed when the screen is opened
 * again. Sign-in and click checks come from WebviewActivityTest and GrandCiergeTest.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaldatia.ndlourdes.R;
import com.obrinia.core.domain.ConstantCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {

    /**
     * Each key in GrandCiergeTest.IDS is sent with the key lower-cased plus "-1", so "EMAIL"
     * becomes "email-1". That is the form GrandCiergeTest.click expects to find forwarded.
     */
    DonationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DonationActivity.class);
        for (String key : GrandCiergeTest.IDS) intent.putExtra(key, key.toLowerCase() + "-1");
        return Robolectric.buildActivity(DonationActivity.class, intent).setup().get();
    }

    @Test
    public void donateOpensTheDonationPageWithTheIds() {
        WebviewActivityTest.signIn("fr");
        assertEquals(View.VISIBLE, open().findViewById(R.id.layoutImpot).getVisibility());

        WebviewActivityTest.signIn("en");
        DonationActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutImpot).getVisibility());
        GrandCiergeTest.click(activity, R.id.btnFaireDon, DonationWebviewActivity.class);
    }

    @Test
    public void tutorialShowsUntilUnderstood() {
        WebviewActivityTest.signIn("fr");
        DonationActivity first = open();
        assertEquals(View.VISIBLE, first.findViewById(R.id.tuto).getVisibility());

        // The button hides both the tutorial and the view behind it, and stores TUTO_DONATION; the
        // fresh screen opened below reads that flag and starts with the tutorial gone.
        first.findViewById(R.id.btnCompris).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.tuto).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.viewTuto).getVisibility());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).getBoolean("TUTO_DONATION", false));
        assertEquals(View.GONE, open().findViewById(R.id.tuto).getVisibility());
    }
}
