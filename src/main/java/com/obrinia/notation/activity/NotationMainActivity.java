/*
 * Lets the user rate the app and send that rating. envoyerAvis checks the note and the connection,
 * builds the message and starts an ObriniaClient; OnSocketCompleted then reads the reply. The send
 * button is disabled while a request runs and enabled again only on failure. On success a
 * thank-you toast is shown and the screen closes.
 */
package com.obrinia.notation.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldatia.ndlourdes.R;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.Utils;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rating of the app: a note from 1 to 5 and an optional comment, sent as SEND_AVIS_APP. "Plus tard"
 * closes the screen without sending. Opened by HomeActivity.notation().
 */
public class NotationMainActivity extends AppCompatActivity implements OnSocketCompleted {

    private RatingBar ratingNotation;
    private EditText commentaireNotation;
    private Button btnEnvoyer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.titleToolbar)).setText(getString(R.string.notation_titre));
        setSupportActionBar(toolbar);
        // The toolbar's own TextView carries the title, so the action bar's title is hidden and
        // the text appears only once.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ratingNotation = findViewById(R.id.ratingNotation);
        commentaireNotation = findViewById(R.id.commentaireNotation);
        btnEnvoyer = findViewById(R.id.btnEnvoyerNotation);

        btnEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                envoyerAvis();
            }
        });
        findViewById(R.id.btnPlusTardNotation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void envoyerAvis() {
        // Zero stars stops here with a toast. The cast below then truncates the rating, so 3.5
        // stars would be sent as "3".
        if (ratingNotation.getRating() < 1) {
            Toast.makeText(this, getString(R.string.notation_sans_note), Toast.LENGTH_SHORT).show();
            return;
        }
        // When offline, the helper asks for a connection and nothing is sent; the button stays
        // enabled.
        if (!Utils.getConnectivityStatus(getApplicationContext())) {
            Utils.demandeInternet(this);
            return;
        }
        // Stays null if building the message fails. ObriniaClient then returns null without making
        // a request, and the reply handler shows the failure toast and re-enables the button.
        String jobAvis = null;
        try {
            jobAvis = ObriniaHelpers.generateMessageNotationApp(ConstantCore.APP_ID, ConstantCore.SITE_ID,
                    Utils.getAppsVersion(this, getPackageName()), String.valueOf((int) ratingNotation.getRating()),
                    commentaireNotation.getText().toString().trim(), String.valueOf(Build.VERSION.SDK_INT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No second send while this one is under way.
        btnEnvoyer.setEnabled(false);
        new ObriniaClient(this, getApplicationContext()).execute(jobAvis);
    }

    @Override
    public void OnSocketCompleted(String sResponse) {
        boolean status = false;
        try {
            // True only when there is a reply, it parses as a JSON object, and its Status is true;
            // a reply that is not JSON throws, and status stays false.
            status = sResponse != null && new JSONObject(sResponse).optBoolean("Status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status) {
            Toast.makeText(this, getString(R.string.notation_merci), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.notation_echec), Toast.LENGTH_SHORT).show();
            btnEnvoyer.setEnabled(true);
        }
    }
}
