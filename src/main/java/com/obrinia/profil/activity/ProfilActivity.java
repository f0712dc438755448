/*
 * Shows the user's profile screen. Identity comes from the launching intent, and each onResume
 * sends a profile request through an ObriniaClient built with this activity. The reply reaches
 * OnSocketCompleted, which fills the photo, name, address, phone and pseudo views and saves the
 * first and last name in shared preferences. The same callback handles replies to the
 * password-reset request sent by the reset button. The edit and ski-pass buttons forward the
 * intent identity plus the fields currently displayed.
 */
package com.obrinia.profil.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.profil.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnSocketCompleted lets this activity be passed to each ObriniaClient, and the one
 * callback below tells a profile reply from a reset reply by its Function field.
 */
public class ProfilActivity extends AppCompatActivity implements OnSocketCompleted {

    private TextView titleNomPrenom, titleToolbar, chargement;
    private CircleImageView imageProfil;
    private TextView pseudo;
    /**
     * nom and prenom are set only from a GET_INFO_ACCOUNT reply, so they stay null until the first
     * profile reply arrives; setInfosIntent forwards them as they are.
     */
    private String nom;
    private String prenom;
    private TextView telephone;
    private TextView mailProfil;
    private TextView adresse1;
    private TextView adresse2;
    private TextView ville;
    private TextView codePostal;
    private TextView pays;
    private TextView tvAdresse, tvMdp, tvForfait;
    private TextView numeroForfait;

    private Button resetMdp;
    private Button editProfile;
    private Button btnForfait;

    private String image;
    /**
     * Static, so it outlives this activity instance and holds the decoded bytes of the most
     * recently received profile photo.
     */
    static byte[] decodeString;

    private LinearLayout blocAdresse;
    private ImageView imgAdresse, imgMdp, imgForfait;

    private String email;
    private String uid;
    private String partnerId;
    /**
     * Read from the launching intent; the title, the saved preferences and the forwarded extras
     * use prenom and nom from the server instead.
     */
    private String firstName;
    private String lastName;

    private Toolbar toolbar;

    private LinearLayout adresse, motdepasse, forfait;
    private LinearLayout linearLayout;

    private SharedPreferences mSharedPref;

    private SharedPreferences.Editor editor;
    private String retour = null;


