package com.pelrelio.familychatkid.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    // quality of the jpeg pass in compressBitmap
    private static final int JPEG_QUALITY = 80;

    public static int dpToPx(float dp, Context ctx) {
        // Example: 48 dp at density 2.75 gives 132 px.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public static Bitmap scaleBitmap(Bitmap bmp, int w, int h) {
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    // round avatar: the bitmap clipped to a circle, a coloured ring of ringWidth around it
    public static Bitmap makeCircleAvatar(Context ctx, Bitmap bmp, int ringColor, int ringWidth) {
        // A negative ring width counts as no ring.
        int ring = Math.max(0, ringWidth);
        int diameter = Math.min(bmp.getWidth(), bmp.getHeight());
        // Example: a 200x300 bitmap with ring 4 gives diameter 200 and a 208x208 output.
        int size = diameter + 2 * ring;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        float center = size / 2f;

        if (ring > 0) {
            Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setColor(ringColor);
            // The ring is drawn as a full disc; the picture circle drawn over it leaves only the
            // outer band of width ring showing.
            canvas.drawCircle(center, center, center, ringPaint);
        }

        // centre the picture (cropped to a square) inside the ring
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the middle square of the picture to (ring, ring). Example: 200x300 with ring 4
        // translates by (4, -46), so rows 50 to 250 show.
        matrix.setTranslate(ring - (bmp.getWidth() - diameter) / 2f, ring - (bmp.getHeight() - diameter) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(center, center, diameter / 2f, paint);
        return out;
    }

    public static Drawable toDrawable(Context ctx, Bitmap bmp) {
        return new BitmapDrawable(ctx.getResources(), bmp);
    }

    // a software ARGB_8888 bitmap that can be drawn and compressed
    public static Bitmap prepareBitmap(Bitmap bmp) {
        // Null and ARGB_8888 input come back as is. If the copy fails, the original is returned,
        // so the result may still have another config.
        if (bmp == null || bmp.getConfig() == Bitmap.Config.ARGB_8888) {
            return bmp;
        }
        try {
            Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, false);
            if (copy != null) return copy;
        } catch (Exception ex) { }
        return bmp;
    }

    // one jpeg pass, decoded back to a bitmap of the same size
    public static Bitmap compressBitmap(Bitmap bmp) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // If compressing or decoding fails, the original is returned untouched. JPEG keeps no
            // alpha, so the decoded result is opaque.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos)) {
                byte[] data = baos.toByteArray();
                Bitmap res = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (res != null) return res;
            }
        } catch (Exception ex) { }
        return bmp;
    }

    // fits a width x height bitmap within maxWidth x maxHeight, keeping the aspect ratio
    public static Bitmap scaleDown(Bitmap bmp, int width, int height, int maxWidth, int maxHeight) {
        // Only shrinks, never enlarges. Example: 4000x3000 into 1280x1280 gives ratio 0.32 and
        // 1280x960.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if (ratio >= 1f) {
            return bmp;
        }
        // At least 1 pixel, because createScaledBitmap refuses a zero size.
        int w = Math.max(1, Math.round(width * ratio));
        int h = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    // draws the view into a bitmap (measured and laid out first when it has no size)
    public static Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // UNSPECIFIED lets the view take the size it wants.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // At least 1x1, because createBitmap refuses a zero size when the view measures to
        // nothing.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        return bmp;
    }
}
