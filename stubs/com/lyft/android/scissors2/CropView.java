// Stand-in for the scissors2 crop library (CropView, not served): shows the image, keeps the
// viewport ratio, loads through the ContentResolver, starts an image pick, and writes the crop.
package com.lyft.android.scissors2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CropView extends ImageView {
    private Bitmap bitmap;
    private float viewportRatio;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** Width over height of the image, 0 when there is none. */
    public float getImageRatio() {
        return bitmap == null ? 0f : (float) bitmap.getWidth() / bitmap.getHeight();
    }

    /** Width over height of the region that a crop keeps. */
    public void setViewportRatio(float ratio) {
        viewportRatio = ratio;
        invalidate();
    }

    public float getViewportRatio() {
        return viewportRatio;
    }

    public Extensions extensions() {
        return new Extensions();
    }

    public class Extensions {
        /** Shows the image at uri; one that can't be read leaves the view empty. */
        public void load(Uri uri) {
            Bitmap loaded = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                loaded = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
            }
            setImageBitmap(loaded);
        }

        /** Starts the system's image picker; its result comes back to activity under requestCode. */
        public void pickUsing(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
        }

        public CropRequest crop() {
            return new CropRequest(bitmap, viewportRatio);
        }
    }

    public static class CropRequest {
        private final Bitmap source;
        private final float ratio;
        private int quality = 100;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        CropRequest(Bitmap source, float ratio) {
            this.source = source;
            this.ratio = ratio;
        }

        public CropRequest quality(int quality) {
            this.quality = quality;
            return this;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Writes the centred region of the viewport's ratio to file on a thread of its own. */
        public Future<Void> into(final File file) {
            FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
                @Override public Void call() throws Exception {
                    int w = source.getWidth(), h = source.getHeight();
                    int cw = Math.min(w, Math.round(h * ratio)), ch = Math.min(h, Math.round(w / ratio));
                    Bitmap region = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
                    try (OutputStream out = new FileOutputStream(file)) {
                        if (!region.compress(format, quality, out)) throw new java.io.IOException("not written: " + file);
                    }
                    return null;
                }
            });
            new Thread(task, "crop").start();
            return task;
        }
    }
}
