/*
 * Signs the user in to a donation site and shows the donation page in a WebView. onCreate reads
 * the email from the launching Intent and the password from shared preferences, configures the
 * WebView and clears cookies. It then POSTs form-encoded credentials with a redirect path chosen
 * by the saved language. Page scripts call back through the "AndroidFunction" bridge to close the
 * screen or show the spinner. File inputs go through an external chooser, and onActivityResult
 * returns the picked files through the stored callback.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DonationWebviewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleToolbar;

    private WebView webviewDonation;
    private ProgressBar loadingSpinner;

    private String email;
    private String firstName;
    private String lastName;
    private String password;

    /**
     * Set by onShowFileChooser and read by onActivityResult; only one chooser request is tracked,
     * so a new one replaces the previous callback.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private SharedPreferences settings;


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
        setContentView(R.layout.activity_donation_webview);

        // Read again from settings below; the value at that point is the one posted.
        password = getApplicationContext().getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(Constant.YST_USER_PASSWORD, "");

        getInfosIntent();

        placeToolbar();

        getUI();

        // Its language value picks the redirect path in the switch below.
        settings = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);

        String lang = settings.getString(ConstantCore.LANGUAGE, "");

        password = settings.getString(Constant.YST_USER_PASSWORD, "");


        WebSettings webSettings = webviewDonation.getSettings();
        // No caching, together with the cookie clearing below, means each open of this screen
        // starts without a previous session and goes through the login POST.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setLoadWithOverviewMode(true);

        // Removal is asynchronous with no callback; flush then persists the cookie store.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        // Page scripts reach this activity as window.AndroidFunction, and only the
        // @JavascriptInterface methods retour and openPayment are callable.
        webviewDonation.addJavascriptInterface(this, "AndroidFunction");

        webviewDonation.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, so a spinner shown by openPayment is hidden again
                // when the next page finishes.
                loadingSpinner.setVisibility(View.GONE);
            }
        });

        final WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The intent comes from the page's file input, and request code 101 marks it;
                // returning true tells the WebView the callback will be answered in
                // onActivityResult.
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(intent, 101);
                DonationWebviewActivity.this.filePathCallback = filePathCallback;
                return true;
            }
        };
        webviewDonation.setWebChromeClient(webChromeClient);

        String postData = "";

        try
        {
            // "en", "it" and "es" get their own redirect; "fr", the empty default and any other
            // value fall through to the French path, e.g. "de" gives redirect=/fr/shop/don.
            switch (lang)
            {
                case "en":
                    postData =
                            "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&redirect=/en/shop/don";
                    break;

                case "it":
                    postData =
                            "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&redirect=/it/shop/don";
                    break;

                case "es" :
                    postData =
                            "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&redirect=/es/shop/don";
                    break;

                case "fr" :
                default:
                    postData =
                            "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&redirect=/fr/shop/don";
                    break;

            }
        }
        catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }

        Log.d("DATA_BYTES", postData.getBytes().toString());
        // postUrl sends the bytes as an application/x-www-form-urlencoded POST; the values are
        // already percent-encoded, so the body is ASCII.
        webviewDonation.postUrl("https://donations.example/web/login", postData.getBytes());

    }

    /**
     * Sets the title and enables the up arrow, which onOptionsItemSelected turns into finish().
     */
    private void placeToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleDon));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns the 16-byte MD5 digest as 32 lowercase hex characters; "%02x" pads each byte and
     * maps negatives to their unsigned value, so 0x0a gives "0a" and -1 gives "ff". Returns null
     * if MD5 is unavailable.
     */
    public static String toMD5(String input){
        try { // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder md5 = new StringBuilder();
            for (byte b : messageDigest)
            {
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Hands the files picked in the chooser back to the web page
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseResult gives null for a cancelled pick, which the page receives as no file
        // selected.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        filePathCallback.onReceiveValue(result);
    }

    /**
     * Extras put by the caller; a missing key yields null.
     */
    private void getInfosIntent() {
        email = getIntent().getStringExtra("EMAIL");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    private void getUI() {
        webviewDonation  = findViewById(R.id.webviewDon);
        loadingSpinner = findViewById(R.id.loadingSpinner);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the activity; the call still goes to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @JavascriptInterface
    public void retour() {
        finish();
    }

    @JavascriptInterface
    public void openPayment() {
        // Bridge methods run on a WebView background thread, so the spinner change is posted to
        // the UI thread.
        ProgressBar loadingSpinner = findViewById(R.id.loadingSpinner);
        runOnUiThread(() -> loadingSpinner.setVisibility(View.VISIBLE));
    }
}
