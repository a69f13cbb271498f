package com.welravel.skystore.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Bitmaps the image views derive from the images they load.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The top part of the image (heightRatio of its height), scaled to the given width, fading out
     * towards its bottom edge. The fade covers gradientRatioMultiplier times the kept height
     * (at most all of it); with fadeFromTop the image fades out towards its top edge instead.
     */
    public static Bitmap getLinearGradientBitmap(Bitmap image, float gradientRatioMultiplier, float heightRatio,
                                                 int width, boolean fadeFromTop) {
        if (image == null || image.getWidth() == 0 || width <= 0) {
            return image;
        }
        int keptHeight = Math.max(1, Math.round(image.getHeight() * Math.min(1f, heightRatio)));
        int outHeight = Math.max(1, Math.round((float) keptHeight * width / image.getWidth()));
        Bitmap top = Bitmap.createBitmap(image, 0, 0, image.getWidth(), keptHeight);
        Bitmap out = Bitmap.createScaledBitmap(top, width, outHeight, true).copy(Bitmap.Config.ARGB_8888, true);

        float fade = Math.min(outHeight, outHeight * gradientRatioMultiplier);
        float from = fadeFromTop ? fade : outHeight - fade;
        float to = fadeFromTop ? 0 : outHeight;
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, from, 0, to, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(out).drawRect(0, fadeFromTop ? 0 : from, width, fadeFromTop ? fade : outHeight, paint);
        return out;
    }
}
