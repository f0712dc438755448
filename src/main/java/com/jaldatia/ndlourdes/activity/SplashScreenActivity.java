/*
 * Start screen that prepares the shared core module, asks for location permissions and then, after
 * a two-second delay, routes the user from stored preferences. attachBaseContext applies the
 * stored language before anything else. When runtime_permissions returns true, a request or dialog
 * is pending, and the routing call to checkPrefs comes later from onRequestPermissionsResult or
 * one of the dialogs. With a stored email and password and a network connection, checkPrefs sends
 * an authentication message and OnSocketCompleted picks the next screen from the reply. Offline,
 * the stored identity is reused to open the home or terms screen.
 */
package com.jaldatia.ndlourdes.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.jaldatia.ndlourdes.services.GPS_Service;
import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.connexion.activity.MainActivity;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements OnSocketCompleted {
    private SharedPreferences mSharedPref;
    private int prefNotation;
    /**
     * Boxed and set only by getPrefs (default false), so it is null until the delayed routing
     * runs.
     */
    private Boolean firstLoginPref;
    private String emailPref;
    private String passwordPref;
    private String uid;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String prefVersion;
    private Boolean cguAcceptPref;
    private ProgressBar progressBarConnect;
    /**
     * May still be null when an intent is built, because Firebase fills it asynchronously;
     * whatever value it holds at that moment is passed to the next screen.
     */
    private String firebaseToken;
    /**
     * Counts refusals of fine location: refusals 1 and 2 show the explanation dialog again, and
     * the third (deny = 3) goes on to checkPrefs without the permission.
     */
    private int deny=0;
    /**
     * Makes the background-location dialog appear once per activity instance; a second call to
     * showMessageAllowBackgroundLocation goes straight to checkPrefs instead.
     */
    private Boolean displayedMessageAllowBackgroundLocation=false;
    private String TAG = "SplashScreenActivity";

    @Override
    protected void attachBaseContext(Context base) {
        // Builds a configuration from the stored language so every resource this activity loads
        // uses that locale.
        Configuration override = new Configuration();
        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);

        // With no language stored yet, the one the start screen stores next: French on a French device, else English
        override.setLocale(Locale.forLanguageTag(prefs.getString(Constant.LANGUAGE, ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage().equals("fr") ? "fr" : "en")));
        Context newContext = base.createConfigurationContext(override);
        // Set on override after the new context is created but before applyOverrideConfiguration,
        // so the activity's resources use a font scale of 1 whatever the system text size is.
        override.fontScale = 1f;

        applyOverrideConfiguration(override);
        super.attachBaseContext(newContext);
        // Makes code and resources from split-installed modules available to this activity; it
        // needs the base context attached first.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Resets a static flag on the location service at every start of this screen.
        GPS_Service.serviceMovieEnabled=false;
        // Must run before checkPrefs and the request client, which read the ConstantCore values
        // copied here.
        activateModuleCore();
        //Récupération du token firebase
        getFirebaseToken();
        getUI();

        // false means the needed location permission is already granted, so routing starts now;
        // true means the permission callbacks will call checkPrefs later.
        if(!runtime_permissions())
        {
            checkPrefs();
        }
    }

    /**
     * Each call posts a fresh run on the main-thread handler 2000 ms later, so every path that
     * reaches here routes exactly once per call.
     */
    private void checkPrefs(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                progressBarConnect.setVisibility(View.VISIBLE);

                getPrefs();
                // This label is copied here rather than in activateModuleCore, just before the
                // auth message that uses it is built.
                ConstantCore.ETIQUETTE_APP=Constant.ETIQUETTE_APP;
                Boolean connectivityStatus=Utils.getConnectivityStatus(getApplicationContext());

                // Three routes: a full email and password try to log in; an email without a
                // password opens the login screen; anything else, including a first run, opens the
                // core main screen.
                if(firstLoginPref && !emailPref.isEmpty() && !passwordPref.isEmpty()){
                    if (connectivityStatus) {

                        String deviceName = Utils.getDeviceName();
                        String message = null;
                        Log.d("LoginActivity", "etiquetteApp : " + Constant.ETIQUETTE_APP);

                        try {
                            Integer sdkVersion = android.os.Build.VERSION.SDK_INT;
                            // The message is JSON from the core helper; the first two characters
                            // of APP_ID go in as one field and the full APP_ID as another.
                            message = ObriniaHelpers.generateAuthMessage(emailPref, passwordPref, deviceName, sdkVersion.toString(), Utils.getAppsVersion(getApplicationContext(),Constant.PACKAGE_NAME),Utils.getMacAddress(getApplicationContext()), Constant.APP_ID.substring(0,2), firebaseToken, Constant.APP_ID, Constant.ETIQUETTE_APP);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Context context = getApplicationContext();
                        // The request runs asynchronously, and because this activity is passed as
                        // the callback, its reply arrives in OnSocketCompleted.
                        new ObriniaClient(SplashScreenActivity.this, context).execute(message);

                        // The auth message carries the password, so only its presence is logged
                        Log.d("MainActivity", "message sent : " + (message != null));

                    } else {

                        // Offline, the app moves on only when the whole stored identity is
                        // present; otherwise no screen is started from here.
                        if(!uid.isEmpty() && !partnerId.isEmpty() && !firstName.isEmpty() && !lastName.isEmpty()) {

                            Intent intent;
                            // A user who has not accepted the terms goes to the terms screen
                            // first, with the same extras as the home screen.
                            if (cguAcceptPref) {
                                intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                            } else {
                                intent = new Intent(SplashScreenActivity.this, CguActivity.class);
                            }
                            intent.putExtra("UID", uid);
                            intent.putExtra("EMAIL", emailPref);
                            intent.putExtra("PARTNER_ID", partnerId);
                            intent.putExtra("FIRSTNAME", firstName);
                            intent.putExtra("LASTNAME", lastName);
                            intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                            // Finishing before starting the next screen keeps the splash out of
                            // the back stack, so Back does not return to it.
                            finish();
                            startActivity(intent);
                        }
                    }
                }
                else if (firstLoginPref && !emailPref.isEmpty() && passwordPref.isEmpty()){
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(intent);
                }


            }
        }, 2000);
    }

    /**
     * Loads the stored identity into fields used by checkPrefs and OnSocketCompleted, and resets
     * the rating counter after an app update.
     */
    private void getPrefs(){
        mSharedPref = getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);

        firstLoginPref = mSharedPref.getBoolean(Constant.YST_FIRST_LOGIN, false);
        if (mSharedPref.getBoolean(Constant.YST_CGU_ACCEPT, false)) {
            cguAcceptPref = true;
        } else {
            cguAcceptPref = false;
        }
        emailPref = mSharedPref.getString(Constant.YST_USER_MAIL, "");
        passwordPref = mSharedPref.getString(Constant.YST_USER_PASSWORD, "");
        uid = mSharedPref.getString(Constant.YST_UID, "");
        partnerId = mSharedPref.getString(Constant.PARTNER_ID, "");
        firstName = mSharedPref.getString(Constant.FIRSTNAME, "");
        lastName = mSharedPref.getString(Constant.LASTNAME, "");
        prefNotation = mSharedPref.getInt(Constant.NOTATION, 0);
        prefVersion = mSharedPref.getString("VERSION", "1.0");
        // Example: stored "1.0" and installed "2.3" writes VERSION = "2.3" and NOTATION = 0;
        // prefNotation still holds the value read before the reset.
        if (!prefVersion.equals(Utils.getAppsVersion(getApplicationContext(),Constant.PACKAGE_NAME))) {
            SharedPreferences.Editor mEditor = mSharedPref.edit();
            mEditor.putString("VERSION", Utils.getAppsVersion(getApplicationContext(),Constant.PACKAGE_NAME));
            mEditor.putInt(Constant.NOTATION, 0);
            mEditor.apply();
        }
        // apply() updates the in-memory preferences at once, so this read already returns the
        // newly written version.
        prefVersion = mSharedPref.getString("VERSION", "1.0");

    }

    /**
     * Called by the request client with the raw server reply, or with null when the call failed.
     */
    @Override
    public void OnSocketCompleted(String result) {


        if (result != null) {

            try {
                JSONObject jsonObjectResult = new JSONObject(result);
                Log.d("MainActivity", "response : " + jsonObjectResult.toString());

                // Only replies tagged AUTHENTIFICATION are handled; for any other Function value
                // no screen is started.
                if (jsonObjectResult.getString("Function").equals("AUTHENTIFICATION")) {

                    boolean loginState = jsonObjectResult.getBoolean("LoginState");
                    Log.d("LOGIN", "login state = " + loginState);

                    // On success, only the UID is written back to preferences; the names and
                    // partner id from the reply are passed to the home screen as extras.
                    if (loginState) {

                        String responseUid = jsonObjectResult.getString("UID");
                        String responsePartnerId = jsonObjectResult.getString("PARTNER_ID");
                        String responseFirstName = jsonObjectResult.getString("FIRSTNAME");
                        String responseLastName = jsonObjectResult.getString("LASTNAME");


                        Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                        // mSharedPref is non-null here because getPrefs ran in checkPrefs before
                        // the request was sent.
                        SharedPreferences.Editor mEditor =  mSharedPref.edit();
                        mEditor.putString(Constant.YST_UID, responseUid);
                        mEditor.apply();

                        intent.putExtra("UID", responseUid);
                        intent.putExtra("EMAIL", emailPref);
                        intent.putExtra("PARTNER_ID", responsePartnerId);
                        intent.putExtra("FIRSTNAME", responseFirstName);
                        intent.putExtra("LASTNAME", responseLastName);
                        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                        uid = responseUid;
                        partnerId = responsePartnerId;
                        firstName = responseFirstName;
                        lastName = responseLastName;
                        finish();
                        startActivity(intent);


                    } else {

                        // getString throws JSONException when Status is absent, so such a refusal
                        // takes the catch path below with its toast.
                        jsonObjectResult.getString("Status");
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                        finish();
                        startActivity(intent);

                    }

                }
            } catch (JSONException e) {
                // Reached on malformed JSON or any missing key; the user sees the service error
                // and continues to the main screen.
                Toast.makeText(SplashScreenActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                finish();
                startActivity(intent);
            }

        }else{
            Toast.makeText(SplashScreenActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            intent.putExtra("FIREBASE_TOKEN", firebaseToken);
            finish();
            startActivity(intent);
        }




    }

    private void getUI(){
        progressBarConnect= findViewById(R.id.progressBarConnect);

    }


    /**
     * Returns true when a permission request or a dialog is now pending, which tells onCreate not
     * to route yet.
     */
    private boolean runtime_permissions() {

        // From API 30, background location has to be asked for on its own once foreground location
        // is granted, so this case applies only when coarse and fine are granted and background is
        // not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Demander la localisation en arrière plan
                showMessageAllowBackgroundLocation(getResources().getString(R.string.active_permissions_background_location), SplashScreenActivity.this);
                return true;
            }
        }

        // permissions ne sont pas ajoutées
        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {


            // Only fine location is requested here; code 100 is what onRequestPermissionsResult
            // matches.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);

            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way on; its request comes back
     * through onRequestPermissionsResult with code 100.
     */
    public void showMessageAllowBackgroundLocation(String OKMsg, Context con) {
        if (!displayedMessageAllowBackgroundLocation) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(con);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(OKMsg);
            alertDialog.setPositiveButton(getResources().getString(R.string.dialog_box_confirmation), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Demander la permission de géolocalisation en arrière plan
                    requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 100);
                }
            });
            alertDialog.show();
            displayedMessageAllowBackgroundLocation = true;
        } else {
            checkPrefs();
        }
    }

    /**
     * Handles both the fine-location and the background-location requests, which share code 100.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // From API 30 the background check comes first. The first result that still lacks
            // background location shows the dialog; a second one, with the flag already set, goes
            // to checkPrefs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Demander la localisation en arrière plan
                    showMessageAllowBackgroundLocation(getResources().getString(R.string.active_permissions_background_location), SplashScreenActivity.this);
                    return;
                }
            }
            Log.d(TAG, "requestCode == 100");
            Log.d(TAG, "grantResults : " + Arrays.toString(grantResults));
            Log.d(TAG, "permissions : " + Arrays.toString(permissions));
            // Empty when the request is interrupted, which counts as a refusal
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPrefs();
            } else {

                // Example: deny goes 1 and 2 with the dialog shown each time, then 3 routes on
                // without the permission.
                deny += 1;
                if (deny <= 2)
                    showMessage(getResources().getString(R.string.active_permissions), SplashScreenActivity.this);
                else
                    checkPrefs();
            }
        }
    }

    /**
     * Cancelable explanation dialog; its button calls runtime_permissions again, whose new request
     * ends back in onRequestPermissionsResult.
     */
    public void showMessage(String OKMsg, Context con) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(con);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(OKMsg);
        alertDialog.setPositiveButton(getResources().getString(R.string.dialog_box_confirmation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runtime_permissions();
            }
        });
        alertDialog.show();
    }

    /**
     * getToken may return null before a token exists; the listener later overwrites the field when
     * the instance-id task succeeds.
     */
    public String getFirebaseToken() {
        //Récupération du token firebase
        // The token already held is returned at once; the request below brings a renewed one later
        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Token", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        firebaseToken = task.getResult().getToken();

                        // Log
                        Log.d("Firebase Token", firebaseToken);
                    }
                });
        return firebaseToken;
    }

    /**
     * Copies this app's hosts, preference keys and feature flags into the core module's static
     * fields, so the shared login, terms and main screens work with this app's data.
     */
    private void activateModuleCore()
    {
        String pkgName=this.getApplicationContext().getPackageName();
        // The home class name sent to the core module is this app's package name plus the suffix
        // from Constant.
        String classHome=pkgName+Constant.CLASS_HOME;

        ConstantCore.API_HOST = Constant.API_HOST;
        ConstantCore.API_HOST_UPLOAD= Constant.API_HOST_UPLOAD;
        ConstantCore.LINK_CGU= Constant.LINK_CGU;
        ConstantCore.ABOUT_DATA= Constant.ABOUT_DATA;
        ConstantCore.YST_CGU_ACCEPT= Constant.YST_CGU_ACCEPT;
        ConstantCore.PREF= Constant.PREF;
        ConstantCore.YST_USER_MAIL= Constant.YST_USER_MAIL;
        ConstantCore.YST_USER_PASSWORD= Constant.YST_USER_PASSWORD;
        ConstantCore.YST_UID= Constant.YST_UID;
        ConstantCore.PARTNER_ID= Constant.PARTNER_ID;
        ConstantCore.FIRSTNAME= Constant.FIRSTNAME;
        ConstantCore.LASTNAME= Constant.LASTNAME;
        ConstantCore.YST_FIRST_LOGIN= Constant.YST_FIRST_LOGIN;
        ConstantCore.APP_ID= Constant.APP_ID;
        ConstantCore.SITE_ID= Constant.SITE_ID;
        ConstantCore.YST_PATH_IMAGE_PROFIL= Constant.YST_PATH_IMAGE_PROFIL;
        ConstantCore.LATITUDE= Constant.LATITUDE;
        ConstantCore.LONGITUDE= Constant.LONGITUDE;
        ConstantCore.CLASS_HOME = classHome;
        ConstantCore.SKIPASS = Constant.SKIPASS;
        ConstantCore.PHOTOS = Constant.PHOTOS;
        ConstantCore.SKIMOVIE_ENABLED = Constant.SKIMOVIE_ENABLED;
        ConstantCore.ARTICLE_ID = Constant.ARTICLE_ID;
        ConstantCore.LANGUAGE = Constant.LANGUAGE;
        ConstantCore.SAISON = Constant.SAISON;
        ConstantCore.PANNEAUX_TUTO_PASS = Constant.PANNEAUX_TUTO_PASS;
        ConstantCore.LAUNCH_TUTO_PASS = Constant.LAUNCH_TUTO_PASS;
        ConstantCore.showTutoPass = Constant.showTutoPass;
        ConstantCore.LIAISON_PLAN = Constant.LIAISON_PLAN;
        ConstantCore.CALL_NEW_WS_ODOO = Constant.CALL_NEW_WS_ODOO;
        ConstantCore.PACKAGE_NAME = Constant.PACKAGE_NAME;

    }
}
