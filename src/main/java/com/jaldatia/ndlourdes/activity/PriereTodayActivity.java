/*
 * Displays one prayer from data passed in Intent extras. The steps run in a fixed order. First the
 * user's identity is read, then the views are bound and wired, then the prayer fields are read and
 * four JSON lists are decoded with Gson. Last, setChargement fills the title, text, header image
 * and gallery carousel, adds a column of link buttons for lyrics, videos and audio that open their
 * URLs with ACTION_VIEW, and builds an accordion of readings. Two buttons step the prayer text
 * size, and a candle button opens another screen with the identity values.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.adapter.CustomExpandablePrieAdapter;
import com.jaldatia.ndlourdes.objects.Audio;
import com.jaldatia.ndlourdes.objects.Lyric;
import com.jaldatia.ndlourdes.objects.Priere;
import com.jaldatia.ndlourdes.objects.Reading;
import com.jaldatia.ndlourdes.objects.Video;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.IntenceButtonTextIcon;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PriereTodayActivity extends AppCompatActivity {

    private Priere priere;

    // Champ Priere
    private String topImage;
    /**
     * Read from extras in onCreate. Each is null when its extra is absent, and setChargement
     * checks for that.
     */
    private String prayerName;
    private String prayerDescription;
    private List<String> galleryList;
    /**
     * Decoded from JSON in onCreate. Gson yields null for a missing extra, so this and the other
     * decoded lists may be null.
     */
    private List<Lyric> lyricsLinksList;
    private Lyric lyric;
    private List<Reading> readingList;
    /**
     * Overwritten on each pass of the readings loop, so after setChargement they hold the last
     * reading.
     */
    private String readingTitle;
    private String readingText;
    private List<Audio> audioGuideList;
    private List<Video> videoUrls;

    /**
     * Filled by getInfosIntent and passed on unchanged by setInfosIntent. firstName also appears
     * in the subtitle.
     */
    private String uid;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Set in attachBaseContext, which runs before onCreate. It equals "none" when no language was
     * saved.
     */
    private String langue;

    private ImageView imgHeader;
    private TextView titrePriere;
    private ImageView imgIllustrationPriere;
    private TextView txtPriere;
    private LinearLayout expandable;
    private CarouselView carouselView;
    private ViewPager viewPager;
    private LinearLayout galleryContainer;
    /**
     * Reassigned for every link button that is inflated, so after setChargement it refers only to
     * the last one added.
     */
    private IntenceButtonTextIcon myButton;
    private IntenceButtonTextIcon btnCierge;

    /**
     * Receives all link buttons in a fixed order: lyrics first, then videos, then audio.
     */
    private LinearLayout parentLayout;

    /*
     *Lectures, taille du texte
     */
    private ExpandableListView expandableListReadings;
    /**
     * Text size in sp. The buttons move it in steps of 4 through 14, 18, 22, 26, 30 and 34.
     */
    private float fontSize = 14;
    private ImageView btnSizeMoins;
    private ImageView btnSizePlus;

    /**
     * Runs before onCreate. It applies the saved locale, pins the font scale to 1.0 for this
     * activity, and fills langue from preferences so onCreate can read it. Both read the
     * ConstantCore.LANGUAGE key: the locale with an empty default, langue with "none".
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences sharedPref = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        config.setLocale(Locale.forLanguageTag(sharedPref.getString(ConstantCore.LANGUAGE, "")));
        langue = sharedPref.getString(ConstantCore.LANGUAGE, "none");
        // The context is created before fontScale is set, so the 1.0 scale reaches the activity
        // through applyOverrideConfiguration, which has to run before super.attachBaseContext.
        Context context = newBase.createConfigurationContext(config);
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
        super.attachBaseContext(context);
        // Called after the base context is attached, so resources from installed split modules can
        // be reached from this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priere_today);

        // A nonzero compareTo means a language was saved, so the base resources are switched to
        // it.
        if (langue.compareTo("none")!= 0){
            setLanguageApp(langue);
        }

        // getInfosIntent must run before getUI, because getUI puts firstName in the subtitle.
        // getUI must run before setUI, which attaches listeners to the views it finds.
        placeToolbar();

        getInfosIntent();

        getUI();

        setUI();

        // The prayer extras are read here, before setChargement, which uses all of them.
        topImage = getIntent().getStringExtra("PRAYER_IMAGE");
        prayerName = getIntent().getStringExtra("PRAYER_NAME");
        prayerDescription = getIntent().getStringExtra("PRAYER_DESCRIPTION");
        galleryList = getIntent().getStringArrayListExtra("PRAYER_GALLERY");

        // Récupérer les données du Intent pour PRAYER_LYRICS avec la clé PRAYER_LYRICS_JSON
        String prayerLyricsJson = getIntent().getStringExtra("PRAYER_LYRICS_JSON");
        // The anonymous TypeToken subclass keeps the generic List<Lyric> type. With it, Gson
        // builds Lyric objects instead of generic maps.
        Type lyricsType = new TypeToken<List<Lyric>>() {}.getType();
        lyricsLinksList = new Gson().fromJson(prayerLyricsJson, lyricsType);

        // Récupérer les données du Intent pour PRAYER_READING avec la clé PRAYER_READING_JSON
        String PrayerReadingJson = getIntent().getStringExtra("PRAYER_READING_JSON");
        Type readingType = new TypeToken<List<Reading>>(){}.getType();
        // Same decoding as the lyrics, one TypeToken per element type. Each result stays null when
        // its JSON extra is missing.
        readingList = new Gson().fromJson(PrayerReadingJson, readingType);

        // Récupérer les données du Intent pour PRAYER_AUDIO avec la clé PRAYER_AUDIO_JSON
        String prayerAudioJson = getIntent().getStringExtra("PRAYER_AUDIO_JSON");
        Type audiosType = new TypeToken<List<Audio>>() {}.getType();
        audioGuideList = new Gson().fromJson(prayerAudioJson, audiosType);
        Log.d("PRIERE", "PRAYER_LYRICS : " + audioGuideList);

        // Récupérer les données du Intent pour PRAYER_VIDEO avec la clé PRAYER_VIDEO_JSON
        String PrayerVideoJson = getIntent().getStringExtra("PRAYER_VIDEO_JSON");
        Type videoType = new TypeToken<List<Video>>() {}.getType();
        videoUrls = new Gson().fromJson(PrayerVideoJson, videoType);
        Log.d("PRIERE", "PRAYER_VIDEO : " + videoUrls);

        // Runs last, because it needs both the bound views and the decoded data.
        setChargement();
    }

    /**
     * The up arrow shown here sends android.R.id.home, which onOptionsItemSelected handles by
     * finishing.
     */
    public void placeToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getUI(){
        btnSizeMoins = findViewById(R.id.btnSizeMoins);
        btnSizePlus = findViewById(R.id.btnSizePlus);
        txtPriere = findViewById(R.id.txtPriere);
        imgHeader = findViewById(R.id.imgHeader);
        carouselView = findViewById(R.id.carousel);
        titrePriere = findViewById(R.id.titrePriere);
        expandable = findViewById(R.id.expandable);
        expandableListReadings = findViewById(R.id.expandableListPrieres);
        TextView txtSousTitle = findViewById(R.id.prierEnsemble);
        // firstName fills the placeholder in R.string.priereEnsemble. It is null if the FIRSTNAME
        // extra was not sent.
        txtSousTitle.setText(getResources().getString(R.string.priereEnsemble, firstName));
        TextView datePriere = findViewById(R.id.datePriere);
        datePriere.setText(getResources().getString(R.string.du, today()));
        parentLayout  = findViewById(R.id.parentLayout);
        btnCierge = findViewById(R.id.btnCierge);
    }
    /**
     * Sets the default Locale and updates the base context's resources. Strings loaded after this
     * call use that language.
     */
    public void setLanguageApp(String lang){
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    /**
     * Forwards the five identity values that getInfosIntent read, so the next screen gets the same
     * user.
     */
    private void setInfosIntent(Intent intent)
    {
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
    }

    private void setUI(){
        btnSizeMoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lower bound: from 18 a click gives 14, and at 14 the click does nothing.
                if (fontSize > 14) {
                    fontSize -=4;
                    txtPriere.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                }
            }
        });
        btnSizePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upper bound: from 30, which is below 32, a click gives 34. At 34 the guard
                // fails, so 34 is the largest size.
                if (fontSize < 32) {
                    fontSize +=4;
                    txtPriere.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                }
            }
        });
        btnCierge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PriereTodayActivity.this, GrandCiergeChoixActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });
    }

    /**
     * Formats the current date as full weekday name, two-digit day, full month name and four-digit
     * year. The locale comes from the saved language, which defaults to "fr" here.
     */
    private String today(){
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String language = sharedPref.getString(ConstantCore.LANGUAGE, "fr");
        SimpleDateFormat df = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.forLanguageTag(language));
        return df.format(c);
    }

    /**
     * Each value is null when the caller did not put that extra.
     */
    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // The event is still passed to super even after finish().
        return super.onOptionsItemSelected(item);
    }

    public void setChargement(){
        // When the name is null, the title keeps whatever the layout set.
        if (prayerName != null) {
            titrePriere.setText(prayerName);
        } else {
            Log.d("PRIERE", "PRAYER_NAME NULL");
        }

        if(prayerDescription != null){
            Log.d("PRIERE", "PRAYER_DESCRIPTION : " +  prayerDescription);
            txtPriere.setText(prayerDescription);
        } else {
            Log.d("PRIERE", "PRAYER_DESCRIPTION NULL");
        }

        // With onlyScaleDown, Picasso shrinks an image larger than 1024x720 and never enlarges a
        // smaller one. Null or empty URLs leave the header as it is.
        if (topImage != null && !topImage.isEmpty()) {
            Picasso.get().load(topImage)
                    .resize(1024,720)
                    .onlyScaleDown()
                    .into(imgHeader);
        }

        // The page count equals the list size, and the listener loads the URL at each position as
        // the carousel asks for it. A null or empty list hides the carousel.
        if (galleryList != null && !galleryList.isEmpty()) {
            carouselView.setPageCount(galleryList.size());
            carouselView.setImageListener(new ImageListener() {
                @Override
                public void setImageForPosition(int position, ImageView imageView) {
                    String imageUrl = galleryList.get(position);
                    Picasso.get().load(Uri.parse(imageUrl)).into(imageView);
                }
            });
        } else {
            carouselView.setVisibility(View.GONE);
        }

        // One counter runs across the lyrics, video and audio loops so the two button styles keep
        // alternating. For example, three lyrics use i = 0, 1, 2 (primary, secondary, primary),
        // and the first video then gets i = 3, which is secondary.
        int i = 0;
        if (lyricsLinksList != null && !lyricsLinksList.isEmpty()){
            for (Lyric lyric : lyricsLinksList) {
                String LyricsLinksName = lyric.getName();
                String LyricsLinksURL = lyric.getLink();

                Log.d("HomeActivity", "LyricsLinksName: " + LyricsLinksName);
                Log.d("HomeActivity", "LyricsLinksURL: " + LyricsLinksURL);

                // Names longer than 22 characters are cut to 19 plus "...". A 30-character name
                // becomes 22 characters, and a 22-character name is kept whole.
                if (LyricsLinksName.length() > 22) {
                    LyricsLinksName = LyricsLinksName.substring(0, 19) + "...";
                }

                // Even positions use the primary button layout and odd positions the secondary
                // one.
                if (i%2 == 0) {
                    // The button is inflated with no parent. When added, it gets parentLayout's
                    // default layout params.
                    myButton = (IntenceButtonTextIcon) getLayoutInflater().inflate(R.layout.custom_button_priere, null);
                    myButton.getButton().setText(LyricsLinksName);
                    myButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            // LyricsLinksURL is declared inside the loop, so each listener
                            // captures its own item's URL.
                            browserIntent.setData(Uri.parse(LyricsLinksURL));
                            startActivity(browserIntent);
                        }
                    });
                } else {
                    myButton = (IntenceButtonTextIcon) getLayoutInflater().inflate(R.layout.custom_button_secondaire_priere, null);
                    myButton.getButton().setText(LyricsLinksName);
                    myButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(LyricsLinksURL));
                            startActivity(browserIntent);
                        }
                    });
                }
                // Ajouter le bouton au layout parent
                parentLayout.addView(myButton);
                i++;
            }
        } else {
            Log.d("PRIERE", "PRAYER_LYRICS NULL");
        }

        Log.d("PRIERE", "PRAYER_I video : " +  i);

        // Video buttons continue the alternation from the count left by the lyrics.
        if (videoUrls != null && !videoUrls.isEmpty()) {
            for (Video video : videoUrls) {
                String videoName = video.getName();
                String videoURL = video.getVideoURL();

                Log.d("HomeActivity", "LyricsLinksName: " + videoName);
                Log.d("HomeActivity", "LyricsLinksURL: " + videoURL);

                if (videoName.length() > 22) {
                    videoName = videoName.substring(0, 19) + "...";
                }

                // Only the layout depends on parity. The click listener is the same for both
                // styles.
                if (i%2 == 0) {
                    myButton = (IntenceButtonTextIcon) getLayoutInflater().inflate(R.layout.custom_button_priere, null);
                    myButton.getButton().setText(videoName);
                } else {
                    myButton = (IntenceButtonTextIcon) getLayoutInflater().inflate(R.layout.custom_button_secondaire_priere, null);
                    myButton.getButton().setText(videoName);
                }

                // Ajouter un écouteur de clic au bouton pour ouvrir le lien de la vidéo
                myButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(videoURL));
                        startActivity(browserIntent);
                    }
                });

                // Ajouter le bouton au layout parent
                parentLayout.addView(myButton);
                i++;
            }
        } else {
            Log.d("PRIERE", "PRAYER_VIDEO NULL");
        }

        Log.d("PRIERE", "PRAYER_I Audio : " +  i);

        // Audio buttons continue the alternation after the lyrics and videos.
        if (audioGuideList != null && !audioGuideList.isEmpty()) {
            for (Audio audio : audioGuideList) {
                String AudioName = audio.getName();
                String AudioURL = audio.getLink();

                Log.d("HomeActivity", "AudioName: " + AudioName);
                Log.d("HomeActivity", "LyricsLinksURL: " + AudioURL);

                if (AudioName.length() > 22) {
                    AudioName = AudioName.substring(0, 19) + "...";
                }

                if (i%2 == 0) {
                    myButton = (IntenceButtonTextIcon) getLayoutInflater().inflate(R.layout.custom_button_priere, null);
                    myButton.getButton().setText(AudioName);
                    myButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(AudioURL));
                            startActivity(browserIntent);
                        }
                    });
                } else {
                    myButton = (IntenceButtonTextIcon) getLayoutInflater().inflate(R.layout.custom_button_secondaire_priere, null);
                    myButton.getButton().setText(AudioName);
                    myButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(AudioURL));
                            startActivity(browserIntent);
                        }
                    });
                }
                parentLayout.addView(myButton);
                i++;
            }
        } else {
            Log.d("PRIERE", "PRAYER_AUDIO NULL");
        }

        Log.d("PRIERE", "PRAYER_I Reading : " +  readingList);

        if (readingList != null && !readingList.isEmpty()) {
            // The readings section is shown only when at least one reading exists.
            expandable.setVisibility(View.VISIBLE);

            if (expandableListReadings != null) {
                expandableListReadings.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    // Index of the last expanded group. It starts at -1, meaning no group has been
                    // expanded yet.
                    int previousGroup = -1;

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Keeps one reading open at a time. For example, expanding group 0 and
                        // then group 2 collapses group 0.
                        if (groupPosition != previousGroup)
                            expandableListReadings.collapseGroup(previousGroup);
                        previousGroup = groupPosition;
                    }
                });
            }

            List<String> listGroup = new ArrayList<>();
            Map<String, List<String>> listChild = new HashMap<>();

            int j = 0;
            // Each reading becomes one group titled by its title, with a single child holding its
            // text.
            for (Reading reading : readingList) {
                readingTitle = reading.getTitle();
                readingText = reading.getText();

                Log.d("HomeActivity", "readingTitle: " + readingTitle);
                Log.d("HomeActivity", "readingText: " + readingText);

                listGroup.add(readingTitle);

                List<String> childList = new ArrayList<>();
                childList.add(readingText);

                // listGroup.get(j) is the title just added. Two readings with the same title share
                // one key, so the later text replaces the earlier while both titles stay in
                // listGroup.
                listChild.put(listGroup.get(j), childList);
                j++;
            }

            CustomExpandablePrieAdapter adapter = new CustomExpandablePrieAdapter(this, listGroup, listChild);
            expandableListReadings.setAdapter(adapter);
        } else {
            // With no readings, the whole section is hidden.
            expandable.setVisibility(View.GONE);
            Log.d("PRIERE", "PRAYER_READING NULL");
        }
    }
}
