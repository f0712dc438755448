/*
 * Shows the donation information screen and forwards the user details it was started with to
 * DonationWebviewActivity when the donate button is pressed. The details (uid, email, partner id,
 * names, token) arrive as string extras on the launching intent. getInfosIntent stores them in
 * fields, and setInfosIntent copies them out under the same keys. The screen hides the tax section
 * unless the saved language is fr. It slides in a tutorial panel until the panel's button has been
 * pressed once, a choice kept in shared preferences under TUTO_DONATION.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationActivity extends AppCompatActivity {

    private final OkHttpClient client = new OkHttpClient();

    private View viewTuto;
    SharedPreferences settings;
    private Button btnFaireDon, btnCompris;
    private LinearLayout llImpot;
    private RelativeLayout tuto;
    /**
     * These are filled from the launching intent in onCreate; any extra that was not supplied
     * stays null and is forwarded as null.
     */
    private String uid, email, partnerId, firstName, lastName, firebaseToken, appLanguage;

    /**
     * Applies the saved language as locale and a fixed font scale. The override has to be set
     * before this activity loads resources, so it precedes super.attachBaseContext, and
     * SplitCompat.install follows once the base context is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        Configuration config = new Configuration();

        SharedPreferences prefs = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String langue = prefs.getString(ConstantCore.LANGUAGE, "");
        config.setLocale(Locale.forLanguageTag(langue));
        Context context = newBase.createConfigurationContext(config);

        // Définir la taille de police cohérente pour tous les appareils
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);

        super.attachBaseContext(context);

        SplitCompat.install(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes a shared static before anything else runs, so any code reading
        // ConstantCore.SITE_ID after this point sees Constant.SITE_ID.
        ConstantCore.SITE_ID = Constant.SITE_ID;
        setContentView(R.layout.activity_donation);
        // Order matters here. getPrefs must set settings before it is read for the language and
        // the tutorial flag. getUI must bind llImpot, tuto and the buttons before they are hidden,
        // animated or given listeners.
        getPrefs();
        getUI();
        placeToolbar();
        getInfosIntent();
        appLanguage = settings.getString(ConstantCore.LANGUAGE, "");
        Log.d("LANGUAGE", appLanguage);

        // Only fr keeps layoutImpot visible; es, en or an unset preference all hide it.
        if (!appLanguage.equals("fr")) {
            llImpot.setVisibility(View.GONE);
        }
        // The tutorial appears on every launch until TUTO_DONATION is true; slideUp also wires the
        // button that sets it.
        if (!settings.getBoolean("TUTO_DONATION", false)) {
            slideUp(tuto);
        }


        btnFaireDon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new intent gets the same six extras this activity received, so the web view
                // screen can read them under the same keys.
                Intent intent = new Intent(DonationActivity.this, DonationWebviewActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });
    }

    private void makePost() {
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            String URL = "https://shop-tunnel.example";

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("Title", "Android Volley Demo");
            jsonBody.put("Author", "Demo Author");
            final String requestBody = jsonBody.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("VOLLEY", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                }
            }) {

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                        // can get more details such as response.headers
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }
            };

            queue.add(stringRequest);

            Log.d("REQUEST_POST", "après request queue");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setInfosIntent(Intent intent) {
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    /**
     * Makes the panel visible before starting slide_in_top so the animation is drawn. btnCompris
     * only gets its listener here, so it has no handler from this class on launches where the
     * tutorial is skipped.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        view.startAnimation(animation);

        btnCompris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay view, slides the panel out, then stores TUTO_DONATION as true.
                // apply writes to disk asynchronously, but the in-memory preferences update at
                // once, so a later onCreate sees the flag.
                viewTuto.setVisibility(View.GONE);
                slideDown(tuto);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("TUTO_DONATION", true);
                editor.apply();
            }
        });

    }

    public void slideDown(View view) {
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        view.startAnimation(slideDown);
        view.setVisibility(View.GONE);
    }

    public void getUI() {
        btnCompris = findViewById(R.id.btnCompris);
        tuto = findViewById(R.id.tuto);
        viewTuto = findViewById(R.id.viewTuto);
        btnFaireDon = findViewById(R.id.btnFaireDon);
        llImpot = findViewById(R.id.layoutImpot);
    }

    private void getPrefs() {
        // This is the same preference file attachBaseContext reads, so the language checked in
        // onCreate matches the locale applied there.
        settings = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);

    }

    /**
     * The heading uses R.string.titleAbout. setSupportActionBar must run before
     * getSupportActionBar, which would otherwise have no toolbar to return.
     */
    public void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView header = findViewById(R.id.titleToolbar);
        header.setText(getResources().getString(R.string.titleAbout));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; other items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the six extras under the keys that setInfosIntent writes back out; getStringExtra
     * returns null for a missing key.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

}
