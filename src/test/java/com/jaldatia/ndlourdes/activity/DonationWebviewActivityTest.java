/*
 * Checks the donation web page screen, with PostingWebViewShadow recording the POST the screen
 * makes instead of loading it. The first test reads the posted URL and the form body, with the
 * email URL-encoded, the stored password hash and a redirect that carries the signed-in language.
 * The second calls the page's JavaScript bridge "AndroidFunction" from another thread, as the page
 * would, and checks that the spinner shows and that retour closes the screen.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class DonationWebviewActivityTest {

    /**
     * Only EMAIL is passed; its "@" shows up as "%40" in the posted body because the form data is
     * URL-encoded.
     */
    DonationWebviewActivity open() {
        return Robolectric.buildActivity(DonationWebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), DonationWebviewActivity.class)
                .putExtra("EMAIL", "marie@example.org")).setup().get();
    }

    @Test
    public void postsTheSignedInLoginToTheDonationPage() {
        WebviewActivityTest.signIn("it");
        DonationWebviewActivity activity = open();
        PostingWebViewShadow web = Shadow.extract(activity.findViewById(R.id.webviewDon));

        assertEquals("https://donations.example/web/login", web.postedUrl);
        assertEquals("email=marie%40example.org&password=" + WebviewActivityTest.HASH + "&redirect=/it/shop/don", web.postedData);
        assertEquals(activity.getString(R.string.titleDon), ((TextView) activity.findViewById(R.id.titleToolbar)).getText().toString());
    }

    @Test
    public void pageOpensPaymentFromItsOwnThreadThenReturns() throws Exception {
        WebviewActivityTest.signIn("fr");
        DonationWebviewActivity activity = open();
        WebView webView = activity.findViewById(R.id.webviewDon);
        // Robolectric loads no real page, so the finished callback is called by hand; the spinner
        // has to be gone after it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://donations.example/fr/shop/don");
        View spinner = activity.findViewById(R.id.loadingSpinner);
        assertEquals(View.GONE, spinner.getVisibility());

        // The page calls the bridge on the WebView's own thread, not the main one.
        DonationWebviewActivity page = (DonationWebviewActivity) shadowOf(webView).getJavascriptInterface("AndroidFunction");
        // get() blocks until the bridge call has returned on the worker thread; idling the main
        // looper then runs any work that call queued there, and only after that is the spinner
        // checked.
        Executors.newSingleThreadExecutor().submit(page::openPayment).get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, spinner.getVisibility());

        page.retour();
        assertTrue(activity.isFinishing());
    }
}
