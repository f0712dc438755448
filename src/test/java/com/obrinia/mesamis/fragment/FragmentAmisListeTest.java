package com.obrinia.mesamis.fragment;

import static com.obrinia.mesamis.Communaute.account;
import static com.obrinia.mesamis.Communaute.befriend;
import static com.obrinia.mesamis.Communaute.home;
import static com.obrinia.mesamis.Communaute.pseudos;
import static com.obrinia.mesamis.Communaute.request;
import static com.obrinia.mesamis.Communaute.row;
import static com.obrinia.mesamis.Communaute.showList;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.mesamis.R;
import com.obrinia.mesamis.activity.AmisMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
        request(stub, account(stub, "bob"), me);
        request(stub, account(stub, "carol"), me);
        View view = showList(Robolectric.buildActivity(AmisMainActivity.class, home(me))).getView();
        RecyclerView friends = view.findViewById(R.id.recyclerViewFriends), pending = view.findViewById(R.id.recyclerViewPendingFriends);

        row(pending, 0, R.id.btnAcceptFriend).performClick();
        TestWebService.idleUntil(() -> pending.getAdapter().getItemCount() == 1);
        assertEquals(List.of("alice", "bob"), pseudos(friends));

        row(pending, 0, R.id.btnRefuseFriend).performClick();
        TestWebService.idleUntil(() -> pending.getAdapter().getItemCount() == 0);

        // remove asks first, and removes on "yes"
        row(friends, 0, R.id.btnSupprPerso).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, friends.getAdapter().getItemCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWebService.idleUntil(() -> friends.getAdapter().getItemCount() == 1);
        assertEquals(List.of("bob"), pseudos(friends));

        View reloaded = showList(Robolectric.buildActivity(AmisMainActivity.class, home(me))).getView();
        assertEquals(List.of("bob"), pseudos(reloaded.findViewById(R.id.recyclerViewFriends)));
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.nofriendrequest).getVisibility());
    }
}
