/*
 * Checks that WebviewTVLourdes first shows a muted autoplay embed of the live video for the app
 * language, then after a second swaps to the player view and asks it to load the same id.
 * webViewIn finds the WebView inside the player view, and videoGiven drives the player's
 * JavaScript bridge the way the YouTube iframe would, then reads the last URL it loaded. The live
 * ids come from the static Constant.links.live_youtube_id, which the test overwrites.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaldatia.ndlourdes.R;
import com.jaldatia.ndlourdes.domain.Constant;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebviewTVLourdesTest {

    /**
     * Depth-first search of the view tree: returns the view itself if it is a WebView, else the
     * first one found among its children in order, or null when there is none.
     */
    static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Makes the player page report itself ready, as the YouTube iframe does, and returns what the app asked it to play. */
    static String videoGiven(View youTubePlayerView) {
        // Android hands a new connectivity receiver the sticky network broadcast; the player starts on it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the tasks queued by the broadcast so the player has loaded its page and registered
        // its bridge before the bridge is looked up.
        ShadowLooper.idleMainLooper();
        WebView player = webViewIn(youTubePlayerView);
        YouTubePlayerBridge page = (YouTubePlayerBridge) shadowOf(player).getJavascriptInterface("YouTubePlayerBridge");
        // The iframe-ready call comes before sendReady, the order the YouTube page reports them
        // in, and the app's loadVideo call is expected only after both.
        page.sendYouTubeIFrameAPIReady();
        page.sendReady();
        // Runs what the ready callbacks posted, including the loadVideo call read on the next
        // line.
        ShadowLooper.idleMainLooper();
        return shadowOf(player).getLastLoadedUrl();
    }

    @Test
    public void liveEmbedThenPlayerWithTheLiveIdOfTheAppLanguage() throws Exception {
        WebviewActivityTest.signIn("en");
        Constant.links.live_youtube_id = new JSONObject("{\"FR\":\"liveFr123\",\"EN\":\"liveEn456\"}");
        WebviewTVLourdes activity = Robolectric.buildActivity(WebviewTVLourdes.class).setup().get();
        WebView embed = activity.findViewById(R.id.webViewTV2);

        // "en" selects the EN id liveEn456, and the embed is asked to autoplay muted.
        assertEquals("https://www.youtube.com/embed/liveEn456?autoplay=1&mute=1", shadowOf(embed).getLastLoadedUrl());

        // Advances the main looper clock by one second, the delay the test expects before the
        // embed gives way to the player.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View player = activity.findViewById(R.id.webViewTV);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, embed.getVisibility());
        // The player gets the same id as the embed, starting at 0.0 seconds.
        assertEquals("javascript:loadVideo('liveEn456', 0.0)", videoGiven(player));
    }
}
