/*
 * Creates an account with an email and password. attachBaseContext forces the locale stored in the
 * preferences, and onCreate reads the preferences, fixes the language, binds the views and wires
 * the listeners. A valid submit hashes the password, sends a JSON request through ObriniaClient
 * and disables the button. The reply comes back in OnSocketCompleted: success stores the identity
 * fields in the shared preferences, ends any Facebook or Google session and opens CguActivity,
 * while each failure branch re-enables the button. The fields set from the intent, the preferences
 * and the response are shared state that later methods read.
 */
package com.obrinia.connexion.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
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

/**
 * Class gére la création d'un compre avec mot de passe
 */

public class CreateAccountActivity extends AppCompatActivity implements OnSocketCompleted
{
    /**
     * These views are looked up in getUI, which onCreate must call before the listeners use
     * showHidePwd, showHidePwd2 or btnCreateAccount.
     */
    private EditText inputCreateAccountFirstName, inputCreateAccountName, inputCreateAccountMail, inputCreateAccountPassword, inputCreateAccountPasswordConfirm;
    private LinearLayout btnCreateAccount;
    private ImageView idLogoApp, showHidePwd, showHidePwd2;
    private TextView required, createAccountTitle, verifSpams;
    /**
     * password and passwordHash are overwritten on each submit that passes the field checks, and
     * passwordHash is what the success handler stores. firebaseToken comes from the launching
     * intent and goes both into the request and to the next screen.
     */
    private String password, firebaseToken, passwordHash;
    /**
     * The editor is created once in getPrefs and shared by setLanguage and OnSocketCompleted.
     */
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;
    /**
     * Each flag tracks one password field on its own, and both start false to match the masked
     * input types set in getUI.
     */
    private boolean mdpIsVisible = false;
    private boolean mdpIsVisible2 = false;
    /**
     * uid, email, partnerId, firstName and lastName are filled from a successful response and read
     * by openDialogCpteCree. langue holds the stored language code, or none when it is unset.
     */
    String langue, uid, email, partnerId, firstName, lastName;

    /**
     * Runs before onCreate, so it reads the preference file directly instead of using mSharedPref.
     * The override applied to the activity also pins fontScale to 1.0, so the system font size
     * setting does not resize the text. SplitCompat.install comes after super.attachBaseContext.
     */
    @Override
    protected void attachBaseContext(Context ctx) {
        Configuration overrideConfiguration = new Configuration();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ConstantCore.PREF ,MODE_PRIVATE);
        String language = sharedPreferences.getString(ConstantCore.LANGUAGE,"");
        overrideConfiguration.setLocale(Locale.forLanguageTag(language));
        Context context = ctx.createConfigurationContext(overrideConfiguration);
        overrideConfiguration.fontScale = 1.0F;
        applyOverrideConfiguration(overrideConfiguration);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The order matters: getPrefs sets editor and langue, which setLanguage reads, and
		// setLanguage runs before getUI so the texts set there use the chosen locale.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);

        // getStringExtra returns null when the extra is absent, and the value is forwarded as is.
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");

        getPrefs();
        setLanguage();
		getUI();

        showHidePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hideShowPassword();
            }
        });

        showHidePwd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hideShowPassword2();
            }
        });

        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without connectivity the form is not checked at all and the user is asked for
                // internet access.
                if(Utils.getConnectivityStatus(getApplicationContext()))
                {
                    // The && chain short-circuits, so checkInput is not called on the later fields
                    // once one fails, and this handler then does nothing more.
                    if(Utils.checkInput(getApplicationContext(),inputCreateAccountFirstName) && Utils.checkInput(getApplicationContext(),inputCreateAccountName) && Utils.checkInput(getApplicationContext(),inputCreateAccountMail))
                    {
                        // Only the presence of @ is tested, so for example a@b passes.
                        if(!inputCreateAccountMail.getText().toString().contains("@"))
                        {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.mail_wrong_format),Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            String first_name = inputCreateAccountFirstName.getText().toString();
                            String name = inputCreateAccountName.getText().toString();
                            String mail = inputCreateAccountMail.getText().toString();
                            password = inputCreateAccountPassword.getText().toString();
                            // The hash is computed before the confirmation check, so a mismatched
                            // attempt still replaces passwordHash.
                            passwordHash = Utils.md5(password);

                            String passConfirm = inputCreateAccountPasswordConfirm.getText().toString();

                            // Equal strings pass only if they are not empty, so two empty fields
                            // are rejected with the mismatch message.
                            if(password.equals(passConfirm) && !password.equals("") && !passConfirm.equals(""))
                            {
                                mail=Utils.convertirChaineSansAccent(mail.toLowerCase().replaceAll(" ",""));
                                createAccount(first_name, name, mail, Utils.md5(password));
                                // The button stays disabled until a failure branch re-enables it;
                                // on success the activity finishes instead.
                                btnCreateAccount.setEnabled(false);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.pass_no_idem),Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                else
                {
                    Utils.demandeInternet(CreateAccountActivity.this);
                }
            }
        });
    }

    /**
     * A missing language reads as none, which lets setLanguage tell an unset preference from a
     * stored one.
     */
    private void getPrefs()
    {
        // récupération des SharedPreferences et de son éditeur
        mSharedPref = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        editor = mSharedPref.edit();
        langue = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
    }

    //rend le mot de passe visible ou non
    public void hideShowPassword2() {
        // Unlike hideShowPassword, this toggles the transformation method and leaves the input
        // type alone. Both branches call setSelection to put the cursor back at the end of the
        // text.
        if (mdpIsVisible2 == false) {
            mdpIsVisible2 = true;
            inputCreateAccountPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showHidePwd2.setImageDrawable(getResources().getDrawable(R.drawable.hide_pwd));
            inputCreateAccountPasswordConfirm.setSelection(inputCreateAccountPasswordConfirm.getText().length());
        } else {
            mdpIsVisible2 = false;
            inputCreateAccountPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showHidePwd2.setImageDrawable(getResources().getDrawable(R.drawable.show_pwd));
            inputCreateAccountPasswordConfirm.setSelection(inputCreateAccountPasswordConfirm.getText().length());
        }
    }

    //rend le mot de passe visible ou non
    public void hideShowPassword() {
        //mdpIsVisible = true signifie bien que l'œil <<hide_pwd>> est affiché et donc que si on clic dessus le mot de passe doit ètre caché. On est donc en phase <<cacher>>
        if (mdpIsVisible == false) {
            mdpIsVisible = true;
            // The variation bits combine: PASSWORD is 0x80 and VISIBLE_PASSWORD is 0x90, so the OR
            // gives 0x90 and the text shows; the else branch keeps only 0x80, which masks it
            // again.
            inputCreateAccountPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.hide_pwd));
            inputCreateAccountPassword.setSelection(inputCreateAccountPassword.getText().length());
        } else {
            mdpIsVisible = false;
            inputCreateAccountPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.show_pwd));
            inputCreateAccountPassword.setSelection(inputCreateAccountPassword.getText().length());
        }
    }

    /**
     * Normalises langue to fr or en. An unset preference takes the device's first locale and
     * stores the result; any stored value other than fr is treated as en. For example, a German
     * device with nothing stored saves and uses en. It then sets the JVM default locale and
     * updates the base context's resources.
     */
    public void setLanguage()
    {
        String langApp = langue;
        Log.d("APPLANGUAGE", "langueapp : "+langApp);
        if(langue.equals("none"))
        {
            // Resources.getSystem gives the device configuration, not the override applied in
            // attachBaseContext.
            String lang = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
            if(lang.equals("fr"))
            {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.apply();
                langue = "fr";
            }
            else
            {
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.apply();
                langue = "en";
            }

        }
        else
        {
            if(langue.equals("fr"))
                langue = "fr";
            else
                langue = "en";
        }
        //fonction s'assurant que l'utilisateur aura bien la langue souhaitée
        Log.d("APPLANGUAGE", "langueapp : "+langApp+" " +langue);
        Locale locale = new Locale(langue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    //Donne le nom de l'appareil qui permet au service de reconnaitre l'appareil
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    //met la première lettre d'une chaine de caractère en majuscule
    private String capitalize(String s) {
        // A null or empty input yields an empty string instead of failing on charAt.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    //envoie la demande de création de compte au service
    private void createAccount(String userFirstName, String name, String userMail, String passwordHash)
    {
        // Device details travel with the account data. The two empty strings and the first two
        // characters of APP_ID go into fixed argument positions of the message builder.
        String mDeviceModel = getDeviceName();
        String sdkAndroid = Integer.valueOf(Build.VERSION.SDK_INT).toString();
        String appVersion = Utils.getAppsVersion(getApplicationContext(), ConstantCore.PACKAGE_NAME);
        String macaddress = Utils.getMacAddress(getApplicationContext());
        String etiquette = ConstantCore.ETIQUETTE_APP;
        String jsonMessage = null;
        try {
            jsonMessage = ObriniaHelpers.generateCreateAccountWithPasswordMessage(userFirstName, name, userMail, passwordHash, "", mDeviceModel, sdkAndroid, appVersion, macaddress, "", ConstantCore.APP_ID.substring(0,2), ConstantCore.APP_ID, firebaseToken, etiquette);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The activity is passed as the first argument, an OnSocketCompleted.
        new ObriniaClient(this, getApplicationContext()).execute(jsonMessage);
    }

    /**
     * désérialise la réponse recu par la connection au service et ouvre les différent dialog suivant la réponse
     */
    @Override
    public void OnSocketCompleted(String response) {
        // STATUS must equal the string true. getString throws JSONException when a key is missing,
        // so any absent EMAIL, UID, PARTNER_ID, FIRSTNAME or LASTNAME skips every write and shows
        // the service-problem toast.
        if(response != null)
        {
            try
            {
                JSONObject jsonResponse = new JSONObject(response);
                Log.d("CREATE_ACCOUNT_DEBUG","response : "+jsonResponse.toString());
                if(jsonResponse.getString("STATUS").equals("true"))
                {
                    email = jsonResponse.getString("EMAIL");
                    uid = jsonResponse.getString("UID");
                    partnerId = jsonResponse.getString("PARTNER_ID");
                    firstName = jsonResponse.getString("FIRSTNAME");
                    lastName = jsonResponse.getString("LASTNAME");
                    // A new account starts with CGU not accepted and first login set. The stored
                    // password is the hash taken from the form, not a value from the response, and
                    // apply writes asynchronously.
                    editor.putBoolean(ConstantCore.YST_CGU_ACCEPT, false);
                    editor.putBoolean(ConstantCore.YST_FIRST_LOGIN, true);
                    editor.putString(ConstantCore.YST_USER_MAIL, email);
                    editor.putString(ConstantCore.YST_USER_PASSWORD, passwordHash);
                    editor.putString(ConstantCore.YST_UID, uid);
                    editor.putString(ConstantCore.PARTNER_ID, partnerId);
                    editor.putString(ConstantCore.FIRSTNAME, firstName);
                    editor.putString(ConstantCore.LASTNAME, lastName);
                    editor.apply();

                    // Any existing Facebook or Google session is ended before moving on to the CGU
                    // screen.
                    LoginManager.getInstance().logOut();
                    GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.server_client_id)).requestEmail().build()).signOut();

                    openDialogCpteCree();
                }
                else
                {
                    // A failure reply without RAISON also throws and ends in the service-problem
                    // toast.
                    if(jsonResponse.getString("RAISON").equals("EMAIL"))
                    {
                        openDialogCpteExistant();
                    }
                    else
                    {
                        Toast.makeText(this, getResources().getString(R.string.account_error), Toast.LENGTH_SHORT).show();
                        btnCreateAccount.setEnabled(true);
                    }
                }
            }
            catch (JSONException e)
            {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                btnCreateAccount.setEnabled(true);
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            btnCreateAccount.setEnabled(true);
        }
    }

    /**
     * fixe les texte en français ou en anglais suivant les préférences de l'utilisateurs
     */
    public void getUI()
    {
        // Texts and hints are set here after setLanguage has updated the resources. Both password
        // fields start masked, which matches the false visibility flags.
        createAccountTitle = findViewById(R.id.createAccountTitle);
        createAccountTitle.setText(R.string.title_create_account);
        inputCreateAccountFirstName = findViewById(R.id.inputCreateAccountFirstName);
        inputCreateAccountFirstName.setHint(R.string.hint_first_name);
        inputCreateAccountName = findViewById(R.id.inputCreateAccountName);
        inputCreateAccountName.setHint(R.string.hint_name);
        inputCreateAccountMail = findViewById(R.id.inputCreateAccountMail);
        inputCreateAccountPassword = findViewById(R.id.inputCreateAccountPassword);
        inputCreateAccountPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputCreateAccountPasswordConfirm = findViewById(R.id.inputCreateAccountPasswordConfirm);
        inputCreateAccountPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btnCreateAccount = findViewById(R.id.btnCreateAccount);
        verifSpams = findViewById(R.id.verifSpams);
        verifSpams.setText(R.string.send_mail);
        idLogoApp = findViewById(R.id.idLogoApp);
        showHidePwd= findViewById(R.id.hideShowPwd);
        showHidePwd2= findViewById(R.id.hideShowPwd2);
    }

    /**
     * ouvre une dialog qui dit que le compte que l'on essait de créer est déjà existant
     */
    public void openDialogCpteExistant()
    {
        // OK only closes the dialog, and the button is re-enabled right after the dialog is shown,
        // so another mail can be tried.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.cpteExisteTitle));
        dialog.setMessage(getResources().getString(R.string.cpteExisteTxt));
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        dialog.create().show();
        btnCreateAccount.setEnabled(true);
    }

    /**
     * ouvre l'écran des CGU après la création du compte
     */
    public void openDialogCpteCree()
    {
        // Passes the response fields and the Firebase token to CguActivity with an empty
        // NUMFORFAIT. finish removes this screen, so Back does not return to the filled form.
        Intent intentCgu = new Intent(this, CguActivity.class);
        intentCgu.putExtra("UID", uid);
        intentCgu.putExtra("EMAIL", email);
        intentCgu.putExtra("PARTNER_ID", partnerId);
        intentCgu.putExtra("FIRSTNAME", firstName);
        intentCgu.putExtra("LASTNAME", lastName);
        intentCgu.putExtra("FIREBASE_TOKEN", firebaseToken);
        intentCgu.putExtra("NUMFORFAIT", "");

        startActivity(intentCgu);
        finish();
    }
}
