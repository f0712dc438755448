/*
 * Shows the live broadcast screen: a video player for the user's language, the day's celebration
 * fetched from the server, and buttons that open other screens or web pages. onCreate runs in a
 * fixed order: views are looked up, the identity extras and app language are read, listeners are
 * attached, and then the celebration request is sent and the player is set up, both of which read
 * partnerId, uid and appLanguage set earlier. The server reply comes back through
 * OnSocketCompleted, which hands the parsed fields to celebration to fill the image, link and
 * program list. Three of the buttons forward the six identity fields to the screen they open.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.IntenceButtonTextIcon;
import com.obrinia.core.requests.ObriniaClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrotteDirectActivity extends AppCompatActivity implements OnSocketCompleted {

    private Context context;
    private Toolbar toolbar;
    private TextView titleToolbar;
    /**
     * Identity values taken from the launching intent's extras by getInfosIntent; a missing extra
     * leaves its field null.
     */
    private String uid;
    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String firebaseToken;

    /**
     * Language code from preferences, set in setUI; it decides the chapelet visibility, the
     * floral-tribute link, the language of the celebration request and the key for the video id.
     */
    private String appLanguage;

    private ImageButton agrandirLien;
    private IntenceButtonTextIcon participer;
    private IntenceButtonTextIcon deposerCierge;
    private IntenceButtonTextIcon accesPlateforme;
    private LinearLayout chapelet;
    private TextView lienExterneHuit;
    private LinearLayout autre;
    private LinearLayout huit;
    private ImageView photoCelebration;
    private LinearLayout linearLink;
    private TextView lienExterne;
    private LinearLayout linearProgramme;
    private ProgressBar progressBarConnect;
    private WebView webView;
    /**
     * Written by today() and read by sethuitDecembre right after the call.
     */
    private String formattedDate;

    /**
     * Writes the six identity fields under the same keys getInfosIntent reads, so the next screen
     * can read them back the same way.
     */
    private void setInfosIntent(Intent intent){
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }
    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Builds the context with the language saved in preferences instead of the system one, and
     * pins fontScale to 1.0 so the system text size setting does not apply. The override is
     * applied before super.attachBaseContext because it has to be in place before the activity's
     * resources are first created; SplitCompat.install then runs so code and resources from
     * installed split modules can be used here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration newOverride = new Configuration();
        SharedPreferences settings = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String lang = settings.getString(ConstantCore.LANGUAGE, "");
        newOverride.setLocale(Locale.forLanguageTag(lang));
        newBase = newBase.createConfigurationContext(newOverride);
        // Set font size
        newOverride.fontScale = 1.0f;
        applyOverrideConfiguration(newOverride);
        super.attachBaseContext(newBase);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grotte_direct);
        getUI();
        placeToolbar();
        // Must run before getMessageCelebration, which sends partnerId and uid.
        this.getInfosIntent();
        // setUI sets appLanguage, and loadYouTubeVideo calls toUpperCase on it, so this call has
        // to come before that one.
        this.setUI();
        setClickListeners();
        getMessageCelebration();
        sethuitDecembre();
        loadYouTubeVideo();
    }
    public void getUI(){
        agrandirLien = findViewById(R.id.agrandirLien);
        Log.d("GrotteDirectActivity", "agrandir: "+((agrandirLien != null) ? "not null" : "null"));
        participer =  findViewById(R.id.participer);
        deposerCierge = findViewById(R.id.deposerCierge);
        accesPlateforme = findViewById(R.id.accesPlateforme);
        chapelet = findViewById(R.id.chapelet);
        lienExterneHuit = findViewById(R.id.lienExterneHuit);
        autre = findViewById(R.id.autre);
        huit = findViewById(R.id.huit);
        photoCelebration = findViewById(R.id.photoCelebration);
        linearLink = findViewById(R.id.linearLink);
        lienExterne = findViewById(R.id.lienExterne);
        linearProgramme = findViewById(R.id.linearProgramme);
        progressBarConnect = findViewById(R.id.progressBarConnect);
    }


    /**
     * Reads the stored language, with an empty default when none is saved, and hides the chapelet
     * block for every language other than French.
     */
    private void setUI(){
        SharedPreferences  settings = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        appLanguage = settings.getString(ConstantCore.LANGUAGE, "");
        if (!appLanguage.equals("fr")){
            this.chapelet.setVisibility(View.GONE);
        }
    }

    /**
     * Each button except lienExterneHuit checks connectivity first; without a connection it calls
     * Utils.demandeInternetForService instead of opening its screen.
     */
    public void setClickListeners(){
        agrandirLien.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("GrotteDirectActivity", "onClick: click");
                if (Utils.getConnectivityStatus(GrotteDirectActivity.this)) {
                    Log.d("GrotteDirectActivity", "onClick: OK");
                    Intent intent = new Intent(GrotteDirectActivity.this, WebviewTVLourdes.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else {
                    Log.d("GrotteDirectActivity", "onClick: null");
                    Utils.demandeInternetForService(GrotteDirectActivity.this);
                }

            }
        });
        participer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(GrotteDirectActivity.this)) {
                    Intent intent = new Intent(GrotteDirectActivity.this, WebviewActivity.class);
                    intent.putExtra("DESTINATION", "QUETE");
                    setInfosIntent(intent);
                    startActivity(intent);
                }else {
                    Utils.demandeInternetForService(GrotteDirectActivity.this);
                }
            }
        });
        deposerCierge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(GrotteDirectActivity.this)) {
                    Intent intent = new Intent(GrotteDirectActivity.this, GrandCiergeChoixActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else {
                    Utils.demandeInternetForService(GrotteDirectActivity.this);
                }
            }
        });
        accesPlateforme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(GrotteDirectActivity.this)) {
                    Intent intent = new Intent(GrotteDirectActivity.this, WebviewActivity.class);
                    // Unlike the other screen buttons, this one sends only the destination and no
                    // identity extras.
                    intent.putExtra("DESTINATION", "TV_LOURDES");
                    startActivity(intent);
                }else {
                    Utils.demandeInternetForService(GrotteDirectActivity.this);
                }
            }
        });
        lienExterneHuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The external page is chosen by app language, with one URL each for fr, en, es
                // and it; any other language gets the French one, as the screen's texts.
                String link = null;
                if (appLanguage.equals("fr")){
                    link = "https://www.shrine-site.example/hommage-floral/?p=A";
                } else if (appLanguage.equals("en")) {
                    link = "https://www.shrine-site.example/en/floral-tribute/?p=A";
                } else if (appLanguage.equals("es")) {
                    link = "https://www.shrine-site.example/es/ofrenda-floral/?p=A";
                } else if (appLanguage.equals("it")) {
                    link = "https://www.shrine-site.example/it/omaggio-floreale/?p=A";
                } else {
                    link = "https://www.shrine-site.example/hommage-floral/?p=A";
                }
                // ACTION_VIEW hands the URL to whatever app the system picks to show it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
        });
    }

    public void placeToolbar(){
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleGrotteDirect));
        setSupportActionBar(toolbar);
        // Shows the up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, so after finish the call still falls through to super, whose
                // result is returned.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the autre block and hides huit by default, then swaps them only when today's formatted
     * date equals one fixed string. today formats with the device's default locale, so the match
     * depends on that locale's day and month names as well as on the date itself.
     */
    public void sethuitDecembre() {
        autre.setVisibility(View.VISIBLE);
        huit.setVisibility(View.GONE);
        today();
        if(formattedDate.equals("vendredi 08 décembre 2023")){
            autre.setVisibility(View.GONE);
            huit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the current time as full weekday name, two-digit day, full month name and four-digit
     * year, stores it in formattedDate and also returns it.
     */
    private String today(){
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        SimpleDateFormat df = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());

        formattedDate = df.format(currentTime);
        Log.d("GrotteDirectActivity", "date : " + formattedDate);

        return formattedDate;
    }
    /**
     * Looks up the video id in the JSON held by Constant.links.live_youtube_id, keyed by the app
     * language in upper case, so fr becomes the key FR. A missing key or malformed JSON throws
     * JSONException, which is only logged, and the player view is then neither tied to the
     * lifecycle nor given a video.
     */
    private void loadYouTubeVideo() {
        Log.d("DEBUG", "Content of appLanguage: " + appLanguage);
        try {


            JSONObject jsonObjectYoutubeIds = new JSONObject(String.valueOf(Constant.links.live_youtube_id));
            String youtubeId = jsonObjectYoutubeIds.getString(appLanguage.toUpperCase(Locale.ROOT));
            final String videoUrl = "https://www.youtube.com/embed/" + youtubeId + "?autoplay=1";

            Log.d("DEBUG", "Content of videoUrl: " + videoUrl);
            YouTubePlayerView youTubePlayerView = findViewById(R.id.webView);

            // Ties the player view to this activity's lifecycle so it reacts to the activity's
            // lifecycle events.
            getLifecycle().addObserver(youTubePlayerView);

            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    // The video is loaded only once the player reports it is ready, starting at 0
                    // seconds.
                    youTubePlayer.loadVideo(youtubeId, 0f );
                }
            });
        } catch (JSONException e) {
            Log.e("URL", "Erreur lors du parsing de l'ID YouTube: ", e);
        }
    }


    /**
     * Builds the daily-celebration request and sends it through ObriniaClient. The reply arrives
     * in OnSocketCompleted on this activity.
     */
    private void getMessageCelebration(){
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageCelebrationDaily(partnerId, Constant.SITE_ID, uid, appLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("GrotteDirectActivity", "message : " + message);
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    /**
     * A missing Status counts as success, and only the GET_CELEBRATION_DAILY function is acted on;
     * replies for any other function are ignored. A null result, a false Status, unparsable JSON
     * or a missing Function key are only logged, leaving the screen as it was with the progress
     * bar not hidden.
     */
    @Override
    public void OnSocketCompleted(String result) {
        if (result != null) {
            try {
                JSONObject res = new JSONObject(result);
                Log.d("GrotteDirectActivity", "response : " + res.toString());
                Boolean status = true;
                if(res.has("Status")){
                    status = res.getBoolean("Status");
                    Log.d("GrotteDirectActivity", "status : " + status+ " function : " + res.get("Function"));
                }
                if(status){
                    if(res.get("Function").equals("GET_CELEBRATION_DAILY")){
                        try {
                            Log.d("GrotteDirectActivity", " function celebration ");
                            // All four celebration fields are required; if any is missing, the
                            // inner catch logs it and celebration is not called.
                            JSONObject celebration = res.getJSONObject("Celebration_daily");
                            String visuel = celebration.getString("visuel");
                            String libelleLink = celebration.getString("libelleLink");
                            String urlLink = celebration.getString("link");
                            JSONArray program = celebration.getJSONArray("program");
                            celebration(visuel, libelleLink, urlLink, program);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("ERREUR_EN_DIRECT","erreur catch 1 " + e);
                        }
                    }
                }else{
                    Log.e("ERREUR_EN_DIRECT","erreur 2 " + getResources().getString(R.string.service_problem));
                }
            } catch (JSONException e) {
                Log.e("ERREUR_EN_DIRECT",getResources().getString(R.string.service_problem));
                Log.e("ERREUR_EN_DIRECT","erreur 3 " + e);

            }
        } else {
            Log.e("ERREUR_EN_DIRECT","erreur 4 " + getResources().getString(R.string.service_problem));
        }
    }

    /**
     * Fills the celebration area from one reply: an empty visuel leaves the image view untouched,
     * and an empty libelleLink leaves the link row untouched. Throws JSONException when a program
     * entry lacks hour or name; rows built before that entry stay in the list.
     */
    public void celebration(String visuel, String libelleLink, String link, JSONArray program) throws JSONException {
        if(!visuel.equals("")) {
            Glide.with(this)
                    .load(visuel)
                    .into(photoCelebration);

            photoCelebration.setVisibility(View.VISIBLE);
        }
        if(!libelleLink.equals("")) {
            lienExterne.setText(libelleLink);
            linearLink.setVisibility(View.VISIBLE);
            // The listener captures link, so a tap opens the URL from this reply.
            lienExterne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }
            });
        }

        // Clearing first makes a later reply replace the program rows instead of adding to them;
        // the progress bar is hidden once data has arrived.
        linearProgramme.removeAllViews();
        progressBarConnect.setVisibility(View.GONE);
        // Each program entry becomes one row: for two entries, two rows, each with the name on the
        // left and a clock icon plus the bold hour on the right.
        for (int i = 0; i < program.length(); i++) {
            JSONObject eventObject = program.getJSONObject(i);

            String hour = eventObject.getString("hour");
            String name = eventObject.getString("name");

            // Créer un nouveau LinearLayout pour chaque événement
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins here are in pixels: 8 below each row.
            layoutParams.setMargins(0, 0, 0, 8);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setVisibility(View.VISIBLE);

            // Créer un TextView pour le nom de l'événement
            TextView nameTextView = new TextView(this);
            // Width 0 with weight 1 gives the name all the width the hour block leaves, so a long
            // name wraps instead of pushing the hour off the row.
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            nameTextView.setLayoutParams(nameParams);
            nameTextView.setText(name);
            // A bare number here is taken in sp, so text follows the fixed font scale set in
            // attachBaseContext.
            nameTextView.setTextSize(14);
            nameTextView.setTextColor(getResources().getColor(R.color.grey800));
            nameTextView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.addView(nameTextView);

            LinearLayout linearLayoutHour = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParamsLinearLayoutHour = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutHour.setLayoutParams(layoutParamsLinearLayoutHour);
            linearLayoutHour.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutHour.setGravity(Gravity.CENTER_VERTICAL);

            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParamsImage);
            imageView.setImageResource(R.drawable.clock);
            // Créer un TextView pour l'heure de l'événement
            TextView hourTextView = new TextView(this);
            ViewGroup.LayoutParams hourParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hourTextView.setLayoutParams(hourParams);
            hourTextView.setText(hour);
            hourTextView.setTextSize(20);
            hourTextView.setTextColor(getResources().getColor(R.color.grey800));
            hourTextView.setTypeface(null, Typeface.BOLD);

            hourTextView.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams layoutParamsHour = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 4 pixels of space between the clock icon and the hour text.
            layoutParamsHour.setMargins(4, 0, 0, 0);
            hourTextView.setLayoutParams(layoutParamsHour);

            // Ajouter l'image et le TextView au LinearLayout
            linearLayoutHour.addView(imageView);
            linearLayoutHour.addView(hourTextView);
            // The hour block is added after the name, so it sits at the right end of the row.
            linearLayout.addView(linearLayoutHour);
            // Ajouter le nouveau LinearLayout au LinearLayout vertical
            linearProgramme.addView(linearLayout);
        }
    }
}
