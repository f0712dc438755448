/*
 * Entry screen of the candle flow, offering three panels. The candelabre panel opens
 * WebviewActivity with DESTINATION "CANDELABRE" and no CATEGORY_LIST. The chapelles panel opens
 * WebviewActivity with CATEGORY_LIST "0". The sanctuary panel opens GrandCiergeActivity, which
 * leads on to GrandCierge2Activity and then WebviewActivity. Each outgoing Intent carries the six
 * identity extras from the incoming one, read in onCreate before setUI attaches the listeners.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.jaldatia.ndlourdes.R;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

public class GrandCiergeChoixActivity extends AppCompatActivity {

    /**
     * Identity values carried through every step of the candle flow until WebviewActivity.
     */
    private String uid;
    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String firebaseToken;

    private RelativeLayout relativeCandelabreGrotte;
    private RelativeLayout relativeChapellesLumiere;
    private RelativeLayout relativeGrandCiergeSanctuaire;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration override = new Configuration();

        SharedPreferences sharedPreferences = base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        override.setLocale(Locale.forLanguageTag(sharedPreferences.getString(ConstantCore.LANGUAGE, "")));

        final Context context = base.createConfigurationContext(override);

        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);

        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grand_cierge_choix);

        getUI();

        placeToolbar();

        getInfosIntent();

        setUI();
    }

    /**
     * Binds the three panels; it must run before setUI attaches listeners to them.
     */
    private void getUI() {
        relativeCandelabreGrotte = findViewById(R.id.relativeCandelabreGrotte);
        relativeChapellesLumiere = findViewById(R.id.relativeChapellesLumiere);
        relativeGrandCiergeSanctuaire = findViewById(R.id.relativeGrandCiergeSanctuaire);
    }

    private void setUI() {
        SharedPreferences settings = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        settings.getString(ConstantCore.LANGUAGE, "");

        // This path uses the DESTINATION key rather than CATEGORY_LIST, so WebviewActivity must
        // tell the two cases apart by which key is present.
        relativeCandelabreGrotte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(GrandCiergeChoixActivity.this, WebviewActivity.class);
                intent.putExtra("DESTINATION", "CANDELABRE");
                setInfosIntent(intent);

                startActivity(intent);
            }
        });

        relativeChapellesLumiere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GrandCiergeChoixActivity.this, WebviewActivity.class);
                setInfosIntent(intent);
                // putExtra with an existing key replaces its value, so the second setInfosIntent
                // call leaves the same six values.
                intent.putExtra("CATEGORY_LIST", "0");
                setInfosIntent(intent);

                startActivity(intent);
            }
        });

        relativeGrandCiergeSanctuaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sanctuary path takes two more choices, DEST and then a panel, before
                // reaching the web view.
                Intent intent = new Intent(GrandCiergeChoixActivity.this, GrandCiergeActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });


    }

    /**
     * Keys match what the next screens' getInfosIntent methods read.
     */
    private void setInfosIntent(Intent intent) {
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    /**
     * Missing extras become null and are forwarded as null.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Sets the shared candle title and enables the up arrow.
     */
    public void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.deposerCierge));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the activity; super's result is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
