/*
 * Lets the user send a friend request, either by scanning a QR code with the camera or by typing a
 * friend code into a field that is revealed on demand. Both paths call sendFriendRequestOdoo,
 * which builds a request message from the user identifiers read out of the launching intent and
 * runs it on a fresh ObriniaClient. The server's reply comes back through OnSocketCompleted.
 * There, the visibility of layoutUseCode decides whether to react in scan mode (toast, then go to
 * the friends list) or in code mode (a button state or an error on the input field). The scanner
 * decodes a single result at a time and is re-armed after each handled reply.
 */
package com.obrinia.mesamis.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.IntenceInput;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.mesamis.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Embedded camera scanner; it is paused and resumed with the activity lifecycle and armed for
     * one decode at a time.
     */
    private CompoundBarcodeView barcodeView;
    private LinearLayout btnUseCode, layoutUseCode, btnSendRequest;
    private IntenceInput inputFriendCode;
    private String uid;
    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;
    /**
     * Holds the text of the last scanned code; it starts empty and is only written by the scan
     * callback.
     */
    private String uuid = "";
    private TextView tvBtnSendRequest;
    private ContentLoadingProgressBar spinnerSendRequest;
    private ImageView ImgSendFriendRequest;

    /**
     * Receives scanner output; because decoding is armed with decodeSingle, it fires at most once
     * until decodeSingle is called again.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            Log.d("SCANQRCODE", "barcodeResult : "+result);

            // Only a scan that produced text sends a request; the scanned text is used directly as
            // the friend code.
            if (result.getText() != null) {
                Log.d("SCANQRCODE2", "barcodeResult : "+result.getText());
                uuid = result.getText();
                sendFriendRequestOdoo(uuid);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    public void onResume() {
        barcodeView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeView.pause();
        super.onPause();
    }

    /**
     * Clears the scanner's overlay text and arms one decode; a later decode needs another
     * decodeSingle call, as made after each reply.
     */
    private void setParamsUI() {
        barcodeView.setStatusText("");
        barcodeView.decodeSingle(callback);
    }

    /**
     * Rebuilds the base context with the language tag stored in shared preferences, so that
     * resources on this screen resolve in the user's chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences sharedPreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);

        String language = sharedPreferences.getString(ConstantCore.LANGUAGE, "");
        config.setLocale(Locale.forLanguageTag(language));

        super.attachBaseContext(newBase.createConfigurationContext(config));

        // Runs after super.attachBaseContext so the activity already has its base context when
        // split resources are installed.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        // The order matters: getInfosIntent must fill uid and partnerId before any request is
        // built, and getUI must bind the views before setParamsUI and the listeners use them.
        placeToolbar();
        getInfosIntent();
        getUI();

        // The permission request is asynchronous, so the scanner is armed below without waiting
        // for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 0);
            }
        }

        setParamsUI();

        btnUseCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the screen into code mode; the replies in OnSocketCompleted test
                // layoutUseCode's visibility to tell the two modes apart.
                btnUseCode.setVisibility(View.GONE);
                layoutUseCode.setVisibility(View.VISIBLE);
            }
        });

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerSendRequest.show();
                ImgSendFriendRequest.setVisibility(View.GONE);

                // In code mode this sends whatever text is in the input field. The server's
                // answer (sent, or why not) is shown on this screen by OnSocketCompleted.
                sendFriendRequestOdoo(inputFriendCode.getInputText());
            }
        });
    }

    /**
     * Builds a friend-request message with generateMessageSendFriendRequest, using the friend code
     * as the second argument, and sends it the same way as sendFriendRequestOdoo.
     */
    private void sendFriendRequest(String codeFriend) {
        String message = null;

        try {
            message = ObriniaHelpers.generateMessageSendFriendRequest(
                    partnerId,
                    codeFriend,
                    uid,
                    ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("AddFriendActivity", "message : " + message);

        ObriniaClient obriniaClient = new ObriniaClient(this, this.getApplicationContext());
        obriniaClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    /**
     * Builds the request with the partner id, site id, uid and the friend code, plus a fixed
     * notification title and body. If building throws JSONException, message stays null and the
     * client is still started with it.
     */
    private void sendFriendRequestOdoo(String codeFriend) {
        String message = null;

        try {
            message = ObriniaHelpers.generateMessageSendFriendRequestOdoo(
                    partnerId,
                    ConstantCore.SITE_ID,
                    uid,
                    codeFriend,
                    "Demande d'ami",
                    "Vous avez recu une demande d'ami");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("AddFriendActivity", "sendFriendRequestOdoo: message : " + message);

        // A new client is created for every send because an AsyncTask instance can execute only
        // once. The activity is passed in as the first argument and implements OnSocketCompleted.
        // The thread-pool executor lets requests run in parallel instead of queuing on the serial
        // executor.
        ObriniaClient obriniaClient = new ObriniaClient(this, this.getApplicationContext());
        obriniaClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleAjoutAmis));
        titleToolbar.setTextColor(getResources().getColor(R.color.colorBlack));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because a toolbar was installed on the line above.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen; the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) { finish(); }
        return super.onOptionsItemSelected(item);
    }

    private void getUI() {
        barcodeView = findViewById(R.id.barcode_scanner);

        btnUseCode = findViewById(R.id.layoutBtnUseFriendCode);
        layoutUseCode = findViewById(R.id.layoutAddWithCode);
        btnSendRequest = findViewById(R.id.layoutBtnSendRequest);
        inputFriendCode = findViewById(R.id.inputFriendCode);
        tvBtnSendRequest = findViewById(R.id.tvBtnSendRequest);
        spinnerSendRequest = findViewById(R.id.spinnerSendRequest);
        // The spinner starts hidden and is only shown while a typed-code request is in flight.
        spinnerSendRequest.hide();
        ImgSendFriendRequest = findViewById(R.id.sendFriendRequest);
    }

    /**
     * Writes the five user fields into an intent under the same keys that getInfosIntent reads.
     */
    private void setInfosIntent(Intent intent) {
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
    }

    /**
     * getStringExtra returns null for any key the launching intent did not supply, so these fields
     * can be null when a request is built.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    @Override
    public void OnSocketCompleted(final String result) {
        // A null reply, an unparsable reply, or a reply without Status or Function falls through
        // to the generic service-problem toast.
        if (result != null) {
            try {
                JSONObject jResult = new JSONObject(result);
                Log.d("ProfilActivity", "response : " + jResult.toString());
                Boolean status = jResult.getBoolean("Status");
                Log.d("ProfilActivity", "status : " + status );
                String functionService = jResult.getString("Function");
                String message = "";

                // Replies for any other Function are ignored, and the scanner is not re-armed for
                // them.
                if (functionService.equals("SEND_FRIEND_REQUEST_ODOO")) {
                    spinnerSendRequest.hide();

                    if (status) {

                        // GONE means the code field was never opened, so the request came from a
                        // scan. A success then leaves this screen for the friends list and asks
                        // that list to refresh.
                        if (layoutUseCode.getVisibility() == View.GONE) {
                            Toast.makeText(this, getResources().getString(R.string.demandeOk), Toast.LENGTH_SHORT).show();

                            Intent i = new Intent(AddFriendActivity.this, AmisMainActivity.class);
                            i.putExtra("SHOW_FRAGMENT", "FRAGMENT_AMIS_LISTE");
                            i.putExtra("REFRESH_LIST", true);
                            startActivity(i);
                            finish();
                        }
                        else {
                            btnSendRequest.setBackgroundTintList(getResources().getColorStateList(R.color.colorSendRequestSuccess));
                            tvBtnSendRequest.setText(getResources().getString(R.string.envoye));
                            // Removing the listener blocks repeat sends while the confirmation
                            // state is shown.
                            btnSendRequest.setOnClickListener(null);


                            Handler handler = new Handler();

                            // Restore the send button after a short confirmation delay
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnSendRequest.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary500));
                                    tvBtnSendRequest.setText(getResources().getString(R.string.envoyerDemande));
                                    inputFriendCode.setInputTextValue("");

                                    // The replacement listener performs the same send as the
                                    // original one in onCreate.
                                    btnSendRequest.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            sendFriendRequestOdoo(inputFriendCode.getInputText());
                                            ImgSendFriendRequest.setVisibility(View.GONE);
                                            spinnerSendRequest.show();
                                        }
                                    });
                                }
                            }, 4000);
                        }
                    }
                    else {
                        // Message is read only on failure. Each known reason is shown as a toast
                        // in scan mode or as an error on the input field in code mode, and any
                        // other value gets the generic toast in both modes.
                        message = jResult.getString("Message");

                        if (message.equals("deja_envoye")) {
                            if (layoutUseCode.getVisibility() == View.GONE) {
                                Toast.makeText(this, getResources().getString(R.string.deja_envoye), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                inputFriendCode.setError(getResources().getString(R.string.deja_envoye));
                            }

                        }
                        else if (message.equals("deja_ami")) {
                            // Once btnUseCode has been tapped, nothing here hides layoutUseCode
                            // again, so later scan results are also reported through the input
                            // field.
                            if (layoutUseCode.getVisibility() == View.GONE) {
                                Toast.makeText(this, getResources().getString(R.string.deja_ami), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                inputFriendCode.setError(getResources().getString(R.string.deja_ami));
                            }

                        }
                        else if (message.equals("cest_moi")) {
                            if (layoutUseCode.getVisibility() == View.GONE) {
                                Toast.makeText(this, getResources().getString(R.string.cestMoi), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                inputFriendCode.setError(getResources().getString(R.string.cestMoi));
                            }

                        }
                        else if (message.equals("inconnu")) {
                            if (layoutUseCode.getVisibility() == View.GONE) {
                                Toast.makeText(this, getResources().getString(R.string.inconnu), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                inputFriendCode.setError(getResources().getString(R.string.inconnu));
                            }

                        }
                        else if (message.equals("ami_attente")) {
                            if (layoutUseCode.getVisibility() == View.GONE) {
                                Toast.makeText(this, getResources().getString(R.string.amiAttente), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                inputFriendCode.setError(getResources().getString(R.string.amiAttente));
                            }
                        }
                        else {
                            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Re-arms the scanner after every handled reply, successful or not, so the
                    // next code can be scanned. In scan mode after a success the activity is
                    // already finishing.
                    barcodeView.decodeSingle(callback);
                }

            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
