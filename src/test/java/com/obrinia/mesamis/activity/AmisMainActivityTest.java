/*
 * Robolectric tests of the community screen, AmisMainActivity with its FragmentAmisListe, each run
 * against a newly started web-service stub. The first test sets up a friend and a request and
 * shows the list through showList. It then checks the functions the screen called, the pseudos and
 * code on screen, and the QR image decoded back with ZXing. It goes on to the big-QR overlay, copy
 * and share, the info dialog, and the pull-to-refresh restart from the screen's own intent. The
 * second test drives the lifecycle by hand, checking that replies handled while the screen is
 * stopped still appear once it is resumed.
 */
package com.obrinia.mesamis.activity;

import static com.obrinia.mesamis.Communaute.account;
import static com.obrinia.mesamis.Communaute.befriend;
import static com.obrinia.mesamis.Communaute.home;
import static com.obrinia.mesamis.Communaute.layout;
import static com.obrinia.mesamis.Communaute.pseudos;
import static com.obrinia.mesamis.Communaute.request;
import static com.obrinia.mesamis.Communaute.showList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.mesamis.R;
import com.obrinia.mesamis.fragment.FragmentAmisListe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class AmisMainActivityTest {
    /**
     * Assigned again before each test and stopped after it.
     */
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
    public void myCommunityShowsFriendsRequestsAndMyCodeAndReloadsOnPull() throws Exception {
        // jean has alice as a friend and a request from bob, so each recycler view below must show
        // exactly one pseudo.
        JSONObject me = account(stub, "jean"), alice = account(stub, "alice"), bob = account(stub, "bob");
        befriend(stub, me, alice);
        request(stub, bob, me);

        FragmentAmisListe list = showList(Robolectric.buildActivity(AmisMainActivity.class, home(me)));
        View view = list.getView();
        List<String> sent = new ArrayList<>();
        // Keeps the Function of each request the stub received that carries jean's UID;
        // containsAll then accepts any extra functions, such as those sent by the setup calls.
        for (JSONObject r : stub.requests()) if (me.getString("UID").equals(r.optString("UID"))) sent.add(r.getString("Function"));
        assertTrue(sent.containsAll(List.of("GET_FRIENDS_PHOTO_ODOO", "GET_FRIEND_PENDING_ODOO", "GET_ACCOUNT_INFO_ODOO")));

        assertEquals("jean", ((TextView) view.findViewById(R.id.pseudoPerso)).getText().toString());
        assertEquals(me.getString("CODE"), ((TextView) view.findViewById(R.id.tvMonCode)).getText().toString());
        assertEquals(List.of("alice"), pseudos(view.findViewById(R.id.recyclerViewFriends)));
        assertEquals(List.of("bob"), pseudos(view.findViewById(R.id.recyclerViewPendingFriends)));

        // my code as a QR image, and the big one on a tap
        Bitmap qr = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // The pixels are copied row by row with a stride equal to the width, into an array of
        // width × height ARGB values, which is the layout RGBLuminanceSource expects; decoding
        // must give back jean's code.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(me.getString("CODE"), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        // A tap on the small QR shows the overlay, and the close button hides it with GONE rather
        // than INVISIBLE.
        view.findViewById(R.id.qrcode).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.viewBigQrcode).getVisibility());
        view.findViewById(R.id.ivClose).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.viewBigQrcode).getVisibility());

        // copy and share of the code
        view.findViewById(R.id.copyCode).performClick();
        // Copying must put jean's code as the text of the first item of the primary clip.
        ClipboardManager clipboard = (ClipboardManager) list.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me.getString("CODE"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        view.findViewById(R.id.shareCode).performClick();
        // Sharing starts a chooser; the text is read from the EXTRA_TEXT of the intent wrapped as
        // its EXTRA_INTENT, and is also the assertion message, so a failure prints it.
        Intent chooser = shadowOf(list.getActivity()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("jean") && shared.contains(me.getString("CODE")));

        // the info dialog
        view.findViewById(R.id.btnInfo).performClick();
        // The info button shows a dialog, and its btnCompris button must dismiss it.
        Dialog tuto = ShadowDialog.getLatestDialog();
        assertTrue(tuto.isShowing());
        tuto.findViewById(R.id.btnCompris).performClick();
        assertTrue(!tuto.isShowing());

        // pull to refresh: the screen starts again from its own intent and shows what changed meanwhile
        request(stub, account(stub, "carol"), me);
        // onRefresh is called directly in place of the pull gesture; the activity must finish and
        // start a new copy of itself.
        list.onRefresh();
        assertTrue(list.getActivity().isFinishing());
        Intent again = shadowOf(list.getActivity()).getNextStartedActivity();
        // VIENT_DE set to "liste" marks where the restart came from; the screen rebuilt from that
        // intent must list bob then carol as pending.
        assertEquals("liste", again.getStringExtra("VIENT_DE"));
        View reloaded = showList(Robolectric.buildActivity(AmisMainActivity.class, again)).getView();
        assertEquals(List.of("bob", "carol"), pseudos(reloaded.findViewById(R.id.recyclerViewPendingFriends)));
    }

    @Test
    public void repliesThatComeWhileTheScreenIsAwayShowTheListOnReturn() throws Exception {
        JSONObject me = account(stub, "jean");
        befriend(stub, me, account(stub, "alice"));
        // the user leaves for the home screen before the three replies are handled
        ActivityController<AmisMainActivity> screen = Robolectric.buildActivity(AmisMainActivity.class, home(me)).create().start().resume();
        // Stopping straight after resume means the replies arrive while the screen is stopped; the
        // loading view turning GONE is taken as the sign they have been handled.
        screen.pause().stop();
        AmisMainActivity activity = screen.get();
        TestWebService.idleUntil(() -> activity.findViewById(R.id.chargement).getVisibility() == View.GONE);

        // Restart, start and resume follow the same order as a return to the app, and visible()
        // attaches the window before the rows are read.
        screen.restart().start().resume().visible();
        layout();
        // The fragment is looked up by its tag, so the screen must have added it under
        // FRAGMENT_AMIS_LISTE_TAG; its list must show alice, loaded while the screen was away.
        FragmentAmisListe list = (FragmentAmisListe) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AMIS_LISTE_TAG");
        assertEquals(List.of("alice"), pseudos(list.getView().findViewById(R.id.recyclerViewFriends)));
    }
}
