/*
 * Runs the app's sign-in screen: it applies the stored language, sends email and password to the
 * server, and routes the user on based on the reply. attachBaseContext and setLanguage both take
 * the language from the same preferences file, and getPrefs must run before setLanguage because
 * that method reads langue and writes through editor. A click on the connection button cleans the
 * email, hashes the password with Utils.md5, keeps both in fields and hands a JSON message to
 * ObriniaClient with this activity as the callback. OnSocketCompleted later reads those fields
 * back, stores the user data in preferences, and opens either the home class named in
 * ConstantCore.CLASS_HOME or CguActivity, depending on the stored acceptance flag.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements OnSocketCompleted {

    private EditText input_account_mail, input_account_password;
    private TextView tvReinitMdp, titleLogin;
    private LinearLayout btnConnectionMail, btnCreateAccount;
    private ProgressBar progressBarConnect;
    private ImageView showHidePwd, idLogoApp;
    /**
     * email and passwordHash are set in the click handler and read again in OnSocketCompleted, so
     * they hold the values of the last request sent.
     */
    private String firebaseToken, email, passwordHash, langue, firstName, lastName, partnerId, uid, etiquetteApp, forfait;
    /**
     * Toggled by hideShowPassword to choose the next transformation method and icon.
     */
    private boolean mdpIsVisible = false;
    private String TAG = "LoginActivity";
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;
    /**
     * Read once in getPrefs and defaults to false, so after a successful login it decides between
     * the home screen and CguActivity.
     */
    private Boolean cguAcceptPref;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This is the same preferences file as getPrefs, so a language that setLanguage stores
        // here takes effect at the next attach.
        SharedPreferences prefs = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        // With no language stored yet, the one setLanguage stores: French on a French device, else English
        String languageTag = prefs.getString(ConstantCore.LANGUAGE, ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage().equals("fr") ? "fr" : "en");

        // A blank Configuration carries only the locale and the font scale; fontScale is set after
        // the context is created, and the same object is then passed to
        // applyOverrideConfiguration, which pins text size to 1.0 whatever the device font setting
        // is.
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale.forLanguageTag(languageTag));
        Context context = newBase.createConfigurationContext(configuration);

        configuration.fontScale =  1.0f;
        applyOverrideConfiguration(configuration);

        super.attachBaseContext(context);
        // Makes code and resources from on-demand feature modules available to this activity.
        SplitCompat.install(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // May be null if the launcher gave no token; it is passed on to every screen this activity
        // opens and into the auth message.
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        getPrefs();
        setLanguage();
        // Must run before the listeners below, which dereference these views.
        getUI();

        btnConnectionMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getConnectivityStatus(getApplicationContext())){
                    // Both checks must pass; an empty password does nothing here, with no message
                    // shown.
                    if ( Utils.checkInput(getApplicationContext(),input_account_mail) && !(input_account_password.getText().toString().length() == 0)){
                        progressBarConnect.setVisibility(View.VISIBLE);
                        email = input_account_mail.getText().toString();
                        // Example: "Ab Cd" becomes "abcd"; only space characters are removed, not
                        // tabs.
                        email = email.toLowerCase().replaceAll(" ","");
                        email = Utils.convertirChaineSansAccent(email);
                        String mdpWithoutMd5 = input_account_password.getText().toString();
                        passwordHash = Utils.md5(mdpWithoutMd5);
                        Log.d("LoginActivity", "email : "+email);
                        authentification(email, passwordHash);
                        // The button stays disabled until OnSocketCompleted re-enables it on a
                        // failure path.
                        btnConnectionMail.setEnabled(false);
                    }
                }else{
                    Utils.demandeInternet(LoginActivity.this);
                }

            }
        });

        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iCreateUser = new Intent(LoginActivity.this, CreateAccountActivity.class);
                iCreateUser.putExtra("FIREBASE_TOKEN", firebaseToken);
                startActivity(iCreateUser);
            }
        });

        tvReinitMdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "reinit mot de passe");
                Intent iRenitInitMdp = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                // Passes the raw field text, which may be empty and has not been normalized like
                // the login email.
                iRenitInitMdp.putExtra("MAIL_USER", input_account_mail.getText().toString());
                startActivity(iRenitInitMdp);
            }
        });

        showHidePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowPassword();
            }
        });

    }

    /**
     * Resolves langue to exactly "fr" or "en"; the "none" sentinel from getPrefs means nothing is
     * stored yet, and only then is a value written back. Any other stored value, say "de", becomes
     * "en" in memory but stays as it is in preferences.
     */
    public void setLanguage(){
        String langueApp =  this.langue;
        Log.d("APPLANGUAGE", "langueapp : "+langueApp);

        if (langueApp.equals("none")){
            String systemLocal = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
            if (systemLocal.equals("fr")){
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.apply();
                this.langue = "fr";
            }else{
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.apply();
                this.langue = "en";
            }
        } else {
            if (langueApp.equals("fr")){
                this.langue = "fr";
            } else {
                this.langue = "en";
            }
        }
        Log.d("APPLANGUAGE", "langueapp : "+langueApp+" "+this.langue);

        // Runs after setContentView, so text the layout has already inflated keeps its earlier
        // strings.
        Locale locale = new Locale(this.langue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Each call flips the state: shown text gets the hide icon, masked text gets the show icon.
     */
    public void hideShowPassword(){
        if (!mdpIsVisible){
            mdpIsVisible = true;
            input_account_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.hide_pwd));
        } else {
            mdpIsVisible = false;
            input_account_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.show_pwd));
        }
    }

    private void getUI(){
        input_account_mail = findViewById(R.id.input_account_mail);
        input_account_password = findViewById(R.id.input_account_password);
        tvReinitMdp = findViewById(R.id.tvReinitMdp);
        // getUI runs after setLanguage, so this text and the title are resolved with the updated
        // resources.
        tvReinitMdp.setText(R.string.oubli_mdp);
        btnConnectionMail = findViewById(R.id.btnConnectionMail);
        btnCreateAccount = findViewById(R.id.btnCreateAccount);
        progressBarConnect = findViewById(R.id.progressBarConnect);
        showHidePwd = findViewById(R.id.hideShowPwd);
        titleLogin = findViewById(R.id.titleLogin);
        titleLogin.setText(R.string.title_login);
        idLogoApp = findViewById(R.id.idLogoApp);

    }

    private void getPrefs() {
        mSharedPref = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        editor = mSharedPref.edit();

        cguAcceptPref = mSharedPref.getBoolean(ConstantCore.YST_CGU_ACCEPT, false);
        // "none" is the sentinel setLanguage checks for a missing language.
        langue = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
    }

    /**
     * Sends the request without waiting; the reply arrives through OnSocketCompleted because this
     * activity is passed as the callback.
     */
    private void authentification(String email, String passwordHash){
        String jsonRequest = null;
        String etiquette = ConstantCore.ETIQUETTE_APP;

        try {
            // Logs only the first one and two characters of APP_ID; APP_ID needs at least two
            // characters or substring throws.
            Log.d("APP_ID", ConstantCore.APP_ID.substring(0,1)+"************************************************ "+ConstantCore.APP_ID.substring(0,2));
            // The first two characters of APP_ID are sent as a separate argument alongside the
            // full value.
            jsonRequest = ObriniaHelpers.generateAuthMessage(email, passwordHash, Utils.getDeviceName(), Integer.valueOf(Build.VERSION.SDK_INT).toString(), Utils.getAppsVersion(getApplicationContext(), ConstantCore.PACKAGE_NAME), Utils.getMacAddress(getApplicationContext()), ConstantCore.APP_ID.substring(0, 2), firebaseToken, ConstantCore.APP_ID, etiquette);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        new ObriniaClient(this, getApplicationContext()).execute(jsonRequest);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then MainActivity is started with the token carried along.
        super.onBackPressed();
        Intent iMainActivity = new Intent(LoginActivity.this, MainActivity.class);
        iMainActivity.putExtra("FIREBASE_TOKEN", firebaseToken);
        startActivity(iMainActivity);
    }

    @Override
    public void OnSocketCompleted(String retour) {
        // The spinner is hidden for every reply, including a null one.
        progressBarConnect.setVisibility(View.GONE);
        if ( retour != null){
            try {
                String service = null;
                JSONObject oRetour = new JSONObject(retour);
                Log.d(TAG, "response : "+oRetour.toString());
                // Replies whose Function is not AUTHENTIFICATION are ignored and the button stays
                // disabled.
                service = oRetour.getString("Function");
                if (service.equals("AUTHENTIFICATION")){
                    // A missing key throws JSONException, which is caught below: a service-problem
                    // toast and the button re-enabled.
                    boolean LoginState = oRetour.getBoolean("LoginState");
                    if (LoginState){
                        // All five values are read before any put, so a reply missing a key leaves
                        // preferences unchanged.
                        String idUser = oRetour.getString("UID");
                        String partnerId = oRetour.getString("PARTNER_ID");
                        String firstName = oRetour.getString("FIRSTNAME");
                        String lastName = oRetour.getString("LASTNAME");
                        String newsletterObrinia = oRetour.getString("NEWSLETTER");

                        // Stores the normalized email and the hash captured at click time, not the
                        // current field contents.
                        editor.putString(ConstantCore.YST_USER_PASSWORD, passwordHash);
                        editor.putString(ConstantCore.YST_USER_MAIL,email);
                        editor.putString(ConstantCore.YST_UID,idUser);
                        editor.putString(ConstantCore.PARTNER_ID,partnerId);
                        editor.putString(ConstantCore.FIRSTNAME,firstName);
                        editor.putString(ConstantCore.LASTNAME,lastName);
                        editor.putBoolean(ConstantCore.YST_FIRST_LOGIN, true);
                        editor.putString("NEWSLETTER", newsletterObrinia);
                        editor.apply();

                        // For site "63" the user values only go into fields; no screen is started
                        // and the activity stays open.
                        if (ConstantCore.SITE_ID.equals("63")){
                            this.uid = idUser;
                            this.partnerId = partnerId;
                            this.firstName = firstName;
                            this.lastName = lastName;
                            this.forfait = "";
                        }else{
                            if (cguAcceptPref){
                                try {
                                    // The home class is loaded by name; if loading fails the trace
                                    // is printed and the user stays on this screen.
                                    Class<?> intentClass = Class.forName(ConstantCore.CLASS_HOME);
                                    Intent intent = new Intent(this, intentClass);
                                    intent.putExtra("UID", idUser);
                                    intent.putExtra("EMAIL", email);
                                    intent.putExtra("PARTNER_ID", partnerId);
                                    intent.putExtra("FIRSTNAME", firstName);
                                    intent.putExtra("LASTNAME", lastName);
                                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                                    // finish removes the login screen from the back stack, so Back
                                    // from the next screen does not return here.
                                    finish();
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Without stored acceptance, the terms screen gets the user data
                                // plus an empty NUMFORFAIT, the trigger "connexion" and the
                                // newsletter value.
                                Intent iHome = new Intent(LoginActivity.this, CguActivity.class);
                                iHome.putExtra("UID", idUser);
                                iHome.putExtra("EMAIL", email);
                                iHome.putExtra("PARTNER_ID", partnerId);
                                iHome.putExtra("FIRSTNAME", firstName);
                                iHome.putExtra("LASTNAME", lastName);
                                iHome.putExtra("FIREBASE_TOKEN", firebaseToken);
                                iHome.putExtra("NUMFORFAIT", "");
                                iHome.putExtra("DECLENCHEUR", "connexion");
                                iHome.putExtra("NEWSLETTER", newsletterObrinia);
                                finish();
                                startActivity(iHome);
                            }
                        }
                    } else {
                        // The server's Status text is shown to the user as it is, and the button
                        // is enabled again for a retry.
                        String messageError = oRetour.getString("Status");
                        Log.d("LOGIN_TAG","******//************ log");
                        Toast.makeText(this, messageError, Toast.LENGTH_SHORT).show();
                        btnConnectionMail.setEnabled(true);
                    }
                }
            } catch (JSONException e) {
                // Any reply that is not valid JSON, or lacks a required key, ends here.
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                btnConnectionMail.setEnabled(true);
            }
        }else{
            // A null reply is handled like a parse failure.
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            btnConnectionMail.setEnabled(true);
        }
    }
}
