/*
 * Encodes a string into a square black-on-white QR bitmap with ZXing, sized from the screen width
 * read when the helper is created. Each setter returns the same helper, so calls chain:
 * newInstance, setContent, optionally the error correction level and margin, then getQRCOde. The
 * defaults are correction level L and a margin of four modules.
 */
package com.obrinia.mesamis.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Génère l'image QR code d'un texte (le code ami) avec ZXing, à la moitié de la largeur de l'écran.
 */
public class QRCodeHelper {
    private final int size;
    private String content;
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    private int margin = 4;

    private QRCodeHelper(Context context) {
        // Takes half the screen width, with a minimum of 1, so a screen 1080 px wide asks for a
        // 540 × 540 code.
        size = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 2);
    }

    public static QRCodeHelper newInstance(Context context) {
        return new QRCodeHelper(context);
    }

    public QRCodeHelper setContent(String content) {
        this.content = content;
        return this;
    }

    public QRCodeHelper setErrorCorrectionLevel(ErrorCorrectionLevel level) {
        this.errorCorrectionLevel = level;
        return this;
    }

    public QRCodeHelper setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * @return le QR code en noir sur blanc, ou null si le contenu est vide ou ne s'encode pas.
     */
    public Bitmap getQRCOde() {
        // ZXing rejects empty content with an exception, so empty or unset content returns null
        // before encoding.
        if (content == null || content.isEmpty()) return null;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // The size is read back from the matrix, which can be larger than requested when the
            // code needs more modules than fit.
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The row-major index y * w + x matches the stride w passed to setPixels.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
