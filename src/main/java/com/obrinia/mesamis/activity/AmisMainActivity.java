/*
 * Shows the signed-in user's friends and pending friend requests, built from three asynchronous
 * server replies. onCreate reads the user's identifiers from the launching intent and then starts
 * three ObriniaClient tasks, each given this activity, for the friends list, pending requests and
 * account info. OnSocketCompleted, which the activity implements, picks the branch from each
 * reply's "Function" field, fills the matching list or fields and sets one of three flags. Once
 * all three flags are true, FragmentAmisListe replaces the loading text. onNewIntent can ask that
 * fragment to refresh.
 */
package com.obrinia.mesamis.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.mesamis.R;
import com.obrinia.mesamis.adapter.AmisPageAdapter;
import com.obrinia.mesamis.fragment.FragmentAmisListe;
import com.obrinia.mesamis.object.Friend;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmisMainActivity extends AppCompatActivity implements OnSocketCompleted {
    private String uid;
    private String email;
    private String partnerId;
    private SharedPreferences mSharedPref;
    private ViewPager vpPager;
    private AmisPageAdapter adapterViewPager;
    private TabLayout tabs;
    private String firstName, lastName;
    /**
     * Friends and pending requests are appended reply by reply and are not cleared here, so each
     * successful reply for the same function adds its entries again.
     */
    private ArrayList<Friend> listFriends = new ArrayList<>();
    private ArrayList<Friend> listRequests = new ArrayList<>();
    /**
     * These three flags (friends, requests, profile) gate the display in OnSocketCompleted, and
     * replies may arrive in any order.
     */
    private boolean finAmi;
    private boolean finDemande;
    private boolean finProfil;
    private String code, pseudo;
    private Button btnCompris;
    private RelativeLayout tuto;
    private View viewTuto;
    private TextView chargement;
    private Bundle bundle;
    private byte[] profilPhoto;
    private boolean visibility;
    FrameLayout amis;

    @Override
    protected void attachBaseContext(Context base) {
        // Rebuilds the base context with the language saved in preferences, so resources load in
        // that locale before any view is inflated.
        Configuration overrideConfiguration = new Configuration();
        // Get the user's preferred locale
        String prefs = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "");
        Locale locale = Locale.forLanguageTag(prefs);
        overrideConfiguration.setLocale(locale);
        Context context = base.createConfigurationContext(overrideConfiguration);
        super.attachBaseContext(context);
        // Installed after super.attachBaseContext so that this activity can reach code and
        // resources from Play Core split modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finAmi = false;
        finDemande = false;
        finProfil = false;
        setContentView(R.layout.activity_amis_main);
        // The order matters: getInfosIntent must fill uid and partnerId before the three requests
        // below build their messages.
        getUI();
        getInfosIntent();
        placeToolbar();
        getPrefs();
        // Récupération des données transmises par l'activity parente.
        bundle = getIntent().getExtras();
        // The three requests run in parallel on the thread-pool executor, so their replies can
        // reach OnSocketCompleted in any order.
        getAllFriendsOdoo();
        getDemandeAmisOdoo();
        getAccountInfo();
    }

    @Override
    public void onBackPressed() {
        // Le retour est ignoré tant que le fragment marqué est visible.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("VotreFragmentTag");
        // The list fragment is added under "FRAGMENT_AMIS_LISTE_TAG", not this tag, so it does not
        // block Back.
        if (frag == null || !frag.isVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears the bundle after super has filled it, so a recreated activity gets no saved
        // fragment state and onCreate fetches everything from the server again.
        outState.clear();
    }

    /**
     * Initialise les préférences utilisateurs.
     */
    private void getPrefs() {
        mSharedPref = getApplicationContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The event still goes to super after finish(); the returned value comes from super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /***
     * Recueille les amis sans leurs photos.
     */
    public void getAmisWithoutPhoto() {
        String message = null;
        // If building the message throws, message stays null and the client is still started with
        // null.
        try {
            message = ObriniaHelpers.generateMessageFriendsWithoutPhoto(partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIENDS", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    /***
     * Recueille les demandes d'amis sans leurs photos.
     */
    public void getDemandesAmisWithoutPhoto() {
        String message = null;
        try {
            // As with the friends request, a JSONException leaves message null and null is still
            // sent.
            message = ObriniaHelpers.generateMessageFriendsPendingWithoutPhoto(partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIENDS", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    /**
     * Récupère toutes les demandes d'amis depuis Odoo.
     */
    public void getDemandeAmisOdoo() {
        String message = null;
        try {
            // The reply's "Function" is "GET_FRIEND_PENDING_ODOO", which OnSocketCompleted uses to
            // fill listRequests and set finDemande.
            message = ObriniaHelpers.generateMessageGetAllPendingOdoo(partnerId, ConstantCore.SITE_ID, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIEND", "getDemandeAmisWithoutPhotoOdoo: message" + message);
        new ObriniaClient(this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    /**
     * Génère le message pour récupérer le profil utilisateur.
     */
    private void getProfilWithoutPhoto() {
        // Creer le message a envoyer.
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetProfilWithoutPhoto(partnerId, uid, ConstantCore.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MyVideosActivity", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    /**
     * Récupération des informations du compte utilisateur.
     */
    private void getAccountInfo() {
        // Creer le message a envoyer.
        String message = null;
        try {
            // The reply's "Function" is "GET_ACCOUNT_INFO_ODOO"; it supplies code and pseudo and
            // sets finProfil.
            message = ObriniaHelpers.generateMessageGetAccountInfo(partnerId, ConstantCore.SITE_ID, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MyVideosActivity", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    /**
     * Récupération de tous les amis depuis Odoo.
     */
    public void getAllFriendsOdoo() {
        // Creer le message a envoyer.
        String message = null;
        try {
            // The reply's "Function" is "GET_FRIENDS_PHOTO_ODOO"; it fills listFriends and sets
            // finAmi.
            message = ObriniaHelpers.generateMessageGetAllFriendOdoo(partnerId, ConstantCore.SITE_ID, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIENDS", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    private void placeToolbar() {
        // Mise en place de la toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.titleToolbar);
        title.setText(getResources().getString(R.string.titleAmis));
        title.setTextColor(getResources().getColor(R.color.colorBlack));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the Up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getUI() {
        chargement = findViewById(R.id.chargement);
        btnCompris = findViewById(R.id.btnCompris);
        tuto = findViewById(R.id.tuto);
        viewTuto = findViewById(R.id.viewTuto);
        // These views come from the activity layout; the tutorial dialog looks up its own views
        // with the same ids in its own layout.
        amis = findViewById(R.id.fragmentAmis);
    }

    /**
     * Traite les réponses du serveur et affiche la liste une fois les amis, les demandes et le profil reçus.
     * @param result
     */
    @Override
    public void OnSocketCompleted(String result) {
        if (result != null) {
            try {
                JSONObject jsonResponse = new JSONObject(result);
                Log.d("FriendsActivity", "response : " + jsonResponse.toString());
                // A missing "Status" or "Function" key throws JSONException, which ends in the
                // service-problem toast with no flag set.
                boolean status = jsonResponse.getBoolean("Status");
                Log.d("FriendsActivity", "status : " + status);
                String function = jsonResponse.getString("Function");
                if (status) {
                    if (function.equals("GET_FRIENDS_PHOTO_ODOO")) {
                        JSONObject jsonObject  = new JSONObject(result);
                        // "Amis" is read as a string and parsed into an array; each element is
                        // then parsed again into an object.
                        JSONArray friendsArray = new JSONArray(jsonObject.getString("Amis"));
                        for (int index = 0; index < friendsArray.length(); index++){
                            JSONObject o = new JSONObject(friendsArray.get(index).toString());
                            // Every key is required: if one is missing, getString throws, the
                            // friends read before it stay in listFriends, and finAmi remains
                            // false.
                            String pseudo = o.getString("pseudo");
                            String token = o.getString("token");
                            String statut = o.getString("status");
                            String latitude = o.getString("latitude");
                            String longitude = o.getString("longitude");
                            String timeStampGPS = o.getString("timeStampGPS");
                            String photo = o.getString("photo");
                            Friend friend = new Friend(pseudo, token, statut, latitude, longitude, timeStampGPS, photo, "ami");
                            listFriends.add(friend);
                        }
                        // Read after the loop, so a missing "Visible" key also leaves finAmi false
                        // even though the friends were already added.
                        visibility = jsonResponse.getBoolean("Visible");
                        finAmi = true;

                    }
                    else if (function.equals("GET_FRIEND_PENDING_ODOO")) {
                        JSONObject jsonObject  = new JSONObject(result);
                        JSONArray dAmiArray = new JSONArray(jsonObject.getString("Demande_amis"));
                        for (int index = 0; index < dAmiArray.length(); index++){
                            JSONObject o = new JSONObject(dAmiArray.get(index).toString());
                            String pseudo = o.getString("pseudo");
                            String token = o.getString("token");
                            String photo = o.getString("photo");
                            String statut = o.getString("status");
                            String latitude = o.getString("latitude");
                            String longitude = o.getString("longitude");
                            String timeStampGPS = o.getString("timeStampGPS");
                            Friend demande = new Friend(pseudo, token, statut, latitude, longitude, timeStampGPS,photo, "demande_ami");
                            listRequests.add(demande);
                        }
                        finDemande = true;
                    }
                    else if (function.equals("GET_ACCOUNT_INFO_ODOO")) {
                        JSONObject jsonObject  = new JSONObject(result);
                        JSONArray infoArray = new JSONArray(jsonObject.getString("INFORMATION"));
                        // Takes the first row of INFORMATION and reads entries 11 and 10 as
                        // "label: value" text; for example "code: X7" splits into "code" and "
                        // X7", and trim gives "X7". Only the text between the first and second
                        // colon is kept. An entry with no colon, or an empty optString result,
                        // makes index 1 out of range, and that exception is not a JSONException.
                        code = infoArray.getJSONArray(0).optString(11).split(":")[1].trim();
                        pseudo = infoArray.getJSONArray(0).optString(10).split(":")[1].trim();
                        finProfil = true;
                    }
                }else {
                    // A false status sets no flag, but the completion check below still runs.
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
                Log.d("FINFRIENDS", finDemande+" "+finAmi+" "+finProfil);
                // Checked after every reply, so the fragment appears on whichever reply sets the
                // last flag. Because the flags are never reset, any later successful reply
                // replaces the fragment again.
                if (finDemande && finAmi && finProfil) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The tag given here is the one handleIntent looks up to refresh the list.
                    transaction.replace(R.id.fragmentAmis, FragmentAmisListe.newInstance(uid, email, partnerId, firstName, lastName, listFriends, listRequests, code, pseudo), "FRAGMENT_AMIS_LISTE_TAG");
                    // The last reply may come after the user has left (state saved): the list is
                    // added all the same, and shows on return.
                    transaction.commitAllowingStateLoss();
                    // Hides the loading text and reveals the container that now holds the list.
                    chargement.setVisibility(View.GONE);
                    amis.setVisibility(View.VISIBLE);
                }
            }catch (JSONException e){
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                Log.d("ERREUR_MESAMIS", e.toString());
            }

        }else {
            // A null result sets no flag, so the list never appears unless that request is made
            // again.
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            Log.d("FINFRIENDS", " 2 : "+finDemande+" "+finAmi+" "+finProfil);
        }
    }

    private void getInfosIntent() {
        // Missing extras come back as null and are passed to the request builders as they are.
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName= getIntent().getStringExtra("LASTNAME");
    }

    private void afficherBoiteDialogueTuto() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tuto_amis);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = dialog.findViewById(R.id.viewTuto);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Multiplying by 1 keeps the full screen width, so the dialog spans the display.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels * 1;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().getDecorView();
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Dims what lies behind the dialog to 60 percent.
        dialog.getWindow().setDimAmount(0.6f);
        dialog.show();
        Button cancelButton = dialog.findViewById(R.id.btnCompris);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The button and the background view run the same steps: they dismiss the dialog
                // and store TUTO_AMIS as true, which apply() writes to disk in the background.
                SharedPreferences.Editor editor = mSharedPref.edit();
                editor.putBoolean("TUTO_AMIS", true);
                editor.apply();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences.Editor editor = mSharedPref.edit();
                editor.putBoolean("TUTO_AMIS", true);
                editor.apply();
            }
        });

    }

    /**
     * Gère les nouvelles intentions reçues par l'activité.
     * @param intent L'intention reçue.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only new intents reach handleIntent; the intent that started the activity is read in
        // onCreate instead.
        handleIntent(intent);
    }

    /**
     * Traite l'intention reçue et actualise le fragment 'FragmentAmisListe' si nécessaire.
     * @param intent L'intention à traiter.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String showFragment = intent.getStringExtra("SHOW_FRAGMENT");
            // A missing REFRESH_LIST extra defaults to false, so both extras must be present for a
            // refresh.
            boolean refreshList = intent.getBooleanExtra("REFRESH_LIST", false);
            // Check if the intent is specifically designed to show the FragmentAmisListe fragment.
            if ("FRAGMENT_AMIS_LISTE".equals(showFragment) && refreshList) {
                // Recherche du fragment "FRAGMENT_AMIS_LISTE_TAG".
                FragmentAmisListe fragmentAmisListe = (FragmentAmisListe) getSupportFragmentManager()
                        .findFragmentByTag("FRAGMENT_AMIS_LISTE_TAG");
                // The tag is the one the list fragment is added with in OnSocketCompleted; before
                // the list is shown there is no fragment, and the refresh is skipped.
                if (fragmentAmisListe != null) {
                    // Le fragment a été trouvé : mise à jour de sa liste d'amis.
                    fragmentAmisListe.refreshFriendsList();
                }
            }
        }
    }
}
