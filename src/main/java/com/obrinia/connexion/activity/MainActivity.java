/*
 * Entry screen that lets a user sign up with Facebook or Google, create an account by email, or go
 * to login. Both social routes yield a first name, last name, email and token, which createAccount
 * packs into one message and sends through a socket client with this activity as its listener. The
 * reply arrives in OnSocketCompleted, which on success stores the account in shared preferences
 * and opens the terms screen. getPrefs must run before setLanguage and before any reply, since it
 * creates the shared mSharedPref and editor. The UI language is read from the same preferences in
 * attachBaseContext.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Receives Facebook login results; onActivityResult forwards it every request code other than
     * RC_SIGN_IN, and the LoginButton callback registered in onCreate fires from there.
     */
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private LinearLayout btnCreateAccountFacebook,btnCreateAccountGoogle,btnCreateAccountMail,btnConnection;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult uses to tell the Google sign-in result apart from
     * Facebook's.
     */
    private int RC_SIGN_IN = 12345;
    private ProgressBar progressBarConnect;
    private ImageView idLogoApp;
    /**
     * Both are null until getPrefs runs, so setLanguage and OnSocketCompleted depend on it having
     * been called first.
     */
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;
    private Boolean cguAcceptPref,firstLoginPref;
    private String emailPref,passwordPref,langue;
    /**
     * Taken from the launching intent and passed on to every activity started here and into the
     * account message; it is null when the extra is absent.
     */
    private String firebaseToken;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        final SharedPreferences mSharedPref = newBase.getSharedPreferences(ConstantCore.PREF,Context.MODE_PRIVATE);
        // With no language stored yet, the one setLanguage stores: French on a French device, else English
        String langue = mSharedPref.getString(ConstantCore.LANGUAGE,ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage().equals("fr") ? "fr" : "en");
        Locale languageToLoad = Locale.forLanguageTag(langue);
        config.setLocale(languageToLoad);
        Context ctx = newBase.createConfigurationContext(config);
        // Set after the context is created but before applyOverrideConfiguration, so the override
        // pins text at scale 1.0 whatever the system font size is.
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
        super.attachBaseContext(ctx);
        // Lets this activity reach code and resources from installed split modules; it follows
        // super.attachBaseContext because it needs the attached context.
        SplitCompat.install(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        Log.d("MainActivity","firebaseToken : "+firebaseToken);
        // Order matters: getPrefs creates the preferences and editor that setLanguage reads and
        // writes, and getUI must fill the view fields before the listeners below use them.
        getPrefs();
        setLanguage();
        getUI();

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        // requestIdToken is what makes account.getIdToken() return a token later; without it
        // createAccount would get a null token for Google.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        //connection avec facebook
       callbackManager = CallbackManager.Factory.create();
        // The email permission is needed for the Graph request in getData to return the email
        // field it reads.
        loginButton.setPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Fires after callbackManager passes on the login result from onActivityResult.
                getData(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException exception) {
                Log.d("MainActivity","exception : "+exception);
            }
        });

        // vérification de la connexion avec Facebook
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An unexpired token from an earlier session starts account creation at once, without any
        // click.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        Log.d("MainActivity","isLoggedIn : "+isLoggedIn);
        if (isLoggedIn){
            getData(accessToken);
        }

        btnCreateAccountFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarConnect.setVisibility(View.VISIBLE);
                if(Utils.getConnectivityStatus(getApplicationContext())) {
                    // The layout's own button drives the SDK LoginButton by a simulated click, so
                    // the SDK flow and the callback registered above handle the login.
                    loginButton.performClick();
                }else{
                    Utils.demandeInternet(MainActivity.this);
                }
            }
        });

        //connection avec google
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        Log.d("MainActivity","account : "+account);
        // A cached Google account also triggers createAccount right away, in the same way as the
        // Facebook token above.
        if(account != null){
            Log.d("MainActivity","account getId: "+account.getId());
            String idToken = account.getIdToken();
            String givenName = account.getGivenName();
            String familyName = account.getFamilyName();
            String email = account.getEmail();

            createAccount(givenName, familyName, email, idToken,"google");
            Log.d("MainActivity","connection avec Google");
        }

        btnCreateAccountGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarConnect.setVisibility(View.VISIBLE);
                if(Utils.getConnectivityStatus(getApplicationContext())) {
                    signIn();
                }else{
                    Utils.demandeInternet(MainActivity.this);
                }
            }
        });

        // This route leaves MainActivity on the back stack, unlike the login button below.
        btnCreateAccountMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent createAccountActivtyInitial = new Intent(MainActivity.this, CreateAccountActivity.class);
                createAccountActivtyInitial.putExtra("FIREBASE_TOKEN", firebaseToken);
                startActivity(createAccountActivtyInitial);
            }
        });

        btnConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginActivtyInitial = new Intent(MainActivity.this, LoginActivity.class);
                loginActivtyInitial.putExtra("FIREBASE_TOKEN", firebaseToken);
                // Finishing first removes this screen, so pressing back from LoginActivity does
                // not return here.
                finish();
                startActivity(loginActivtyInitial);
            }
        });




    }
    /**
     * -----------------------------------------Initialisation des variables---------------------------------------------------------
     * */
    //Recuperation des données ui
    private void getUI() {
        loginButton = findViewById(R.id.login_button);
        btnCreateAccountFacebook = findViewById(R.id.btnCreateAccountFacebook);
        btnConnection = findViewById(R.id.btnConnection);
        btnCreateAccountMail= findViewById(R.id.btnCreateAccountMail);
        btnCreateAccountGoogle= findViewById(R.id.btnCreateAccountGoogle);
        progressBarConnect = findViewById(R.id.progressBarConnect);
        idLogoApp = findViewById(R.id.idLogoApp);
    }
    /**
     * Resolves the language, writing a default once when the preference still holds the "none"
     * sentinel. For example, a device whose first locale is fr-CA stores "fr", and de-DE stores
     * "en". The result then becomes the process-wide default locale and is pushed into the base
     * resources through the older updateConfiguration call.
     */
    public void setLanguage() {

        String langueapp = mSharedPref.getString(ConstantCore.LANGUAGE,"none");
        Log.d("APPLANGUAGE","langueapp : "+langueapp);

        if(langueapp.equals("none")){

            LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            Locale currentLocale = locales.get(0);
            if (currentLocale.getLanguage().equals("fr")){
                editor.putString(ConstantCore.LANGUAGE,"fr");
                editor.apply();
                langue = "fr";
            }else{
                editor.putString(ConstantCore.LANGUAGE,"en");
                editor.apply();
                langue = "en";
            }

        }else{
            langue = langueapp;
        }
        // Built from the bare language code, so "fr" gives a locale with no country.
        Locale locale = new Locale(langue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
    /**
     * -----------------------------------------Connection avec google---------------------------------------------------------
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google result is decoded here; all other request codes go to the Facebook callback
        // manager.
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN)
        {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case is only logged
     * and no account message is sent.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            String serverAuthCode = account.getServerAuthCode();
            String givenName = account.getGivenName();
            String familyName = account.getFamilyName();
            String email = account.getEmail();

            createAccount(givenName, familyName, email, idToken,"google");
            Log.d("MainActivity","connection avec Google");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("MainActivity", "signInResult:failed code=" + e.getStatusCode());
        }
    }
    /**
     * -----------------------------------------Connection avec facebook---------------------------------------------------------
     * */
    private void getData(AccessToken accessToken){
        // Asks the Graph API for the profile of the token owner; the callback runs asynchronously
        // and calls createAccount with the Facebook token and the provider "facebook".
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getString throws JSONException when a field is absent, for example
                            // when the user did not grant email, and the catch then skips account
                            // creation.
                            String firstName = object.getString("first_name");
                            String lastName = object.getString("last_name");
                            String email = object.getString("email");
                            Log.d("MainActivity","data : "+firstName);
                            Log.d("MainActivity","data : "+lastName);
                            Log.d("MainActivity","data : "+email);
                            createAccount(firstName, lastName, email, accessToken.getToken(),"facebook");
                            Log.d("MainActivity","connection avec Facebook");
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // These fields must include every key the callback reads.
        parameters.putString("fields","id,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Creation d'un nouveau compte
     */
    private void createAccount(String givenName, String familyName, String email, String idToken, String provider) {
        Log.d("APP_ID",ConstantCore.APP_ID.substring(0,1)+"************************************************");
        // Stays null if building the message throws JSONException.
        String messageMail= null;
        String deviceName = getDeviceName();
        String etiquette = ConstantCore.ETIQUETTE_APP;
        try {
            // Argument order is fixed by generateCreateAccountMessage: profile data and token,
            // device name, SDK level as text, app version, MAC address, provider, the first two
            // characters of APP_ID, the full APP_ID, the push token and the app label.
            messageMail = ObriniaHelpers.generateCreateAccountMessage(givenName,
                    familyName, email, idToken, deviceName, Build.VERSION.SDK_INT+"",
                    Utils.getAppsVersion(getApplicationContext(), ConstantCore.PACKAGE_NAME),
                    Utils.getMacAddress(getApplicationContext()), provider,
                    ConstantCore.APP_ID.substring(0,2),ConstantCore.APP_ID,firebaseToken,etiquette);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The activity is passed as the listener, so the server reply comes back through
        // OnSocketCompleted.
        new ObriniaClient(MainActivity.this,getApplicationContext()).execute(messageMail);

        // Both providers are signed out right after sending, so on the next launch the cached
        // Facebook token and Google account checks in onCreate don't resend the request unless the
        // user signs in again.
        LoginManager.getInstance().logOut();
        mGoogleSignInClient.signOut();

    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Donne le nom de l'appareil
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand: manufacturer "HTC" with model "HTC One" gives "HTC One",
        // while "samsung" with "SM-G960F" gives "Samsung SM-G960F".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        // Null or empty input gives an empty string, and only the first character is changed, so
        // "pixel 7" becomes "Pixel 7".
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
    /**
     * Recuperation de la reponse de la socket
     * @param output
     */
    @Override
    public void OnSocketCompleted(String output) {
        // Hidden on every reply, whether or not it succeeded.
        progressBarConnect.setVisibility(View.GONE);
        if (output != null) {
            try {
                final JSONObject jsonObject = new JSONObject(output);

                // Only a CREATE_ACCOUNT_BY_API reply with STATUS "true" acts; other functions or
                // statuses are ignored silently, while a missing key raises JSONException and
                // shows the service-problem toast.
                if (jsonObject.getString("Function").equals("CREATE_ACCOUNT_BY_API")) {
                    if (jsonObject.getString("STATUS").equals("true")){

                        //récuperer les informations du compte
                        String emailCreate = jsonObject.getString("EMAIL");
                        String passwordCreate = jsonObject.getString("PASSWORD");
                        String uid = jsonObject.getString("UID");
                        String partner_id = jsonObject.getString("PARTNER_ID");
                        String firstname = jsonObject.getString("FIRSTNAME");
                        String lastname = jsonObject.getString("LASTNAME");
                        String forfait = jsonObject.getString("FORFAIT");
                        String forfaitPlan = "";
                        // The server sends the text "null" when there is no plan; it becomes an
                        // empty plan number.
                        if(forfait.equals("null")){
                            forfaitPlan = "";
                        }else{
                            forfaitPlan = forfait;
                        }

                        // A new account starts with the terms not accepted and the first-login
                        // flag set; the plan is not stored and travels only as an intent extra.
                        editor.putBoolean(ConstantCore.YST_CGU_ACCEPT, false);
                        editor.putBoolean(ConstantCore.YST_FIRST_LOGIN, true);
                        editor.putString(ConstantCore.YST_USER_MAIL, emailCreate);
                        editor.putString(ConstantCore.YST_USER_PASSWORD, passwordCreate);
                        editor.putString(ConstantCore.YST_UID, uid);
                        editor.putString(ConstantCore.PARTNER_ID, partner_id);
                        editor.putString(ConstantCore.FIRSTNAME, firstname);
                        editor.putString(ConstantCore.LASTNAME, lastname);
                        editor.apply();
                        Intent intent = new Intent(MainActivity.this, CguActivity.class);
                        intent.putExtra("UID",uid);
                        intent.putExtra("EMAIL", emailCreate);
                        intent.putExtra("PARTNER_ID", partner_id);
                        intent.putExtra("FIRSTNAME", firstname);
                        intent.putExtra("LASTNAME", lastname);
                        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                        intent.putExtra("NUMFORFAIT", forfaitPlan);
                        intent.putExtra("DECLENCHEUR", "connexion");
                        // Finishing before starting keeps this screen out of the back stack once
                        // the account exists.
                        finish();
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Also loads the stored language, but setLanguage then replaces langue, resolving "none" to a
     * real code.
     */
    private void getPrefs() {
        mSharedPref = getSharedPreferences(ConstantCore.PREF,Context.MODE_PRIVATE);
        editor = mSharedPref.edit();
        firstLoginPref = mSharedPref.getBoolean(ConstantCore.YST_FIRST_LOGIN,false);
        cguAcceptPref = mSharedPref.getBoolean(ConstantCore.YST_CGU_ACCEPT,false);
        emailPref = mSharedPref.getString(ConstantCore.YST_USER_MAIL,"");
        passwordPref = mSharedPref.getString(ConstantCore.YST_USER_PASSWORD,"");
        langue = mSharedPref.getString(ConstantCore.LANGUAGE,"none");
    }
    /**
     * Asks for confirmation before leaving; "yes" runs the default back behaviour and "no" only
     * closes the dialog.
     */
    public void confirmCloseAppli(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.dialog_box_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Calls the superclass method directly, because the override below would just open
                // this dialog again.
                MainActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.dialog_box_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.setMessage(R.string.dialog_box_exit_texte)
                .setTitle("");
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves at once; it always goes through the confirmation dialog.
        confirmCloseAppli(MainActivity.this);
    }
}
