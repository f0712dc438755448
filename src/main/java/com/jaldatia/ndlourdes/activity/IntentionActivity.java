/*
 * Shows a prayer-intention form whose send button opens a confirmation dialog; its continue button
 * dismisses the dialog and closes the screen. getUI has to run before the listener is attached in
 * onCreate, since btnEnvoyer is null until it has been looked up.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.jaldatia.ndlourdes.R;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

public class IntentionActivity extends AppCompatActivity {

    LinearLayout btnEnvoyer;
    EditText textpriere;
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
        setContentView(R.layout.activity_intention);
        getUI();
        placeToolbar();
        btnEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogSendSuccess();
            }
        });


    }

    public void getUI(){
        textpriere = findViewById(R.id.textPriere);
        btnEnvoyer = findViewById(R.id.btnEnvoyer);
    }

    /**
     * Inflates the popup with no parent because the dialog supplies its own container;
     * continueButton is looked up in that inflated view, not in the activity's layout.
     */
    public void openDialogSendSuccess(){
        View view = this.getLayoutInflater().inflate(R.layout.popup_send_success, null);
        AlertDialog.Builder dialogSendSuccess = new AlertDialog.Builder(this);
        dialogSendSuccess.setView(view);
        LinearLayout continueButton = view.findViewById(R.id.btnContinue);


        // The listener below needs this dialog instance to dismiss it, so the dialog is created
        // and shown first.
        final AlertDialog alertDialog = dialogSendSuccess.create();
        alertDialog.show();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so it does not stay attached to a closing
                // activity.
                alertDialog.dismiss();
                IntentionActivity.this.finish();
            }
        });
    }

    public void placeToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleToolBarIntention));
        setSupportActionBar(toolbar);
        // Shows the up arrow on the toolbar set just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
