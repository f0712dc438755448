/*
 * Checks that typing a prayer and pressing send on the intention screen shows a dialog, and that
 * the dialog's continue button both dismisses it and finishes the activity.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.jaldatia.ndlourdes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntentionActivityTest {

    @Test
    public void sendShowsTheSentDialogAndContinueCloses() {
        IntentionActivity activity = Robolectric.buildActivity(IntentionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.textPriere)).setText("Pour ma famille");

        activity.findViewById(R.id.btnEnvoyer).performClick();
        // The most recently shown dialog is taken, which is the one the send click opened.
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());

        sent.findViewById(R.id.btnContinue).performClick();
        assertFalse(sent.isShowing());
        // Continue closes the whole screen, not only the dialog.
        assertTrue(activity.isFinishing());
    }
}
