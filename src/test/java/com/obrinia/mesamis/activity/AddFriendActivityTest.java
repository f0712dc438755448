/*
 * Robolectric tests of the add-friend screen, run against a web-service stub that is started
 * before each test and stopped after it. The Communaute helpers set up the accounts and their
 * links on the stub. The screen is then opened with one account's values in its intent, and
 * pendingOf checks the server side by calling the stub directly. One test types codes into the
 * field and reads each outcome from the button text or the field error. The other feeds decoded QR
 * results to the scanner view through scan, then follows the toast and the intent that leads back
 * to the community screen.
 */
package com.obrinia.mesamis.activity;

import static com.obrinia.mesamis.Communaute.account;
import static com.obrinia.mesamis.Communaute.befriend;
import static com.obrinia.mesamis.Communaute.home;
import static com.obrinia.mesamis.Communaute.ids;
import static com.obrinia.mesamis.Communaute.request;
import static com.obrinia.mesamis.Communaute.showList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jaldatia.ndlourdes.TestWebService;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.mesamis.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {
    /**
     * A new stub is assigned before each test and stopped after it, so every call in a test goes
     * to the stub started for that test.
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

    /**
     * ids(...) fills the intent from the given account, and setup() runs the activity through its
     * start-up, so its views can be found and clicked as soon as this returns.
     */
    private AddFriendActivity open(JSONObject me) throws Exception {
        return Robolectric.buildActivity(AddFriendActivity.class,
                ids(new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class), me)).setup().get();
    }

    /**
     * Sends the stub the same pending-requests message the app builds, for the given account, and
     * returns the Demande_amis array as text, so a test can search it for a quoted pseudo such as
     * "jean".
     */
    private String pendingOf(JSONObject who) throws Exception {
        return stub.call(ObriniaHelpers.generateMessageGetAllPendingOdoo(who.getString("PARTNER_ID"), ConstantCore.SITE_ID, who.getString("UID")))
                .getJSONArray("Demande_amis").toString();
    }

    @Test
    public void typedCodeSendsTheRequestAndRefusalsShowOnTheField() throws Exception {
        // Gives the refusal cases below their states: carol is already jean's friend, bob has a
        // request waiting for jean, and alice has no link to him.
        JSONObject me = account(stub, "jean"), alice = account(stub, "alice"), bob = account(stub, "bob"), carol = account(stub, "carol");
        befriend(stub, me, carol);
        request(stub, bob, me);
        AddFriendActivity activity = open(me);
        // The code field stays hidden until this button is pressed, and the assertion checks that
        // the click shows it.
        activity.findViewById(R.id.layoutBtnUseFriendCode).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAddWithCode).getVisibility());
        EditText input = activity.findViewById(R.id.intence_input_text);
        TextView button = activity.findViewById(R.id.tvBtnSendRequest);

        input.setText(alice.getString("CODE"));
        activity.findViewById(R.id.layoutBtnSendRequest).performClick();
        // The request is answered asynchronously, so the test waits until the button shows the
        // "sent" string before asking the stub whether alice now has jean pending.
        TestWebService.idleUntil(() -> button.getText().toString().equals(activity.getString(R.string.envoye)));
        assertTrue(pendingOf(alice).contains("\"jean\""));
        assertTrue(!activity.isFinishing());
        // The button label and the empty field are only checked after the main looper has been
        // advanced 4 seconds, because the screen restores them after a delay.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.envoyerDemande), button.getText().toString());
        assertEquals("", input.getText().toString());

        // Each row pairs a code with the error the field must show: alice again (already sent),
        // carol (already a friend), jean's own code, an unknown code, and bob (his request to jean
        // is waiting).
        String[][] refusals = {{alice.getString("CODE"), activity.getString(R.string.deja_envoye)},
                {carol.getString("CODE"), activity.getString(R.string.deja_ami)}, {me.getString("CODE"), activity.getString(R.string.cestMoi)},
                {"NOBODY", activity.getString(R.string.inconnu)}, {bob.getString("CODE"), activity.getString(R.string.amiAttente)}};
        for (String[] refusal : refusals) {
            input.setText(refusal[0]);
            activity.findViewById(R.id.layoutBtnSendRequest).performClick();
            // The loop moves on only after the error text equals the expected string, and each
            // expected string differs from the one before, so an error left over from the previous
            // row cannot end the wait.
            TestWebService.idleUntil(() -> input.getError() != null && input.getError().toString().equals(refusal[1]));
        }
    }

    @Test
    public void scannedCodeSendsTheRequestAndGoesBackToTheCommunity() throws Exception {
        JSONObject me = account(stub, "jean"), alice = account(stub, "alice");
        // The community screen is built and shown first, so the intent sent back at the end has a
        // running instance to deliver it to.
        ActivityController<AmisMainActivity> community = Robolectric.buildActivity(AmisMainActivity.class, home(me));
        showList(community);

        AddFriendActivity activity = open(me);
        // Scanning one's own code must be refused with a toast while the screen stays open, which
        // lets a second scan follow on the same activity.
        scan(activity, me.getString("CODE"));
        TestWebService.idleUntil(() -> activity.getString(R.string.cestMoi).equals(ShadowToast.getTextOfLatestToast()));
        scan(activity, alice.getString("CODE"));
        // A valid scan finishes the screen, shows the success toast, and leaves jean among alice's
        // pending requests on the stub.
        TestWebService.idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.demandeOk), ShadowToast.getTextOfLatestToast());
        assertTrue(pendingOf(alice).contains("\"jean\""));

        // the community screen (singleTask) takes the intent in onNewIntent and refreshes its list
        Intent back = shadowOf(activity).getNextStartedActivity();
        // The intent targets AmisMainActivity, and REFRESH_LIST must be true so the list is
        // reloaded.
        assertEquals(AmisMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("REFRESH_LIST", false));
        // Hands the intent to the already running community screen; the test passes only if that
        // delivery completes without throwing.
        community.newIntent(back);
    }

    /** The camera is a device: the decoder's result is handed to the scanner view as its decoding thread would. */
    private static void scan(AddFriendActivity activity, String text) throws Exception {
        // The CompoundBarcodeView wraps the BarcodeView that holds the decode callback.
        BarcodeView view = ((CompoundBarcodeView) activity.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // resultCallback is a private field of BarcodeView, so it is read by reflection;
        // getDeclaredField throws NoSuchFieldException if the library has no field of that name.
        Field field = BarcodeView.class.getDeclaredField("resultCallback");
        field.setAccessible(true);
        // The ZXing Result carries only the text and the QR_CODE format; its raw bytes, result
        // points and the source data of BarcodeResult are left null.
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ((Handler.Callback) field.get(view)).handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result));
    }
}
