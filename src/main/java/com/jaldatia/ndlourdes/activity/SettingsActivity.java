/*
 * Builds the settings screen: language choice, newsletter switch, contact actions, legal links and
 * account deletion. Every screen start applies the stored language through attachBaseContext.
 * Language changes go to the server through setLanguageWS and are stored in shared preferences;
 * the radio buttons also download the matching language split with Play Feature Delivery, and the
 * activity restarts itself once it is installed. Newsletter and deletion requests are built with
 * ObriniaHelpers and sent with a new ObriniaClient each time. All replies come back to
 * OnSocketCompleted, which tells them apart by their "Function" field. The user identity read from
 * the launching intent is reused in every request and passed on when the screen restarts.
 */
package com.jaldatia.ndlourdes.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.adapter.SpinnerAdapterLanguage;
import com.jaldatia.ndlourdes.domain.Constant;
import com.jaldatia.ndlourdes.services.GPS_Service;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnSocketCompleted so it receives the server replies to the requests it sends through
 * ObriniaClient.
 */
public class SettingsActivity extends AppCompatActivity implements OnSocketCompleted {

    /*
    SettingsActivity --> une fenêtre d'options pour l'utilisateur (activer/désactiver la newsletter)
    et des informations sur l'utilisation des données et la politique de confidentialité de Obrinia.
     */

    private String uid, email, partnerId, firstName, lastName, firebaseToken;

    //UI
    private Switch switchNL;
    /**
     * Package-private, unlike most other view fields; each is found in getUI and wired once in
     * onCreate.
     */
    Button btnTelToSki, btnMailToSanctuary, btnMailToDev, btnUnsubscribe;
    private TextView cguApp, cguObrinia;
    RadioButton btnEnglish, btnFrench, btnSpanish, btnItalian;
    private Spinner spinnerLanguage;

    // settings prefs
    SharedPreferences settings;
    /**
     * One editor created in getPrefs and reused by OnSocketCompleted to store the newsletter state
     * after the server confirms it.
     */
    SharedPreferences.Editor settingsEditor;

    private Context context;

    /**
     * Kept in a field because SharedPreferences keeps registered change listeners only weakly, so
     * a local listener could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener languageListener;
    // The last language install listener, replaced at each choice and released in onDestroy
    private SplitInstallStateUpdatedListener installListener;
    /**
     * Lower-case app language code. It starts as "en", so setLangueIcon picks English on its first
     * pass; defaultSelectionLanguage then reloads it from preferences, and setLanguageApp
     * overwrites it.
     */
    private String appLangue = "en";
    /**
     * Set to true in onCreate so that the first spinner selection callback, caused by the initial
     * selection and not by the user, shows no restart toast.
     */
    private boolean firstOpening;
    /**
     * Parallel to imageArray: entry i here is shown with icon i there, so both arrays must keep
     * the same order and length.
     */
    private String[] languagesAvailable = {"Français", "English", "Español", "Italiano"};
    private Integer[] imageArray = {R.drawable.elipse_fr_active, R.drawable.elipse_eng_active, R.drawable.elipse_es_active, R.drawable.elipse_it_active};


    /**
     * Runs before onCreate, so the stored language is in force before any resource is loaded. The
     * same Configuration is used twice: it is first copied into a localized context, then given a
     * fixed font scale of 1 and passed as an override, so text size ignores the system font
     * setting.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // language injection
        Configuration config = new Configuration();
        SharedPreferences pref = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(pref.getString(ConstantCore.LANGUAGE, ""));
        config.setLocale(locale);
        Context context = newBase.createConfigurationContext(config);

        // fixed font scale
        config.fontScale = 1;
        // applyOverrideConfiguration must run before this activity first loads its resources,
        // which is why it is done here rather than in onCreate.
        applyOverrideConfiguration(config);

        super.attachBaseContext(context);
        // Installed after the base context is attached, so language splits that were downloaded on
        // demand become visible to this activity's resources.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every step below depends on the one before it: preferences are loaded before they are
        // read, views are found before they are used, and the intent extras are read before any
        // server request needs uid or partnerId.
        super.onCreate(savedInstanceState);

        // Copied into the shared core constant before setLanguageWS can run, because setLanguageWS
        // reads ConstantCore.SITE_ID.
        ConstantCore.SITE_ID = Constant.SITE_ID;

        /* SetUpWindow */