    /**
     * Rebuilds the base context with the language tag stored under ConstantCore.LANGUAGE, so
     * resources resolve in the user's chosen language; an absent preference yields an empty tag.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        SharedPreferences prefs;
        Configuration configuration = new Configuration();

        prefs = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        configuration.setLocale(Locale.forLanguageTag(prefs.getString(ConstantCore.LANGUAGE, "")));
        Context context = newBase.createConfigurationContext(configuration);
        // Forcing fontScale to 1.0 on the override configuration makes text ignore the system
        // font-size setting.
        configuration.fontScale = (float) 1.0;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(context);
        // SplitCompat.install runs after super.attachBaseContext so this activity can reach code
        // and resources delivered in Play feature modules.
        SplitCompat.install(this);
    }

    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Response response = null;

    /**
     * Used only by taskResetMdp, which posts directly to API_HOST instead of going through
     * ObriniaClient.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        // getInfosIntent must run before getUI, because getUI writes email into mailProfil;
        // placeToolbar must run before the park block, which recolours toolbar and titleToolbar.
        getInfosIntent();
        getUI();
        placeToolbar();

        // Park-specific toolbar colours
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("PARK")) {
            String park = extras.getString("PARK", "");
            // A park name other than these two keeps the default toolbar colour, but the title
            // still turns white.
            if (park.equals("Aqualand")) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
            }
            else if (park.equals("Walygator")) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
            }
            titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        imgAdresse.setImageDrawable((getResources().getDrawable(R.drawable.home_white)));
        imgAdresse.setColorFilter((getResources().getColor(R.color.iconTitleProfil)));
        tvAdresse.setText((getResources().getString(R.string.adresse)));

        imgMdp.setImageDrawable((getDrawable(R.drawable.mdp_white)));
        imgMdp.setColorFilter((getResources().getColor(R.color.iconTitleProfil)));
        tvMdp.setText((getString(R.string.mdp)));

        // The ski-pass section and its button appear only when ConstantCore.SKIPASS is on;
        // otherwise both are removed from the layout with GONE.
        if (ConstantCore.SKIPASS) {
            imgForfait.setImageDrawable((getDrawable(R.drawable.assoc_forfait)));
            imgForfait.setColorFilter((getResources().getColor(R.color.iconTitleProfil)));
            tvForfait.setText((getString(R.string.skipass)));
        }
        else {
            forfait.setVisibility(View.GONE);
            btnForfait.setVisibility(View.GONE);
        }




        mSharedPref = this.getApplicationContext().getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);

        // The editor is kept as a field so OnSocketCompleted can store the names returned by the
        // server.
        editor = mSharedPref.edit();

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfilActivity.this, ModifProfilActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        resetMdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable until OnSocketCompleted receives the reset response,
                // or at once when offline.
                resetMdp.setClickable(false);
                sendMail();
            }
        });

        btnForfait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Class<?> destinationActivity=null;
                try{
                    // The destination is resolved by name at runtime, so this module needs no
                    // compile-time reference to it; if the class is absent, the tap only prints
                    // the stack trace and opens nothing.
                    destinationActivity = Class.forName("com.obrinia.forfait.activity.FillForfaitActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return;
                }


                Intent intent = new Intent(ProfilActivity.this, destinationActivity);
                intent.putExtra("DECLENCHEUR", "profil");
                setInfosIntent(intent);
                startActivity(intent);


                                    }
                                }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting the profile in onResume rather than onCreate refetches it each time the
        // screen returns to the foreground, for example after ModifProfilActivity closes.
        getProfil();
    }

    /**
     * Created once as a field, and an AsyncTask instance can be executed only once. Outside site
     * 85 it posts a REQUEST_RESETPASSWORD body with APP_ID and EMAIL to API_HOST and returns the
     * response text; if the call throws IOException, retour keeps its earlier value.
     */
    final AsyncTask<String, Void, String> taskResetMdp = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... query) {

            String urlString = ConstantCore.API_HOST;

            JSONObject returnJSON = new JSONObject();
            try {
                    if (ConstantCore.SITE_ID.equals("85")) {
                        returnJSON.put("Function", "RESET_PASSWORD_JB");
                        returnJSON.put("EMAIL", email);
                        Log.d("RESET_MDP","Reset mdp JB");
                    }

                    else {

                    returnJSON.put("Function", "REQUEST_RESETPASSWORD");
                    returnJSON.put("APP_ID", ConstantCore.APP_ID);
                    returnJSON.put("EMAIL", email);

                    RequestBody myBody = RequestBody.create(JSON, String.valueOf(returnJSON));


                    Request request = new Request.Builder()
                            .url(urlString)
                            .post(myBody)
                            .build();

                    try {
                        response = httpClient.newCall(request).execute();
                        retour = response.body().string();

                    } catch (IOException e) {
                        Log.d("connexionObrinia", e.getMessage());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return retour;
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(ProfilActivity.this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_SHORT).show();

        }
    };

    private void sendMail() {

        if (Utils.getConnectivityStatus(getApplicationContext())) {

            final String requestEmail = email.toLowerCase().replaceAll(" ", "");
            String jobMdp = "";

            try {
                // Sites 85 and 69 use the JB message format. Other sites pass the first two
                // characters of APP_ID, so APP_ID must be at least two characters long or
                // substring throws.
                if (ConstantCore.SITE_ID.equals("85") || ConstantCore.SITE_ID.equals("69")) {
                    jobMdp = ObriniaHelpers.generateChangementPasswordMessageJB(requestEmail);
                }
                else {
                    jobMdp = ObriniaHelpers.generateChangementPasswordMessage(requestEmail, ConstantCore.APP_ID.substring(0, 2));
                    }
                Log.d("generateMotDePasse ", jobMdp);
                } catch(JSONException e){
                    e.printStackTrace();
                }

            // A new client is built for each request. Its reply comes back through
            // OnSocketCompleted, which re-enables the reset button.
            new ObriniaClient(this, getApplicationContext()).execute(jobMdp);

            } else {
                // Offline, the button is re-enabled at once, since no reply will come to do it,
                // and the user is asked to connect.
                resetMdp.setClickable(true);
                Utils.demandeInternet(this);
                }
            }

        private void getUI() {

            chargement = findViewById(R.id.chargement);
            imageProfil = findViewById(R.id.imgTourismHr);
            telephone = findViewById(R.id.telephone);

            mailProfil = findViewById(R.id.mailProfil);
            mailProfil.setText(email);

            adresse1 = findViewById(R.id.adresse1);
            adresse2 = findViewById(R.id.adresse2);
            ville = findViewById(R.id.ville);
            codePostal = findViewById(R.id.codePostal);
            pays = findViewById(R.id.pays);

            resetMdp = findViewById(R.id.btnResetMdp);

            editProfile = findViewById(R.id.btnEditProfile);

            titleNomPrenom = findViewById(R.id.nomPrenom);

            pseudo = findViewById(R.id.pseudo);

            linearLayout = findViewById(R.id.linearLayout2);
            blocAdresse = findViewById(R.id.blocAddress);

            adresse = findViewById(R.id.addressTitle);
            // The three section titles share the same child ids, so each TextView and ImageView is
            // looked up inside its own title layout rather than from the activity root.
            tvAdresse = adresse.findViewById(R.id.tvTitre);
            imgAdresse = adresse.findViewById(R.id.imgTitre);

            motdepasse = findViewById(R.id.pwdTitle);
            tvMdp = motdepasse.findViewById(R.id.tvTitre);
            imgMdp = motdepasse.findViewById(R.id.imgTitre);

            forfait = findViewById(R.id.forfaitTitle);
            tvForfait = forfait.findViewById(R.id.tvTitre);
            imgForfait = forfait.findViewById(R.id.imgTitre);

            btnForfait = findViewById(R.id.btnForfait);
            numeroForfait = findViewById(R.id.numeroForfait);

        }


        private void placeToolbar() {

            toolbar = findViewById(R.id.toolbar);
            titleToolbar = findViewById(R.id.titleToolbar);
            titleToolbar.setText(getResources().getString(R.string.titleProfil));
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because setSupportActionBar was just called
            // with the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            if (item.getItemId() == android.R.id.home) {
                // Only the toolbar's up arrow returns result code 102 to the caller; leaving any
                // other way keeps the default result.
                setResult(102);
                finish();
            }

            return super.onOptionsItemSelected(item);
        }

        private void getInfosIntent() {
            uid = getIntent().getStringExtra("UID");
            email = getIntent().getStringExtra("EMAIL");
            partnerId = getIntent().getStringExtra("PARTNER_ID");
            firstName = getIntent().getStringExtra("FIRSTNAME");
            lastName = getIntent().getStringExtra("LASTNAME");
        }

        /**
         * Builds the GET_INFO_ACCOUNT-style request from partnerId, uid and APP_ID. If generation
         * throws, the client is still executed, with null.
         */
        private void getProfil() {

            String jobGetProfil = null;

            try {
                jobGetProfil = ObriniaHelpers.generateMessageGetProfil(partnerId, uid,
                        ConstantCore.APP_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new ObriniaClient(this, getApplicationContext()).execute(jobGetProfil);
        }


        @Override
        public void OnSocketCompleted(String sResponse) {

            // A null response is only logged, and the loading view stays visible; like a refused
            // or unreadable one, it frees the reset button.
            if (sResponse != null) {
                try {

                    JSONObject mReturnedJSON = new JSONObject(sResponse);

                    Log.d("ProfilActivity", "response : "+ mReturnedJSON);

                    boolean status = false;
                    // The server may flag success as "Status" or "STATUS"; a reply with neither
                    // key counts as a failure.
                    if (mReturnedJSON.has("Status")) {
                        status = mReturnedJSON.getBoolean("Status");
                    }
                    boolean statusUp = false;
                    if (mReturnedJSON.has("STATUS")) {
                        statusUp = mReturnedJSON.getBoolean("STATUS");
                    }


                    if (status || statusUp) {


                        // A successful reply without a Function key is treated as a password-reset
                        // confirmation.
                        if (!mReturnedJSON.has("Function")) {
                            Toast.makeText(this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_SHORT).show();
                            resetMdp.setClickable(true);
                        }
                        else if (mReturnedJSON.get("Function").equals("GET_INFO_ACCOUNT")) {
                            Log.d("DEBUG_RESET_MDP", "get_info_account");

                            JSONObject myjsonObject = new JSONObject(sResponse);
                            // INFORMATION holds a JSON array encoded as a string. Row 0 is a list
                            // of "label:value" strings read by fixed position: 0 last name, 1
                            // first name, 3 and 4 address lines, 5 phone, 6 postal code, 7 city, 8
                            // country, 10 pseudo.
                            JSONArray tjsonArray = new JSONArray(myjsonObject.getString("INFORMATION"));

                            // PHOTO is likewise a JSON object inside a string; its "picture" field
                            // is either Base64 image data or "None".
                            JSONObject jsonObjectPhoto = new JSONObject(myjsonObject.getString("PHOTO"));
                            image = jsonObjectPhoto.getString("picture");

                            // Without a picture ("None") decodeString stays empty, so that the
                            // edit screen keeps its default image.
                            decodeString = image.equals("None") ? new byte[0] : Base64.decode(image, Base64.NO_WRAP);

                            Bitmap bitmap = null;

                            if (image.equals("None")) {
                                // The fallback drawable is looked up by name at runtime from this
                                // activity's package resources.
                                int drawableId = getBaseContext().getResources().getIdentifier("photo_de_profil", "drawable", getBaseContext().getPackageName());
                                bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), drawableId);
                            } else
                                bitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);

                            imageProfil.setImageBitmap(bitmap);

                            // Each value is the text between the first and second colon, trimmed.
                            // For example, "Nom : Martin" gives "Martin", and "Adresse: 3 rue:B"
                            // keeps only "3 rue". An entry with nothing after its colon makes the
                            // [1] index throw, which the JSONException catch does not handle.
                            nom = tjsonArray.getJSONArray(0).optString(0).split(":")[1].trim();
                            prenom = tjsonArray.getJSONArray(0).optString(1).split(":")[1].trim();


                            // An empty first address line hides the whole address section,
                            // including its title; a filled one shows them again.
                            if (tjsonArray.getJSONArray(0).optString(3).split(":")[1].trim().equals("")) {
                                adresse.setVisibility(View.GONE);
                                blocAdresse.setVisibility(View.GONE);
                            } else {
                                adresse.setVisibility(View.VISIBLE);
                                blocAdresse.setVisibility(View.VISIBLE);


                                adresse1.setText(tjsonArray.getJSONArray(0).optString(3).split(":")[1].trim());
                                adresse2.setText(tjsonArray.getJSONArray(0).optString(4).split(":")[1].trim());
                                ville.setText(tjsonArray.getJSONArray(0).optString(7).split(":")[1].trim());
                                codePostal.setText(tjsonArray.getJSONArray(0).optString(6).split(":")[1].trim());
                                pays.setText(tjsonArray.getJSONArray(0).optString(8).split(":")[1].trim());
                            }

                            telephone.setText((tjsonArray.getJSONArray(0).optString(5).split(":")[1].trim()));
                            pseudo.setText(tjsonArray.getJSONArray(0).optString(10).split(":")[1].trim());

                            // Site 52 hides the pseudo, but its text is still filled in and
                            // forwarded by setInfosIntent.
                            if (ConstantCore.SITE_ID.equals("52")) {
                                pseudo.setVisibility(View.GONE);
                            }


                            editor.putString(ConstantCore.FIRSTNAME, prenom);
                            editor.putString(ConstantCore.LASTNAME, nom);
                            // apply writes the names asynchronously, so they are saved without
                            // blocking the UI thread.
                            editor.apply();

                            titleNomPrenom.setText(prenom + " " + nom);

                            // The loading view is hidden and the content shown only after every
                            // field above parsed, so an exception midway leaves the loading view
                            // on screen.
                            chargement.setVisibility(View.INVISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                        else if (mReturnedJSON.get("Function").equals("REQUEST_RESETPASSWORD")){
                            Toast.makeText(this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_SHORT).show();
                            resetMdp.setClickable(true);
                        }
                        else if (mReturnedJSON.get("Function").equals("RESET_PASSWORD_JB")) {

                            Toast.makeText(this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_SHORT).show();
                            resetMdp.setClickable(true);
                        }
                    } else {
                        // Any refused reply, whether profile or reset, re-enables the reset
                        // button.
                        Log.d("PROFIL", "dans le else");
                        resetMdp.setClickable(true);
                                }

                }  catch(JSONException e){
                    Log.d("PROFIL", "dans le catch");
                    resetMdp.setClickable(true);
                }
            }
            else {
                Log.d("PROFIL", "dans le else 2");
                resetMdp.setClickable(true);
            }
        }

        /**
         * Forwards the intent identity and the text currently displayed. Before the first profile
         * reply, the names are null and the text views hold whatever they showed before.
         */
        private void setInfosIntent(Intent intent) {

            intent.putExtra("UID", uid);
            intent.putExtra("EMAIL", email);
            intent.putExtra("PARTNER_ID", partnerId);

            intent.putExtra("FIRSTNAME", prenom);
            intent.putExtra("LASTNAME", nom);
            intent.putExtra("PSEUDO", pseudo.getText().toString());
            intent.putExtra("TEL", telephone.getText().toString());
            intent.putExtra("ADDR1", adresse1.getText().toString());
            intent.putExtra("ADDR2", adresse2.getText().toString());
            intent.putExtra("VILLE", ville.getText().toString());
            intent.putExtra("CP", codePostal.getText().toString());
            intent.putExtra("PAYS", pays.getText().toString());
        }

    }
