/*
 * Stand-in for uCrop's com.yalantis.ucrop.UCrop: the library is served only as a build on the old
 * support library, which this AndroidX app cannot use. It holds the members the app calls and opens
 * UCropActivity, which crops the picture.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String SOURCE = "source", DESTINATION = "destination", OUTPUT = "output", ERROR = "error";
    static final String RATIO_X = "ratioX", RATIO_Y = "ratioY";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(SOURCE, source).putExtra(DESTINATION, destination);
    }

    /** Crops source (any URI the content resolver reads) into destination (a file URI). */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** Width to height ratio of the crop; without it the whole picture is kept. */
    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(RATIO_X, x).putExtra(RATIO_Y, y);
        return this;
    }

    /** Opens the crop screen; its result comes back to onActivityResult with REQUEST_CROP. */
    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    /** The cropped picture's URI in a RESULT_OK result. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(OUTPUT);
    }

    /** Why the crop failed, in a RESULT_ERROR result. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(ERROR);
    }
}
