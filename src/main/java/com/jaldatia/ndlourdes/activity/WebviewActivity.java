/*
 * Shows a web page inside a screen whose content is chosen by extras on the starting Intent.
 * onCreate reads the user's email and a stored password, finds the toolbar and views, and
 * configures the WebView. It then either posts ready-made form data to a given URL, or picks a
 * page by category or destination. Several destinations go through postWebview, which sends a
 * login form built by setPostData to a per-language tunnel link; the form's redirect field names
 * the shop page to open. The spinner hides when a page finishes, and file picks requested by the
 * page return through onActivityResult to the stored callback.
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends AppCompatActivity {

    private SharedPreferences settings;
    private String destination, email, password, category, firstName, lastName;
    private WebView webviewServir;
    private Toolbar toolbar;
    private TextView titleToolbar;
    private ProgressBar loadingSpinner;
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void attachBaseContext(Context base) {
        // The locale comes from the language saved in shared preferences. fontScale is set to 1 on
        // the same object before it is passed to applyOverrideConfiguration, so the screen ignores
        // the system font size.
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale.forLanguageTag(base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "")));
        Context context = base.createConfigurationContext(configuration);
        configuration.fontScale = 1;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(context);
        // SplitCompat.install lets this activity reach code and resources from dynamically
        // delivered feature modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        email = getIntent().getStringExtra("EMAIL");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        category = getIntent().getStringExtra("CATEGORY_LIST");
        // The password is read from shared preferences, not from the Intent, and is an empty
        // string if none was stored.
        password = getApplicationContext().getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(Constant.YST_USER_PASSWORD, "");
        // Both view lookups must happen here because titleToolbar and webviewServir are used by
        // every branch below.
        placeToolbar();
        getUI();

        destination = getIntent().getStringExtra("DESTINATION");
        String appLanguage = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "");
        Log.d("LANGUAGE", "***** langue app = "+appLanguage);

        WebSettings webSettings = webviewServir.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // With multiple windows unsupported, a window.open request from page script loads into
        // this same WebView instead of creating a new window.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);

        webviewServir.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden on the first finished page, and nothing here shows it
                // again.
                loadingSpinner.setVisibility(View.GONE);
            }
        });
        WebChromeClient webChromeClient = new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // createIntent builds a picker intent from the page's accept types. Returning true
                // tells the WebView that the answer will come through the callback, which
                // onActivityResult completes.
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(intent, 101);
                WebviewActivity.this.filePathCallback = filePathCallback;
                return true;
            }

        };
        webviewServir.setWebChromeClient(webChromeClient);

        // URL plus POSTDATA takes priority over category and destination. The raw string is posted
        // as bytes and the title is blanked.
        String url = getIntent().getStringExtra("URL");
        String data = getIntent().getStringExtra("POSTDATA");
        if (url != null && data != null) {
            titleToolbar.setText("");
            webviewServir.clearCache(true);
            webviewServir.postUrl(url, data.getBytes());
        } else {
            try {
                // A candle category (CATEGORY_LIST) opens that shop category through the same login tunnel.
                if (category != null) {
                    titleToolbar.setText(getResources().getString(R.string.deposerCierge));
                    // The path segment lands after /<lang>/shop/ in the redirect field. For
                    // example, category "12" with language "fr" gives
                    // redirect=/fr/shop/category/12.
                    postWebview(Constant.links.tunnel.getString(appLanguage.toUpperCase(Locale.ROOT)), "category/" + category, appLanguage);
                } else
                switch (destination) {
                    case "CANDELABRE":
                        // Link tables are JSON objects keyed by the upper-cased language, so "fr"
                        // looks up "FR". A missing key throws JSONException, which the catch below
                        // rethrows.
                        String linkCandelabre = Constant.links.lienCandelabre.getString(appLanguage.toUpperCase(Locale.ROOT));
                        titleToolbar.setText(getResources().getString(R.string.titleCandelabre));
                        webviewServir.loadUrl(linkCandelabre);
                        break;

                    case "MESSE":
                        String link = Constant.links.tunnel.getString(appLanguage.toUpperCase(Locale.ROOT));
                        titleToolbar.setText(getResources().getString(R.string.titleMesse));
                        // The mass page slug differs per language. Any other language falls back
                        // to the French slug, as setPostData falls back to /fr/.
                        switch (appLanguage) {
                            case "fr":
                                postWebview(link, "offrir-une-messe-32", appLanguage);
                                break;
                            case "en":
                                postWebview(link, "request-a-mass-32", appLanguage);
                                break;
                            case "es":
                                postWebview(link, "ofrecer-una-misa-32", appLanguage);
                                break;
                            case "it":
                                postWebview(link, "offrire-una-messa-32", appLanguage);
                                break;
                            default:
                                postWebview(link, "offrir-une-messe-32", appLanguage);
                                break;
                        }
                        break;

                    case "INTENTION":
                        String linkIntention = Constant.links.tunnel.getString(appLanguage.toUpperCase(Locale.ROOT));
                        titleToolbar.setText(getResources().getString(R.string.titleIntention));
                        postWebview(linkIntention, "intention", appLanguage);
                        break;

                    case "TV_LOURDES":
                        // Like the tunnel links, the live id table is keyed by the upper-cased language.
                        String linkTV = "https://www.youtube.com/embed/" + new JSONObject(String.valueOf(Constant.links.live_youtube_id)).getString(appLanguage.toUpperCase(Locale.ROOT));
                        titleToolbar.setText(getResources().getString(R.string.titleTVLourdes));

                        webviewServir.clearCache(true);
                        // This destination loads the embed page directly, with no form posted.
                        webviewServir.loadUrl(linkTV);
                        break;

                    case "QUETE":
                        String linkQuete = Constant.links.tunnel.getString(appLanguage.toUpperCase(Locale.ROOT));
                        titleToolbar.setText(getResources().getString(R.string.titleQuete));
                        postWebview(linkQuete, "quete", appLanguage);
                        break;
                }
            } catch (JSONException e) {
                // A failed link lookup aborts onCreate with an unchecked exception instead of
                // showing a blank page.
                throw new RuntimeException(e);
            }

        }
    }

    private String setPostData(String language, String category) {
        try {
            switch (language) {
                case "en":
                    return "email=" +
                            URLEncoder.encode(email, "UTF-8") + "&password=" +
                            URLEncoder.encode(password, "UTF-8") + "&redirect=" + "/en/shop/" + category;
                case "fr":
                    return "email=" +
                            URLEncoder.encode(email, "UTF-8") + "&password=" +
                            URLEncoder.encode(password, "UTF-8") + "&redirect=" + "/fr/shop/" + category;
                case "es":
                    return "email=" +
                            URLEncoder.encode(email, "UTF-8") + "&password=" +
                            URLEncoder.encode(password, "UTF-8") + "&redirect=" + "/es/shop/" + category;
                case "it":
                    return "email=" +
                            URLEncoder.encode(email, "UTF-8") + "&password=" +
                            URLEncoder.encode(password, "UTF-8") + "&redirect=" + "/it/shop/" + category;
                default:
                    return "email=" +
                            URLEncoder.encode(email, "UTF-8") + "&password=" +
                            URLEncoder.encode(password, "UTF-8") + "&redirect=" + "/fr/shop/" + category;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private void postWebview(String link, String category, String appLanguage) {
        // The cache is cleared before each post, so the tunnel page is fetched fresh.
        String data = setPostData(appLanguage, category);

        Log.d("DATA_BYTES", "" + data.getBytes().toString());
        webviewServir.clearCache(true);
        webviewServir.postUrl(link, data.getBytes());
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // parseResult returns null when the picker is cancelled. Passing that null still completes
        // the page's pending file request.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        filePathCallback.onReceiveValue(result);
    }

    /**
     * Must run before onCreate configures the WebView and sets the page listener that hides the
     * spinner.
     */
    private void getUI() {
        webviewServir = findViewById(R.id.webviewLink);
        loadingSpinner = findViewById(R.id.loadingSpinner);
    }

    private void placeToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        // A default title that the branches in onCreate replace.
        titleToolbar.setText(getResources().getString(R.string.titleIntention));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
