/*
 * Shows the terms screen that must be accepted before the home screen opens. getPrefs loads the
 * preferences and the stored newsletter flag, setLanguage settles the language, then the views and
 * the account extras from the launching intent are read. Checking the terms switch reveals the
 * start button, and onResume unchecks it and hides the button again. The start button stores
 * acceptance, sends newsletter and language messages through ObriniaClient, then opens the home
 * screen and the tutorial with the same account extras. OnSocketCompleted turns a reply into a
 * toast according to its Function and Status fields.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.IntenceSwitch;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CguActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Switch wrappers: the code reaches the inner switch through getSwitch and the labels through
     * the label getters, and refreshes the label text with setTextStatusSwitch.
     */
    private IntenceSwitch cguSwitch;
    private IntenceSwitch newsletterSwitch;
    private LinearLayout btnStart;
    private TextView tvCgu, tvCguText;
    private ImageView idLogoApp;

    private SharedPreferences.Editor editor;
    private SharedPreferences mSharedPref;

    /**
     * Account values are copied from the launching intent and forwarded unchanged to the home and
     * tutorial screens; newsletter holds the stored flag as the string "true" or "false".
     */
    private String uid, email, partnerId, firstName, lastName, forfait, newsletter, firebaseToken, prefSite;
    /**
     * Stays "en" unless setLanguage finds a saved language or a French system.
     */
    private String language = "en";

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration();
        // The saved language tag is applied before any resource loads; with nothing saved, the
        // empty tag gives the undetermined locale.
        configuration.setLocale(Locale.forLanguageTag(newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "")));

        Context context = newBase.createConfigurationContext(configuration);
        // fontScale is set after the context is built but before applyOverrideConfiguration, so it
        // reaches the override and the activity's resources use a font scale of 1.0 whatever the
        // system setting.
        configuration.fontScale = 1.0f;

        applyOverrideConfiguration(configuration);

        super.attachBaseContext(context);
        // Installed after the base context is attached so that this activity can use code and
        // resources from installed on-demand feature modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgu);

        // getPrefs must run first, because setLanguage and getUI read mSharedPref, editor and
        // newsletter, which it sets.
        getPrefs();
        setLanguage();
        getUI();
        getInfosIntent();

        Resources res = getResources();
        // cguText has a placeholder that is filled with the app name.
        tvCguText.setText(String.format(res.getString(R.string.cguText), res.getString(R.string.app_name)));

        // LinkMovementMethod makes the links in the HTML text set below clickable; cgu2 takes
        // ConstantCore.ABOUT_DATA as its format argument.
        tvCgu.setMovementMethod(LinkMovementMethod.getInstance());
        String aboutText = getResources().getString(R.string.cgu2, ConstantCore.ABOUT_DATA);
        tvCgu.setText(Html.fromHtml(aboutText));

        newsletterSwitch.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both states only refresh the switch's status text.
                if (newsletterSwitch.isChecked()) {
                    newsletterSwitch.setTextStatusSwitch();
                } else {
                    newsletterSwitch.setTextStatusSwitch();
                }
            }
        });

        cguSwitch.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Start stays hidden unless the terms switch is checked, so acceptance can only be
                // stored after checking it.
                if (cguSwitch.isChecked()) {
                    btnStart.setVisibility(View.VISIBLE);
                    cguSwitch.setTextStatusSwitch();
                } else {
                    btnStart.setVisibility(View.INVISIBLE);
                    cguSwitch.setTextStatusSwitch();
                }
            }
        });

        newsletterSwitch.getSwitchRightLabel().setTextColor(getResources().getColor(R.color.principale));
        cguSwitch.getSwitchRightLabel().setTextColor(getResources().getColor(R.color.principale));
        newsletterSwitch.getSwitchLeftLabel().setTextColor(getResources().getColor(R.color.principale));
        cguSwitch.getSwitchLeftLabel().setTextColor(getResources().getColor(R.color.principale));

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // NEWSLETTER is written as "true" first. When the flag read at startup was
                // "false", setNewsletter then overwrites it with the switch state, so the stored
                // value ends up as the user's choice. The newsletter field still holds the startup
                // value at this point.
                editor.putString("NEWSLETTER", "true");
                editor.putBoolean(ConstantCore.YST_CGU_ACCEPT, true);
                editor.apply();

                if (newsletter.equals("false")) {
                    setNewsletter();
                }

                // The language is sent on every start, but the newsletter message only when the
                // stored flag was "false".
                setLangueWS();

                // Opens the home screen, then the tutorial on top of it.
                try {
                    // If the home class cannot be found, the exception is caught before finish
                    // runs, so this screen stays open and nothing is started.
                    Class<?> homeClass = Class.forName(ConstantCore.CLASS_HOME);

                    Intent intent = new Intent(CguActivity.this, homeClass);
                    intent.putExtra("UID", uid);
                    intent.putExtra("EMAIL", email);
                    intent.putExtra("PARTNER_ID", partnerId);
                    intent.putExtra("FIRSTNAME", firstName);
                    intent.putExtra("LASTNAME", lastName);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    // finish comes before both starts, and the tutorial, started last, lands on
                    // top of home; if only the tutorial class is missing, home has already been
                    // started when the exception is caught.
                    finish();
                    startActivity(intent);

                    Class<?> tutoClass = Class.forName("com.obrinia.tutodebut.activity.MainTutoActivity");

                    Intent tutoIntent = new Intent(CguActivity.this, tutoClass);
                    tutoIntent.putExtra("UID", uid);
                    tutoIntent.putExtra("EMAIL", email);
                    tutoIntent.putExtra("PARTNER_ID", partnerId);
                    tutoIntent.putExtra("FIRSTNAME", firstName);
                    tutoIntent.putExtra("LASTNAME", lastName);
                    tutoIntent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    startActivity(tutoIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to this screen clears the acceptance, so the user must check it again; if it
        // was checked, the listener also runs and hides Start.
        cguSwitch.getSwitch().setChecked(false);
        cguSwitch.setTextStatusSwitch();
        btnStart.setVisibility(View.INVISIBLE);
    }

    /**
     * Extras absent from the intent leave these fields null, and they are forwarded as null.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        forfait = getIntent().getStringExtra("NUMFORFAIT");
    }

    private void getUI() {
        cguSwitch = findViewById(R.id.cguSwitch);
        newsletterSwitch = findViewById(R.id.newsletterSwitch);
        btnStart = findViewById(R.id.btnStart);
        // Hidden until the terms switch is checked.
        btnStart.setVisibility(View.INVISIBLE);
        tvCgu = findViewById(R.id.tvCgu);
        tvCguText = findViewById(R.id.tvCguText);
        idLogoApp = findViewById(R.id.idLogoApp);

        // setNewsletter only runs when the stored flag is "false", so this hidden switch is never
        // read.
        if (newsletter.equals("true")) {
            newsletterSwitch.setVisibility(View.GONE);
        }
    }

    private void getPrefs() {
        mSharedPref = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        editor = mSharedPref.edit();

        // newsletter defaults to "false" when nothing is stored, so the start button then sends a
        // newsletter message.
        prefSite = mSharedPref.getString("SITE_ID_PREF", "");
        newsletter = mSharedPref.getString("NEWSLETTER", "false");
    }

    private void setNewsletter() {
        String output = null;

        try {
            // APP_ID.substring(0, 2) needs an id of at least two characters, and the choice is
            // sent as "true" or "false"; if building fails, output stays null and is still passed
            // to execute.
            output = ObriniaHelpers.generateMessageSetNewsletter(ConstantCore.APP_ID.substring(0, 2), partnerId, uid, String.valueOf(newsletterSwitch.isChecked()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stores the switch state and overwrites the "true" that the click handler wrote.
        editor.putString("NEWSLETTER", String.valueOf(newsletterSwitch.isChecked()));
        editor.apply();

        Log.d("CGUActivity", "message : " + output);

        // This activity, which implements OnSocketCompleted, is passed in along with the
        // application context.
        new ObriniaClient(CguActivity.this, getApplicationContext()).execute(output);
    }

    private void setLangueWS() {
        String output = null;

        try {
            // The language goes in uppercase, so "fr" becomes "FR".
            output = ObriniaHelpers.generateMessageSetLanguage(ConstantCore.SITE_ID, partnerId, language.toUpperCase(), uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("LANGUEDEBUG", "message langue : " + output);

        new ObriniaClient(CguActivity.this, getApplicationContext()).execute(output);
    }

    public void setLanguage() {
        // "none" marks that no language has been saved yet.
        String lang = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
        Log.d("APPLANGUAGE", "langueapp : " + lang);

        // Without a saved language, use French on French systems and English otherwise.
        if (lang.equals("none")) {
            // Reads the device's first locale from the system resources, not from this activity's
            // overridden configuration. A German system stores "en" and language keeps its default
            // "en"; a French system stores and uses "fr".
            String langueSystem = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();

            if (langueSystem.equals("fr")) {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.apply();
                language = "fr";
            } else {
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.apply();
            }
        } else {
            language = lang;
        }

        // The chosen language also becomes the process default locale and is pushed into the base
        // context's resources.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void OnSocketCompleted(String output) {
        // A null reply, unparsable JSON, or a missing Status or Function field each end in the
        // service_problem toast.
        if (output != null) {
            try {
                JSONObject jsonObject = new JSONObject(output);

                Log.d("CGUActivity", "response : " + jsonObject.toString());
                Log.d("CGUActivity", "status : " + jsonObject.getBoolean("Status"));

                String fonct = jsonObject.getString("Function");

                Log.d("CGUActivity", "function : " + fonct);

                if (fonct.equals("SET_NEWSLETTER")) {
                    // equals(true) holds only when Status is the boolean true, so any other value
                    // counts as a failure.
                    if (jsonObject.get("Status").equals(true)) {
                        Toast.makeText(CguActivity.this, getResources().getString(R.string.newsletterPref), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CguActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                } else if (fonct.equals("SET_LANGUAGE")) {
                    // A successful language update shows nothing; only a failure is reported.
                    if (!jsonObject.get("Status").equals(true)) {
                        Toast.makeText(CguActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(CguActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(CguActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
