/*
 * Runs the app in Robolectric the way a launch on a device would. It starts the WebServiceStub,
 * initializes what the app expects at start, then follows the chain of started activities,
 * beginning with the manifest's launcher entry. Each screen is built and resumed, then given time
 * to start the next one. After that wait, its visible texts are printed.
 */
package com.jaldatia.ndlourdes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import webservice.WebServiceStub;

/**
 * The app's start command (see README): runs the app in Robolectric against the web service
 * stand-in, launches the manifest's launcher activity, lets it route, and prints each screen reached
 * with its visible texts. Not part of the test suite (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebServiceStub stub = TestWebService.start();
        System.out.println("Web service stand-in on " + stub.url());
        Application app = RuntimeEnvironment.getApplication();
        // what the manifest-declared providers do at start on a device
        FirebaseApp.initializeApp(app);
        WorkManager.initialize(app, new Configuration.Builder().build());
        // Location and notification permissions are granted up front, so the activities'
        // permission checks find them granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                android.Manifest.permission.POST_NOTIFICATIONS);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher activity the manifest declares; if there is none, get(0) throws
        // and the run stops.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent next = launcher.setClassName(app, info.activityInfo.name);
        // Stops after 10 screens, so two activities that start each other cannot loop forever, or
        // as soon as no further activity is started.
        for (int screens = 0; next != null && next.getComponent() != null && screens < 10; screens++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Polls up to 50 times, each time advancing the main looper by 100 ms, so a screen
            // gets about 5 s of looper time to start the next one; next stays null if nothing
            // starts.
            for (int i = 0; i < 50 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            List<String> texts = new ArrayList<>();
            visibleTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        }
        stub.stop();
    }

    private static void visibleTexts(View view, List<String> texts) {
        // A hidden view skips its whole subtree, so texts inside a GONE parent are not printed
        // even when the children themselves are VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
