/*
 * Second step of the candle flow: opens WebviewActivity with a CATEGORY_LIST chosen from two
 * things, the DEST extra from GrandCiergeActivity and which of two panels was tapped. With DEST
 * "pour_vous" the panels send "5" (pour vous) and "7" (pèlerinage); with any other DEST they send
 * "4" and "6". onCreate binds the views and reads the extras before setUI attaches listeners, and
 * the listeners read destinationCierge only at click time. The six identity extras are passed on
 * unchanged.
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

public class GrandCierge2Activity extends AppCompatActivity {

    /**
     * Identity values taken from the incoming Intent and copied onto each outgoing one.
     */
    private String uid;
    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String firebaseToken;
    /**
     * "pour_vous" or "pour_pelerinage" as sent by GrandCiergeActivity; only "pour_vous" is tested,
     * so every other value takes the else branches. The click handlers call equals on it, so the
     * DEST extra must be present.
     */
    private String destinationCierge;

    private RelativeLayout relativePourPelerinage;
    private RelativeLayout relativePourVous;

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
        setContentView(R.layout.activity_grand_cierge2);

        getUI();

        placeToolbar();

        getInfosIntent();

        setUI();
    }

    private void getUI() {
        relativePourPelerinage = findViewById(R.id.relativePourPelerinage);
        relativePourVous = findViewById(R.id.relativePourVous);
    }

    private void setUI() {
        // Example: DEST "pour_pelerinage" and a tap on this panel sends CATEGORY_LIST "4".
        relativePourVous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(destinationCierge.equals("pour_vous")) {
                    Intent intent = new Intent(GrandCierge2Activity.this, WebviewActivity.class);
                    setInfosIntent(intent);
                    intent.putExtra("CATEGORY_LIST", "5");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GrandCierge2Activity.this, WebviewActivity.class);
                    setInfosIntent(intent);
                    intent.putExtra("CATEGORY_LIST", "4");
                    startActivity(intent);
                }
            }
        });

        // Example: DEST "pour_vous" and a tap on this panel sends CATEGORY_LIST "7".
        relativePourPelerinage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(destinationCierge.equals("pour_vous")) {
                    Intent intent = new Intent(GrandCierge2Activity.this, WebviewActivity.class);
                    setInfosIntent(intent);
                    intent.putExtra("CATEGORY_LIST", "7");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GrandCierge2Activity.this, WebviewActivity.class);
                    setInfosIntent(intent);
                    intent.putExtra("CATEGORY_LIST", "6");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Writes the six values under the same keys getInfosIntent reads, so the next screen can read
     * them the same way; DEST is not forwarded.
     */
    private void setInfosIntent(Intent intent) {
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");

        // Only this screen reads DEST; it decides the category pair used by both panels.
        destinationCierge = getIntent().getStringExtra("DEST");
    }

    /**
     * Title string is shared with the other candle screens; the up arrow is handled in
     * onOptionsItemSelected.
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

        // Up closes this screen and returns to GrandCiergeActivity in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