        setContentView(R.layout.activity_settings);

        /* Get prefs */
        getPrefs();

        /* SetUpUI */
        getUI();
        // The toolbar title comes from a string resource, so it is already localized by
        // attachBaseContext.
        placeToolbar();

        /* Get intent info */
        getInfosIntent();

        // Runs before initaliseSpinner, so the selection made here comes before the listener is
        // attached. The initial selection callback, which fires later, then hits the firstOpening
        // branch.
        setLangueIcon();

        /* initialisation du spinner */
        firstOpening = true;
        // The first callback still sends the language to the server and writes the preference
        // again; only the toast is skipped.
        initaliseSpinner();

        // The newsletter flag is stored as the text "true" or "false"; when it is missing, the
        // default "false" leaves the switch off.
        String isNNlActivated = settings.getString(Constant.NEWSLETTER, "false");
        if(isNNlActivated != null) {
            if(isNNlActivated.equals("true")) {
                // Set before the change listener is attached lower down, so restoring the saved
                // state does not send a newsletter request.
                switchNL.setChecked(true);
            }
        }

        // Any stored value other than fr, it or es, including none, checks English.
        String appLanguage = settings.getString(ConstantCore.LANGUAGE, "en");
        if (appLanguage.equals("fr")) {
            btnFrench.setChecked(true);
        } else if (appLanguage.equals("it")) {
            btnItalian.setChecked(true);
        } else if (appLanguage.equals("es")){
            btnSpanish.setChecked(true);
        } else {
            btnEnglish.setChecked(true);
        }

