/*
 * Plays the live stream for the app's language. A WebView first loads the YouTube embed page, then
 * after one second a native YouTube player view replaces it and loads the same video id. The id
 * comes from a JSON table keyed by the upper-cased stored language. A Handler carries the delayed
 * swap, and onDestroy clears it.
 */
package com.jaldatia.ndlourdes.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewTVLourdes extends AppCompatActivity {

    private SharedPreferences settings;

    private TextView titleToolbar;
    private Toolbar toolbar;
    private WebView webviewTV;
    /**
     * Built during construction on the main thread, so the posted swap runs on the UI thread and
     * may touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale.forLanguageTag(base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "")));
        Context context = base.createConfigurationContext(configuration);
        configuration.fontScale = 1;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_tvlourdes);

        placeToolbar();

        settings = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        // For example, stored "it" becomes "IT". An empty stored language looks up "", and a
        // missing key throws JSONException, which is logged and leaves livePlayURL empty.
        String appLanguage = settings.getString(ConstantCore.LANGUAGE, "").toUpperCase(Locale.ROOT);

        webviewTV = findViewById(R.id.webViewTV2);
        webviewTV.getSettings().setJavaScriptEnabled(true);
        webviewTV.setWebViewClient(new WebViewClient());

        String livePlayURL = "";

        try {
            JSONObject liveIdJson = new JSONObject(String.valueOf(Constant.links.live_youtube_id));
            String liveId = Constant.links.live_youtube_id.getString(appLanguage);
            // mute=1 goes with autoplay=1 because embedded players generally start on their own
            // only when muted.
            livePlayURL = "https://www.youtube.com/embed/" + liveId + "?autoplay=1&mute=1";
        } catch (JSONException e) {
            Log.e("URL", "Erreur lors du parsing de l'ID YouTube: ", e);
        }

        webviewTV.clearCache(true);

        webviewTV.loadUrl(livePlayURL);
        // After a short delay, swap the embedded WebView for the native YouTube player
        handler.postDelayed(() -> {
            Log.d("DEBUG", "Content of appLanguage: " + appLanguage);
            try {
                // A failed lookup here is only logged, and the WebView stays visible because the
                // swap below is skipped.
                JSONObject videoIdJson = new JSONObject(String.valueOf(Constant.links.live_youtube_id));

                String videoId = videoIdJson.getString(appLanguage);
                String videoUrl = "https://www.youtube.com/embed/" + videoId + "?autoplay=1";
                Log.d("DEBUG", "Content of videoUrl: " + videoUrl);
                Log.d("DEBUG", "Content of youtubeId: " + videoId);

                YouTubePlayerView youTubePlayerView = findViewById(R.id.webViewTV);
                // As a lifecycle observer, the player view pauses and releases along with the
                // activity.
                getLifecycle().addObserver(youTubePlayerView);

                youTubePlayerView.setVisibility(View.VISIBLE);
                webviewTV.setVisibility(View.GONE);

                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        // The video starts at second 0 once the player reports it is ready.
                        youTubePlayer.loadVideo(videoId, 0);
                    }
                });
            } catch (JSONException e) {
                Log.e("URL", "Erreur lors du parsing de l'ID YouTube: ", e);
            }
        }, 1000);

    }
    @Override
    protected void onDestroy() {
        // The swap posted in onCreate must not run on a closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void placeToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        // The title is fixed for this screen, whatever stream is shown.
        titleToolbar.setText(getResources().getString(R.string.titleGrotteDirect));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
