/*
 * The home screen after sign-in. onCreate applies the saved language, reads the user identity from
 * the launching intent and sends a series of requests through ObriniaClient for home info,
 * password, tag, links, offline zones and prayers. Every reply is handled in OnSocketCompleted,
 * which branches on the reply's "Function" field: the prayer reply fills the fields read by the
 * prayer card, and the zone reply stores zones, registers geofences and then requests the offline
 * notifications. Buttons open other screens and forward the identity through setInfosIntent.
 * appLangue and the mSharedPref/editor pair are shared state, so getPrefs, setLanguage and getUi
 * must run before the code that uses them.
 */
package com.jaldatia.ndlourdes.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.adapter.SpinnerAdapterLanguage;
import com.jaldatia.ndlourdes.domain.Constant;
import com.jaldatia.ndlourdes.geofencing.GeofenceHelper;
import com.jaldatia.ndlourdes.objects.Audio;
import com.jaldatia.ndlourdes.objects.Lyric;
import com.jaldatia.ndlourdes.objects.Priere;
import com.jaldatia.ndlourdes.objects.Reading;
import com.jaldatia.ndlourdes.objects.Video;
import com.jaldatia.ndlourdes.services.GPS_Service;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.bdd.SQLiteDataBaseHelper;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.IntenceButtonTextIcon;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.mesamis.activity.AmisMainActivity;
import com.obrinia.notation.activity.NotationMainActivity;
import com.obrinia.notifications.activity.ListeNotificationsActivity;
import com.obrinia.profil.activity.ProfilActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer item listener and as the OnSocketCompleted callback handed to every
 * ObriniaClient it creates, so one method has to tell all request replies apart by their Function
 * value.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnSocketCompleted {

    /**
     * Two-letter language code, "en" until setLanguage runs. It selects the locale, the date
     * format in today(), the language sent by getAllPrayer, and which language entries of the
     * prayer payload are kept.
     */
    private String appLangue = "en";
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private ImageView hamburgerIV;
    private SQLiteDataBaseHelper db;
    private LinearLayout btnGrotteDirect, btnDeconnection, llCierges, llIntention, llMesse,
            btnVoirPrieres, btnMacommu;
    private CardView cardPriere;
    private MaterialCardView carouselIntention,carouselMesse,carouselCierge, btnDon;
    private LinearLayout btnIntentionsBas, btnCiergeBas, btnChapeletBas, btnAccueilBas, btnDirectBas, btnServir,btnVoirApparitions,information,prier, don, Intention;
    private CircleImageView ivProfil;
    private ImageView  ivCloseMenu, notification;
    /**
     * Read from the launching intent by getInfosIntent and forwarded unchanged to every started
     * screen and to GPS_Service; each is null when the intent lacks that extra.
     */
    private String email,uid,partnerId;
    /**
     * firstName and lastName first come from the intent, then setUserInfosInDrawer replaces them
     * with the stored values. prayerName and prayerDescription are set only by the prayer reply,
     * and while prayerName is null the prayer card ignores clicks.
     */
    private String firstName, lastName, prayerName, prayerDescription;
    private TextView tvNameCustomer, txtSeDeco, countNotif, todayDate, priereDayTxt;
    /**
     * Both are set by getPrefs. editor is the shared editor used by setLanguage and by the account
     * and password replies; onResume calls getPrefs again, which swaps in a fresh editor.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences mSharedPref;
    private JSONObject imageJson;
    private JSONArray lyricsLinks;
    private boolean fragment;
    private Context context;
    private FrameLayout frameLayout;
    private String firebaseToken;
    private GeofenceHelper geofencingHelper;
    private GeofencingClient geofencingClient;
    private LocationManager manager;
    private String lyricsLinksURL;
    private String lyricsLinksName;
    private IntenceButtonTextIcon btnVoirChapelet;
    private View colorPriere;
    /**
     * Filled by the GET_ALL_PRAYERS_ODOO reply. Lyrics, audio and video keep only entries whose
     * language equals appLangue, and the prayer card serialises these lists with Gson for the
     * prayer screen.
     */
    private List<Lyric> lyricsLinksList;
    private List<Reading> readingList;
    private List<String> galleryList;
    private String topImage;
    private List<Audio> audioGuideList;
    private List<Video> videoUrls;
    private Priere priere;
    /**
     * The two arrays are index-aligned: each label sits at the same position as its icon, and both
     * go to SpinnerAdapterLanguage. The labels must match exactly the strings compared in
     * initaliseSpinner and searched by getIndex.
     */
    private String[] languagesAvailable = {"Français", "English", "Español", "Italiano"};
    private Integer[] imageArray = { R.drawable.elipse_fr_active, R.drawable.elipse_eng_active, R.drawable.elipse_es_active, R.drawable.elipse_it_active};
    private int prefNotation;
    private String tag_name;
    private CheckBox dontShowAgain;
    private Button btnNegative;
    private Spinner spinnerLanguage;

    /**
     * Set true in onCreate and cleared by the first spinner selection callback, so only later
     * selections show the reopen toast.
     */
    private boolean firstOpening;
    private ImageView btnFacebook,btnInstagram,btnYoutube,btnTwitter;

    /**
     * Builds the base context with the language stored under ConstantCore.LANGUAGE in the
     * ConstantCore.PREF file, before any resource is loaded, so the very first inflation already
     * uses that locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Configuration override = new Configuration();
        override.setLocale(Locale.forLanguageTag(base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "")));
        final Context ctx = base.createConfigurationContext(override);
        // fontScale is set after the context was created, so the fixed scale of 1 reaches the
        // activity only through applyOverrideConfiguration; the system font size setting then has
        // no effect on this screen.
        override.fontScale = 1f;
        applyOverrideConfiguration(override);
        super.attachBaseContext(ctx);
        // SplitCompat.install lets this activity load code and resources from installed feature
        // modules; it needs the context attached just above.
        SplitCompat.install(this);
    }

    /**
     * Order matters here: getPrefs before setLanguage, which writes through editor; getUi before
     * any view access; getInfosIntent before the requests that carry uid and partnerId. db and
     * geofencingClient are created before getZoneOffline sends the request whose reply uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = getApplicationContext();
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        firstOpening = true;

        permissions_notifications();
        getPrefs();
        setLanguage();

        String whiteListingUID = "";
        // Wake lock tag used on Huawei devices running API 23
        if (android.os.Build.VERSION.SDK_INT == 23) {
            // equals here is case-sensitive, unlike the equalsIgnoreCase checks in the two
            // manufacturer dialog methods below.
            if (Build.MANUFACTURER.equals("Huawei")) {
                whiteListingUID = "LocationManagerService";
            }
        }
        Log.d("MANU", "manufacturer = " + Build.MANUFACTURER);
        PowerManager powerManager = (PowerManager) this.getSystemService((Context.POWER_SERVICE));
        PowerManager.WakeLock mWakeLock = powerManager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), whiteListingUID);

        // Each dialog method shows something only when its manufacturer matches, the API level is
        // 26 or more and skipProtectedAppCheck is false; on other devices both calls return at
        // once.
        alertDialogForHuawey();
        alertDialogForXiaomi();


        //Check if GPS is Enable ?
        if (!Utils.checkGps(context)) {
            Log.d("MainActivity", "view : gps désactivé");
            Utils.openGpsMenu(this);
        }

        // Runs early so the update check overlaps with the rest of startup; its success callback
        // arrives later on the main thread.
        checkUpdate();

        getUi();
        getHome();

        // getInfosIntent runs after setLanguage, so the language key it sets in Crashlytics is
        // already resolved.
        getInfosIntent();
        getPwd();
        getPrepaTagApp();
        getNavigationMenu();
        setUserInfosInDrawer();
        // The badge stays hidden until a count reply reports a non-zero count.
        frameLayout.setVisibility(View.INVISIBLE);

        // launchGpsService passes the identity read just above; an intent without extras gives the
        // service null values.
        launchGpsService();

        ivCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        btnDeconnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeconnexion(HomeActivity.this);
            }
        });

        // Opens the notification list only when connected; otherwise Utils shows its request for
        // internet access.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getConnectivityStatus(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, ListeNotificationsActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No target package is set, so whatever app handles the Facebook URL on the device
                // takes it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.facebook_url_station));
                startActivity(browserIntent);
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openTwitterHandle(Constant.twitter_station, HomeActivity.this);
            }
        });
        btnYoutube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.youtube_station));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setPackage limits resolution to the YouTube app package, so the video opens in
                // that app rather than in a browser.
                intent.setPackage("com.google.android.youtube");
                startActivity(intent);
            }
        });
        btnInstagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openInstagram();
            }
        });

        btnMacommu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the application context to build the intent; startActivity is still called
                // on this activity, so no new-task flag is needed.
                Intent intent = new Intent(getApplicationContext(), AmisMainActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        // Created after the requests above were sent; they must exist before the zone reply
        // reaches OnSocketCompleted.
        geofencingClient = LocationServices.getGeofencingClient(this);
        geofencingHelper = new GeofenceHelper(this);
        db = new SQLiteDataBaseHelper(this);

        // Stores partnerId and uid from the intent in Constant.PREF so that other code can read
        // them; with SharedPreferences, putString with a null value removes the key.
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(Constant.PARTNER_ID, partnerId);
        editor.putString("UID", uid);
        editor.apply();

        // getLinks, getZoneOffline and getAllPrayer only send requests; their effects appear when
        // the replies reach OnSocketCompleted.
        getLinks();
        getZoneOffline();
        setButtonHome();
        setButtonBas();
        setLangueIcon();
        initaliseSpinner();
        setUi();
        getAllPrayer();
        // priere is set only by the prayer reply, so this call colours the bar only if that reply
        // has already been handled; otherwise it only logs.
        onChangeColor();
        // Runs on each creation of the screen and updates the launch counter kept in preferences.
        notation();
    }

    /**
     * Each label maps to an upper-case code sent to the server and a lower-case code applied
     * locally; for example, "Español" sends "ES" and applies "es". Every callback, including the
     * first, calls setLanguageWS; only callbacks after the first show the toast in the chosen
     * language. A label that matches none of the four does nothing.
     */
    private void initaliseSpinner() {

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Reads the item from the spinner rather than from the callback's position, so it
                // relies on the adapter returning the label strings.
                String selectedLang = (String) spinnerLanguage.getSelectedItem();
                if (selectedLang.compareTo("Français") == 0){
                    setLanguageWS("FR");
                    setLanguageApp("fr");
                    if (firstOpening){firstOpening = false;} else{Toast.makeText(HomeActivity.this, "Une réouverture de l'application peut être nécessaire.", Toast.LENGTH_LONG).show();}
                } else if (selectedLang.compareTo("English") == 0){
                    setLanguageWS("EN");
                    setLanguageApp("en");
                    if (firstOpening){firstOpening = false;} else{
                    Toast.makeText(HomeActivity.this, "A reopening of the app may be necessary.", Toast.LENGTH_LONG).show();}
                } else if (selectedLang.compareTo("Español") == 0){
                    setLanguageWS("ES");
                    setLanguageApp("es");
                    if (firstOpening){firstOpening = false;} else{
                    Toast.makeText(HomeActivity.this, "Puede ser necesaria una reapertura de la aplicación.", Toast.LENGTH_LONG).show();}
                } else if (selectedLang.compareTo("Italiano") == 0){
                    setLanguageWS("IT");
                    setLanguageApp("it");
                    if (firstOpening){firstOpening = false;} else{
                    Toast.makeText(HomeActivity.this, "Potrebbe essere necessaria una riapertura della domanda.", Toast.LENGTH_LONG).show();}
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches the password only when none is stored under ConstantCore.YST_USER_PASSWORD; the
     * GET_PASSWORD reply then stores it through editor.
     */
    private void getPwd(){
        if (getApplicationContext().getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.YST_USER_PASSWORD, "").equals("")){
            getMdpBD();
        }
    }

    /**
     * Builds the password request from partnerId and uid, so it must run after getInfosIntent.
     */
    private void getMdpBD() {

        String mdpMessage = null;

        try {
            mdpMessage = ObriniaHelpers.generateMessageGetMotDePasse(partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(mdpMessage);

    }

    /**
     * Requests POST_NOTIFICATIONS only while notifications are disabled. The result callback is
     * empty, so a refusal changes nothing here. It is registered from onCreate, before the
     * activity is started, as the Activity Result API requires.
     */
    private void permissions_notifications() {
        Log.d("CHECK_NOTIF", "check 2");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && ! notificationManager.areNotificationsEnabled()) {
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            }).launch(android.Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Asks Google Play for update information. Only an available update that allows the IMMEDIATE
     * type starts a flow, using request code 678; an update that allows only FLEXIBLE is logged
     * but not started.
     */
    private void checkUpdate() {
        Log.d("MAJ", "MAJ UPDATE checkUpdate");
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                (AppUpdateInfo appUpdateInfo) -> {
                    Log.d("MAJ", "MAJ ENTER UPDATE " + appUpdateInfo.updateAvailability() + " " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));

                    // Both conditions are needed: an update can be available while the immediate
                    // type is not allowed for it.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                        Log.d("MAJ", "MAJ UPDATE AVAILABLE");
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this, 678);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Constant.ACTIVE_GET_LINKS is a compile-time switch; when false, Constant.links keeps
     * whatever values it already holds.
     */
    private void getLinks() {

        // Fetches the app links from Odoo when enabled
        if (Constant.ACTIVE_GET_LINKS){
            getLinksApp();
        }

    }

    /**
     * The GET_LINKS_APP_ODOO reply fills the static Constant.links fields, which later screens
     * read.
     */
    private void getLinksApp() {

        String message = null;

        try {
            message = ObriniaHelpers.generateMessageGetLinkOdoo(Constant.SITE_ID, partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);
    }

    /**
     * Only logs. getIntent() still returns the first intent unless setIntent is called, so the
     * identity read in onCreate stays in place.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("TEST", "on new intent");
    }

    /**
     * Same behaviour as the bell icon listener: the notification list when connected, otherwise
     * the internet prompt.
     */
    private void setNotifRedirection() {

        if (Utils.getConnectivityStatus(HomeActivity.this)) {
            Intent intent = new Intent(HomeActivity.this, ListeNotificationsActivity.class);
            setInfosIntent(intent);
            startActivity(intent);
        }else{
            Utils.demandeInternetForService(HomeActivity.this);
        }

    }

    /**
     * Counts launches under Constant.NOTATION: the stored value is read, increased by one and
     * saved on every onCreate. The rating screen opens only on the run where the new count equals
     * 3; for example, stored 2 becomes 3 and the screen opens, while stored 3 becomes 4 and it
     * never opens again.
     */
    private void notation() {

        prefNotation = mSharedPref.getInt(Constant.NOTATION, 0);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(Constant.NOTATION, prefNotation + 1);
        editor.apply();

        Log.d("NOTATION", "pref " + prefNotation + " notation " + (prefNotation + 1));

        // Compares the incremented value, the one just saved, not the value read before.
        if (prefNotation + 1 == 3) {
            Intent intent = new Intent(HomeActivity.this, NotationMainActivity.class);
            setInfosIntent(intent);
            startActivity(intent);

        }
    }

    /**
     * Resolves appLangue. A stored language wins. With none stored, the first system locale is
     * matched against en, fr, es and it, and the match is saved with commit, which writes
     * synchronously. Any other device language stores nothing and leaves appLangue at "en"; for
     * example, a German device keeps "en". The result is then set as the JVM default locale and
     * applied to the base resources.
     */
    public void setLanguage() {

        String langue = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
        Locale locale;

        if (langue.equals("none")) {

            // Resources.getSystem() gives the device configuration, not the activity's one, which
            // attachBaseContext may already have overridden.
            if ((ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration())).get(0).getLanguage().equals("en")) {
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.commit();
                appLangue = "en";
            } else if ((ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration())).get(0).getLanguage().equals("fr")) {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.commit();
                appLangue = "fr";
            } else if ((ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration())).get(0).getLanguage().equals("es")) {
                editor.putString(ConstantCore.LANGUAGE, "es");
                editor.commit();
                appLangue = "es";
            } else if ((ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration())).get(0).getLanguage().equals("it")) {
                editor.putString(ConstantCore.LANGUAGE, "it");
                editor.commit();
                appLangue = "it";
            }
        } else {
            // A stored value is used as it is, including "none" being absent; confirmDeconnexion
            // can write back "none", which this method then treats as unset.
            appLangue = langue;
        }
        // Only the language part is set, so Locale has no country and regional resources are not
        // selected.
        locale = new Locale(appLangue);

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Log.d("LANGUE", "setLanguage get display language = " + locale.getDisplayLanguage() + " get langue = " + locale.getLanguage() + " get display name = " + locale.getDisplayName());
    }



    /**
     * Linear, case-insensitive search of the spinner items by their toString. It returns 0, the
     * first item, when nothing matches or the spinner has no items.
     */
    private int getIndex(Spinner spinner, String myString){
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                return i;
            }
        }
        return 0;
    }

    /**
     * setAdapter moves the selection to position 0, so the language selection that holds is the
     * one made by defaultSelectionLanguage right after.
     */
    private void setLangueIcon() {

        SpinnerAdapterLanguage languageAdapter = new SpinnerAdapterLanguage(context, imageArray, languagesAvailable);

        if (appLangue.equals("fr")){

            spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Français"));
        } else if (appLangue.equals("es")){

            spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Español"));
        } else if (appLangue.equals("it")){

            spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Italiano"));
        } else {

            spinnerLanguage.setSelection(getIndex(spinnerLanguage, "English"));
        }


        // Setting the adapter is what makes the initial selection callback fire, which
        // initaliseSpinner treats as the first opening.
        spinnerLanguage.setAdapter(languageAdapter);
        defaultSelectionLanguage();
    }
    /**
     * Called at the end of setLangueIcon and again from onResume, so the spinner follows a
     * language changed elsewhere. Selecting the position the spinner already has raises no new
     * selection callback, so a resume with an unchanged language sends nothing to the server.
     */
    private void defaultSelectionLanguage() {

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Nothing is stored only when setLanguage found the device language unhandled: English then
        appLangue = sharedPreferences.getString(ConstantCore.LANGUAGE, "en");

        // An unknown stored code matches no case and leaves the current selection as it is;
        // appLangue still takes that code.
        switch (appLangue){

            case "en" :{
                spinnerLanguage.setSelection(getIndex(spinnerLanguage, "English"));
            }
            break;

            case "es" : {
                spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Español"));
            }
            break;

            case "fr" : {
                spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Français"));
            }
            break;

            case "it" : {
                spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Italiano"));
            }
            break;

        }


    }

    /**
     * Applies the code at once to the JVM default locale and the base resources, and saves it
     * under ConstantCore.LANGUAGE with apply, which writes asynchronously. attachBaseContext reads
     * that same file and key on the next creation. Views already inflated keep their old text,
     * which is why initaliseSpinner shows the reopen toast. The new appLangue also drives later
     * prayer parsing and today().
     */
    public void setLanguageApp(String langue) {

        appLangue = langue;
        Locale locale = new Locale(appLangue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // preferences langue
        SharedPreferences pref = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ConstantCore.LANGUAGE, langue);
        editor.apply();
        Log.d("LANGUE", "setLanguageApp get display language = " + locale.getDisplayLanguage() + " get langue = " + locale.getLanguage() + " get display name = " + locale.getDisplayName());
    }

    /**
     * Sends the upper-case code with site, partner and uid so that the server side records the
     * user's language; any reply goes through OnSocketCompleted like the others.
     */
    private void setLanguageWS(String langue) {

        String languageMessage = null;

        try {
            languageMessage = ObriniaHelpers.generateMessageSetLanguage(ConstantCore.SITE_ID, partnerId, langue, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("SETDEBUG", "message langue : " + languageMessage);

        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(languageMessage);
    }


    /**
     * Tries the Instagram app first through setPackage. When it is not installed, startActivity
     * throws ActivityNotFoundException and the same profile opens through a plain view intent that
     * any browser can take.
     */
    public void openInstagram() {
        Uri uri = Uri.parse("https://www.instagram.com/" + Constant.instagram_station);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + Constant.instagram_station)));
        }
    }

    public void openTwitterHandle(String screenName, Activity activity) {
        Intent intent;
        try {
            // get the Twitter app if possible
            activity.getPackageManager().getPackageInfo("com.twitter.android", 0);

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + screenName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } catch (Exception e) {
            // no Twitter app, revert to browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + screenName));
        }
        // Started on the given activity, so the caller decides which task the new screen joins.
        activity.startActivity(intent);
    }


    /**
     * Carries the same six extras as setInfosIntent. startService is called on every onCreate;
     * confirmDeconnexion stops this service explicitly.
     */
    private void launchGpsService() {

        Intent intentService = new Intent(HomeActivity.this, GPS_Service.class);
        intentService.putExtra("UID", uid);
        intentService.putExtra("EMAIL", email);
        intentService.putExtra("PARTNER_ID", partnerId);
        intentService.putExtra("FIRSTNAME", firstName);
        intentService.putExtra("LASTNAME", lastName);
        intentService.putExtra("FIREBASE_TOKEN", firebaseToken);

        startService(intentService);


    }

    /**
     * Shown only when the manufacturer matches case-insensitively, the API level is 26 or more,
     * and skipProtectedAppCheck in the "ProtectedApps" file is false. Both manufacturer dialogs
     * share that key, so ticking the box silences either. The dialog cannot be cancelled; its
     * positive button opens the system screen for this package's background settings, or shows a
     * toast if that screen cannot be started.
     */
    public void alertDialogForXiaomi() {

        // A separate preferences file, so the logout clear of Constant.PREF leaves the skip flag
        // in place.
        final SharedPreferences prefs = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        Boolean skipMessage = prefs.getBoolean("skipProtectedAppCheck", false);
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER) && !skipMessage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final SharedPreferences.Editor edit = prefs.edit();
            dontShowAgain = new CheckBox(this);
            dontShowAgain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
            dontShowAgain.setText(getResources().getString(R.string.notShowAgain));
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    edit.putBoolean("skipProtectedAppCheck", isChecked);
                    edit.apply();
                }
            });
            // The French image is chosen only when appLangue is "fr"; every other language gets
            // the English one. Both are scaled to 550 by 550 pixels.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), + R.drawable.powerkeeper_xiaomi_en);
            if (appLangue.equals("fr")){
                bm = BitmapFactory.decodeResource(getResources(), + R.drawable.powerkeeper_xiaomi_fr);
            }
            Bitmap resizedApkImage = Bitmap.createScaledBitmap(bm, 550, 550, true);
            ImageView img = new ImageView(this) ;
            img.setImageBitmap(resizedApkImage);


            LinearLayout linearLayoutyBoite = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParamsBoite = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsBoite.setMargins(0,50,0,0);
            linearLayoutyBoite.setLayoutParams(layoutParamsBoite);
            linearLayoutyBoite.setGravity(Gravity.CENTER);
            linearLayoutyBoite.addView(dontShowAgain);

            //fin boite

            LinearLayout linearLayoutyImage = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutyImage.setLayoutParams(layoutParams);
            linearLayoutyImage.setGravity(Gravity.CENTER);
            linearLayoutyImage.setOrientation(LinearLayout.VERTICAL);

            linearLayoutyImage.addView(img);
            linearLayoutyImage.addView(linearLayoutyBoite);

            // The message string is a format pattern; the app name fills its placeholder.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(Build.MANUFACTURER + " Protected Apps")
                    .setMessage(String.format("\n" + getResources().getString(R.string.msgXiaomi) + "\n", getString(R.string.app_name)))
                    .setView(linearLayoutyImage)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.okXiaomi), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The target class belongs to a system package; if it is missing or
                            // refuses the call, the exception is caught and only a toast is shown.
                            Intent intent = new Intent();
                            try {
                                intent.setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                                intent.putExtra("package_name", getPackageName());
                                intent.putExtra("package_label", getText(R.string.app_name));
                                startActivity(intent);
                            } catch (Exception e){
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.fail_open_params_huawey), Toast.LENGTH_LONG).show();
                            }
                            // Calls the other manufacturer dialog, which shows nothing unless its
                            // own manufacturer matches. The visibility calls after it act on
                            // whichever dialog last set btnNegative and dontShowAgain.
                            alertDialogForHuawey();
                            btnNegative.setVisibility(View.VISIBLE);
                            dontShowAgain.setVisibility(View.VISIBLE);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
            // The buttons exist only after show(), so they are read after the builder chain.
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Center the message text
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
            // One LayoutParams instance with weight 10 is given to both buttons so that they split
            // the button bar evenly; the cast relies on the bar being a LinearLayout.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            layoutParams2.weight = 10;
            positiveButton.setLayoutParams(layoutParams2);
            btnNegative.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Same layout as the dialog above, with a fixed image scaled to 540 by 526 and a system
     * startup manager screen as target. It opens with the second button and the checkbox set to
     * GONE, so the first time the only way out is the positive button. That button calls this
     * method again, which builds a fresh dialog, and then reveals the new dialog's btnNegative and
     * dontShowAgain, so the user can close it or tick the skip box.
     */
    public void alertDialogForHuawey() {

        final SharedPreferences prefs = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        Boolean skipMessage = prefs.getBoolean("skipProtectedAppCheck", false);
        // Same three conditions as the other dialog; the flag read here is the one either dialog's
        // checkbox writes.
        if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER) && !skipMessage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final SharedPreferences.Editor edit = prefs.edit();
            dontShowAgain = new CheckBox(this);
            dontShowAgain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
            dontShowAgain.setText(getResources().getString(R.string.notShowAgain));
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    edit.putBoolean("skipProtectedAppCheck", isChecked);
                    edit.apply();
                }
            });
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.obrinia_optimisation_batterie);
            Bitmap resizedApkImage = Bitmap.createScaledBitmap(bm, 540, 526, true);
            ImageView img = new ImageView(this) ;
            img.setImageBitmap(resizedApkImage);


            LinearLayout linearLayoutyBoite = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParamsBoite = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsBoite.setMargins(0,50,0,0);
            linearLayoutyBoite.setLayoutParams(layoutParamsBoite);
            linearLayoutyBoite.setGravity(Gravity.CENTER);
            linearLayoutyBoite.addView(dontShowAgain);

            //fin boite

            LinearLayout linearLayoutyImage = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutyImage.setLayoutParams(layoutParams);
            linearLayoutyImage.setGravity(Gravity.CENTER);
            linearLayoutyImage.setOrientation(LinearLayout.VERTICAL);

            linearLayoutyImage.addView(img);
            linearLayoutyImage.addView(linearLayoutyBoite);

            // The OK label of the second button is a literal, not a string resource, so it is not
            // translated.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(Build.MANUFACTURER + " Protected Apps")
                    .setMessage(String.format("\n" + getResources().getString(R.string.msgHuawei) + "\n", getString(R.string.app_name)))
                    .setView(linearLayoutyImage)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.okHuawei), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            try {
                                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.fail_open_params_huawey), Toast.LENGTH_LONG).show();
                            }
                            // The recursive call overwrites the btnNegative and dontShowAgain
                            // fields, so the two lines below act on the new dialog, not on the one
                            // just dismissed.
                            alertDialogForHuawey();
                            btnNegative.setVisibility(View.VISIBLE);
                            dontShowAgain.setVisibility(View.VISIBLE);
                        }
                    })
                    .setNegativeButton("OK", null)
                    .show();
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Center the message text
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            layoutParams2.weight = 10;
            positiveButton.setLayoutParams(layoutParams2);
            btnNegative.setLayoutParams(layoutParams2);
            // Hidden only on this first display; the positive button's handler makes them visible
            // on the dialog it reopens.
            btnNegative.setVisibility(View.GONE);
            dontShowAgain.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before setLanguage and notation, which use mSharedPref and editor. onResume calls
     * it again, which replaces editor with a fresh one.
     */
    private void getPrefs() {
        mSharedPref = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        editor = mSharedPref.edit();
    }

    /**
     * Must run before any listener setup or text change, since every view field is null until this
     * method assigns it.
     */
    private void getUi() {

        toolbar = findViewById(R.id.toolbar);
        hamburgerIV = findViewById(R.id.hamburger);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        btnGrotteDirect = findViewById(R.id.btnGrotteDirect);
        btnDeconnection = findViewById(R.id.btnDeconnection);
        txtSeDeco = findViewById(R.id.txtSeDeco);
        notification = findViewById(R.id.notification);
        // Drawer header views are looked up in the NavigationView header, not in the activity
        // layout; the header's root is cast to LinearLayout.
        LinearLayout hView = (LinearLayout) navigationView.getHeaderView(0);
        ivCloseMenu = hView.findViewById(R.id.ivCloseMenu);
        tvNameCustomer = hView.findViewById(R.id.tvNameCustomer);
        ivProfil = hView.findViewById(R.id.ivProfil);
        countNotif = findViewById(R.id.countNotif);
        frameLayout = findViewById(R.id.frameLayout);
        btnFacebook = findViewById(R.id.btnFacebook);
        btnTwitter = findViewById(R.id.btnTwitter);
        btnYoutube = findViewById(R.id.btnYoutube);
        btnInstagram = findViewById(R.id.btnInstagram);
        spinnerLanguage = findViewById(R.id.spinnerLanguage);
        todayDate = findViewById(R.id.todayDate);
        btnVoirApparitions = findViewById(R.id.btnVoirApparitions);
        btnVoirPrieres = findViewById(R.id.btnVoirPrieres);
        btnVoirChapelet = findViewById(R.id.btnVoirChapelet);
        cardPriere = findViewById(R.id.cardPriere);
        btnMacommu = findViewById(R.id.btnMacommu);
        llCierges = findViewById(R.id.llCierges);
        colorPriere = findViewById(R.id.colorPriere);
        priereDayTxt = findViewById(R.id.priereDayTxt);
        llIntention = findViewById(R.id.llIntention);
        llMesse = findViewById(R.id.llMesse);
        carouselCierge = findViewById(R.id.carouselCierge);
        carouselIntention = findViewById(R.id.carouselIntention);
        carouselMesse = findViewById(R.id.carouselMesse);
        btnIntentionsBas = findViewById(R.id.btnIntentionsBas);
        btnCiergeBas = findViewById(R.id.btnCiergeBas);
        btnDirectBas = findViewById(R.id.btnDirectBas);
        btnChapeletBas = findViewById(R.id.btnChapeletBas);
        btnDon = findViewById(R.id.btnDon);
    }

    /**
     * Reapplies the locale-dependent texts: drawer item titles, the logout label, the date, the
     * greeting and the day's rosary mystery. It runs from onCreate and again from every onResume,
     * so the click listeners are set again each time and replace the earlier ones.
     */
    private void setUi() {

        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.itemProfil).setTitle(getString(R.string.action_profil));
        menu.findItem(R.id.itemSettings).setTitle(getString(R.string.action_settings));
        txtSeDeco.setText(getString(R.string.button_deconnection));

        System.out.println(appLangue);
        System.out.println(Locale.getDefault().getLanguage());
        // today() formats with appLangue, so a language changed through the spinner shows in the
        // date at the next resume.
        todayDate.setText(today());
        TextView helloName = findViewById(R.id.helloNom);
        String helloNameValue = getResources().getString(R.string.helloNom, firstName);
        helloName.setText(helloNameValue);

        // The greeting uses firstName as loaded from preferences by setUserInfosInDrawer; the
        // account reply writes new names to preferences but not to this field.
        Date date = Calendar.getInstance().getTime();
        TextView mystereJour = findViewById(R.id.mystereDayTxt);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int day = c.get(Calendar.DAY_OF_WEEK);
        String mystere;

        // Monday and Saturday share one mystery, Tuesday and Friday another, Wednesday and Sunday
        // a third, and Thursday the fourth. DAY_OF_WEEK only yields the seven day constants, so
        // the final else falls back to the Thursday text.
        if (day == Calendar.MONDAY || day == Calendar.SATURDAY) {
            mystere = getResources().getString(R.string.mystereLS);
        } else if (day == Calendar.TUESDAY || day == Calendar.FRIDAY) {
            mystere = getResources().getString(R.string.mystereMV);
        } else if (day == Calendar.WEDNESDAY || day == Calendar.SUNDAY) {
            mystere = getResources().getString(R.string.mystereMeD);
        } else if (day == Calendar.THURSDAY) {
            mystere = getResources().getString(R.string.mystereJ);
        }else {
            mystere = getResources().getString(R.string.mystereJ);
        }

        String mystereValue = getResources().getString(R.string.mystereDuJour, mystere);
        mystereJour.setText(mystereValue);

        // The intention entry points (this button, llIntention and carouselIntention) all open
        // WebviewActivity with DESTINATION "INTENTION"; the mass entries use "MESSE".
        btnIntentionsBas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
                intent.putExtra("DESTINATION", "INTENTION");
                setInfosIntent(intent);
                startActivity(intent);
            }
        });


        btnCiergeBas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, GrandCiergeChoixActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        btnDirectBas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, GrotteDirectActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        btnChapeletBas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, ChapeletDuJourActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        // Ignores clicks until a prayer reply has set prayerName. The extras describe the last
        // prayer parsed; the lists travel as JSON strings built with Gson.
        cardPriere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prayerName != null){

                    Intent intent = new Intent(HomeActivity.this, PriereTodayActivity.class);
                    intent.putExtra("PRAYER_NAME", prayerName);
                    intent.putExtra("PRAYER_DESCRIPTION", prayerDescription);
                    intent.putExtra("PRAYER_IMAGE", topImage);
                    // Copied into a new ArrayList because putStringArrayListExtra accepts only
                    // ArrayList.
                    intent.putStringArrayListExtra("PRAYER_GALLERY", new ArrayList<>(galleryList));
                    intent.putExtra("PRAYER_LYRICS_JSON", new Gson().toJson(lyricsLinksList));
                    intent.putExtra("PRAYER_READING_JSON", new Gson().toJson(readingList));
                    intent.putExtra("PRAYER_AUDIO_JSON", new Gson().toJson(audioGuideList));
                    intent.putExtra("PRAYER_VIDEO_JSON", new Gson().toJson(videoUrls));
                    setInfosIntent(intent);
                    startActivity(intent);

                }

            }
        });

        llCierges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, GrandCiergeChoixActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        llMesse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
                intent.putExtra("DESTINATION", "MESSE");
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        llIntention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
                intent.putExtra("DESTINATION", "INTENTION");
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        carouselMesse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
                intent.putExtra("DESTINATION", "MESSE");
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        carouselIntention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
                intent.putExtra("DESTINATION", "INTENTION");
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        // Only this entry passes DESTINATION to the candle screen; llCierges and btnCiergeBas open
        // it without that extra.
        carouselCierge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, GrandCiergeChoixActivity.class);
                intent.putExtra("DESTINATION", "CIERGE");
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        // The donation screen gets the identity extras but no connectivity check.
        btnDon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, DonationWebviewActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds the header date as full weekday, two-digit day, full month name and four-digit year,
     * with names in appLangue; with "fr" the weekday and month come out in French.
     */
    private String today() {
        Date today = Calendar.getInstance().getTime();
        System.out.println("Current time => " + today);

        System.out.println(ConstantCore.LANGUAGE);

        // Locale.forLanguageTag takes the bare code, such as "es", so the names follow the app
        // language rather than the JVM default.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.forLanguageTag(appLangue));

        String todayAsString = formatter.format(today);
        Log.d("HomeActivity", "date : " + todayAsString);

        return todayAsString;
    }



    /**
     * Missing extras give null for the matching field. The Crashlytics custom keys set here make
     * later crash reports carry partner, email, site and language.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        Log.d("HomeActivity", "uid : " + uid);
        Log.d("HomeActivity", "email : " + email);
        Log.d("HomeActivity", "partnerId : " + partnerId);
        Log.d("HomeActivity", "firstName : " + firstName);
        Log.d("HomeActivity", "lastName : " + lastName);
        Log.d("HomeActivity", "firebaseToken : " + firebaseToken);

        // appLangue is already resolved at this point, because setLanguage runs before this method
        // in onCreate.
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("partner_id", partnerId);
        firebaseCrashlytics.setCustomKey("email", email);
        firebaseCrashlytics.setCustomKey("site_id", ConstantCore.SITE_ID);
        firebaseCrashlytics.setCustomKey("langue", appLangue);

    }

    /**
     * Requests the home information from the server
     */
    private void getHome() {

        String message = null;

        try {
            // Only the site id goes into this request, which is why it can be sent before
            // getInfosIntent has read the user identity.
            message = ObriniaHelpers.generateMessageInfosHome(ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("ListeNotification", "message : " + message);

        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);

    }

    /**
     * Builds the tag payload with tag_name and email. On Android, JSONObject.put with a null value
     * removes the key, so a missing email leaves only tag_name in the payload.
     */
    private void getPrepaTagApp(){

        tag_name = Constant.ETIQUETTE_APP;

        try {
            JSONObject tagMessage = new JSONObject();
            // email comes from the intent, so this method must run after getInfosIntent.
            tagMessage.put("tag_name", tag_name);
            tagMessage.put("email", email);

            getTagApp(tagMessage);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("HomeActivity", "JSONException : " + e.getMessage());
        }


    }

    /**
     * The SAVE_TAG_APP reply is only logged in OnSocketCompleted; nothing here depends on its
     * content.
     */
    private void getTagApp(JSONObject tagMessage) {

        String message = null;

        try {
            message = ObriniaHelpers.generateMessageSaveTagApp(uid, partnerId, ConstantCore.SITE_ID, tagMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("messageTagApp", "message : " + message);
        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);
    }

    /**
     * The toggle is attached and synced, but its indicator is turned off, so the toolbar shows no
     * built-in drawer icon; hamburgerIV opens and closes the drawer instead. The empty overrides
     * replace the toggle's own callbacks, so the icon is not animated while the drawer slides.
     */
    private void getNavigationMenu() {
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };
        // syncState must follow addDrawerListener so the toggle starts from the drawer's real
        // state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        toggle.setDrawerIndicatorEnabled(false);

        // Toggles rather than always opening, so the same icon closes an open drawer.
        hamburgerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    /**
     * The six extra names match the ones getInfosIntent reads, so a screen that reads them the
     * same way receives the same identity; null fields travel as null extras.
     */
    private void setInfosIntent(Intent intent) {

        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    /**
     * The profile screen needs connectivity; settings opens without that check. The drawer closes
     * for any item, and returning true shows the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();

        if (itemId == R.id.itemProfil) {
            if (Utils.getConnectivityStatus(HomeActivity.this)) {
                intent = new Intent(HomeActivity.this, ProfilActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }else{
                Utils.demandeInternetForService(HomeActivity.this);
            }
        }

        // A separate if rather than else-if; the two ids differ, so at most one branch runs.
        if (itemId == R.id.itemSettings) {
            intent = new Intent(HomeActivity.this, SettingsActivity.class);
            setInfosIntent(intent);
            startActivity(intent);
        }

        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


    /**
     * super.onDestroy runs first, then the project Utils helper decides what to do with the GPS
     * service once this screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.jaldatia.ndlourdes.Utils.stopServiceIfAppKilled(HomeActivity.this);
        Log.d("HomeActivity", "onDestroy");
    }


    /**
     * Parses "HH:mm:ss" and reformats as the hour without padding, a literal h, then two-digit
     * minutes: "09:05:00" gives "9h05" and "14:30:00" gives "14h30". The parser is lenient, so
     * "25:00:00" rolls over to "1h00". Text that cannot be parsed returns null after the stack
     * trace.
     */
    public static String convertToHHhmm (String time){
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("H'h'mm", Locale.getDefault());
        String convert = null;
        try {
            // convert given String time to Date object
            Date dateTime = inputFormat.parse(time);
            convert = outputFormat.format(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convert;
    }

    /**
     * Asks for confirmation first; the negative button has an empty handler, so "no" only
     * dismisses the dialog.
     */
    public void confirmDeconnexion(Context context) {

        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(context);

        // On confirmation, clear the preferences (keeping the language) and go back to the splash screen
        adb.setPositiveButton(R.string.dialog_box_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String langue;
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // "none" is the value setLanguage treats as unset, so when no language was stored,
                // the next launch detects the device language again.
                langue = sharedPreferences.getString(ConstantCore.LANGUAGE, "none");
                sharedPreferences.edit().clear().apply();

                // This editor was opened before the clear, but the two apply calls reach memory in
                // call order, so the clear runs first and the language written here survives.
                editor.putString(ConstantCore.LANGUAGE, langue);
                editor.apply();

                // Stops the location service started in launchGpsService before leaving, then
                // finishes this screen and opens the splash screen.
                Intent intentService = new Intent(HomeActivity.this, GPS_Service.class);
                stopService(intentService);

                Intent intent = new Intent(HomeActivity.this, SplashScreenActivity.class);
                finish();
                startActivity(intent);
            }
        });
        adb.setNegativeButton(R.string.dialog_box_no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.setMessage(R.string.dialog_box_deconnexion_texte).setTitle(R.string.dialog_box_deconnexion_titre);
        adb.create().show();
    }

    /**
     * Replaces the intent names with those stored under Constant.FIRSTNAME and Constant.LASTNAME,
     * using "" when absent, and loads the stored picture path into the drawer avatar only when it
     * is non-empty.
     */
    private void setUserInfosInDrawer() {
        firstName = mSharedPref.getString(Constant.FIRSTNAME, "");
        lastName = mSharedPref.getString(Constant.LASTNAME, "");
        tvNameCustomer.setText(firstName + " " +lastName);
        try {
            String path_image_profil = mSharedPref.getString(Constant.YST_PATH_IMAGE_PROFIL, "");
            Log.d("IMAGEPROFIL2", path_image_profil);
            if (!path_image_profil.equals("")){
                Picasso.get().load(path_image_profil).into(ivProfil);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs on every onResume. The GET_COUNT_NEW_NOTIFICATION reply shows or hides the bell badge.
     */
    private void getCountNotif() {

        String message = null;

        try {
            message = ObriniaHelpers.generateMessageCountNotif(Constant.APP_ID, uid, partnerId, firebaseToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("ListeNotification", "message : " + message);

        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);
    }

    // Load the profile picture in the drawer, asking the server for the profile if it fails
    private void getProfil() {

        // Either Picasso's onError, for a path that fails to load, or an exception from the load
        // call itself sends the same profile request, so the server reply can refresh the drawer
        // picture and names.
        Log.d("HomeActivity", "getProfil");

        try {

            String path_image_profil = mSharedPref.getString(Constant.YST_PATH_IMAGE_PROFIL, "");
            if (path_image_profil != null){
                Log.d("HomeActivity2", "image trouvé");
                Picasso.get().load(path_image_profil).into(ivProfil, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("HomeActivity2", "image bien chargée");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d("HomeActivity2", "image non chargée");

                        Log.d("HomeActivity2", "chargement image echoue");

                        String message = null;

                        try {
                            message = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, Constant.APP_ID);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        Log.d("HomeActivity2", "message : " + message);

                        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);
                    }
                });
            }
        } catch (Exception e) {
            Log.d("HomeActivity2", "chargement image echoue");

            String message = null;

            try {
                message = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, Constant.APP_ID);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            Log.d("HomeActivity2", "message : " + message);

            new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);
        }

    }


    /**
     * A reply without a Status key counts as success; a false Status only logs an error. The
     * Function value selects the branch, and an unknown Function does nothing. A reply without a
     * Function key makes get throw JSONException, which the catch logs as a service problem.
     */
    @Override
    public void OnSocketCompleted(String resultString) {

        // A null result means the request produced nothing usable; only the generic error is
        // logged.
        if (resultString != null) {
            try {
                JSONObject resultJson = new JSONObject(resultString);
                // The password response is not written to the log
                if (!"GET_PASSWORD".equals(resultJson.optString("Function"))) {
                    Log.d("HomeActivity", "response : " + resultJson.toString());
                }

                // getBoolean also accepts the strings "true" and "false", so a Status sent as text
                // works too.
                Boolean status = true;
                if (resultJson.has("Status")) {
                    status = resultJson.getBoolean("Status");

                    Log.d("HomeActivity", "status : " + status + " function : " + resultJson.get("Function"));
                }

                if (status) {

                    // The count is read from the first element of NOTIFICATION. Reading it with
                    // getString and parsing again accepts the array either nested or encoded as a
                    // string.
                    if (resultJson.get("Function").equals("GET_COUNT_NEW_NOTIFICATION")) {
                        try {
                            JSONObject response = new JSONObject(resultString);

                            JSONArray notifications = new JSONArray(response.getString("NOTIFICATION"));
                            JSONObject obj = notifications.getJSONObject(0);
                            String count = obj.getString("count");

                            // Compared as text: "0" hides the badge, and any other value, such as
                            // "5", shows it with that text.
                            if (!count.equals("0")) {

                                frameLayout.setVisibility(View.VISIBLE);
                                countNotif.setText(count);

                            } else {
                                frameLayout.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (resultJson.get("Function").equals("GET_INFO_ACCOUNT")) {

                        // PHOTO and INFORMATION are read with getString and parsed again, so each
                        // can be sent nested or as a JSON string.
                        JSONObject response = new JSONObject(resultString);

                        JSONArray information = new JSONArray(response.getString("INFORMATION"));
                        imageJson = new JSONObject(response.getString("PHOTO"));

                        String image_profile = imageJson.getString("picture");

                        ImageView profilePicturePreview;
                        Bitmap bmp = null;
                        profilePicturePreview = findViewById(R.id.imgUser);
                        // "None" selects the bundled default picture by resource name; it goes
                        // only to the drawer avatar, while imgUser is updated only for a decoded
                        // picture.
                        if(image_profile.equals("None")) {
                            int resourceId = getBaseContext().getResources().getIdentifier("photo_de_profil", "drawable", getBaseContext().getPackageName());
                            bmp = BitmapFactory.decodeResource(getBaseContext().getResources(), resourceId);
                        }else {
                            byte[] decodedBytes = Base64.decode(image_profile, Base64.NO_WRAP);
                            bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                            profilePicturePreview.setImageBitmap(bmp);
                        }
                        ivProfil.setImageBitmap(bmp);

                        // Item 0 of the first inner array holds the last name and item 1 the first
                        // name; each is the text after the first colon, trimmed, so "Label: Value"
                        // gives "Value". These locals shadow the fields, which stay unchanged;
                        // only preferences are updated.
                        String lastName = information.getJSONArray(0).optString(0).split(":")[1].trim();
                        String firstName = information.getJSONArray(0).optString(1).split(":")[1].trim();
                        tvNameCustomer.setText(firstName + " " + lastName);
                        editor.putString(ConstantCore.FIRSTNAME, firstName);
                        editor.putString(ConstantCore.LASTNAME, lastName);
                        editor.apply();

                    }  else if (resultJson.get("Function").equals("GET_LINKS_APP_ODOO")) {
                        JSONObject translationIds;
                        JSONObject link;

                        // Each link carries a name and a translation_ids object; the object is
                        // stored as it is in the matching static Constant.links field.
                        JSONObject jsonObject = new JSONObject(resultString);
                        Log.d("HomeActivity", "GET_LINKS_APP_ODOO result : " + resultString);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("Links"));
                        for(int i =0; i< jsonArray.length(); i++){
                            link = (JSONObject) jsonArray.get(i);
                            String name = link.getString("name");
                            translationIds = link.getJSONObject("translation_ids");
                            // Unknown names are ignored, and when a name appears twice the later
                            // entry overwrites the earlier one.
                            switch (name) {
                                case "pelerinage":
                                    Constant.links.pelerinage = translationIds;
                                    break;
                                case "benevole":
                                    Constant.links.benevole = translationIds;
                                    break;
                                case "amil":
                                    Constant.links.amil = translationIds;
                                    break;
                                case "hospitalite":
                                    Constant.links.hospitalite = translationIds;
                                    break;
                                case "lienMesse":
                                    Constant.links.lienMesse = translationIds;
                                    break;
                                case "lienIntention":
                                    Constant.links.lienIntention = translationIds;
                                    break;
                                case "lienCandelabre":
                                    Constant.links.lienCandelabre = translationIds;
                                    break;
                                case "lienQuete":
                                    Constant.links.lienQuete = translationIds;
                                    break;
                                case "live_youtube_id":
                                    Constant.links.live_youtube_id = translationIds;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (resultJson.get("Function").equals("GET_ALL_PRAYERS_ODOO")) {
                        // The whole loop sits in one try, so a JSONException in one prayer stops
                        // processing of the rest, while fields already set for earlier prayers
                        // stay as they are.
                        try {

                            Log.d("HomeActivity", "PRIERE result : " + resultString);
                            JSONArray prayerArray = new JSONObject(resultString).getJSONArray("Result");

                            // Each element overwrites the same fields, so after the loop the
                            // fields and priere describe the last prayer in Result; colour and
                            // description are refreshed on every pass.
                            for (int i = 0; i < prayerArray.length(); i++) {

                                JSONObject prayerObject = prayerArray.getJSONObject(i);


                                // Recuperation des propriétés de l'objet de prière
                                String prayerColor = prayerObject.getString("colorHex");
                                String prayerDate = prayerObject.getString("date");

                                // description and nameTrad are objects keyed by language code;
                                // getString(appLangue) throws when the current language is
                                // missing.
                                prayerDescription = String.valueOf(prayerObject.getJSONObject("description").getString(appLangue));
                                Log.d("HomeActivity", "PRIERE prayerDescription : " + prayerDescription);
                                Log.d("HomeActivity", "PRIERE prayerColor : " + prayerColor);

                                String prayerDuration = prayerObject.getString("duration");
                                prayerName = String.valueOf(prayerObject.getJSONObject("nameTrad").getString(appLangue));

                                JSONArray prayerReadings = prayerObject.getJSONArray("readings");
                                // A new list on each pass, so readings from one prayer never mix
                                // with those of the previous one.
                                readingList = new ArrayList<>();

                                for (int j = 0; j < prayerReadings.length(); j++) {

                                    JSONObject readingObject = prayerReadings.getJSONObject(j);

                                    String readingDescription = readingObject.getString("text");
                                    String readingName = readingObject.getString("title");


                                    readingList.add(new Reading(readingDescription, readingName));

                                }

                                Log.d("HomeActivity", "PRIERE readingList" + readingList);

                                // Recuperation des tagIds
                                JSONArray prayerTagIdsObj = prayerObject.getJSONArray("tag_ids");
                                // Tag ids are read as strings and go only into the Priere object.
                                List<String> prayerTagIds = new ArrayList<>();
                                for (int j = 0; j < prayerTagIdsObj.length(); j++) {
                                    prayerTagIds.add(prayerTagIdsObj.getString(j));
                                }


                                // Gallery List
                                JSONArray galleryObject = prayerObject.getJSONArray("gallery");
                                // The gallery is not filtered by language, unlike lyrics, audio
                                // and video below.
                                galleryList = new ArrayList<>();
                                for (int j = 0; j < galleryObject.length(); j++) {
                                    galleryList.add(galleryObject.getString(j));
                                }

                                // lyricsLinks
                                lyricsLinks = prayerObject.getJSONArray("lyricsLinks");
                                Log.d("HomeActivity", "PRIERE lyricsLinks" + lyricsLinks);

                                // Only links whose language equals appLangue are kept; with "fr",
                                // an "en" link is skipped.
                                lyricsLinksList = new ArrayList<>();
                                for (int j = 0; j < lyricsLinks.length(); j++) {

                                    JSONObject lyricsLink = lyricsLinks.getJSONObject(j);

                                    String langue = lyricsLink.getString("language");

                                    if (langue.equals(appLangue)){
                                        lyricsLinksName = lyricsLink.getString("name");
                                        lyricsLinksURL = lyricsLink.getString("url");
                                        lyricsLinksList.add(new Lyric(lyricsLinksName, lyricsLinksURL));
                                    }

                                }

                                Log.d("HomeActivity", "PRIERE lyricsLinksList" + lyricsLinksList);

                                // audioGuideCard
                                JSONArray audioGuideArray = prayerObject.getJSONArray("audioGuides");
                                Log.d("HomeActivity", "PRIERE audioGuides" + audioGuideArray);

                                // Built with the same language filter as the lyrics; this list is
                                // passed to the prayer screen but not to the Priere constructor.
                                audioGuideList = new ArrayList<>();
                                // Parcourir le tableau audioGuides
                                for (int j = 0; j < audioGuideArray.length(); j++) {
                                    JSONObject audioGuideObject = audioGuideArray.getJSONObject(j);

                                    String audioGuideLangue = audioGuideObject.getString("language");
                                    if (audioGuideLangue.equals(appLangue)){

                                        String name =  audioGuideObject.getString("name");
                                        String url =  audioGuideObject.getString("url");

                                        audioGuideList.add(new Audio(name, url));

                                    }

                                }

                                Log.d("HomeActivity", "PRIERE audioGuideList" + audioGuideList);


                                // videoUrls

                                JSONArray videoUrlsArray = prayerObject.getJSONArray("videoUrls");
                                // Same language filter; for example, with "it", only videos whose
                                // language is exactly "it" are kept.
                                videoUrls = new ArrayList<>();
                                // Parcourir le tableau videoUrls
                                for (int j = 0; j < videoUrlsArray.length(); j++) {
                                    JSONObject videoObject = videoUrlsArray.getJSONObject(j);

                                    String videoUrlLangue = videoObject.getString("language");

                                    if (videoUrlLangue.equals(appLangue)){

                                        String name =  videoObject.getString("name");
                                        String url =  videoObject.getString("url");
                                        videoUrls.add(new Video(name, url));
                                    }

                                }



                                // Top Image
                                topImage = prayerObject.getString("topImage");



                                // priere must be set before the two calls below, which read their
                                // values from it.
                                priere = new Priere(prayerDescription, readingList, lyricsLinksList, prayerColor, prayerDate, prayerDuration, prayerName, prayerTagIds, galleryList, topImage, videoUrls);
                                onChangeColor();
                                onChangeDescription();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("HomeActivity", "PRIERE e : "+ e);
                        }

                    } else if (resultJson.get("Function").equals("GET_ZONES_NOTIF_OFFLINE")) {

                        // Only enabled zones are handled. A known zone first has its old geofence
                        // removed, then its row updated; a new zone is inserted. In both cases the
                        // geofence is registered again with the new point and radius.
                        String zoneId;
                        boolean enabled;
                        String zoneName;
                        Double gpsCoordX, gpsCoordY;
                        int radius;

                        JSONObject jsonObject = new JSONObject(resultString);
                        JSONArray listZone = jsonObject.getJSONArray("Zones");

                        // Each element is turned into a string and parsed again, so zones arrive
                        // either as objects or as JSON strings.
                        for(int i = 0; i< listZone.length(); i++) {
                            JSONObject zone = new JSONObject(listZone.get(i).toString());
                            gpsCoordX = zone.getJSONArray("Gps_Point").getDouble(0);
                            gpsCoordY = zone.getJSONArray("Gps_Point").getDouble(1);
                            zoneId = zone.getString("Zone_Id");
                            enabled = zone.getBoolean("Enabled");
                            zoneName = zone.getString("Zone_Name");
                            // Radius arrives as text and is parsed as a whole number of metres for
                            // the geofence; for example, "150" gives 150.
                            radius = Integer.parseInt(zone.getString("Radius"));

                            List<String> geofenceId = new ArrayList<>();

                            if (enabled) {
                                // Geofence ids are "Notif " plus the zone id; for example, zone
                                // "12" becomes "Notif 12", so the removal here targets the id
                                // addGeofence used before.
                                if (db.getZoneOffline(zoneId) != null) {

                                    geofenceId.add("Notif " + zoneId);
                                    geofencingClient.removeGeofences(geofenceId);
                                    geofenceId.remove(0);

                                    db.updateZoneOffline(zoneId, gpsCoordX.floatValue(), gpsCoordY.floatValue(), zoneName, radius);

                                } else {
                                    db.insertDataTableZoneOffline(zoneId, gpsCoordX.floatValue(), gpsCoordY.floatValue(), zoneName, radius);
                                }
                                // Gps_Point[0] is passed as latitude and Gps_Point[1] as
                                // longitude.
                                addGeofence("Notif " + zoneId, gpsCoordX, gpsCoordY, (float) radius);
                            }
                        }

                        // Offline notifications reference zone ids, so they are requested only
                        // after the zones have been stored.
                        getNotifOffline();

                    } else if (resultJson.get("Function").equals("GET_PASSWORD")) {

                        String mdp;

                        JSONObject response = new JSONObject(resultString);

                        // Stored through the shared editor; the field logging above keeps this
                        // reply out of the log.
                        mdp = response.getString("Mdp");
                        editor.putString(ConstantCore.YST_USER_PASSWORD, mdp).apply();
                    } else if (resultJson.get("Function").equals("GET_NOTIFICATION_OFFLINE")) {

                        JSONObject listNotifJsonObject = new JSONObject(resultString);
                        JSONArray listNotif = listNotifJsonObject.getJSONArray("Notification");

                        String notifId;
                        String subjectFr, subjectEn;
                        String bodyFr, bodyEn;
                        boolean enabled;
                        int dureeExclusion;
                        JSONArray listZoneId;
                        // Initialised before the loop; each notification overwrites them in turn.
                        notifId = subjectFr = bodyFr = subjectEn = bodyEn = null;
                        dureeExclusion = 0;
                        listZoneId = null;
                        for(int i = 0; i< listNotif.length(); i++) {

                            JSONObject notif = new JSONObject(listNotif.get(i).toString());

                            notifId = notif.getString("NotificationID");
                            enabled = notif.getBoolean("Enabled");

                            subjectFr = notif.getString("Subject");
                            bodyFr = notif.getString("Message");

                            subjectEn = notif.getString("SubjectEn");
                            bodyEn = notif.getString("MessageEn");

                            dureeExclusion = notif.getInt("DureeExclusion");
                            listZoneId = notif.getJSONArray("Zones");

                            // Disabled notifications are skipped and leave any stored row
                            // untouched.
                            if (enabled) {
                                String zoneId;
                                zoneId = "";

                                // Zone ids are joined with a trailing space; for example, [3, 7]
                                // becomes "3 7 ".
                                for(int j = 0; j< listZoneId.length(); j++) {
                                    zoneId += String.valueOf(listZoneId.getInt(j)) + " ";
                                }

                                Log.d("NOTIFICATION_OFFLINE", zoneId);

                                // Looks up the row by notifId to choose between update and insert,
                                // so a repeated reply does not duplicate rows.
                                if (db.getNotificationsOfflines(notifId) != null) {
                                    db.updateNotifOffline(notifId, subjectFr, bodyFr, subjectEn, bodyEn, dureeExclusion, zoneId);
                                } else {
                                    db.insertDataTableNotifOffline(notifId, subjectFr, bodyFr, subjectEn, bodyEn, null, dureeExclusion, zoneId);
                                }
                            }
                        }
                    } else if(resultJson.get("Function").equals("SAVE_TAG_APP")) {

                        // The tag save has no effect on this screen beyond logging.
                        Log.d("SAVE_TAG_APP", "passe save_tag_app");
                        JSONObject saveTagResult = new JSONObject(resultString);

                        Log.d("SAVE_TAG_APP", "resultJson" + saveTagResult.toString());

                    }
                } else {
                    // A false Status, whatever the Function, ends up here.
                    Log.e("ERREUR_HOME", getResources().getString(R.string.service_problem));
                }
            } catch (ParseException | JSONException e) {
                // Any JSON error in any branch ends the handling of this reply; the fields set
                // before the error keep their new values.
                Log.e("ERREUR_HOME", getResources().getString(R.string.service_problem));
                Log.e("ERREUR_HOME", e.toString());
            }
        } else {
            Log.e("ERREUR_HOME", getResources().getString(R.string.service_problem));
        }

    }

    /**
     * Colours the prayer bar from priere's colour string. Color.parseColor accepts "#RRGGBB" or
     * "#AARRGGBB" and a few colour names; for example, "#1E88E5" gives an opaque blue.
     */
    public void onChangeColor() {

        Log.d("HomeActivity", "onChangeColor colorHex" + priere );

        // Called from onCreate before any prayer reply, when priere is still null; that case only
        // logs.
        if (priere != null) {
            String prayerColor = priere.getPrayerColor();

            // Ensure prayerColor is not null or empty before parsing
            if (prayerColor != null && !prayerColor.isEmpty()) {
                int color = Color.parseColor(prayerColor);
                Log.d("HomeActivity", "onChangeColor color : " + color);
                colorPriere.setBackgroundColor(color);
            } else {
                // Handle the case where prayerColor is null or empty
                Log.e("HomeActivity", "Prayer color is null or empty");
            }
        } else {
            // Handle the case where priere object is null
            Log.e("HomeActivity", "Priere object is null");
        }
    }

    /**
     * Shows priere's description on the card. Texts over 40 characters are cut at the last space
     * found at or before index 40 and shown inside quotes with "..." appended.
     */
    public void onChangeDescription(){

        if (priere != null) {
            String prayerDescription = priere.getPrayerDescription();

            // Ensure prayerDescription is not null or empty before proceeding
            if (prayerDescription != null && !prayerDescription.isEmpty()) {
                if (prayerDescription.length() > 40) {
                    // lastIndexOf searches backwards from index 40, inclusive. A 50-character text
                    // whose last space in range is at index 35 shows characters 0 to 34; a text
                    // with no space in its first 41 characters is shown whole and without quotes.
                    int lastSpaceIndex = prayerDescription.lastIndexOf(' ', 40);
                    if (lastSpaceIndex != -1) {
                        // Truncate the description at the last word boundary within 40 characters
                        String truncatedDescription = prayerDescription.substring(0, lastSpaceIndex);
                        // Add a beginning quote and an ending quote
                        String finalText = "\"" + truncatedDescription + "...\"";
                        priereDayTxt.setText(finalText);
                    } else {
                        // If no space found, show the full description
                        priereDayTxt.setText(prayerDescription);
                    }
                } else {
                    // Change text
                    priereDayTxt.setText(prayerDescription);
                }
            } else {
                // Handle the case where prayerDescription is null or empty
                Log.e("HomeActivity", "Prayer description is null or empty");
            }
        } else {
            // Handle the case where priere object is null
            Log.e("HomeActivity", "Priere object is null");
        }
    }


    /**
     * Confirms before leaving; "no" only closes the dialog.
     */
    public void confirmCloseAppli(Context context) {

        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Si on clique sur le bouton positif, on quitte l'app

        adb.setPositiveButton(R.string.dialog_box_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Calls the superclass handler, bypassing this class's override, which would show
                // this dialog again; the default back handling then finishes the activity.
                HomeActivity.super.onBackPressed();
            }
        });
        adb.setNegativeButton(R.string.dialog_box_no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.setMessage(R.string.dialog_box_exit_texte).setTitle("");
        adb.create().show();
    }

    /**
     * Also runs right after onCreate on first start, so setUi runs twice at launch; the profile
     * picture and notification count are fetched only here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing mSharedPref and editor here keeps later writes going through a fresh editor
        // after other screens have changed preferences.
        getPrefs();
        getProfil();
        getCountNotif();

        // Realigns the spinner with the stored language before setUi redraws the texts.
        defaultSelectionLanguage();
        setUi();


    }


    /**
     * With fragment false, the exit dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (!fragment) confirmCloseAppli(HomeActivity.this);
        // popBackStack is requested in every case; with an empty back stack it does nothing.
        getSupportFragmentManager().popBackStack();
    }


    /**
     * Vérifie si l'utilisateur a donné la permission de localisation et si le GPS est activé
     *
     * @return boolean
     */
    private boolean checkLocalisationPerm() {
        // The single & evaluates both sides, so isProviderEnabled is always called. When either
        // check fails, fine location is requested with request code 2 and a toast explains why.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED & manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);

            Toast.makeText(this, R.string.permissionLoc, Toast.LENGTH_LONG).show();

            return false;
        }
    }

    /**
     * Builds an enter-only geofence through GeofenceHelper and registers it with the shared
     * pending intent. Both success and failure only log.
     */
    private void addGeofence(final String ID, double lat, double lng, float radius) {

        Geofence geofence = geofencingHelper.getGeofence(ID, lat, lng, radius, Geofence.GEOFENCE_TRANSITION_ENTER);
        GeofencingRequest geofencingRequest = geofencingHelper.getGeofencingRequest(geofence);
        PendingIntent pendingIntent = geofencingHelper.getPendingIntent();

        // Without fine location, it returns silently: the zone is still saved in the database, but
        // no geofence watches it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The failure text comes from GeofenceHelper.getErrorString, which turns the exception
        // into a readable message for the log.
        geofencingClient.addGeofences(geofencingRequest, pendingIntent)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("Geofence", "Added geofence : " + ID);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        String errorMessage = geofencingHelper.getErrorString(e);
                        Log.d("Geofence", "Failure geofence : " + errorMessage);
                    }
                });
    }

    /**
     * Called only from the zone reply, after zones are stored. The GET_NOTIFICATION_OFFLINE reply
     * then saves the enabled notifications.
     */
    private void getNotifOffline() {

        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetNotifOffline(Constant.SITE_ID, partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("GetNotifOffline", "message " + message);

        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);

    }

    /**
     * Needs only the site id. Its GET_ZONES_NOTIF_OFFLINE reply fills the zone table and registers
     * the geofences.
     */
    private void getZoneOffline() {

        String message = null;

        try {
            message = ObriniaHelpers.generateMessageGetZoneOffline(Constant.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("GetZoneOffline", "message " + message);

        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);
    }

    /**
     * The apparitions button opens its screen without identity extras and without a connectivity
     * check; the other three need connectivity and pass the extras.
     */
    private void setButtonHome() {

        btnVoirApparitions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, ApparitionsActivity.class);
                startActivity(intent);

            }
        });


        btnGrotteDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The live screen is opened only when connected; otherwise Utils shows the
                // internet prompt.
                if (Utils.getConnectivityStatus(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, GrotteDirectActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }
            }
        });

        btnVoirPrieres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.getConnectivityStatus(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, PrieresPelerinActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }
            }
        });


        btnVoirChapelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.getConnectivityStatus(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, ChapeletDuJourActivity.class);
                    setInfosIntent(intent);
                    Log.d("HomeActivity", "setInfosIntent ");
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(HomeActivity.this);
                }


            }
        });
    }


    /**
     * Sends the current appLangue, so the reply is requested in the language active at call time;
     * the parsing then filters by appLangue as it stands when the reply arrives.
     */
    public String getAllPrayer() {

        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetAllPrayers(Constant.SITE_ID, appLangue);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("GetAllPrayer", "message " + message);

        new ObriniaClient(HomeActivity.this, getApplicationContext()).execute(message);

        // Returns the message that was sent, or null when building it threw.
        return message;

    }
    private void setButtonBas() {
    }

}
