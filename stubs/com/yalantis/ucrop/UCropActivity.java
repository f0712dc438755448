/*
 * Stand-in for uCrop's crop screen (see UCrop). It has no view: it cuts the largest centred area of
 * the asked ratio out of the source picture, writes it to the destination file as JPEG and returns
 * RESULT_OK with the destination, or UCrop.RESULT_ERROR with the error when the source cannot be read.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.SOURCE);
        Uri destination = in.getParcelableExtra(UCrop.DESTINATION);
        try {
            Bitmap picture;
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                picture = BitmapFactory.decodeStream(stream);
            }
            if (picture == null) {
                throw new IOException("Image illisible : " + source);
            }
            int width = picture.getWidth(), height = picture.getHeight();
            float ratio = in.getFloatExtra(UCrop.RATIO_X, width) / in.getFloatExtra(UCrop.RATIO_Y, height);
            int cropWidth = Math.min(width, Math.round(height * ratio));
            int cropHeight = Math.min(height, Math.round(width / ratio));
            Bitmap cropped = Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
            try (OutputStream stream = new FileOutputStream(destination.getPath())) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.OUTPUT, destination));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.ERROR, e));
        }
        finish();
    }
}
