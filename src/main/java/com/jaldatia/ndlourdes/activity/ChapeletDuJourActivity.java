/*
 * Shows the rosary of the day: four fixed prayers, a language-specific illustration, the weekday
 * name, and an expandable list of five mysteries chosen by the current weekday. onCreate must keep
 * its order: getUI fills the view fields every later step uses, and today stores the French
 * weekday in formattedDate. setupExpandableListChapelet then maps that weekday to a mystery set,
 * whose key in jourSemaine is what the title and text resource names are built from. The locale
 * applied in attachBaseContext decides which localized strings those names resolve to.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.adapter.CustomExpandableChapeletAdapter;
import com.obrinia.core.domain.ConstantCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChapeletDuJourActivity extends AppCompatActivity {

    private ExpandableListView expandableListChapeletDuJour;
    private ImageView imageChapelet;
    private TextView titlePrieres1, titlePrieres2, titlePrieres3, titlePrieres4;
    private TextView textPrieres1, textPrieres2, textPrieres3, textPrieres4, textJour, mystereDayTxt;
    /**
     * formattedDate holds the lowercase French weekday that picks the mysteries, and jourSemaine
     * holds the resulting resource-name key. formattedDateMaj holds the capitalized weekday in the
     * app language that is shown in textJour.
     */
    private String formattedDate;
    private String langue;
    private String jourSemaine;
    private String formattedDateMaj;

    /**
     * Same locale and font-scale setup as the other activities: the saved language becomes the
     * configuration locale, and the override is applied before resources exist, ahead of
     * super.attachBaseContext.
     */
    @Override
    protected void attachBaseContext(Context base) {

        Configuration config = new Configuration();

        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String language = prefs.getString(ConstantCore.LANGUAGE, "");
        config.setLocale(Locale.forLanguageTag(language));

        // The language is read again with the default "none" and kept in langue for today(), which
        // formats the displayed weekday in that language.
        langue = prefs.getString(ConstantCore.LANGUAGE, "none");

        Context context = base.createConfigurationContext(config);

        // Définir la taille de police cohérente pour tous les appareils
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);

        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapelet_du_jour);
        Log.d("ApparitionsActivity", "onCreate: ");
        getUI();
        setTextViews();
        setImage();
        today();
        setupExpandableListChapelet();
        placeToolbar();
    }

    /**
     * The strings are parsed as HTML, so markup in them is shown as formatting rather than as
     * literal tags.
     */
    private void setTextViews() {
        String title1 = getString(R.string.titlePrieres1);
        String title2 = getString(R.string.titlePrieres2);
        String title3 = getString(R.string.titlePrieres3);
        String title4 = getString(R.string.titlePrieres4);
        String text1 = getString(R.string.textPrieres1);
        String text2 = getString(R.string.textPrieres2);
        String text3 = getString(R.string.textPrieres3);
        String text4 = getString(R.string.textPrieres4);

        titlePrieres1.setText(Html.fromHtml(title1));
        titlePrieres2.setText(Html.fromHtml(title2));
        titlePrieres3.setText(Html.fromHtml(title3));
        titlePrieres4.setText(Html.fromHtml(title4));
        textPrieres1.setText(Html.fromHtml(text1));
        textPrieres2.setText(Html.fromHtml(text2));
        textPrieres3.setText(Html.fromHtml(text3));
        textPrieres4.setText(Html.fromHtml(text4));
    }

    private void setImage() {
        SharedPreferences prefs = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String language = prefs.getString(ConstantCore.LANGUAGE, "");
        Log.d("ApparitionsActivity", "language: " + language);

        // Picks the illustration by the stored language: es, en and it have their own drawable,
        // and any other value, including an unset preference, falls back to the fr image.
        if (language.equals("es")) {
            imageChapelet.setImageResource(R.drawable.illus_chapelet_chapeletes_es);
        } else if (language.equals("en")) {
            imageChapelet.setImageResource(R.drawable.illus_chapelet_chapelet_en);
        } else if (language.equals("it")) {
            imageChapelet.setImageResource(R.drawable.illus_chapelet_chapelet_it);
        } else {
            imageChapelet.setImageResource(R.drawable.illus_chapelet_chapelet_fr);
        }
    }

    private void getUI() {
        titlePrieres1 = findViewById(R.id.titlePrieres1);
        titlePrieres2 = findViewById(R.id.titlePrieres2);
        titlePrieres3 = findViewById(R.id.titlePrieres3);
        titlePrieres4 = findViewById(R.id.titlePrieres4);
        textPrieres1 = findViewById(R.id.textPrieres1);
        textPrieres2 = findViewById(R.id.textPrieres2);
        textPrieres3 = findViewById(R.id.textPrieres3);
        textPrieres4 = findViewById(R.id.textPrieres4);
        imageChapelet = findViewById(R.id.imageChapelet);
        textJour = findViewById(R.id.textJour);
        mystereDayTxt = findViewById(R.id.mystereDayTxt);
    }

    /**
     * Upper-cases only the first character using the default locale, e.g. "mardi" becomes "Mardi";
     * null and empty strings are returned unchanged.
     */
    private String capitalizeFirstLetter(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    // Le jour en français sert au choix des mystères, celui dans la langue de l'app à l'affichage
    private String today() {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        // Java formats French weekday names in lowercase, e.g. a Thursday yields "jeudi", which is
        // the exact form compared in setupExpandableListChapelet. The second format only affects
        // the displayed name.
        SimpleDateFormat frenchDateFormat = new SimpleDateFormat("EEEE", Locale.forLanguageTag("fr"));
        SimpleDateFormat languageDateFormat = new SimpleDateFormat("EEEE", Locale.forLanguageTag(langue));

        formattedDate = frenchDateFormat.format(currentTime);
        String formattedDateLang = languageDateFormat.format(currentTime);

        Log.d("ApparitionsActivity", "date : " + formattedDate);
        formattedDateMaj = capitalizeFirstLetter(formattedDateLang);
        textJour.setText(formattedDateMaj);

        return formattedDate;
    }

    /**
     * Builds the name "title" + jourSemaine + index, e.g. "titleJLumineux3" on a Thursday for
     * index 3, converts it through Html.fromHtml back to text, and resolves it. An unknown name
     * yields an empty title.
     */
    private String getChapeletTitle(int index) {
        Resources resources = getResources();
        Log.d("ApparitionsActivity", "jourSemaine Title : " + jourSemaine);
        Log.d("ApparitionsActivity", "index Title : " + index);
        String resourceName = "title" + jourSemaine + index;
        Log.d("ApparitionsActivity", "resourceName : " + resourceName);
        String resourceKey = String.valueOf(Html.fromHtml(resourceName));
        int titleResId = resources.getIdentifier(resourceKey, "string", getPackageName());
        if (titleResId != 0) {
            return resources.getString(titleResId);
        } else {
            return ""; // ou une valeur par défaut si le titre n'est pas trouvé
        }
    }

    private void setupExpandableListChapelet() {
        expandableListChapeletDuJour = findViewById(R.id.expandableListPrieres);
        if (expandableListChapeletDuJour != null) {
            // N'autoriser qu'un seul groupe ouvert à la fois
            expandableListChapeletDuJour.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    // Only expanding a different group closes the previous one; -1 marks that no
                    // group was open yet.
                    if (groupPosition != previousGroup) {
                        expandableListChapeletDuJour.collapseGroup(previousGroup);
                    }
                    previousGroup = groupPosition;
                }
            });
        }

        List<String> listGroup = new ArrayList<>();
        Map<String, List<String>> listChild = new HashMap<>();

        Log.d("ApparitionsActivity", "formattedDate : " + formattedDate);
        // Maps the French weekday to a mystery set: lundi and samedi give LSJoyeux, mardi and
        // vendredi MVDouloureux, mercredi and dimanche MDGlorieux, and jeudi JLumineux. This must
        // run before the loop below, because getChapeletTitle and the text names read jourSemaine.
        // Each branch also sets the heading in mystereDayTxt.
        if (formattedDate.compareTo("lundi") == 0 || formattedDate.compareTo("samedi") == 0) {
            jourSemaine = "LSJoyeux";
            mystereDayTxt.setText(getString(R.string.titleLSJoyeux));
        } else if (formattedDate.compareTo("mardi") == 0 || formattedDate.compareTo("vendredi") == 0) {
            jourSemaine = "MVDouloureux";
            mystereDayTxt.setText(getString(R.string.titleMVDouloureux));
        } else if (formattedDate.compareTo("mercredi") == 0 || formattedDate.compareTo("dimanche") == 0) {
            jourSemaine = "MDGlorieux";
            mystereDayTxt.setText(getString(R.string.titleMDGlorieux));
        } else if (formattedDate.compareTo("jeudi") == 0) {
            jourSemaine = "JLumineux";
            mystereDayTxt.setText(getString(R.string.titleJLumineux));
        }

        // Each set has five mysteries. For i = 2 on a Tuesday, the group title comes from
        // titleMVDouloureux2 and its single child from textMVDouloureux2. The text has no
        // fallback, so each such string must exist.
        for (int i = 1; i <= 5; i++) {

            String formattedTitle = getChapeletTitle(i);

            Log.d("ApparitionsActivity", "getChapeletTitle(i) : " + getChapeletTitle(i));
            Log.d("ApparitionsActivity", "formattedTitle" + formattedTitle);

            listGroup.add(formattedTitle);

            List<String> child = new ArrayList<>();
            String text = "text" + jourSemaine + i;
            String resourceKey = String.valueOf(Html.fromHtml(text));

            child.add(getString(getResources().getIdentifier(resourceKey, "string", getPackageName())));

            // listChild is keyed by the title string, so two equal titles would share one entry,
            // with the later child replacing the earlier one; group order comes from listGroup.
            listChild.put(listGroup.get(i - 1), child);
        }
        Log.d("ApparitionsActivity", "listGroup: " + listGroup);
        Log.d("ApparitionsActivity", "listChild: " + listChild);

        // This adapter receives only titles and texts, with no image list, unlike the apparitions
        // screen.
        CustomExpandableChapeletAdapter adapter = new CustomExpandableChapeletAdapter(this, listGroup, listChild);
        expandableListChapeletDuJour.setAdapter(adapter);
    }

    /**
     * Sets the toolbar heading and enables the up arrow, which onOptionsItemSelected turns into
     * finish().
     */
    public void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView header = findViewById(R.id.titleToolbar);
        header.setText(getResources().getString(R.string.titleChapeletDuJour));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
