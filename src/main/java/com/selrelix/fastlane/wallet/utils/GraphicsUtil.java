/*
 * Paints the source into a circle on a new square bitmap, then strokes a white ring along the
 * circle's edge.
 */
package com.selrelix.fastlane.wallet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Crops the profile picture to a circle with a white border of the given width.
 */
public class GraphicsUtil {

    public Bitmap getCircleBitmap(Bitmap bitmap, int pixels) {
        // The shader is anchored at the origin, so a non-square source shows its top-left square:
        // 200x100 gives size 100 from columns 0 to 99.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(pixels);
        // The stroke is centred on the path, so the radius is pulled in: size 100 and pixels 4
        // give r 50, radius 48 and a ring from 46 to 50.
        canvas.drawCircle(r, r, r - pixels / 2f, border);
        return output;
    }
}
