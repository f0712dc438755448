/*
 * Shows a static prayer page under the prier toolbar title, with an up arrow that closes it.
 * onCreate stores this app's site id in the shared ConstantCore.SITE_ID, loads preferences before
 * reading the language from them, and keeps the identity extras passed by the caller in fields.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

public class PrierActivity extends AppCompatActivity {

    SharedPreferences settings;

    private String uid;
    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String firebaseToken;

    private String appLanguage;

    /**
     * The saved language replaces the system one, and fontScale is pinned to 1.0 before
     * super.attachBaseContext so this screen's resources are built with both; SplitCompat.install
     * then makes split-module code and resources usable here.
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
        // ConstantCore.SITE_ID is static, so this assignment is seen by every later reader of it
        // in the process.
        ConstantCore.SITE_ID = Constant.SITE_ID;
        setContentView(R.layout.activity_prier);
        // Must run before the language read at the end of onCreate, which would otherwise call
        // getString on a null settings field.
        getPrefs();
        getUI();
        placeToolbar();
        getInfosIntent();
        appLanguage = settings.getString(ConstantCore.LANGUAGE, "");

    }

    public void getUI(){

    }

    private void getPrefs(){
        settings = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
    }

    public void placeToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.prier));
        setSupportActionBar(toolbar);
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
     * Reads the six extras under the same keys that setInfosIntent in GrotteDirectActivity writes;
     * a missing extra gives null.
     */
    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }
}
