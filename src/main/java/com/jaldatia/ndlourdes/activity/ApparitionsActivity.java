/*
 * Shows the eighteen apparitions as an expandable list, with one group per apparition, one text
 * child and one image URL each. attachBaseContext applies the language saved in shared preferences
 * before any resource is read, so the titles and texts looked up by name later come from the
 * matching localized strings. onCreate builds three parallel collections, hands them to
 * CustomExpandableListAdapter, and installs a toolbar whose up button finishes the activity.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.adapter.CustomExpandableListAdapter;
import com.obrinia.core.domain.ConstantCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApparitionsActivity extends AppCompatActivity {

    private ExpandableListView expandableListView;

    /**
     * Builds a configuration with the saved language tag as locale and a font scale of 1.0. The
     * override has to be applied before this activity creates its resources, which is why it
     * precedes super.attachBaseContext. SplitCompat.install then gives this activity access to
     * split resources.
     */
    @Override
    protected void attachBaseContext(Context base) {

        Configuration config = new Configuration();

        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String langue = prefs.getString(ConstantCore.LANGUAGE, "");
        config.setLocale(Locale.forLanguageTag(langue));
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
        setContentView(R.layout.activity_apparitions);
        setupExpandableListView();
        placeToolbar();
    }

    /**
     * Resolves the string named titleApparitionN at runtime. If that name is absent, getIdentifier
     * returns 0 and an empty title is used instead of failing.
     */
    private String getApparitionTitle(int index) {
        Resources resources = getResources();
        int titleResId = resources.getIdentifier("titleApparition" + index, "string", getPackageName());
        if (titleResId != 0) {
            return resources.getString(titleResId);
        } else {
            return ""; // ou une valeur par défaut si le titre n'est pas trouvé
        }
    }
    private void setupExpandableListView() {
        expandableListView = findViewById(R.id.expandableListView);
        if (expandableListView != null) {
            // N'autoriser qu'un seul groupe ouvert à la fois
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    // previousGroup starts at -1 because nothing is open yet. Re-expanding the
                    // group already recorded skips the collapse, so it is not closed right after
                    // opening.
                    if (groupPosition != previousGroup) {
                        expandableListView.collapseGroup(previousGroup);
                    }
                    previousGroup = groupPosition;
                }
            });
        }

        List<String> listGroup = new ArrayList<>();
        Map<String, List<String>> listChild = new HashMap<>();
        List<List<String>> imageUrls = new ArrayList<>();
        // Group i gets the label "i. title", so labels stay distinct even when titles are empty,
        // which matters because listChild is keyed by label. For i = 3, %02d yields the image name
        // Apparition03.jpg.
        for (int i = 1; i <= 18; i++) {
            listGroup.add(i + ". " + getApparitionTitle(i));
            List<String> child = new ArrayList<>();

            String imageUrl = "https://static.media-host.example/img/app-site/apparitions/Apparition" + String.format("%02d", i) + ".jpg";
            Log.d("ApparitionsActivity", "imageUrl: " + imageUrl);

            // Unlike the title, the body text has no fallback, so each txtApparitionN string must
            // exist for getString to resolve it.
            child.add(getString(getResources().getIdentifier("txtApparition"+i, "string", getPackageName())));
            listChild.put(listGroup.get(i-1),child);

            // Une image par groupe
            List<String> imageUrlList = new ArrayList<>();
            imageUrlList.add(imageUrl);

            imageUrls.add(imageUrlList);
        }

        Log.d("ApparitionsActivity", "listGroup: " + listGroup);
        Log.d("ApparitionsActivity", "listChild: " + listChild);
        Log.d("ApparitionsActivity", "imageUrls: " + imageUrls);

        CustomExpandableListAdapter adapter = new CustomExpandableListAdapter(this, listGroup, listChild, imageUrls);
        expandableListView.setAdapter(adapter);
    }

    public void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView header = findViewById(R.id.titleToolbar);
        header.setText(getResources().getString(R.string.titleApparitions));

        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this activity instead of navigating to a parent; the super call still runs for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
