/*
 * Opens two toolbar screens with no extras and checks that each toolbar title matches its string
 * resource: titleIntention for HistoireLourdesActivity and prier for PrierActivity.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HistoireLourdesActivity and PrierActivity: toolbar pages. */
@RunWith(RobolectricTestRunner.class)
public class HistoireLourdesActivityTest {

    /**
     * Reads the text of the shared toolbar title view, so it works for any screen whose layout has
     * titleToolbar.
     */
    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleToolbar)).getText().toString();
    }

    @Test
    public void opensWithItsTitle() {
        HistoireLourdesActivity activity = Robolectric.buildActivity(HistoireLourdesActivity.class).setup().get();
        assertEquals(activity.getString(R.string.titleIntention), title(activity));
    }

    @Test
    public void prierOpensWithItsTitle() {
        PrierActivity activity = Robolectric.buildActivity(PrierActivity.class).setup().get();
        assertEquals(activity.getString(R.string.prier), title(activity));
    }
}
