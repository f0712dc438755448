/*
 * Tests that the password-sent screen shows the address it was given and that its button returns
 * to the welcome screen, finishing itself.
 */
package com.obrinia.connexion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obrinia.connexion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuccessPasswordActivityTest {

    @Test
    public void showsTheAddressAndLeadsBackToWelcome() {
        SuccessPasswordActivity activity = Robolectric.buildActivity(SuccessPasswordActivity.class,
                new Intent().putExtra("MAIL_USER", "marie@example.org")).setup().get();
        // The text is the cnx_mdp_envoye string, one space, then the MAIL_USER extra.
        assertEquals(activity.getString(R.string.cnx_mdp_envoye) + " marie@example.org",
                ((TextView) activity.findViewById(R.id.mdp_success_text)).getText().toString());
        activity.findViewById(R.id.btnBackConnection).performClick();
        // The back button starts MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
