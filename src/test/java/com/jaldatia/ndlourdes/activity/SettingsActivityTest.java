/*
 * Tests the settings screen against the stub web service. Before each test an account is created
 * and its UID, with language "fr", is committed to the shared preferences. open() and controller()
 * start the screen with the ids listed in HomeActivityTest.IDS and then settle, so the requests
 * sent at opening have their replies. last() finds the latest request of a given function, and
 * answer() presses a button in the newest alert dialog. The tests cover the call permission, the
 * contact and terms links, the newsletter switch, choosing the language by radio button or
 * spinner, and deleting the account.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.TestWebService;
import com.jaldatia.ndlourdes.domain.Constant;
import com.jaldatia.ndlourdes.services.GPS_Service;
import com.obrinia.core.domain.ConstantCore;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each test instance takes Robolectric's application for that test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    WebServiceStub stub;
    JSONObject me;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
        me = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", "anne@example.fr")
                .put("PASSWORD", WebviewActivityTest.HASH).put("FIRSTNAME", "Anne").put("LASTNAME", "Martin").toString());
        // commit() writes synchronously, so the activity reads these values when it is created.
        prefs().edit().putString(Constant.YST_UID, me.getString("UID")).putString(ConstantCore.LANGUAGE, "fr").commit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
    }

    /** Opened from the home's drawer, with the ids. */
    SettingsActivity open() throws Exception {
        return controller().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can later drive the screen
     * through pause, stop and destroy.
     */
    ActivityController<SettingsActivity> controller() throws Exception {
        Intent intent = new Intent(app, SettingsActivity.class);
        for (String key : HomeActivityTest.IDS) intent.putExtra(key, me.getString(key));
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        HomeActivityTest.settle();
        return settings;
    }

    JSONObject last(String function) {
        JSONObject found = null;
        // Every match overwrites the last, so the latest request of that function wins; the result
        // is null when none was sent.
        for (JSONObject r : stub.requests()) if (r.optString("Function").equals(function)) found = r;
        return found;
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the main looper so that work posted by the button's handler runs before the test
        // continues.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void callsTheShrineOnceAllowedAndSaysWhenRefused() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btnTelToSki).performClick();
        // Without the permission, the tap only requests CALL_PHONE.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        // Clears the earlier started activities, so the null check below sees only what the
        // refusal causes.
        shadowOf(app).clearNextStartedActivities();

        // A refusal delivered with request code 100 shows the permissionCall toast and starts
        // nothing.
        settings.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(settings.getString(R.string.permissionCall), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        settings.findViewById(R.id.btnTelToSki).performClick();
        // With the permission granted, the tap first asks for confirmation; only the positive
        // answer starts the ACTION_CALL intent with the tel: URI.
        assertEquals(settings.getString(R.string.contactStationText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+33100000000", call.getDataString());
    }

    @Test
    public void contactPageMailAndTermsOpenTheirAddresses() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btnMailToSki).performClick();
        // This button opens the web address stored under the "FR" key, matching the language
        // stored in setUp.
        assertEquals(Constant.links.webSanctuary.getString("FR"), shadowOf(app).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.btnMailToDev).performClick();
        // The mail intent sits wrapped inside the started intent and is read back from
        // EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{Constant.CONTACT_DEV_MAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(settings.getString(R.string.mailStationSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.cguApp).performClick();
        assertEquals(Constant.LINK_CGU, shadowOf(app).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.cguObrinia).performClick();
        assertEquals(Constant.ABOUT_DATA, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsletterSwitchIsSentAndStored() throws Exception {
        SettingsActivity settings = open();
        ((Switch) settings.findViewById(R.id.switchNL)).setChecked(true);
        // Settling lets SET_NEWSLETTER reach the stub; the value is sent and stored as the string
        // "true", not a boolean.
        HomeActivityTest.settle();

        assertEquals("true", last("SET_NEWSLETTER").getString("NEWSLETTER"));
        assertEquals("true", prefs().getString(Constant.NEWSLETTER, ""));
        assertEquals(settings.getString(R.string.newsletterPref), ShadowToast.getTextOfLatestToast());
        // A second opening reads the stored preference, so its switch starts checked.
        assertTrue(((Switch) open().findViewById(R.id.switchNL)).isChecked());
    }

    @Test
    public void languageByRadioButtonIsSentStoredAndInstalled() throws Exception {
        ActivityController<SettingsActivity> first = controller();
        SettingsActivity settings = first.get();
        // French is checked because setUp stored "fr".
        assertTrue(((RadioButton) settings.findViewById(R.id.languageFrench)).isChecked());
        shadowOf(app).clearNextStartedActivities();

        settings.findViewById(R.id.languageSpanish).performClick();
        HomeActivityTest.settle();
        // The request carries the upper-case code and the preference the lower-case one: "ES" and
        // "es".
        assertEquals("ES", last("SET_LANGUAGE").getString("LANGUAGE"));
        assertEquals("es", prefs().getString(ConstantCore.LANGUAGE, ""));
        // once Play has the language, the screen opens again in it, with the ids
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(me.getString("UID"), again.getStringExtra("UID"));
        assertTrue(settings.isFinishing());
        // The screen is rebuilt from the restart intent, and its configuration carries the Spanish
        // locale.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        assertEquals("es", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // that opening sends the language too: its reply comes before the server stops
        HomeActivityTest.settle();

        // the finished screen, once destroyed, no longer reopens at the next screen's choice: one opening
        first.pause().stop().destroy();
        // Clears the queue so that the count below covers only the Italian choice.
        shadowOf(app).clearNextStartedActivities();
        reopened.findViewById(R.id.languageItalian).performClick();
        HomeActivityTest.settle();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // A single started activity shows the destroyed first screen no longer restarts along with
        // the open one.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void languageSpinnerSaysNothingAtOpeningAndSendsAndStoresAChoice() throws Exception {
        SettingsActivity settings = open();
        // The spinner's initial selection at opening raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        ((Spinner) settings.findViewById(R.id.spinnerLanguage)).setSelection(3);
        // Position 3 is Italian, as the "IT" request and "it" preference show.
        HomeActivityTest.settle();
        assertEquals("IT", last("SET_LANGUAGE").getString("LANGUAGE"));
        assertEquals("it", prefs().getString(ConstantCore.LANGUAGE, ""));
        // The toast is already in Italian, so it is shown in the newly chosen language.
        assertEquals("Potrebbe essere necessaria una riapertura della domanda.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoLanguageStoredTheSpinnerKeepsTheEnglishOfTheButtons() throws Exception {
        // With no stored language, the opening below falls back to English.
        prefs().edit().remove(ConstantCore.LANGUAGE).commit();
        SettingsActivity settings = open();
        assertTrue(((RadioButton) settings.findViewById(R.id.languageEnglish)).isChecked());
        assertEquals("English", ((Spinner) settings.findViewById(R.id.spinnerLanguage)).getSelectedItem());
        // The fallback is also sent to the server and stored, as "EN" and "en".
        assertEquals("EN", last("SET_LANGUAGE").getString("LANGUAGE"));
        assertEquals("en", prefs().getString(ConstantCore.LANGUAGE, ""));
    }

    @Test
    public void deletingTheAccountKeepsOnlyTheLanguageAndRestarts() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btnUnsubscribe).performClick();
        // Cancelling the confirmation sends no DELETE_ACCOUNT.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNull(last("DELETE_ACCOUNT"));

        settings.findViewById(R.id.btnUnsubscribe).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        HomeActivityTest.settle();
        assertEquals(me.getString("PARTNER_ID"), last("DELETE_ACCOUNT").getString("PARTNER_ID"));
        // After deletion the same email and password no longer sign in on the stub.
        assertFalse(stub.call(new JSONObject().put("Function", "AUTHENTIFICATION").put("EMAIL", "anne@example.fr")
                .put("PASSWORD", WebviewActivityTest.HASH).toString()).getBoolean("LoginState"));
        // An equality with a single-entry map proves every other key, UID included, was removed.
        assertEquals(Collections.singletonMap(ConstantCore.LANGUAGE, "fr"), prefs().getAll());
        // The GPS service is stopped, and the splash screen starts before the settings screen
        // finishes.
        assertEquals(GPS_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
