/*
 * Robolectric tests of the friend-list fragment as shown inside AmisMainActivity, each run against
 * a newly started web-service stub. The Communaute helpers set up accounts, friendships and
 * requests; rows are reached with row(...) and read with pseudos(...). Results are checked on
 * screen and also read back from the stub through pendingOf and latestNotificationOf. The tests
 * cover accepting, refusing, and removing after a confirmation, as well as a photo cleared from a
 * reused row and a reply that arrives after the screen is destroyed. They also cover the intention
 * and candle buttons, which notify the friend and open other screens with the user's ids.
 */
package com.obrinia.mesamis.fragment;

import static com.obrinia.mesamis.Communaute.account;
import static com.obrinia.mesamis.Communaute.befriend;
import static com.obrinia.mesamis.Communaute.home;
import static com.obrinia.mesamis.Communaute.pseudos;
import static com.obrinia.mesamis.Communaute.request;
import static com.obrinia.mesamis.Communaute.row;
import static com.obrinia.mesamis.Communaute.showList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.mesamis.R;
import com.obrinia.mesamis.activity.AmisMainActivity;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class FragmentAmisListeTest {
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
    public void acceptDeclineAndRemoveReachTheServerAndSurviveAReload() throws Exception {
        JSONObject me = account(stub, "jean"), alice = account(stub, "alice");
        befriend(stub, me, alice);
        // alice has a photo, which Picasso loads (its manifest provider started, as on a device); bob and carol have none
        stub.call(new JSONObject().put("Function", "UPDATE_PHOTO").put("PARTNER_ID", alice.getString("PARTNER_ID")).put("UID", alice.getString("UID"))
                .put("PHOTO", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/main/res/drawable/photo_de_profil.png")))).toString());
        Robolectric.setupContentProvider(PicassoProvider.class);
        // bob requests before carol, and the pending rows keep that order: row 0 is bob at first,
        // and carol once his row is gone.
        request(stub, account(stub, "bob"), me);
        request(stub, account(stub, "carol"), me);
        View view = showList(Robolectric.buildActivity(AmisMainActivity.class, home(me))).getView();
        RecyclerView friends = view.findViewById(R.id.recyclerViewFriends), pending = view.findViewById(R.id.recyclerViewPendingFriends);

        // Accepting bob removes his row from pending and adds him after alice among the friends.
        row(pending, 0, R.id.btnAcceptFriend).performClick();
        TestWebService.idleUntil(() -> pending.getAdapter().getItemCount() == 1);
        assertEquals(List.of("alice", "bob"), pseudos(friends));

        // Refusing carol, now row 0, empties pending; the friend count of 2 below shows she was
        // not added.
        row(pending, 0, R.id.btnRefuseFriend).performClick();
        TestWebService.idleUntil(() -> pending.getAdapter().getItemCount() == 0);

        ImageView photo = (ImageView) row(friends, 0, R.id.photoPerso);
        // The drawable class is matched by simple name, and the wait ends once Picasso has set its
        // own drawable on alice's row; that instance is kept for the comparison below.
        TestWebService.idleUntil(() -> photo.getDrawable() != null && photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Drawable alicePhoto = photo.getDrawable();

        // remove asks first, and removes on "yes"
        row(friends, 0, R.id.btnSupprPerso).performClick();
        // With the dialog up the count must still be 2, because nothing is removed before the
        // positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, friends.getAdapter().getItemCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the removal only bob is left, and he is now bound to row 0.
        TestWebService.idleUntil(() -> friends.getAdapter().getItemCount() == 1);
        assertEquals(List.of("bob"), pseudos(friends));
        // bob has no photo: his row, alice's before, no longer shows hers
        TestWebService.idleUntil(() -> ((ImageView) row(friends, 0, R.id.photoPerso)).getDrawable() != alicePhoto);

        // A new screen loads everything from the stub, so the removal and both answers are checked
        // as stored: bob alone as a friend, and the no-request view shown.
        View reloaded = showList(Robolectric.buildActivity(AmisMainActivity.class, home(me))).getView();
        assertEquals(List.of("bob"), pseudos(reloaded.findViewById(R.id.recyclerViewFriends)));
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.nofriendrequest).getVisibility());
    }

    @Test
    public void aFirstFriendAcceptedShowsAndAReplyAfterLeavingIsDropped() throws Exception {
        // jean has no friend here, so accepting bob takes the friends list from empty to one row.
        JSONObject me = account(stub, "jean"), carol = account(stub, "carol");
        request(stub, account(stub, "bob"), me);
        request(stub, carol, me);
        ActivityController<AmisMainActivity> screen = Robolectric.buildActivity(AmisMainActivity.class, home(me));
        View view = showList(screen).getView();
        RecyclerView friends = view.findViewById(R.id.recyclerViewFriends), pending = view.findViewById(R.id.recyclerViewPendingFriends);

        row(pending, 0, R.id.btnAcceptFriend).performClick();
        TestWebService.idleUntil(() -> pending.getAdapter().getItemCount() == 1);
        assertEquals(List.of("bob"), pseudos(friends));

        // carol accepted, and the screen left before the reply
        row(pending, 0, R.id.btnAcceptFriend).performClick();
        // carol's acceptance is sent and the screen is destroyed straight after; the pending list
        // on the stub emptying shows the request still arrived, and settle lets the late reply be
        // handled, which must not throw.
        screen.pause().stop().destroy();
        TestWebService.idleUntil(() -> pendingOf(me).length() == 0);
        TestWebService.settle();
        View reopened = showList(Robolectric.buildActivity(AmisMainActivity.class, home(me))).getView();
        // Reopening shows carol as a friend, so her acceptance counts even though the destroyed
        // screen never handled the reply.
        assertEquals(List.of("bob", "carol"), pseudos(reopened.findViewById(R.id.recyclerViewFriends)));
    }

    /**
     * Returns the Demande_amis array itself and turns JSONException into AssertionError, so
     * callers need no throws clause.
     */
    private JSONArray pendingOf(JSONObject who) {
        try {
            return stub.call(ObriniaHelpers.generateMessageGetAllPendingOdoo(who.getString("PARTNER_ID"), ConstantCore.SITE_ID, who.getString("UID")))
                    .getJSONArray("Demande_amis");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void intentionAndCandleNotifyTheFriendAndOpenTheirScreensWithTheIds() throws Exception {
        JSONObject me = account(stub, "jean"), alice = account(stub, "alice");
        befriend(stub, me, alice);
        // The first name "Jean" is stored in the app preferences; the titles checked below start
        // with "Jean" while the pseudo is "jean", so the name comes from these preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).edit()
                .putString(ConstantCore.FIRSTNAME, "Jean").commit();
        FragmentAmisListe list = showList(Robolectric.buildActivity(AmisMainActivity.class, home(me)));
        RecyclerView friends = list.getView().findViewById(R.id.recyclerViewFriends);

        // The intention button opens WebviewActivity with DESTINATION set to INTENTION and jean's
        // PARTNER_ID; separately, alice must receive a notification titled with Jean's name.
        row(friends, 0, R.id.btnIntention).performClick();
        Intent opened = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals("com.jaldatia.ndlourdes.activity.WebviewActivity", opened.getComponent().getClassName());
        assertEquals("INTENTION", opened.getStringExtra("DESTINATION"));
        assertEquals(me.getString("PARTNER_ID"), opened.getStringExtra("PARTNER_ID"));
        TestWebService.idleUntil(() -> latestNotificationOf(alice).equals("Jean " + list.getString(R.string.titreNotifIntentino)));

        // The candle button opens GrandCiergeChoixActivity with jean's UID and notifies alice with
        // the candle title.
        row(friends, 0, R.id.btnCierge).performClick();
        opened = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals("com.jaldatia.ndlourdes.activity.GrandCiergeChoixActivity", opened.getComponent().getClassName());
        assertEquals(me.getString("UID"), opened.getStringExtra("UID"));
        TestWebService.idleUntil(() -> latestNotificationOf(alice).equals("Jean " + list.getString(R.string.titreNotifCierge)));
    }

    /**
     * Asks the stub for who's notifications and returns the title of entry 0, which these tests
     * treat as the latest; an empty list makes getJSONObject(0) throw, and that becomes an
     * AssertionError.
     */
    private String latestNotificationOf(JSONObject who) {
        try {
            return stub.call(ObriniaHelpers.generateMessageListeNotification(who.getString("UID"), who.getString("PARTNER_ID"), "", ConstantCore.APP_ID))
                    .getJSONArray("NOTIFICATION").getJSONObject(0).getString("title");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
