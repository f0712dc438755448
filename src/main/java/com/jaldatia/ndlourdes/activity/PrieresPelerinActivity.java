/*
 * Shows ten pilgrim prayers as an accordion in which only one group stays open at a time. Group
 * titles are string resources looked up by name from titlePrieresPelerin1 to
 * titlePrieresPelerin10. Each group's single child is the text "txt_prieres_pelerin_N", which is
 * passed to the adapter as is. The saved locale and a fixed 1.0 font scale are applied before the
 * views are created.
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
import com.jaldatia.ndlourdes.adapter.CustomExpandablePrieresAdapter;
import com.obrinia.core.domain.ConstantCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PrieresPelerinActivity extends AppCompatActivity {

    private ExpandableListView expandableListPrieres;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences sharedPref = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        config.setLocale(Locale.forLanguageTag(sharedPref.getString(ConstantCore.LANGUAGE, "")));
        Context context = newBase.createConfigurationContext(config);
        // fontScale is set after the context is created, so it takes effect through
        // applyOverrideConfiguration, which runs before super.attachBaseContext.
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
        super.attachBaseContext(context);

        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prieres_pelerin);
        setupExpandableListPrieres();
        placeToolbar();
    }

    /**
     * Looks up the resource "titlePrieresPelerin" plus index, for example "titlePrieresPelerin3"
     * for index 3. getIdentifier returns 0 when no such string exists, and then the title is
     * empty.
     */
    private String getPrieresPelerinTitle(int index) {
        Resources res = getResources();
        int titleResId = res.getIdentifier("titlePrieresPelerin" + index, "string", getPackageName());
        if (titleResId != 0) {
            return res.getString(titleResId);
        } else {
            return "";
        }
    }


    private void setupExpandableListPrieres() {
        expandableListPrieres = findViewById(R.id.expandableListPrieres);
        if (expandableListPrieres != null) {
            expandableListPrieres.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Starts at -1 because no group has been expanded yet. Expanding a different group
                // collapses the previous one.
                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (groupPosition != previousGroup)
                        expandableListPrieres.collapseGroup(previousGroup);
                    previousGroup = groupPosition;
                }
            });
        }

        // Liste des groupes (titres)
        List<String> listGroup = new ArrayList<>();
        Map<String, List<String>> listChild = new HashMap<>();

        // Liste complète des titres pour les prières
        for (int i = 1; i <= 10; i++) {
            String title = getPrieresPelerinTitle(i);
            listGroup.add(title);
            List<String> childList = new ArrayList<>();
            // The child is a resource-name string, not the prayer text itself.
            childList.add("txt_prieres_pelerin_" + i);
            // Titles are map keys, so several missing titles all become "" and share one entry
            // that holds the last child.
            listChild.put(listGroup.get(i - 1), childList);
        }
        // Log pour vérifier les valeurs de listGroup et listChild
        Log.d("ApparitionsActivity", "listGroup: " + listGroup);
        Log.d("ApparitionsActivity", "listChild: " + listChild);

        // Créer et assigner l'adaptateur à la ExpandableListView
        CustomExpandablePrieresAdapter adapter = new CustomExpandablePrieresAdapter(this, listGroup, listChild);
        expandableListPrieres.setAdapter(adapter);
    }

    public void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        // The toolbar shows the screen title from R.string.titlePrieresPelerin.
        titleToolbar.setText(getResources().getString(R.string.titlePrieresPelerin));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow from placeToolbar arrives as android.R.id.home and closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
