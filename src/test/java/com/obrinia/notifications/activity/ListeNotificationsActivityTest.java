/*
 * Robolectric tests of the notification list screen, each run against a newly started stub.
 * Accounts are created with the raw create-account message, and every setup message goes through
 * call, which fails the test unless the reply has Status true. Marie sends Paul a friend request,
 * Paul accepts, and Marie then sends him an intention. The screen opened with Paul's values must
 * then list two entries, with the intention first. The other test checks the empty view and that
 * the up button finishes the screen.
 */
package com.obrinia.notifications.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ListeNotificationsActivityTest {
    private WebServiceStub stub;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void showsTheIntentionThatAFriendSent() throws Exception {
        // Both accounts share the fixed last name and password; only the first name and e-mail
        // differ.
        JSONObject marie = account("Marie", "marie@example.org"), paul = account("Paul", "paul@example.org");
        String paulCode = code(paul);
        // The request, the acceptance and the intention address each account by the friend code
        // that code(...) reads back from the stub.
        call(ObriniaHelpers.generateMessageSendFriendRequestOdoo(marie.getString("PARTNER_ID"), ConstantCore.SITE_ID,
                marie.getString("UID"), paulCode, "Demande d'ami", "Vous avez reçu une demande d'ami"));
        call(ObriniaHelpers.generateMessageAcceptFriendRequestOdoo(paul.getString("PARTNER_ID"), ConstantCore.SITE_ID,
                code(marie), paul.getString("UID")));
        call(ObriniaHelpers.generateMessageSendNotifIntention(ConstantCore.SITE_ID, marie.getString("PARTNER_ID"),
                paulCode, marie.getString("UID"), "Marie prie pour vous", "Marie a confié une intention pour vous"));

        ListeNotificationsActivity activity = open(paul);
        ListView list = activity.findViewById(R.id.listeNotifications);
        // The test waits for two entries on Paul's screen, and the intention, as the newest, must
        // be at position 0.
        TestWebService.idleUntil(() -> list.getAdapter().getCount() == 2);

        // getView with a null convertView builds a new row for position 0 without the list having
        // to be laid out.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Marie prie pour vous", text(newest, R.id.titreNotification));
        assertEquals("Marie a confié une intention pour vous", text(newest, R.id.messageNotification));
        // Only the shape dd/dd/dddd dd:dd is checked, so the result does not depend on the current
        // time.
        assertTrue(text(newest, R.id.dateNotification).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals(View.GONE, activity.findViewById(R.id.listeNotificationsVide).getVisibility());
    }

    @Test
    public void saysSoWhenThereAreNoneAndUpCloses() throws Exception {
        ListeNotificationsActivity activity = open(account("Paul", "paul@example.org"));
        View empty = activity.findViewById(R.id.listeNotificationsVide);
        // The empty view turns visible once the reply has been handled, and the list adapter must
        // then hold 0 entries.
        TestWebService.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listeNotifications)).getAdapter().getCount());

        // The home menu item is the up button, and clicking it must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private JSONObject account(String firstName, String email) throws Exception {
        // Apart from first name, e-mail and password, the arguments are fixed device and app
        // values; open later reads UID, EMAIL, PARTNER_ID, FIRSTNAME and LASTNAME from this reply.
        return call(ObriniaHelpers.generateCreateAccountWithPasswordMessage(firstName, "Martin", email, "x", "", "Pixel",
                "35", "2.25", "02:00:00:00:00:00", "mail", "27", "271", "fcm", "Prière"));
    }

    /** The friend code, last of the account's "label: value" rows. */
    private String code(JSONObject account) throws Exception {
        JSONObject info = call(ObriniaHelpers.generateMessageGetAccountInfo(account.getString("PARTNER_ID"),
                ConstantCore.SITE_ID, account.getString("UID")));
        // Takes element 11 of the first INFORMATION row, splits it on ':' and keeps the trimmed
        // second piece; for example, "Code : AB12" gives "AB12".
        return info.getJSONArray("INFORMATION").getJSONArray(0).getString(11).split(":")[1].trim();
    }

    private JSONObject call(String message) throws Exception {
        JSONObject reply = stub.call(message);
        // The whole reply is the assertion message, so a false Status prints what the stub
        // answered.
        assertTrue(reply.toString(), reply.getBoolean("Status"));
        return reply;
    }

    private ListeNotificationsActivity open(JSONObject account) throws Exception {
        // FIREBASE_TOKEN is "fcm", the same token the accounts are created with, and the loop
        // copies the account values from the reply.
        Intent intent = new Intent().putExtra("FIREBASE_TOKEN", "fcm");
        for (String key : new String[]{"UID", "EMAIL", "PARTNER_ID", "FIRSTNAME", "LASTNAME"}) {
            intent.putExtra(key, account.getString(key));
        }
        return Robolectric.buildActivity(ListeNotificationsActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