        /* Create events */
        btnTelToSki.setOnClickListener(new View.OnClickListener() {
            // Calls need CALL_PHONE because openDialog places the call directly with ACTION_CALL.
            // Both branches request the permission with code 100, which onRequestPermissionsResult
            // matches to open the dialog once it is granted.
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SettingsActivity.this,
                            Manifest.permission.CALL_PHONE)) {
                        ActivityCompat.requestPermissions(SettingsActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                100);
                    } else {
                        ActivityCompat.requestPermissions(SettingsActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                100);
                    }
                } else {
                    openDialog();
                }
            }
        });

        btnMailToSanctuary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The link table is keyed by the upper-cased language code stored at creation,
                    // e.g. "fr" gives "FR", English when none is stored. A missing key throws
                    // JSONException, which is logged, and nothing opens.
                    Uri uriUrl = Uri.parse(Constant.links.webSanctuary.getString(appLanguage.toUpperCase()));
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(launchBrowser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // message/rfc822 limits the chooser to mail apps. When no app can handle the intent,
        // ActivityNotFoundException is caught and a toast is shown.
        btnMailToDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constant.CONTACT_DEV_MAIL});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailStationSubject));
                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.sendMail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.noEmailClient), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only opens a confirmation dialog; the deletion request is sent from its positive button.
        btnUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteDialog();
            }
        });

        // Each language button does the same three steps with its own code: the upper-case code
        // for the server, the lower-case code for setLanguage, which downloads the split and saves
        // it, and a toast written in the target language itself.
        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEnglish.setChecked(true);
                setLanguageWS("EN");
                setLanguage("en");
                Toast.makeText(SettingsActivity.this, "A reopening of the app may be necessary.", Toast.LENGTH_LONG).show();
            }
        });

        btnFrench.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnFrench.setChecked(true);
                setLanguageWS("FR");
                setLanguage("fr");
                Toast.makeText(SettingsActivity.this, "Une réouverture de l'application peut être nécessaire.", Toast.LENGTH_LONG).show();
            }
        });

        btnItalian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnItalian.setChecked(true);
                setLanguageWS("IT");
                setLanguage("it");
                Toast.makeText(SettingsActivity.this, "Potrebbe essere necessaria una riapertura della domanda.", Toast.LENGTH_LONG).show();
            }
        });

        btnSpanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSpanish.setChecked(true);
                setLanguageWS("ES");
                setLanguage("es");
                Toast.makeText(SettingsActivity.this, "Puede ser necesaria una reapertura de la aplicación.", Toast.LENGTH_LONG).show();
            }
        });


        // Registered on the same preferences file that setLanguage writes to.
        languageListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (ConstantCore.LANGUAGE.equals(key)) {

                }
            }
        };

        settings.registerOnSharedPreferenceChangeListener(languageListener);


        // Every toggle sends a request at once. The preference is updated only when
        // OnSocketCompleted receives a successful SET_NEWSLETTER reply.
        switchNL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNewsletter(isChecked);
            }
        });

        enableLinks();
    }

    /**
     * Used by the spinner. Like setLanguage, it changes the default locale, updates the base
     * resources and stores the code in ConstantCore.PREF, but it starts no split download and
     * registers no install listener, so the activity does not restart.
     */
    public void setLanguageApp(String s) {
        appLangue = s;
        Locale myLocale = new Locale(appLangue); //Set Selected Locale
        Locale.setDefault(myLocale); //set new locale as default
        Configuration config = new Configuration(); //new Configuration
        config.locale = myLocale; //set config locale as selected locale
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); //Update the config
        SharedPreferences.Editor editor = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).edit();
        editor.putString(ConstantCore.LANGUAGE, s);
        editor.apply();
    }

    /**
     * Selects the stored language in the spinner, English when none is stored, as the radio
     * buttons show. For "none" or any unknown code nothing is selected, and the spinner stays on
     * position 0, "Français". Example: "es" selects index 2, "Español".
     */
    private void defaultSelectionLanguage() {
        // Reads from the Constant.PREF file and falls back to "en" when no language is stored.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        appLangue = pref.getString(ConstantCore.LANGUAGE, "en");

        switch (appLangue) {
            case "en":
                spinnerLanguage.setSelection(getIndex(spinnerLanguage, "English"));
                break;
            case "fr":
                spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Français"));
                break;
            case "es":
                spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Español"));
                break;
            case "it":
                spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Italiano"));
                break;
            default:
                break;
        }
    }

    /**
     * Linear, case-insensitive search on each item's toString. It returns the first match, and 0
     * when nothing matches or the spinner is empty. Example with the four names in order:
     * "english" gives 1, and "Deutsch" gives 0.
     */
    private int getIndex(Spinner spinner, String myString) {

        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The selection that counts is the one made after setAdapter, by defaultSelectionLanguage; the
     * calls before it act on the spinner as it was before the adapter was set.
     */
    private void setLangueIcon() {
        SpinnerAdapterLanguage spinnerAdapterLanguage = new SpinnerAdapterLanguage(this, imageArray, languagesAvailable);

        if (appLangue.equals("fr")) {
            spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Français"));
        } else if (appLangue.equals("es")) {
            spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Español"));
        } else if (appLangue.equals("it")) {
            spinnerLanguage.setSelection(getIndex(spinnerLanguage, "Italiano"));
        } else {
            spinnerLanguage.setSelection(getIndex(spinnerLanguage, "English"));
        }

        spinnerLanguage.setAdapter(spinnerAdapterLanguage);
        defaultSelectionLanguage();
    }


    /**
     * Maps the display name to the server code (upper case) and the app code (lower case). The
     * cast relies on the adapter's selected item being one of the name strings; any other name
     * matches no branch and does nothing.
     */
    private void initaliseSpinner() {
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedIem = (String) spinnerLanguage.getSelectedItem();
                if (selectedIem.compareTo("Français") == 0) {
                    setLanguageWS("FR");
                    setLanguageApp("fr");
                    if (firstOpening) {
                        firstOpening = false;
                    } else {
                        Toast.makeText(SettingsActivity.this, "Une réouverture de l'application peut être nécessaire.", Toast.LENGTH_LONG).show();
                    }

                } else if (selectedIem.compareTo("English") == 0) {
                    setLanguageWS("EN");
                    setLanguageApp("en");
                    if (firstOpening) {
                        firstOpening = false;
                    } else {
                        Toast.makeText(SettingsActivity.this, "A reopening of the app may be necessary.", Toast.LENGTH_LONG).show();
                    }
                } else if (selectedIem.compareTo("Español") == 0) {
                    setLanguageWS("ES");
                    setLanguageApp("es");
                    if (firstOpening) {
                        firstOpening = false;
                    } else {
                        Toast.makeText(SettingsActivity.this, "Puede ser necesaria una reapertura de la aplicación.", Toast.LENGTH_LONG).show();
                    }
                } else if (selectedIem.compareTo("Italiano") == 0) {
                    setLanguageWS("IT");
                    setLanguageApp("it");
                    if (firstOpening) {
                        firstOpening = false;
                    } else {
                        Toast.makeText(SettingsActivity.this, "Potrebbe essere necessaria una riapertura della domanda.", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Only request code 100, from the call button, is handled. An empty grantResults, which
     * happens when the request is interrupted, counts as refused and shows the permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openDialog();

            } else {
                Toast.makeText(this, getResources().getString(R.string.permissionCall), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * isSetup is sent as the text "true" or "false". The reply is handled by the SET_NEWSLETTER
     * branch of OnSocketCompleted.
     */
    private void setNewsletter(boolean isSetup) {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageSetNewsletter(ConstantCore.APP_ID, partnerId, uid, ""+isSetup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SETDEBUG", "message newsletter : "+message);
        ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
        obriniaClient.execute(message);
    }

    /**
     * Takes the upper-case code, for example "FR", and uses SITE_ID rather than APP_ID. Replies to
     * this request match no branch in OnSocketCompleted.
     */
    private void setLanguageWS(String language) {
        String message = null;
        try {
                message = ObriniaHelpers.generateMessageSetLanguage(ConstantCore.SITE_ID, partnerId, language, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SETDEBUG", "message langue : "+message);
        ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
        obriniaClient.execute(message);
    }



    /**
     * This is the single callback for every ObriniaClient request this activity starts
     * (newsletter, language, account deletion), so replies are told apart by their "Function"
     * field. Replies with any other function, such as language updates, are ignored here.
     */
    @Override
    public void OnSocketCompleted(String serverResult) {
        // A null result, a body that is not JSON, or a missing "Function" or "Status" field all
        // end in the service_problem toast.
        Log.d("SETDEBUG", "result :"+serverResult);
        if(serverResult != null) {
            try {
                JSONObject serverResponse = new JSONObject(serverResult.toString());
                Log.d("SETDEBUG", "response : "+serverResponse.toString());

                String function = serverResponse.getString("Function");
                Log.d("SETDEBUG", "function : "+function);

                if(function.equals("SET_NEWSLETTER")) {
                    // Status must be the JSON boolean true: a string "true" fails this equals
                    // check and is treated as a failure. On failure the switch stays where the
                    // user put it, while the stored value keeps the old state.
                    if (serverResponse.get("Status").equals(true)) {
                        // Stores the switch's current state in the same text form that onCreate
                        // reads back.
                        settingsEditor.putString(Constant.NEWSLETTER, ""+switchNL.isChecked());
                        settingsEditor.apply();

                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.newsletterPref), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                } else if(function.equals("DELETE_ACCOUNT")) {
                    if (serverResponse.get("Status").equals(true)) {
                        SharedPreferences pref = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Read before the clear, so the language choice survives the wipe. It
                        // becomes "none" when nothing was stored.
                        String language = pref.getString(ConstantCore.LANGUAGE, "none");
                        // This separate editor clears the file first. The earlier editor has no
                        // clear set, so its language write, applied afterwards, is kept.
                        pref.edit().clear().apply();

                        editor.putString(ConstantCore.LANGUAGE, language);
                        editor.apply();
                        // After the wipe, location tracking stops and the splash screen is started
                        // again with an emptied preferences file.
                        stopService(new Intent(SettingsActivity.this, GPS_Service.class));
                        Intent intent = new Intent(SettingsActivity.this, SplashScreenActivity.class);
                        finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }


            } catch (JSONException e) {
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each link view gets both link handling for any spans in its text and a click handler that
     * opens the fixed URL in a browser.
     */
    public void enableLinks() {
        cguApp.setMovementMethod(LinkMovementMethod.getInstance());
        cguApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uriUrl = Uri.parse(Constant.LINK_CGU);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        cguObrinia.setMovementMethod(LinkMovementMethod.getInstance());
        cguObrinia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uriUrl = Uri.parse(Constant.ABOUT_DATA);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });
    }

    /**
     * The code sets the default locale, asks Play to download the language split and applies the
     * locale to the base resources. It then stores the code in preferences and waits for the
     * install to finish. Any code other than fr, it or es installs and applies English. Spanish
     * uses the es_ES locale.
     */
    public void setLanguage(String lang) {
        Locale.setDefault(new Locale(lang));
        Configuration config = new Configuration();
        // Create instance
        SplitInstallManager mSplitInstallManager = SplitInstallManagerFactory.create(this);

        if (lang.equals("fr")) {
            mSplitInstallManager.startInstall(
                    SplitInstallRequest.newBuilder().addLanguage(Locale.forLanguageTag(lang)).build());

            config.setLocale(Locale.FRENCH);
        } else if (lang.equals("it")) {

            mSplitInstallManager.startInstall(
                    SplitInstallRequest.newBuilder().addLanguage(Locale.forLanguageTag("it")).build());

            config.setLocale(Locale.ITALIAN);
        } else if (lang.equals("es")){
            mSplitInstallManager.startInstall(
                    SplitInstallRequest.newBuilder().addLanguage(Locale.forLanguageTag("es")).build());

            config.setLocale(new Locale("es","ES"));
        } else {
            mSplitInstallManager.startInstall(
                    SplitInstallRequest.newBuilder().addLanguage(Locale.forLanguageTag("en")).build());

            config.setLocale(Locale.ENGLISH);
        }

        // The activity is already attached, so this update alone does not reload the layout. The
        // restart below does, because attachBaseContext reads the stored code again.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).edit();
        editor.putString(ConstantCore.LANGUAGE, lang);
        editor.apply();


        // Only one install listener is kept: a new choice first removes the previous listener so
        // that an older install cannot restart the screen.
        if (installListener != null) mSplitInstallManager.unregisterListener(installListener);
        mSplitInstallManager.registerListener(installListener = new SplitInstallStateUpdatedListener() {

            @Override
            public void onStateUpdate(SplitInstallSessionState sessionState) {
                // When the status is INSTALLED, this activity is replaced by a fresh copy that
                // carries the same identity extras. Transitions are turned off on both sides, so
                // the reload is not visible.
                if (sessionState.status() == SplitInstallSessionStatus.INSTALLED) {
                    Log.d("LANGUE", "installed");
                    Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setInfosIntent(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Confirmation before the call is placed; cancelling only closes the dialog.
     */
    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.contactStationTitle));
        builder.setMessage(getResources().getString(R.string.contactStationText));

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The stored number is trimmed so that stray spaces do not end up in the tel: URI.
                String uri = "tel:"+Constant.CONTACT_STATION_TEL.trim();
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(Uri.parse(uri));
                startActivity(i);
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    public void openDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.deleteAccountTitle));
        builder.setMessage(getResources().getString(R.string.deleteAccountText));

        // Sends the deletion request with APP_ID, partnerId and uid. Nothing is cleared locally
        // until OnSocketCompleted receives a successful DELETE_ACCOUNT reply.
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String message = null;
                try {
                    message = ObriniaHelpers.generateMessageDeleteAccount(ConstantCore.APP_ID, partnerId, uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("SETDEBUG", "message langue : "+message);
                ObriniaClient obriniaClient = new ObriniaClient(SettingsActivity.this, getApplicationContext());
                obriniaClient.execute(message);
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    // -------------------------------------------- //
    // ---------- UI FUNCTIONS SETTINGS ----------- //
    // -------------------------------------------- //

    public void getUI(){
        // RadioButtons
        btnEnglish = findViewById(R.id.languageEnglish);
        // Must run after setContentView. When it runs again from onResume, findViewById returns
        // the same view objects as long as the layout is not inflated again, so the listeners set
        // in onCreate stay in place.
        btnFrench = findViewById(R.id.languageFrench);
        btnItalian = findViewById(R.id.languageItalian);
        btnSpanish = findViewById(R.id.languageSpanish);

        // Buttons
        btnTelToSki = findViewById(R.id.btnTelToSki);
        btnMailToSanctuary = findViewById(R.id.btnMailToSki);
        btnMailToDev = findViewById(R.id.btnMailToDev);
        btnUnsubscribe = findViewById(R.id.btnUnsubscribe);

        // TextViews
        cguApp = findViewById(R.id.cguApp);
        cguObrinia = findViewById(R.id.cguObrinia);

        // Switch
        switchNL = findViewById(R.id.switchNL);

        spinnerLanguage = findViewById(R.id.spinnerLanguage);

    }

    public void setUI() {

    }

    // --------------------------------------------- //
    // ----------- PREFS GESTION ----------- //
    // --------------------------------------------- //

    private void getPrefs() {
        // Both onCreate and onResume call this. The editor is created again each time, and
        // OnSocketCompleted uses the latest one.
        settings = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        settingsEditor = settings.edit();
    }

    // --------------------------------------------- //
    // -------------- TOOLBAR GESTION -------------- //
    // --------------------------------------------- //

    public void placeToolbar() {
        // setSupportActionBar must come before getSupportActionBar, which is non-null only once a
        // toolbar is set.
        Toolbar toolbar =  findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.titleToolbar)).setText(getResources().getString(R.string.titleSettings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up/Home closes the screen, and the item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // --------------------------------------------- //
    // ----------- INTENT INFOS GESTION ------------ //
    // --------------------------------------------- //

    private void setInfosIntent(Intent i) {
        // The keys must match those read in getInfosIntent. The restart after a language install
        // uses them to keep the user identity.
        i.putExtra("UID", uid);
        i.putExtra("EMAIL", email);
        i.putExtra("PARTNER_ID", partnerId);
        i.putExtra("FIRSTNAME", firstName);
        i.putExtra("LASTNAME", lastName);
        i.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    private void getInfosIntent() {
        // Missing extras give null. These values then go into every server message built on this
        // screen.
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * This repeats the setup steps from onCreate without attaching listeners again. The extras
     * come from the same launching intent.
     */
    @Override
    protected void onResume() {
        super.onResume();

    /* Get prefs */
        getPrefs();

    /* SetUpUI */
        getUI();
        placeToolbar();

    /* Get intent info */
        getInfosIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last install listener, so the install manager keeps no reference to this
        // finished activity.
        if (installListener != null) SplitInstallManagerFactory.create(this).unregisterListener(installListener);
    }
}
