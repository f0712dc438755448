/*
 * Lets a user ask for a password-reset email. onCreate prefills the address from the MAIL_USER
 * extra and wires the send button to sendMail. sendMail checks connectivity and input, normalises
 * the address and sends the request message through ObriniaClient. OnSocketCompleted reads the
 * reply: a true STATUS shows a confirmation and moves on to SuccessPasswordActivity with the typed
 * address, and anything else shows an error toast. attachBaseContext applies the same saved-locale
 * and font-scale setup as CguActivity.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements OnSocketCompleted {

    private LinearLayout btnSendMail;
    private EditText input_mail;
    private ImageView idLogoApp;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale.forLanguageTag(newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "")));

        Context context = newBase.createConfigurationContext(configuration);
        configuration.fontScale = 1.0f;

        applyOverrideConfiguration(configuration);

        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        getUI();

        // The launching intent must carry extras that include MAIL_USER; an empty value leaves the
        // field blank for the user to fill in.
        Bundle extras = getIntent().getExtras();

        if (!extras.getString("MAIL_USER").equals("")) {
            input_mail.setText(extras.getString("MAIL_USER"));
        }

        btnSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMail();
            }
        });
    }

    private void sendMail() {
        // Without connectivity nothing is sent and Utils.demandeInternet is called instead; when
        // checkInput fails, this method does nothing further.
        if (Utils.getConnectivityStatus(getApplicationContext())) {
            if (Utils.checkInput(getApplicationContext(), input_mail)) {

                String emailSansMajuscule = input_mail.getText().toString().toLowerCase();
                String output = "";
                emailSansMajuscule = emailSansMajuscule.replaceAll(" ", "");

                try {
                    // If building the message fails, output stays the empty string and is still
                    // sent.
                    output = ObriniaHelpers.generateChangementPasswordMessage(emailSansMajuscule, ConstantCore.APP_ID);
                    Log.d("generateMotDePasse ", output);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new ObriniaClient(ChangePasswordActivity.this, getApplicationContext()).execute(output);
            }
        } else {
            Utils.demandeInternet(this);
        }
    }

    private void getUI() {
        btnSendMail = findViewById(R.id.btnSendMail);
        input_mail = findViewById(R.id.input_mail);
        idLogoApp = findViewById(R.id.idLogoApp);

        // Logo layout differs per site.
        if (ConstantCore.SITE_ID.equals("63")) {
            idLogoApp.setVisibility(View.GONE);
        } else if (ConstantCore.SITE_ID.equals("69")) {
            idLogoApp.getLayoutParams().width = 350;
            ((ViewGroup.MarginLayoutParams) idLogoApp.getLayoutParams()).topMargin = 400;
        }
    }

    @Override
    public void OnSocketCompleted(String output) {
        if (output != null) {
            try {
                JSONObject json = new JSONObject(output);

                // The key is the uppercase STATUS here; a missing or non-boolean value throws and
                // ends in the error toast.
                if (json.getBoolean("STATUS")) {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ChangePasswordActivity.this, SuccessPasswordActivity.class);
                    // Passes the address as typed, not the lowercased form that was sent.
                    intent.putExtra("MAIL_USER", input_mail.getText().toString());
                    startActivity(intent);
                    // finish removes this screen, so going back from the success screen does not
                    // return here.
                    finish();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.error_send_mail_password), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.error_send_mail_password), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.error_send_mail_password), Toast.LENGTH_SHORT).show();
        }
    }
}
