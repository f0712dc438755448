/*
 * Confirms a password change: it appends the user's email from the MAIL_USER extra to the layout's
 * success text and offers a button back to MainActivity. The language comes from the shared
 * preference, read the same way as in MainActivity but with no device-locale fallback.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

public class SuccessPasswordActivity extends AppCompatActivity {

    private LinearLayout btnBackConnection;
    private TextView mdp_success_text;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        final SharedPreferences mSharedPref = newBase.getSharedPreferences(ConstantCore.PREF,Context.MODE_PRIVATE);
        String langue = mSharedPref.getString(ConstantCore.LANGUAGE,"");
        Locale languageToLoad = Locale.forLanguageTag(langue);
        config.setLocale(languageToLoad);
        Context ctx = newBase.createConfigurationContext(config);
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
        super.attachBaseContext(ctx);
        // Runs after super.attachBaseContext because it needs the attached context to reach
        // installed split modules.
        SplitCompat.install(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_success);
        btnBackConnection = findViewById(R.id.btnBackConnection);
        mdp_success_text = findViewById(R.id.mdp_success_text);
        String userMailSuccess = getIntent().getStringExtra("MAIL_USER");
        String successText = mdp_success_text.getText().toString();
        mdp_success_text.setText(successText + " " + userMailSuccess);
        btnBackConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivityInitial = new Intent(SuccessPasswordActivity.this, MainActivity.class);
                // Finishing first leaves only the new MainActivity on top of the stack.
                finish();
                startActivity(mainActivityInitial);
            }
        });
    }
}
