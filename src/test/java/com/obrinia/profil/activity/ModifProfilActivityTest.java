/*
 * Drives the profile edit screen under Robolectric against a local web-service stub. Each test
 * creates an account on the stub, opens the profile screen with that account's extras, clicks its
 * Edit button and builds the edit screen from the intent that click started. Tests then type into
 * fields, press save or back, or feed picker and crop results back through receiveResult. They
 * check the requests the stub recorded and what the profile screen shows once resumed. The profile
 * stays paused while the edit screen is in front, so resuming it triggers the reload that the save
 * tests wait for.
 */
package com.obrinia.profil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.profil.R;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import webservice.WebServiceStub;

/**
 * The decoder shadow applies to every test in the class, not only the photo tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModifProfilActivityTest.ShadowFileImageDecoder.class)
public class ModifProfilActivityTest {
    /**
     * Robolectric's legacy graphics (the only ones on Linux Arm) can't decode from a file descriptor,
     * which ImageView.setImageURI(file or content URI) does on SDK 35: read the same bytes as a stream.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces the file-descriptor path: createInputStream yields the same bytes, and the
         * inherited stream overload of nCreate decodes them using a scratch buffer.
         */
        @Implementation
        protected static ImageDecoder createFromAssetFileDescriptor(AssetFileDescriptor file, boolean preferAnimation,
                ImageDecoder.Source source) throws IOException {
            return nCreate(file.createInputStream(), new byte[16384], preferAnimation, source);
        }
    }

    /**
     * A fresh stub per test, so recorded requests never carry over between tests.
     */
    private WebServiceStub stub;
    /**
     * Kept as a controller rather than an activity so tests can pause and resume the profile
     * screen.
     */
    private ActivityController<ProfilActivity> profil;
    /**
     * Reassigned by the test that opens a second edit screen.
     */
    private ModifProfilActivity modif;

    /** Opens the profile as the home's drawer does, then the edit screen from its Edit button. */
    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        // The account is created by calling the stub directly; its reply supplies the UID, EMAIL
        // and PARTNER_ID extras below.
        JSONObject me = stub.call("{\"Function\":\"CREATE_ACCOUNT\",\"EMAIL\":\"marie@example.org\",\"PASSWORD\":\"x\","
                + "\"FIRSTNAME\":\"Marie\",\"LASTNAME\":\"Dupont\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilActivity.class)
                .putExtra("UID", me.getString("UID")).putExtra("EMAIL", me.getString("EMAIL"))
                .putExtra("PARTNER_ID", me.getString("PARTNER_ID")).putExtra("FIRSTNAME", "Marie")
                .putExtra("LASTNAME", "Dupont").putExtra("FIREBASE_TOKEN", "token");
        profil = Robolectric.buildActivity(ProfilActivity.class, intent).setup();
        // idleUntil runs the main looper until the condition holds; the visible layout marks the
        // profile's load as handled.
        TestWebService.idleUntil(() -> profil.get().findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        profil.get().findViewById(R.id.btnEditProfile).performClick();
        // getNextStartedActivity pops the intent the Edit click recorded, so the edit screen gets
        // exactly the extras the profile passed.
        modif = Robolectric.buildActivity(ModifProfilActivity.class, shadowOf(profil.get()).getNextStartedActivity()).setup().get();
        // Paused here so that a later profil.resume() runs the profile's resume path again.
        profil.pause();
    }

    @After
    public void tearDown() {
        // Stopped after every test, pass or fail, since setUp starts a new one each time.
        stub.stop();
    }

    private JSONObject request(String function) {
        // First matching request in the order requests() lists them; null when that function was
        // never called, which tests use to assert a call did not happen.
        for (JSONObject r : stub.requests()) if (r.optString("Function").equals(function)) return r;
        return null;
    }

    private EditText field(int id) {
        return modif.findViewById(id);
    }

    private static Bitmap photo(Activity a) {
        // Both screens use imgTourismHr for the photo; the cast fails if its drawable is not a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgTourismHr)).getDrawable()).getBitmap();
    }

    /**
     * Only the size matters to the tests: the crop keeps the shorter side, so jpeg(80, 50) ends as
     * 50 by 50.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Photo button, then item (0 camera, 1 gallery) of the choice dialog: the picker that it opens. */
    private Intent pick(int item) {
        modif.findViewById(R.id.btnEdit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        // The caller must hand this picker a result through receiveResult for the screen to
        // continue.
        return shadowOf(modif).getNextStartedActivityForResult().intent;
    }

    /** Runs the crop screen that the edit screen opened and hands its result back. */
    private void crop() {
        // After the picker result, the next for-result start is the crop request; popping it also
        // leaves the queue empty.
        Intent request = shadowOf(modif).getNextStartedActivityForResult().intent;
        // Only create() runs: the shadow holds whatever result the crop screen set by then,
        // success or error, and that pair is handed back as if it had finished.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, request).create().get());
        shadowOf(modif).receiveResult(request, cropper.getResultCode(), cropper.getResultIntent());
    }

    @Test
    public void saveSendsTheChangesAndTheProfileShowsThem() throws Exception {
        // A new account has no address, so the block starts hidden.
        assertEquals(View.GONE, profil.get().findViewById(R.id.blocAddress).getVisibility());
        // The placeholder photo is 128 wide before any picture is chosen.
        assertEquals(128, photo(modif).getWidth());
        field(R.id.nom).setText("Martin");
        field(R.id.adresse1).setText("1 rue de la Grotte");
        field(R.id.ville).setText("Lourdes");

        modif.findViewById(R.id.btnSaveProfile).performClick();
        // Save finishes the edit screen at once; the reload is checked on the profile after
        // resuming it.
        assertTrue(modif.isFinishing());
        profil.resume();
        TextView ville = profil.get().findViewById(R.id.ville);
        // Waits for the reloaded city, since the reply arrives through the stub rather than
        // synchronously.
        TestWebService.idleUntil(() -> ville.getText().toString().equals("Lourdes"));

        assertEquals("Marie Martin", ((TextView) profil.get().findViewById(R.id.nomPrenom)).getText().toString());
        assertEquals(View.VISIBLE, profil.get().findViewById(R.id.blocAddress).getVisibility());
        assertEquals(View.VISIBLE, profil.get().findViewById(R.id.addressTitle).getVisibility());
        assertEquals("Martin", request("UPDATE_ACCOUNT").getString("LASTNAME"));
        // No photo was picked, so only the account update is sent.
        assertNull(request("UPDATE_PHOTO"));
    }

    @Test
    public void saveRefusesEmptyRequiredFields() {
        // Both required fields are emptied while the first-name field keeps its value, to show
        // errors are set per field.
        field(R.id.nom).setText("");
        field(R.id.pseudo).setText("");

        modif.findViewById(R.id.btnSaveProfile).performClick();

        assertFalse(modif.isFinishing());
        assertEquals("Required.", field(R.id.nom).getError().toString());
        assertEquals("Required.", field(R.id.pseudo).getError().toString());
        assertNull(field(R.id.prenom).getError());
        // Validation failure sends nothing and keeps the screen open.
        assertNull(request("UPDATE_ACCOUNT"));
    }

    @Test
    public void siteHidingThePseudoSavesAnAccountWithout() throws Exception {
        Intent shown = profil.get().getIntent();
        // Stores the account with an empty pseudo, which the wait below confirms after reload.
        stub.call(ObriniaHelpers.generateMessageUpdateAccount("Marie", "Dupont", "", "", "", "", "", "", "marie@example.org",
                "", shown.getStringExtra("PARTNER_ID"), shown.getStringExtra("UID"), "271"));
        String site = ConstantCore.SITE_ID;
        // SITE_ID is static and shared across tests, hence the finally restoring the saved value.
        ConstantCore.SITE_ID = "52";
        try {
            profil.resume();
            // Resuming reloads the profile; the edit button must not be clicked before the empty
            // pseudo has landed.
            TestWebService.idleUntil(() -> ((TextView) profil.get().findViewById(R.id.pseudo)).length() == 0);
            profil.get().findViewById(R.id.btnEditProfile).performClick();
            // A second edit screen opened from the reloaded profile; the one from setUp is left as
            // it is.
            modif = Robolectric.buildActivity(ModifProfilActivity.class, shadowOf(profil.get()).getNextStartedActivity()).setup().get();
            assertEquals(View.GONE, modif.findViewById(R.id.blocPseudo).getVisibility());

            // Save goes through even though the pseudo is empty, because its block is hidden.
            modif.findViewById(R.id.btnSaveProfile).performClick();
            assertTrue(modif.isFinishing());
            // The update is sent after the screen starts finishing, so the test waits for it to
            // become the last recorded request.
            TestWebService.idleUntil(() -> stub.requests().get(stub.requests().size() - 1).optString("Function").equals("UPDATE_ACCOUNT"));
        } finally {
            ConstantCore.SITE_ID = site;
        }
    }

    @Test
    public void leavingWithChangesAsksFirst() {
        // Editing any single field counts as a change.
        field(R.id.pays).setText("Belgique");

        // Back with unsaved changes shows a dialog instead of finishing.
        modif.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(modif.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's finish runs only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(modif.isFinishing());
    }

    @Test
    public void galleryPhotoIsCroppedSquareSentOnSaveAndShownByTheProfile() throws Exception {
        // A content URI whose bytes come from the content resolver shadow: 80 by 50 crops to 50 by
        // 50.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Granted up front so choosing the gallery opens the picker without asking.
        shadowOf(modif.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(modif.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(80, 50)));
        // Item 1 is the gallery; its result carries the chosen URI as data.
        shadowOf(modif).receiveResult(pick(1), Activity.RESULT_OK, new Intent().setData(picked));
        crop();
        assertEquals(50, photo(modif).getWidth());
        assertEquals(50, photo(modif).getHeight());

        modif.findViewById(R.id.btnSaveProfile).performClick();
        profil.resume();
        // The profile shows the uploaded photo only after resuming reloads it, hence the wait on
        // its width.
        TestWebService.idleUntil(() -> photo(profil.get()).getWidth() == 50);

        // PHOTO holds the JPEG as Base64 without line breaks; decoding it back checks the square
        // crop was sent.
        byte[] sent = Base64.decode(request("UPDATE_PHOTO").getString("PHOTO"), Base64.NO_WRAP);
        assertEquals(50, BitmapFactory.decodeByteArray(sent, 0, sent.length).getHeight());
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderToTheCrop() {
        // The camera path needs both permissions granted.
        shadowOf(modif.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);

        Intent camera = pick(0);
        // The camera writes to this URI; registering bytes at it below plays the camera's part.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI is served by the app's file provider rather than a plain file path.
        assertEquals("com.jaldatia.ndlourdes.fileprovider", output.getAuthority());
        shadowOf(modif.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg(60, 90)));
        // The camera returns no data intent, so the screen must rely on its own output URI.
        shadowOf(modif).receiveResult(camera, Activity.RESULT_OK, null);
        crop();

        // 60 by 90 crops to 60 by 60, the shorter side.
        assertEquals(60, photo(modif).getWidth());
        assertEquals(60, photo(modif).getHeight());
    }

    @Test
    public void unreadablePictureShowsTheCropErrorAndSendsNoPhoto() {
        // The file is never written, so the crop screen cannot read it and returns an error.
        Uri missing = Uri.fromFile(new File(modif.getCacheDir(), "effacee.jpg"));
        shadowOf(modif.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(modif).receiveResult(pick(1), Activity.RESULT_OK, new Intent().setData(missing));
        crop();
        // The crop error toast names the file that could not be read.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("effacee.jpg"));

        modif.findViewById(R.id.btnSaveProfile).performClick();
        // Saving still sends the account update; the test waits for it before asserting no photo
        // was sent.
        TestWebService.idleUntil(() -> request("UPDATE_ACCOUNT") != null);
        assertNull(request("UPDATE_PHOTO"));
    }

    @Test
    public void resetPasswordAsksTheServer() throws Exception {
        modif.findViewById(R.id.btnResetMdp).performClick();
        // The toast shows the reset_password string once the stub has answered.
        TestWebService.idleUntil(() -> modif.getString(R.string.reset_password).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("marie@example.org", request("REQUEST_RESETPASSWORD").getString("EMAIL"));
    }
}
