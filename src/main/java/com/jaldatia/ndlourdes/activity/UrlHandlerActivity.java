/*
 * Handles an incoming intent whose extras describe a link, then finishes right away in every case.
 * For type "urlExterne" it starts the home screen and then a browser on the URL picked for the
 * stored language. For "urlInterneProduit" it starts the home screen and then the web view screen
 * with a tunnel URL and a form-encoded body made from the stored credentials and a shop redirect.
 * The user identity comes from the same preferences the start screen fills.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;

public class UrlHandlerActivity extends AppCompatActivity {
    /**
     * Passed to the home screen; it holds only the value present when onCreate builds the intents.
     */
    private String firebaseToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFirebaseToken();
        setContentView(R.layout.activity_url_handler);

        String email;
        String firstName;
        String lastName;
        String uid;
        String partnerId;
        String password;
        String langue;
        // récuperer les informations de l'utilisateur :

        SharedPreferences mSharedPref;
        mSharedPref = getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);
        email = mSharedPref.getString(Constant.YST_USER_MAIL, "");
        firstName = mSharedPref.getString(Constant.FIRSTNAME, "");
        lastName = mSharedPref.getString(Constant.LASTNAME, "");
        uid = mSharedPref.getString(Constant.YST_UID, "");
        partnerId = mSharedPref.getString(Constant.PARTNER_ID, "");
        password = mSharedPref.getString(Constant.YST_USER_PASSWORD, "");
        // "none" when no language is stored; uppercased to "NONE", it matches no extra, so the
        // first listed language is used below.
        langue = mSharedPref.getString(ConstantCore.LANGUAGE,"none");

        Log.d("UrlHandlerActivity","Je suis rentré");
        // Without extras nothing is started and the activity only finishes.
        if(getIntent() != null && getIntent().getExtras() != null) {
            Log.d("UrlHandlerActivity",getIntent().toString());
            Log.d("UrlHandlerActivity",getIntent().getExtras().toString());

            String typeIntent = getIntent().getExtras().getString("type");

            if(typeIntent != null) {
                Log.d("UrlHandlerActivity","Type : "+typeIntent);
                if(typeIntent.equals("urlExterne")) {
                    String sTabLangues = getIntent().getExtras().getString("langues");
                    Log.d("UrlHandlerActivity","Langues : "+sTabLangues);
                    // Example: langues "FR,EN" with stored "en" uses the "EN" extra; a stored "de"
                    // with no "DE" extra falls back to the "FR" extra.
                    String[] tabLangues = sTabLangues.split(",");

                    // Locale.ROOT keeps the casing independent of the device locale, so the key
                    // matches the extra names.
                    String detectLangue = langue.toUpperCase(Locale.ROOT);
                    String extrasLangue = getIntent().getExtras().getString(detectLangue);

                    // Repli sur la première langue proposée
                    if(extrasLangue == null) {
                        extrasLangue = getIntent().getExtras().getString(tabLangues[0]);
                    }

                    Log.d("UrlHandlerActivity","URL externe : "+extrasLangue);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(extrasLangue));

                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("EMAIL", email);
                    intent.putExtra("FIRSTNAME", firstName);
                    intent.putExtra("LASTNAME", lastName);
                    intent.putExtra("UID", uid);
                    intent.putExtra("PARTNER_ID", partnerId);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    // Home is started before the browser so the browser ends up on top and Back
                    // returns to home.
                    startActivity(intent);
                    startActivity(browserIntent);
                }
                else if(typeIntent.equals("urlInterneProduit")) {
                    String urlProduitTmp;
                    String urlProduitCall;
                    try {
                        // tunnel is a JSON object keyed by the uppercase language; a missing key
                        // throws JSONException, rethrown below as RuntimeException.
                        urlProduitTmp = Constant.links.tunnel.getString(langue.toUpperCase());
                        // indexOf("/shop/") + 6 points just past that segment: ".../fr/shop/abc"
                        // gives "abc". Without the segment, -1 + 6 = 5 and the substring starts at
                        // index 5.
                        int indiceDebut = getIntent().getExtras().getString("url").indexOf("/shop/")+6;
                        String sousUrl = getIntent().getExtras().getString("url").substring(indiceDebut);

                        // The stored language picks the redirect prefix; any other value,
                        // including "none", uses "/fr/shop/". Each part is URL-encoded as UTF-8 to
                        // form an application/x-www-form-urlencoded body.
                        switch (langue) {
                            case "fr":
                                urlProduitCall = "email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + java.net.URLEncoder.encode(password, "UTF-8") + "&redirect=" + java.net.URLEncoder.encode("/fr/shop/" + sousUrl, "UTF-8");
                                break;
                            case "en":
                                urlProduitCall = "email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + java.net.URLEncoder.encode(password, "UTF-8") + "&redirect=" + java.net.URLEncoder.encode("/en/shop/" + sousUrl, "UTF-8");
                                break;
                            case "es":
                                urlProduitCall = "email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + java.net.URLEncoder.encode(password, "UTF-8") + "&redirect=" + java.net.URLEncoder.encode("/es/shop/" + sousUrl, "UTF-8");
                                break;
                            case "it":
                                urlProduitCall = "email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + java.net.URLEncoder.encode(password, "UTF-8") + "&redirect=" + java.net.URLEncoder.encode("/it/shop/" + sousUrl, "UTF-8");
                                break;
                            default:
                                urlProduitCall = "email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + java.net.URLEncoder.encode(password, "UTF-8") + "&redirect=" + java.net.URLEncoder.encode("/fr/shop/" + sousUrl, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Java requires every platform to support UTF-8, so this catch is only a
                        // formal requirement of URLEncoder.encode.
                        throw new RuntimeException(e);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    Log.d("UrlHandlerActivity 1","URL produit : "+getIntent().getExtras().getString("url"));
                    Log.d("UrlHandlerActivity 2","URL produit : "+urlProduitTmp);

                    // The web view screen receives the tunnel URL and the encoded body as extras.
                    Intent intent = new Intent(this, WebviewActivity.class);
                    intent.putExtra("URL", urlProduitTmp);
                    intent.putExtra("POSTDATA",    urlProduitCall);

                    Intent homeIntent = new Intent(this, HomeActivity.class);
                    homeIntent.putExtra("EMAIL", email);
                    homeIntent.putExtra("FIRSTNAME", firstName);
                    homeIntent.putExtra("LASTNAME", lastName);
                    homeIntent.putExtra("UID", uid);
                    homeIntent.putExtra("PARTNER_ID", partnerId);
                    homeIntent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    // As in the external case, home goes first so the web view sits on top of it.
                    startActivity(homeIntent);
                    startActivity(intent);
                }
            }
        }
        // Runs on every path, so this activity never stays in the back stack.
        finish();

    }

    public String getFirebaseToken() {
        //Récupération du token firebase
        // The token already held is returned at once, since onCreate passes it on before the request below ends
        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        // A renewed token only updates the field; intents already started keep the earlier value.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Token", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        firebaseToken = task.getResult().getToken();

                        // Log
                        Log.d("Firebase Token", firebaseToken);
                    }
                });
        return firebaseToken;
    }
}
